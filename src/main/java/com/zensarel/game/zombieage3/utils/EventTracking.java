/*
 * Static hooks that game code calls when something happens. Each one fetches the EventTracker
 * singleton through tracker() and forwards a single call, and this class holds no state of its
 * own. Many hooks drop some of their arguments, reorder them or turn numbers into text before
 * forwarding. Several differently named hooks feed the same tracker event.
 */
package com.zensarel.game.zombieage3.utils;

import com.zensarel.game.zombieage3.data.Bike;
import com.zensarel.game.zombieage3.data.BoundedCounter;
import com.zensarel.game.zombieage3.data.FreeStuffData;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.data.PurchaseItem;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.slotmachine.SlotReward;

import app.billing.wrap.PurchaseInfo;

/**
 * Static game-event hooks; each hands its event on to the EventTracker log with the same meaning.
 * Hooks without a matching log event are kept as call points and record nothing.
 */
public class EventTracking
{
	/**
	 * Looks up the singleton on every call instead of caching it in a field.
	 */
	private static EventTracker tracker()
	{
		return EventTracker.getInstance();
	}

	// ── Ads ──────────────────────────────────────────────────────────────────

	/** A rewarded video asked for from the given place ("revive", "speedup", ...). */
	public static void onRequestRewardedAd(String source)
	{
		tracker().logRequestVideoAds(source);
	}

	/**
	 * This hook and the five around it all log the same request event with the place as given, so
	 * the log cannot tell which hook fired.
	 */
	public static void logAdRequest(String source)
	{
		tracker().logRequestVideoAds(source);
	}

	public static void logAdRequested(String source)
	{
		tracker().logRequestVideoAds(source);
	}

	public static void logWatchAdClicked(String source)
	{
		tracker().logRequestVideoAds(source);
	}

	public static void logWatchVideo(String source)
	{
		tracker().logRequestVideoAds(source);
	}

	public static void trackVideoClicked(String source)
	{
		tracker().logRequestVideoAds(source);
	}

	public static void logAdShown()
	{
		// Impressions are always counted under the fixed category "video", whatever ad was shown.
		tracker().countAdImpression("video");
	}

	public static void onWatchRewardedVideoFromNetwork(String network)
	{
		tracker().logPlayRewardedVideo(network);
	}

	public static void logBackupShown()
	{
		tracker().logOfferBackupAds();
	}

	public static void logBackupRewarded()
	{
		tracker().logWatchBackupAds();
	}

	public static void onOfferHomeAds()
	{
		tracker().logOfferHomeAds();
	}

	public static void onOfferInGameAds()
	{
		tracker().logOfferIngameAds();
	}

	public static void onOfferReviveAds()
	{
		tracker().logOfferReviveAds();
	}

	public static void onWatchHomeAds()
	{
		tracker().logWatchHomeAds();
	}

	public static void onWatchInGameAds()
	{
		tracker().logWatchIngameAds();
	}

	public static void onWatchReviveAds()
	{
		tracker().logWatchReviveAds();
	}

	public static void onWatchSpeedUpAds()
	{
		tracker().logWatchSpeedUpAds();
	}

	public static void onWatchDailyCoinAds()
	{
		tracker().logWatchDailycoinAds();
	}

	/** Paid-ad revenue as the ad network reports it. */
	public static void trackCustomEvent(String currencyCode, double valueMicros, int precision, String adUnitId)
	{
		// The values pass through unchanged to the revenue event, so valueMicros is still in micro
		// units when it reaches the tracker.
		tracker().logAdmobAdRevenue(currencyCode, valueMicros, precision, adUnitId);
	}

	// ── Missions and goals ───────────────────────────────────────────────────

	public static void onMissionPlayed(int missionType, int missionId)
	{
		// The tracker takes the id first and the type second, so onMissionPlayed(2, 15) logs
		// mission 15 of type 2.
		tracker().logPlayMission(missionId, missionType);
	}

	public static void onMissionCompleted(int missionType, int missionId, boolean special)
	{
		// Same id-then-type order as onMissionPlayed; the special flag is not logged.
		tracker().logCompleteMission(missionId, missionType);
	}

	public static void onRevive(int missionId, int missionType)
	{
		// The type is sent as decimal text, so type 3 becomes "3", while the id stays a number.
		tracker().logRevive(String.valueOf(missionType), missionId);
	}

	public static void onCompleteAllTutorial()
	{
		tracker().logCompleteAllTutorial();
	}

	public static void onCompleteControlTutorial()
	{
		tracker().logCompleteControlTutorial();
	}

	/** The slot index stands for the goal's difficulty. */
	public static void onGoalCompleted(int slotIndex, Object quest)
	{
		tracker().logCompleteGoal(String.valueOf(slotIndex));
	}

