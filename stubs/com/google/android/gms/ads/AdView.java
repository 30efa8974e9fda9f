/* Stand-in for Google Mobile Ads (AdView): a banner view that loads at once and reports it. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
	private String mAdUnitId;

	private AdSize mAdSize;

	private AdListener mAdListener;

	private OnPaidEventListener mOnPaidEventListener;

	public AdView(final Context pContext)
	{
		super(pContext);
	}

	public void setAdUnitId(final String pAdUnitId)
	{
		this.mAdUnitId = pAdUnitId;
	}

	public void setAdSize(final AdSize pAdSize)
	{
		this.mAdSize = pAdSize;
	}

	public void setAdListener(final AdListener pAdListener)
	{
		this.mAdListener = pAdListener;
	}

	public void setOnPaidEventListener(final OnPaidEventListener pOnPaidEventListener)
	{
		this.mOnPaidEventListener = pOnPaidEventListener;
	}

	/** Measures as the ad size, in dp. */
	@Override
	protected void onMeasure(final int pWidthMeasureSpec, final int pHeightMeasureSpec)
	{
		if (this.mAdSize == null)
		{
			super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);

			return;
		}

		final float density = getResources().getDisplayMetrics().density;

		setMeasuredDimension(Math.round(this.mAdSize.getWidth() * density), Math.round(this.mAdSize.getHeight() * density));
	}

	public void loadAd(final AdRequest pRequest)
	{
		// Reports the load at once, inside this call, and never fails or fires the paid event; the
		// SDK loads over the network and reports later.
		if (this.mAdListener != null)
		{
			this.mAdListener.onAdLoaded();
		}
	}
}
