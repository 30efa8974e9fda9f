/*
 * Shows the player's paid guns in a scrolling card list next to a stats panel, and lets the player
 * equip, upgrade, buy, claim or speed up the selected gun. The list maps card positions to guns
 * through bindCard, and picking a card calls selectGun. selectGun refreshes the panel, calls
 * setState to show one of three button groups, then calls refreshButtons to set the equip visuals
 * and card highlights. Purchases and upgrades change GameData and then call refreshGunList, which
 * rebuilds the list and selects a gun again; a one-second timer drives the countdown updates.
 * setState dereferences cardListHandler, which getFocusManager creates, so getFocusManager must
 * run before any gun is selected.
 */
package com.zensarel.game.zombieage3.scene;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.controller.mapping.ControllerMapping;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.FocusTarget.FocusListener;
import com.zensarel.game.controller.mapping.MappingEvent;
import com.zensarel.game.controller.mapping.MappingGroups;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ads.AdManager;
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
import com.zensarel.game.zombieage3.card.card.CharacterCard2;
import com.zensarel.game.zombieage3.card.card.GunCard;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.WeaponBag;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.gui.CurrencyDiscountHud;
import com.zensarel.game.zombieage3.gui.GunStatsPanel;
import com.zensarel.game.zombieage3.gui.IconLabelHud;
import com.zensarel.game.zombieage3.gui.MultiTextSprite;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.pool.TutorialPointer;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.utils.CardScroller;
import com.zensarel.game.zombieage3.utils.CountdownItem;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.CloudSaveManager;
import com.zensarel.game.zombieage3.utils.NodeChain;
import com.zensarel.game.zombieage3.utils.NotificationCenter;
import com.zensarel.game.zombieage3.utils.PooledItemList;
import com.zensarel.game.zombieage3.utils.QuestTracker;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeCounter;
import callbacks.Callbacks.Receiver;
import config.DebugFlags;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.util.call.Callback;

/**
 * Scene built on TabbedScene2, whose inherited members (backButton, rankButton, optionsButton,
 * shopButton, cashFrame, the four tabs, panelWidth and listTop) are read and toggled here
 * alongside the scene's own buttons.
 */
public class LevelSelectScene extends TabbedScene2
{
    /**
     * Values for currentState and for the state argument of setState: STATE_OWNED shows
     * equipGroup, STATE_BUY shows buyGroup and STATE_SPEEDUP shows speedupGroup.
     */
    private static final int STATE_OWNED   = 0;
    private static final int STATE_BUY     = 1;
    private static final int STATE_SPEEDUP = 2;

    /**
     * The equip button toggles: for a gun already in a slot it removes the gun, otherwise it opens
     * EquipGunPopup; refreshButtons swaps its textures to match.
     */
    private StateButton equipButton;
    private StateButton upgradeButton;
    private StateButton outfitButton;
    /**
     * Price shown above the buy button; setState picks its icon and colour to match the currency
     * that buyGun will charge.
     */
    private CurrencyDiscountHud buyPriceLabel;
    private StateButton buyButton;
    private StateButton claimButton;
    private IconLabelHud speedupCostLabel;
    private IconLabelHud claimCostLabel;
    private IconLabelHud upgradeCostLabel;
    private StateButton speedupButton;
    /**
     * Each group is parked off-screen while hidden and moved to (0, 0) when setState shows it, so
     * button positions are set relative to the group.
     */
    private IEntity equipGroup;
    private IEntity buyGroup;
    private IEntity speedupGroup;
    /**
     * Card list of paid guns whose item count comes from getPaidGunCount; bindCard decides which
     * gun each position shows.
     */
    private CardScroller<GunCard> gunList;
    private GunStatsPanel gunPanel;
    private Text nameText;
    /**
     * Gun every action works on; selectGun sets it, and refreshGunList replaces it with the first
     * available gun once it is no longer ready to play.
     */
    private Gun selectedGun;
    private MultiTextSprite countdownText;
    /**
     * True while the selected gun's progress countdown is running; setState sets it and
     * updateUpgradeTimer clears it when the countdown ends.
     */
    private boolean speedupActive;
    /**
     * Last state applied by setState, used to move controller focus only when the state actually
     * changes; createScene starts it at -1 so the first setState call always counts as a change.
     */
    private int currentState;
    /**
     * Passed to EquipGunPopup.setStage and compared with 71 in refreshTutorial; createScene and
     * onHide put it back to 17, and setTabIndex overrides it.
     */
    private int tabIndex;
    /**
     * When true, the speed-up button asks for a rewarded ad instead of spending currency;
     * showSpeedupCost resets it to false.
     */
    private boolean adWatchPending;
    /**
     * Set by showUpgradeTutorial(true); upgradeGun reads and clears it so that a finished upgrade
     * moves the tutorial pointer on to the back button.
     */
    private boolean upgradePending;
    /**
     * Controller focus target for the card list, built disabled in getFocusManager and enabled by
     * setState only when no action button is enabled.
     */
    private FocusTarget cardListHandler;

    public LevelSelectScene()
    {
        // The same id 46 is passed to showSceneByIdWithCallback in buyGun when the funds popups
        // open.
        super(46);
    }

    /**
     * Binds a list card to the gun at a list position while skipping paid guns that are not ready
     * to play. The loop's upper bound grows with indexShift, so every skipped gun pushes the
     * search one entry further along.
     */
    private void bindCard(GunCard card, int index)
    {
        Array<Gun> wInventory = GameData.getInstance().getInventory().getPaidGuns();

        int indexShift = 0;

        // Guns that are not ready are skipped when mapping list positions to guns
        for (int i = 0; i <= index + indexShift; i++)
        {
            Gun gunI = wInventory.get(i);
            if (!gunI.isReadyToPlay())
            {
                indexShift++;
            }
        }

        // Example: paid guns [A ready, B not ready, C ready] and index 1. At i=0 A is ready, so
        // the shift stays 0. At i=1 B is not ready, so the shift becomes 1 and the bound grows to
        // 2. At i=2 C is ready. The card gets get(2) = C.
        Gun gun = wInventory.get(index + indexShift);

        card.setGun(gun);
    }

    /**
     * Reward handler for the speed-up ad, installed by onSpeedupClicked. It acts only when the gun
     * has a positive speed-up price and time left on its record. Example: 90 minutes left (5400000
     * ms) loses one hour and 30 minutes remain. With 30 minutes left (1800000 ms), the record is
     * finished at once.
     */
    private void speedUpGun()
    {
        if (selectedGun != null && selectedGun.getRecordValue() > 0)
        {

            long remain = selectedGun.getRecordTime();

            if (remain > 0)
            {
                // One hour is skipped per watched ad
                if (3600000L >= remain)
                {
                    // Same finishing sequence as speedUpWithCoins: mark pending, finish the
                    // record, then select again so setState leaves the speed-up group.
                    selectedGun.markPending();
                    TimeCounter summon = selectedGun.getRecord();
                    if (summon != null)
                    {
                        summon.finish();
                    }

                    // triggerAnimation and confirming are both true, so the stats panel animates
                    // and the frame gets a pending animation for the finished upgrade.
                    selectGun(selectedGun, true, true);
                    if (upgradeButton.isEnabled())
                    {
                        FocusManager map = ControllerMapManager.getInstance().getMap(getSceneId());
                        map.focusObject(upgradeButton);
                    }
                }
                else
                {
                    TimeCounter record = selectedGun.getRecord();
                    if (record != null)
                    {
                        record.addTime(-3600000L);
                    }
                }

                // Logged in both branches, but not when the record has no time left.
                EventTracking.onWatchSpeedUpAds();
            }
        }
    }

