/*
 * Registers quest type 43, switches the inherited scoreMode to MODE_RECORD once the base
 * constructor has run, and returns RES.quest_have_x_friends.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 43: the number of friends.
 */
public class TrophyQuest extends Quest {
	public TrophyQuest() {
		super(43);
		scoreMode = MODE_RECORD;
	}

	@Override
	protected String getText() {
		return RES.quest_have_x_friends;
	}
}
