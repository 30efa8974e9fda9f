/*
 * Drives a slot-machine tab where the player spins for a random reward, paid with currency or free
 * while free spins remain or, in free-spin mode, behind an ad. A press on the spin button goes to
 * requestSpin, then performSpin, which checks the cost, starts the SlotMachine, takes the payment
 * and locks input through canSpin. The machine's result callback feeds onRewardReceived, which
 * grants the reward, opens a child scene for it and then resets the button for the next spin
 * through updateSpinMode. Three values tie these steps together: canSpin, set false by performSpin
 * and true again by the result callback; spinCost, kept for event tracking; and freeSpinMode,
 * which picks the ad path. A one-second timer keeps the free-spin countdown text current, and
 * onManagedUpdate turns the spin button back on once the machine stops.
 */
package com.zensarel.game.zombieage3.scene;

import callbacks.Callbacks;
import com.zensarel.game.controller.mapping.ControllerMapping;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.MappingEvent;
import com.zensarel.game.controller.mapping.MappingGroups;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.card.card.LabelCard;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.QuickSlots;
import com.zensarel.game.zombieage3.datasaver.PlayerInfoData;
import com.zensarel.game.zombieage3.gui.CountBadge;
import com.zensarel.game.zombieage3.gui.IconLabelHud;
import com.zensarel.game.zombieage3.gui.MultiTextSprite;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.slotmachine.SlotMachine;
import com.zensarel.game.zombieage3.slotmachine.SlotReward;
import com.zensarel.game.zombieage3.utils.CardScroller;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.PooledItemList;
import com.zensarel.game.zombieage3.utils.QuestTracker;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeCounter;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.FontUtils;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.call.Callback;

public class LuckySlotScene extends TabbedScene
{
    /**
     * Side list of five price cards, one per row of the prices table built in createScene.
     */
    private CardScroller<LabelCard> cardList;
    private SlotMachine slotMachine;

    /**
     * Its look and the label shown above it switch between paid and free spin in updateSpinMode.
     */
    private StateButton spinButton;
    private MultiTextSprite redLabel;
    private IconLabelHud cashCostBox;

    private Text freeSpinText;
    private CountBadge freeSpinBadge;

    private Text countdownText;

    /**
     * False from a successful spin until the result callback returns; while false, presses and
     * back are ignored.
     */
    private boolean canSpin;

    /**
     * Cost of the last spin that started, zero when free, read later by the spin event tracking.
     */
    private int spinCost;

    /**
     * When true, requestSpin shows an ad before spinning instead of spinning at once.
     */
    private boolean freeSpinMode;

    public LuckySlotScene()
    {
        // The value passed up is the same one performSpin gives the out-of-cash scene as the scene
        // to come back to.
        super(18);
    }

    private void performSpin()
    {
        PlayerInfoData playerInfo = GameData.getInstance().getPlayerProfile().getProgressSaver();
        int freeCount = playerInfo.getCoinRewardCount();
        // A remaining free spin makes the cost zero, so no currency is taken even if the player
        // has enough.
        int cost = freeCount > 0 ? 0 : GameData.getCoins();
        // Shortfall against the player's balance, for example cost 50 and a count of 30 gives 20,
        // which is handed to the out-of-cash scene.
        int lacking = cost - GameData.getInstance().getMinCount();
        if (lacking > 0)
        {
            SceneManager.getSceneByClass(OutOfCashScene.class).setData(lacking).showSceneByIdWithCallback(
                    18, false, null);
        }
        else
        {
            // Stored before spinning so the tracking in onRewardReceived reports what this spin
            // cost.
            spinCost = cost;

            boolean isPaid = cost > 0;
            // Nothing is charged or locked unless the machine accepts the spin and returns true.
            if (slotMachine.spin(isPaid))
            {
                // The scene listens to GameData only around the deduction and is removed right
                // after; onRewardReceived adds it back when the result arrives.
                GameData.getInstance().addListener(LuckySlotScene.this);

                if (isPaid)
                {
                    GameData.getInstance().addBonusPoints(-cost);
                }

                GameData.getInstance().removeListener(LuckySlotScene.this);

                // Called with true right after a spin starts; refreshSpinState and
                // onRewardReceived query it with false to choose between free and paid mode.
                playerInfo.hasCoinReward(true);

                // When this free spin used up the last free count, the timed reward restarts and
                // the countdown is redrawn at once, not on the next timer tick.
                if (!isPaid && playerInfo.getCoinRewardCount() <= 0)
                {
                    GameData.getInstance().getPlayerProfile().getOptions().startTimedReward();
                    refreshFreeSpinTimer();
                }

                QuestTracker.onShopVisited();

                // Turned back on by onManagedUpdate once the machine stops spinning; canSpin is
                // turned back on by the result callback.
                spinButton.setEnabled(false);
                refreshFreeSpinBadge();

                canSpin = false;
            }
        }
    }

