/* Stand-in for Google Play Billing: a paid purchase of one product. */
package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase
{
	public static final class PurchaseState
	{
		public static final int UNSPECIFIED_STATE = 0;

		public static final int PURCHASED = 1;

		public static final int PENDING = 2;
	}

	final String mProductType;

	private final String mProductId;

	private final String mOrderId;

	private final String mPurchaseToken;

	private final String mPackageName;

	private final long mPurchaseTime;

	boolean mAcknowledged;

	Purchase(final String pProductType, final String pProductId, final String pOrderId, final String pPurchaseToken, final String pPackageName,
			final long pPurchaseTime)
	{
		this.mProductType = pProductType;
		this.mProductId = pProductId;
		this.mOrderId = pOrderId;
		this.mPurchaseToken = pPurchaseToken;
		this.mPackageName = pPackageName;
		this.mPurchaseTime = pPurchaseTime;
	}

	public ArrayList<String> getSkus()
	{
		final ArrayList<String> skus = new ArrayList<String>();
		skus.add(this.mProductId);

		return skus;
	}

	public String getOrderId()
	{
		return this.mOrderId;
	}

	public String getPurchaseToken()
	{
		return this.mPurchaseToken;
	}

	public String getPackageName()
	{
		return this.mPackageName;
	}

	public long getPurchaseTime()
	{
		return this.mPurchaseTime;
	}

	public int getPurchaseState()
	{
		// Always PURCHASED; the library gives PENDING while a payment, such as cash, is still
		// outstanding.
		return PurchaseState.PURCHASED;
	}

	public int getQuantity()
	{
		return 1;
	}

	public boolean isAcknowledged()
	{
		return this.mAcknowledged;
	}

	/** Subscriptions are never renewed here. */
	public boolean isAutoRenewing()
	{
		return false;
	}

	public AccountIdentifiers getAccountIdentifiers()
	{
		return null;
	}

	public String getDeveloperPayload()
	{
		return "";
	}

	/** No store key signs the purchase, so the signature is empty. */
	public String getSignature()
	{
		return "";
	}

	public String getOriginalJson()
	{
		try
		{
			// Holds fewer fields than the library's JSON, which also carries the purchase state
			// and the auto-renew flag.
			return new JSONObject().put("orderId", this.mOrderId).put("packageName", this.mPackageName)
					.put("productId", this.mProductId).put("purchaseTime", this.mPurchaseTime)
					.put("purchaseToken", this.mPurchaseToken).put("quantity", 1)
					.put("acknowledged", this.mAcknowledged).toString();
		}
		catch (final JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
