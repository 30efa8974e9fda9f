/*
 * Passes quest type 1 to Quest and returns RES.quest_complete_missions from getText.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 1: missions won.
 */
public class WinQuest extends Quest {
	public WinQuest() {
		super(1);
	}

	@Override
	protected String getText() {
		return RES.quest_complete_missions;
	}
}
