package app.billing.wrap;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;

import app.billing.model.ProductType;

import java.util.ArrayList;

/**
 * Represents a single purchase (one-time or subscription) on Google Play.
 * Combines product metadata with purchase-specific information.
 */
public class PurchaseInfo {
    /** Account identifiers for purchase verification */
    private final AccountIdentifiers accountIdentifiers;
    /** Signature for backend verification */
    private final String signature;
    /** Original JSON purchase data for backend processing */
    private final String originalJson;
    /** Token for acknowledgment or consumption */
    private final String purchaseToken;
    /** Package name of the purchasing application */
    private final String packageName;
    /** Developer-specific payload data */
    private final String developerPayload;
    /** Google Play purchase order ID */
    private final String orderId;
    /** Time when the purchase was completed (Unix timestamp in ms) */
    private final long purchaseTime;
    /** Detailed product information */
    private final ProductDetailsInfo productInfo;
    /** Underlying Google Play Purchase object */
    private final Purchase purchase;
    /** List of purchased SKUs (usually contains single product ID) */
    private final ArrayList<String> skus;
    /** Product identifier for easier access */
    private final String productId;
    /** Number of items purchased */
    private final int quantity;
    /** Purchase state constant from Google Play */
    private final int purchaseState;
    /** Product type: CONSUMABLE, NON_CONSUMABLE, or SUBSCRIPTION */
    private final ProductType productType;
    /** Indicates if the purchase has been acknowledged */
    private final boolean acknowledged;
    /** Indicates if subscription auto-renewal is enabled */
    private final boolean autoRenewing;

    /**
     * Constructs a new PurchaseInfo instance from product details and purchase object.
     * @param productInfo Detailed product information
     * @param purchase The underlying Google Play Purchase object
     */
    public PurchaseInfo(ProductDetailsInfo productInfo, Purchase purchase) {
        // Both arguments must be non-null. productId and productType come from productInfo, never
        // from the purchase's own SKU list, so a mismatched pair is not detected.
        this.productInfo = productInfo;
        this.purchase = purchase;
        this.productId = productInfo.getProductId();
        this.productType = productInfo.getProductType();
        // Every purchase field is read once here. Later state changes, such as acknowledging or
        // consuming, are not reflected in this object, so re-fetch purchases to see them.
        accountIdentifiers = purchase.getAccountIdentifiers();
        // The list is stored as returned, and getSkus() hands back that same stored reference.
        skus = purchase.getSkus();
        orderId = purchase.getOrderId();
        purchaseToken = purchase.getPurchaseToken();
        originalJson = purchase.getOriginalJson();
        developerPayload = purchase.getDeveloperPayload();
        packageName = purchase.getPackageName();
        signature = purchase.getSignature();
        quantity = purchase.getQuantity();
        // Compare this against the Purchase.PurchaseState constants rather than raw numbers.
        purchaseState = purchase.getPurchaseState();
        purchaseTime = purchase.getPurchaseTime();
        // This is the value at construction time. Acknowledging afterwards leaves it false here.
        acknowledged = purchase.isAcknowledged();
        autoRenewing = purchase.isAutoRenewing();
    }

    /**
     * Gets the acknowledgment status of this purchase.
     * @return true if the purchase has been acknowledged, false otherwise
     */
    public boolean isAcknowledged() {
        // Taken when this object was built, so a stale false is possible after acknowledging.
        return acknowledged;
    }

    /**
     * Gets the account identifiers associated with this purchase.
     * @return AccountIdentifiers object
     */
    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    /**
     * Gets the developer-specific payload data.
     * @return Developer payload string
     */
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Gets the Google Play order ID for this purchase.
     * @return Order ID string
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * Gets the original JSON data for backend verification.
     * @return Original JSON string
     */
    public String getOriginalJson() {
        return originalJson;
    }

    /**
     * Gets the package name of the purchasing application.
     * @return Package name string
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Gets the underlying Google Play Purchase object.
     * @return Purchase instance
     */
    public Purchase getPurchase() {
        return purchase;
    }

    /**
     * Gets the current state of this purchase.
     * @return Purchase state constant
     */
    public int getPurchaseState() {
        // Same snapshot rule as the other fields. Check for the purchased state before granting
        // content.
        return purchaseState;
    }

    /**
     * Gets the time when this purchase was completed.
     * @return Purchase time in milliseconds since epoch
     */
    public long getPurchaseTime() {
        // Milliseconds, not seconds. Divide by 1000 before comparing with epoch seconds.
        return purchaseTime;
    }

    /**
     * Gets the token associated with this purchase.
     * @return Purchase token string
     */
    public String getPurchaseToken() {
        // This token is what acknowledge and consume calls need.
        return purchaseToken;
    }

    /**
     * Gets the quantity purchased.
     * @return Number of items purchased
     */
    public int getQuantity() {
        return quantity;
    }

    /**
     * Checks if auto-renewal is enabled for this subscription.
     * @return true if auto-renewal is enabled, false otherwise
     */
    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    /**
     * Gets the purchase signature.
     * @return Purchase signature string
     */
    public String getSignature() {
        return signature;
    }

    /**
     * Gets the product identifier.
     * @return Product ID string
     */
    public String getProductId() {
        return productId;
    }

    /**
     * Gets the detailed product information.
     * @return ProductDetailsInfo instance
     */
    public ProductDetailsInfo getProductInfo() {
        return productInfo;
    }

    /**
     * Gets the product type.
     * @return ProductType enum value
     */
    public ProductType getProductType() {
        return productType;
    }

    /**
     * Gets the list of SKUs included in this purchase.
     * @return ArrayList of SKU strings
     */
    public ArrayList<String> getSkus() {
        // Returns the stored list itself, so changes a caller makes are visible to every holder of
        // this object.
        return skus;
    }
}
