package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 18: zombies killed with the requested weapon equipped.
 */
public class WeaponQuest extends Quest {
	public WeaponQuest() {
		super(18);
	}

	@Override
	protected String getText() {
		return RES.quest_kill_x_zombie_by_y;
	}
}
