/* Stand-in for the Facebook Audience Network SDK (RewardedVideoAd): loads at once; when shown it
 * reports the impression, completed (the reward), then closed. The config builder ends in
 * build(). */
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad
{
	public static class RewardedVideoLoadAdConfig
	{
		final RewardedVideoAdListener mListener;

		RewardedVideoLoadAdConfig(final RewardedVideoAdListener pListener)
		{
			this.mListener = pListener;
		}
	}

	public static class RewardedVideoAdLoadConfigBuilder
	{
		private RewardedVideoAdListener mListener;

		public RewardedVideoAdLoadConfigBuilder withAdListener(final RewardedVideoAdListener pListener)
		{
			this.mListener = pListener;

			return this;
		}

		public RewardedVideoLoadAdConfig build()
		{
			return new RewardedVideoLoadAdConfig(this.mListener);
		}
	}

	private RewardedVideoAdListener mListener;

	private boolean mLoaded;

	private boolean mDestroyed;

	public RewardedVideoAd(final Context pContext, final String pPlacementId)
	{
	}

	public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig()
	{
		return new RewardedVideoAdLoadConfigBuilder();
	}

	/**
	 * Reports loaded before loadAd returns; the SDK answers later and may call onError.
	 */
	public void loadAd(final RewardedVideoLoadAdConfig pConfig)
	{
		this.mListener = pConfig.mListener;
		this.mLoaded = true;

		if (this.mListener != null)
		{
			this.mListener.onAdLoaded(this);
		}
	}

	public boolean isAdLoaded()
	{
		return this.mLoaded;
	}

	/** A destroyed ad can no longer be shown. */
	public boolean isAdInvalidated()
	{
		return this.mDestroyed;
	}

	/**
	 * The reward is always given before show returns, as if the whole video were watched.
	 */
	public boolean show()
	{
		if (!this.mLoaded || this.mDestroyed)
		{
			return false;
		}

		this.mLoaded = false;

		if (this.mListener != null)
		{
			this.mListener.onLoggingImpression(this);
			this.mListener.onRewardedVideoCompleted();
			this.mListener.onRewardedVideoClosed();
		}

		return true;
	}

	public void destroy()
	{
		this.mDestroyed = true;
		this.mLoaded = false;
	}
}
