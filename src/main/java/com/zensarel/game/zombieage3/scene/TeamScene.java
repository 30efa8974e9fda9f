/*
 * Drives the gun roster screen: a scrolling card list on the right, an info panel with stats on
 * the left, and one of three action groups for training, recruiting or speeding up the viewed gun.
 * Showing the scene runs refreshSelection, which rebuilds the list and calls showItem, which then
 * calls setState to pick the group. Purchases and upgrades change GameData balances and gun state,
 * then rebuild through refreshSelection or showItem. A one-second timer feeds onTimerTick and
 * updateProgress, while pendingSwitch, hasUnlockedB and isTutorialDone decide which of the three
 * updateButtons layouts applies.
 */
package com.zensarel.game.zombieage3.scene;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.controller.mapping.ControllerMapping;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.MappingEvent;
import com.zensarel.game.controller.mapping.MappingGroups;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.ui.PressableSprite.PressListener;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.card.card.CharacterCard;
import com.zensarel.game.zombieage3.card.card.CharacterCard2;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.gui.CharacterInfoDisplay;
import com.zensarel.game.zombieage3.gui.CurrencyDiscountHud;
import com.zensarel.game.zombieage3.gui.IconLabelHud;
import com.zensarel.game.zombieage3.gui.MultiTextSprite;
import com.zensarel.game.zombieage3.gui.SkillHubPanel;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.pool.TutorialPointer;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.utils.CardScroller;
import com.zensarel.game.zombieage3.utils.CountdownItem;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.NodeChain;
import com.zensarel.game.zombieage3.utils.NotificationCenter;
import com.zensarel.game.zombieage3.utils.PooledItemList;
import com.zensarel.game.zombieage3.utils.QuestTracker;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeCounter;
import com.zensarel.game.zombieage3.utils.CloudSaveManager;

import callbacks.Callbacks;
import config.DebugFlags;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.util.call.Callback;

/**
 * Every view field is assigned in createScene, and controlMapper is assigned in getFocusManager.
 * setState reads controlMapper, so both must have run before the first refreshSelection or
 * notifyShow.
 */
public class TeamScene extends TabbedScene2 {

    /**
     * Values passed to setState. Each one picks which of weaponGroup, recruitGroup and
     * speedUpGroup is made visible. showItem chooses among them by a fixed precedence.
     */
    private static final int STATE_WEAPON = 0;
    private static final int STATE_RECRUIT = 1;
    private static final int STATE_SPEEDUP = 2;

    /**
     * The left-hand detail view. Its getFrame card is attached to the scene separately, and its
     * isCountdownActive and updateCountdown drive the speed-up state and the timer rebuild.
     */
    private CharacterInfoDisplay infoDisplay;
    /**
     * Scrolling list with one card per ready gun. The count is taken from Gun.getTalentTotal, and
     * bindCard maps each visible index to a gun.
     */
    private CardScroller<CharacterCard> cardList;
    /**
     * Select, train and claim live in weaponGroup, recruit in recruitGroup and speed-up in
     * speedUpGroup. Outfit is attached to the scene itself, so setState's group hiding does not
     * affect it.
     */
    private StateButton speedUpButton, trainButton, outfitButton, recruitButton, selectButton;
    /**
     * Cost labels are recentred over their buttons whenever their state is shown. Their colour
     * compares the cost with the relevant balance.
     */
    private IconLabelHud trainCostLabel, upgradeCostLabel, speedUpCostLabel;
    /**
     * The recruit price label. Unlike the others it also receives getBonusPercent through
     * setQuantity, and its icon switches between cash and coin.
     */
    private CurrencyDiscountHud recruitCostLabel;
    /**
     * Two-text label for training percentage and remaining time. setState hides it on every call,
     * and only updateProgress makes it visible again.
     */
    private MultiTextSprite progressLabel;
    /**
     * Exactly one of these is visible at a time. setState parks the others at the camera's
     * bottom-right corner and hides them.
     */
    private IEntity weaponGroup, recruitGroup, speedUpGroup;
    /**
     * The gun being viewed. It can differ from the selected gun, whose id comes from
     * getBonusCount, and most action methods return early while it is null.
     */
    private Gun currentItem;
    /**
     * Caption on the stats row. The stats panel is placed starting at this text's right end.
     */
    private Text abilitiesText;
    /**
     * Skills display, rewritten by updateStats on every showItem call.
     */
    private SkillHubPanel statsPanel;
    /**
     * Shares select's spot and replaces train and select when the viewed gun reports isMaxed.
     */
    private StateButton claimButton;
    /**
     * True while the viewed gun's getProgress countdown is running. updateProgress does nothing
     * while it is false.
     */
    private boolean trainingActive;
    /**
     * Heading above the panel. setState rewrites it with a name-and-stars, progress, locked or
     * recruit format.
     */
    private Text titleText;
    /**
     * Last state applied by setState. Focus is moved only when a new state differs from this one.
     */
    private int currentState;
    /**
     * Set only by showIdleTabs. onTimerTick, finishSpeedUp and finishRecruit clear it and restore
     * the full layout through updateButtons.
     */
    private boolean pendingSwitch;
    /**
     * Chooses the ad-based speed-up over the paid finishRecruit path in onSpeedUpClicked.
     * showUpgradeCost resets it.
     */
    private boolean speedUpMode;
    /**
     * Focus target wrapping the card list, built in getFocusManager. setState enables it only when
     * no action button can take focus.
     */
    private FocusTarget controlMapper;

    public TeamScene() {
        super(50);
    }

    /**
     * Called by the data source's bindItem whenever a pooled card is assigned to a visible list
     * position.
     */
    private void bindCard(CharacterCard card, int index) {

        Array<Gun> guns = Gun.getAllGuns();
        int actual = 0;
        // Maps a visible card index to its gun by skipping guns that are not ready to play. The
        // bound grows as skips are counted, so every skipped gun pushes the search one slot
        // further. Example: if guns 0 and 2 are not ready, index 1 lands on gun 3.
        for (int j = 0; j <= index + actual; j++) {
            if (!guns.get(j).isReadyToPlay()) {
                actual++;
            }
        }
        // Reads past the end of the list if fewer ready guns exist than index + 1. The data source
        // count set from Gun.getTalentTotal() must therefore not exceed the number of ready guns.
        Gun c = guns.get(index + actual);

        // Hands the gun to the card for display. showItem calls the same method to refresh just
        // the viewed gun's card.
        card.bindQuest(c);
    }

