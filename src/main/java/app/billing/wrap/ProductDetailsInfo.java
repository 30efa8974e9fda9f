package app.billing.wrap;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import app.billing.model.ProductType;

import java.util.List;

/**
 * Wrapper for Google Play ProductDetails, extracting commonly used fields
 * and providing a cleaner API for product information.
 */
public class ProductDetailsInfo {
    /** The underlying ProductDetails object from Google Play */
    private final ProductDetails productDetails;
    /** Full price in micros (1 unit = 1,000,000 micros) */
    private final long fullPriceMicros;
    /** Discounted price in micros */
    private final long discountedPriceMicros;
    /**
     * These three stay null when no offer is found. offerId can also be null for a base plan or a
     * one-time offer without an id.
     */
    public final String offerToken;
    public final String basePlanId;
    public final String offerId;
    /** Unique product identifier */
    private final String productId;
    /** Product type (consumable, non-consumable or subscription) */
    private final ProductType productType;
    /** Localized product description */
    private final String description;
    /** Formatted price of the product */
    private final String formattedPrice;
    /** Price in micros (1 unit = 1,000,000 micros) */
    private final long priceMicros;
    /** Currency code (ISO 4217) */
    private final String priceCurrencyCode;
    /** The billing period for subscriptions (P1M, P1Y, etc.) */
    private final String billingPeriod;
    /** The free trial period for subscriptions (P7D, P14D, etc.) */
    private final String freeBillingPeriod;
    /** Trial period; always null */
    private final String trialPeriod;
    /** Discounted price for limited time subscriptions */
    private final String discountedPrice;
    /** Billing period for discounted price */
    private final String discountedBillingPeriod;
    /** Trial price; always null */
    private final String trialPrice;
    /** Number of billing cycles the discounted price applies to */
    private final int billingCycleCount;
    /** Full price without any discounts (formatted) */
    private final String fullFormattedPrice;
    /** Localized product title */
    private final String title;
    /** Product type string from Google Play (inapp or subs) */
    private final String productTypeName;

