/* Stand-in for the Unity Ads SDK: passes the SDK's show events on to an interstitial's listener. */
package com.unity3d.ads;

public class InterstitialAdShowCallback
{
	private final InterstitialShowListener mListener;

	private final InterstitialAd mAd;

	public InterstitialAdShowCallback(final InterstitialShowListener pListener, final InterstitialAd pAd)
	{
		this.mListener = pListener;
		this.mAd = pAd;
	}

	public void onShowStart(final String pPlacementId)
	{
		this.mListener.onInterstitialShowStart(this.mAd);
	}

	public void onShowComplete(final String pPlacementId)
	{
		this.mListener.onInterstitialShowComplete(this.mAd);
	}
}
