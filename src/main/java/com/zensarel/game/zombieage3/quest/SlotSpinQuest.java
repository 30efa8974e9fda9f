/*
 * Passes type 36 to Quest and returns RES.quest_win_x_item_from_lucky_slot, which quest type 37
 * also returns.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 36: items won from the lucky slot.
 */
public class SlotSpinQuest extends Quest {
	public SlotSpinQuest() {
		super(36);
	}

	@Override
	protected String getText() {
		return RES.quest_win_x_item_from_lucky_slot;
	}
}
