/* Stand-in for Google Mobile Ads: told whether a rewarded ad loaded. */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback
{
	public void onAdLoaded(final RewardedAd pRewardedAd)
	{
	}

	public void onAdFailedToLoad(final LoadAdError pError)
	{
	}
}