    /**
     * Buys the selected gun in one of two currencies. A gun unlocked at the player's level costs
     * getRewardWithBonus, and special guns cost getStageCount; both use the getMinCount balance.
     * Any other gun with level 0 costs getStageCount in coins, from the getMaxCount balance. A gun
     * that is neither unlocked nor at level 0 is ignored.
     */
    private void buyGun()
    {
        if (selectedGun != null)
        {
            boolean unlocked = selectedGun.isUnlockedAt(GameData.getInstance().getLevel());
            boolean firstTime = selectedGun.getLevel() == 0;

            if (unlocked || firstTime)
            {
                // The coin path below is taken only when the gun is neither special nor unlocked,
                // which matches the coin icon that setState shows for such guns.
                final int cost = unlocked ? selectedGun.getRewardWithBonus() : selectedGun.getStageCount();
                if (!selectedGun.isSpecial() && unlocked == false)
                {
                    // Shortfall in coins: a cost of 500 with 320 coins gives delta 180, which the
                    // popup is asked to cover. Its callback calls buyGun again, so the purchase
                    // goes through once the balance is enough.
                    int delta = cost - GameData.getInstance().getMaxCount();
                    if (delta > 0)
                    {
                        SceneManager.getSceneByClass(InsufficientFundsPopup.class).showNotEnough(delta, 0, new Callback<Integer>()
                        {
                            @Override
                            public void onCallback(Integer pCallbackValue)
                            {
                                buyGun();
                            }
                        })
                                    .showSceneByIdWithCallback(46, false, null);
                    }
                    else
                    {
                        // Charges first, then marks the gun purchased and rebuilds the list before
                        // the equip popup opens, so the popup and the list both see the new
                        // ownership. Stats are then backed up and pushed to the cloud.
                        GameData.getInstance().addCoins(-cost);
                        selectedGun.purchase();
                        refreshGunList(false);
                        SceneManager.getSceneByClass(EquipGunPopup.class).setGun(selectedGun).showChildScene(this);
                        QuestTracker.postStatsToBackup();
                        CloudSaveManager.getInstance().pushDataToCloud(false);
                    }
                }
                else
                {
                    // Shortfall in the getMinCount currency; OutOfCashScene is shown with the
                    // missing amount, but unlike the coin path no retry callback is given.
                    int delta = cost - GameData.getInstance().getMinCount();
                    if (delta > 0)
                    {
                        SceneManager.getSceneByClass(OutOfCashScene.class).setData(delta).showSceneByIdWithCallback(46, false, null);
                    }
                    else
                    {
                        GameData.getInstance().addBonusPoints(-cost);

                        // Only this currency path records the sale event.
                        EventTracking.onGunSold(selectedGun);
                        selectedGun.purchase();
                        refreshGunList(false);
                        SceneManager.getSceneByClass(EquipGunPopup.class).setGun(selectedGun).showChildScene(this);
                        QuestTracker.postStatsToBackup();
                        CloudSaveManager.getInstance().pushDataToCloud(false);
                    }
                }
            }
        }
    }

    /**
     * With adWatchPending set and an ad ready, it installs a reward callback on AdManager's static
     * adCallback, so the reward calls speedUpGun on this scene, and tags the quest "speedup". The
     * rewarded-ad request is logged even when no ad is ready. Without adWatchPending it pays with
     * currency instead.
     */
    private void onSpeedupClicked()
    {
        if (adWatchPending)
        {
            if (AdManager.getInstance().hasReadyAd())
            {
                AdManager.adCallback = new Receiver()
                {
                    @Override
                    public void onData(Object data)
                    {
                        LevelSelectScene.this.speedUpGun();
                    }
                };
                AdManager.questManager = Quest3.create(0, 1).withTag("speedup");
                AdManager.getInstance().tryShowAd(null);
            }
            EventTracking.onRequestRewardedAd("speedup");
        }
        else
        {
            speedUpWithCoins();
        }
    }

    /**
     * Finishes the selected gun's record at once for its getRecordValue price, taken from the
     * getMinCount balance via addBonusPoints. Example: a price of 30 with a balance of 50 gives
     * delta -20, so it pays. With a balance of 10, delta is 20 and OutOfCashScene opens as a child
     * showing 20.
     */
    private void speedUpWithCoins()
    {
        if (selectedGun != null)
        {
            int upgradeCost = selectedGun.getRecordValue();
            if (upgradeCost > 0)
            {
                int delta = upgradeCost - GameData.getInstance().getMinCount();
                // Read before finish() so the tracking event receives the time that was skipped,
                // not the zero left afterwards.
                long remain = selectedGun.getRecordTime();
                if (delta <= 0)
                {
                    selectedGun.markPending();
                    GameData.getInstance().addBonusPoints(-upgradeCost);
                    TimeCounter summon = selectedGun.getRecord();
                    if (summon != null)
                    {
                        summon.finish();
                    }
                    EventTracking.onSpeedUp(selectedGun, remain, upgradeCost);
                    selectGun(selectedGun, true, true);
                    // After a successful speed-up the upgrade button is the natural next action,
                    // so controller focus jumps there when setState has enabled it.
                    if (upgradeButton.isEnabled())
                    {
                        FocusManager map = ControllerMapManager.getInstance().getMap(getSceneId());
                        map.focusObject(upgradeButton);
                    }
                }
                else
                {
                    SceneManager.getSceneByClass(OutOfCashScene.class).setData(delta).showChildSceneWithCallback(LevelSelectScene.this, false, null);
                }
            }
        }
    }

    /**
     * Rebuilds the card list after the inventory changes while keeping the scroll position. The
     * content Y is saved, the item count is reset from getPaidGunCount, and scrollToY restores the
     * old offset without animation. It then selects the active gun again and marks its card as the
     * list's selected index.
     */
    private void refreshGunList(boolean triggerAnimation)
    {
        Gun gun = GameData.getInstance().getInventory().getFirstAvailableGun();
        if (selectedGun != null && !selectedGun.isReadyToPlay())
        {
            selectedGun = gun;
        }

        // The selected gun is kept if it is still set; otherwise the first available gun from the
        // inventory is used.
        final Gun activeGun = selectedGun != null ? selectedGun : gun;

        float scrollY = gunList.getContent().getY();
        gunList.getDataSource().setCount(GameData.getInstance().getInventory().getPaidGunCount());
        gunList.reset();
        gunList.scrollToY(scrollY, false);
        selectGun(activeGun, triggerAnimation, false);

        // Focus on the active gun
        PooledItemList<GunCard> data = gunList.getDataSource();
        int size = data.getCount();
        for (int i = 0; i < size; i++)
        {
            // Reference comparison, so the match must be the same Gun instance that bindCard put
            // on the card.
            if (data.getItem(i).getGun() == activeGun)
            {
                gunList.setSelectedIndex(i);
                break;
            }
        }

        if (!gunList.isSnapEnabled())
        {
        	gunList.clearFocus();
        }
    }

