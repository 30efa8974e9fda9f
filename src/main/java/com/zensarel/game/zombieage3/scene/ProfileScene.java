/*
 * Shows the player's backup slots as friend cards in a scrolling card grid. The player can select
 * or deselect a backup, buy another slot, speed one up, or log in to the social network.
 * updateCardQuantity decides how many cards exist and which state the optional trailing card
 * takes. refreshCards then binds saved backups into the first cardCount cards and marks the
 * selected one, so it must run after every count change. onPressed dispatches button presses by
 * tag. The network dialog's close callback sets pendingRefresh, which lets handleBack return to
 * certain earlier scenes. createScene must run before notifyShow or getFocusManager, since both
 * use cardList.
 */
package com.zensarel.game.zombieage3.scene;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.MappingEvent;
import com.zensarel.game.controller.mapping.MappingGroups;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.data.fun.DataItem;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.DisplayUtils;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FBUtil;
import com.zensarel.game.fw.utils.FBUtil.LoginListener;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.MainActivity;
import com.zensarel.game.zombieage3.card.card.FriendCard;
import com.zensarel.game.zombieage3.data.CarSetup;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.datasaver.BackupGroup;
import com.zensarel.game.zombieage3.datasaver.PlayerInfoData;
import balance.RewardCalc;
import com.zensarel.game.zombieage3.utils.CardScroller;
import com.zensarel.game.zombieage3.utils.FriendManager;
import com.zensarel.game.zombieage3.utils.PooledItemList;
import com.zensarel.game.zombieage3.utils.QuestTracker;
import com.zensarel.game.zombieage3.utils.RES;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.andengine.util.call.Callback;
import org.json.JSONObject;

public class ProfileScene extends TabbedScene2 implements SceneEventListener {

    public static final int MODE_SELECT = 1;

    private static final int MODE_MAIN = 0;

    private CardScroller<FriendCard> cardList;
    private Text friendNumberText;
    /**
     * Number of cards bound to backups; the adapter holds either this many cards or one more
     * trailing card.
     */
    private int cardCount;
    /**
     * Horizontal scroll position of the grid content, saved on every press and restored after a
     * slot purchase, because updateCardQuantity resets the list.
     */
    private float scrollX;

    private Callback<Integer> backCallback;
    private MainActivity activity;
    private int mode;
    /**
     * Set when the network dialog closes, cleared on every show, and consumed by handleBack to
     * choose the return scene.
     */
    private boolean pendingRefresh;
    /**
     * Focus target for the card grid, focused by the previous and next keys when grid snapping is
     * off.
     */
    private FocusTarget mappingController;

    public ProfileScene(MainActivity activity) {
        super(23);
        this.activity = activity;
    }

    /**
     * Binds backup i to card i for the first cardCount cards only, so the trailing card keeps its
     * own state. A card is flagged selected when its backup id equals the selected backup's id.
     * Null backups leave their card untouched. This relies on the adapter count being at least
     * cardCount, which updateCardQuantity ensures.
     */
    private void refreshCards() {
        BackupGroup backupGroup = GameData.getInstance().getPlayerProfile()
                .getSettingsSaver();

        DataItem selected = backupGroup.getSelectedBackup();
        PooledItemList<FriendCard> adapter = cardList.getDataSource();
        CarSetup data;
        for (int i = 0; i < cardCount; i++) {
            data = backupGroup.getBackupAt(i);
            if (data != null) {

                if (selected != null) {
                    adapter.getItem(i).setFriend(data,
                            selected.getId() == data.getId());
                } else {
                    adapter.getItem(i).setFriend(data, false);
                }
            }
        }
    }

