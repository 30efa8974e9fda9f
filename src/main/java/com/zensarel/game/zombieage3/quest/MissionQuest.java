/*
 * Supplies the missions-played text; each mission adds to the count.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 11: missions played, won or lost.
 */
public class MissionQuest extends Quest {
	public MissionQuest() {
		super(11);
	}

	@Override
	protected String getText() {
		return RES.quest_complete_missions;
	}
}
