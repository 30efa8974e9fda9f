/* Stand-in for Google Mobile Ads: why an ad failed to load. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError
{
	public LoadAdError(final int pCode, final String pMessage)
	{
		super(pCode, pMessage);
	}
}
