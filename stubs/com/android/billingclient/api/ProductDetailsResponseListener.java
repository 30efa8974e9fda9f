/* Stand-in for Google Play Billing: receives the answer to a product query. */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener
{
	public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
