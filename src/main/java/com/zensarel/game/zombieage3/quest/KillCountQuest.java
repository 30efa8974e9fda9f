/*
 * Supplies the multi-kill text; each multi-kill adds to the running count.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 4: multi-kills (two or more zombies at one blow).
 */
public class KillCountQuest extends Quest {
	public KillCountQuest() {
		super(4);
	}

	@Override
	protected String getText() {
		return RES.quest_multi_kill_x_times;
	}
}