    /**
     * Applies one of the three states for a gun. It first hides, disables and parks all three
     * groups, then shows only the chosen group at (0, 0), sets the name text, handles a running
     * progress countdown and moves controller focus. selectGun always passes selectedGun, so gun
     * and selectedGun are the same object here.
     */
    private void setState(int state, Gun gun)
    {
        equipGroup.setVisible(false);
        buyGroup.setVisible(false);
        speedupGroup.setVisible(false);
        equipButton.setEnabled(false);
        upgradeButton.setEnabled(false);
        buyButton.setEnabled(false);
        speedupButton.setEnabled(false);

        // Shifting a group by a full camera width and height puts all its children, which are laid
        // out for a group at (0, 0), outside the visible area.
        equipGroup.setPosition(RGame.CAMERA_WIDTH, RGame.CAMERA_HEIGHT);
        buyGroup.setPosition(RGame.CAMERA_WIDTH, RGame.CAMERA_HEIGHT);
        speedupGroup.setPosition(RGame.CAMERA_WIDTH, RGame.CAMERA_HEIGHT);

        countdownText.setVisible(false);
        speedupActive = false;

        IEntity toShow = null;
        switch (state)
        {
            case STATE_OWNED:
            {
                toShow = equipGroup;
                TextUtils.setTextFormatted(nameText, RES.weapon_name_format, gun.getName(), gun.getLevel());
                // Below max level, a gun with a pending achievement shows only the claim button in
                // place of upgrade, equip, the cost label and outfit.
                if (!gun.isAtMaxLevel())
                {
                    boolean ach = selectedGun.hasAchievement();
                    upgradeButton.setVisible(!ach);
                    equipButton.setVisible(!ach);
                    upgradeCostLabel.setVisible(!ach);
                    claimButton.setVisible(ach);
                    outfitButton.setVisible(!ach);

                    upgradeButton.setEnabled(true);
                    // The button stays enabled for focus purposes but is drawn disabled while list
                    // touch is off, which is what both tutorial methods do.
                    if (!gunList.isTouchEnabled())
                    {
                        upgradeButton.applyEnabled(false);
                    }
                    else
                    {
                        upgradeButton.applyEnabled(true);
                    }
                    int upgradeCost = gun.getStageCount();
                    // Colour compares the upgrade cost with the coin balance from getMaxCount, the
                    // same balance that upgradeGun charges.
                    upgradeCostLabel.setValueAndColor(upgradeCost, IconLabelHud.pickColor(upgradeCost, GameData.getInstance().getMaxCount()));
                    // Centres the label above the button: a 200-wide button and an 80-wide label
                    // give an x offset of (200 - 80) * 0.5 = 60, and the label's bottom edge meets
                    // the button's top.
                    upgradeCostLabel.setPosition(upgradeButton.getX() + (upgradeButton.getWidth() - upgradeCostLabel.getWidth()) * 0.5f,
                            upgradeButton.getY() - upgradeCostLabel.getHeight());
                }
                else
                {
                    // At max level only the equip action remains; the claim button is hidden even
                    // if an achievement is pending.
                    upgradeCostLabel.setVisible(false);
                    upgradeButton.setEnabled(false);
                    claimButton.setVisible(false);
                }
                equipButton.setEnabled(true);
                break;
            }
            case STATE_BUY:
            {
                toShow = buyGroup;

                boolean unlocked = gun.isUnlockedAt(GameData.getInstance().getLevel());
                // An unlocked gun is priced by getRewardWithBonus. A price of 0 or less shows the
                // locked name and leaves toShow null, so the buy group stays hidden.
                if (unlocked)
                {
                    buyPriceLabel.setIcon("i_cash2");
                    int costToUnlock = gun.getRewardWithBonus();
                    Logger.info("ShopWeaponScene::setState() - costToUnlock = ", costToUnlock);
                    if (costToUnlock <= 0)
                    {
                        TextUtils.setTextFormatted(nameText, RES.locked_format, gun.getName());
                        toShow = null;
                    }
                    else
                    {
                        Logger.info("ShopWeaponScene::setState() - gun.getDiscountPercentage() = ", gun.getBonusPercent());
                        buyPriceLabel.setQuantity(costToUnlock, gun.getBonusPercent(), IconLabelHud.pickColor(costToUnlock, GameData.getInstance().getMinCount()));
                        // A negative bonus percent switches the button to buy textures and shows
                        // progress in the name; otherwise the button reads unlock and the name
                        // shows locked.
                        if (gun.getBonusPercent() < 0)
                        {
                            buyButton.setTextures(EntityHelper.loadRegion("b_buy"), EntityHelper.loadRegion("b_buy_hold"));
                            TextUtils.setTextFormatted(nameText, RES.weapon_name_format, gun.getName(), gun.getProgress().getProgress());
                        }
                        else
                        {
                            buyButton.setTextures(EntityHelper.loadRegion("b_unlock"), EntityHelper.loadRegion("b_unlock_hold"));
                            TextUtils.setTextFormatted(nameText, RES.locked_format, gun.getName());
                        }
                    }
                    gunPanel.getFrame().setSelected(unlocked, gun);
                }
                else
                {
                    int stageCount = gun.getStageCount();
                    // Special guns price in the getMinCount currency with the cash icon, others in
                    // coins with the coin icon, matching the branch buyGun charges.
                    if (gun.isSpecial())
                    {
                        buyPriceLabel.setIcon("i_cash2");
                        buyPriceLabel.setQuantity(gun.getStageCount(), gun.getBonusPercent(), IconLabelHud.pickColor(stageCount, GameData.getInstance().getMinCount()));
                    }
                    else
                    {
                        buyPriceLabel.setIcon("i_coin2");
                        buyPriceLabel.setQuantity(gun.getStageCount(), gun.getBonusPercent(), IconLabelHud.pickColor(stageCount, GameData.getInstance().getMaxCount()));
                    }
                    buyButton.setTextures(EntityHelper.loadRegion("b_buy"), EntityHelper.loadRegion("b_buy_hold"));
                    TextUtils.setTextFormatted(nameText, RES.recruit_format, gun.getName());
                }

                // Centres the price under the buy button after setQuantity has changed its width.
                buyPriceLabel.setX(buyButton.getX() + (buyButton.getWidth() - buyPriceLabel.getWidth()) * 0.5f);
                // Any nonzero bonus percent hides the frame selection and shows stars for the
                // gun's current progress out of its maximum score.
                if (selectedGun.getBonusPercent() != 0)
                {
                    gunPanel.getFrame().showSelection(false, null, true);
                    gunPanel.getFrame().updateStars(selectedGun.scoreForLevel(selectedGun.getProgress().getProgress()), selectedGun.getMaxScore());
                }
                buyButton.setEnabled(true);
                break;
            }
            case STATE_SPEEDUP:
            {
                toShow = speedupGroup;
                TextUtils.setTextFormatted(nameText, RES.weapon_name_format, gun.getName(), gun.getLevel());
                speedupButton.setEnabled(true);
                updateSpeedup(0);
                break;
            }
        }

        if (toShow != null)
        {
            toShow.setVisible(true);
            toShow.setPosition(0, 0);
        }

        // After the switch the gun's progress countdown is checked. A gun with level above 0 has
        // it finished at once; otherwise updateUpgradeTimer(0) draws the countdown label now
        // instead of waiting for the next timer tick.
        TimeCounter summon = gun.getProgress();
        speedupActive = summon != null && summon.getRemainingMillis() > 0;

        if (speedupActive)
        {
            if (gun.getLevel() > 0)
            {
                summon.finish();
                speedupActive = false;
            }
            updateUpgradeTimer(0);
        }

        // Focus moves only with snapping off and a changed state, picking the first enabled of
        // equip, upgrade, speed-up and buy, and falling back to back.
        if (!gunList.isSnapEnabled() && currentState != state)
        {
            currentState = state;
            Entity target = equipButton.isEnabled() ? equipButton : (upgradeButton.isEnabled() ? upgradeButton : (speedupButton.isEnabled() ? speedupButton
                            : (buyButton.isEnabled() ? buyButton : backButton)));
            FocusManager map = ControllerMapManager.getInstance().getMap(getSceneId());
            map.focusObject(target);
        }

        // Example: an owned gun at max level keeps equip enabled, so the list target is disabled
        // and controller input stays on the buttons.
        cardListHandler.setEnabled(!(equipButton.isEnabled() || upgradeButton.isEnabled() || speedupButton.isEnabled() || buyButton.isEnabled()));
    }

