/*
 * Uses the same bike-ride text as type 23, under its own quest type.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 42: the best distance in a single-player distance mission, in metres.
 */
public class DistanceTwoQuest extends Quest {
	public DistanceTwoQuest() {
		super(42);
		// Record mode: the progress holds the longest run, not the sum.
		scoreMode = MODE_RECORD;
	}

	@Override
	protected String getText() {
		return RES.quest_ride_bike_x_meter;
	}
}
