/*
 * Passes quest type 44 to the Quest base and returns RES.quest_ride_bike_x_meter as the quest's
 * display text.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 44: metres ridden in special missions.
 */
public class RideBikeQuest extends Quest {
	public RideBikeQuest() {
		super(44);
	}

	@Override
	protected String getText() {
		return RES.quest_ride_bike_x_meter;
	}
}
