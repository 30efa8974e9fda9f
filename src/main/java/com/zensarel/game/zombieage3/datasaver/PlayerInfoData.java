/*
 * Keeps the player's daily reward, video-ad and purchase counters as a group of stored values,
 * each registered with append under a fixed numeric id. Getters read the live values, and most
 * setters write one value and then call save or flush on that item. A few methods change several
 * values and call save on the whole group. The daily cycle runs through resetDailyData, which
 * zeroes the per-day counters and calls resetSponsoredVideoCount, while coin rewards move between
 * a daily claim flag, a stored reward count and coinVideoState.
 */
package com.zensarel.game.zombieage3.datasaver;

import com.zensarel.game.fw.data.fun.BooleanData;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.FloatData;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.fw.data.fun.SecureLong;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.PurchaseItem;

public class PlayerInfoData extends DataGroup {

	private static final int ID_DAILY_INDEX = 0;
	private SecureInt dailyIndex = append(new SecureInt(ID_DAILY_INDEX));

	private static final int ID_DAILY_CLAIM = 1;
	private BooleanData hasDailyClaim = append(new BooleanData(ID_DAILY_CLAIM));

	private static final int ID_COIN_REWARD_COUNT = 2;
	private SecureInt coinRewardCount = append(new SecureInt(ID_COIN_REWARD_COUNT));

	private static final int ID_REWARD_VIDEO_COUNT = 3;
	/**
	 * Starts at -2. resetSponsoredVideoCount keeps values below -1 at -2 and pulls everything else
	 * to -1.
	 */
	private SecureInt rewardVideoCount = append(new SecureInt(ID_REWARD_VIDEO_COUNT, -2));

	private static final int ID_SPEED_UP_COUNTER = 5;
	private SecureInt speedUpCounter = append(new SecureInt(ID_SPEED_UP_COUNTER));

	private static final int ID_SPONSOR_OFFER = 6;
	private BooleanData hasSponsorOffer = append(new BooleanData(ID_SPONSOR_OFFER));

	private static final int ID_REMOVE_ADS = 7;
	private BooleanData removeAdsFlag = append(new BooleanData(ID_REMOVE_ADS));

	private static final int ID_LAST_SPONSOR_TIME = 8;
	private SecureLong lastSponsorTime = append(new SecureLong(ID_LAST_SPONSOR_TIME));

	private static final int ID_SPONSORED_VIDEO_COUNT = 9;
	private SecureInt sponsoredVideoCount = append(new SecureInt(ID_SPONSORED_VIDEO_COUNT));

	private static final int ID_CASH_BONUS = 10;
	private FloatData cashBonus = append(new FloatData(ID_CASH_BONUS));

	private static final int ID_LAST_VIDEO_TIME = 11;
	private SecureLong lastVideoTime = append(new SecureLong(ID_LAST_VIDEO_TIME));

	private static final int ID_COIN_LIMIT = 12;
	/**
	 * Raised by one each time hasCoinReward spends the daily claim, and canClaimSponsor needs it
	 * to be at least 1.
	 */
	private SecureInt coinLimit = append(new SecureInt(ID_COIN_LIMIT));

	private static final int ID_COIN_VIDEO_STATE = 13;
	/**
	 * Starts at 1. setLastCoinTime and grantReward set it to 1, and onCoinRewardClaimed sets it to
	 * 0.
	 */
	private SecureInt coinVideoState = append(new SecureInt(ID_COIN_VIDEO_STATE, 1));

	private static final int ID_COIN_REWARD_CLAIMS = 14;
	private SecureInt coinRewardClaims = append(new SecureInt(ID_COIN_REWARD_CLAIMS, -1));

	private static final int ID_SPEED_UP_FLAG = 15;
	private BooleanData speedUpFlag = append(new BooleanData(ID_SPEED_UP_FLAG, false));

	private static final int ID_VIDEO_FLAG = 16;
	private BooleanData videoFlag = append(new BooleanData(ID_VIDEO_FLAG, false));

	private static final int ID_LAST_COIN_TIME = 17;
	private SecureLong lastCoinTime = append(new SecureLong(ID_LAST_COIN_TIME));

