/*
 * Supplies the boss-kill text; each boss win adds to the count.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 24: boss missions won.
 */
public class KillQuest extends Quest {
	public KillQuest() {
		super(24);
	}

	@Override
	protected String getText() {
		return RES.quest_kill_x_boss;
	}
}
