/*
 * Supplies the full-HP win text; each such win adds to the running count.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 17: missions won without being hit.
 */
public class FullHpQuest extends Quest {
	public FullHpQuest() {
		super(17);
	}

	@Override
	protected String getText() {
		return RES.quest_win_x_battle_full_hp;
	}
}
