/* Stand-in for Google Mobile Ads (InterstitialAd): loads at once (reported on the main thread);
 * when shown it reports shown, then dismissed. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd
{
	private FullScreenContentCallback mCallback;

	public static void load(final Context pContext, final String pAdUnitId, final AdRequest pRequest,
			final InterstitialAdLoadCallback pCallback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				pCallback.onAdLoaded(new InterstitialAd());
			}
		});
	}

	public void setFullScreenContentCallback(final FullScreenContentCallback pCallback)
	{
		this.mCallback = pCallback;
	}

	public void show(final Activity pActivity)
	{
		if (this.mCallback != null)
		{
			// Reports shown then dismissed at once and displays nothing; the SDK reports dismissal
			// only when the user closes the ad.
			this.mCallback.onAdShowedFullScreenContent();
			this.mCallback.onAdDismissedFullScreenContent();
		}
	}
}
