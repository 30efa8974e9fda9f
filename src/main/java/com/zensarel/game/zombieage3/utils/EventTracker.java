/*
 * Turns game actions into analytics events. Each public log method names a Firebase Analytics
 * event, wraps its arguments in Param objects and passes them to logEvent, which copies them into
 * a Bundle and sends it once a FirebaseAnalytics instance can be obtained from the running RGame
 * context. Some methods also report to Adjust, either through trackAdjustEvent or by building an
 * AdjustEvent with a partner parameter, a revenue or an order id. Mission methods add a per-index
 * event for low mission ids, and several methods also read the coin-limit flag from the player's
 * progress saver. The tracker is a lazily created singleton that caches its Firebase handle after
 * the first successful lookup.
 */
package com.zensarel.game.zombieage3.utils;

import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.data.GameData;

public class EventTracker {

    /**
     * Shared tracker, created on the first getInstance call and kept for the life of the process.
     */
    private static EventTracker instance;

    /**
     * Stays null until logEvent finds a non-null RGame context, so events sent before the game
     * context exists are dropped rather than queued.
     */
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Typed key/value pair that knows which Bundle setter to use. It is an inner, non-static class
     * with a private constructor, so instances are only built inside EventTracker, either through
     * the intParam and stringParam factories or directly as in logAdmobAdRevenue.
     */
    public abstract class Param<T> {
        protected String key;

        protected T value;

        private Param(String key, T value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Writes this pair into the given Bundle under key; a later pair with the same key
         * overwrites an earlier one.
         */
        public abstract void putInto(Bundle bundle);

    }

    public class IntParam extends Param<Integer> {

        private IntParam(String key, Integer value) {
            super(key, value);
        }

        @Override
        public void putInto(Bundle bundle) {
            // Unboxes the Integer, so a null value throws NullPointerException here rather than
            // being stored.
            bundle.putInt(key, value);
        }

    }

    public class StringParam extends Param<String> {

        private StringParam(String key, String value) {
            super(key, value);
        }

        @Override
        public void putInto(Bundle bundle) {
            bundle.putString(key, value);
        }

    }

    public class DoubleParam extends Param<Double> {
        private DoubleParam(String key, Double value) {
            super(key, value);
        }

        @Override
        public void putInto(Bundle bundle) {
            // Unboxes the Double, so a null value throws NullPointerException, as in IntParam.
            bundle.putDouble(key, value);
        }
    }

    /**
     * Sends the same pack_name parameter as logPurchaseIab, but under the day_1_ event name.
     */
    private void logDay1PurchaseIab(String packName) {
        // purchase_iab pack_name = <name>
        logEvent("day_1_purchase_iab", stringParam("pack_name", packName));
    }

    private void logDay1RankUp(String rank) {
        // rank_up rank = <name>
        logEvent("day_1_rank_up", stringParam("rank", rank));
    }

    private void logDay1Revive() {
        logEvent("day_1_revive");
    }

    private void logDay1SkipQuest() {
        // skip_quest
        logEvent("day_1_skip_quest");
    }

    private void logDay1WatchVideoAds() {
        // watch_video_ads
        logEvent("day_1_watch_video_ads");
    }

    /**
     * Lazy singleton: the first call creates the tracker and every later call returns that same
     * object.
     */
    public static EventTracker getInstance() {

        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    /**
     * Reads through GameData's player profile to the progress saver's coin-limit flag and returns
     * it.
     */
    private boolean checkCoinLimit() {
        return GameData.getInstance().getPlayerProfile().getProgressSaver().isCoinLimitReached();
    }

    /**
     * Sends one Firebase event whose parameters come from the given Params in order, so a later
     * Param with a repeated key wins.
     */
    private void logEvent(String eventName, Param... params) {
        // Retries the lookup on every call until it succeeds, because the RGame context may not
        // exist yet when the first events fire.
        if (firebaseAnalytics == null) {
            RGame context = RGame.getContext();
            if (context != null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            }
        }

        // With no context available, the event is silently skipped.
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            // Calling with no Params gives an empty array, so the event is sent with an empty
            // Bundle.
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    params[i].putInto(bundle);
                }
            }

            firebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    /**
     * Boxes the int into an IntParam bound to this tracker.
     */
    private Param intParam(String key, int value) {
        return new IntParam(key, value);
    }

    private Param stringParam(String key, String value) {
        return new StringParam(key, value);
    }

    private void logDay1BuyBike() {
        logEvent("day_1_buy_bike");
    }

    private void logDay1BuyGun() {
        logEvent("day_1_buy_gun");
    }

    private void logDay1BuyHero() {
        logEvent("day_1_buy_hero");
    }

    private void logDay1BuyItem() {
        logEvent("day_1_buy_item");
    }

