/*
 * Base state for an unlockable, upgradable stage entry. It keeps a stored star count used as the
 * level, a mission state, an UnlockGoal and a CountdownItem that carries a timed bonus percent and
 * target level. Level-gating methods all go through isUnlockedAt, which holds only while no star
 * is earned and the player's level is below requiredPower. Reward getters scale a base value by
 * the countdown's bonus percent and cancel the countdown once it no longer applies. startLevel is
 * the single path that sets the first level; it cancels the countdown, marks the mission state and
 * saves. Subclasses supply thresholds, level rewards and the record timer.
 */
package com.zensarel.game.zombieage3.data;

import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.fw.utils.TimedEntityManager;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.dataparse.TimedTask;
import com.zensarel.game.zombieage3.utils.CountdownItem;
import com.zensarel.game.zombieage3.utils.TimeCounter;
import com.zensarel.game.zombieage3.utils.TimedProgress;

public abstract class StageProgress extends DataGroup {
	
	private static final int STATE_LOCKED = 0;
	private static final int STATE_UNLOCKED = 1;
	private static final int STATE_PASSED = 2;
	private static final int STATE_STARS = 3;
	
	protected static final int START_LEVEL = 0;
	protected SecureInt starCount;
	private int viewCount;
	protected SecureInt missionState;
	private UnlockGoal scheduler;
	protected DataGroup bonusState;
	protected int maxLevel;
	protected boolean special;
	protected int requiredPower;

	private int maxStars;

	protected TimedProgress rewardInfo;
	private CountdownItem progress;

	/**
	 * Filled by subclasses; getThreshold and getStarDistance expect at least one entry.
	 */
	protected XorInt[] thresholds;

	/**
	 * Kept only in memory; readFromStore clears it.
	 */
	private boolean pending;

	protected boolean disabled;

	protected boolean available;

	private XorInt baseReward;
	private XorInt extraReward;

	public StageProgress(int pId) {
		super(pId);
		starCount = append(new SecureInt(0));
		missionState = append(new SecureInt(STATE_UNLOCKED));
		scheduler = append(UnlockGoal.create(2));
		bonusState = append(new DataGroup(STATE_STARS));
		progress = new CountdownItem(getStageId());
		disabled = false;
		available = true;
		baseReward = new XorInt();
		extraReward = new XorInt();
	}

	private void resetMissionState() {
		missionState.setValue(-1);
	}

	/**
	 * Level 0 or less gives the first threshold, level n gives thresholds[n-1], and levels past
	 * the end give the last one. With four thresholds, level 2 gives thresholds[1] and level 9
	 * gives thresholds[3].
	 */
	public int getThreshold(int pLevel) {
		if (pLevel <= START_LEVEL) {
			return thresholds[0].getValue();
		}

		if (pLevel > thresholds.length - 1) {
			return thresholds[thresholds.length - 1].getValue();
		}

		return thresholds[pLevel - 1].getValue();
	}

	/**
	 * Finds the first threshold above pRewardLevel, or the length if none is, and returns how far
	 * that is from the star count. With thresholds {10,20,30}, 25 gives 2, and with one star the
	 * result is 1.
	 */
	public int getStarDistance(int pRewardLevel) {
		if (pRewardLevel < thresholds[START_LEVEL].getValue()) {
			return START_LEVEL;
		}

		int s = thresholds.length;

		for (int i = 0; i < thresholds.length; i++) {
			if (thresholds[i].getValue() > pRewardLevel) {
				s = i;
				break;
			} else if (i == thresholds.length - 1) {
				s = thresholds.length;
			}
		}
		return Math.abs(s - getStarCount());
	}

	public int getMissionState() {
		return missionState.getValue();
	}

	/** Unlocked by reaching a rank: no bonus reward to pay and a required rank above 1. */
	public boolean isRankUnlock() {
		return getBaseRewardWithBonus() <= 0 && getRequiredPower() > 1;
	}

	public boolean hasStars() {
		return getStarCount() > 0;
	}

	/**
	 * Needs no star, a nonzero countdown bonus while still level-gated, a bonus of at least 75
	 * percent in size, and at most 300000 ms (five minutes) left on the countdown.
	 */
	public boolean isPurchasable() {
		return !hasStars() && hasProgressAvailable()
				&& Math.abs(getBonusPercent()) >= 75
				&& getProgress().getRemainingMillis() <= 300000;
	}

	/**
	 * Holds only while no star is earned and the given level is below requiredPower.
	 */
	public boolean isUnlockedAt(int level) {
		if (getStarCount() >= 1) {
			return false;
		}
		return level < requiredPower;
	}

	public boolean isPending() {
		return pending;
	}

	public boolean isAtMaxLevel() {
		return getStarCount() == maxLevel;
	}

