/*
 * Bridges the game's purchase requests to a billing manager and writes store prices back into the
 * player's pack data. The constructor gathers product ids from the profile's packs, registers them
 * all as consumables with auto-acknowledge and auto-consume, and installs an event listener. When
 * product details arrive, refreshPurchaseStates copies localized prices onto the default pack, the
 * starter packs and the combo packs. A purchase starts through bind, and its outcome comes back
 * through the consume and error events to the bound handler, or to the rewarded-ad callback when
 * none is bound. init must run before getInstance returns a usable object.
 */
package com.zensarel.game.zombieage3.iap;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import app.platform.PlatformListener;
import app.platform.ResponseHandler;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.billing.BillingEventListener;
import com.zensarel.game.billing.BillingManager;
import com.zensarel.game.zombieage3.data.ComboPack;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.PurchaseItem;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.PurchaseInfoLog;
import com.zensarel.game.zombieage3.utils.RewardedAdHelper;

import java.util.ArrayList;
import java.util.List;

import app.billing.model.SkuType;
import app.billing.wrap.BillingResponseError;
import app.billing.wrap.ProductDetailsInfo;
import app.billing.wrap.PurchaseInfo;

public class BillingConnector implements PlatformListener {
    private static final String MSG_PURCHASE_FAILED = "Purchase failed";
    private static final String MSG_SERVICE_ERROR = "There was a problem when contacting with Google Play service";
    private static final String MSG_CONSUME_FAILED = "Your purchase is completed, however there were a problem while consuming the purchase. Please try again (you do not have to pay again).";
    private static final String MSG_NOT_SUPPORTED = "In app purchase is not supported or there was a problem when initializing";

    /**
     * Set only by init; getInstance returns null until then.
     */
    private static BillingConnector instance;
    private final List<String> productIds = new ArrayList<String>();
    BillingManager billingClient;
    Activity activity;
    /**
     * Handler from the latest bind; it is not cleared after a result, so later events keep
     * reaching it until another bind replaces it.
     */
    private ResponseHandler listener;
    private float elapsed;
    private String payload;

    private BillingConnector(Activity act) {
        activity = act;

        Array<PurchaseItem> starters = GameData.getInstance().getPlayerProfile().getScoreSaver().getPacks();
        Array<ComboPack> packs = GameData.getInstance().getPlayerProfile().getInventorySaver().getPacks();
        // Collected in order: the default pack, the starters, then for each combo pack its main id
        // followed by its display-price id; the loop below drops duplicates and keeps first-seen
        // order.
        Array<String> allIds = new Array<String>();

        allIds.add(GameData.getInstance().getPlayerProfile().getScoreSaver().getDefaultPack()
                .getSubtitle());

        int i;
        for (i = 0; i < starters.size; i++) {
            allIds.add(starters.get(i).getSubtitle());
        }

        for (i = 0; i < packs.size; i++) {
            allIds.add(packs.get(i).getSubtitle());
            // A combo pack's display price field holds a second product id, whose store price
            // applyPurchases shows as the pack's display price.
            allIds.add(packs.get(i).getDisplayPrice());
        }

        for (i = 0; i < allIds.size; i++) {
            String id = allIds.get(i);
            // Keeps each id once, so two packs sharing a subtitle register a single product.
            if (!productIds.contains(id)) {
                productIds.add(id);
            }
        }

        billingClient = new BillingManager(activity, "YOUR_BASE64_ENCODED_PUBLIC_KEY")
                .setConsumableIds(productIds)
                .autoAcknowledge()
                .autoConsume();
        // In test mode no connection is opened here.
        if (!config.DebugFlags.isTestMode()) {
            billingClient.connect();
        }
        billingClient.setBillingEventListener(new BillingEventListener() {
            @Override
            public void onPurchaseAcknowledged(@NonNull PurchaseInfo purchase) {
                Log.d("BillingConnector", "Acknowledged: " + purchase.getProductId());
            }

            @Override
            public void onBillingError(@NonNull BillingManager iapKeyPrices, @NonNull BillingResponseError error) {
                // Only consume failures and user cancels reach the handler; every other error type
                // is only logged below.
                switch (error.getErrorType()) {
                    case CONSUME_ERROR:
                        notifyError(error.getMessage());
                        break;
                    case USER_CANCELED:
                        notifyError("User Canceled");
                        break;
                }

                Log.d("BillingConnector", "Error type: " + error.getErrorType() + " Response code: " + error.getResponseCode() + " Message: " + error.getMessage());
            }

            @Override
            public void onProductsFetched(@NonNull List<ProductDetailsInfo> list) {
                // Product details feed the price refresh; purchases themselves are reported
                // through onPurchaseConsumed.
                refreshPurchaseStates(list);
            }

            @Override
            public void onPurchasedProductsFetched(@NonNull SkuType result, @NonNull List<PurchaseInfo> list) {

            }

            @Override
            public void onPurchaseConsumed(@NonNull PurchaseInfo purchase) {
                Log.d("BillingConnector", "Consumed: " + purchase.getOrderId());

                // Because every id is registered as a consumable with auto-consume, the consume
                // event is where the handler learns that a purchase went through.
                notifyPurchase(purchase.getProductId(), PurchaseInfoLog.create().pick2(purchase));
                EventTracking.onPurchaseSuccess(purchase);
            }

            @Override
            public void onProductsPurchased(@NonNull List<PurchaseInfo> list) {
                for (PurchaseInfo purchase : list) {
                    purchase.getOrderId();
                }
            }
        });
    }