    /**
     * Makes a gun the selection and updates the panel, the button state and the list. The state
     * depends on isUnlockedAt and level. A gun not unlocked at the player's level with a nonzero
     * level gets STATE_SPEEDUP while the panel's countdown is active and STATE_OWNED otherwise.
     * All other guns get STATE_BUY.
     */
    private void selectGun(Gun gun, boolean triggerAnimation, boolean confirming)
    {
        selectedGun = gun;
        boolean owned = gun.isUnlockedAt(GameData.getInstance().getLevel());
        if (outfitButton != null)
        {
            // The outfit button is shown only for guns not unlocked at the current level whose
            // inventory chain has more than one node.
            outfitButton.setVisible(!owned && selectedGun.getInventory() != null && selectedGun.getInventory().getNodeCount() > 1);
        }
        // Compact layout above an aspect ratio of 7/4 = 1.75: 16:9 (about 1.78) is compact, 16:10
        // (1.6) is not.
        gunPanel.setCompact(RGame.CAMERA_RATIO > (float) 7 / 4);
        gunPanel.getFrame().setPendingAnimation(confirming);
        gunPanel.showGunStats(selectedGun, selectedGun.getInventoryCount(), triggerAnimation);
        if (!owned && selectedGun.getLevel() != 0)
        {
        	if (gunPanel.isCountdownActive())
        	{
        		setState(STATE_SPEEDUP, selectedGun);
        	}
        	else
        	{
        		setState(STATE_OWNED, selectedGun);
        	}
        }
        else
        {
            setState(STATE_BUY, selectedGun);
        }

        // Rebind the list cards that show this gun
        for (int i = 0; i < gunList.getDataSource().getCount(); i++)
        {
            GunCard card = gunList.getDataSource().getItem(i);
            if (card.getGun() == gun)
            {
                card.setGun(gun);
            }
        }

        // Runs after setState because it can enable the equip button again and set the frame style
        // for the gun's slot status.
        refreshButtons();
    }

    /**
     * Driven every second by the timer and once from setState. While the countdown runs it shows
     * the value as a percentage, for example 40 becomes "40%", plus the remaining time text. Once
     * it reaches zero it clears speedupActive and rebuilds the list with animation so the new
     * state is applied.
     */
    private void updateUpgradeTimer(float pSecondsElapsed)
    {
        if (speedupActive && (selectedGun != null))
        {
            CountdownItem summon = selectedGun.getProgress();
            if (summon != null)
            {
                if (summon.getRemainingMillis() > 0)
                {
                    countdownText.setVisible(true);
                    countdownText.setTexts(TextUtils.format("%d%%", summon.getValue()), summon.getTimeText());
                }
                else
                {
                    speedupActive = false;
                    refreshGunList(true);
                }
            }
        }
    }

    /**
     * Refreshes the speed-up price label and clears adWatchPending, so the next press of the
     * speed-up button pays with currency.
     */
    private void showSpeedupCost(Gun gun)
    {
        adWatchPending = false;
        int upgradeCost = gun.getRecordValue();
        speedupCostLabel.setValueAndColor(upgradeCost, IconLabelHud.pickColor(upgradeCost, GameData.getInstance().getMinCount()));
        // Centres the label horizontally on the speed-up button, using the width that
        // setValueAndColor has just set.
        speedupCostLabel.setX(speedupButton.getX() + (speedupButton.getWidth() - speedupCostLabel.getWidth()) * 0.5f);

        if (claimCostLabel != null)
        {
            claimCostLabel.setVisible(false);
        }

        speedupCostLabel.setVisible(true);
    }

    /**
     * Ticked every second and called once by setState. When the panel's countdown update returns
     * true, the gun is selected again with confirming set. The cost label is then refreshed on
     * every call while the gun still has a positive speed-up price.
     */
    private void updateSpeedup(float pSecondsElapsed)
    {
        if (gunPanel.updateCountdown(pSecondsElapsed))
        {
            selectGun(selectedGun, false, true);
        }

        if (selectedGun != null && selectedGun.getRecordValue() > 0)
        {
            showSpeedupCost(selectedGun);
        }

    }

    /**
     * Spends coins (the getMaxCount balance) to advance the selected gun a level, if it is not at
     * max. On a shortfall it opens InsufficientFundsPopup and returns without charging; the
     * popup's callback logs the coin purchase and tries the upgrade again.
     */
    private void upgradeGun()
    {
        if (selectedGun != null && !selectedGun.isAtMaxLevel())
        {
            int upgradeCost = selectedGun.getStageCount();
            int delta = upgradeCost - GameData.getInstance().getMaxCount();

            if (delta > 0)
            {
                SceneManager.getSceneByClass(InsufficientFundsPopup.class).showNotEnough(delta, 0, new Callback<Integer>()
                {
                    @Override
                    public void onCallback(Integer pCallbackValue)
                    {
                        EventTracking.onBuyCoinByCash(pCallbackValue, "upgradeGun");
                        upgradeGun();
                    }
                }).showChildSceneWithCallback(LevelSelectScene.this, false, null);
                return;
            }

            GameData.getInstance().addCoins(-upgradeCost);
            SoundManager.playSound(53);

            // The tutorial flag is read before it is cleared so that the tutorial step can still
            // be completed after the upgrade.
            boolean cameFromTutorial = upgradePending;

            upgradePending = false;

            selectedGun.advance();
            // Schedules a notification for the moment the new record finishes; getRecord must be
            // non-null after advance, since it is dereferenced here.
            NotificationCenter.addUpgradeNotification(selectedGun.getRecord().getRemainingMillis(), selectedGun);
            refreshGunList(false);

            if (cameFromTutorial)
            {
                showUpgradeTutorial(false);
            }
        }
    }

