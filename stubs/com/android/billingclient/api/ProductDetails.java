/* Stand-in for Google Play Billing: a product as the store answers it, with its one-time offer
 * (in-app products) or its one subscription offer of one monthly pricing phase (subscriptions). */
package com.android.billingclient.api;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public final class ProductDetails
{
	public static final class OneTimePurchaseOfferDetails
	{
		private final long mPriceAmountMicros;

		private final String mPriceCurrencyCode;

		private final String mOfferToken;

		OneTimePurchaseOfferDetails(final long pPriceAmountMicros, final String pPriceCurrencyCode,
				final String pOfferToken)
		{
			this.mPriceAmountMicros = pPriceAmountMicros;
			this.mPriceCurrencyCode = pPriceCurrencyCode;
			this.mOfferToken = pOfferToken;
		}

		public String getFormattedPrice()
		{
			return format(this.mPriceAmountMicros, this.mPriceCurrencyCode);
		}

		public String getPriceCurrencyCode()
		{
			return this.mPriceCurrencyCode;
		}

		public long getPriceAmountMicros()
		{
			return this.mPriceAmountMicros;
		}

		/** No discount is offered, so there is no separate full price. */
		public Long getFullPriceMicros()
		{
			return null;
		}

		public String getOfferToken()
		{
			return this.mOfferToken;
		}

		/** The base offer has no offer id. */
		public String getOfferId()
		{
			return null;
		}
	}

	public static final class PricingPhase
	{
		private final long mPriceAmountMicros;

		private final String mPriceCurrencyCode;

		PricingPhase(final long pPriceAmountMicros, final String pPriceCurrencyCode)
		{
			this.mPriceAmountMicros = pPriceAmountMicros;
			this.mPriceCurrencyCode = pPriceCurrencyCode;
		}

		public String getFormattedPrice()
		{
			return format(this.mPriceAmountMicros, this.mPriceCurrencyCode);
		}

		public String getPriceCurrencyCode()
		{
			return this.mPriceCurrencyCode;
		}

		public long getPriceAmountMicros()
		{
			return this.mPriceAmountMicros;
		}

		/** ISO 8601 period: one month. */
		public String getBillingPeriod()
		{
			// Fixed for every subscription; the library answers the period the base plan was set
			// up with, such as P1W or P1Y.
			return "P1M";
		}

		/** 0: the phase recurs until cancelled. */
		public int getBillingCycleCount()
		{
			return 0;
		}
	}

	public static final class PricingPhases
	{
		private final List<PricingPhase> mPricingPhaseList;

		PricingPhases(final List<PricingPhase> pPricingPhaseList)
		{
			this.mPricingPhaseList = pPricingPhaseList;
		}

		public List<PricingPhase> getPricingPhaseList()
		{
			return this.mPricingPhaseList;
		}
	}

	public static final class SubscriptionOfferDetails
	{
		private final String mOfferToken;

		private final PricingPhases mPricingPhases;

		SubscriptionOfferDetails(final String pOfferToken, final PricingPhases pPricingPhases)
		{
			this.mOfferToken = pOfferToken;
			this.mPricingPhases = pPricingPhases;
		}

		public String getOfferToken()
		{
			return this.mOfferToken;
		}

		public String getBasePlanId()
		{
			// Fixed here; the library answers the base plan id set in the Play Console.
			return "base";
		}

		/** The base plan's own offer has no offer id. */
		public String getOfferId()
		{
			return null;
		}

		public PricingPhases getPricingPhases()
		{
			return this.mPricingPhases;
		}
	}

	private final String mProductId;

	private final String mProductType;

	private final OneTimePurchaseOfferDetails mOneTimePurchaseOfferDetails;

	private final List<SubscriptionOfferDetails> mSubscriptionOfferDetails;

	ProductDetails(final String pProductId, final String pProductType, final long pPriceAmountMicros,
			final String pPriceCurrencyCode)
	{
		this.mProductId = pProductId;
		this.mProductType = pProductType;

		final String offerToken = "offer-" + pProductId;

		if (BillingClient.ProductType.SUBS.equals(pProductType))
		{
			this.mOneTimePurchaseOfferDetails = null;
			this.mSubscriptionOfferDetails = Collections.singletonList(new SubscriptionOfferDetails(offerToken,
					new PricingPhases(Collections.singletonList(new PricingPhase(pPriceAmountMicros, pPriceCurrencyCode)))));
		}
		else
		{
			this.mOneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(pPriceAmountMicros, pPriceCurrencyCode,
					offerToken);
			this.mSubscriptionOfferDetails = null;
		}
	}

	public String getProductId()
	{
		return this.mProductId;
	}

	public String getProductType()
	{
		return this.mProductType;
	}

	/** The store keeps no texts for a product, so its title and description are its id. */
	public String getTitle()
	{
		// The library answers the title entered in the Play Console.
		return this.mProductId;
	}

	public String getDescription()
	{
		return this.mProductId;
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails()
	{
		return this.mOneTimePurchaseOfferDetails;
	}

	public List<SubscriptionOfferDetails> getSubscriptionOfferDetails()
	{
		return this.mSubscriptionOfferDetails;
	}

	static String format(final long pMicros, final String pCurrencyCode)
	{
		final NumberFormat format = NumberFormat.getCurrencyInstance();
		format.setCurrency(Currency.getInstance(pCurrencyCode));

		// Formatted on the device in its default locale, where the library's formatted price comes
		// from the store. 990000 USD micros become 0.990000, shown as $0.99 in a US locale because
		// the currency sets two fraction digits.
		return format.format(BigDecimal.valueOf(pMicros).movePointLeft(6));
	}
}