    /**
     * Advances the viewed gun's record countdown by at most one hour per call, and finishes it
     * when an hour or less remains. Example: with 90 minutes left, one call leaves 30 minutes, and
     * a second call finishes the record and rebuilds the view.
     */
    private void finishSpeedUp(boolean notify) {
        final Gun character = currentItem;
        if (character == null) {
            return;
        }

        // Nothing happens unless both the record cost and the remaining record time are positive.
        // That also covers a record which has already finished.
        final int actualCost = character.getRecordScore();
        if (actualCost <= 0) {
            return;
        }

        final long actualTime = character.getRecordTime();
        if (actualTime <= 0) {
            return;
        }

        // each call skips at most one hour of the remaining time
        long real = 60 * 60 * 1000L;
        // The comparison is strict. Exactly one hour remaining takes the finish branch, not the
        // partial skip.
        if (real < actualTime) {
            // When the record counter is null the hour is not subtracted, but the call still
            // reaches the tracking step below.
            TimeCounter c = character.getRecord();
            if (c != null) {
                c.addTime(-real);
            }
        } else {
            // The same sequence finishRecruit uses: markPending, finish the counter, rebuild with
            // the completion animation, refocus, then restore the layout if it is pending.
            character.markPending();

            TimeCounter c = character.getRecord();
            if (c != null) {
                c.finish();
            }

            // The UI is rebuilt with finishAnim set so the card view plays its completion
            // animation once the record is finished.
            showItem(currentItem, true, true);

            // Focus moves to train only if the rebuilt weapon state left it enabled. A gun at max
            // level keeps train disabled, so focus stays where it was.
            if (trainButton.isEnabled()) {
                ControllerMapManager.getInstance().getMap(getSceneId()).focusObject(trainButton);
            }

            // When showIdleTabs has left the scene in its restricted layout, the full button
            // layout is rebuilt here. The flag is then cleared either way.
            if (pendingSwitch) {
                updateButtons();
            }
            pendingSwitch = false;
        }

        // Only the rewarded-ad path passes notify = false and is tracked. The direct finish from
        // onSpeedUpClicked passes true.
        if (!notify) {
            EventTracking.onWatchSpeedUpAds();
        }
    }

    /**
     * Pays getStageCount coins to advance the viewed gun one step. It returns early for a null or
     * max-level gun, and while short of funds it opens the coin purchase popup instead.
     */
    private void trainHero() {

        final Gun character = currentItem;
        if (character == null) {
            return;
        }
        if (character.isAtMaxLevel()) {
            return;
        }

        final int cost = character.getStageCount();
        // The upgrade cost is compared with getMaxCount and then paid with addCoins. A positive
        // shortfall opens the purchase popup instead of charging.
        int notEnough = cost - GameData.getInstance().getMaxCount();
        // Example: a cost of 500 with a balance of 320 gives notEnough 180, so the popup asks for
        // 180 and nothing is charged or advanced.
        if (notEnough > 0) {
            InsufficientFundsPopup popup = SceneManager.getSceneByClass(InsufficientFundsPopup.class);
            // After a purchase the callback calls trainHero again, so the price and balance are
            // rechecked rather than assumed to be covered.
            popup.showNotEnough(notEnough, 0, new Callback<Integer>() {

                @Override
                public void onCallback(Integer buy) {

                    // The purchased value is reported with the tag upgradeHero before the retry.
                    EventTracking.onBuyCoinByCash(buy, "upgradeHero");

                    trainHero();
                }
            }).showChildSceneWithCallback(this, false, null);
            return;
        }
        // While hasUnlockedB is false, the first upgrade records a stat and locks the tabs. That
        // sets pendingSwitch, so the normal layout is restored later by onTimerTick or
        // finishSpeedUp.
        if (!GameData.getInstance().hasUnlockedB()) {
            GameData.getInstance().getPlayerStats().setSlotEnabled(10, false);
            showIdleTabs();
        }
        // The sound, payment and advance happen in this order with no second balance check,
        // because the shortfall test above has already passed.
        SoundManager.playSound(53);
        GameData.getInstance().addCoins(-cost);
        character.advance();
        // The notification uses the remaining time read after advance, so it reflects the
        // countdown as advance left it.
        NotificationCenter.addTrainingNotification(character.getRecord().getRemainingMillis(), character);

        // Rebuilds the list and details because advance may change the gun's state, for
        // example starting a training countdown.
        refreshSelection(true);

    }

    /**
     * Routes a speed-up button press either to the ad or free path (finishSpeedUp) or to the paid
     * path (finishRecruit).
     */
    private void onSpeedUpClicked() {
        // speedUpMode is cleared by showUpgradeCost on every tick while a record cost exists, so
        // in practice this usually falls through to finishRecruit.
        if (speedUpMode) {
            // While the tutorial switch is pending, the speed-up is granted at once without
            // showing an ad.
            if (pendingSwitch) {
                finishSpeedUp(true);
            } else {
                // The callback and quest are set on static AdManager fields before showing the ad.
                // Whichever ad completes next will run this callback.
                if (AdManager.getInstance().hasReadyAd()) {
                    // Both static fields are overwritten on each press, so pressing again before
                    // an ad completes replaces the earlier callback and quest.
                    AdManager.adCallback = new Callbacks.Receiver() {

                        @Override
                        public void onData(Object data) {

                            finishSpeedUp(false);
                        }
                    };
                    AdManager.questManager = Quest3.create(0, 1).withTag("speedup");
                    AdManager.getInstance().tryShowAd(null);
                }
                // The request is tracked even when no ad was ready to show.
                EventTracking.onRequestRewardedAd("speedup");
            }
        } else {
            finishRecruit();
        }
    }

    /**
     * Pays the record cost from the getMinCount balance to finish the viewed gun's record
     * countdown at once, then rebuilds the view like finishSpeedUp.
     */
    private void finishRecruit() {
        final Gun character = currentItem;
        if (character == null) {
            return;
        }

        final int actualCost = character.getRecordScore();

        if (actualCost <= 0) {
            return;
        }

        // Paid from the getMinCount balance through addBonusPoints. A shortfall opens
        // OutOfCashScene with the missing amount and changes nothing.
        int notEnough = actualCost - GameData.getInstance().getMinCount();
        // Read before markPending and finish so the tracked event reports the time that
        // was actually skipped.
        final long actualTime = character.getRecordTime();

        // Example: with a cost of 30 and a balance of 50, notEnough is -20 and the cost is paid.
        // With a balance of 10, notEnough is 20 and OutOfCashScene shows 20.
        if (notEnough <= 0) {
            character.markPending();
            GameData.getInstance().addBonusPoints(-actualCost);
            TimeCounter c = character.getRecord();

            if (c != null) {
                c.finish();
            }

            // The skipped time and cost are tracked before the view is rebuilt.
            EventTracking.onSpeedUp(character, actualTime, actualCost);

            showItem(currentItem, true, true);

            if (trainButton.isEnabled()) {
                ControllerMapManager.getInstance().getMap(getSceneId()).focusObject(trainButton);
            }

            if (pendingSwitch) {
                updateButtons();
            }

            pendingSwitch = false;
        } else {
            OutOfCashScene popup = SceneManager.getSceneByClass(OutOfCashScene.class);
            // No retry callback is passed, unlike the coin popups. When the popup closes,
            // clearChildScene rebuilds the list instead.
            popup.setData(notEnough).showChildSceneWithCallback(this, false, null);
        }

    }

