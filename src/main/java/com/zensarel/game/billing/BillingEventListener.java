/*
 * Callbacks a BillingManager makes. Every callback except onBillingError receives purchases or
 * products already wrapped with their fetched details, and the manager skips all of them when no
 * listener is set.
 */
package com.zensarel.game.billing;

import java.util.List;

import app.billing.model.SkuType;
import app.billing.wrap.BillingResponseError;
import app.billing.wrap.ProductDetailsInfo;
import app.billing.wrap.PurchaseInfo;

/**
 * What a {@link BillingManager} reports: fetched products and purchases, new purchases, their
 * acknowledgement or consumption, and errors.
 */
public interface BillingEventListener {
	void onProductsFetched(List<ProductDetailsInfo> products);

	/**
	 * From the shown manager, skuType is always INAPP.
	 */
	void onPurchasedProductsFetched(SkuType skuType, List<PurchaseInfo> purchases);

	void onProductsPurchased(List<PurchaseInfo> purchases);

	void onPurchaseAcknowledged(PurchaseInfo purchase);

	void onPurchaseConsumed(PurchaseInfo purchase);

	void onBillingError(BillingManager manager, BillingResponseError error);
}