	private static final int ID_RESERVED = 18;
	private static final int ID_SPEED_UP_COUNT = 19;
	private static final int ID_TEMP_COUNTER = 20;
	private static final int ID_SPEED_UP_VIDEO_COUNT = 21;
	private static final int ID_REWARD_AMOUNT = 22;
	/**
	 * Starts at -1. resetDailyData only increases it once it is 0 or more, so it stays -1 until
	 * setSpeedUpCount gives it a value.
	 */
	private SecureInt speedUpCount = append(new SecureInt(ID_SPEED_UP_COUNT, -1));
	private SecureInt tempCounter = append(new SecureInt(ID_TEMP_COUNTER, 0));
	private SecureInt speedUpVideoCount = append(new SecureInt(ID_SPEED_UP_VIDEO_COUNT, 0));
	public SecureInt rewardAmount = append(new SecureInt(ID_REWARD_AMOUNT, 0));
	private SecureInt sponsoredCount = append(new SecureInt(23, 0));
	private SecureInt speedUpVideoToday = append(new SecureInt(24, 0));
	private SecureInt dailyVideoCount = append(new SecureInt(25, 0));
	private SecureInt tutorialState = append(new SecureInt(26, -1));
	private SecureInt playCount = append(new SecureInt(27, 0));
	private SecureInt coinAdViews = append(new SecureInt(28, 0));
	private SecureInt cashAdViews = append(new SecureInt(29, 0));

	public PlayerInfoData(int id) {
		super(id);
		// A dailyIndex below zero marks a player with no daily reset yet: getCoinDeficit then
		// returns the initial daily reward, and resetDailyCounters sets it to 0.
		dailyIndex.setValue(-1);
	}

	public int getCoinRewardClaims() {
		return coinRewardClaims.getValue();
	}

	/**
	 * -1 until GameData.init settles it from the play count.
	 */
	public int getTutorialState() {
		return tutorialState.getValue();
	}

	public void setTutorialState(int state) {
		tutorialState.setValue(state);
		tutorialState.save();
	}

	public int getPlayCount() {
		return playCount.getValue();
	}

	/** Counts one more mission started. */
	public void increase() {
		playCount.add(1);
		playCount.save();
	}

	public int getSpeedUpCount() {
		return speedUpCount.getValue();
	}

	public int getDailyVideoCount() {
		return dailyVideoCount.getValue();
	}

	public int getTempCounter() {
		return tempCounter.getValue();
	}

	public void incrementTempCounter() {
		tempCounter.add(1);
		tempCounter.flush();
	}

	public void setSpeedUpCount(int count) {
		speedUpCount.setValue(count);
		speedUpCount.flush();
	}

	public void incrementDailyVideoCount() {
		dailyVideoCount.add(1);
		dailyVideoCount.flush();
	}

	/**
	 * Counts the daily claim as one extra reward: 2 stored with the claim set gives 3, and 2
	 * stored without it gives 2.
	 */
	public int getCoinRewardCount() {
		boolean isCoinClaimed = hasDailyClaim.getValue();
		int storedRewardCounter = getStoredRewardCount();
		int result = isCoinClaimed ? storedRewardCounter + 1 : storedRewardCounter;
		return result;
	}

	/**
	 * Tells whether a coin reward is available; when consume is set, uses up a
	 * stored reward first, otherwise the daily claim.
	 */
	public boolean hasCoinReward(boolean consume) {
		boolean isCoinClaimed = hasDailyClaim.getValue();
		int storedRewards = getStoredRewardCount();
		boolean available = isCoinClaimed || storedRewards > 0;
		if (consume && available) {
			if (storedRewards > 0) {
				// addRewardVideoCount changes coinRewardCount, not rewardVideoCount, so this
				// spends one stored reward.
				addRewardVideoCount(-1);
			} else {
				// No stored reward is left, so the daily claim is spent and coinLimit records it.
				setDailyClaim(false);
				coinLimit.add(1);
			}
		}
		return available;
	}

	public int getStoredRewardCount() {
		return coinRewardCount.getValue();
	}

	public int getRewardVideoCount() {
		return rewardVideoCount.getValue();
	}

	public float getCashBonus() {
		return cashBonus.getValue();
	}

	/**
	 * Any pack purchase raises cashBonus above zero through onPackPurchased, which switches the
	 * speed-up multiplier on.
	 */
	public int getSpeedUpTime() {
		return hasCoinBonus() ? GameData.getSpeedUpMultiplier() : 1;
	}

	public long getLastCoinTime() {
		return lastCoinTime.getValue();
	}

