/*
 * Supplies the red-token text; progress adds up in the default add mode.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 9: red tokens collected.
 */
public class CheckpointQuest extends Quest {
	public CheckpointQuest() {
		super(9);
	}

	@Override
	protected String getText() {
		return RES.quest_collect_x_red_token;
	}
}
