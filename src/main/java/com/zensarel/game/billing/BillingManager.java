/*
 * Drives Play Billing as a fixed chain: connect starts the client, a successful setup fetches
 * product details, and that fetch then queries owned purchases. The details are cached in
 * products, which both purchase and wrap read, so nothing can be bought or reported before the
 * first fetch completes. New purchases and owned purchases take the same path: they are wrapped,
 * reported, then passed to complete. Every failure becomes a BillingResponseError whose type names
 * the step that failed.
 */
package com.zensarel.game.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.billing.model.BillingErrorType;
import app.billing.model.ProductType;
import app.billing.model.SkuType;
import app.billing.wrap.BillingResponseError;
import app.billing.wrap.ProductDetailsInfo;
import app.billing.wrap.PurchaseInfo;

/**
 * A Play Billing client for the game's in-app products. Once connected it fetches the products
 * and the owned purchases; purchases are acknowledged or, for consumable products, consumed
 * when those options are set. Everything is reported to the BillingEventListener.
 */
public class BillingManager implements PurchasesUpdatedListener {
	private final BillingClient client;
	/**
	 * These ids are queried for details and marked CONSUMABLE. Set them before connect, because
	 * fetchProducts reads this list when setup finishes.
	 */
	private final List<String> consumableIds = new ArrayList<String>();
	/**
	 * Fetched details keyed by product id. Only fetchProducts fills this map; purchase and wrap
	 * use it to resolve ids.
	 */
	private final HashMap<String, ProductDetailsInfo> products = new HashMap<String, ProductDetailsInfo>();
	/**
	 * Set only through autoAcknowledge and autoConsume and never cleared. complete reads both
	 * flags each time it runs.
	 */
	private boolean autoAcknowledge;
	private boolean autoConsume;
	private BillingEventListener listener;

	/**
	 * The public key would check purchase signatures; the purchases are not checked here.
	 */
	public BillingManager(Activity activity, String base64PublicKey) {
		// This manager is the PurchasesUpdatedListener, so purchases started by launchBillingFlow
		// arrive in onPurchasesUpdated.
		client = new BillingClient(activity, this);
	}

	public BillingManager setConsumableIds(List<String> ids) {
		// Replaces the ids rather than adding to them. Cached products are not cleared; the next
		// fetch overwrites them by id.
		consumableIds.clear();
		consumableIds.addAll(ids);
		return this;
	}

	public BillingManager autoAcknowledge() {
		autoAcknowledge = true;
		return this;
	}

	public BillingManager autoConsume() {
		autoConsume = true;
		return this;
	}

	public void setBillingEventListener(BillingEventListener listener) {
		this.listener = listener;
	}

