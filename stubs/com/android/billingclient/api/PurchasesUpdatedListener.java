/* Stand-in for Google Play Billing: told the outcome of a purchase flow (purchases is null unless it is OK). */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener
{
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