    /**
     * Runs from the SlotMachine result callback; a null reward skips granting and the mode refresh
     * but still re-adds the GameData listener.
     */
    private void onRewardReceived(SlotReward reward)
    {
        if (reward != null)
        {
            // Rewards are granted and shown only when isGenerating is true; either way the spin
            // mode and badge are refreshed below.
            if (reward.isGenerating())
            {
                switch (reward.getRewardType())
                {
                case 0: // hero
                    GameData.getInstance().getZombieCollection().findById(reward.getHero().getId())
                            .unlock();
                    break;
                case 3:
                    GameData.getInstance().addBonusPoints(reward.getAmount());
                    break;
                case 4: // gun
                    GameData.getInstance().getInventory().getGunById(reward.getGun().getId())
                            .unlock();
                    break;
                case 2: // item
                    int itemId = reward.getItemId();
                    QuickSlots itemBag = GameData.getInstance().getItemBag();
                    // The reward amount is added to the current item count.
                    itemBag.getItem(itemId).addValue(reward.getAmount());
                    itemBag.autoEquip(itemId);
                    break;
                case 1:
                    GameData.getInstance().addCoins(reward.getAmount());
                    break;

                default:
                    break;
                }

                // Hero and gun rewards each get their own child scene, and only if that scene
                // exists; every other type goes to the shared reward scene.
                if (reward.getRewardType() == 0)
                {
                    HeroPromotionScene heroPromotionScene = SceneManager.getSceneByClass(HeroPromotionScene.class);
                    if (heroPromotionScene != null)
                    {
                        heroPromotionScene.setHero(
                                GameData.getInstance().getZombieCollection().findById(reward.getHero().getId()))
                                .showChildScene(LuckySlotScene.this);
                    }
                }
                else if (reward.getRewardType() == 4)
                {
                    NewGunScene gunScene = SceneManager.getSceneByClass(NewGunScene.class);
                    if (gunScene != null)
                    {
                        gunScene.setData(GameData.getInstance().getInventory().getGunById(reward.getGun().getId()))
                                .showChildScene(LuckySlotScene.this);
                    }
                }
                else
                {
                    LuckySlotRewardScene luckySlotRewardScene = SceneManager
                            .getSceneByClass(LuckySlotRewardScene.class);
                    luckySlotRewardScene.showSlotResult(reward);
                    luckySlotRewardScene.showChildSceneWithCallback(LuckySlotScene.this, false, null);
                }

                SoundManager.playSound(52);

                Logger.info("LuckySlotScene::onRewardReceived() heroId", reward.getHero(), "gunId", reward.getGun(),
                        "itemId", reward.getItemId(), "cash", reward.getAmount(), "coin", reward.getAmount(),
                        "quantity", reward.getAmount());

                EventTracking.logLuckySlotSpin(spinCost, reward);

                QuestTracker.onLuckySlotReward(reward);
            }

            // update spin mode
            if (GameData.getInstance().getPlayerProfile().getProgressSaver().hasCoinReward(false))
            {
                updateSpinMode(0);
            }
            else
            {
                int nextSpinCost = GameData.getCoins();
                updateSpinMode(nextSpinCost);
            }

            refreshFreeSpinBadge();

        }

        // Listener comes back here after performSpin removed it, whether or not a reward came in.
        GameData.getInstance().addListener(LuckySlotScene.this);
    }

