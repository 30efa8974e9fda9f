/*
 * Bike racing mission built with mission type 105 instead of the default 12.
 */
package com.zensarel.game.zombieage3.handler.mission;

public class BikeRacingVariant extends MissionBikeRacing
{
	public BikeRacingVariant()
	{
		super(105);
	}
}
