/*
 * Uses the same protection text as type 6, but in add mode, so distances add up.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 40: metres escorted in protection missions, in total.
 */
public class DistanceThreeQuest extends Quest {
	public DistanceThreeQuest() {
		super(40);
	}

	@Override
	protected String getText() {
		return RES.quest_protection_x_met;
	}
}
