/* Stand-in for Google Play Billing: told when the connection to the billing service is set up or lost. */
package com.android.billingclient.api;

public interface BillingClientStateListener
{
	public void onBillingSetupFinished(BillingResult billingResult);

	/**
	 * The BillingClient here never calls this.
	 */
	public void onBillingServiceDisconnected();
}