	public static void onDailyGoalCompleted(int slotIndex, int day, int week)
	{
		// Only day and week reach the log; the slot index is dropped.
		tracker().logCompleteDailyGoal(day, week);
	}

	public static void onWeeklyGoalCompleted(int finishedQuests, int week)
	{
		// The count is sent as text, so four finished quests log as "4".
		tracker().logCompleteWeeklyGoal(String.valueOf(finishedQuests), week);
	}

	public static void onEventReward(int eventId, int milestone)
	{
		// The event id is dropped, so the same milestone in two different events logs alike.
		tracker().logClaimEventReward(milestone);
	}

	public static void onEmptyEvent()
	{
	}

	// ── Economy ──────────────────────────────────────────────────────────────

	/**
	 * A timer cut short for money; the interval logged is the remaining time in whole minutes.
	 */
	public static void onSpeedUp(Object item, long remainingMillis, int cost)
	{
		// Integer division truncates, so 150000 ms logs "2" and anything under a minute logs "0";
		// the item and cost are not logged.
		tracker().logSpeedUp(String.valueOf(remainingMillis / 60000L));
	}

	public static void onBuyCoinByCash(Integer cash, String reason)
	{
	}

	public static void onCoinChange(int delta)
	{
	}

	public static void onBuyCashSuccessed(PurchaseItem item, boolean rewardPending)
	{
		// The item's name serves as the key, and rewardPending is dropped, so the event is logged
		// whether or not the reward has been delivered.
		tracker().logPurchaseIab(item.getName());
	}

	public static void onPurchaseSuccess(PurchaseInfo purchase)
	{
		// Feeds the same event as onBuyCashSuccessed, but keyed by the billing record's product
		// id.
		tracker().logPurchaseIab(purchase.getProductId());
	}

	public static void onFreeStuffCollected(String stuffId, int coin)
	{
		// The coin amount is not logged, only the id.
		tracker().logCollectFreeStuff(stuffId);
	}

	public static void onFreeStuffCollectedItem(FreeStuffData data)
	{
		// Feeds the same event as onFreeStuffCollected, keyed by the data's name.
		tracker().logCollectFreeStuff(data.getName());
	}

	public static void logLuckySlotSpin(int price, SlotReward reward)
	{
		// The reward type is sent as its decimal text, and the price as a number.
		tracker().logSpinSlotMachine(String.valueOf(reward.getRewardType()), price);
	}

	public static void onItemSold(BoundedCounter item, int quantity)
	{
		// Logs a buy event for a hook named for selling, with the counter's id and the given
		// quantity.
		tracker().logBuyItem(item.getId(), quantity);
	}

	public static void onItemUse(ItemData item, int missionType)
	{
	}

	public static void onBackupUse(int backupType, int tierBonus)
	{
	}

	// ── Heroes, guns and bikes ───────────────────────────────────────────────

	/** A hero bought with cash. */
	public static void onStageUnlocked(Gun hero)
	{
		// The second value is always passed as 0.
		tracker().logBuyHero(hero.getName(), 0);
	}

	/** Training finished; the second value is what the caller has at hand and is not logged. */
	public static void onHeroTrained(Gun hero, Object detail)
	{
		// The level is read when this runs, so calling it after the level change logs the new
		// level.
		tracker().logTrainHero(hero.getName(), hero.getLevel());
	}

	/**
	 * Fully qualified because the simple name Gun is taken by the imported data.Gun that the hero
	 * hooks use.
	 */
	public static void trackPurchase(com.zensarel.game.zombieage3.data.gun.Gun gun, int price)
	{
		// The price parameter is dropped, and 0 is passed in its place.
		tracker().logBuyGun(gun.getName(), 0);
	}

	public static void onGunUpgrade(com.zensarel.game.zombieage3.data.gun.Gun gun, boolean enhanced)
	{
		// The enhanced flag is dropped; the level is read at call time.
		tracker().logUpgradeGun(gun.getName(), gun.getLevel());
	}

	public static void onGunSold(com.zensarel.game.zombieage3.data.gun.Gun gun)
	{
	}

	public static void trackUnlock(Bike bike)
	{
		tracker().logBuyBike(bike.getName());
	}

	public static void trackGemPurchase(Bike bike, long time, int price)
	{
		// The time and price are dropped, so this logs exactly what trackUnlock does.
		tracker().logBuyBike(bike.getName());
	}

	public static void onBikeUpgrade(Bike bike, boolean enhanced)
	{
		// The upgrade count is read at call time, so call this after the upgrade has been applied.
		tracker().logUpgradeBike(bike.getName(), bike.getUpgradeCount());
	}

	public static void trackSkinBought(String heroName, int skinId)
	{
		tracker().logBuySkin(heroName, skinId);
	}

	public static void logSkinUnlock(String gunName, int skinIndex)
	{
		tracker().logBuySkinGun(gunName, skinIndex);
	}
}
