/*
 * Supplies the boost-use quest text; each count adds to the running total.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 32: boosts used.
 */
public class BonusQuest extends Quest {
	public BonusQuest() {
		super(32);
	}

	@Override
	protected String getText() {
		return RES.quest_use_boost;
	}
}
