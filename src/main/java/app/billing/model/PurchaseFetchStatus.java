package app.billing.model;

/**
 * Result of an ownership check against fetched purchases.
 */
public enum PurchaseFetchStatus {
    /** Billing client is not ready to process requests */
    CLIENT_NOT_READY
    /** No purchased products have been fetched yet */,PURCHASED_PRODUCTS_NOT_FETCHED_YET
    /** User owns the product */,YES
    /** User does not own the product */,NO
}
