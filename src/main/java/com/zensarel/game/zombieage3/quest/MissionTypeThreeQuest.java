/*
 * Supplies the defense-mission text; each win adds to the count.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 27: defense missions won.
 */
public class MissionTypeThreeQuest extends Quest {
	public MissionTypeThreeQuest() {
		super(27);
	}

	@Override
	protected String getText() {
		return RES.quest_defend_x_mission;
	}
}
