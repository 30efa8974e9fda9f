/* Stand-in for the Unity Ads SDK: the options handed to the SDK's show call. */
package com.unity3d.ads;

import com.unity3d.ads.core.data.model.ShowConfigurationInternal;

public class UnityAdsShowOptions
{
	private String mObjectId;

	private ShowConfigurationInternal mShowConfiguration;

	public String getObjectId()
	{
		return this.mObjectId;
	}

	public void setObjectId(final String pObjectId)
	{
		this.mObjectId = pObjectId;
	}

	public ShowConfigurationInternal getShowConfiguration()
	{
		return this.mShowConfiguration;
	}

	public void setShowConfiguration(final ShowConfigurationInternal pShowConfiguration)
	{
		this.mShowConfiguration = pShowConfiguration;
	}
}
