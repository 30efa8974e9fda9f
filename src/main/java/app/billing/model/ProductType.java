package app.billing.model;

/**
 * Enum representing product types supported by Google Play Billing.
 */
public enum ProductType {
    /** One-time purchases that can be consumed (e.g., coins, power-ups) */
    CONSUMABLE
    /** One-time purchases that cannot be consumed (e.g., premium upgrade) */,NON_CONSUMABLE
    /** Recurring subscriptions (monthly, yearly) */,SUBSCRIPTION
}
