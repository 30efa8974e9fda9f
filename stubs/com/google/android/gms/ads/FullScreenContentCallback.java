/* Stand-in for Google Mobile Ads: events of a full-screen (interstitial or rewarded) ad. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback
{
	public void onAdDismissedFullScreenContent()
	{
	}

	public void onAdFailedToShowFullScreenContent(final AdError pError)
	{
	}

	public void onAdShowedFullScreenContent()
	{
	}
}
