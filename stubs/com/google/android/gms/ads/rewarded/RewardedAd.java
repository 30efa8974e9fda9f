/* Stand-in for Google Mobile Ads (RewardedAd): loads at once (reported on the main thread); when
 * shown it reports shown, the earned reward, then dismissed. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd
{
	private FullScreenContentCallback mCallback;

	private OnPaidEventListener mOnPaidEventListener;

	public static void load(final Context pContext, final String pAdUnitId, final AdRequest pRequest,
			final RewardedAdLoadCallback pCallback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				pCallback.onAdLoaded(new RewardedAd());
			}
		});
	}

	public void setFullScreenContentCallback(final FullScreenContentCallback pCallback)
	{
		this.mCallback = pCallback;
	}

	public void setOnPaidEventListener(final OnPaidEventListener pOnPaidEventListener)
	{
		this.mOnPaidEventListener = pOnPaidEventListener;
	}

	public void show(final Activity pActivity, final OnUserEarnedRewardListener pRewardListener)
	{
		if (this.mCallback != null)
		{
			this.mCallback.onAdShowedFullScreenContent();
		}

		// Grants the reward on every show and displays nothing; the SDK grants it only after the
		// user has watched the ad.
		pRewardListener.onUserEarnedReward(new RewardItem()
		{
		});

		if (this.mCallback != null)
		{
			this.mCallback.onAdDismissedFullScreenContent();
		}
	}
}
