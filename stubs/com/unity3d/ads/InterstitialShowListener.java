/* Stand-in for the Unity Ads SDK: told when an interstitial show starts and when it is closed. */
package com.unity3d.ads;

public interface InterstitialShowListener
{
	public void onInterstitialShowStart(InterstitialAd ad);

	public void onInterstitialShowComplete(InterstitialAd ad);
}