    /**
     * The parameter shadows the field of the same name; it only chooses the layout and never
     * changes the stored spinCost.
     */
    private void updateSpinMode(int spinCost)
    {
        if (spinCost > 0)
        {
            freeSpinText.setVisible(false);
            cashCostBox.setVisible(true);

            cashCostBox.setValue(spinCost);
            spinButton.setRegions(EntityHelper.loadRegion("b_spin"),
                    EntityHelper.loadRegion("b_spin_hold"), EntityHelper.loadRegion("b_spin_disable"));

            // Centers the box over the button: a button at x 100 and 200 wide with an 80-wide box
            // puts the box at 100 + 60 = 160.
            cashCostBox.setX(spinButton.getX() + (spinButton.getWidth() - cashCostBox.getWidth()) * 0.5f);
        }
        else
        {
            freeSpinText.setVisible(true);
            cashCostBox.setVisible(false);

            freeSpinMode = GameData.getInstance().getPlayerProfile().getProgressSaver().canClaimSponsor();

            spinButton.setRegions(EntityHelper.loadRegion("b_free_spin"),
                    EntityHelper.loadRegion("b_free_spin_hold"), EntityHelper.loadRegion("b_spin_disable"));

            freeSpinMode = false;

            freeSpinText.setX(spinButton.getX() + (spinButton.getWidth() - freeSpinText.getWidth()) * 0.5f);

            // Sets the badge's center near the button's top-right corner, pulled in by 4.5 scaled
            // units, the same position createScene gives it.
            freeSpinBadge.wrapper.setX(spinButton.getX() + spinButton.getWidth() - freeSpinBadge.getWidth() * 0.5f
                    - 4.5f * RGame.SCALE_FACTOR);
            freeSpinBadge.wrapper.setY(
                    spinButton.getY() - freeSpinBadge.getHeight() * 0.5f + 4.5f * RGame.SCALE_FACTOR);
        }
    }

    /**
     * Called every second by the timer in createScene; with no counter the text keeps its current
     * state.
     */
    private void refreshFreeSpinTimer()
    {
        TimeCounter timer = GameData.getInstance().getPlayerProfile().getOptions().getTimedRewardCounter();
        if (timer != null)
        {
            long nextTimeHit = timer.getRemainingMillis();
            if (nextTimeHit > 0L)
            {
                countdownText.setVisible(true);
                TextUtils.setTextFormatted(countdownText, RES.luckyslot_next_free_spin, TimeUtils.formatDuration(nextTimeHit));
                // The formatted text changes length as time passes, so it is kept inside the right
                // edge after each update.
                clampToRightEdge(countdownText);
            }
            else
            {
                countdownText.setVisible(false);
            }
        }
    }

    /**
     * Badge count shows the number of free spins left and is hidden at zero or below.
     */
    private void refreshFreeSpinBadge()
    {
        PlayerInfoData playerInfo = GameData.getInstance().getPlayerProfile().getProgressSaver();
        int freeSpin = playerInfo.getCoinRewardCount();
        if (freeSpin > 0)
        {
            freeSpinBadge.setVisible(true);
            freeSpinBadge.setCount(freeSpin);
        }
        else
        {
            freeSpinBadge.setVisible(false);
        }
    }

    @Override
    public void notifyShow(boolean forward, Callback<Void> callback)
    {
        // Spin mode, badge and countdown are refreshed on every show, so changes made on other
        // scenes appear here.
        refreshSpinState();
        refreshFreeSpinTimer();
        alignToRightMargin(countdownText);

        // Unlocks input on each show; notifyShow is always passed true for forward, whatever the
        // caller gave.
        canSpin = true;

        super.notifyShow(true, callback);
    }

    @Override
    public void onPressed(PressableSprite press)
    {
        // Every press is dropped while a spin is in progress or a reward scene is on top.
        if (canSpin && !hasChildScene())
        {
            if (press == spinButton)
            {
                requestSpin();
            }

            // Presses on the spin button are passed on to the parent as well.
            super.onPressed(press);
        }
    }

