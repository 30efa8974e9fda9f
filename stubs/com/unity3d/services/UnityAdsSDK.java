/* Stand-in for the Unity Ads SDK (UnityAdsSDK): a show plays at once, reporting start then complete. */
package com.unity3d.services;

import com.unity3d.ads.InterstitialAdShowCallback;
import com.unity3d.ads.UnityAdsShowOptions;

public class UnityAdsSDK
{
	public void show(final String pPlacementId, final UnityAdsShowOptions pOptions,
			final InterstitialAdShowCallback pCallback)
	{
		// Calls back at once and shows no ad.
		pCallback.onShowStart(pPlacementId);
		pCallback.onShowComplete(pPlacementId);
	}
}
