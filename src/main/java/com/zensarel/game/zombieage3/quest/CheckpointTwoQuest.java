/*
 * Supplies the coin-reward pickup text; each pickup adds to the running count.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 20: coin rewards picked up.
 */
public class CheckpointTwoQuest extends Quest {
	public CheckpointTwoQuest() {
		super(20);
	}

	@Override
	protected String getText() {
		return RES.quest_pick_coin_reward_x_time;
	}
}
