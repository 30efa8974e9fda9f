/*
 * Supplies the item-use text; requestId fills the second placeholder.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 25: uses of the requested item id.
 */
public class ItemQuest extends Quest {
	public ItemQuest() {
		super(25);
	}

	@Override
	protected String getText() {
		return RES.quest_use_boost_by_id;
	}
}
