/* Stand-in for Google Play Billing: told whether a purchase was acknowledged. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener
{
	public void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
