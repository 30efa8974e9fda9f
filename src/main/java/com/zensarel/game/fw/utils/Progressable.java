/*
 * Lets a loader report progress in percent, either jumping straight to a value or animating toward
 * it.
 */
package com.zensarel.game.fw.utils;

/**
 * A progress sink for the loading screens; percent runs from 0 to 100.
 */
public interface Progressable {
	void setProgress(float percent);

	void setProgressAnimated(float percent, boolean animated);

	float getProgress();
}