	public boolean isSpecial() {
		return special;
	}

	public boolean hasProgressAvailable() {
		if (progress.getValue() == 0) {
			return false;
		}
		int level = GameData.getInstance().getLevel();
		return isUnlockedAt(level);
	}

	/** Listed in its shop: not disabled (see BikeRepository.getVisibleCount). */
	public boolean isAvailable() {
		return !disabled;
	}

	/**
	 * A stage with a star is ready. One without needs available set or an item held by the
	 * countdown.
	 */
	public boolean isReadyToPlay() {
		if (disabled) {
			return false;
		}
		if (getStarCount() >= 1) {
			return true;
		} else {
			boolean hasItem = progress.hasItem();
			return available || hasItem;
		}
	}

	public void advance() {
		pending = false;
		setStarCount(getStarCount() + 1);
	}

	public void markPending() {
		this.pending = true;
	}

	public void clearPending() {
		this.pending = false;
	}

	public void refreshState() {
		updateMissionState();
	}

	/**
	 * While the countdown runs, the target level is its target level; otherwise the level is 1,
	 * since the value is clamped to at least 1.
	 */
	public void restoreLevel() {
		CountdownItem info = getProgress();

		boolean availability = false;

		int restoredValue = START_LEVEL;
		if (info != null && info.getRemainingMillis() > 0) {
			availability = true;
		}
		if (availability) {
			restoredValue = info.getTargetLevel();
		}
		restoredValue = Math.max(1, restoredValue);

		startLevel(restoredValue);
	}

	/**
	 * Does nothing once a star exists. Levels outside 1 to maxLevel become 1. The mission state is
	 * set to -1 so that updateMissionState can turn it into -2.
	 */
	public void startLevel(int pLevel) {
		if (hasStars()) {
			return;
		}

		if (pLevel <= START_LEVEL || pLevel > getMaxLevel()) {
			setStarCount(START_LEVEL + 1);
		} else {
			setStarCount(pLevel);
		}
		getProgress().cancel();
		resetMissionState();
		save();
	}

	/** Bought or granted: starts at level 1 unless a star is already earned. */
	public void unlock() {
		startLevel(START_LEVEL + 1);
	}

	protected void resetStars() {
		starCount.readFromStore();
	}

	protected void addBonus(int pBonus) {
		baseReward.withValue(pBonus);
	}

	protected void addExtraBonus(int pBonus) {
		extraReward.withValue(pBonus);
	}

	/**
	 * Values outside 0 to maxLevel are dropped without notice, so advance past maxLevel changes
	 * nothing.
	 */
	public void setStarCount(int starCount) {
		if (starCount >= START_LEVEL && starCount <= maxLevel) {
			this.starCount.setValue(starCount);
			this.starCount.save();
		}
	}

	public void setMaxStars(int pMaxStars) {
		maxStars = pMaxStars;
	}

	protected void setMaxLevel(int pMaxLevel) {
		maxLevel = pMaxLevel;
	}

	protected void setSpecial(boolean pSpecial) {
		special = pSpecial;
	}

	protected void setRequiredPower(int pRequiredPower) {
		requiredPower = pRequiredPower;
	}

	public StageProgress configureTimer(int time, int threshold) {
		scheduler.setup(time, threshold);
		return this;
	}

	/**
	 * The countdown is removed before it is rebound and added back, so the manager does not hold
	 * it twice.
	 */
	public void loadProgress(TimedTask pTimedData) {
		if (getStarCount() > 0 || disabled) {
			return;
		}

		TimedEntityManager.getInstance().removeEntity(progress);
		progress.bind(pTimedData, GameData.getInstance().getServerTime(),
				TimedEntityManager.elapsedRealtime());
		TimedEntityManager.getInstance().addEntity(progress);

	}

	public void resetProgress() {
		getProgress().cancel();
	}

	/**
	 * Like isUnlockable, but also false while the countdown holds an item. With requiredPower 12,
	 * level 10 and an unlock range of 3, diff is 2 and the check passes.
	 */
	public boolean canUnlockNow() {
		if (getStarCount() >= 1) {
			return false;
		}

		int level = GameData.getInstance().getLevel();
		if (!isUnlockedAt(level)) {
			return false;
		}

		int diff = requiredPower - level;
		if (diff > GameData.getUnlockRange()) {
			return false;
		}

		return !progress.hasItem();
	}

	public boolean isUnlockable() {
		if (getStarCount() >= 1) {
			return false;
		}

		int level = GameData.getInstance().getLevel();
		if (!isUnlockedAt(level)) {
			return false;
		}

		int diff = requiredPower - level;
		return diff <= GameData.getUnlockRange();
	}

