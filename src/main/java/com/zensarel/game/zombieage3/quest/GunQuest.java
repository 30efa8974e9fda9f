/*
 * Supplies the hero-training count text; each training adds to the total.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 22: hero trainings finished.
 */
public class GunQuest extends Quest {
	public GunQuest() {
		super(22);
	}

	@Override
	protected String getText() {
		return RES.quest_train_hero_x_times;
	}
}
