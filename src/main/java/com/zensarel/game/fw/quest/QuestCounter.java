/*
 * Two read-only ints give progress as current of total.
 */
package com.zensarel.game.fw.quest;

/**
 * A quest's progress counter: how far it is and how far it must get.
 */
public interface QuestCounter {
	int getCurrent();

	int getTotal();
}
