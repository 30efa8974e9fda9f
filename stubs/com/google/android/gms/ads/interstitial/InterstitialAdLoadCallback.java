/* Stand-in for Google Mobile Ads: told whether an interstitial ad loaded. */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback
{
	public void onAdLoaded(final InterstitialAd pInterstitialAd)
	{
	}

	public void onAdFailedToLoad(final LoadAdError pError)
	{
	}
}