    /**
     * Buys the viewed gun. Cash-priced purchases open OutOfCashScene when short, while coin-priced
     * ones open InsufficientFundsPopup and retry after buying.
     */
    private void recruitItem() {
        final Gun character = currentItem;
        if (character == null) {
            return;
        }

        // Two paths reach a purchase. Either the gun is unlocked for the player's level and bought
        // with getRewardWithBonus, or it has zero stars and is recruited with getStageCount. Any other
        // state does nothing.
        boolean isUnlocked = character.isUnlockedAt(GameData.getInstance().getLevel());
        boolean isNew = character.getStarCount() == 0;

        if (!isUnlocked && !isNew) {
            return;
        }

        // Example: an unlocked gun with zero stars is priced by getRewardWithBonus, because
        // isUnlocked is tested first.
        final int cost;
        if (isUnlocked) {
            cost = character.getRewardWithBonus();
        } else {
            cost = character.getStageCount();
        }

        // Premium or level-unlock purchases use the getMinCount balance. All other recruits use
        // getMaxCount coins and can top up through the purchase popup.
        if (character.isSpecial() || isUnlocked) {
            int notEnough = cost - GameData.getInstance().getMinCount();
            if (notEnough > 0) {
                OutOfCashScene popup = SceneManager.getSceneByClass(OutOfCashScene.class);
                popup.setData(notEnough).showChildSceneWithCallback(this, false, null);
            } else {
                GameData.getInstance().addBonusPoints(-cost);
                // Only the cash branch tracks onStageUnlocked. The coin branch below skips it.
                EventTracking.onStageUnlocked(character);
                character.restoreLevel();
                // The newly bought gun becomes the selected one before the list is refreshed, so
                // refreshSelection shows it as selected.
                GameData.getInstance().setBonusScore(currentItem.getId());
                refreshSelection(false);
                // Each purchase branch ends by backing up stats and pushing to the cloud, so a
                // paid purchase is persisted right away.
                QuestTracker.postStatsToBackup();
                CloudSaveManager.getInstance().pushDataToCloud(false);
            }
        } else {
            int notEnough = cost - GameData.getInstance().getMaxCount();
            if (notEnough > 0) {
                InsufficientFundsPopup popup = SceneManager.getSceneByClass(InsufficientFundsPopup.class);
                popup.showNotEnough(notEnough, 0, new Callback<Integer>() {

                    @Override
                    public void onCallback(Integer buyCoins) {

                        // Retries from the start after coins are bought, so the cost and balance
                        // are evaluated again.
                        recruitItem();
                    }
                }).showChildSceneWithCallback(this, false, null);
            } else {
                // Mirrors the cash branch but pays with addCoins. It also selects the new gun,
                // rebuilds, backs up stats and pushes to the cloud.
                GameData.getInstance().addCoins(-cost);
                character.restoreLevel();
                GameData.getInstance().setBonusScore(currentItem.getId());
                refreshSelection(false);
                QuestTracker.postStatsToBackup();
                CloudSaveManager.getInstance().pushDataToCloud(false);
            }
        }
    }

    /**
     * Recomputes every card's highlight flags, then the select button and frame card, from the
     * getBonusCount id and the viewed gun.
     */
    private void refreshCards() {
        int bonus = GameData.getInstance().getBonusCount();
        int count = cardList.getDataSource().getCount();
        for (int i = 0; i < count; i++) {
            CharacterCard card = cardList.getDataSource().getItem(i);
            // The first flag marks the selected gun (getBonusCount) and the second marks the gun
            // being viewed. Both compare gun ids. Requires currentItem to be non-null.
            card.setSelected(bonus == card.getCharacter().getStageId(), currentItem.getStageId() == card.getCharacter().getStageId());
        }

        // This compares against getId while the loop above compares getGunId. Both forms are read
        // as they stand.
        if (GameData.getInstance().getBonusCount() == currentItem.getId()) {
            Logger.info("MyTeamScene::showInfo() - mWeaponInfoDisplay.isTrainning() = ", infoDisplay.isCountdownActive());
            selectButton.setEnabled(false);
            // The selected gun's card gets its frame only when it is not in training.
            if (infoDisplay.isCountdownActive()) {
                infoDisplay.getFrame().setFrame(false);
            } else {
                infoDisplay.getFrame().setFrame(true);
            }

        } else {
            infoDisplay.getFrame().setFrame(false);
            selectButton.setEnabled(true);
        }

    }

    /**
     * Applies one of three control layouts, chosen by tutorial progress: train only, back only, or
     * everything enabled.
     */
    private void updateButtons() {
        // Clears any focus lock before one of the three layouts is applied. Only the tutorial
        // branches lock focus again.
        FocusManager manager = ControllerMapManager.getInstance().getMap(getSceneId()).setLockOwner(null);
        float spacing;
        // Tutorial step one: everything except the train button is disabled, an arrow points at it
        // and focus is locked to it. Tab regions are swapped to their inactive look.
        if (!GameData.getInstance().hasUnlockedB()) {
            // The arrow is placed left of the button by its own width plus a scaled 10 px gap, and
            // centred vertically on the button.
            spacing = TutorialPointer.getInstance().getArrowWidth() + 10 * RGame.SCALE_FACTOR;
            TutorialPointer.getInstance().showArrowAt(false, 0, true, -spacing, (trainButton.getHeight() / 2 - TutorialPointer.getInstance().getArrowHeight() / 2),
                    trainButton);
            manager.setLockOwner(trainButton);
            rankButton.setEnabled(false);
            optionsButton.setEnabled(false);
            backButton.setEnabled(false);
            cashFrame.setEnabled(false);
            if (shopButton != null) {
                shopButton.setEnabled(false);
            }
            if (outfitButton != null) {
                outfitButton.setEnabled(false);
            }
            speedUpButton.setEnabled(false);

            // In both tutorial layouts, the inactive texture fills the first two region slots and
            // the active texture the third. The normal layout below reverses this.
            gunsTab.setRegions(TextureCache.getRegion("tab_guns_inactive"), TextureCache.getRegion("tab_guns_inactive"), TextureCache.getRegion("tab_guns"));

            boostsTab.setRegions(TextureCache.getRegion("tab_boosts_inactive"), TextureCache.getRegion("tab_boosts_inactive"), TextureCache.getRegion("tab_boosts"));

            backupTab.setRegions(TextureCache.getRegion("tab_backup_inactive"), TextureCache.getRegion("tab_backup_inactive"), TextureCache.getRegion("tab_backup"));

            bikeTab.setRegions(TextureCache.getRegion("tab_bike_inactive"), TextureCache.getRegion("tab_bike_inactive"), TextureCache.getRegion("tab_bike"));

            gunsTab.setEnabled(false);
            boostsTab.setEnabled(false);
            backupTab.setEnabled(false);
            bikeTab.setEnabled(false);
            cardList.setTouchEnabled(false);
        } else if (!GameData.getInstance().isTutorialDone()) {
            // The offset is mirrored from step one, and is positive here: back's width plus a
            // scaled 10 px gap.
            spacing = backButton.getWidth() + 10 * RGame.SCALE_FACTOR;
            TutorialPointer.getInstance().showArrowAt(true, 0, true, spacing, (backButton.getHeight() / 2 - TutorialPointer.getInstance().getArrowHeight() / 2),
                    backButton);
            manager.setLockOwner(backButton);
            rankButton.setEnabled(false);
            optionsButton.setEnabled(false);
            trainButton.applyEnabled(false);
            cashFrame.setEnabled(false);
            if (shopButton != null) {
                shopButton.setEnabled(false);
            }
            if (outfitButton != null) {
                outfitButton.setEnabled(false);
            }
            speedUpButton.setEnabled(false);
            backButton.setEnabled(true);
            gunsTab.setRegions(TextureCache.getRegion("tab_guns_inactive"), TextureCache.getRegion("tab_guns_inactive"), TextureCache.getRegion("tab_guns"));

            boostsTab.setRegions(TextureCache.getRegion("tab_boosts_inactive"), TextureCache.getRegion("tab_boosts_inactive"), TextureCache.getRegion("tab_boosts"));

            backupTab.setRegions(TextureCache.getRegion("tab_backup_inactive"), TextureCache.getRegion("tab_backup_inactive"), TextureCache.getRegion("tab_backup"));

            bikeTab.setRegions(TextureCache.getRegion("tab_bike_inactive"), TextureCache.getRegion("tab_bike_inactive"), TextureCache.getRegion("tab_bike"));

            gunsTab.setEnabled(false);
            boostsTab.setEnabled(false);
            backupTab.setEnabled(false);
            bikeTab.setEnabled(false);

            cardList.setTouchEnabled(false);
        } else {

            // Normal layout: chrome, tabs and list touch are re-enabled. Speed-up and train are
            // enabled only when their group is showing, and train only below max level.
            rankButton.setEnabled(true);
            optionsButton.setEnabled(true);
            backButton.setEnabled(true);
            cashFrame.setEnabled(true);
            if (shopButton != null) {
                shopButton.setEnabled(true);
            }
            if (outfitButton != null) {
                outfitButton.setEnabled(true);
            }

            gunsTab.setRegions(TextureCache.getRegion("tab_guns"), TextureCache.getRegion("tab_guns"), TextureCache.getRegion("tab_guns_inactive"));

            boostsTab.setRegions(TextureCache.getRegion("tab_boosts"), TextureCache.getRegion("tab_boosts"), TextureCache.getRegion("tab_boosts_inactive"));

            backupTab.setRegions(TextureCache.getRegion("tab_backup"), TextureCache.getRegion("tab_backup"), TextureCache.getRegion("tab_backup_inactive"));

            bikeTab.setRegions(TextureCache.getRegion("tab_bike"), TextureCache.getRegion("tab_bike"), TextureCache.getRegion("tab_bike_inactive"));

            gunsTab.setEnabled(true);
            boostsTab.setEnabled(true);
            backupTab.setEnabled(true);
            bikeTab.setEnabled(true);

            cardList.setTouchEnabled(true);
            if (speedUpGroup.isVisible()) {
                speedUpButton.setEnabled(true);
            }

            if (weaponGroup.isVisible()) {
                // This branch reads currentItem, so the weapon group must only be visible while a
                // gun is being viewed.
                if (!currentItem.isAtMaxLevel()) {
                    trainButton.applyEnabled(true);
                }
            }

        }

    }

