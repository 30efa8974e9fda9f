package app.billing.model;

/**
 * Categorizes different types of billing errors for easier handling.
 */
public enum BillingErrorType {
    /** Error related to client readiness state */
    CLIENT_NOT_READY
    /** Error related to client connection state */,CLIENT_DISCONNECTED
    /** Error related to SKU (product) not existing */,SKU_NOT_EXIST
    /** Error related to consumption failures */,CONSUME_ERROR
    /** Warning raised during consumption */,CONSUME_WARNING
    /** Error related to acknowledgment failures */,ACKNOWLEDGE_ERROR
    /** Warning raised during acknowledgment */,ACKNOWLEDGE_WARNING
    /** Error related to fetching purchased products */,FETCH_PURCHASED_PRODUCTS_ERROR
    /** General billing-related errors */,BILLING_ERROR
    /** User canceled the operation */,USER_CANCELED
    /** Service is unavailable */,SERVICE_UNAVAILABLE
    /** Billing is unavailable on this device */,BILLING_UNAVAILABLE
    /** Item is not available for purchase */,ITEM_UNAVAILABLE
    /** Developer configuration error */,DEVELOPER_ERROR
    /** Generic error */,ERROR
    /** Item is already owned by the user */,ITEM_ALREADY_OWNED
    /** Item is not owned by the user */,ITEM_NOT_OWNED
}