    /**
     * Syncs the equip button and the card highlights with slot membership. An equipped gun shows
     * unequip textures, and the button is disabled when at most one gun is equipped, so the last
     * slot cannot be emptied. Each card is told whether it is the selected gun and whether it is
     * equipped, matched by stage id.
     */
    public void refreshButtons()
    {
        WeaponBag inventory = GameData.getInstance().getInventory();
        int equippedCount = inventory.getEquippedCount();
        if (inventory.getSlotIndexOf(selectedGun.getStageId()) != -1)
        {
            if (equippedCount <= 1)
            {
                equipButton.setEnabled(false);
            }
            equipButton.setRegions(EntityHelper.loadRegion("b_unequip"), EntityHelper.loadRegion("b_unequip_hold"), EntityHelper.loadRegion("b_equipped.png"));
            if (gunPanel.isCountdownActive())
            {
            	// The equipped frame style is skipped while the panel's countdown is active.
            	gunPanel.getFrame().setFrame(false);
            }
            else
            {
            	gunPanel.getFrame().setFrame(true);
            }
        }
        else
        {
            equipButton.setEnabled(true);
            equipButton.setRegions(EntityHelper.loadRegion("b_equip"), EntityHelper.loadRegion("b_equip_hold"), EntityHelper.loadRegion("b_equipped.png"));
            gunPanel.getFrame().setFrame(false);
        }

        int count = gunList.getDataSource().getCount();
        for (int i = 0; i < count; i++)
        {
            GunCard card = gunList.getDataSource().getItem(i);
            if (inventory.getSlotIndexOf(card.getGun().getStageId()) == -1)
            {
                card.updateState(selectedGun.getStageId() == card.getGun().getStageId(), false, false);
            }
            else
            {
                card.updateState(selectedGun.getStageId() == card.getGun().getStageId(), true, false);
            }
        }

        // Enabling the button above would override setState in the buy and speed-up states, so it
        // is disabled again whenever the equip group is hidden.
        if (!equipGroup.isVisible())
        {
            equipButton.setEnabled(false);
        }
    }

    @Override
	public void onHide()
	{
		super.onHide();
		
        // Resets the character frame on hide and restores the same tab index that createScene
        // sets, so a later show starts from it unless setTabIndex is called first.
        gunPanel.getFrame().reset();

        tabIndex = 17;
	}

    /**
     * Shows or removes the equip tutorial. It runs only when the intro has been shown,
     * hasUnlockedB is true, hasUnlockedC is false and tabIndex is 71. When shown, it points the
     * arrow at the equip button, locks controller focus there, disables the other controls and
     * tabs, and turns off list touch. When not shown, it enables them again and hides the tutorial
     * dialog.
     */
    public void refreshTutorial()
    {
        boolean pTutorialShow = GameData.getInstance().isIntroShown() && GameData.getInstance().hasUnlockedB() && !GameData.getInstance().hasUnlockedC()
                        && (tabIndex == 71);

        FocusManager map = ControllerMapManager.getInstance().getMap(getSceneId());

        if (pTutorialShow)
        {
            Logger.error("ShopWeaponScene::refreshTutorial() pTutorialShow = ", Boolean.FALSE);
            TutorialPointer.getInstance().showArrowAt(false, 0, true, -TutorialPointer.getInstance().getArrowWidth() - 10 * RGame.SCALE_FACTOR,
                            equipButton.getHeight() / 2 - TutorialPointer.getInstance().getArrowHeight() / 2, equipButton);
            TutorialPointer.getInstance().showArrowAtPoint(equipButton.getWidth() * 0.5f, equipButton.getHeight() * 0.5f + 5 * RGame.SCALE_FACTOR);

            map.setLockOwner(equipButton);

            rankButton.setEnabled(false);
            optionsButton.setEnabled(false);
            backButton.setEnabled(false);
            cashFrame.setEnabled(false);
            if (shopButton != null)
            {
                shopButton.setEnabled(false);
            }
            if (outfitButton != null)
            {
                outfitButton.setEnabled(false);
            }

            speedupButton.setEnabled(false);
            // applyEnabled(false) only draws the button as disabled; setState does the same while
            // list touch is off.
            upgradeButton.applyEnabled(false);

            heroTab.setRegions(TextureCache.getRegion("tab_hero_inactive"), TextureCache.getRegion("tab_hero_inactive"), TextureCache.getRegion("tab_hero"));
            boostsTab.setRegions(TextureCache.getRegion("tab_boosts_inactive"), TextureCache.getRegion("tab_boosts_inactive"), TextureCache.getRegion("tab_boosts"));
            backupTab.setRegions(TextureCache.getRegion("tab_backup_inactive"), TextureCache.getRegion("tab_backup_inactive"), TextureCache.getRegion("tab_backup"));
            bikeTab.setRegions(TextureCache.getRegion("tab_bike_inactive"), TextureCache.getRegion("tab_bike_inactive"), TextureCache.getRegion("tab_bike"));

            heroTab.setEnabled(false);
            boostsTab.setEnabled(false);
            backupTab.setEnabled(false);
            bikeTab.setEnabled(false);
            gunList.setTouchEnabled(false);

        }
        else
        {

            rankButton.setEnabled(true);
            optionsButton.setEnabled(true);
            backButton.setEnabled(true);
            cashFrame.setEnabled(true);
            if (shopButton != null)
            {
                shopButton.setEnabled(true);
            }
            if (outfitButton != null)
            {
                outfitButton.setEnabled(true);
            }

            heroTab.setRegions(TextureCache.getRegion("tab_hero"), TextureCache.getRegion("tab_hero"), TextureCache.getRegion("tab_hero_inactive"));
            boostsTab.setRegions(TextureCache.getRegion("tab_boosts"), TextureCache.getRegion("tab_boosts"), TextureCache.getRegion("tab_boosts_inactive"));
            backupTab.setRegions(TextureCache.getRegion("tab_backup"), TextureCache.getRegion("tab_backup"), TextureCache.getRegion("tab_backup_inactive"));
            bikeTab.setRegions(TextureCache.getRegion("tab_bike"), TextureCache.getRegion("tab_bike"), TextureCache.getRegion("tab_bike_inactive"));

            heroTab.setEnabled(true);
            boostsTab.setEnabled(true);
            backupTab.setEnabled(true);
            bikeTab.setEnabled(true);
            gunList.setTouchEnabled(true);

            // Speed-up and upgrade are enabled again only if their group is the one on show, so
            // the tutorial exit does not bring back a button that setState disabled.
            if (speedupGroup.isVisible())
            {
                speedupButton.setEnabled(true);
            }
            if (equipGroup.isVisible() && !selectedGun.isAtMaxLevel())
            {
                upgradeButton.applyEnabled(true);
            }

            TutorialPointer.getInstance().getDialog().clearEntityModifiers();
            TutorialPointer.getInstance().getDialog().setVisible(false);
        }
    }

