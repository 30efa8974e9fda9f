/*
 * Supplies the hits-taken text; each hit adds to the running count.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 21: hits taken.
 */
public class ReviveQuest extends Quest {
	public ReviveQuest() {
		super(21);
	}

	@Override
	protected String getText() {
		return RES.quest_get_hit_x_times;
	}
}
