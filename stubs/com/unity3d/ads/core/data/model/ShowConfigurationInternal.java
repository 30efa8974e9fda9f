/* Stand-in for the Unity Ads SDK internals: the show configuration as the SDK keeps it. */
package com.unity3d.ads.core.data.model;

import java.util.Map;

public class ShowConfigurationInternal
{
	private final String mCustomRewardString;

	private final Map<String, Object> mExtras;

	public ShowConfigurationInternal(final String pCustomRewardString, final Map<String, Object> pExtras)
	{
		this.mCustomRewardString = pCustomRewardString;
		this.mExtras = pExtras;
	}

	public String getCustomRewardString()
	{
		return this.mCustomRewardString;
	}

	public Map<String, Object> getExtras()
	{
		return this.mExtras;
	}
}
