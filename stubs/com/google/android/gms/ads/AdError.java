/* Stand-in for Google Mobile Ads: why an ad failed to load or show. */
package com.google.android.gms.ads;

/**
 * Lacks the SDK's getCode, getMessage and getDomain.
 */
public class AdError
{
	private final int mCode;

	private final String mMessage;

	public AdError(final int pCode, final String pMessage)
	{
		this.mCode = pCode;
		this.mMessage = pMessage;
	}

	@Override
	public String toString()
	{
		return "AdError{code=" + this.mCode + ", message=" + this.mMessage + "}";
	}
}
