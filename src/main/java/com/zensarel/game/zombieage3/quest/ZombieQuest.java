/*
 * Registers type 2 through the Quest base, and getText returns RES.quest_kill_zombies.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 2: zombies killed.
 */
public class ZombieQuest extends Quest {
	public ZombieQuest() {
		super(2);
	}

	@Override
	protected String getText() {
		return RES.quest_kill_zombies;
	}
}