    private void logDay1CollectFreeStuff() {
        // collect_free_stuff
        logEvent("day_1_collect_free_stuff");
    }

    private void logDay1CompleteGoal() {
        logEvent("day_1_complete_goal");
    }

    /**
     * Unlike logCompleteMission, this variant sends mission_id and mission_type as ints, not
     * strings.
     */
    private void logDay1CompleteMission(int missionId, int missionType) {
        logEvent("day_1_complete_mission", intParam("mission_id", missionId), intParam("mission_type", missionType));
    }

    private void logDay1CompleteQuest() {
        // complete_quest
        logEvent("day_1_complete_quest");
    }

    private void logDay1FailMission(int missionId, int missionType) {
        logEvent("day_1_fail_mission", intParam("mission_id", missionId), intParam("mission_type", missionType));
    }

    // fail_mission
    public void logFailMission(int missionId, int missionType) {
        // Mission id and type are sent as strings, so they are stored under string keys in the
        // Bundle.
        logEvent("fail_mission", stringParam("mission_id", String.valueOf(missionId)), stringParam("mission_type", String.valueOf(missionType)));
        checkCoinLimit();

        // Ids up to 18 also get their own event, e.g. missionId 7 sends "fail_mission_idx_7",
        // while missionId 25 sends only "fail_mission".
        if (missionId <= 18) {
            // fail_mission_n
            logEvent("fail_mission_idx_" + missionId);
        }
    }

    /**
     * Tracks a bare Adjust event with the given token and no parameters or revenue.
     */
    void trackAdjustEvent(String eventName) {
        AdjustEvent event = new AdjustEvent(eventName);
        Adjust.trackEvent(event);
    }

    // offer_backup_ads
    public void logOfferBackupAds() {
        logEvent("offer_backup_ads");
    }

    // offer_home_ads
    public void logOfferHomeAds() {
        logEvent("offer_home_ads");
    }

    // offer_ingame_ads
    public void logOfferIngameAds() {
        logEvent("offer_ingame_ads");
    }

    // offer_revive_ads
    public void logOfferReviveAds() {
        logEvent("offer_revive_ads");
    }

    // offer_video_ads
    public void logOfferVideoAds() {
        logEvent("offer_video_ads");
    }

    void logTutorialComplete() {
        // Reports completion to both Firebase and Adjust; logCompleteMission calls this when
        // missionId is 0.
        logEvent("tutorial_complete");
        trackAdjustEvent("ADJUST_TOKEN_TUTORIAL_COMPLETE");
    }

    //admob_ad_revenue
    public void logAdmobAdRevenue(String currency, double valueMicros, int precision, String adUnitId) {
        // Records the paid impression with Adjust under the "admob_sdk" source, using the revenue
        // converted from micros.
        AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
        // AdMob reports revenue in millionths of the currency unit, e.g. 2500000 micros becomes
        // 2.5.
        double value = (double) valueMicros / 1000000d;
        adRevenue.setRevenue(value, currency);

        Adjust.trackAdRevenue(adRevenue);

        // Debug log of the raw and converted values; the two Firebase events that follow carry the
        // converted value, and the second one also carries the raw micros, precision and ad unit
        // id.
        Logger.debug("ARGH on_ad_paid [" + currency + " " + valueMicros + " " + value + " " + precision + " " + adUnitId + "]");

        //ad_revenue = currency = <CURRENCY>, value = <VALUE_MICROS>/1000000d
        logEvent("ad_revenue", new StringParam("currency", currency), new DoubleParam("value", value));
        //admob_ad_revenue = currency = <CURRENCY>, valuemicros  = <VALUE_MICROS>, precision = <PRECISION>, adunitid = <AD_UNIT_ID>, value = <VALUE_MICROS>/1000000d
        logEvent("admob_ad_revenue", new StringParam("currency", currency), new DoubleParam("valuemicros", valueMicros), new IntParam("precision", precision), new StringParam("adunitid", adUnitId), new DoubleParam("value", value));
    }


    // play_mission
    public void logPlayMission(int missionId, int missionType) {
        // Besides Firebase, every call sends the Adjust play-mission event with the mission id as
        // its "level" partner parameter.
        logEvent("play_mission", stringParam("mission_id", String.valueOf(missionId)), stringParam("mission_type", String.valueOf(missionType)));

        // Both bounds are checked here, so only ids 0 to 18 get an indexed event, e.g. 3 sends
        // "play_mission_idx_3".
        if (missionId <= 18 && missionId >= 0) {
            // play_mission_n
            logEvent("play_mission_idx_" + missionId);
        }

        // The partner parameter value is the mission id as text, e.g. "12".
        AdjustEvent adjustEvent = new AdjustEvent("ADJUST_TOKEN_PLAY_MISSION");
        adjustEvent.addPartnerParameter("level", String.valueOf(missionId));
        Adjust.trackEvent(adjustEvent);
    }

