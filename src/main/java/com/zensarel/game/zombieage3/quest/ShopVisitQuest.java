/*
 * Creates quest type 12 through Quest and answers getText with the RES.quest_spin_luckyslot
 * string.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 12: lucky slot spins.
 */
public class ShopVisitQuest extends Quest {
	public ShopVisitQuest() {
		super(12);
	}

	@Override
	protected String getText() {
		return RES.quest_spin_luckyslot;
	}
}
