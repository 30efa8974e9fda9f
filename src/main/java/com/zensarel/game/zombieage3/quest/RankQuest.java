/*
 * Supplies the rank text; record mode keeps the highest rank reported.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 41: the rank reached.
 */
public class RankQuest extends Quest {
	public RankQuest() {
		super(41);
		scoreMode = MODE_RECORD;
	}

	@Override
	protected String getText() {
		return RES.quest_reach_rank_x;
	}
}
