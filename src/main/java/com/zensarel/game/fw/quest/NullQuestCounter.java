/*
 * QuestCounter reporting zero for both current and total values.
 */
package com.zensarel.game.fw.quest;

public class NullQuestCounter implements QuestCounter {

	@Override
	public int getCurrent() {
		return 0;
	}

	@Override
	public int getTotal() {
		return 0;
	}

}
