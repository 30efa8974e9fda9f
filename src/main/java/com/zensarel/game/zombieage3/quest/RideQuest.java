/*
 * Registers type 28 with the Quest base, and getText returns RES.quest_ride_bike_x_km for display.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 28: metres ridden in special missions, in total.
 */
public class RideQuest extends Quest {
	public RideQuest() {
		super(28);
	}

	@Override
	protected String getText() {
		return RES.quest_ride_bike_x_km;
	}
}
