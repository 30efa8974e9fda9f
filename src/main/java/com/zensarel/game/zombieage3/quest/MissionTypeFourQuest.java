/*
 * Supplies the citizen-protection text; each win adds to the count.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 26: protection missions won.
 */
public class MissionTypeFourQuest extends Quest {
	public MissionTypeFourQuest() {
		super(26);
	}

	@Override
	protected String getText() {
		return RES.quest_protect_x_citizen;
	}
}