    @Override
    public void back()
    {
        // Leaving is blocked while a spin is in progress, so the result callback cannot run after
        // the scene is gone.
        if (!canSpin)
        {
            return;
        }

        SceneManager.showSceneByIdWithCallback(getResultCode(), true, null);
    }

    @Override
    public void clearChildScene()
    {
        // Reward child scenes are closed through here; refreshState then runs after the parent has
        // cleared them.
        super.clearChildScene();

        refreshState();
    }

    @Override
    protected void createScene()
    {
        createTab("tab_luckyslot", "tab_luckyslot", getSceneId());

        // Each row holds the image region key for a card and its text label; the adapter binds one
        // row to each card.
        final String[][] prices = new String[][] {
                { "lucky_price_coin", RES.cash_price_coin }, { "lucky_price_item", RES.cash_price_item },
                { "lucky_price_cash", RES.cash_price_cash }, { "lucky_price_gun", RES.cash_price_gun },
                { "lucky_price_hero", RES.cash_price_hero } };

        Integer textColor = 0;

        Sprite line1 = new Sprite(0, 0, TextureCache.getRegion("line_3.png"), RGame.vbo);
        line1.setHeight(listTop + 4.5f * RGame.SCALE_FACTOR);
        // Vertical divider placed at the left edge of the side panel; its x is later used to
        // center the slot area and the title.
        line1.setPosition(RGame.CAMERA_WIDTH - line1.getWidth() * 0.5f - panelWidth, 109 * RGame.SCALE_FACTOR);
        attachChild(line1);

        this.attachChild(slotMachine = new SlotMachine());

        slotMachine.setResultCallback(new Callback<SlotReward>()
        {
            @Override
            public void onCallback(SlotReward result)
            {
                // Input unlocks only after the reward is handled, so a press cannot start a new
                // spin while the reward is being granted.
                onRewardReceived(result);
                canSpin = true;
            }

        });

        spinButton = EntityHelper.createImageButton("b_spin", "b_spin_hold",
                "b_spin_disable", this, this, this);

        // Vertical offset from the screen height, for example a height of 720 with a scale factor
        // other than 1.33 gives 720 - 320 = 400, and half of it, 200, moves the machine and the
        // button.
        int offsetY = (int) (RGame.CAMERA_HEIGHT - 640f * (RGame.SCALE_FACTOR == 1.33f ? 1f : 0.5f));
        slotMachine.setPosition(54 * RGame.SCALE_FACTOR, 142 * RGame.SCALE_FACTOR + offsetY * 0.5f);
        spinButton.setPosition(
                RGame.CAMERA_WIDTH - panelWidth + line1.getWidth() * 0.5f - spinButton.getWidth()
                        - 20f * RGame.SCALE_FACTOR,
                RGame.CAMERA_HEIGHT - 228 * RGame.SCALE_FACTOR - offsetY * 0.5f);
        float mid = 21f * RGame.SCALE_FACTOR;
        if (RGame.CAMERA_RATIO > 1.7)
        {
            mid = 30f * RGame.SCALE_FACTOR;
        }
        float mid_distance = mid;
        float totalWidth = slotMachine.getWidth() + spinButton.getWidth() + mid_distance;
        // These x values replace the ones set above and center machine, gap and button as one
        // block left of the divider: divider at 1000, machine 600, button 200 and gap 30 give a
        // total of 830, a machine x of 85 and a button x of 715.
        slotMachine.setX((line1.getX() - totalWidth) * 0.5f);
        spinButton.setX(slotMachine.getX() + slotMachine.getWidth() + mid_distance);

        final PooledItemList<LabelCard> adapter = new PooledItemList<LabelCard>()
        {
            @Override
            protected LabelCard newItem()
            {
                // Each card is created with the first row's image; bindItem then sets that row's
                // labels on it.
                ITextureRegion tex = EntityHelper.loadRegion(prices[0][0]);
                LabelCard card = new LabelCard(tex, panelWidth);
                return card;
            }

            @Override
            protected void bindItem(LabelCard item, int pos)
            {
                item.setLabels(prices[pos]);
            }
        };

        adapter.setCount(prices.length);

        cardList = new CardScroller<LabelCard>(panelWidth, listTop + 4.5f * RGame.SCALE_FACTOR, RGame.vbo)
        {

            @Override
            protected void onItemSelected(float localX, float localY, int index, LabelCard item)
            {
            }

            @Override
            public void initLayout()
            {
                leftMargin = 0;
                topMargin = 0;
                horizontalGap = 0;

                itemsPerLine = 1;
                // One card per line with no margins, so the five cards form a single column the
                // panel's width.
                orientation = 1;
            }

        };
        cardList.setDataSource(adapter);
        attachChild(cardList);
        cardList.setPosition(RGame.CAMERA_WIDTH - panelWidth + line1.getWidth() * 0.5f, 107 * RGame.SCALE_FACTOR);

        cardList.setupGestures(RGame.getContext());
        cardList.registerTouchArea(this);

        SizedFont font60 = FontManager.getFont("font60.fnt");
        SizedFont sfont60 = FontManager.getFont("sfont60.fnt");

        String txt = RES.luckyslot_hint;
        Text title = EntityHelper.createTextAutoSizeColored(txt, font60, this, textColor);
        title.setX((line1.getX() - title.getWidth()) * 0.5f);
        title.setY(RGame.CAMERA_HEIGHT - 108 * RGame.SCALE_FACTOR);

        float titleIconX = 100 * RGame.SCALE_FACTOR;
        float titleIconY = -5 * RGame.SCALE_FACTOR;

        // apply icon in the middle of text
        int itemIndex = txt.indexOf(" ");
        // Icon goes right after the first word: its x is the width of the text up to and including
        // the first space, and the 100-unit default is kept when there is no space or the text
        // starts with one.
        if (itemIndex > 0)
        {
            titleIconX = FontUtils.measureText(title.getFont(), txt.subSequence(0, itemIndex + 1));
        }

        // For Japanese the icon moves close to the start of the title, and the title shifts by 5
        // scaled units.
        if (RGame.getContext().getGameRef().getLanguage().isSameLanguage(MultiLanguageManager.Language.JP))
        {
            titleIconX = 2 * RGame.SCALE_FACTOR;
            titleIconY = -10 * RGame.SCALE_FACTOR;
            title.setY(RGame.CAMERA_HEIGHT - 103 * RGame.SCALE_FACTOR);
        }

        Sprite icon = EntityHelper.createSpriteOn("i_red_token", title);
        // The icon is attached to the title, so these values are relative to the title, not to the
        // scene.
        icon.setPosition(titleIconX, titleIconY);

        cashCostBox = IconLabelHud.createFromIcon("i_cash2", font60, 0, RGame.SCALE_FACTOR * 3, this);
        // Cost box and free text are both placed one own height from the button's y, and
        // updateSpinMode shows only one of them at a time.
        cashCostBox.setY(spinButton.getY() - cashCostBox.getHeight());

        freeSpinText = EntityHelper.createTextAutoSizeColored(RES.luckyslot_free, font60, this,
                textColor);
        freeSpinText.setY(spinButton.getY() - freeSpinText.getHeight());

//red_label
        float label_d = RGame.SCALE_FACTOR;
        redLabel = MultiTextSprite.createWithText("red_label_1", font60, this, 0, 90.0f * label_d,
                40.0f * label_d);
        redLabel.setPosition(cardList.getX() - redLabel.getWidth(), cardList.getY());
        redLabel.setVisible(false);


//count down lable
        countdownText = EntityHelper.createTextOn("", RES.luckyslot_next_free_spin.length() + 15, sfont60, this);
        countdownText.setX(RGame.CAMERA_WIDTH - 280 * RGame.SCALE_FACTOR);
        countdownText.setY(81 * RGame.SCALE_FACTOR - countdownText.getHeight() * 0.5f);
        refreshFreeSpinTimer();

        countdownText.registerUpdateHandler(new TimerHandler(1.0f, new ITimerCallback()
        {
            @Override
            public void onTimePassed(TimerHandler timerHandler)
            {
                // Reset so the handler fires again each second, keeping the countdown running for
                // as long as the text is attached.
                timerHandler.reset();
                refreshFreeSpinTimer();
            }
        }));

//count
        freeSpinBadge = CountBadge.create("notification.png", FontManager.getFont("font40.fnt"), 0,
                this);
        freeSpinBadge.wrapper.setX(spinButton.getX() + spinButton.getWidth() - freeSpinBadge.getWidth() * 0.5f
                - 4.5f * RGame.SCALE_FACTOR);
        freeSpinBadge.wrapper.setY(
                spinButton.getY() - freeSpinBadge.getHeight() * 0.5f + 4.5f * RGame.SCALE_FACTOR);

        // Input starts unlocked; notifyShow sets it again on every show.
        canSpin = true;
        // A negative z-index with sortChildren draws the card list behind the other children.
        cardList.setZIndex(-2);
        sortChildren(true);
        slotMachine.finishAll();
    }

