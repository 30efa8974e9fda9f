/*
 * Supplies the gift-collection text; requestId fills the text's second placeholder.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 16: items collected in collect missions.
 */
public class CollectQuest extends Quest {
	public CollectQuest() {
		super(16);
	}

	@Override
	protected String getText() {
		return RES.quest_collect_x_gift_event_y;
	}
}
