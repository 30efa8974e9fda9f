package app.billing.model;

/** Enum representing support status for billing features */
public enum FeatureSupportStatus {
    /** Feature is supported by the current Play Store version */
    SUPPORTED
    /** Feature is not supported by the current Play Store version */,NOT_SUPPORTED
    /** Billing client is disconnected from Google Play */,DISCONNECTED
}
