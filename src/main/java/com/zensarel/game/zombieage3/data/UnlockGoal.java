/*
 * Tracks progress toward a goal of one type, such as a rank or a fraction shown plainly or in
 * thousands, and reports when it is reached. setup fixes the type and goal and picks how progress
 * accumulates: rank goals keep the highest value reported, other types add each report. Progress
 * is a group counter flushed on each update, while the goal sits in a separate XorInt.
 */
package com.zensarel.game.zombieage3.data;

import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeUtils;

public class UnlockGoal extends DataGroup
{
	public static final int TYPE_NONE = 0;
	public static final int TYPE_RANK = 1;
	public static final int TYPE_FRACTION = 2;
	public static final int TYPE_FRACTION_KM = 3;

	private static final int MODE_MAX = 0;
	private static final int MODE_SUM = 1;

	private SecureInt progressCounter;
	private XorInt goal;
	private int unlockType;
	private int accumulateMode;

	/**
	 * Private so instances come from create or createWithGoal, both of which run setup.
	 */
	private UnlockGoal(int id)
	{
		super(id);
		progressCounter = append(new SecureInt(0));
		goal = new XorInt();
	}

	public static UnlockGoal create(int id)
	{
		// TYPE_NONE with goal 0 gives an inactive goal: addProgress returns false, and with zero
		// progress isLocked is false.
		return createWithGoal(id, TYPE_NONE, 0);
	}

	public static UnlockGoal createWithGoal(int id, int type, int value)
	{
		UnlockGoal ug = new UnlockGoal(id);
		ug.setup(type, value);
		return ug;
	}

	/**
	 * Reports of another type, and any report to an inactive goal, are ignored. Example: with
	 * progress 5, a report of 3 leaves 5 for a rank goal and makes 8 otherwise. Returns true
	 * whenever progress is at or above the goal afterward, also if it already was before.
	 */
	public boolean addProgress(int goalType, int value)
	{
		boolean completed = false;
		if (!isActive())
		{
			return false;
		}
		if (getType() == goalType)
		{
			value = accumulateMode == MODE_MAX ? Math.max(progressCounter.getValue(), value)
					: progressCounter.getValue() + value;
			progressCounter.setValue(value);
			progressCounter.flush();
			if (getProgress() >= getGoal())
			{
				completed = true;
			}
		}
		return completed;
	}

	public int getProgress()
	{
		return this.progressCounter.getValue();
	}

	public int getGoal()
	{
		return goal.getValue();
	}

	public String getLabel()
	{
		switch (unlockType)
		{
			case TYPE_RANK:
				return TextUtils.format(RES.rank_format, getGoal());
			case TYPE_FRACTION:
				return TextUtils.format(RES.fractionFormat,
						TimeUtils.formatWithCommas(getProgress()),
						TimeUtils.formatWithCommas(getGoal()));
			case TYPE_FRACTION_KM:
				// Progress and goal are shown in thousands, truncated: 2500 shows as 2.
				return TextUtils.format(RES.fractionKm,
						TimeUtils.formatWithCommas(getProgress() / 1000),
						TimeUtils.formatWithCommas(getGoal() / 1000));
			default:
				return "";
		}
	}

	public int getType()
	{
		return this.unlockType;
	}

	public boolean isActive()
	{
		return this.unlockType != TYPE_NONE;
	}

	public boolean isLocked()
	{
		return this.getProgress() < getGoal();
	}

	public void setup(int type, int value)
	{
		this.unlockType = type;
		this.goal.withValue(value);
		// Only rank goals keep the maximum; every other type, TYPE_NONE included, sums.
		this.accumulateMode = this.unlockType == TYPE_RANK ? MODE_MAX : MODE_SUM;
	}

	public String getName()
	{
		switch (unlockType)
		{
			case TYPE_RANK:
				return RES.unlocked_free_at;
			case TYPE_FRACTION:
				return RES.kill_to_unlock;
			case TYPE_FRACTION_KM:
				return RES.ride_to_unlock;
			default:
				return "";
		}
	}

	public boolean isFinished()
	{
		return progressCounter.getValue() >= getGoal();
	}
}
