/*
 * Registers quest type 37 with the base class and returns RES.quest_win_x_item_from_lucky_slot,
 * the same string type 36 uses.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 37: heroes or guns won from the lucky slot.
 */
public class SlotBonusQuest extends Quest {
	public SlotBonusQuest() {
		super(37);
	}

	@Override
	protected String getText() {
		return RES.quest_win_x_item_from_lucky_slot;
	}
}
