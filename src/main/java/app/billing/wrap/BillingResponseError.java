/*
 * Holds a billing failure as an error category, a message and a numeric response code, all fixed
 * at construction; toString joins the three into one line.
 */
package app.billing.wrap;

import androidx.annotation.NonNull;

import app.billing.model.BillingErrorType;

import com.android.billingclient.api.BillingResult;

/**
 * Detailed error info for billing failures.
 */
public class BillingResponseError {
    private final BillingErrorType errorType;
    private final String message;
    private final int responseCode;

    public BillingResponseError(BillingErrorType errorType, String message, int responseCode) {
        this.errorType = errorType;
        this.message = message;
        this.responseCode = responseCode;
    }

    public BillingResponseError(
        BillingErrorType errorType,
        BillingResult result) {
        // Copies the debug message and response code out of the BillingResult, so result must not
        // be null or this throws NullPointerException.
        this(errorType, result.getDebugMessage(), result.getResponseCode());
    }

    public String getMessage() {
        return message;
    }

    public BillingErrorType getErrorType() {
        return errorType;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    @NonNull
    public String toString() {
        return "BillingResponse: Error type: " + errorType + " Response code: " + responseCode + " Message: " + message;
    }
}
