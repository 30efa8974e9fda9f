/*
 * Registers quest type 7 with Quest and answers getText with the RES.quest_use_boost_by_id string.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 7: boosts of the requested item id used.
 */
public class SpeedQuest extends Quest {
	public SpeedQuest() {
		super(7);
	}

	@Override
	protected String getText() {
		return RES.quest_use_boost_by_id;
	}
}