    /**
     * Rebuilds the card list and detail view for the viewed gun, or for the selected gun when
     * nothing is viewed. playSFX is passed through to showItem.
     */
    private void refreshSelection(boolean playSFX) {

        // Looked up once, because it serves as the fallback both for a viewed gun that is no
        // longer ready and for a null viewed gun.
        final Gun bonus = Gun.findGunById(GameData.getInstance().getBonusCount());
        // If the viewed gun is no longer ready to play, the view falls back to the selected gun.
        if (currentItem != null) {
            if (!currentItem.isReadyToPlay()) {
                currentItem = bonus;
            }
        }

        Gun toShow;
        // The scroll offset is saved before reset and restored afterwards, so rebuilding the list
        // does not jump the view.
        float pos = cardList.getContent().getY();
        // Example: if currentItem is null and getBonusCount returns 3, the gun from findGunById(3)
        // is shown and its card becomes the selected index.
        if (currentItem != null) {
            toShow = currentItem;
        } else {
            toShow = bonus;
        }

        // The count is set again because the number of cards can change after a purchase or
        // upgrade.
        cardList.getDataSource().setCount(Gun.getTalentTotal());
        cardList.reset();
        cardList.scrollToY(pos, false);

        // showItem runs after the list rebuild, so its highlight pass covers the new card set.
        showItem(toShow, playSFX, false);
        onCardsUpdated();

        PooledItemList<CharacterCard> source = cardList.getDataSource();
        int count = source.getCount();
        for (int i = 0; i < count; i++) {
            CharacterCard card = source.getItem(i);
            // Compares by reference. This relies on Gun instances being the shared objects
            // returned by Gun.getAllGuns and findGunById.
            if (card.getCharacter() == toShow) {
                // Only the first matching card is selected. If the shown gun has no card, the
                // selected index is left as it was.
                cardList.setSelectedIndex(i);
                break;
            }
        }

        // Focus is only dropped from the list when snapping is off.
        if (!cardList.isSnapEnabled()) {
            cardList.clearFocus();
        }
    }

