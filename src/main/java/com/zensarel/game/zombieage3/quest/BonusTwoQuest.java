/*
 * Supplies the hero-training-level text to the shared Quest logic.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 39: the highest hero level reached by training.
 */
public class BonusTwoQuest extends Quest {
	public BonusTwoQuest() {
		super(39);
		// Record mode: reports of 5 and then 3 leave the progress at 5.
		scoreMode = MODE_RECORD;
	}

	@Override
	protected String getText() {
		return RES.quest_train_hero_to_level;
	}
}