    /**
     * Points the tutorial at the upgrade button (true) or the back button (false) and locks
     * controller focus on it. Every other control is disabled either way; the back button stays
     * usable only in the false case, which upgradeGun triggers after a tutorial upgrade.
     */
    public void showUpgradeTutorial(boolean pShowUpgrade)
    {
        // Cleared first so that only the true branch leaves the flag set for upgradeGun to read.
        upgradePending = false;

        if (pShowUpgrade)
        {
            upgradePending = true;
            TutorialPointer.getInstance().showArrowAt(false, 0, true, -TutorialPointer.getInstance().getArrowWidth() - 10 * RGame.SCALE_FACTOR,
                            upgradeButton.getHeight() / 2 - TutorialPointer.getInstance().getArrowHeight() / 2, upgradeButton);
            TutorialPointer.getInstance().showArrowAtPoint(upgradeButton.getWidth() * 0.5f, upgradeButton.getHeight() * 0.5f);

            FocusManager map = ControllerMapManager.getInstance().getMap(getSceneId());
            map.setLockOwner(upgradeButton);
        }
        else
        {
            TutorialPointer.getInstance().showArrowAt(true, 0, true, backButton.getWidth() + 10 * RGame.SCALE_FACTOR,
                            backButton.getHeight() / 2 - TutorialPointer.getInstance().getArrowHeight() / 2, backButton);
            TutorialPointer.getInstance().showFingerAt(backButton.getWidth() * 0.5f, backButton.getHeight() * 0.5f - 135 * RGame.SCALE_FACTOR, -90);

            FocusManager map = ControllerMapManager.getInstance().getMap(getSceneId());
            map.setLockOwner(backButton);
        }

        rankButton.setEnabled(false);
        optionsButton.setEnabled(false);
        equipButton.setEnabled(false);
        cashFrame.setEnabled(false);
        if (shopButton != null)
        {
            shopButton.setEnabled(false);
        }
        if (outfitButton != null)
        {
            outfitButton.setEnabled(false);
        }

        speedupButton.setEnabled(false);
        upgradeButton.applyEnabled(pShowUpgrade);

        heroTab.setRegions(TextureCache.getRegion("tab_hero_inactive"), TextureCache.getRegion("tab_hero_inactive"), TextureCache.getRegion("tab_hero"));
        boostsTab.setRegions(TextureCache.getRegion("tab_boosts_inactive"), TextureCache.getRegion("tab_boosts_inactive"), TextureCache.getRegion("tab_boosts"));
        backupTab.setRegions(TextureCache.getRegion("tab_backup_inactive"), TextureCache.getRegion("tab_backup_inactive"), TextureCache.getRegion("tab_backup"));
        bikeTab.setRegions(TextureCache.getRegion("tab_bike_inactive"), TextureCache.getRegion("tab_bike_inactive"), TextureCache.getRegion("tab_bike"));

        heroTab.setEnabled(false);
        boostsTab.setEnabled(false);
        backupTab.setEnabled(false);
        bikeTab.setEnabled(false);
        gunList.setTouchEnabled(false);
        backButton.setEnabled(!pShowUpgrade);
    }

    /**
     * Sets the frame character from the current level, then rebuilds the list so the buttons
     * reflect the latest data before the superclass runs its show logic. refreshTutorial comes
     * after the superclass so its enable and disable choices win. Focus is moved to the first
     * enabled action button unless the tabs are switching.
     */
    @Override
    public void notifyShow(boolean cameFromChild, Callback<Void> showCallback)
    {
        gunPanel.getFrame().setCharacter(com.zensarel.game.zombieage3.data.Gun.findGunById(GameData.getInstance().getCurrentLevel()));

        refreshGunList(false);
        
        gunList.updateVisibility(true);
        super.notifyShow(cameFromChild, showCallback);

        refreshTutorial();

		if (!TabbedScene.isSwitching() && (equipButton.isEnabled() || upgradeButton.isEnabled() ||
        		speedupButton.isEnabled() || buyButton.isEnabled()))
        {
            FocusManager map = ControllerMapManager.getInstance().getMap(getSceneId());
            map.focusObject(equipButton.isEnabled() ? equipButton : (upgradeButton.isEnabled() ? upgradeButton : (speedupButton.isEnabled() ?
                            speedupButton : (buyButton.isEnabled() ? buyButton : backButton))));
        }
        
        // The list always loses focus at the end of show, even when no action button took it.
        gunList.clearFocus();
    }

    /**
     * Must be called before the scene is shown to take effect in refreshTutorial and the equip
     * popup.
     */
    public void setTabIndex(int tabIndex)
    {
        this.tabIndex = tabIndex;
    }

    /**
     * Prepares the scene to open on a given gun and returns this for chaining. It scrolls to the
     * gun's index in the paid list (0 when gun is null) and stores it as the selection, which the
     * next refreshGunList in notifyShow then selects. When equip is true, the gun's state is
     * refreshed first.
     */
    public LevelSelectScene suggestGun(Gun gun, boolean equip)
    {
        int index = gun != null ? GameData.getInstance().getInventory().indexOfPaidGun(gun.getStageId()) : 0;
        Logger.error("ShopWeaponScene::suggest(Gun pGun)", index);
        gunList.scrollToIndex(index);
        selectedGun = gun;
        if (equip)
        {
            selectedGun.refreshState();
        }

        return this;
    }

    @Override
    public void back()
    {
    	// Result code 20 always leads to scene 10, even while the back button is disabled.
    	if (getResultCode() == 20)
    	{
    		SceneManager.showSceneById(10);
    		return;
    	}

        // A disabled back button means a tutorial step has taken control, so the back action is
        // ignored.
        if (!backButton.isEnabled())
        {
            return;
        }

        TutorialPointer.getInstance().getDialog().clearEntityModifiers();
        TutorialPointer.getInstance().getDialog().setVisible(false);

        SceneManager.showSceneById(getResultCode());
    }

    @Override
    public void clearChildScene()
    {
        // Popups opened here (equip, skin, insufficient funds) may change the inventory, so the
        // list is rebuilt as soon as a child scene closes.
        super.clearChildScene();

        refreshGunList(false);
    }