    /**
     * Every group is first hidden, moved off-screen to the camera's bottom-right corner and
     * disabled. The chosen group is then shown at 0,0, so exactly one action group is visible at a
     * time.
     */
    private void setState(int state, final Gun character) {
        IEntity group = null;

        weaponGroup.setVisible(false);
        recruitGroup.setVisible(false);
        speedUpGroup.setVisible(false);

        selectButton.setEnabled(false);
        trainButton.setEnabled(false);
        recruitButton.setEnabled(false);
        speedUpButton.setEnabled(false);

        weaponGroup.setPosition(RGame.CAMERA_WIDTH, RGame.CAMERA_HEIGHT);
        recruitGroup.setPosition(RGame.CAMERA_WIDTH, RGame.CAMERA_HEIGHT);
        speedUpGroup.setPosition(RGame.CAMERA_WIDTH, RGame.CAMERA_HEIGHT);
        progressLabel.setVisible(false);
        // Reset on every state change. It is recomputed from the countdown near the end of this
        // method.
        trainingActive = false;

        Logger.info("MyTeamScene::setState() - state = ", state);

        switch (state) {
            // Weapon state, for a gun with stars and no running countdown.
            case STATE_WEAPON:
                group = weaponGroup;
                TextUtils.setTextFormatted(titleText, RES.weapon_name_format, character.getName(), character.getStarCount());
                // At max level only the train cost label, train and claim are changed. The
                // visibility of select, outfit and train keeps its previous values.
                if (character.isAtMaxLevel()) {
                    trainCostLabel.setVisible(false);
                    trainButton.setEnabled(false);
                    claimButton.setVisible(false);
                } else {

                    // When maxed, the claim button replaces train and select in the same spot, and
                    // outfit is hidden as well.
                    boolean isMaxed = currentItem.isMaxed();

                    trainButton.setVisible(!isMaxed);
                    selectButton.setVisible(!isMaxed);
                    trainCostLabel.setVisible(!isMaxed);
                    claimButton.setVisible(isMaxed);
                    outfitButton.setVisible(!isMaxed);

                    // During tutorial step two, train shows as active but cannot be pressed.
                    if (GameData.getInstance().hasUnlockedB() && !GameData.getInstance().isTutorialDone()) {
                        trainButton.setEnabled(true);
                        trainButton.applyEnabled(false);
                    } else {
                        trainButton.setEnabled(true);
                    }

                    int cost = character.getStageCount();
                    // The colour compares the coin cost with the getMaxCount balance, the same
                    // balance trainHero charges.
                    trainCostLabel.setValueAndColor(cost, IconLabelHud.pickColor(cost, GameData.getInstance().getMaxCount()));
                    // Centres the cost label horizontally over the train button and places it just
                    // above.
                    trainCostLabel.setPosition(trainButton.getX() + (trainButton.getWidth() - trainCostLabel.getWidth()) * 0.5f, trainButton.getY() - trainCostLabel.getHeight());
                }
                // Select is disabled when the viewed gun is already the selected one. This applies
                // whether or not the gun is at max level.
                selectButton.setEnabled(GameData.getInstance().getBonusCount() != character.getId());
                break;

            case STATE_RECRUIT:
                group = recruitGroup;

                // Uses the same test as recruitItem, so the icon and price shown match what a
                // press would charge.
                boolean isUnlocked = character.isUnlockedAt(GameData.getInstance().getLevel());

                if (isUnlocked) {
                    recruitCostLabel.setIcon("i_cash2");
                    int cost = character.getRewardWithBonus();
                    // A non-positive unlock cost means the gun cannot be bought here. Only the
                    // locked title is shown and no group is made visible.
                    if (cost <= 0) {
                        TextUtils.setTextFormatted(titleText, RES.locked_format, character.getName());
                        group = null;
                    } else {
                        int color = IconLabelHud.pickColor(cost, GameData.getInstance().getMinCount());
                        recruitCostLabel.setQuantity(cost, character.getBonusPercent(), color);
                        // A negative lock state shows the recruit artwork and the countdown
                        // progress in the title. Other values show the unlock artwork.
                        if (character.getBonusPercent() < 0) {
                            recruitButton.setTextures(EntityHelper.loadRegion("b_recruit"), EntityHelper.loadRegion("b_recruit_hold"));
                            TextUtils.setTextFormatted(titleText, RES.weapon_name_format, character.getName(), character.getProgress().getProgress());

                        } else {
                            recruitButton.setTextures(EntityHelper.loadRegion("b_unlock"), EntityHelper.loadRegion("b_unlock_hold"));
                            TextUtils.setTextFormatted(titleText, RES.locked_format, character.getName());
                        }
                    }

                    // Runs for every unlocked gun, including the locked case with a non-positive
                    // cost.
                    infoDisplay.getFrame().setSelected(isUnlocked, character);
                } else {
                    // For a gun that is not unlocked, the price comes from getStageCount, in cash
                    // for special guns and in coins otherwise, matching recruitItem's balances.
                    int cost = character.getStageCount();
                    int color;
                    if (character.isSpecial()) {
                        recruitCostLabel.setIcon("i_cash2");
                        color = IconLabelHud.pickColor(cost, GameData.getInstance().getMinCount());
                    } else {
                        recruitCostLabel.setIcon("i_coin2");
                        color = IconLabelHud.pickColor(cost, GameData.getInstance().getMaxCount());
                    }
                    recruitCostLabel.setQuantity(cost, character.getBonusPercent(), color);

                    recruitButton.setTextures(EntityHelper.loadRegion("b_recruit"), EntityHelper.loadRegion("b_recruit_hold"));
                    TextUtils.setTextFormatted(titleText, RES.recruit_format, character.getName());
                }

                // Centres the cost label horizontally on the recruit button. Only the x position
                // changes. The y set at creation is kept.
                recruitCostLabel.setX(recruitButton.getX() + (recruitButton.getWidth() - recruitCostLabel.getWidth()) * 0.5f);

                if (currentItem.getBonusPercent() != 0) {
                    infoDisplay.getFrame().setSelected(false, null);
                    infoDisplay.getFrame().updateStars(currentItem.getThreshold(currentItem.getProgress().getProgress()),
                            currentItem.getMaxScore());
                }
                recruitButton.setEnabled(true);

                break;
            case STATE_SPEEDUP:
                group = speedUpGroup;
                speedUpButton.setEnabled(true);
                TextUtils.setTextFormatted(titleText, RES.weapon_name_format, character.getName(), character.getStarCount());
                // Calling with 0 refreshes the speed-up cost label at once instead of waiting for
                // the next 1 s timer tick.
                onTimerTick(0);
                break;
        }
        // group is null only in the recruit case with a non-positive unlock cost, which leaves all
        // three groups hidden.
        if (group != null) {
            group.setVisible(true);
            group.setPosition(0, 0);
        }

        // progress label
        final TimeCounter counter = character.getProgress();
        // A gun with stars whose countdown is still running has that countdown force-finished
        // here. updateProgress then sees no active training.
        trainingActive = (counter != null && (counter.getRemainingMillis() > 0));

        if (trainingActive) {
            if (character.getStarCount() > 0) {
                counter.finishIfExpired();
                trainingActive = false;
            }
            // updateProgress(0) acts only while trainingActive is still true, so for a gun with
            // stars this call does nothing.
            updateProgress(0);
        }

        // Focus moves only on a real state change, and never while the card list is snapping. The
        // first enabled button among select, train, speed-up and recruit gets focus, otherwise
        // back.
        if (!cardList.isSnapEnabled() && (currentState != state)) {
            currentState = state;
            ControllerMapManager.getInstance().getMap(getSceneId()).focusObject(selectButton.isEnabled() ? selectButton : trainButton.isEnabled() ? trainButton
                    : speedUpButton.isEnabled() ? speedUpButton : recruitButton.isEnabled() ? recruitButton : backButton);
        }

        // The card-list focus target is enabled only when no action button can take focus.
        controlMapper
                .setEnabled(!(selectButton.isEnabled() || trainButton.isEnabled() || recruitButton.isEnabled() || speedUpButton.isEnabled()));
    }

    /**
     * Makes c the viewed gun and rebuilds the outfit button, info panel, stats, action state and
     * card highlights. c must be non-null. finishAnim primes the frame's completion animation.
     */
    private void showItem(final Gun c, boolean playSFX, boolean finishAnim) {
        currentItem = c;

        // A gun unlocked for the current level is still for sale, so the outfit button is hidden
        // for it.
        boolean isAtLaunchSpot = c.isUnlockedAt(GameData.getInstance().getLevel());

        if (outfitButton != null) {
            // Outfit is shown only when the gun has a non-empty upgrade set, the same check its
            // press handler repeats.
            outfitButton.setVisible(!isAtLaunchSpot && currentItem.getUpgradeSet() != null && currentItem.getUpgradeSet().getNodeCount() > 0);
        }

        Logger.error("MyTeamScene::showInfo() - RGame.CAMERA_RATIO = ", RGame.CAMERA_RATIO);

        // Wide screens, with a camera ratio of 1.75 or more, use the compact info layout.
        infoDisplay.setCompact(RGame.CAMERA_RATIO >= 1.75f);

        infoDisplay.getFrame().setPendingAnimation(finishAnim);
        infoDisplay.setInfo(currentItem, playSFX);

        updateStats(c);

        // The state follows a fixed precedence: for sale or starless means recruit, training means
        // speed-up, anything else means weapon.
        if (isAtLaunchSpot || c.getStarCount() == 0) {
            setState(STATE_RECRUIT, currentItem);
        } else if (infoDisplay.isCountdownActive()) {
            setState(STATE_SPEEDUP, currentItem);
        } else {
            setState(STATE_WEAPON, currentItem);
        }

        int bonus = GameData.getInstance().getBonusCount();
        int count = cardList.getDataSource().getCount();
        for (int i = 0; i < count; i++) {
            CharacterCard card = cardList.getDataSource().getItem(i);
            // Only the shown gun's card is rebound. The other cards just have their highlight
            // flags updated.
            if (card.getCharacter() == c) {
                card.bindQuest(c);
            }
            // Uses the same flag pair as refreshCards: the first marks the selected gun, the
            // second the viewed one, both compared by stage id.
            card.setSelected(bonus == card.getCharacter().getStageId(), currentItem.getStageId() == card.getCharacter().getStageId());
        }
    }

    private void onCardsUpdated() {

    }

    /**
     * Refreshes the red progress label while trainingActive is true. When the countdown ends it
     * stops and rebuilds the selection.
     */
    private void updateProgress(float dt) {
        if (trainingActive) {
            Gun character = currentItem;
            if (character == null) {
                return;
            }

            CountdownItem counter = character.getProgress();
            if (counter == null) {
                return;
            }

            // When the countdown reaches zero, the whole selection is rebuilt so the card moves
            // out of its training state.
            if (counter.getRemainingMillis() > 0) {
                progressLabel.setVisible(true);
                // Shows the percentage and the remaining time side by side, for example "40%" next
                // to the time text.
                progressLabel.setTexts(TextUtils.format("%d%%", counter.getValue()), counter.getTimeText());
            } else {
                // Cleared before the rebuild. The setState call inside refreshSelection then
                // recomputes it from the new state.
                trainingActive = false;
                refreshSelection(false);
            }
        }
    }

