package com.zensarel.game.zombieage3;

/**
 * Shared constants of the game screens.
 */
public class UiConstants
{
	/** Percent chance of each weather kind (0..2, see WeatherBatch) at a switch; the rest is clear. */
	public static final int[] WEATHER_CHANCES = { 20, 15, 15 };
}
