/*
 * Builds quest type 33 through Quest and supplies RES.quest_win_x_coin_from_lucky_slot from
 * getText.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 33: coins won from the lucky slot.
 */
public class SlotQuest extends Quest {
	public SlotQuest() {
		super(33);
	}

	@Override
	protected String getText() {
		return RES.quest_win_x_coin_from_lucky_slot;
	}
}