    /**
     * Passes the gun's talents and level to the skills panel.
     */
    private void updateStats(Gun item) {
        statsPanel.showSkills(item.getTalents(), item.getLevel());
    }

    /**
     * Shows the speed-up cost, priced by getRecordScore, and hides the upgrade cost label when one
     * exists.
     */
    private void showUpgradeCost(Gun item) {
        // Cleared on every call, so onSpeedUpClicked takes the finishRecruit path whenever a
        // record cost exists.
        speedUpMode = false;

        {
            int cost = item.getRecordScore();
            // The cost label colour reflects whether the getMinCount balance covers the cost.
            speedUpCostLabel.setValueAndColor(cost, IconLabelHud.pickColor(cost, GameData.getInstance().getMinCount()));
            // Centred horizontally over speed-up, the same way as the train and recruit labels.
            speedUpCostLabel.setX(speedUpButton.getX() + (speedUpButton.getWidth() - speedUpCostLabel.getWidth()) * 0.5f);

            if (upgradeCostLabel != null) {
                upgradeCostLabel.setVisible(false);
            }

            speedUpCostLabel.setVisible(true);
        }

    }

    /**
     * Runs every second from the scene's timer, and once with 0 from the speed-up branch of
     * setState.
     */
    private void onTimerTick(float dt) {

        // A true return means training just ended, so the details are rebuilt with the completion
        // animation.
        if (infoDisplay.updateCountdown(dt)) {
            showItem(currentItem, true, true);
        }

        Gun character = currentItem;
        if (character != null) {
            // Refreshed on every tick while a record cost exists, which keeps the price colour
            // current as balances change.
            if (character.getRecordScore() > 0) {
                showUpgradeCost(currentItem);
            }
        }

        // Restores the normal layout once training has ended, if showIdleTabs put the scene into
        // its restricted state.
        if (!infoDisplay.isCountdownActive() && pendingSwitch) {
            pendingSwitch = false;
            updateButtons();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        infoDisplay.getFrame().reset();
    }

    /**
     * Switches to the restricted layout used after the first tutorial upgrade. Chrome, tabs and
     * list touch are disabled, and speed-up is the one action left enabled.
     */
    public void showIdleTabs() {
        rankButton.setEnabled(false);
        optionsButton.setEnabled(false);
        backButton.setEnabled(false);
        cashFrame.setEnabled(false);
        if (shopButton != null) {
            shopButton.setEnabled(false);
        }
        speedUpButton.setEnabled(true);
        if (outfitButton != null) {
            outfitButton.setEnabled(false);
        }

        gunsTab.setRegions(TextureCache.getRegion("tab_guns_inactive"), TextureCache.getRegion("tab_guns_inactive"), TextureCache.getRegion("tab_guns"));

        boostsTab.setRegions(TextureCache.getRegion("tab_boosts_inactive"), TextureCache.getRegion("tab_boosts_inactive"), TextureCache.getRegion("tab_boosts"));

        backupTab.setRegions(TextureCache.getRegion("tab_backup_inactive"), TextureCache.getRegion("tab_backup_inactive"), TextureCache.getRegion("tab_backup"));

        bikeTab.setRegions(TextureCache.getRegion("tab_bike_inactive"), TextureCache.getRegion("tab_bike_inactive"), TextureCache.getRegion("tab_bike"));

        gunsTab.setEnabled(false);
        boostsTab.setEnabled(false);
        backupTab.setEnabled(false);
        bikeTab.setEnabled(false);

        cardList.setTouchEnabled(false);
        // Marks that the normal button layout must be restored after the tutorial training
        // finishes.
        pendingSwitch = true;
    }

    @Override
    public void notifyShow(boolean backward, Callback<Void> pOnShowCallback) {
        // Content is refreshed before the super call shows the scene, and buttons are laid out
        // after it.
        refreshSelection(false);
        cardList.updateVisibility(true);
        super.notifyShow(backward, pOnShowCallback);

        updateButtons();

        // Initial focus is set only in the non-tabbed layout. The list's focus is dropped in every
        // case.
        if (!TabbedScene.isSwitching()) {
            // The outer check means a button is always found here, so the chain never reaches its
            // back-button fallback. The order matches setState: select, train, speed-up, recruit.
            if (selectButton.isEnabled() || trainButton.isEnabled() || recruitButton.isEnabled() || speedUpButton.isEnabled()) {
                ControllerMapManager.getInstance().getMap(getSceneId())
                        .focusObject(selectButton.isEnabled() ? selectButton : trainButton.isEnabled() ? trainButton
                                : speedUpButton.isEnabled() ? speedUpButton : recruitButton.isEnabled() ? recruitButton : backButton);
            }
        }
        cardList.clearFocus();
    }

    /**
     * Scrolls the list to the item's card and makes the item the viewed gun. notifyShow's
     * refreshSelection then shows it, because currentItem takes priority over the selected gun.
     */
    public TeamScene setCurrentItem(Gun item, boolean refresh) {
        // Falls back to the first card when item is null or not found in the list.
        int index = 0;
        if (item != null) {
            PooledItemList<CharacterCard> list = cardList.getDataSource();
            int count = list.getCount();
            for (int i = 0; i < count; i++) {
                CharacterCard element = list.getItem(i);
                // Matches by getId rather than by reference.
                if (element.getCharacter().getId() == item.getId()) {
                    index = i;
                    break;
                }
            }
        }

        cardList.scrollToIndex(index);

        // Stored even when null, which makes the next refreshSelection fall back to the selected
        // gun.
        this.currentItem = item;
        if (refresh) {
            // With refresh set, item must be non-null or this throws.
            item.markViewed();
        }

        return this;
    }

    @Override
    public void back() {
        // Back does nothing while the back button is animating or disabled, which is the case
        // during tutorial step one.
        if (backButton.getEntityModifierCount() <= 0 && backButton.isEnabled()) {
        } else {
            return;
        }
        // Result code 20 returns to scene 10 instead of the caller. Code 17 refreshes the mission
        // detail buttons before returning.
        if (getResultCode() == 20) {
            SceneManager.showSceneById(10);
        } else {
            if (getResultCode() == 17) {
                SceneManager.getSceneByClass(MissionDetailScene.class).updateButtons(true);
            }

            // Any other result code is used directly as the id of the scene to return to.
            SceneManager.showSceneById(getResultCode());
        }
    }

    @Override
    public void clearChildScene() {
        super.clearChildScene();
        // A child popup, such as a purchase or skin selection, may have changed balances or the
        // gun, so the list is rebuilt on return.
        refreshSelection(false);
    }

    /**
     * Builds every view, button, group, the card list and the one-second timer. All positions
     * scale with RGame.SCALE_FACTOR.
     */
    @Override
    protected void createScene() {
        infoDisplay = new CharacterInfoDisplay();
        IEntity panel = infoDisplay.getRoot();
        // The negative z-indexes keep the panel (-5), progress label (-3) and list (-2) behind
        // other children once sortChildren runs at the end.
        panel.setZIndex(-5);

        this.attachChild(panel);

        // The frame card is attached to the scene directly, not to the panel, so it is positioned
        // on its own.
        CharacterCard2 cardView = infoDisplay.getFrame();
        this.attachChild(cardView);

        // -1 matches no state, so the first setState call always moves focus.
        currentState = -1;
        cardView.setPosition(30 * RGame.SCALE_FACTOR, 135 * RGame.SCALE_FACTOR);
        // The panel starts 93 scaled px to the right of the card's right edge and 36 scaled px
        // below the card's top.
        panel.setPosition(cardView.getX() + cardView.getWidth() + 93 * RGame.SCALE_FACTOR, cardView.getY() + 36 * RGame.SCALE_FACTOR);

        // Narrower screens, with a camera ratio below 1.7, pull the card and panel slightly left.
        if (RGame.CAMERA_RATIO < 1.7) {
            cardView.setPosition(22.5f * RGame.SCALE_FACTOR, 135 * RGame.SCALE_FACTOR);
            panel.setPosition(cardView.getX() + cardView.getWidth() + 85.5f * RGame.SCALE_FACTOR, cardView.getY() + 36 * RGame.SCALE_FACTOR);
        }

        titleText = EntityHelper.createTextColored("", 50, FontManager.getFont("font60.fnt"), this, 0);
        titleText.setPosition(panel.getX() - 60 * RGame.SCALE_FACTOR, cardView.getY() - 6 * RGame.SCALE_FACTOR);

        SizedFont font = FontManager.getFont("font50.fnt");
        abilitiesText = EntityHelper.createTextAutoSizeColored(RES.hero_abilities, font, this, 0);
        abilitiesText.setPosition(cardView.getX() - 3 * RGame.SCALE_FACTOR, RGame.CAMERA_HEIGHT - 138 * RGame.SCALE_FACTOR);

        statsPanel = new SkillHubPanel(3, this);
        // The stats panel begins where the abilities caption ends, 21 scaled px higher (159
        // against 138 from the bottom).
        statsPanel.setPosition(abilitiesText.getX() + abilitiesText.getWidth(), RGame.CAMERA_HEIGHT - 159 * RGame.SCALE_FACTOR);
        attachChild(statsPanel);

        attachChild(weaponGroup = new Entity());

        // Select stores the viewed gun's id as the selected gun through setBonusScore. It disables
        // itself until the rebuild's setState sets it again.
        selectButton = EntityHelper.createImageButton("b_select.png", "b_select_hold.png", "b_selected.png", weaponGroup, this, new PressListener() {

            @Override
            public void onPressed(PressableSprite button) {
                if (currentItem != null) {
                    button.setEnabled(false);
                    GameData.getInstance().setBonusScore(currentItem.getId());
                    refreshSelection(false);
                }
            }
        });
        // Action buttons are right-aligned 18 scaled px to the left of the card list column, which
        // is panelWidth wide at the screen's right edge.
        selectButton.setX(RGame.CAMERA_WIDTH - panelWidth - 18 * RGame.SCALE_FACTOR - selectButton.getWidth());
        selectButton.setY(RGame.CAMERA_HEIGHT - 116 * RGame.SCALE_FACTOR);

        // Claim is gated on a rewarded ad. When the ad completes, fuse(false) runs on the viewed
        // gun and the list is rebuilt. The request is tracked either way.
        claimButton = EntityHelper.createImageButton("b_claim2.png", "b_claim2_hold.png", "b_claimed.png", weaponGroup, this, new PressListener() {

            @Override
            public void onPressed(PressableSprite button) {
                if (currentItem != null) {
                    if (AdManager.getInstance().hasReadyAd()) {
                        AdManager.adCallback = new Callbacks.Receiver() {

                            @Override
                            public void onData(Object data) {
                                currentItem.fuse(false);
                                refreshSelection(false);
                            }
                        };
                        AdManager.questManager = Quest3.create(0, 1).withTag("unlock");
                        AdManager.getInstance().tryShowAd(null);
                    }
                    EventTracking.onRequestRewardedAd("unlock");
                }
            }
        });
        claimButton.setPosition(selectButton);

        trainButton = EntityHelper.createImageButton("b_train", "b_train_hold", "b_max", weaponGroup, this, new PressListener() {

            @Override
            public void onPressed(PressableSprite button) {
                trainHero();
            }
        });
        trainButton.setX(RGame.CAMERA_WIDTH - panelWidth - 18 * RGame.SCALE_FACTOR - trainButton.getWidth());
        // Train sits 46 scaled px above select, at 162 against 116 from the bottom.
        trainButton.setY(RGame.CAMERA_HEIGHT - 162 * RGame.SCALE_FACTOR);

        trainCostLabel = IconLabelHud.createFromIcon("i_coin2.png", font, 0, 3 * RGame.SCALE_FACTOR, weaponGroup);
        // This is only the starting spot. setState recentres the label over the train button each
        // time the weapon state is shown.
        trainCostLabel.setPosition(trainButton.getX(), trainButton.getY() - 30 * RGame.SCALE_FACTOR);

        // Attached to the scene, not to a group, so it is not hidden by setState. Its visibility
        // is set separately in showItem and the weapon state.
        outfitButton = EntityHelper.createImageButton("b_outfit", "b_outfit_hold", "b_outfit_hold", this, this, new PressListener() {

            @Override
            public void onPressed(PressableSprite button) {
                if (currentItem != null) {
                    NodeChain set = currentItem.getUpgradeSet();
                    if (set != null && set.getNodeCount() > 0) {
                        SceneManager.getSceneByClass(SkinSelectScene.class)
                                .bindPlayer(currentItem).showChildScene(TeamScene.this, true);
                    }
                }
            }
        });
        outfitButton.setPosition(RGame.CAMERA_WIDTH - panelWidth - 18 * RGame.SCALE_FACTOR - outfitButton.getWidth(), 119 * RGame.SCALE_FACTOR);

        attachChild(recruitGroup = new Entity());

        recruitButton = EntityHelper.createImageButtonShort("b_recruit.png", "b_recruit_hold.png", recruitGroup, this, new PressListener() {

            @Override
            public void onPressed(PressableSprite button) {
                recruitItem();
            }
        });
        // Recruit reuses select's position, so the main buttons of the groups overlap and setState
        // makes one group visible.
        recruitButton.setPosition(selectButton);

        // Unlike the other cost labels, this one is built detached and attached to recruitGroup
        // afterwards.
        recruitCostLabel = CurrencyDiscountHud.createFromText("i_cash2.png", font, 0);
        recruitCostLabel.setSpacing(3 * RGame.SCALE_FACTOR);
        recruitGroup.attachChild(recruitCostLabel);
        recruitCostLabel.setPosition(recruitButton.getX(), recruitButton.getY() - 30 * RGame.SCALE_FACTOR);

        attachChild(speedUpGroup = new Entity());

        speedUpButton = EntityHelper.createImageButtonShort("b_speedup.png", "b_speedup_hold.png", speedUpGroup, this, new PressListener() {

            @Override
            public void onPressed(PressableSprite button) {
                onSpeedUpClicked();
            }
        });
        // Speed-up takes train's spot, so its cost label lines up 30 scaled px above it.
        speedUpButton.setPosition(trainButton);

        speedUpCostLabel = IconLabelHud.createFromIcon("i_cash2.png", font, 0, 3 * RGame.SCALE_FACTOR, speedUpGroup);
        speedUpCostLabel.setPosition(speedUpButton.getX(), speedUpButton.getY() - 30 * RGame.SCALE_FACTOR);

        // The pooled source creates cards on demand with the default avatar and binds each through
        // bindCard.
        PooledItemList<CharacterCard> source = new PooledItemList<CharacterCard>() {

            @Override
            protected void bindItem(CharacterCard item, int index) {

                bindCard(item, index);
            }

            @Override
            protected CharacterCard newItem() {

                return new CharacterCard(TextureCache.getRegion("mc0_avatar_default.png"), panelWidth);
            }
        };

        // Initial card count. refreshSelection sets it again on every rebuild.
        source.setCount(Gun.getTalentTotal());
        // The list height matches the divider sprite height set below.
        cardList = new CardScroller<CharacterCard>(panelWidth, listTop + 4.5f * RGame.SCALE_FACTOR, RGame.vbo) {

            @Override
            protected void onItemSelected(float x, float y, int index, CharacterCard card) {

                card.getCharacter().markViewed();
                showItem(card.getCharacter(), true, false);
                // Gun types 1 and 2 play a different selection sound from the other types.
                if (card.getCharacter().getGunType() == 1 || card.getCharacter().getGunType() == 2) {
                    SoundManager.playSound(28);
                } else {
                    SoundManager.playSound(31);
                }
            }

            @Override
            public void initLayout() {
                // One card per line, with no margins or gaps.
                leftMargin = 0;
                topMargin = 0;
                horizontalGap = 0;
                itemsPerLine = 1;
                orientation = 1;
            }
        };

        cardList.setDataSource(source);
        attachChild(cardList);
        // Corner highlight marks sized to one card: panelWidth by the avatar height.
        FocusTarget.addCornerMarks(cardList, EntityHelper.loadRegion("corner_hl.png"), panelWidth,
                TextureCache.getRegion("mc0_avatar_default.png").getHeight(), 3 * RGame.SCALE_FACTOR, 2 * RGame.SCALE_FACTOR);

        Sprite shader = EntityHelper.createSpriteOn("line_3", this);
        shader.setHeight(listTop + 4.5f * RGame.SCALE_FACTOR);
        // The divider's left edge sits panelWidth from the screen's right edge, 107 scaled px
        // down.
        shader.setPosition(RGame.CAMERA_WIDTH - 0 * shader.getWidth() - panelWidth, 107 * RGame.SCALE_FACTOR);

        // The list starts half a divider width to the right of that edge, 2 scaled px above the
        // divider.
        cardList.setPosition(RGame.CAMERA_WIDTH - panelWidth + shader.getWidth() * 0.5f, 105 * RGame.SCALE_FACTOR);
        cardList.setupGestures(RGame.getContext());
        cardList.registerTouchArea(this);
        cardList.setZIndex(-2);
        // Culling skips drawing cards scrolled out of view.
        cardList.setCullingEnabled(true);

        // Fires every second. The timer is reset first so it keeps repeating, then passes the
        // elapsed time to both updates.
        registerUpdateHandler(new TimerHandler(1, new ITimerCallback() {

            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                pTimerHandler.reset();
                onTimerTick(pTimerHandler.getTimerSecondsElapsed());
                updateProgress(pTimerHandler.getTimerSecondsElapsed());
            }
        }));

        SizedFont font1 = FontManager.getFont("font50.fnt");
        SizedFont font2 = FontManager.getFont("font40.fnt");

        progressLabel = MultiTextSprite.createWithTwoTexts("red_label_1", font1, font2, this, 0, 85 * RGame.SCALE_FACTOR, 40 * RGame.SCALE_FACTOR);
        // The progress label sits at the list's top-left corner and extends leftward from it.
        progressLabel.setPosition(cardList.getX() - progressLabel.getWidth(), cardList.getY());
        progressLabel.setZIndex(-3);

        if (DebugFlags.isShareEnabled()) {
            StateButton m_share = EntityHelper.createImageButtonShort("b_share", "b_share_hold", this, this, new PressListener() {

                @Override
                public void onPressed(PressableSprite button) {
                }
            });

            m_share.setPosition(RGame.CAMERA_WIDTH - 24 * RGame.SCALE_FACTOR - m_share.getWidth(), 57 * RGame.SCALE_FACTOR);
            m_share.setAlpha(0);
        }

        sortChildren(true);
        pendingSwitch = false;

    }

