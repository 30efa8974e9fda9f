/*
 * Ad provider plugged into the framework's AdProvider, reporting its name and its readiness. The
 * show methods store their arguments only when the matching ready check passes, and they tell the
 * caller whether they did. Banners are refused outright.
 */
package com.zensarel.game.zombieage3.utils;

import com.zensarel.game.fw.ads.AdProvider;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.zombieage3.data.GameData;

public class IronSourceAds extends AdProvider
{
	public static final String NAME = "IronSrc";

	/**
	 * Static, so a listener set through any instance replaces the one held for all instances.
	 */
	private static AdListener2 listener;

	private boolean closeAfterShow;

	private boolean initialized;

	private RGame game;

	public IronSourceAds(RGame game)
	{
		this.game = game;
	}

	/** Banners are not offered. */
	@Override
	public boolean showBanner(boolean atTop)
	{
		return false;
	}

	@Override
	public String getName()
	{

		return NAME;
	}

	@Override
	public boolean isRewardedReady() {
		return isLoaded();
	}
	
	@Override
	public boolean showRewardedIfReady(AdListener2 listener) {
		if(isRewardedReady()) {
			setListener(listener);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean showInterstitialIfReady()
	{
		return showInterstitial(false);
	}

	public boolean showInterstitial(boolean closeAfterShow)
	{
		// closeAfterShow is stored only when an interstitial is ready; otherwise the earlier value
		// stays.
		if(isInterstitialReady()) {
			this.closeAfterShow = closeAfterShow;
			return true;
		}
		return false;
	}

	@Override
	public boolean isInterstitialReady()
	{
		return false;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
	}

	public boolean isLoaded()
	{
		return false;
	}

	public void loadAd()
	{


		
	}

	public void showAd()
	{

	}

	private void registerListener()
	{

	}

	public void setListener(AdListener2 listener)
	{
		// The listener is stored before registerListener runs, so that step sees the new value.
		IronSourceAds.listener = listener;

		registerListener();
	}

	public void grantReward(int reward)
	{
		GameData.getInstance().canUseFeature();
	}

}
