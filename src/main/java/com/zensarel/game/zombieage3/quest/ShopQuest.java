/*
 * Builds quest type 38 through the Quest constructor and reports RES.quest_upgrade_weapon_x_time
 * from getText.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 38: weapon upgrades finished.
 */
public class ShopQuest extends Quest {
	public ShopQuest() {
		super(38);
	}

	@Override
	protected String getText() {
		return RES.quest_upgrade_weapon_x_time;
	}
}
