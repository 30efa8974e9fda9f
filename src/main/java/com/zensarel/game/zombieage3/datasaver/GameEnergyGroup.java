/*
 * Tracks play energy up to five points, each taking 600 seconds to refill, in a secured int plus
 * one shared countdown. The countdown's remaining time covers all missing points together: each
 * spend adds one refill period, and the points are derived back from the remaining time. When the
 * countdown ends, or is started with no time left, the finish listener fills energy and saves. The
 * counter is registered with the player options on init and with the timed entity manager whenever
 * a countdown starts or refill text is read.
 */
package com.zensarel.game.zombieage3.datasaver;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.TimedEntityManager;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeCounter;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import balance.RewardCalc;

public class GameEnergyGroup extends DataGroup
{
	private static final int MAX_ENERGY = 5;
	private static final int REFILL_SECONDS = 600;
	private static final int TIMER_TAG_ZERO = 0;
	private static final int TIMER_TAG_ONE = 1;
	private static final int TIMER_TAG_TWO = 2;
	private SecureInt energy = append(new SecureInt(TIMER_TAG_ZERO, MAX_ENERGY));
	/**
	 * On each expiry check while running, ceil(remaining / 600000 ms) points are still missing.
	 * Example: 900000 ms left gives ceil(1.5) = 2, so energy becomes 3. A negative result, meaning
	 * more than five periods are left, is ignored, and energy is saved only when it changes.
	 */
	private TimeCounter refillTimer = append(new TimeCounter(TIMER_TAG_ONE)
			{
		@Override
		public void finishIfExpired()
		{
			super.finishIfExpired();

			if (!isFinished())
			{
				int shouldEnergy = MathUtils.ceil(getRemainingMillis() * 1f
						/ (REFILL_SECONDS * 1000));
				int currentEngAnother = getEnergy();
				shouldEnergy = MAX_ENERGY - shouldEnergy;
				if (shouldEnergy >= 0 && shouldEnergy != currentEngAnother)
				{
					energy.setValue(shouldEnergy);
					if (getEnergy() > 5)
					{
						energy.setValue(MAX_ENERGY);
					}
					save();
				}
			}
		}
	});

	public GameEnergyGroup(int key)
	{
		super(key);

		// Energy is filled only by this listener or by the derivation above, so the countdown must
		// keep running while energy is below full.
		refillTimer.setListener(new TimeCounter.CounterListener()
		{

			@Override
			public void onCounterFinished(TimeCounter timeCounter, long overtime)
			{
				energy.setValue(MAX_ENERGY);
				save();
			}
		});
	}

	/**
	 * A duration of zero or less skips the timer and calls the finish listener straight away,
	 * passing the overrun as positive overtime. A running timer is not restarted, only registered
	 * again.
	 */
	private void startCountDown(long duration)
	{
		Logger.info("GameEnergy::startCountDown() duration", duration);
		if (duration <= 0)
		{
			refillTimer.getListener().onCounterFinished(refillTimer, -duration);
			return;
		}

		TimedEntityManager timedEntityManager = TimedEntityManager.getInstance();
		if (!refillTimer.isRunning())
		{
			refillTimer.start(duration, GameData.getInstance().getServerTime(), TimedEntityManager.elapsedRealtime());
		}
		timedEntityManager.addEntityChecked(
				refillTimer,
				true);
	}

	@Override
	protected void onInit()
	{
		super.onInit();

		GameData.getInstance().getPlayerProfile().getOptions().addCounter(
				refillTimer);
	}

	public int getEnergy()
	{
		return energy.getValue();
	}

	/**
	 * Shows the time to the next point: remaining modulo one period. Example: 900000 ms left shows
	 * 300000 ms. An exact multiple above zero shows a full period instead of zero.
	 */
	public String getRefillText()
	{
		if (isFull())
		{
			return RES.max_energy;
		}
		long remainTime = refillTimer.getRemainingMillis();
		long duration = remainTime % (REFILL_SECONDS * 1000);
		TimedEntityManager.getInstance().addEntityChecked(
				refillTimer,
				true);
		if (remainTime > 0 && duration == 0)
		{
			duration = REFILL_SECONDS * 1000;
		}
		return TimeUtils.formatDuration(duration);
	}

	public long getRemainTime()
	{
		return refillTimer.getRemainingMillis();
	}

	/**
	 * The cost scales with missing points; a full bar costs `scaleByRate(0)`.
	 */
	public int getRefillCost()
	{
		return RewardCalc.scaleByRate(MAX_ENERGY - getEnergy());
	}

	public boolean isFull()
	{
		return getEnergy() >= MAX_ENERGY;
	}

	public boolean isEmpty()
	{
		return getEnergy() <= 0;
	}

	/**
	 * Returns true without spending when energy is switched off in game data, and false when
	 * empty. A running timer is extended by one period, so the total remaining time still matches
	 * the missing points.
	 */
	public boolean consumeEnergy()
	{
		if (!GameData.getInstance().isEnergyEnabled())
		{
			return true;
		}

		if (getEnergy() <= 0)
		{
			return false;
		}

		if (getEnergy() > 5)
		{
			energy.setValue(MAX_ENERGY);
		}
		energy.add(-1);
		if (!refillTimer.isRunning())
		{
			startCountDown(REFILL_SECONDS);
		}
		else
		{
			refillTimer.addTime(REFILL_SECONDS * 1000);
		}

		flush();
		Logger.info("GameEnergy::onPlayGame() getCurrentEnergy()", getEnergy()

				, "mEngeryTimer", refillTimer.getRemainingMillis());
		return true;
	}

	/**
	 * Takes one period off the remaining time, or all of it if less remains. Example: 400000 ms
	 * left drops to 0, and `startCountDown(0)` then fills energy through the listener.
	 */
	public void speedUpRefill()
	{
		long remainTime = refillTimer.getRemainingMillis();
		long times;
		if (remainTime + -REFILL_SECONDS * 1000 < 0)
		{
			times = -remainTime;
		}
		else
		{
			times = -REFILL_SECONDS * 1000;
		}
		refillTimer.addTime(times);
		startCountDown(refillTimer.getRemainingMillis());
	}

	public void stopRefill()
	{
		refillTimer.finish();
		flush();
	}

	@Override
	public void readFromStore()
	{
		super.readFromStore();
		Logger.info("GameEnergy::load() getCurrentEnergy()",

				getEnergy()

				, "isFullEnergy()", isFull()

				);
		Logger.info("GameEnergy::load() mEngeryTimer.getRemainTime()",

				refillTimer.getRemainingMillis()

				, "mEngeryTimer.isRunning()", refillTimer.isRunning()

				);

		if (isFull())
		{
			return;
		}

		// Resumes the countdown after loading when energy is not full; if the stored remaining
		// time divides to zero or less, energy fills at once.
		startCountDown(refillTimer.getRemainingMillis() / 1000);
	}
}
