/*
 * Time counter that also tracks a progress figure derived from its duration through RewardCalc,
 * kept in XorLong and XorInt holders. applyTime turns the duration in seconds into milliseconds
 * and fills timer, duration and progress. start reapplies it for each new run, and finishIfExpired
 * recomputes progress from the remaining time.
 */
package com.zensarel.game.zombieage3.utils;

import balance.RewardCalc;

import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.fw.utils.XorLong;

public class TimedProgress extends TimeCounter {
	
	private XorLong timer;

	private XorInt progress;

	private XorInt duration;

	private boolean countdown;

	public TimedProgress(int id, long duration) {
		this(id, duration, false);
	}

	public TimedProgress(int id, long duration, boolean countdown) {
		super(id);

		this.countdown = countdown;

		applyTime(duration);
	}
	
	private void applyTime(long duration) {
		this.timer.setValue(duration * 1000);

		if (this.countdown) {
			this.duration.setValue(RewardCalc.timeToCapacity(duration * 1000));
		} else {
			this.duration.setValue(RewardCalc.timeToReward(duration * 1000));
		}

		// A zero duration skips RewardCalc and sets progress to 0.
		if (duration != 0) {
			this.progress.setValue(RewardCalc.calcTierCost(duration * 1000, this.duration.decode(), duration * 1000));
		} else {
			this.progress.setValue(0);
		}
	}

	@Override
	protected void initCounters() {
		super.initCounters();

		// These holders are created only here, so applyTime in the constructor needs initCounters
		// to have run already.
		timer = new XorLong();
		progress = new XorInt();
		duration = new XorInt();
	}

	@Override
	public void finishIfExpired() {
		// Progress is recomputed after the base step, from the remaining time that step leaves.
		super.finishIfExpired();
		
		progress.setValue(RewardCalc.calcTierCost(getRemainingMillis(), duration.decode(), timer.decode()));
	}

	@Override
	public boolean start(long seconds, long currentTime, long currentElapsed) {
		// The duration in seconds is applied ahead of the base start.
		applyTime(seconds);
		
		return super.start(seconds, currentTime, currentElapsed);
	}

	public int getProgress() {
		return progress.decode();
	}
}
