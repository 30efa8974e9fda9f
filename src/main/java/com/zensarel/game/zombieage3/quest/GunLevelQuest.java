/*
 * Supplies the weapon-upgrade-level text to the shared Quest logic.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 34: the highest weapon level reached by an upgrade.
 */
public class GunLevelQuest extends Quest {
	public GunLevelQuest() {
		super(34);
		// Record mode: the progress is the highest level reported, not a sum.
		scoreMode = MODE_RECORD;
	}

	@Override
	protected String getText() {
		return RES.quest_upgrade_weapon_to_level;
	}
}
