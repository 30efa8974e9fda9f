/*
 * Supplies the coin-collection text; each reported amount adds to the running total.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 5: coins picked up in missions.
 */
public class CoinQuest extends Quest {
	public CoinQuest() {
		super(5);
	}

	@Override
	protected String getText() {
		return RES.quest_collect_coins;
	}
}