    /**
     * Builds one plain-text ACTION_SEND intent per installed app whose package is in the list. The
     * first becomes the chooser's main intent and the rest are offered as extra initial intents.
     * Any exception is printed and swallowed.
     */
    private void shareToApps(final List<String> list, final String msg,
                             final String subject) {
        try {
            final List<Intent> targetedShareIntents = new ArrayList<>();
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            final List<ResolveInfo> resInfo = RGame.getContext().getPackageManager().queryIntentActivities(share, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                    targetedShare.setType("text/plain");

                    // Package names are lowercased before the lookup, so entries in the list must
                    // be lowercase to match.
                    if (!list.contains(info.activityInfo.packageName.toLowerCase())) {
                        continue;
                    }

                    targetedShare.putExtra(Intent.EXTRA_TEXT, msg);
                    targetedShare.putExtra(Intent.EXTRA_SUBJECT, subject);
                    targetedShare.setPackage(info.activityInfo.packageName.toLowerCase());

                    targetedShareIntents.add(targetedShare);
                }
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share Using");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                RGame.getContext().startActivity(chooserIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches every card in the adapter, including the trailing one, for the one that owns the
     * pressed action button; returns null when none does.
     */
    private FriendCard findCardByEntity(IEntity pEntity) {
        PooledItemList<FriendCard> adapter = cardList.getDataSource();
        final int length = adapter.getCount();

        for (int i = 0; i < length; i++) {
            FriendCard card = adapter.getItem(i);
            if (card.isActionButton(pEntity)) {
                return card;
            }
        }

        return null;
    }

    private List<String> getSharePackages() {
        List<String> list = new ArrayList<>();

        list.add("com.facebook.katana");
        list.add("com.twitter.android");
        list.add("com.google.android.gm");
        list.add("com.google.android.apps.plus");

        return list;
    }

    /**
     * Any child scene is cleared first. Scene id 20 always goes to 10. Otherwise, after a network
     * dialog closed and the previous scene was 50, 46 or 47, navigation returns there. Failing
     * both, the scene's own id is shown again.
     */
    private void handleBack() {
        if (hasChildScene()) {
            clearChildScene();
        }

        if (getSceneId() == 20) {
            SceneManager.showSceneById(10);
            return;
        }

        if (pendingRefresh) {
            // Cleared before navigating so a later back press takes the default path.
            pendingRefresh = false;
            int lastSceneId = TabbedScene.lastSceneId;
            if (lastSceneId == 50 || lastSceneId == 46 || lastSceneId == 47) {
                SceneManager.showSceneById(lastSceneId);
                return;
            }
        }

        SceneManager.showSceneById(getSceneId());
    }

    /**
     * With an unexpired access token it goes straight to inviting friends. Otherwise it starts a
     * login on the UI thread, but only when not logged in. When logged in without a valid token,
     * nothing happens.
     */
    private void signInToFacebook() {
        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
            FBUtil.getInstance().inviteFriends();
        } else if (!FBUtil.getInstance().isLoggedIn()) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    FBUtil.getInstance().login(
                            new LoginListener() {

                                @Override
                                public void onSuccess(JSONObject pData) {
                                    onSignInSucceeded();
                                }

                                @Override
                                public void onError() {
                                    onSignInFailed();
                                }
                            });
                }

            });
        }
    }

    /**
     * If the engine throws while fetching its scene, the method returns without touching the
     * cards. Otherwise the card count is recomputed before rebinding, so refreshCards works within
     * the new count.
     */
    private void refreshScene() {
        boolean displayedOnScene = true;
        try {
            activity.getEngine().getScene();
        } catch (Exception e) {
            displayedOnScene = false;
        }
        if (!displayedOnScene) {
            return;
        }

        if (hasChildScene()) {
            clearChildScene();
        }
        updateCardQuantity();
        refreshCards();
    }

    private void onBackupSelected(CarSetup data) {
        refreshCards();
    }

    private void removeBackup() {
        Logger.info("SelectCharScene::removeBackUp()");
        BackupGroup backupGroup = GameData.getInstance().getPlayerProfile()
                .getSettingsSaver();
        // Passing null clears the selection; commit persists the change.
        backupGroup.setSelectedIndex(null);
        backupGroup.commit();
    }

    private void selectBackup(CarSetup data) {
        Logger.info("SelectCharScene::selectBackup() -pData.getName() = ",
                data.getName());

        BackupGroup backupGroup = GameData.getInstance().getPlayerProfile()
                .getSettingsSaver();
        // Stores the backup's id as the selection and persists it with commit.
        backupGroup.setSelectedIndex(data.getId());
        backupGroup.commit();

    }

    /**
     * Login is needed when there is a coin deficit or no stored login. In that case cardCount
     * comes from GameData.getJumpStat and one extra trailing card gets state 2. Otherwise, when
     * pending backups fit within the unlocked slots, every pending backup gets a card plus a
     * trailing card with state 5. When they do not fit, cardCount is capped at the unlocked count.
     */
    private void updateCardQuantity() {
        boolean needSignin = GameData.getInstance().getPlayerProfile()
                .getProgressSaver().getCoinDeficit() > 0
                || !FBUtil.getInstance().isLoginStored();

        PooledItemList<FriendCard> adapter = cardList.getDataSource();
        if (needSignin) {
            cardCount = GameData.getJumpStat();
            adapter.setCount(cardCount + 1);

            FriendCard last = adapter.getItem(adapter.getCount() - 1);
            last.setState(2);
        } else {
            BackupGroup backupGroup = GameData.getInstance().getPlayerProfile().getSettingsSaver();
            int totalBackUpAvail = backupGroup.countPendingBackups();

            int maxSlotUnlocked = backupGroup.getUnlockedCount();
            // True when the slot limit for the current cycle is already reached by the unlocked
            // count.
            boolean isMaxSlot = GameData
                    .getLevelReward(GameData.getCycleStat()) <= maxSlotUnlocked;

            Logger.info("SelectCharScene::updateCardQuantity() - isMaxSlot = ",
                    isMaxSlot, "maxSlotUnlocked", maxSlotUnlocked,
                    "totalBackUpAvai", totalBackUpAvail);

            Logger.info(
                    "SelectCharScene::updatecardQuantity() - GameData.getMaxSupportSlots(GameConstants.MAX_RANK) = ",
                    GameData.getLevelReward(GameData.getCycleStat()));

            // When the limit is reached and backups exceed the unlocked count, no trailing card is
            // added.
            if (isMaxSlot) {
                if (totalBackUpAvail <= maxSlotUnlocked) {
                    cardCount = totalBackUpAvail;
                    adapter.setCount(cardCount + 1);

                    FriendCard last = adapter.getItem(adapter.getCount() - 1);
                    last.setState(5);
                } else {
                    cardCount = maxSlotUnlocked;
                    adapter.setCount(cardCount);

                }
            } else {
                if (totalBackUpAvail <= maxSlotUnlocked) {
                    cardCount = totalBackUpAvail;
                    adapter.setCount(cardCount + 1);

                    FriendCard last = adapter.getItem(adapter.getCount() - 1);
                    last.setState(5);
                } else {
                    // Example: with 3 unlocked slots, 5 pending backups and the limit not reached,
                    // cardCount is 3 and there are 4 cards. The last card gets state 3 with room
                    // info 4, the next slot number.
                    cardCount = maxSlotUnlocked;
                    adapter.setCount(cardCount + 1);

                    FriendCard last = adapter.getItem(adapter.getCount() - 1);
                    last.setState(3);
                    last.updateRoomInfo(maxSlotUnlocked + 1);
                }
            }
        }

        // The list is reset after the count changes, and then every card refreshes its state,
        // including cards reused from the pool.
        cardList.reset();

        // force all cards refreshed
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final FriendCard item = adapter.getItem(i);
            item.refreshState();
        }

        updateFriendNumber(cardCount);

        Logger.info(
                "SelectCharScene::updateCardQuantity() - adapter.getCount() = ",
                adapter.getCount());
    }

    private void updateFriendNumber(int friendCount) {
        BackupGroup backupGroup = GameData.getInstance().getPlayerProfile().getSettingsSaver();

        // The denominator is the larger of the next level reward and the active slot, so it never
        // shows fewer than the active slots.
        int total = Math.max(GameData.getInstance().getNextLevelReward(), backupGroup.getActiveSlot());

        int totalBackUpAvail = backupGroup.countPendingBackups();

        TextUtils.setTextFormatted(friendNumberText, RES.friend_number,
                totalBackUpAvail, total);
        QuestTracker.onZombieKilled(friendCount);
        // Called after the text changes, because the new width can move it past the right edge.
        clampToRightEdge(friendNumberText);
    }

    /**
     * Any coin deficit is settled at login: the daily counters reset and the deficit is added as
     * bonus points. Stats are then posted and friends reloaded.
     */
    public void onSignInSucceeded() {
        Logger.info("SelectCharScene::onSignInSuccessed()");

        PlayerInfoData data = GameData.getInstance().getPlayerProfile()
                .getProgressSaver();
        int deficit = data.getCoinDeficit();
        if (deficit > 0) {
            data.resetDailyCounters();
            GameData.getInstance().addBonusPoints(deficit);
        }

        QuestTracker.postStatsToBackup();

        FriendManager.getInstance().loadFriends(null);
    }

    /* Override methods */

    @Override
    public void notifyShow(boolean modal, Callback<Void> callback) {
        Logger.error("SelectCharScene::onShow()");
        // Each show starts with no pending return, so handleBack uses its default path until the
        // network dialog closes again.
        pendingRefresh = false;
        refreshScene();

        alignToRightMargin(friendNumberText);
        // The caller's modal flag is ignored; the scene is always shown as modal.
        super.notifyShow(true, callback);
    }

    @Override
    public void onPressed(PressableSprite pShape) {
        // Saved before any case runs, so the slot purchase can restore the scroll after the list
        // is reset.
        scrollX = cardList.getContent().getX();
        switch (pShape.getTag()) {

            case 1001:
                signInToFacebook();
                break;
            case 1002:
                // Without a network connection this press does nothing. With one, the dialog is
                // attached as a child first, and its close callback refreshes the scene and sets
                // pendingRefresh.
                boolean hasNetworkConnection = MiscUtils
                        .isNetworkAvailable(activity);

                if (hasNetworkConnection) {
                    NetworkDialog dialog = SceneManager
                            .getSceneByClass(NetworkDialog.class);

                    dialog.setRetryInfo(RES.network_getting_friends,
                            RES.network_take_awhile_to_get_friend);
                    dialog.startCountdown();
                    dialog.setCloseCallback(backCallback);
                    dialog.attachChildScene(this, true, true, null);

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            FBUtil.getInstance().login(
                                    new LoginListener() {

                                        @Override
                                        public void onSuccess(JSONObject pData) {
                                            onSignInSucceeded();
                                        }

                                        @Override
                                        public void onError() {
                                            onSignInFailed();
                                        }
                                    });
                        }

                    });
                }

                break;
            case 1003:
                // speed up add
                FriendCard card = findCardByEntity(pShape);
                if (card != null) {
                    card.onSpeedUpClick();
                }
                break;
            case 1004:
                // slot add
                int slotAdd = RewardCalc.lookupLevelValue(GameData.getInstance().getNextLevelReward() + 1);
                int coinDef = slotAdd - GameData.getInstance().getMinCount();
                if (coinDef > 0) {
                    SceneManager.getSceneByClass(OutOfCashScene.class)
                            .setData(coinDef).showSceneByIdWithCallback(23, false, null);
                } else {
                    // The price is deducted first, then the active slot advances, and the cards
                    // are recounted and rebound before the saved scroll is restored.
                    GameData.getInstance().addBonusPoints(-slotAdd);

                    final int nextLevel = GameData.getInstance().nextLevelValue();
                    GameData.getInstance().getPlayerProfile().getSettingsSaver().setActiveSlot(nextLevel);
                    updateCardQuantity();
                    refreshCards();
                    cardList.getContent().setX(scrollX);
                }

                break;
            case 1005:
                // select
                card = findCardByEntity(pShape);

                if (card != null) {

                    DataItem selectedData = GameData.getInstance()
                            .getPlayerProfile().getSettingsSaver()
                            .getSelectedBackup();
                    CarSetup data = card.getFriend();

                    // Pressing the selected backup's card deselects it; pressing any other card
                    // selects that card's backup.
                    if (selectedData != null
                            && selectedData.getId() == data.getId()) {
                        removeBackup();
                    } else {
                        selectBackup(data);
                    }

                    refreshCards();
                }
                break;
            default:
                super.onPressed(pShape);
                break;
        }
    }

    @Override
    public void back() {
        handleBack();
    }

    @Override
    protected void createScene() {
        mode = MODE_MAIN;

        // card
        final float cardWidth = 240f * RGame.SCALE_FACTOR;
        // Cards take the list's top offset as their height.
        final float cardHeight = listTop;

        final PooledItemList<FriendCard> adapter = new PooledItemList<FriendCard>() {

            // Each new card uses this scene as both of its listeners, so its button presses arrive
            // in onPressed.
            @Override
            protected FriendCard newItem() {
                return FriendCard.create(cardWidth, cardHeight,
                        ProfileScene.this, ProfileScene.this);
            }

            // Left empty because refreshCards and updateCardQuantity set each card's content
            // directly.
            @Override
            protected void bindItem(FriendCard item, int index) {
            }

        };

        cardList = createDefaultCardGrid();
        FocusTarget.addCenteredMark(cardList, EntityHelper.loadRegion("rec1_hl.png"),
                cardWidth, cardHeight);

        // Gives cardCount a starting value before the first notifyShow recomputes it.
        cardCount = GameData.getJumpStat();

        // The text buffer holds the length of RES.goals_next_in plus 15 characters.
        friendNumberText = EntityHelper.createTextOn("", RES.goals_next_in.length() + 15,
                FontManager.getFont("sfont60.fnt"), this);
        friendNumberText.setX(RGame.CAMERA_WIDTH - 180f * RGame.SCALE_FACTOR);
        friendNumberText.setY((81f * RGame.SCALE_FACTOR)
                - (friendNumberText.getHeight() * 0.5f));

        cardList.setDataSource(adapter);
        cardList.reset();

        backCallback = new Callback<Integer>() {

            @Override
            public void onCallback(Integer pCallbackValue) {
                // Marks the return path for handleBack before clearing the dialog and reloading
                // the cards.
                pendingRefresh = true;
                clearChildScene();
                refreshScene();
            }

        };

        DisplayUtils.isTelevision();

        sortChildren(true);

    }

    @Override
    public FocusManager getFocusManager() {
        // Adds two focus sections, first the card grid and then the back button.
        final FocusManager focusManager = super.getFocusManager();

        final MappingList mappingList = MappingList.create();
        mappingController = focusManager.createFocusTarget(cardList, mappingList, false, true);
        focusManager.addSection(MappingGroups.create().addGroup(mappingList));

        final MappingList dismissList = MappingList.create();
        dismissList.addItem(FocusTarget.createFocus(this.backButton));
        focusManager.addSection(MappingGroups.create().addGroup(dismissList));

        focusManager.addKeyCallback(MappingEvent.previous(), new Callback<Boolean>() {

            @Override
            public void onCallback(Boolean pCallbackValue) {
                // The previous and next keys pull focus to the card grid only when grid snapping
                // is off.
                if (!cardList.isSnapEnabled()) {
                    focusManager.focusTarget(mappingController);
                }
            }
        });

        focusManager.addKeyCallback(MappingEvent.next(), new Callback<Boolean>() {

            @Override
            public void onCallback(Boolean pCallbackValue) {
                if (!cardList.isSnapEnabled()) {
                    focusManager.focusTarget(mappingController);
                }
            }
        });

        return focusManager;
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        // Every frame the scene's position follows the camera so it stays fixed on screen. For
        // example, a camera centred at (640, 360) with a 1280×720 view puts the scene at (0, 0).
        Camera cam = RGame.getContext().getCamera();
        setPosition(cam.getCenterX() - RGame.CAMERA_WIDTH * 0.5f,
                cam.getCenterY() - RGame.CAMERA_HEIGHT * 0.5f);

        super.onManagedUpdate(pSecondsElapsed);
    }

    public void onSignInFailed() {
        Logger.info("SelectCharScene::onSignInFailed()");
    }

    /**
     * Setting the current mode again is a no-op. MODE_SELECT hides the hero, guns and boosts tabs
     * and switches them to MODE_MAIN; any other mode shows them. Both paths lay the tabs out
     * again.
     */
    public ProfileScene setMode(int mode) {
        if (this.mode == mode) {
            return this;
        }

        this.mode = mode;
        if (mode == MODE_SELECT) {
            heroTab.setVisible(false);
            gunsTab.setVisible(false);
            boostsTab.setVisible(false);

            heroTab.setMode(MODE_MAIN);
            gunsTab.setMode(MODE_MAIN);
            boostsTab.setMode(MODE_MAIN);
            layoutTabs();
        } else {
            heroTab.setVisible(true);
            gunsTab.setVisible(true);
            boostsTab.setVisible(true);

            layoutTabs();
        }
        return this;
    }

}