    /**
     * Extends the base focus map in this order: four single-button action sections, a card-list
     * section, list key callbacks, then a back section. controlMapper is assigned here.
     */
    @Override
    public FocusManager getFocusManager() {
        FocusManager manager = super.getFocusManager();
        // Shared by the four action buttons. Only canHandleKey does anything.
        FocusTarget.FocusListener listener = new FocusTarget.FocusListener() {

            @Override
            public void onEnter(Boolean backward, int mode) {

            }

            @Override
            public boolean canHandleKey(boolean isDown, int keyCode) {
                // On the default-mode key, focus jumps to the card list, but the key is still
                // reported as unhandled.
                if (isDown && keyCode == ControllerMapping.MODE_DEFAULT) {
                    manager.focusTarget(controlMapper);
                }
                return false;
            }

            @Override
            public boolean isBlocked() {
                return false;
            }

            @Override
            public void onExit() {

            }
        };
        // Each action button gets its own group, so directional moves step between them one button
        // at a time.
        manager.addSection(MappingGroups.create()
                .addGroup(MappingList.create().addItem(FocusTarget.createFocus(selectButton).setListener(listener)))
                .addGroup(MappingList.create().addItem(FocusTarget.createFocus(trainButton).setListener(listener)))
                .addGroup(MappingList.create().addItem(FocusTarget.createFocus(speedUpButton).setListener(listener)))
                .addGroup(MappingList.create().addItem(FocusTarget.createFocus(recruitButton).setListener(listener)))
        );
        MappingList layerCards = MappingList.create();
        // Starts disabled. setState enables it only when no action button is enabled.
        controlMapper = manager.buildFocusTarget(cardList, layerCards, false, true, false, false).setEnabled(false);
        manager.addSection(MappingGroups.create()
                .addGroup(layerCards)
        );
        manager.addKeyCallback(MappingEvent.previous(), new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean data) {
                        // Previous/next scroll the list by one card. Focus moves to the list first
                        // unless snapping is on.
                        if (!cardList.isSnapEnabled()) {
                            manager.focusTarget(controlMapper);
                        }
                        cardList.scrollBy(-1);
                    }
                }
        );
        manager.addKeyCallback(MappingEvent.next(), new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean data) {
                        if (!cardList.isSnapEnabled()) {
                            manager.focusTarget(controlMapper);
                        }
                        cardList.scrollBy(1);
                    }
                }
        );
        manager.addKeyCallback(MappingEvent.confirm(), new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean data) {
                        // Confirm and cancel act only while snapping. Confirm goes to the first
                        // enabled action button, cancel goes to back.
                        if (cardList.isSnapEnabled()) {
                            ControllerMapManager.getInstance().getMap(getSceneId()).focusObject(selectButton.isEnabled() ? selectButton : trainButton.isEnabled() ? trainButton
                                    : speedUpButton.isEnabled() ? speedUpButton : recruitButton.isEnabled() ? recruitButton : backButton);
                        }
                    }
                }
        );
        manager.addKeyCallback(MappingEvent.cancel(), new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean data) {
                        if (cardList.isSnapEnabled()) {
                            ControllerMapManager.getInstance().getMap(getSceneId()).focusObject(backButton);
                        }
                    }
                }
        );
        manager.addSection(MappingGroups.create()
                .addGroup(MappingList.create().addItem(FocusTarget.createFocus(backButton)))
        );
        return manager;

    }

}
