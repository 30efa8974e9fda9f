/*
 * Quest type 18 whose progress depends on the inventory's current gun matching requestId, with
 * RES.quest_kill_x_zombie_by_y as its text.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 18: zombies killed with the requested weapon equipped.
 */
public class WeaponQuest extends Quest {
	public WeaponQuest() {
		super(18);
	}

	/** A kill counts only while the hero's current gun is the requested one (requestId, a gun id). */
	@Override
	public boolean addProgress(int value) {
		Gun gun = GameData.getInstance().getInventory().getCurrentGun();
		// Evaluation short-circuits, so super.addProgress runs only after both checks pass.
		// Otherwise false is returned and progress is left unchanged.
		return gun != null && gun.getStageId() == requestId && super.addProgress(value);
	}

	@Override
	protected String getText() {
		return RES.quest_kill_x_zombie_by_y;
	}
}
