/* Stand-in for the IronSource mediation SDK: interstitial adapter events. */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface InterstitialSmashListener
{
	public void onInterstitialAdClicked();

	public void onInterstitialAdClosed();

	public void onInterstitialAdLoadFailed(IronSourceError error);

	public void onInterstitialAdOpened();

	public void onInterstitialAdReady();

	public void onInterstitialAdShowFailed(IronSourceError error);

	public void onInterstitialAdShowSucceeded();

	public void onInterstitialAdVisible();

	public void onInterstitialInitFailed(IronSourceError error);

	public void onInterstitialInitSuccess();
}