    // play_rewarded_video
    public void logPlayRewardedVideo(String network) {
        // A rewarded video also counts as an ad view in Adjust.
        logEvent("play_rewarded_video", stringParam("network", network));
        trackAdjustEvent("ADJUST_TOKEN_AD_VIEW");
    }

    // purchase_iab
    public void logPurchaseIab(String packName) {
        logEvent("purchase_iab", stringParam("pack_name", packName));
        checkCoinLimit();
    }

    // rank_up
    public void logRankUp(String rank) {
        // Sends both a parameterised rank_up event and one event named after the rank, e.g. rank
        // "gold" also sends "rank_gold".
        logEvent("rank_up", stringParam("rank", rank));
        // rank_*
        logEvent("rank_" + rank);
        checkCoinLimit();

    }

    // request_interstitial_ad_as_rv
    public void logRequestInterstitialAdAsRv() {
        logEvent("request_interstitial_ad_as_rv");
    }

    // request_interstitial_ads
    public void logRequestInterstitialAds() {
        logEvent("request_interstitial_ads");
    }

    // request_video_ads
    public void logRequestVideoAds(String requestSource) {
        logEvent("request_video_ads", stringParam("request_source", requestSource));
    }

    // buy_bike
    public void logBuyBike(String bikeName) {
        logEvent("buy_bike", stringParam("bike_name", bikeName));
        checkCoinLimit();
    }

    // revive
    public void logRevive(String missionType, int missionId) {
        logEvent("revive", stringParam("mission_type", missionType), intParam("mission_id", missionId));
        checkCoinLimit();
    }

    // buy_gun
    public void logBuyGun(String gunName, int discount) {
        logEvent("buy_gun", stringParam("gun_name", gunName), intParam("discount", discount));
        checkCoinLimit();
    }

    // show_interstitial_ad_as_rv
    public void logShowInterstitialAdAsRv() {
        logEvent("show_interstitial_ad_as_rv");
    }

    // buy_hero
    public void logBuyHero(String heroName, int discount) {
        logEvent("buy_hero", stringParam("hero_name", heroName), intParam("discount", discount));
        checkCoinLimit();

    }

    // show_interstitial_ads
    public void logShowInterstitialAds() {
        // One interstitial shown produces three reports: the show event, a count_ad_impression
        // with type "interstitial_ads", and an Adjust ad-view event.
        logEvent("show_interstitial_ads");
        countAdImpression("interstitial_ads");
        trackAdjustEvent("ADJUST_TOKEN_AD_VIEW");
    }

    // buy_item
    public void logBuyItem(int itemId, int itemQuantity) {
        logEvent("buy_item", intParam("item_id", itemId), intParam("item_quantity", itemQuantity));
        checkCoinLimit();
    }

    // show_tapjoy_offerwall
    public void logShowTapjoyOfferwall() {
        logEvent("show_tapjoy_offerwall");
    }

    // buy_skin
    public void logBuySkin(String heroName, int skinId) {
        logEvent("buy_skin", stringParam("hero_name", heroName), intParam("skin_id", skinId));
    }

    // skip_quest
    public void logSkipQuest(String questType) {
        logEvent("skip_quest", stringParam("quest_type", questType));
        checkCoinLimit();
    }

    // buy_skin_gun
    public void logBuySkinGun(String gunName, int skinId) {
        logEvent("buy_skin_gun", stringParam("gun_name", gunName), intParam("skin_id", skinId));
    }

    // speed_up
    public void logSpeedUp(String timeInterval) {
        logEvent("speed_up", stringParam("time_interval", timeInterval));
    }

    // claim_event_reward
    public void logClaimEventReward(int milestone) {
        logEvent("claim_event_reward", intParam("milestone", milestone));
    }

    // spin_slot_machine
    public void logSpinSlotMachine(String rewardType, int price) {
        logEvent("spin_slot_machine", stringParam("reward_type", rewardType), intParam("price", price));
    }

    // collect_free_stuff
    public void logCollectFreeStuff(String stuffId) {
        logEvent("collect_free_stuff", stringParam("stuff_id", stuffId));
        checkCoinLimit();
    }

    /**
     * Reports a purchase to Adjust only, with the revenue in the given currency and the
     * transaction id attached as the order id; nothing goes to Firebase.
     */
    public void trackPurchaseInfo(double revenue, String currencyCode, String transactionId) {
        AdjustEvent adjustEvent = new AdjustEvent("ADJUST_TOKEN_PURCHASE");
        adjustEvent.setRevenue(revenue, currencyCode);
        adjustEvent.setOrderId(transactionId);

        Adjust.trackEvent(adjustEvent);

        Logger.debug("ARGH trackPurchaseInfo [" + revenue + " " + currencyCode + " " + transactionId + "]");
    }

