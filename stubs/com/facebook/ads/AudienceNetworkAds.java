/* Stand-in for the Facebook Audience Network SDK (AudienceNetworkAds): nothing to start here. */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds
{
	/**
	 * Empty, unlike the SDK's start-up.
	 */
	public static void initialize(final Context pContext)
	{
	}
}
