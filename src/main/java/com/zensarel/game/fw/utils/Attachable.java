/*
 * A two-phase step: background work first, then UI-thread work, and both receive the progress
 * view.
 */
package com.zensarel.game.fw.utils;

/**
 * One step of a {@link BatchTask}: detach runs in the background, then attach runs on the UI
 * thread.
 */
public interface Attachable {
	void detach(Progressable foreground);

	void attach(Progressable foreground);
}