    // complete_all_tutorial
    public void logCompleteAllTutorial() {
        logEvent("complete_all_tutorial");
    }

    // train_hero
    public void logTrainHero(String heroName, int level) {
        logEvent("train_hero", stringParam("hero_name", heroName), intParam("level", level));
    }

    // complete_control_tutorial
    public void logCompleteControlTutorial() {
        logEvent("complete_control_tutorial");
    }

    // upgrade_bike
    public void logUpgradeBike(String bikeName, int level) {
        logEvent("upgrade_bike", stringParam("bike_name", bikeName), intParam("level", level));
    }

    // complete_daily_goal
    public void logCompleteDailyGoal(int day, int week) {
        logEvent("complete_daily_goal", intParam("day", day), intParam("week", week));
    }

    // upgrade_gun
    public void logUpgradeGun(String gunName, int level) {
        logEvent("upgrade_gun", stringParam("gun_name", gunName), intParam("level", level));
    }

    // complete_goal
    public void logCompleteGoal(String difficulty) {
        logEvent("complete_goal", stringParam("difficulty", difficulty));
        checkCoinLimit();
    }

    // watch_backup_ads
    public void logWatchBackupAds() {
        logEvent("watch_backup_ads");
    }

    // complete_mission
    public void logCompleteMission(int missionId, int missionType) {
        // As in logFailMission, mission id and type are sent as strings.
        logEvent("complete_mission", stringParam("mission_id", String.valueOf(missionId)), stringParam("mission_type", String.valueOf(missionType)));
        checkCoinLimit();

        // Ids up to 18 get an extra indexed event, e.g. 4 sends "complete_mission_idx_4".
        if (missionId <= 18) {
            // complete_mission_n
            logEvent("complete_mission_idx_" + missionId);
        }

        // Every completion is also tracked in Adjust with the mission id as the "level" partner
        // parameter.
        AdjustEvent adjustEvent = new AdjustEvent("ADJUST_TOKEN_COMPLETE_MISSION");
        adjustEvent.addPartnerParameter("level", String.valueOf(missionId));
        Adjust.trackEvent(adjustEvent);

        Logger.debug("ARGH complete_mission " + missionId);

        // Completing mission 0 counts as finishing the tutorial, so the tutorial_complete Firebase
        // event and its Adjust event are sent after all the mission events.
        if (missionId == 0) {
            logTutorialComplete();
        }
    }

    // watch_boost_ads
    public void logWatchBoostAds() {
        logEvent("watch_boost_ads");
    }

    // complete_quest
    public void logCompleteQuest(String questType) {
        logEvent("complete_quest", stringParam("quest_type", questType));
        checkCoinLimit();
    }

    // watch_dailycoin_ads
    public void logWatchDailycoinAds() {
        logEvent("watch_dailycoin_ads");
    }

    // complete_survival
    public void logCompleteSurvival(String timeInterval) {
        logEvent("complete_survival", stringParam("time_interval", timeInterval));
    }

    // watch_home_ads
    public void logWatchHomeAds() {
        logEvent("watch_home_ads");
    }

    // complete_weekly_goal
    public void logCompleteWeeklyGoal(String finishedQuest, int week) {
        logEvent("complete_weekly_goal", stringParam("finished_quest", finishedQuest), intParam("week", week));
    }

    // watch_ingame_ads
    public void logWatchIngameAds() {
        logEvent("watch_ingame_ads");

    }

    // count_ad_impression
    public void countAdImpression(String type) {
        // Shared impression counter used by logShowInterstitialAds and logWatchVideoAds, each
        // passing its own type string; it also writes the type to the info log.
        logEvent("count_ad_impression", stringParam("type", type));
        Logger.info("RFirebaseEventTracking::count_ad_impression() type = ", type);
    }

    // watch_revive_ads
    public void logWatchReviveAds() {
        logEvent("watch_revive_ads");
    }

    // watch_speed_up_ads
    public void logWatchSpeedUpAds() {
        logEvent("watch_speed_up_ads");

    }

    // watch_spin_ads
    public void logWatchSpinAds() {
        logEvent("watch_spin_ads");

    }

    // watch_video_ads
    public void logWatchVideoAds(String rewardSource, String network) {
        // A watched rewarded video sends watch_video_ads, then count_ad_impression with type
        // "rewarded_ads", then the Adjust watch-video event.
        logEvent("watch_video_ads", stringParam("reward_source", rewardSource), stringParam("network", network));
        checkCoinLimit();

        countAdImpression("rewarded_ads");
        trackAdjustEvent("ADJUST_TOKEN_WATCH_VIDEO_ADS");
    }

}
