/* Stand-in for the Facebook Audience Network SDK (InterstitialAd): loads at once; when shown it
 * reports displayed, the impression, then dismissed. The config builder ends in build(). */
package com.facebook.ads;

import java.util.EnumSet;

import android.content.Context;

public class InterstitialAd implements Ad
{
	public static class InterstitialLoadAdConfig
	{
		final InterstitialAdListener mListener;

		InterstitialLoadAdConfig(final InterstitialAdListener pListener)
		{
			this.mListener = pListener;
		}
	}

	public static class InterstitialAdLoadConfigBuilder
	{
		private InterstitialAdListener mListener;

		public InterstitialAdLoadConfigBuilder withAdListener(final InterstitialAdListener pListener)
		{
			this.mListener = pListener;

			return this;
		}

		/** Nothing is downloaded, so there is nothing to cache. */
		public InterstitialAdLoadConfigBuilder withCacheFlags(final EnumSet<CacheFlag> pCacheFlags)
		{
			return this;
		}

		public InterstitialLoadAdConfig build()
		{
			return new InterstitialLoadAdConfig(this.mListener);
		}
	}

	private InterstitialAdListener mListener;

	private boolean mLoaded;

	private boolean mDestroyed;

	public InterstitialAd(final Context pContext, final String pPlacementId)
	{
	}

	public InterstitialAdLoadConfigBuilder buildLoadAdConfig()
	{
		return new InterstitialAdLoadConfigBuilder();
	}

	/**
	 * Reports loaded before loadAd returns; the SDK answers later and may call onError.
	 */
	public void loadAd(final InterstitialLoadAdConfig pConfig)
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
	 * All three events fire before show returns; the SDK dismisses only when the user closes the
	 * ad.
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
			this.mListener.onInterstitialDisplayed(this);
			this.mListener.onLoggingImpression(this);
			this.mListener.onInterstitialDismissed(this);
		}

		return true;
	}

	public void destroy()
	{
		this.mDestroyed = true;
		this.mLoaded = false;
	}
}
