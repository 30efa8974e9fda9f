package app.billing.model;

/**
 * Enum representing SKU (product) types for querying and fetching.
 */
public enum SkuType {
    /** In-app product type (consumables and non-consumables) */
    INAPP
    /** Subscription product type */,SUBS
    /** No product type */,NONE
}
