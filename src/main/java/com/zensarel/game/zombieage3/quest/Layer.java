/*
 * Supplies the gas-tank text; each blast adds to the running count.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 30: gas tanks blown up.
 */
public class Layer extends Quest {
	public Layer() {
		super(30);
	}

	@Override
	protected String getText() {
		return RES.quest_blow_up_x_tnt;
	}
}
