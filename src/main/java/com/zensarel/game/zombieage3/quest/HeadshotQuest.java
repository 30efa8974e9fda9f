/*
 * Supplies the headshot text; each reported headshot adds to the running count.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 3: headshots (zombie attacks dodged by blocking).
 */
public class HeadshotQuest extends Quest {
	public HeadshotQuest() {
		super(3);
	}

	@Override
	protected String getText() {
		return RES.quest_head_shot_x_times;
	}
}
