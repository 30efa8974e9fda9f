/* Stand-in for the Facebook Audience Network SDK: why an ad failed. */
package com.facebook.ads;

public class AdError
{
	private final String mErrorMessage;

	public AdError(final String pErrorMessage)
	{
		this.mErrorMessage = pErrorMessage;
	}

	public String getErrorMessage()
	{
		return this.mErrorMessage;
	}
}
