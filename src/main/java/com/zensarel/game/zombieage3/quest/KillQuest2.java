/*
 * Holds one number that getCount, getCurrent and getTotal all return, so current always equals
 * total. Quest.getSkipCost reads it through getCount.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.fw.quest.QuestCounter;

/**
 * A quest's condition: the cash it costs to skip it.
 */
public class KillQuest2 implements QuestCounter {
	private int cost;

	/**
	 * Returns this so it can be chained.
	 */
	public KillQuest2 setCost(int cost) {
		this.cost = cost;
		return this;
	}

	public int getCount() {
		return cost;
	}

	@Override
	public int getCurrent() {
		return cost;
	}

	@Override
	public int getTotal() {
		return cost;
	}
}
