/*
 * Runs rewarded purchases shown through the platform listener and grants what they unlock.
 * attachOverlay puts a hidden, half-transparent black rectangle over the HUD that blocks touches
 * while visible, and showAd shows it and binds the item's subtitle to a ResponseHandler. The
 * handler from getCallback hides the overlay on success or error; on success it looks the subtitle
 * up first among the score saver's items and then among the inventory saver's, grants the first
 * match, and records the purchase log with its price. All state is static and shared between these
 * calls.
 */
package com.zensarel.game.zombieage3.utils;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.PurchaseItem;
import com.zensarel.game.zombieage3.datasaver.PlayerInfoData;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.scene.ShopBoostsScene;
import app.platform.PlatformListener;
import app.platform.ResponseHandler;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.input.touch.TouchEvent;

public class RewardedAdHelper {
    private static ResponseHandler callback;
    private static Rectangle overlay;
    /**
     * Set by each showAd call and passed on to EventTracking when the reward is later granted.
     */
    private static boolean rewardPending;

    public static void initCallback() {
        callback = new ResponseHandler() {
            @Override
            public void onResult(String message, PurchaseInfoLog log) {
                if (overlay != null) {
                    overlay.setVisible(false);
                }
                ToggleState.enableIfAllowed();
                // Score saver items are searched first; the inventory saver is searched only if
                // nothing there matched.
                PurchaseItem item = grantReward(message, GameData.getInstance().getPlayerProfile().getScoreSaver());
                if (item == null) {
                    item = grantReward(message, GameData.getInstance().getPlayerProfile().getInventorySaver());
                }

                // The purchase is recorded only when an item was granted and the platform supplied
                // a log; its price is set from the item first.
                if (item != null && log != null) {
                    log.setPrice(item.getExactPriceRounded());
                    GameData.getInstance().getRecordSaver().recordPurchase2(log);
                }
            }

            @Override
            public void onError(String err) {
                if (overlay != null) {
                    overlay.setVisible(false);
                }
                RGame.getContext().toastOnUIThread(err);
            }
        };
    }

    public static void attachOverlay(HUD hud) {
        overlay = new Rectangle(0, 0, RGame.CAMERA_WIDTH, RGame.CAMERA_HEIGHT, RGame.vbo) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // swallows touches while the overlay is shown
                if (isVisible()) {
                    return true;
                }
                return false;
            }
        };
        overlay.setColor(0f, 0f, 0f);
        overlay.setAlpha(.5f);
        hud.attachChild(overlay);
        hud.registerTouchArea(overlay);
        overlay.setVisible(false);
    }

    /**
     * Creates the shared handler on first use; initCallback called directly replaces it with a new
     * one.
     */
    public static ResponseHandler getCallback() {
        if (callback != null) {
            return callback;
        }
        initCallback();
        return callback;
    }

    public static void hideOverlay() {
        if (overlay == null) {
            return;
        }
        overlay.setVisible(false);
    }

    /**
     * Grants only the first item whose subtitle matches, ignoring case, and returns it; returns
     * null when none match.
     */
    private static PurchaseItem grantReward(String itemSubtitle, DataGroup items) {
        for (int i = 0; i < items.childCount(); i++) {
            PurchaseItem item = (PurchaseItem) items.getChild(i);
            if (item.getSubtitle().equalsIgnoreCase(itemSubtitle)) {
                // Adds the item's quest value as coins and its base price value as bonus points
                // before any quest rewards are applied.
                GameData.getInstance().addCoins(item.getQuestValue());
                GameData.getInstance().addBonusPoints(item.getBasePriceValue());
                Array<Quest3> ls1 = new Array<>();
                Array ls2 = item.getQuest().getRewards();
                for (int j = 0; j < ls2.size; j++) {
                    Quest3 q = (Quest3) ls2.get(j);
                    // quests of type 0 and 1 are not applied here
                    if (q.getType() == 0 || q.getType() == 1) {
                        continue;
                    }
                    ls1.add(q);
                }
                GameData.getInstance().applyQuestRewards(ls1, true);
                SoundManager.playSound(53);
                PlayerInfoData playerInfoData = GameData.getInstance().getPlayerProfile().getProgressSaver();
                // The ad reward is claimed and the boosts shop refreshed only while the player has
                // no coin bonus yet.
                if (!playerInfoData.hasCoinBonus()) {
                    GameData.getInstance().claimAdReward();
                    ShopBoostsScene scene = SceneManager.getSceneByClass(ShopBoostsScene.class);
                    if (scene != null) {
                        scene.refreshCards();
                    }
                }
                EventTracking.onBuyCashSuccessed(item, rewardPending);
                item.onPurchased();
                playerInfoData.onPackPurchased(item);
                // After the grant the item and the progress saver are updated and a cloud save is
                // pushed.
                CloudSaveManager.getInstance().pushDataToCloud(false);
                return item;
            }
        }
        return null;
    }

    public static void showAd(PurchaseItem item, ResponseHandler callback, boolean reward) {
        // An unavailable item returns before any state changes or the overlay is shown.
        if (item.isAvailable()) {
            ToggleState.clearSuppressed();
        } else {
            return;
        }

        rewardPending = reward;
        PlatformListener platform = RGame.getContext().getPlatformListener();
        // Without a platform listener the ad is not bound, but rewardPending has already been
        // updated and the overlay stays hidden.
        if (platform == null) {
            return;
        }
        if (overlay != null) {
            overlay.setVisible(true);
        }
        // The caller's handler, not necessarily the one from getCallback, receives the result for
        // this subtitle.
        platform.bind(item.getSubtitle(), callback);
    }
}
