/*
 * Runs a popup where the player types a gift code on an on-screen number pad and submits it for a
 * reward. A claim press goes through onSendClicked, which gets a server time (the cached one if it
 * is positive, otherwise fetched) and then hands the code to GiftCodeTask, whose answer arrives in
 * rewardCallback or failCallback. A null code from the pad counts as a wrong attempt without
 * contacting the gift-code service. Wrong attempts are tracked in the player's coin saver, and six
 * close together store a lock start that blocks claiming for thirty minutes. onManagedUpdate
 * counts that lock down, and notifyShow recomputes it from server time. The inputEnabled flag, set
 * through showStatus, gates touches and back while a request is pending.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.controller.mapping.ControllerMapping;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.FocusTarget.FocusListener;
import com.zensarel.game.controller.mapping.MappingGroups;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.ui.PressableSprite.PressListener;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.datasaver.TimerDataSaver;
import com.zensarel.game.zombieage3.gui.NumberPad;
import com.zensarel.game.zombieage3.gui.NumberPad.NumberKey;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.quest.Quest2;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.utils.GiftCodeTask;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.ServerTimeTask;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.call.Callback;
import org.andengine.util.modifier.ease.EaseQuadIn;
import org.andengine.util.modifier.ease.EaseQuadOut;

public class GiftCodeScene extends PopupScene implements SceneIds, SlotIds {

    /**
     * Number of wrong attempts within the retry window that triggers the lock; onFailed compares
     * the saver's incremented counter against it.
     */
    private static final int MAX_WRONG_ATTEMPTS = 6;
    /**
     * Lock length: 30 * 60 * 1000 = 1,800,000 ms, thirty minutes.
     */
    private static final long LOCK_DURATION_MS = 30 * 60 * 1000L;
    /**
     * Window between failures: 3 * 60 * 1000 = 180,000 ms. A failure later than this after the
     * previous one resets the counter instead of adding to it.
     */
    private static final int RETRY_INTERVAL_MS = 3 * 60 * 1000;

    private StateButton claimButton;
    private StateButton backButton;
    private Text statusText;
    private RegionSprite giftBox;
    private NumberPad codeKeypad;

    /**
     * Server time of the latest submission, 0 until a server time has been obtained. onFailed
     * records it as the failure time and as the lock start.
     */
    private long lastSendTime;
    /**
     * Milliseconds left on the lock. Any positive value makes onManagedUpdate count down and
     * refresh the out-of-tries text every frame.
     */
    private long lockRemainingMs;
    /**
     * False only while waiting for a server answer (status 3) and after onHide; back() and
     * onSceneTouchEvent ignore input while it is false.
     */
    private boolean inputEnabled;
    /**
     * Set after a successful reward so the next playGiftBoxBounce swaps the box texture and
     * restarts its loop once.
     */
    private boolean shouldAnimateBox;

    /**
     * Receives the quest returned for a submitted code; null or invalid means a wrong code.
     */
    private Callback<Quest3> rewardCallback;
    /**
     * Called when the gift-code request itself fails, as opposed to a wrong code.
     */
    private Callback<Void> failCallback;
    /**
     * Receives server time when the popup opens with a stored lock start, and decides whether the
     * lock still holds.
     */
    private Callback<Long> lockTimeCallback;

    public GiftCodeScene() {
        super(40);
    }

    /**
     * Returns the lock time left at serverNow, or 0 when the saver holds no lock start. Example:
     * lock start 1,000,000 and now 1,600,000 give 1,800,000 - 600,000 = 1,200,000 ms. An expired
     * lock gives a negative value, which callers treat as unlocked.
     */
    private long computeRemainingLock(final long serverNow) {
        long lockStart = GameData.getInstance().getPlayerProfile().getCoinSaver().getLastClaimTime();
        long remaining = lockStart > 0
                ? LOCK_DURATION_MS - (serverNow - lockStart)
                : 0;
        return remaining;
    }

    private void setClaimEnabled(final boolean enabled) {
        claimButton.setEnabled(enabled);
    }

    /**
     * Disables claiming and shows the countdown message. Callers set lockRemainingMs first,
     * because status 4 formats that value.
     */
    private void showOutOfAttempts() {
        setClaimEnabled(false);
        showStatus(4);
    }

    /**
     * Counts one wrong attempt against the saver. Its next-reset time holds the time of the
     * previous failure, and lastSendTime holds the time of this one.
     */
    private void onFailed() {
        TimerDataSaver saver = GameData.getInstance().getPlayerProfile().getCoinSaver();
        long lastFailed = saver.getNextResetTime();

        Logger.error("GiftCodeScene::onFailed() lastFailed", lastFailed,
                "lastTimeSendCode", lastSendTime,
                lastSendTime - lastFailed <= RETRY_INTERVAL_MS);

        // Example: previous failure at 0 and this send at 200,000 gives 200,000 > 180,000, so the
        // counter is cleared rather than incremented. The first failure ever (stored time 0)
        // always takes the else branch.
        if (lastFailed > 0 && lastSendTime - lastFailed > RETRY_INTERVAL_MS) {
            Logger.error("GiftCodeScene::onFailed() failed out limitTime");
            // unlockGiftCode shows the open message, so showStatus(2) must follow it to leave the
            // failure text on screen.
            unlockGiftCode();
            showStatus(2);
        } else {
            Logger.error("GiftCodeScene::onFailed() failed in limitTime");
            // Each failure inside the window moves the window start to this send, so six failures
            // only need to be within three minutes of each other in a chain.
            saver.setNextResetTime(lastSendTime);
            // Example: counter at 5 before this call becomes 6, which reaches the limit, stores
            // this send as the lock start and starts the full thirty-minute countdown.
            if (saver.incrementAttempts() >= MAX_WRONG_ATTEMPTS) {
                saver.setLastClaimTime(lastSendTime);
                lockRemainingMs = LOCK_DURATION_MS;
                showOutOfAttempts();
            } else {
                showStatus(2);
            }
        }
    }

    /**
     * Handles a claim press. It plays the pending bounce, checks the network, then branches on
     * whether the pad produced a code; both branches need a server time before acting.
     */
    private void onSendClicked() {
        playGiftBoxBounce();

        if (!MiscUtils.isNetworkAvailable(RGame.getContext())) {
            // Without a network nothing is sent and nothing is counted; input stays enabled
            // through status 5.
            showStatus(5);
            Logger.error("GiftCodeScene::onSendBtnClicked() noInterNetConnection");
            return;
        }

        String code = codeKeypad.getEnteredCode();
        if (code != null) {
            // Status 3 turns input off and the button is disabled, so no second request can start
            // until a callback reports back.
            showStatus(3);
            setClaimEnabled(false);
            Logger.error("GiftCodeScene::onSendBtnClicked() goodCode getTimeFirst");
            // A final copy so the anonymous callback below can capture the code.
            final String finalCode = code;
            Callback<Long> renewCallback = new Callback<Long>() {
                @Override
                public void onCallback(Long serverTime) {
                    // A non-positive time means no server time could be obtained. The button is
                    // re-enabled so the player can retry, and no attempt is counted.
                    if (serverTime <= 0) {
                        showStatus(6);
                        setClaimEnabled(true);
                        Logger.error("GiftCodeScene::onSendBtnClicked() getTimeFailed", serverTime);
                    } else {
                        Logger.error("GiftCodeScene::onSendBtnClicked() getTimeSuccessed", serverTime);
                        lastSendTime = serverTime;
                        // The answer arrives later in rewardCallback or failCallback, which both
                        // re-enable the button.
                        GiftCodeTask.checkGiftCode(finalCode, "0", GameData.getNameB(), rewardCallback, failCallback);
                    }
                }
            };
            // A positive cached server time is used directly, which runs the callback
            // synchronously instead of waiting for the network.
            long cachedServerTime = GameData.getInstance().getServerTime();
            if (cachedServerTime <= 0) {
                ServerTimeTask.fetchServerTime(GameData.getInstance().getSaveSlot().getAccountId(), renewCallback);
            } else {
                renewCallback.onCallback(cachedServerTime);
            }
        } else {
            Logger.error("GiftCodeScene::onSendBtnClicked() wrongCode failed");
            // Once a server time has been stored by an earlier submission, the wrong code is
            // counted at once with that stored time and no new time is fetched.
            if (lastSendTime > 0) {
                onFailed();
            } else {
                // Same server-time handling as for a good code, except that success counts a wrong
                // attempt instead of calling the gift-code service.
                Callback<Long> renewCallback = new Callback<Long>() {
                    @Override
                    public void onCallback(Long serverTime) {
                        if (serverTime <= 0) {
                            showStatus(6);
                            setClaimEnabled(true);
                            Logger.error("GiftCodeScene::onSendBtnClicked() getTimeFailed", serverTime);
                        } else {
                            Logger.error("GiftCodeScene::onSendBtnClicked() getTimeSuccessed", serverTime);
                            lastSendTime = serverTime;
                            onFailed();
                        }
                    }
                };
                long cachedServerTime = GameData.getInstance().getServerTime();
                if (cachedServerTime <= 0) {
                    ServerTimeTask.fetchServerTime(GameData.getInstance().getSaveSlot().getAccountId(), renewCallback);
                } else {
                    renewCallback.onCallback(cachedServerTime);
                }
            }
        }
    }

    /**
     * Runs only when a reward has just been granted and clears the flag, so it acts once per
     * reward. It rebuilds the same loop as initContent from the box's current Y.
     */
    private void playGiftBoxBounce() {
        if (!shouldAnimateBox) {
            return;
        }
        giftBox.setTextureRegion(TextureCache.getRegion("giftbox.png"));
        shouldAnimateBox = false;
        float baseY = giftBox.getY();
        float raisedY = baseY - RGame.SCALE_FACTOR * 10.0f;
        // Removes the running loop so two bounce loops never stack on the box.
        giftBox.clearEntityModifiers();

        // Scales around the horizontal centre at three quarters of the height, so the squash and
        // stretch pivot off-centre vertically.
        giftBox.setScaleCenter(giftBox.getWidth() * 0.5f, giftBox.getHeight() * 0.75f);
        // One cycle is a 3 s pause, a 0.25 s hop of 10 scaled units with X squashed to 0.85 and Y
        // stretched to 1.2, then a 0.25 s fall while the scale swings to 1.2 by 0.9 over 0.3 s and
        // settles to 1 over 0.15 s.
        LoopEntityModifier loopModifier = new LoopEntityModifier(
                new SequenceEntityModifier(
                        new DelayModifier(3.0f),
                        new ParallelEntityModifier(
                                new MoveYModifier(0.25f, baseY, raisedY, EaseQuadOut.getInstance()),
                                new ScaleModifier(0.25f, 1.0f, 0.85f, 1.0f, 1.2f, EaseQuadOut.getInstance())
                        ),
                        new ParallelEntityModifier(
                                new MoveYModifier(0.25f, raisedY, baseY, EaseQuadIn.getInstance()),
                                new SequenceEntityModifier(
                                        new ScaleModifier(0.3f, 0.85f, 1.2f, 1.2f, 0.9f, EaseQuadIn.getInstance()),
                                        new ScaleModifier(0.15f, 1.2f, 1.0f, 0.9f, 1.0f, EaseQuadOut.getInstance())
                                )
                        )
                )
        );
        giftBox.registerEntityModifier(loopModifier);
    }

    /**
     * Re-enables claiming and calls resetAll on the coin saver, which also backs the attempt
     * counter and lock start read elsewhere in this scene.
     */
    private void unlockGiftCode() {
        setClaimEnabled(true);
        showStatus(0);
        GameData.getInstance().getPlayerProfile().getCoinSaver().resetAll();
    }

    /**
     * Shows one message by id: 0 open (and pending bounce), 1 success, 2 failed, 3 waiting, 4 out
     * of tries with countdown, 5 no internet, 6 server busy. An unknown id leaves the text
     * unchanged but still turns input on and re-centres it.
     */
    private void showStatus(final int stateId) {
        // Every state except waiting turns input back on, so any reply or error ends the blocked
        // period.
        inputEnabled = true;
        switch (stateId) {
            case 0:
                playGiftBoxBounce();
                TextUtils.setTextTruncated(statusText, RES.giftcode_open);
                break;
            case 1:
                TextUtils.setTextTruncated(statusText, RES.giftcode_successed);
                break;
            case 2:
                TextUtils.setTextTruncated(statusText, RES.giftcode_failed);
                break;
            case 3:
                inputEnabled = false;
                TextUtils.setTextTruncated(statusText, RES.giftcode_wait);
                break;
            case 4:
                // Rebuilt every frame during a lock through onManagedUpdate, so the shown
                // remaining time ticks down.
                TextUtils.setTextTruncated(statusText,
                        TextUtils.format(RES.giftcode_outtry, 5,
                                TimeUtils.formatDuration(lockRemainingMs)));
                break;
            case 5:
                TextUtils.setTextTruncated(statusText, RES.giftcode_no_internet);
                break;
            case 6:
                TextUtils.setTextTruncated(statusText, RES.giftcode_server_busy);
                break;
        }
        // The text width changes with each message, so it is centred under the gift box again
        // after every change.
        statusText.setX(giftBox.getX() + giftBox.getWidth() * 0.5f - statusText.getWidth() * 0.5f);
    }

    /**
     * Each opening clears the pad and decides between locked and open before the base popup logic
     * runs. A stored lock start shows the waiting state until lockTimeCallback has a server time.
     */
    @Override
    public void notifyShow(final boolean pAnimate, final Callback<Void> pCallback) {
        inputEnabled = true;
        codeKeypad.clear();

        GameData gameData = GameData.getInstance();
        if (gameData.getPlayerProfile().getCoinSaver().getLastClaimTime() > 0) {
            Logger.error("GiftCodeScene::onShow() weReLocked checkTimeOnServer");
            setClaimEnabled(false);
            showStatus(3);
            // Fresh server time is fetched only when GameData reports playing; otherwise the
            // cached server time is passed straight to the callback.
            if (GameData.isPlaying()) {
                ServerTimeTask.fetchServerTime(GameData.getInstance().getSaveSlot().getAccountId(), lockTimeCallback);
            } else {
                lockTimeCallback.onCallback(gameData.getServerTime());
            }
        } else {
            Logger.error("GiftCodeScene::onShow() noLocked");
            setClaimEnabled(true);
            showStatus(0);
        }

        super.notifyShow(pAnimate, pCallback);
    }

    /**
     * Turns input off and parks the two buttons at the camera's bottom edge and the title just
     * above the top edge before the base hide runs.
     */
    @Override
    public void onHide() {
        inputEnabled = false;
        claimButton.setY(RGame.CAMERA_HEIGHT);
        backButton.setY(RGame.CAMERA_HEIGHT);
        titleText.setY(-titleText.getHeight());
        super.onHide();
    }

    /**
     * The buttons use their own listeners set in initContent, so the scene-level press handler
     * does nothing.
     */
    @Override
    public void onPressed(final PressableSprite pSprite) {
        // no-op
    }

    /**
     * Builds the panel content once: header, claim and back buttons, status text, gift box, number
     * pad, the idle bounce loop and the three result callbacks.
     */
    @Override
    protected void initContent() {
        panel = createPopupBackground();
        Text claimText = EntityHelper.createTextAutoSizeColored(RES.giftcode_header, FontManager.getFont("font70.fnt"),
                panel, Integer.valueOf(0));
        claimText.setY(10f * RGame.SCALE_FACTOR);
        EntityHelper.alignCenterX(panel.getWidth() * 0.5f, claimText);

        claimButton = setConfirmButton(
                EntityHelper.createImageButton("b_claim", "b_claim_hold", "b_claim_disable",
                        panel, this,
                        new PressListener() {
                            @Override
                            public void onPressed(final PressableSprite pSprite) {
                                onSendClicked();
                            }
                        })
        );
        // The claim button's left edge sits 6 scaled units right of the panel centre. Its vertical
        // centre is 30 scaled units above the panel's bottom.
        claimButton.setPosition(panel.getWidth() / 2f + 6f * RGame.SCALE_FACTOR,
                panel.getHeight() - 30f * RGame.SCALE_FACTOR - claimButton.getHeight() * 0.5f);

        backButton = EntityHelper.createImageButtonShort("b_back", "b_back_hold",
                panel, this,
                new PressListener() {
                    @Override
                    public void onPressed(final PressableSprite pSprite) {
                        back();
                    }
                });
        // Mirrors the claim button: the back button's right edge is 6 scaled units left of the
        // centre.
        backButton.setPosition(panel.getWidth() / 2f - backButton.getWidth() - 6f * RGame.SCALE_FACTOR,
                panel.getHeight() - 30f * RGame.SCALE_FACTOR - backButton.getHeight() * 0.5f);

        statusText = EntityHelper.createTextFull("", 100, FontManager.getFont("font50.fnt"),
                panel, Integer.valueOf(0), new TextOptions(HorizontalAlign.CENTER));

        giftBox = EntityHelper.createPlainSpriteOn("giftbox", panel);

        codeKeypad = new NumberPad(7);
        codeKeypad.setPosition(345.0f * RGame.SCALE_FACTOR, 69.0f * RGame.SCALE_FACTOR);
        codeKeypad.registerKeys(this);
        panel.attachChild(codeKeypad);

        // The box goes on the left of the pad, its top 9 scaled units below the pad's top.
        giftBox.setX(111.0f * RGame.SCALE_FACTOR);
        giftBox.setY(codeKeypad.getY() + 9.0f * RGame.SCALE_FACTOR);
        float baseY = giftBox.getY();
        float raisedY = baseY - RGame.SCALE_FACTOR * 10.0f;
        giftBox.setScaleCenter(giftBox.getWidth() * 0.5f, giftBox.getHeight() * 0.75f);
        // Starts the same bounce loop as playGiftBoxBounce at creation, so the box bounces while
        // the popup waits for input.
        LoopEntityModifier loopModifier = new LoopEntityModifier(
                new SequenceEntityModifier(
                        new DelayModifier(3.0f),
                        new ParallelEntityModifier(
                                new MoveYModifier(0.25f, baseY, raisedY, EaseQuadOut.getInstance()),
                                new ScaleModifier(0.25f, 1.0f, 0.85f, 1.0f, 1.2f, EaseQuadOut.getInstance())
                        ),
                        new ParallelEntityModifier(
                                new MoveYModifier(0.25f, raisedY, baseY, EaseQuadIn.getInstance()),
                                new SequenceEntityModifier(
                                        new ScaleModifier(0.3f, 0.85f, 1.2f, 1.2f, 0.9f, EaseQuadIn.getInstance()),
                                        new ScaleModifier(0.15f, 1.2f, 1.0f, 0.9f, 1.0f, EaseQuadOut.getInstance())
                                )
                        )
                )
        );
        giftBox.registerEntityModifier(loopModifier);

        // Only Y is fixed here; showStatus sets X each time because it depends on the text width.
        statusText.setY(giftBox.getY() + giftBox.getHeight() + 12.0f * RGame.SCALE_FACTOR);

        rewardCallback = new Callback<Quest3>() {
            @Override
            public void onCallback(final Quest3 pRewardQuest) {
                // The button is enabled again before the result is read, so a failure stays
                // claimable unless onFailed then disables it for a lock.
                setClaimEnabled(true);

                // A missing or invalid quest counts as a wrong attempt, which may still lock and
                // disable the button.
                if (pRewardQuest == null || !pRewardQuest.isValid()) {
                    onFailed();
                } else {
                    // The options scene stops listening to GameData while the reward is applied;
                    // clearChildScene adds it back and refreshes it.
                    OptionsScene opts = (OptionsScene) SceneManager.getSceneByClass(OptionsScene.class);
                    if (opts != null)
                        GameData.getInstance().removeListener(opts);

                    // The flag is set after unlockGiftCode, so the bounce inside its showStatus(0)
                    // is skipped and the texture swap waits for the next open message or claim
                    // press.
                    unlockGiftCode();
                    shouldAnimateBox = true;

                    // Applies the reward to the player's data before the reward popup is shown.
                    GameData.getInstance().applyQuestReward(pRewardQuest, true);
                    QuestRewardScene rewardScene = (QuestRewardScene) SceneManager
                            .getSceneByClass(QuestRewardScene.class);
                    // Wraps the reward in Quest2.create(0) for display, then calls showChildScene
                    // on the result with this scene.
                    rewardScene.showQuest(Quest2.create(0).addReward(pRewardQuest), RES.luckyslot_reward_header,
                            RES.giftcode_successed)
                            .showChildScene(GiftCodeScene.this);
                }
            }
        };

        // A request failure counts no attempt; it shows the busy message and lets the player try
        // again.
        failCallback = new Callback<Void>() {
            @Override
            public void onCallback(Void param) {
                showStatus(6);
                setClaimEnabled(true);
            }
        };

        lockTimeCallback = new Callback<Long>() {
            @Override
            public void onCallback(Long serverTime) {
                // The button stays disabled from notifyShow, so a locked player cannot claim when
                // server time is unavailable.
                if (serverTime <= 0) {
                    Logger.error("GiftCodeScene::cons() locked butGetTimeFailed");
                    showStatus(6);
                } else {
                    Logger.error("GiftCodeScene::cons() locked getTimeSucessed");
                    // Example: with 1,200,000 ms left, the out-of-tries text appears and
                    // onManagedUpdate counts from there. A non-positive result ends the lock.
                    lockRemainingMs = computeRemainingLock(serverTime);

                    if (lockRemainingMs > 0) {
                        showOutOfAttempts();
                    } else if (!claimButton.isEnabled()) {
                        unlockGiftCode();
                    } else {
                        showStatus(0);
                    }
                }
            }
        };
    }

    /**
     * Ignores back while a request is pending, so the popup cannot close before its callback runs.
     */
    @Override
    public void back() {
        if (!inputEnabled) {
            return;
        }
        super.back();
    }

    /**
     * Re-attaches the options scene to GameData and refreshes it when the reward child scene
     * closes, undoing the removal in rewardCallback.
     */
    @Override
    public void clearChildScene() {
        OptionsScene options = (OptionsScene) SceneManager.getSceneByClass(OptionsScene.class);
        if (options != null) {
            GameData.getInstance().addListener(options);
            options.refreshState();
        }
        super.clearChildScene();
    }

    /**
     * While input is off, touches are reported unhandled and not passed to the pad or buttons.
     */
    @Override
    public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
        if (!inputEnabled) {
            return false;
        }
        return super.onSceneTouchEvent(pSceneTouchEvent);
    }

    /**
     * Builds the controller focus map: one section with the pad keys in rows of 3, 3, 3 and 2
     * using nearest-item moves, and a second section with the claim and back buttons. It registers
     * the manager it built and returns it.
     */
    @Override
    public FocusManager getFocusManager() {
        final FocusManager fm = FocusManager.create(this);

        MappingGroups gp1 = fm.addSection(MappingGroups.create());
        final NumberKey[] keys = codeKeypad.getKeys();

        // Indices follow the pad's key array: row 1 is keys 0 to 2 and stops at its end.
        gp1.addGroup(MappingList.create().setUseNearest(true)// row 1
                .setStopAtEnd(true)
                .addItem(// 0
                        FocusTarget.createFocus(keys[0]))
                .addItem(// 1
                        FocusTarget.createFocus(keys[1]))
                .addItem(// 2
                        FocusTarget.createFocus(keys[2])
                                .setListener(new FocusListener() {

                                    // On key-down with the code equal to MODE_DEFAULT, focus jumps
                                    // from key 2 to key 3. Returning true consumes the key; false
                                    // leaves it to normal navigation.
                                    @Override
                                    public boolean canHandleKey(boolean pDown, int pKeyCode) {
                                        if (pDown && pKeyCode == ControllerMapping.MODE_DEFAULT) {
                                            fm.focusObject(codeKeypad.getKeys()[3]);

                                            return true;
                                        }

                                        return false;
                                    }

                                    @Override
                                    public void onExit() {
                                    }

                                    @Override
                                    public void onEnter(Boolean pBack, int pInputMode) {
                                    }

                                    @Override
                                    public boolean isBlocked() {
                                        return false;
                                    }
                                })));
        gp1.addGroup(MappingList.create().setUseNearest(true)// row 2
                .addItem(// 3
                        FocusTarget.createFocus(keys[3])
                                .setListener(new FocusListener() {

                                    @Override
                                    public boolean canHandleKey(boolean pDown, int pKeyCode) {
                                        // The reverse link: on key-up with that code, focus goes
                                        // from key 3 back to key 2.
                                        if (!pDown && pKeyCode == ControllerMapping.MODE_DEFAULT) {
                                            fm.focusObject(codeKeypad.getKeys()[2]);

                                            return true;
                                        }

                                        return false;
                                    }

                                    @Override
                                    public void onExit() {
                                    }

                                    @Override
                                    public void onEnter(Boolean pBack, int pInputMode) {
                                    }

                                    @Override
                                    public boolean isBlocked() {
                                        return false;
                                    }
                                }))
                .addItem(// 4
                        FocusTarget.createFocus(keys[4]))
                .addItem(// 5
                        FocusTarget.createFocus(keys[5])
                                .setListener(new FocusListener() {

                                    @Override
                                    public boolean canHandleKey(boolean pDown, int pKeyCode) {
                                        // Same pattern one row down: key-down moves focus from key
                                        // 5 to key 6.
                                        if (pDown && pKeyCode == ControllerMapping.MODE_DEFAULT) {
                                            fm.focusObject(codeKeypad.getKeys()[6]);

                                            return true;
                                        }

                                        return false;
                                    }

                                    @Override
                                    public void onExit() {
                                    }

                                    @Override
                                    public void onEnter(Boolean pBack, int pInputMode) {
                                    }

                                    @Override
                                    public boolean isBlocked() {
                                        return false;
                                    }
                                })));
        gp1.addGroup(MappingList.create().setUseNearest(true)// row 3
                .addItem(// 6
                        FocusTarget.createFocus(keys[6])
                                .setListener(new FocusListener() {

                                    @Override
                                    public boolean canHandleKey(boolean pDown, int pKeyCode) {
                                        // Key-up moves focus from key 6 back to key 5.
                                        if (!pDown && pKeyCode == ControllerMapping.MODE_DEFAULT) {
                                            fm.focusObject(codeKeypad.getKeys()[5]);

                                            return true;
                                        }

                                        return false;
                                    }

                                    @Override
                                    public void onExit() {
                                    }

                                    @Override
                                    public void onEnter(Boolean pBack, int pInputMode) {
                                    }

                                    @Override
                                    public boolean isBlocked() {
                                        return false;
                                    }
                                }))
                .addItem(// 7
                        FocusTarget.createFocus(keys[7]))
                .addItem(// 8
                        FocusTarget.createFocus(keys[8])
                                .setListener(new FocusListener() {

                                    @Override
                                    public boolean canHandleKey(boolean pDown, int pKeyCode) {
                                        // Key-down moves focus from key 8 to key 9.
                                        if (pDown && pKeyCode == ControllerMapping.MODE_DEFAULT) {
                                            fm.focusObject(codeKeypad.getKeys()[9]);

                                            return true;
                                        }

                                        return false;
                                    }

                                    @Override
                                    public void onExit() {
                                    }

                                    @Override
                                    public void onEnter(Boolean pBack, int pInputMode) {
                                    }

                                    @Override
                                    public boolean isBlocked() {
                                        return false;
                                    }
                                })));
        gp1.addGroup(MappingList.create().setUseNearest(true)// row 4
                .addItem(// 9
                        FocusTarget.createFocus(keys[9])
                                .setListener(new FocusListener() {

                                    @Override
                                    public boolean canHandleKey(boolean pDown, int pKeyCode) {
                                        // Key-up moves focus from key 9 back to key 8.
                                        if (!pDown && pKeyCode == ControllerMapping.MODE_DEFAULT) {
                                            fm.focusObject(codeKeypad.getKeys()[8]);

                                            return true;
                                        }

                                        return false;
                                    }

                                    @Override
                                    public void onExit() {
                                    }

                                    @Override
                                    public void onEnter(Boolean pBack, int pInputMode) {
                                    }

                                    @Override
                                    public boolean isBlocked() {
                                        return false;
                                    }
                                }))
                .addItem(// 10
                        FocusTarget.createFocus(keys[10])));

        // Second section, for the claim and back buttons, uses MODE_DEFAULT as its source type.
        MappingGroups gp2 = fm.addSection(MappingGroups.create()
                .setSourceType(ControllerMapping.MODE_DEFAULT));

        gp2.addGroup(MappingList.create()
                .setGroupMode(ControllerMapping.MODE_SINGLE)
                .addItem(
                        FocusTarget.createFocus(claimButton))
                .addItem(
                        FocusTarget.createFocus(backButton)));

        // The back button is the pending focus target when the map takes over.
        fm.setPendingObject(backButton);
        ControllerMapManager.getInstance().register(fm);

        return fm;
    }

    /**
     * Counts down the lock with frame time, converted from seconds to milliseconds. Example: a
     * 0.016 s frame subtracts 16 ms. The countdown runs only while the scene is updated;
     * notifyShow corrects it from server time on the next opening.
     */
    @Override
    protected void onManagedUpdate(final float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        if (lockRemainingMs > 0) {
            lockRemainingMs = (long) (lockRemainingMs - pSecondsElapsed * 1000.0f);
            // Reaching zero resets the saver and re-enables claiming. Otherwise the countdown text
            // is refreshed every frame.
            if (lockRemainingMs <= 0) {
                unlockGiftCode();
            } else {
                showStatus(4);
            }
        }
    }
}