    /**
     * Builds the stats panel, the three button groups, the card list, the one-second timer and the
     * countdown label. Every position scales by SCALE_FACTOR. Action buttons are right-aligned 18
     * * SCALE_FACTOR left of the list panel: equip sits at 116 * SCALE_FACTOR from the bottom and
     * upgrade 46 units higher. Claim and buy reuse the equip position, and speed-up reuses the
     * upgrade position.
     */
    @Override
    protected void createScene()
    {
        gunPanel = new GunStatsPanel();
        CharacterCard2 card = gunPanel.getFrame();
        IEntity statsEntity = gunPanel.getRoot();
        statsEntity.setZIndex(-5);

        attachChild(statsEntity);
        attachChild(card);

        currentState = -1;

        card.setPosition(RGame.SCALE_FACTOR * 30, RGame.SCALE_FACTOR * 135);
        statsEntity.setPosition(card.getX() + card.getWidth() + RGame.SCALE_FACTOR * 93,
                        card.getY() + RGame.SCALE_FACTOR * 36);

        // Below an aspect ratio of 1.7 the card and stats move left (22.5 and 85.5 instead of 30
        // and 93) to fit narrower screens.
        if (RGame.CAMERA_RATIO < 1.7)
        {
            card.setPosition(RGame.SCALE_FACTOR * 22.5f, RGame.SCALE_FACTOR * 135);
            statsEntity.setPosition(card.getX() + card.getWidth() + RGame.SCALE_FACTOR * 85.5f,
                            card.getY() + RGame.SCALE_FACTOR * 36);
        }

        nameText = EntityHelper.createTextColored("", 50, FontManager.getFont("font60.fnt"), this, 0);

        nameText.setPosition(statsEntity.getX() - RGame.SCALE_FACTOR * 60, card.getY() - RGame.SCALE_FACTOR * 6);

        nameText.setZIndex(-5);

        attachChild(equipGroup = new Entity());

        equipButton = EntityHelper.createImageButton("b_equip.png", "b_equip_hold.png", "b_equipped.png", equipGroup, this, new PressListener()
        {

            @Override
            public void onPressed(PressableSprite pTarget)
            {
                if (LevelSelectScene.this.selectedGun != null)
                {
                    WeaponBag inventory = GameData.getInstance().getInventory();

                    int slotIndex = inventory.getSlotIndexOf(LevelSelectScene.this.selectedGun.getStageId());
                    boolean isEquipped = slotIndex != -1;

                    if (isEquipped)
                    {
                        // Unequipping takes effect at once and only the buttons are refreshed;
                        // equipping goes through the popup, which receives tabIndex as its stage.
                        inventory.removeGunFromSlot(slotIndex);
                        refreshButtons();
                    }
                    else
                    {
                        EquipGunPopup popup = SceneManager.getSceneByClass(EquipGunPopup.class);
                        popup.setStage(tabIndex);
                        popup.setGun(LevelSelectScene.this.selectedGun).showChildScene(LevelSelectScene.this, false);
                    }
                }
            }
        });

        equipButton.setX(RGame.CAMERA_WIDTH - panelWidth - 18 * RGame.SCALE_FACTOR - equipButton.getWidth());
        equipButton.setY(RGame.CAMERA_HEIGHT - RGame.SCALE_FACTOR * 116);

        upgradeButton = EntityHelper.createImageButton("b_upgrade.png", "b_upgrade_hold.png", "b_max", equipGroup, this, new PressListener()
        {

            @Override
            public void onPressed(PressableSprite pTarget)
            {
                upgradeGun();
            }

        });

        upgradeButton.setX(RGame.CAMERA_WIDTH - panelWidth - 18 * RGame.SCALE_FACTOR - upgradeButton.getWidth());
        upgradeButton.setY(RGame.CAMERA_HEIGHT - RGame.SCALE_FACTOR * 162);

        SizedFont font50 = FontManager.getFont("font50.fnt");
        upgradeCostLabel = IconLabelHud.createFromIcon("i_coin2.png", font50, 0, RGame.SCALE_FACTOR * 3, equipGroup);
        upgradeCostLabel.setPosition(upgradeButton.getX(), upgradeButton.getY() - 30 * RGame.SCALE_FACTOR);
        upgradeCostLabel.setZIndex(-1);

        claimButton = EntityHelper.createImageButton("b_claim2.png", "b_claim2_hold.png", "b_claimed.png", equipGroup, this, new PressListener()
        {

            @Override
            public void onPressed(PressableSprite pTarget)
            {
                if (LevelSelectScene.this.selectedGun != null)
                {
                    // Replaces AdManager's static callback, so the last ad request made by this
                    // scene decides what the reward does; here it clears the gun's achievement and
                    // rebuilds the list.
                    AdManager.adCallback = new Receiver()
                    {
                        @Override
                        public void onData(Object data)
                        {
                            LevelSelectScene.this.selectedGun.setAchievement(false);
                            refreshGunList(false);
                        }
                    };
                    AdManager.getInstance().tryShowAd(null);
                }
            }
        });

        claimButton.setPosition(equipButton);

        // Attached to the scene rather than to equipGroup, so setState's group parking does not
        // hide it; selectGun and setState set its visibility directly.
        outfitButton = EntityHelper.createImageButton("b_outfit", "b_outfit_hold", "b_outfit_hold", this, this, new PressListener()
        {

            @Override
            public void onPressed(PressableSprite pTarget)
            {
                if (LevelSelectScene.this.selectedGun != null)
                {
                    NodeChain inventory = LevelSelectScene.this.selectedGun.getInventory();
                    // The skin scene opens for any gun with at least one node, a looser test than
                    // the more-than-one-node rule selectGun uses to show the button.
                    if (inventory != null && inventory.getNodeCount() > 0)
                    {
                        SceneManager.getSceneByClass(GunSkinScene.class).setGun(LevelSelectScene.this.selectedGun).showChildScene(LevelSelectScene.this, true);
                    }
                }
            }
        });

        outfitButton.setPosition(RGame.CAMERA_WIDTH - panelWidth - 18 * RGame.SCALE_FACTOR - outfitButton.getWidth(), 119 * RGame.SCALE_FACTOR);

        attachChild(buyGroup = new Entity());

        buyButton = EntityHelper.createImageButtonShort("b_buy.png", "b_buy_hold.png", buyGroup, this, new PressListener()
        {

            @Override
            public void onPressed(PressableSprite pTarget)
            {
                buyGun();
            }
        });

        buyButton.setPosition(equipButton);

        buyPriceLabel = CurrencyDiscountHud.createFromText("i_cash2.png", font50, 0);
        buyPriceLabel.setSpacing(RGame.SCALE_FACTOR * 3);
        buyGroup.attachChild(buyPriceLabel);
        buyPriceLabel.setPosition(buyButton.getX(), buyButton.getY() - 30 * RGame.SCALE_FACTOR);

        attachChild(speedupGroup = new Entity());

        speedupButton = EntityHelper.createImageButtonShort("b_speedup.png", "b_speedup_hold.png", speedupGroup, this, new PressListener()
        {
            @Override
            public void onPressed(PressableSprite pTarget)
            {
                onSpeedupClicked();
            }
        });
        speedupButton.setPosition(upgradeButton);
        speedupCostLabel = IconLabelHud.createFromIcon("i_cash2.png", font50, 0, RGame.SCALE_FACTOR * 3, speedupGroup);
        speedupCostLabel.setPosition(speedupButton.getX(), speedupButton.getY() - 30 * RGame.SCALE_FACTOR);

        // List adapter: positions bind through bindCard, and new cards start with the default
        // avatar at the list panel's width.
        PooledItemList<GunCard> data = new PooledItemList<GunCard>()
		{

			@Override
			protected void bindItem(GunCard item, int position)
			{
				bindCard(item, position);
			}

			@Override
			protected GunCard newItem()
			{
				return new GunCard(TextureCache.getRegion("mc0_avatar_default.png"), panelWidth);
			}
		};

		data.setCount(GameData.getInstance().getInventory().getPaidGunCount());

        // Picking a card refreshes the gun's state before selecting it, so selectGun sees current
        // data, then plays a click sound. initLayout sets one item per line with no margins or
        // gaps.
        gunList = new CardScroller<GunCard>(panelWidth, listTop + 4.5F * RGame.SCALE_FACTOR, RGame.vbo)
        {
        	@Override
            protected void onItemSelected(float touchDownX, float touchDownY, int position, GunCard item)
            {
                Gun gun = item.getGun();
                gun.refreshState();
                selectGun(gun, true, false);

                SoundManager.playSound(15);
            }
        	
        	@Override
        	public void initLayout()
        	{
        		leftMargin = 0;
        		topMargin = 0;
        		horizontalGap = 0f;
        		itemsPerLine = 1;
        		orientation = 1;
        	}

        };
        gunList.setDataSource(data);
        attachChild(gunList);
        
        // Highlight corners sized to one card: panel width by the default avatar's height.
        FocusTarget.addCornerMarks(gunList, EntityHelper.loadRegion("corner_hl.png"), panelWidth,
        		TextureCache.getRegion("mc0_avatar_default.png").getHeight(), 3F * RGame.SCALE_FACTOR,
        		2F * RGame.SCALE_FACTOR);

        Sprite bg = EntityHelper.createSpriteOn("line_3", this);
        bg.setHeight(listTop + 4.5F * RGame.SCALE_FACTOR);
        // The width term is multiplied by 0, so the line sprite's left edge sits at CAMERA_WIDTH -
        // panelWidth, level with the list panel.
        bg.setPosition(RGame.CAMERA_WIDTH - bg.getWidth() * 0 - panelWidth, 107 * RGame.SCALE_FACTOR);
        bg.setZIndex(-1);

        // The list is shifted right by half the line sprite's width so it starts past the divider.
        gunList.setPosition(RGame.CAMERA_WIDTH - panelWidth + bg.getWidth() * 0.5f, 105 * RGame.SCALE_FACTOR);
        gunList.setupGestures(RGame.getContext());
        gunList.registerTouchArea(this);
        gunList.setZIndex(-2);
        gunList.setCullingEnabled(true);

        // One-second repeating timer: reset() makes it fire again, and it runs before the elapsed
        // time is read and passed to both update methods.
        registerUpdateHandler(new TimerHandler(1, new ITimerCallback()
        {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler)
            {
                pTimerHandler.reset();
                updateSpeedup(pTimerHandler.getTimerSecondsElapsed());
                updateUpgradeTimer(pTimerHandler.getTimerSecondsElapsed());
            }
        }));

