/* Stand-in for Google Play Billing: the response code and message of a billing call. */
package com.android.billingclient.api;

public final class BillingResult
{
	private final int mResponseCode;

	private final String mDebugMessage;

	public BillingResult(final int pResponseCode, final String pDebugMessage)
	{
		this.mResponseCode = pResponseCode;
		this.mDebugMessage = pDebugMessage;
	}

	public int getResponseCode()
	{
		return this.mResponseCode;
	}

	public String getDebugMessage()
	{
		return this.mDebugMessage;
	}
}
