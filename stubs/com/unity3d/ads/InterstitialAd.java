/* Stand-in for the Unity Ads SDK: a loaded interstitial ad and the state of its show. */
package com.unity3d.ads;

import java.lang.ref.WeakReference;

import android.app.Activity;

public class InterstitialAd
{
	public static class AdObject
	{
		private final String mPlacementId;

		private final String mOpportunityId;

		private ShowConfiguration mShowConfiguration;

		private String mPlayerServerId;

		private WeakReference<Activity> mActivity;

		/** @param pOpportunityId the id of this ad opportunity, as UUID text. */
		public AdObject(final String pPlacementId, final String pOpportunityId)
		{
			this.mPlacementId = pPlacementId;
			this.mOpportunityId = pOpportunityId;
		}

		public String getPlacementId()
		{
			return this.mPlacementId;
		}

		public String getOpportunityId()
		{
			return this.mOpportunityId;
		}

		public ShowConfiguration getShowConfiguration()
		{
			return this.mShowConfiguration;
		}

		public void setShowConfiguration(final ShowConfiguration pShowConfiguration)
		{
			this.mShowConfiguration = pShowConfiguration;
		}

		public String getPlayerServerId()
		{
			return this.mPlayerServerId;
		}

		public void setPlayerServerId(final String pPlayerServerId)
		{
			this.mPlayerServerId = pPlayerServerId;
		}

		public WeakReference<Activity> getActivity()
		{
			return this.mActivity;
		}

		public void setActivity(final WeakReference<Activity> pActivity)
		{
			this.mActivity = pActivity;
		}
	}

	private final AdObject mAdObject;

	public InterstitialAd(final AdObject pAdObject)
	{
		this.mAdObject = pAdObject;
	}

	public AdObject getAdObject()
	{
		return this.mAdObject;
	}
}