    /**
     * Left empty: createScene makes the single lucky-slot tab itself through createTab.
     */
    @Override
    protected void createTabs()
    {
    }

    @Override
    public FocusManager getFocusManager()
    {
        FocusManager fm = super.getFocusManager();

        FocusTarget spin = FocusTarget.createFocus(spinButton);

        // Spin button is the only focus target in the default controller mode and also gets the
        // first focus below.
        fm.addSection(MappingGroups.create().setSourceType(ControllerMapping.MODE_DEFAULT)
                .addGroup(MappingList.create().addItem(spin)));

        // Next and previous scroll the price list, whichever target has focus.
        fm.addKeyCallback(MappingEvent.next(), new Callback<Boolean>()
        {
            @Override
            public void onCallback(Boolean pData)
            {
                cardList.scrollNext();
            }
        });

        fm.addKeyCallback(MappingEvent.previous(), new Callback<Boolean>()
        {
            @Override
            public void onCallback(Boolean pData)
            {
                cardList.scrollPrevious();
            }
        });

        fm.addSection(MappingGroups.create().addGroup(MappingList.create().addItem(FocusTarget.createFocus(backButton))));

        fm.setPendingFocus(spin);

        return fm;
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed)
    {
        super.onManagedUpdate(pSecondsElapsed);

        // Checked every frame, this turns the button back on as soon as the machine is not
        // spinning, whether performSpin or the ad path turned it off.
        if (!spinButton.isEnabled() && !slotMachine.isSpinning())
        {
            spinButton.setEnabled(true);
        }
    }

