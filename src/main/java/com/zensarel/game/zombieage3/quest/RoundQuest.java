/*
 * Constructs quest type 31 through the base class and supplies RES.quest_break_x_obstacles as its
 * text.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 31: obstacles broken.
 */
public class RoundQuest extends Quest {
	public RoundQuest() {
		super(31);
	}

	@Override
	protected String getText() {
		return RES.quest_break_x_obstacles;
	}
}