    /**
     * Constructs a new ProductDetailsInfo instance from a ProductDetails object.
     * @param productDetails The ProductDetails object from Google Play Billing Library
     */
    public ProductDetailsInfo(ProductType productType, ProductDetails productDetails) {
        // productType is trusted as passed and is never checked against
        // productDetails.getProductType().
        this.productType = productType;
        this.productDetails = productDetails;
        productId = productDetails.getProductId();
        description = productDetails.getDescription();
        title = productDetails.getTitle();
        productTypeName = productDetails.getProductType();
        // These defaults survive when the type is neither INAPP nor SUBS, or when offer or phase
        // data is missing. Strings then stay null and micros stay 0.
        String formattedPriceValue = null;
        String priceCurrencyCodeValue = null;
        long priceMicrosValue = 0;
        String billingPeriodValue = null;
        String freeBillingPeriodValue = null;
        long discountedPriceMicrosValue = 0;
        String discountedPriceValue = null;
        String discountedBillingPeriodValue = null;
        int billingCycleCountValue = 0;
        String fullFormattedPriceValue = null;
        long fullPriceMicrosValue = 0;

        // Trial fields are not filled in.
        trialPrice = null;
        trialPeriod = null;

        String offerIdValue = null;
        String tokenValue = null;
        String basePlanIdValue = null;

        // basePlanId stays null on this branch, and only the SUBS branch sets discount, period or
        // cycle fields.
        if (BillingClient.ProductType.INAPP.equals(productDetails.getProductType())) {
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
            if (offerDetails != null) {
                formattedPriceValue = offerDetails.getFormattedPrice();
                priceCurrencyCodeValue = offerDetails.getPriceCurrencyCode();
                priceMicrosValue = offerDetails.getPriceAmountMicros();
                // A non-null full price produces fullFormattedPrice through formatMicros with the
                // device locale, so its text may differ from Play's formattedPrice.
                Long fullMicros = offerDetails.getFullPriceMicros();
                if (fullMicros != null) {
                    fullPriceMicrosValue = fullMicros;
                    fullFormattedPriceValue = formatMicros(fullPriceMicrosValue, priceCurrencyCodeValue);
                } else {
                    // When no separate full price is given, the full price equals the current
                    // price.
                    fullPriceMicrosValue = priceMicrosValue;
                    fullFormattedPriceValue = formattedPriceValue;
                }

                // Set the offer token and id
                tokenValue = offerDetails.getOfferToken();
                offerIdValue = offerDetails.getOfferId();
            }
        } else if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())) {
            List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
            if (offerDetailsList != null && !offerDetailsList.isEmpty()) {

                // Assign the first offer token and id ideally, you'd want to specify which offer is relevant
                ProductDetails.SubscriptionOfferDetails firstOffer = offerDetailsList.get(0);
                tokenValue = firstOffer.getOfferToken();
                basePlanIdValue = firstOffer.getBasePlanId();
                offerIdValue = firstOffer.getOfferId();

                // Missing phase data leaves the price fields null or 0 while the offer token is
                // still set.
                List<ProductDetails.PricingPhase> pricingPhases = firstOffer.getPricingPhases() != null ? firstOffer.getPricingPhases().getPricingPhaseList() : null;

                if (pricingPhases != null && !pricingPhases.isEmpty()) {
                    // The last pricing phase is taken as the regular billing phase
                    ProductDetails.PricingPhase regularPhase = pricingPhases.get(pricingPhases.size() - 1);
                    fullFormattedPriceValue = regularPhase.getFormattedPrice();
                    priceCurrencyCodeValue = regularPhase.getPriceCurrencyCode();
                    priceMicrosValue = regularPhase.getPriceAmountMicros();
                    billingPeriodValue = regularPhase.getBillingPeriod();

                    // Extract free trial period (price = 0)
                    for (int i = 0; i < pricingPhases.size(); i++) {
                        ProductDetails.PricingPhase phase = pricingPhases.get(i);
                        if (phase.getPriceAmountMicros() == 0L) {
                            freeBillingPeriodValue = phase.getBillingPeriod();
                            break;
                        }
                    }

                    // Extract discounted price (if applicable - introductory offer that's not a trial)
                    for (int i = 0; i < pricingPhases.size() - 1; i++) {
                        ProductDetails.PricingPhase phase = pricingPhases.get(i);
                        if (phase.getPriceAmountMicros() > 0) {
                            discountedPriceValue = phase.getFormattedPrice();
                            discountedBillingPeriodValue = phase.getBillingPeriod();
                            billingCycleCountValue = phase.getBillingCycleCount();
                            discountedPriceMicrosValue = phase.getPriceAmountMicros();
                            break;
                        }
                    }

                    // For subscriptions the regular phase price is also the full price
                    formattedPriceValue = fullFormattedPriceValue;
                    fullPriceMicrosValue = priceMicrosValue;
                }
            }
        } 
        // Fields are assigned once from the locals, so every path leaves them initialised, with
        // null or 0 where nothing was found.
        this.formattedPrice = formattedPriceValue;
        this.priceCurrencyCode = priceCurrencyCodeValue;
        this.priceMicros = priceMicrosValue;
        this.billingPeriod = billingPeriodValue;
        this.freeBillingPeriod = freeBillingPeriodValue;
        this.discountedPrice = discountedPriceValue;
        this.discountedBillingPeriod = discountedBillingPeriodValue;
        this.billingCycleCount = billingCycleCountValue;
        this.fullFormattedPrice = fullFormattedPriceValue;
        this.fullPriceMicros = fullPriceMicrosValue;
        this.discountedPriceMicros = discountedPriceMicrosValue;

        this.offerToken = tokenValue;
        this.basePlanId = basePlanIdValue;
        this.offerId = offerIdValue;
    }

    /**
     * Example: 4_990_000 micros with "USD" in a US locale gives "$4.99". The locale sets layout,
     * and currencyCode overrides the symbol.
     */
    private static String formatMicros(long micros, String currencyCode) {
        try {
            // Moving the decimal point is exact, whereas dividing a double could add rounding
            // error.
            java.math.BigDecimal value = java.math.BigDecimal.valueOf(micros).movePointLeft(6);
            java.text.NumberFormat formatter = java.text.NumberFormat.getCurrencyInstance(java.util.Locale.getDefault());

            if (currencyCode != null && !currencyCode.isEmpty()) {
                // An unknown code throws IllegalArgumentException, which leads to the plain
                // fallback.
                java.util.Currency currency = java.util.Currency.getInstance(currencyCode);
                formatter.setCurrency(currency);
            }

            return formatter.format(value);
        } catch (Exception e) {
            // Fallback to simple string representation if formatting fails
            double amount = (double) micros / 1_000_000d;
            // Example: 1_500_000 micros gives "1.5", with no currency sign and no trailing zero.
            return String.valueOf(amount);
        }
    }


    /**
     * Gets the localized product description.
     * @return Description string
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets the billing period of the first free pricing phase, if any.
     * @return Free billing period string
     */
    public String getFreeBillingPeriod() {
        return freeBillingPeriod;
    }

    /**
     * Gets the trial period; always null.
     * @return Trial period string
     */
    public String getTrialPeriod() {
        return trialPeriod;
    }

    /**
     * Gets the discounted price with currency (e.g., "$9.99").
     * For subscriptions, this is for limited time subscriptions.
     * @return Formatted discounted price string
     */
    public String getDiscountedPrice() {
        return discountedPrice;
    }

    /**
     * Gets the discounted price in micros.
     * For subscriptions, this is for limited time subscriptions.
     * @return Discounted price in micros
     */
    public long getDiscountedPriceMicros() {
        // This is 0 for one-time products and when there is no paid intro phase.
        return discountedPriceMicros;
    }

    /**
     * Gets the number of billing cycles with discounted price for 
     * limited time subscriptions. For one time purchases, this is 0.
     * @return Number of billing cycles
     */
    public int getBillingCycleCount() {
        // This value comes only from the first paid intro phase.
        return billingCycleCount;
    }

    /**
     * Gets the billing period for the discounted price.
     * E.g., P1Y for a discount price for one year.
     * For SKU type inapp, this is null.
     * @return Billing period
     */
    public String getDiscountedBillingPeriod() {
        return discountedBillingPeriod;
    }

    /**
     * Gets the trial price; always null.
     * @return Trial price string
     */
    public String getTrialPrice() {
        return trialPrice;
    }

    /**
     * Gets the full price with currency (not discounted price).
     * @return Full price string
     */
    public String getFullFormattedPrice() {
        return fullFormattedPrice;
    }

    /**
     * Gets the full price in micros (not discounted price).
     * @return Full price in micros
     */
    public long getFullPriceMicros() {
        // For subscriptions this equals getPriceMicros(). For INAPP it is the undiscounted amount
        // when Play supplies one.
        return fullPriceMicros;
    }

    /**
     * Gets the formatted price string.
     * @return Formatted price (e.g., "$9.99")
     */
    public String getFormattedPrice() {
        return formattedPrice;
    }

    /**
     * Gets the price in micros (1 unit = 1,000,000 micros).
     * @return Price in micros
     */
    public long getPriceMicros() {
        // For subscriptions this is the last, regular phase's price, and it is 0 when no data was
        // found.
        return priceMicros;
    }

    /**
     * Gets the ISO 4217 currency code for this product.
     * @return Currency code string
     */
    public String getPriceCurrencyCode() {
        // This stays null when no offer or phase data was found.
        return priceCurrencyCode;
    }

    /**
     * Gets the product identifier.
     * @return Product ID string
     */
    public String getProductId() {
        return productId;
    }

    /**
     * Gets the underlying ProductDetails object.
     * @return ProductDetails instance
     */
    public ProductDetails getProductDetails() {
        return productDetails;
    }

    /**
     * Gets the product type.
     * @return ProductType enum value
     */
    public ProductType getProductType() {
        return productType;
    }

    /**
     * Gets the billing period for subscriptions.
     * Format: P1W (week), P1M (month), P1Y (year), P1W2D (week and 2 days)
     * @return Billing period string or null for non-subscription products
     */
    public String getBillingPeriod() {
        // This stays null when the subscription has no pricing phases.
        return billingPeriod;
    }

    /**
     * Gets the product title.
     * @return Product title string
     */
    public String getTitle() {
        return title;
    }

    /**
     * Gets the product type.
     * @return Product type string
     */
    public String getProductTypeName() {
        // The raw type string from ProductDetails. It can disagree with getProductType(), which
        // comes from the constructor argument.
        return productTypeName;
    }
}