    public void requestSpin()
    {
        if (freeSpinMode)
        {
            // Without a ready ad nothing spins; only the request is logged.
            if (AdManager.getInstance().hasReadyAd())
            {
                spinButton.setEnabled(false);

                // Spin runs only once the ad system calls back with data, so the cost and
                // free-count checks happen after the ad.
                AdManager.adCallback = new Callbacks.Receiver()
                {
                    @Override
                    public void onData(Object data)
                    {
                        performSpin();
                    }

                };

                AdManager.questManager = Quest3.create(0, 1).withTag("spin");

                AdManager.getInstance().tryShowAd(null);

                EventTracking.logAdShown();
            }

            // Logged for every attempt in free-spin mode, whether an ad was ready or not.
            EventTracking.logAdRequested("spin");
        }
        else
        {
            performSpin();
        }
    }

    /**
     * Same mode choice as the end of onRewardReceived: free layout when hasCoinReward(false) is
     * true, otherwise the current spin price.
     */
    public void refreshSpinState()
    {
        PlayerInfoData playerInfo = GameData.getInstance().getPlayerProfile().getProgressSaver();
        if (playerInfo.hasCoinReward(false))
        {
            updateSpinMode(0);
        }
        else
        {
            int nextSpinCost = GameData.getCoins();
            updateSpinMode(nextSpinCost);
        }

        refreshFreeSpinBadge();
    }
}
