/*
 * Passes type 10 to the Quest base, and getText yields the RES.quest_shot_x_bullets string.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 10: bullets shot.
 */
public class ShotQuest extends Quest {
	public ShotQuest() {
		super(10);
	}

	@Override
	protected String getText() {
		return RES.quest_shot_x_bullets;
	}
}
