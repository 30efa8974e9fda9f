/* Stand-in for Google Mobile Ads: banner events; every one does nothing unless overridden. */
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdClosed()
	{
	}

	public void onAdFailedToLoad(final LoadAdError pError)
	{
	}

	public void onAdLoaded()
	{
	}
}