	public void connect() {
		client.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult result) {
				// Only a successful setup starts the products-then-purchases chain. Any other code
				// is reported as CLIENT_NOT_READY.
				if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					fetchProducts();
				} else {
					error(BillingErrorType.CLIENT_NOT_READY, result);
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				// The callback carries no result, so a made-up SERVICE_DISCONNECTED result is
				// reported. Nothing here reconnects.
				error(BillingErrorType.CLIENT_DISCONNECTED,
						new BillingResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "disconnected"));
			}
		});
	}

	public boolean isReady() {
		return client.isReady();
	}

	public void purchase(Activity activity, String productId) {
		// An id that was never fetched, or whose fetch has not finished, fails with SKU_NOT_EXIST
		// before any flow launches.
		ProductDetailsInfo product = products.get(productId);
		if (product == null) {
			error(BillingErrorType.SKU_NOT_EXIST, new BillingResult(BillingClient.BillingResponseCode.ITEM_NOT_OWNED,
					"Unknown product " + productId));
			return;
		}
		BillingResult result = client.launchBillingFlow(activity, product.getProductDetails());
		// Only a failure to launch is reported here. The outcome of the flow arrives later in
		// onPurchasesUpdated.
		if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			error(BillingErrorType.BILLING_ERROR, result);
		}
	}

	public void release() {
		client.endConnection();
	}

	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		// OK with a null list matches neither of the first two branches, so it is reported as
		// BILLING_ERROR.
		if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
			List<PurchaseInfo> infos = wrap(purchases);
			if (listener != null) {
				// The listener hears about the purchases before they are consumed or acknowledged.
				// Those results come later through their own callbacks.
				listener.onProductsPurchased(infos);
			}
			for (PurchaseInfo info : infos) {
				complete(info);
			}
		} else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
			error(BillingErrorType.USER_CANCELED, result);
		} else {
			error(BillingErrorType.BILLING_ERROR, result);
		}
	}

	private void fetchProducts() {
		client.queryProductDetailsAsync(BillingClient.ProductType.INAPP, consumableIds,
				(result, details) -> {
					if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
						error(BillingErrorType.BILLING_ERROR, result);
						return;
					}
					List<ProductDetailsInfo> infos = new ArrayList<ProductDetailsInfo>();
					for (ProductDetails d : details) {
						// The type is fixed here, and complete uses it to choose between consuming
						// and acknowledging.
						ProductDetailsInfo info = new ProductDetailsInfo(consumableIds.contains(d.getProductId())
								? ProductType.CONSUMABLE : ProductType.NON_CONSUMABLE, d);
						products.put(d.getProductId(), info);
						infos.add(info);
					}
					if (listener != null) {
						listener.onProductsFetched(infos);
					}
					// Purchases are queried only after products are cached, so wrap can resolve
					// them. A failed product fetch stops the chain.
					fetchPurchases();
				});
	}

	private void fetchPurchases() {
		client.queryPurchasesAsync(BillingClient.ProductType.INAPP, (result, purchases) -> {
			if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				error(BillingErrorType.FETCH_PURCHASED_PRODUCTS_ERROR, result);
				return;
			}
			List<PurchaseInfo> infos = wrap(purchases);
			if (listener != null) {
				// Owned purchases also go through complete, so any that are still unconsumed or
				// unacknowledged are finished on every connect.
				listener.onPurchasedProductsFetched(SkuType.INAPP, infos);
			}
			for (PurchaseInfo info : infos) {
				complete(info);
			}
		});
	}

	/** Purchases of products that were not fetched are left out. */
	private List<PurchaseInfo> wrap(List<Purchase> purchases) {
		List<PurchaseInfo> infos = new ArrayList<PurchaseInfo>();
		for (Purchase purchase : purchases) {
			// Only the first product id of each purchase is used to find its product.
			ProductDetailsInfo product = products.get(purchase.getSkus().get(0));
			if (product != null) {
				infos.add(new PurchaseInfo(product, purchase));
			}
		}
		return infos;
	}

	/** Consumes or acknowledges a paid purchase, as set up. */
	private void complete(final PurchaseInfo info) {
		// Pending and other unpaid states are skipped and left unfinished.
		if (info.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
			return;
		}
		// With autoConsume set, a consumable is consumed. With only autoAcknowledge set, a
		// consumable is acknowledged instead.
		if (autoConsume && info.getProductType() == ProductType.CONSUMABLE) {
			client.consumeAsync(info.getPurchaseToken(), (result, token) -> {
				if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					if (listener != null) {
						listener.onPurchaseConsumed(info);
					}
				} else {
					error(BillingErrorType.CONSUME_ERROR, result);
				}
			});
		} else if (autoAcknowledge && !info.isAcknowledged()) {
			// Purchases that are already acknowledged never get here, so refetching owned
			// purchases does not acknowledge them again.
			client.acknowledgePurchase(info.getPurchaseToken(), result -> {
				if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					if (listener != null) {
						listener.onPurchaseAcknowledged(info);
					}
				} else {
					error(BillingErrorType.ACKNOWLEDGE_ERROR, result);
				}
			});
		}
	}

	private void error(BillingErrorType type, BillingResult result) {
		if (listener != null) {
			listener.onBillingError(this, new BillingResponseError(type, result));
		}
	}
}
