/* Stand-in for Google Play Billing: receives the purchases the user owns. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener
{
	public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
