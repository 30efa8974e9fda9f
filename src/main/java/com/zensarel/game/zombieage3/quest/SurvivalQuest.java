/*
 * Passes type 35 to Quest and returns RES.quest_survive_x_times2, a different string from the one
 * type 8 uses.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 35: distance (endless) missions played.
 */
public class SurvivalQuest extends Quest {
	public SurvivalQuest() {
		super(35);
	}

	@Override
	protected String getText() {
		return RES.quest_survive_x_times2;
	}
}
