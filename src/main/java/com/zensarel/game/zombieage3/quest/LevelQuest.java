/*
 * Supplies the critical-hit text; each crit adds to the count.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 15: critical hits.
 */
public class LevelQuest extends Quest {
	public LevelQuest() {
		super(15);
	}

	@Override
	protected String getText() {
		return RES.quest_crit_x_times;
	}
}