	public int getCoinVideoState() {
		return coinVideoState.getValue();
	}

	public int getCoinLimit() {
		return coinLimit.getValue();
	}

	public boolean hasCoinBonus() {
		return getCashBonus() > 0f;
	}

	public boolean isCoinLimitReached() {
		// speedUpCount starts at -1, so this is true until a positive count is set.
		return getSpeedUpCount() <= 0;
	}

	public void addSpeedUpCounter(int counter) {
		speedUpCounter.setValue(getSpeedUpPower() + counter);
		speedUpCounter.save();
	}

	public int getSpeedUpPower() {
		return speedUpCounter.getValue();
	}

	public boolean canClaimSponsor() {
		// Because stored rewards must be zero, the positive total can only come from the daily
		// claim.
		return getCoinRewardCount() > 0 && getStoredRewardCount() <= 0 && getCoinLimit() >= 1;
	}

	public int getCoinDeficit() {
		boolean startData = dailyIndex.getValue() < 0;
		return startData ? GameData.getInitialDailyReward() : 0;
	}

	public int getSpeedUpVideoCount() {
		return speedUpVideoToday.getValue();
	}

	public int getSponsoredCount() {
		return sponsoredCount.getValue();
	}

	/**
	 * Reads speedUpVideoToday, which onSpeedUpVideoWatched raises. canSpeedUpByWatchingAd uses the
	 * separate speedUpVideoCount with a limit of 5.
	 */
	public boolean isVideoWatchLimitOk() {
		return getSpeedUpVideoCount() < 10;
	}

	/** Skin videos watched today (counted by incrementTempCounter, reset daily) stay under 10. */
	public boolean isSkinVideoLimitOk() {
		return getTempCounter() < 10;
	}

	public boolean isSponsorWatchLimitOk() {
		return getSponsoredCount() < 10;
	}

	public boolean hasSpeedUpFlag() {
		return speedUpFlag.getValue();
	}

	public boolean hasVideoFlag() {
		return videoFlag.getValue();
	}

	public boolean hasSponsorOffer() {
		return hasSponsorOffer.getValue();
	}

	public boolean hasRemovedAdsFlag() {
		return removeAdsFlag.getValue();
	}

	public void setSpeedUpFlag(boolean value) {
		speedUpFlag.setValue(value);
		speedUpFlag.save();
	}

	public void setVideoFlag(boolean value) {
		videoFlag.setValue(value);
		videoFlag.save();
	}

	public void claimSponsorOffer() {
		hasSponsorOffer.setValue(true);
		hasSponsorOffer.save();
		GameData.getInstance().addCoins(GameData.getSponsorReward());
	}

	public void claimRemoveAds() {
		removeAdsFlag.setValue(true);
		removeAdsFlag.save();
	}

	public boolean canSpeedUpByWatchingAd() {
		Logger.info("InfoData::canSpeedUpByWatchingAd() getTotalSpeedupVideoWatchedToday", getSpeedUpVideoToday());
		// getSpeedUpVideoToday reads speedUpVideoCount, which only onSpeedUpVideoAdded raises and
		// resetDailyData zeroes.
		return getSpeedUpVideoToday() < 5;
	}

	public int getSpeedUpVideoToday() {
		return speedUpVideoCount.getValue();
	}

	public void resetDailyCounters() {
		dailyIndex.setValue(0);
		dailyIndex.save();
	}

	/**
	 * Setting the coin time also sets coinVideoState back to 1; onCoinRewardClaimed sets it to 0.
	 */
	public void setLastCoinTime(long coinTime) {
		coinVideoState.setValue(1);
		coinVideoState.save();

		lastCoinTime.setValue(coinTime);
		lastCoinTime.save();
	}

	public void setDailyClaim(boolean state) {
		hasDailyClaim.setValue(state);
		hasDailyClaim.save();
	}

	public void addRewardVideoCount(int amount) {
		int currentCount = getStoredRewardCount();
		currentCount += amount;
		// Clamps at zero, so 0 stored with an amount of -1 stays 0 and spending never goes
		// negative.
		if (currentCount < 0) {
			currentCount = 0;
		}
		coinRewardCount.setValue(currentCount);
		coinRewardCount.save();
	}