        SizedFont font50b = FontManager.getFont("font50.fnt");
        SizedFont font40 = FontManager.getFont("font40.fnt");
        countdownText = MultiTextSprite.createWithTwoTexts("red_label_1", font50b, font40, this, 0, 81 * RGame.SCALE_FACTOR, 40 * RGame.SCALE_FACTOR);
        // The countdown label sits just left of the list, aligned with its top edge.
        countdownText.setPosition(gunList.getX() - countdownText.getWidth(), gunList.getY());
        countdownText.setZIndex(-3);

        // The share button is created only when DebugFlags allows sharing; it is placed at the top
        // right with alpha 0 and its press handler is empty.
        if (DebugFlags.isShareEnabled())
        {
            StateButton s = EntityHelper.createImageButtonShort("b_share", "b_share_hold", this, this, new PressListener()
            {

                @Override
                public void onPressed(PressableSprite pTarget)
                {
                }
            });
            s.setPosition(RGame.CAMERA_WIDTH - 24 * RGame.SCALE_FACTOR - s.getWidth(), 57 * RGame.SCALE_FACTOR);
            s.setAlpha(0);
        }

        // Applies the z-indexes set above (-5 stats and name, -3 countdown, -2 list, -1 line and
        // cost label) so the panels draw in that order.
        sortChildren(true);
        tabIndex = 17;
    }

    /**
     * Extends the inherited focus map with controller navigation for this scene. It adds a section
     * for the four action buttons and a section for the card list, whose target starts disabled.
     * Previous and next focus the list when snapping is off and scroll one card. focusCurrent and
     * cancel move focus only while snapping is on. The back button gets its own final section.
     */
    @Override
    public FocusManager getFocusManager()
    {
        FocusManager manager = super.getFocusManager();

        // One listener shared by all four action buttons; it never blocks. A key-down of
        // MODE_DEFAULT moves focus to the card list, and both branches return false.
        FocusListener buttonListener = new FocusListener()
        {
            @Override
            public boolean isBlocked()
            {
                return false;
            }

            @Override
            public boolean canHandleKey(boolean down, int keyCode)
            {
                if (down && keyCode == ControllerMapping.MODE_DEFAULT)
                {
                    manager.focusTarget(cardListHandler);
                    return false;
                }
                return false;
            }

            @Override
            public void onExit()
            {
            }
            @Override
            public void onEnter(Boolean keyScheme, int key)
            {
            }
        };

        manager.addSection(MappingGroups.create().addGroup(MappingList.create().addItem(FocusTarget.createFocus(equipButton).setListener(buttonListener)))
                        .addGroup(MappingList.create().addItem(FocusTarget.createFocus(upgradeButton).setListener(buttonListener)))
                        .addGroup(MappingList.create().addItem(FocusTarget.createFocus(speedupButton).setListener(buttonListener)))
                        .addGroup(MappingList.create().addItem(FocusTarget.createFocus(buyButton).setListener(buttonListener))));

        MappingList listSection = MappingList.create();
        // The list target starts disabled. setState enables it only when no action button can
        // take focus.
        cardListHandler = manager.buildFocusTarget(gunList, listSection, false, true, false, false).setEnabled(false);
        manager.addSection(MappingGroups.create().addGroup(listSection));

        // Previous and next scroll the list by one card in either case; focusing the list first
        // applies only while snapping is off.
        manager.addKeyCallback(MappingEvent.previous(), new Callback<Boolean>()
        {
            @Override
            public void onCallback(Boolean param)
            {
                if (!gunList.isSnapEnabled())
                {
                    manager.focusTarget(cardListHandler);
                }

                gunList.scrollBy(-1);
            }
        });

        manager.addKeyCallback(MappingEvent.next(), new Callback<Boolean>()
        {
            @Override
            public void onCallback(Boolean param)
            {
                if (!gunList.isSnapEnabled())
                {
                    manager.focusTarget(cardListHandler);
                }

                gunList.scrollBy(1);
            }
        });

        manager.addKeyCallback(MappingEvent.focusCurrent(), new Callback<Boolean>()
        {
            @Override
            public void onCallback(Boolean param)
            {
                // With snapping on, this moves focus from the list to the first enabled of equip,
                // upgrade, speed-up and buy, falling back to the current tab rather than back.
                if (gunList.isSnapEnabled())
                {
                    FocusManager map = ControllerMapManager.getInstance().getMap(getSceneId());
                    map.focusObject(
                            equipButton.isEnabled() ? equipButton : (upgradeButton.isEnabled() ? upgradeButton : (speedupButton.isEnabled() ?
                                    speedupButton : (buyButton.isEnabled() ? buyButton : findCurrentTab()))));
                }
            }
        });

        manager.addKeyCallback(MappingEvent.cancel(), new Callback<Boolean>()
        {
            @Override
            public void onCallback(Boolean param)
            {
                if (gunList.isSnapEnabled())
                {
                    FocusManager map = ControllerMapManager.getInstance().getMap(getSceneId());
                    map.focusObject(backButton);
                }
            }
        });

        manager.addSection(MappingGroups.create().addGroup(MappingList.create().addItem(FocusTarget.createFocus(backButton))));

        return manager;
    }
}
