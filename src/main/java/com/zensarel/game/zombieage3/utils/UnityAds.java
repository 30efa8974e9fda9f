/*
 * Ad provider registered under the name Unity that accepts rewarded requests only when its ready
 * check passes; interstitials and banners report false. A rewarded request stores the listener on
 * this instance and then calls loadAd. showInterstitialIfReady goes through showInterstitial with
 * closeAfterShow set to false.
 */
package com.zensarel.game.zombieage3.utils;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.zensarel.game.fw.ads.AdProvider;

@SuppressLint("NewApi")
public class UnityAds extends AdProvider {
	public static final String NAME = "Unity";

	private boolean initialized;

	/**
	 * Held per instance, unlike the static listener in IronSourceAds.
	 */
	private AdListener2 listener;

	private Activity activity;

	public UnityAds(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean isRewardedReady() {
		return isLoaded();
	}

	private boolean isLoaded() {
		return false;
	}
	
	@Override
	public boolean showRewardedIfReady(AdListener2 listener) {
		if(isRewardedReady()) {
			storeListener(listener);
			return true;
		}
		return false;
	}
	
	private void storeListener(AdListener2 listener) {
		this.listener = listener;
		loadAd();
	}
	
	@Override
	public boolean showInterstitialIfReady() {

		return showInterstitial(false);
	}

	public boolean showInterstitial(boolean closeAfterShow) {
		return false;
	}

	@Override
	public boolean isInterstitialReady() {
		return false;
	}

	/** Banners are not offered. */
	@Override
	public boolean showBanner(boolean atTop) {
		return false;
	}

	@Override
	public String getName() {
		return NAME;
	}

	private void loadAd() {
	}
}
