/*
 * Supplies the bike-ride text and keeps only the best single distance.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 23: the best distance in a distance mission, in metres.
 */
public class DistanceRecordQuest extends Quest {
	public DistanceRecordQuest() {
		super(23);
		// Record mode: a shorter run never lowers the stored best.
		scoreMode = MODE_RECORD;
	}

	@Override
	protected String getText() {
		return RES.quest_ride_bike_x_meter;
	}
}
