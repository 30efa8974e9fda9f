/*
 * Supplies the protection text, scored as a best value.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 6: the best distance escorted in a protection mission, in metres.
 */
public class DistanceQuest extends Quest {
	public DistanceQuest() {
		super(6);
		// Record mode: runs of 300 and then 200 metres leave the progress at 300.
		scoreMode = MODE_RECORD;
	}

	@Override
	protected String getText() {
		return RES.quest_protection_x_met;
	}
}
