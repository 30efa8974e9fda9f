/*
 * Reward progress exposed as two read-only ints, current and total.
 */
package com.zensarel.game.fw.quest;

/**
 * A quest's reward, counted as current of total.
 */
public interface QuestReward {
	int getCurrent();

	int getTotal();
}