    public static BillingConnector getInstance() {
        return instance;
    }

    /**
     * Linear scan by product id; returns null when the store did not return that id, and callers
     * then leave the item unchanged.
     */
    private ProductDetailsInfo findPurchase(String id, List<ProductDetailsInfo> all) {
        for (ProductDetailsInfo p : all) {
            if (p.getProductId().equals(id)) return p;
        }
        return null;
    }

    private boolean isReady() {
        return billingClient.isReady();
    }

    private void applyPurchases(List<ProductDetailsInfo> purchases, Array<ComboPack> packs) {
        for (int i = 0; i < packs.size; i++) {
            ComboPack p = packs.get(i);
            ProductDetailsInfo monetary = findPurchase(p.getSubtitle(), purchases);
            ProductDetailsInfo bonus = findPurchase(p.getDisplayPrice(), purchases);
            // Both products must be present; if either is missing, the pack keeps its previous
            // prices.
            if (monetary == null || bonus == null) continue;

            String displayPriceText = bonus.getFormattedPrice();
            long displayPriceMicros = bonus.getPriceMicros();
            // Passes the bonus product's text and micros as the display price, and the main
            // product's text, micros and currency as the actual charge.
            p.matchStorePrice2(displayPriceText, monetary.getFormattedPrice(), displayPriceMicros, monetary.getPriceMicros(), monetary.getPriceCurrencyCode());
        }
    }

    /**
     * Covers the same three groups the constructor took ids from, so each registered id can
     * receive its price.
     */
    private void refreshPurchaseStates(List<ProductDetailsInfo> purchases) {
        updateItem(purchases, GameData.getInstance().getPlayerProfile().getScoreSaver()
                .getDefaultPack());
        updateItems(purchases, GameData.getInstance().getPlayerProfile().getScoreSaver()
                .getPacks());
        applyPurchases(purchases, GameData.getInstance().getPlayerProfile().getInventorySaver()
                .getPacks());
    }

    private void updateItems(List<ProductDetailsInfo> purchases, Array<PurchaseItem> items) {
        for (int i = 0; i < items.size; i++) {
            updateItem(purchases, items.get(i));
        }
    }

    private void updateItem(List<ProductDetailsInfo> purchases, PurchaseItem item) {
        ProductDetailsInfo p = findPurchase(item.getSubtitle(), purchases);
        if (p != null) {
            item.setPrice(p.getFormattedPrice(), p.getPriceMicros(), p.getPriceCurrencyCode());
        }
    }

    public static void init(Activity act) {
        instance = new BillingConnector(act);
    }

    /**
     * Falls back to the rewarded-ad callback when nothing is bound; if both are null, the message
     * is dropped.
     */
    private void notifyError(String errMsg) {
        ResponseHandler cb = listener;
        if (cb == null) {
            cb = RewardedAdHelper.getCallback();
        }
        if (cb != null) {
            cb.onError(errMsg);
        }
    }

    private void notifyPurchase(String skuId, PurchaseInfoLog log) {
        ResponseHandler cb = listener;
        if (cb == null) {
            cb = RewardedAdHelper.getCallback();
        }
        if (cb != null) {
            cb.onResult(skuId, log);
        }
    }

    @Override
    public void bind(String skuId, ResponseHandler cb) {
        // The not-ready error is sent before cb is stored, so it reaches the previously bound
        // handler or the fallback, not cb.
        if (!isReady()) {
            notifyError(MSG_NOT_SUPPORTED);
            return;
        }
        // Stored before the purchase is launched so that the consume event for this purchase finds
        // the handler.
        listener = cb;
        payload = skuId;
        billingClient.purchase(getActivity(), payload);
    }

    @Override
    public void setEnabled(boolean b) {

    }

    @Override
    public void dispose() {
        // The singleton is not reset, so getInstance still returns this object afterwards.
        billingClient.release();
    }

    Activity getActivity() {
        return activity;
    }

    Activity requireActivity() {
        return getActivity();
    }
}
