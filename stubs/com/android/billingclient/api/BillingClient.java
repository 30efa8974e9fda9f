/* Stand-in for Google Play Billing (BillingClient): connects at once and answers on the main
 * thread. The store knows the game's products with their prices as its console lists them
 * (CATALOG); a test may set other prices (setProductPrice). A product query answers the asked
 * ids it knows. Every purchase flow answers USER_CANCELED (not paid)
 * unless a test has called setPurchasePaid for that product, which lets one purchase of it be
 * paid; owned purchases are kept until consumed. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingClient
{
	public static final class ProductType
	{
		public static final String INAPP = "inapp";

		public static final String SUBS = "subs";
	}

	public static final class BillingResponseCode
	{
		public static final int SERVICE_DISCONNECTED = -1;

		public static final int OK = 0;

		public static final int USER_CANCELED = 1;

		public static final int ITEM_NOT_OWNED = 8;
	}

	/** The store console's products: id (after com.zensarel.game.za3p.), price in US dollars. */
	private static final String[][] CATALOG = { { "cash0", "0.99" }, { "cash1", "1.99" }, { "cash2", "4.99" },
			{ "cash3", "9.99" }, { "cash4", "19.99" }, { "cash5", "49.99" }, { "cash6", "99.99" }, { "cash7", "5.97" },
			{ "cash8", "1.99" }, { "cash9", "39.96" }, { "cash10", "9.99" }, { "cash11", "99.96" }, { "cash12", "24.99" },
			{ "cash13", "199.96" }, { "cash14", "49.99" }, { "cash15", "1.99" }, { "cash16", "1.99" }, { "cash17", "4.99" },
			{ "cash18", "4.99" }, { "cash19", "0.99" }, { "cash20", "4.99" } };

	/** Product id -> {price in micros, currency code}. */
	private static final Map<String, Object[]> sPrices = new HashMap<String, Object[]>();

	static
	{
		for (final String[] product : CATALOG)
		{
			setProductPrice("com.zensarel.game.za3p." + product[0], Math.round(Double.parseDouble(product[1]) * 1000000), "USD");
		}
	}

	/** Product id -> purchases of it a test has allowed to be paid. */
	private static final Map<String, Integer> sPaid = new HashMap<String, Integer>();

	private static final List<Purchase> sOwned = new ArrayList<Purchase>();

	private static int sOrderCount;

	private final Context mContext;

	private final PurchasesUpdatedListener mListener;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private boolean mReady;

	/**
	 * The library builds a client through BillingClient.newBuilder(context) with a listener and
	 * build(); here the constructor is public and takes both directly.
	 */
	public BillingClient(final Context pContext, final PurchasesUpdatedListener pListener)
	{
		this.mContext = pContext;
		this.mListener = pListener;
	}

	/** Puts a product in the store (for tests). */
	public static synchronized void setProductPrice(final String pProductId, final long pPriceAmountMicros,
			final String pPriceCurrencyCode)
	{
		sPrices.put(pProductId, new Object[] { pPriceAmountMicros, pPriceCurrencyCode });
	}

	/** Lets the next purchase of the product be paid (for tests only: nothing else pays). */
	public static synchronized void setPurchasePaid(final String pProductId)
	{
		final Integer count = sPaid.get(pProductId);
		sPaid.put(pProductId, count != null ? count + 1 : 1);
	}

	/**
	 * Never fails: ready is set at once and OK is posted, whereas the library binds to the Play
	 * service, may answer an error and may later call onBillingServiceDisconnected, which nothing
	 * here calls.
	 */
	public void startConnection(final BillingClientStateListener pListener)
	{
		this.mReady = true;

		post(new Runnable()
		{
			@Override
			public void run()
			{
				pListener.onBillingSetupFinished(result(BillingResponseCode.OK));
			}
		});
	}

	public boolean isReady()
	{
		return this.mReady;
	}

	public void endConnection()
	{
		this.mReady = false;
	}

	public void queryProductDetailsAsync(final String pProductType, final List<String> pProductIds,
			final ProductDetailsResponseListener pListener)
	{
		final List<ProductDetails> details = new ArrayList<ProductDetails>();

		synchronized (BillingClient.class)
		{
			for (final String id : pProductIds)
			{
				final Object[] price = sPrices.get(id);

				if (price != null)
				{
					details.add(new ProductDetails(id, pProductType, (Long) price[0], (String) price[1]));
				}
			}
		}

		post(new Runnable()
		{
			@Override
			public void run()
			{
				pListener.onProductDetailsResponse(result(mReady ? BillingResponseCode.OK
						: BillingResponseCode.SERVICE_DISCONNECTED), details);
			}
		});
	}

	/** Runs the purchase flow for the product; the outcome goes to the PurchasesUpdatedListener. */
	public BillingResult launchBillingFlow(final Activity pActivity, final ProductDetails pProductDetails)
	{
		if (!this.mReady)
		{
			return result(BillingResponseCode.SERVICE_DISCONNECTED);
		}

		// Unlike the library, which takes BillingFlowParams and shows the Play purchase sheet, no
		// screen appears here: only the setPurchasePaid count decides the outcome.
		Purchase purchase = null;

		synchronized (BillingClient.class)
		{
			final String id = pProductDetails.getProductId();
			final Integer paid = sPaid.get(id);

			if (paid != null)
			{
				if (paid > 1)
				{
					sPaid.put(id, paid - 1);
				}
				else
				{
					sPaid.remove(id);
				}

				sOrderCount++;
				purchase = new Purchase(pProductDetails.getProductType(), id, "GPA.local-" + sOrderCount, "token-" + id + "-" + sOrderCount,
						this.mContext.getPackageName(), System.currentTimeMillis());
				sOwned.add(purchase);
			}
		}

		final List<Purchase> purchases = purchase != null ? Collections.singletonList(purchase) : null;

		post(new Runnable()
		{
			@Override
			public void run()
			{
				mListener.onPurchasesUpdated(result(purchases != null ? BillingResponseCode.OK
						: BillingResponseCode.USER_CANCELED), purchases);
			}
		});

		return result(BillingResponseCode.OK);
	}

	/** Answers the owned (paid, not consumed) purchases of products of the given type. */
	public void queryPurchasesAsync(final String pProductType, final PurchasesResponseListener pListener)
	{
		final List<Purchase> owned = new ArrayList<Purchase>();

		synchronized (BillingClient.class)
		{
			for (final Purchase purchase : sOwned)
			{
				if (purchase.mProductType.equals(pProductType))
				{
					owned.add(purchase);
				}
			}
		}

		post(new Runnable()
		{
			@Override
			public void run()
			{
				pListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned);
			}
		});
	}

	/**
	 * acknowledgePurchase and consumeAsync take a bare token, where the library takes
	 * AcknowledgePurchaseParams and ConsumeParams. Like queryPurchasesAsync, they answer without
	 * checking readiness, where the library gives SERVICE_DISCONNECTED on an ended connection.
	 */
	public void acknowledgePurchase(final String pPurchaseToken, final AcknowledgePurchaseResponseListener pListener)
	{
		final Purchase purchase = owned(pPurchaseToken, false);

		if (purchase != null)
		{
			purchase.mAcknowledged = true;
		}

		post(new Runnable()
		{
			@Override
			public void run()
			{
				pListener.onAcknowledgePurchaseResponse(result(purchase != null ? BillingResponseCode.OK
						: BillingResponseCode.ITEM_NOT_OWNED));
			}
		});
	}

	/** Consuming a purchase removes it from the owned ones, so the product can be bought again. */
	public void consumeAsync(final String pPurchaseToken, final ConsumeResponseListener pListener)
	{
		final Purchase purchase = owned(pPurchaseToken, true);

		post(new Runnable()
		{
			@Override
			public void run()
			{
				pListener.onConsumeResponse(result(purchase != null ? BillingResponseCode.OK
						: BillingResponseCode.ITEM_NOT_OWNED), pPurchaseToken);
			}
		});
	}

	private static synchronized Purchase owned(final String pPurchaseToken, final boolean pRemove)
	{
		for (final Purchase purchase : sOwned)
		{
			if (purchase.getPurchaseToken().equals(pPurchaseToken))
			{
				if (pRemove)
				{
					sOwned.remove(purchase);
				}

				return purchase;
			}
		}

		return null;
	}

	private void post(final Runnable pRunnable)
	{
		this.mHandler.post(pRunnable);
	}

	private static BillingResult result(final int pResponseCode)
	{
		return new BillingResult(pResponseCode, pResponseCode == BillingResponseCode.OK ? "" : "response " + pResponseCode);
	}
}
