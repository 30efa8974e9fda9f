/*
 * Reports a product id with its PurchaseInfoLog, or an error string.
 */
package app.platform;

import com.zensarel.game.zombieage3.utils.PurchaseInfoLog;

public interface ResponseHandler {
    void onResult(String productId, PurchaseInfoLog log);
    void onError(String error);
}