	public int addCoinRewardClaim() {
		Logger.info("InfoData::addCoinRewardCounter getCoinRewardCounter()", getCoinRewardClaims());
		coinRewardClaims.add(1);
		coinRewardClaims.save();
		// coinRewardClaims starts at -1 and resetSponsoredVideoCount sets it to 0, so the first
		// call after a daily reset returns 1. The log line above shows the value before the
		// increase.
		return getCoinRewardClaims();
	}

	public void onCoinRewardClaimed(boolean watchedVideo) {
		coinVideoState.setValue(0);
		// A negative count is always moved up by one, even without a video, so -2 becomes -1 and
		// -1 becomes 0.
		if (watchedVideo || getRewardVideoCount() < 0) {
			incrementVideoCount();
		}

		// Saves the group so that the coinVideoState change set above is stored too.
		save();

		Logger.info("InfoData::onCoinRewardClaimed() watchedVideo", watchedVideo, "getVideoCount()", getRewardVideoCount());
	}

	private void incrementVideoCount() {
		int videoCount = getRewardVideoCount();
		videoCount++;
		rewardVideoCount.setValue(videoCount);
		rewardVideoCount.save();
	}

	public void onPackPurchased(PurchaseItem packItem) {
		// The pack's base price is added as is; for example, a 4.99 pack raises cashBonus by 4.99.
		float bonus = packItem.getBasePrice();
		cashBonus.addValue(bonus);
		cashBonus.save();
	}

	/**
	 * Zeroes the per-day counters in memory, nudges speedUpCount, and calls save on the group at
	 * the end.
	 */
	public void resetDailyData() {
		dailyVideoCount.setValue(0);
		tempCounter.setValue(0);
		// Runs first and calls save itself; the resets below are stored by the save at the end of
		// this method.
		resetSponsoredVideoCount(GameData.getInstance().getServerTime());

		int count = getSpeedUpCount();

		if (count >= 0) {
			speedUpCount.add(1);
			speedUpCount.flush();
		}

		speedUpVideoCount.setValue(0);
		rewardAmount.setValue(0);
		sponsoredCount.setValue(0);
		speedUpVideoToday.setValue(0);
		coinAdViews.setValue(0);
		cashAdViews.setValue(0);

		save();
	}

	/** Coin and cash video offers watched today (VideoAdsCard). */
	public int getCoinAdViews() {
		return coinAdViews.getValue();
	}

	public int getCashAdViews() {
		return cashAdViews.getValue();
	}

	public void addCoinAdView() {
		coinAdViews.add(1);
		coinAdViews.save();
	}

	public void addCashAdView() {
		cashAdViews.add(1);
		cashAdViews.save();
	}

	/**
	 * The coin reward timer ran out: a coin video reward is offered again. overrunMs is how far
	 * past zero the timer ran and is not needed here.
	 */
	public void grantReward(long overrunMs) {
		// Only coinVideoState changes; lastCoinTime is left as it was.
		coinVideoState.setValue(1);
		coinVideoState.save();
	}

	private void setSponsorTime(long sponsorTime) {
		lastSponsorTime.setValue(sponsorTime);
		lastSponsorTime.save();
	}

	private void setLastVideoTime(long videoTime) {
		lastVideoTime.setValue(videoTime);
		lastVideoTime.save();
	}

	public void onSpeedUpVideoWatched() {
		speedUpVideoToday.add(1);
		speedUpVideoToday.save();
	}

	public void onSponsorVideoWatched() {
		sponsoredCount.add(1);
		sponsoredCount.save();
	}

	private void resetSponsoredVideoCount(long timeInMillis) {
		Logger.info("InfoData::resetSponsoredVideoCount");

		sponsoredVideoCount.setValue(0);

		// For example, 3 or -1 become -1 while -2 stays -2, so a count that has never been raised
		// keeps the lower start value.
		if (rewardVideoCount.getValue() >= -1) {
			rewardVideoCount.setValue(-1);
		} else {
			rewardVideoCount.setValue(-2);
		}

		coinRewardClaims.setValue(0);

		setLastVideoTime(timeInMillis);
		setSponsorTime(timeInMillis);

		save();
	}

	/**
	 * Unlike its neighbours, this calls neither save nor flush, and the log prints the SecureInt
	 * object rather than its getValue.
	 */
	public void onSpeedUpVideoAdded() {
		speedUpVideoCount.add(1);
		Logger.info("InfoData::onWatchVideoAdToSpeedUp() mTotalSpeedUpVideoWatchedToday", speedUpVideoCount);
	}
}
