/*
 * Static facade for ad lifecycle events and availability checks; its state lives in static fields
 * shared across the process. As written, both private availability helpers return false, so hasAds
 * and isRewardedAvailable return false, and isAdShowing returns false. The lifecycle hooks,
 * preload and setAdsEnabled have empty bodies. The callback field holds whatever setCallback last
 * stored.
 */
package com.zensarel.game.fw.ads;

import android.app.Activity;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.zombieage3.utils.AdListener2;

public class AdsLifecycle {
	private static boolean adsEnabled;
	private static boolean rewardedEnabled;
	private static boolean initialized;
	private static AdManagerListener callback;
	
	public static boolean hasAds() {
		return isInterstitialAvailable() || isAdFree();
	}

	public static void enableAds() {
		setAdsEnabled(true);
	}

	/**
	 * Sets ads to disabled; the game context passed in is not read.
	 */
	public static void initAds(RGame context) {
		adsEnabled = false;
	}

	/**
	 * Replaces any previously stored callback; passing null clears it.
	 */
	public static void setCallback(AdManagerListener callback) {
		AdsLifecycle.callback = callback;
	}

	public static void setAdsEnabled(boolean yesno) {
	}

	private static boolean isInterstitialAvailable() {
		return false;
	}

	public static void preload() {
	}

	private static void loadCache() {
	}

	private static boolean isAdFree() {
		return false;
	}

	public static void onCreate(Activity context) {
	}

	public static void onStart(Activity context) {
	}

	public static void onStop(Activity context) {
	}

	public static void onFocusGained() {
	}

	/**
	 * No offer wall is ever loaded, so there is nothing to open.
	 */
	public static void showOffers() {
	}

	public static void onActivityDestroy(Activity context) {
	}
	
	private static void clearCallbacks() {
	}
	
	private static void setLimit(int limit) {
	}
	
	public static boolean isRewardedAvailable() {
		return isInterstitialAvailable() || isAdFree();
	}

	public static boolean isAdShowing() {
		return false;
	}

	private static void showRewardedVideo(AdListener2 listener) {
	}
	
	/**
	 * Receives the coins the offer wall reports and hands the pending ones out.
	 */
	public interface Listener {
		int consumeReward();

		int addBalance(int recentCoin);

		void onRewardReceived(int coin, int balance);
	}

	/**
	 * Supplies a count for a given selector value and an interval, and receives the rotate and
	 * index counts; setCallback stores one such listener.
	 */
	public interface AdManagerListener {
		int getCount(int which);

		int getInterval();

		void onAdsCounted(int rotateCount, int indexCount);
	}
}
