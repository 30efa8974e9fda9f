/*
 * Builds quest type 8 through the base constructor and returns RES.quest_survive_x_times as its
 * text.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 8: survival missions won.
 */
public class SurvivalDayQuest extends Quest {
	public SurvivalDayQuest() {
		super(8);
	}

	@Override
	protected String getText() {
		return RES.quest_survive_x_times;
	}
}
