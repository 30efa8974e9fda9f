/*
 * Singleton that rolls a weighted random weather index once per five-minute wall-clock period and
 * pushes it to the attached WeatherBatch. init must run before getInstance returns non-null, and
 * setMap must run before the first update, because switching weather calls into the map. Updates
 * come either from tick, which checks on every call, or from advance, which checks once per
 * accumulated second of frame time.
 */
package com.zensarel.game.zombieage3.utils;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.UiConstants;
import com.zensarel.game.zombieage3.map.WeatherBatch;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeatherManager
{

	private static final int WEATHER_PERIOD = 5 * 60 * 1000;

	public static final int STATE_IDLE = 0;
	public static final int STATE_ACTIVE = 1;

	private long lastSwitchTime;
	private WeatherBatch map;
	private int weatherId;
	private int[] weatherChances;
	private float elapsed;
	private boolean paused;

	private static WeatherManager instance;

	public static WeatherManager getInstance()
	{
		return instance;
	}

	private WeatherManager()
	{
		weatherId = -1;
		lastSwitchTime = 0;
		weatherChances = UiConstants.WEATHER_CHANCES;
	}

	private boolean isWeatherAllowed()
	{
		return !balance.RewardCalc.isEvenHour();
	}

	public static void init()
	{
		instance = new WeatherManager();
	}

	// Picks a weather index by weighted percentage roll; -1 if the roll exceeds all chances
	private void pickWeather()
	{
		// With chances {30, 50}, a roll of 60 fails the first bucket (60 > 30) and passes the
		// second (60 <= 50 + 30), giving index 1. A roll of 90 exceeds the total of 80 and leaves
		// -1, which is still sent to the map.
		int random = MathUtils.random(1, 100);
		int weather = -1;
		int len = weatherChances.length;
		int sum = 0;
		for (int i = 0; i < len; i++)
		{
			if (random <= weatherChances[i] + sum)
			{
				weather = i;
				break;
			}
			sum += weatherChances[i];
		}

		// Passes false, so lastSwitchTime is left as updateWeather already set it.
		switchWeather(weather, false);
	}

	private void switchWeather(int weatherId, boolean lastTimeSwitchWeather)
	{
		this.weatherId = weatherId;
		map.setWeather(weatherId);
		if (lastTimeSwitchWeather)
		{
			lastSwitchTime = System.currentTimeMillis();
		}

		Logger.info("GameEnvironmentManager::swichToWeather() weatherId", weatherId, "mLastTimeSwitchWeather", new SimpleDateFormat("dd/MM/yyyy hh:mm:ss").format(new Date(lastSwitchTime)));
	}

	private void updateWeather()
	{
		final long currentTime = System.currentTimeMillis();

		// A non-positive time means no weather has been picked yet, so the first update rolls at
		// once.
		if (lastSwitchTime <= 0)
		{
			lastSwitchTime = currentTime;
			pickWeather();
		}
		else
		{
			final long durationSinceLastSwich = (currentTime - lastSwitchTime);
			if (durationSinceLastSwich >= WEATHER_PERIOD)
			{
				// Advances only by whole periods to keep the schedule aligned. After 700000 ms,
				// 700000 / 300000 = 2 periods, so the time moves by 600000 ms and the next roll
				// comes 200000 ms later rather than a full period away.
				this.lastSwitchTime += (durationSinceLastSwich / WEATHER_PERIOD) * WEATHER_PERIOD;
				pickWeather();
			}
		}
	}

	public int getWeatherId()
	{
		return weatherId;
	}

	public int getWeatherFlag()
	{
		return isWeatherAllowed() ? 1 : 0;
	}

	public void tick()
	{
		updateWeather();
	}

	public void advance(float dt)
	{
		elapsed += dt;
		if (elapsed >= 1)
		{
			// Subtracting keeps the leftover fraction for the next second. A dt of several seconds
			// still triggers only one update per call.
			elapsed -= 1;

			updateWeather();
		}
	}

	public void setMap(WeatherBatch weatherMap)
	{
		this.map = weatherMap;
	}

	public void togglePaused()
	{
		paused = !paused;
	}
}