	/**
	 * A tap that the UnlockGoal counts as done restores a level from the countdown.
	 */
	public void onTapAt(int x, int y) {
		if (hasStars()) {
			return;
		}

		UnlockGoal trigger = scheduler;
		if (trigger == null || trigger.isFinished()) {
			return;
		}

		boolean tapped = trigger.addProgress(x, y);
		if (tapped) {
			restoreLevel();
		}
	}

	/**
	 * Rounds base times one plus bonus over 100: base 200 with a 25 percent bonus gives 250.
	 * Calling it cancels the countdown once the stage is no longer level-gated, so isRankUnlock
	 * can cancel it as well.
	 */
	public int getBaseRewardWithBonus() {
		int baseValue = baseReward.getValue();
		int bonus = getBonusPercent();

		// a bonus that is no longer applicable is dropped
		if (bonus != 0 && !isUnlockedAt(GameData.getInstance().getLevel())) {
			getProgress().cancel();
			bonus = 0;
		}

		return Math.round(baseValue * ((float) bonus / 100 + 1));
	}

	/**
	 * While a bonus runs, the reward comes from the countdown's target level instead of the extra
	 * reward. With a 50 percent bonus and a level reward of 40 the result is 60. Otherwise the
	 * result is 0 and the countdown is cancelled.
	 */
	public int getRewardWithBonus() {
		int level = GameData.getInstance().getLevel();
		if (isUnlockedAt(level)) {
			int extraValue = getExtraReward();
			int bonus = getBonusPercent();

			if (bonus != 0) {
				int timedBonus = progress.getTargetLevel();
				extraValue = getLevelReward(timedBonus);
			}

			return Math.round(extraValue
					* ((float) bonus / 100 + 1));
		}
		getProgress().cancel();
		return 0;
	}

	public int getEarnedScore() {
		int level = getStarCount();
		return scoreForLevel(level);
	}

	public CountdownItem getProgress() {
		return progress;
	}

	public abstract int getStageCount();

	public abstract int getLevelReward(int level);

	public abstract TimedProgress getRecord();

	public int getBonusPercent() {
		return progress.getValue();
	}

	/**
	 * Times this entry was looked at in its shop this session (markViewed); the hero and gun
	 * promotions offer the most viewed locked one.
	 */
	public int getViewCount() {
		return viewCount;
	}

	public void markViewed() {
		viewCount++;
	}

	public int getStageId() {
		return getId();
	}

	public int getStarCount() {
		return starCount.getValue();
	}

	public int getMaxStars() {
		return maxStars;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	public int getMaxScore() {
		return scoreForLevel(getMaxLevel());
	}

	/**
	 * Capped at maxLevel.
	 */
	public int getNextLevel() {
		if (isAtMaxLevel()) {
			return getStarCount();
		} else {
			return getStarCount() + 1;
		}
	}

	public int getBaseReward() {
		return baseReward.getValue();
	}

	public int getExtraReward() {
		return extraReward.getValue();
	}

	public int getRequiredPower() {
		return requiredPower;
	}

	public int getNextThreshold() {
		int starCount = getStarCount();
		int pThreshold = getThreshold(starCount + 1);
		return pThreshold;
	}

	/**
	 * Returns 0 when there is no record or it is not running.
	 */
	public long getRecordTime() {
		TimeCounter item = getRecord();
		if (item != null && item.isRunning()) {
			return item.getRemainingMillis();
		}
		return 0;
	}

	public int getRecordValue() {
		TimedProgress item = getRecord();
		if (item != null && item.isRunning()) {
			return item.getProgress();
		}
		return 0;
	}

	public int getRecordScore() {
		TimedProgress item = getRecord();
		if (item != null && item.isRunning()) {
			return item.getProgress();
		}
		return 0;
	}

	/**
	 * Integer division after capping at maxStars: level 7 with maxStars 9 and 3 levels per star
	 * gives 2.
	 */
	public int scoreForLevel(int level) {
		return Math.min(level, maxStars) / GameData.getLevelsPerStar();
	}

	public UnlockGoal getTimer() {
		return scheduler;
	}

	/**
	 * pending is reset before the stored children load, so a reload never keeps a pending flag.
	 */
	@Override
	public void readFromStore() {
		pending = false;
		super.readFromStore();
	}

	/**
	 * While level-gated with no star, a negative state goes up by one, then a state of -1 becomes
	 * -2. So -1 ends at 0, -2 stays at -2 and -3 becomes -2. Once a star exists, only -1 changes,
	 * to -2.
	 */
	public void updateMissionState() {
		if (getStarCount() <= 0
				&& isUnlockedAt(GameData.getInstance().getLevel())) {
			int state = missionState.getValue();
			if (state < 0) {
				missionState.add(1);
				missionState.save();
			}
		}

		int state = missionState.getValue();
		if (state == -1) {
			missionState.setValue(-2);
			missionState.save();
		}
	}

}
