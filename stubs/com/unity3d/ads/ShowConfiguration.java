/* Stand-in for the Unity Ads SDK: what the game asks of one show (reward string and extras). */
package com.unity3d.ads;

import java.util.Map;

public class ShowConfiguration
{
	private final String mCustomRewardString;

	private final Map<String, Object> mExtras;

	public ShowConfiguration(final String pCustomRewardString, final Map<String, Object> pExtras)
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
