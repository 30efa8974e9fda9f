/*
 * Syncs the player's saved progress with a cloud saved-game snapshot. open() or pushDataToCloud()
 * ask the activity to open the snapshot, and onSnapshotLoaded() keeps the downloaded text in
 * cloudData. compareWithServer() parses that text, compares rank, cash and coins with the local
 * game and, when the cloud copy is ahead, shows a restore scene whose callback replaces the local
 * store. When the cloud has no usable record, pushIfNoRecord() pushes local data if the player is
 * past the starting values, and onSnapshotSaved() serialises the store as versioned JSON for the
 * activity to write. restoreState moves from SYNC_NONE to SYNC_DONE once a comparison is settled,
 * after which pushes go out without pulling first.
 */
package com.zensarel.game.zombieage3.utils;

import com.google.android.gms.games.snapshot.Snapshot;
import com.zensarel.game.fw.activity.GSActivity;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.data.fun.DataItem;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.Prefs;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.TimedEntityManager;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.datasaver.CloudSaveGroup;
import com.zensarel.game.zombieage3.datasaver.PlayerInfoData;
import com.zensarel.game.zombieage3.datasaver.PlayerStatsSaver;
import com.zensarel.game.zombieage3.pool.AchievementPopupPool;
import com.zensarel.game.zombieage3.scene.ContinueOrRestoreScene;
import com.zensarel.game.zombieage3.scene.MapScene;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.andengine.entity.scene.Scene;
import org.andengine.util.call.Callback;
import org.json.JSONObject;
import app.platform.SnapshotManager;

public class CloudSaveManager implements SnapshotManager {
    private static final String SAVED_GAME_NAME = "SavedGame";
    private static final String VERSION_KEY = "version";
    private static final String DATA_KEY = "data";
    /**
     * Modes passed to activity.openCloudSnapshot(): SYNC_PULL is used by requestPull() and
     * SYNC_PUSH by pushImmediately().
     */
    private static final int SYNC_PULL = 0;
    private static final int SYNC_PUSH = 1;
    /**
     * Values of restoreState rather than open modes, so their sharing numbers with the modes above
     * has no effect.
     */
    private static final int SYNC_NONE = 0;
    private static final int SYNC_DONE = 1;

    /**
     * Set only by init(); getInstance() returns null until then.
     */
    private static CloudSaveManager instance;

    private GSActivity activity;

    /**
     * Becomes SYNC_DONE when the cloud copy is not newer, when local progress is not behind, after
     * the restore callback runs, or when pushDataToCloud(true) forces it.
     */
    private int restoreState;
    /**
     * Raw JSON from the last loaded snapshot; compareWithServer() consumes it and clears it.
     */
    private String cloudData;
    /**
     * The snapshot cloudData came from; parseCloudData() reads its last-modified timestamp.
     */
    private Snapshot snapshot;
    /**
     * True from open() until onSnapshotLoaded() or reset(), so a second open() in the meantime
     * does nothing.
     */
    private boolean pulling;
    /**
     * Set when a push was wanted before game data was ready, so that pushIfPending() can retry it.
     */
    private boolean pendingPush;

    private CloudSaveManager(final GSActivity context) {
        activity = context;
        restoreState = SYNC_NONE;

        activity.setSnapshotManager(this);
    }

    /**
     * Returns true only when the restore scene has been shown. It returns false for missing game
     * data, a version mismatch, cloud data that is not newer, local progress that is not behind,
     * any exception, or newer data arriving after restoreState is already SYNC_DONE.
     */
    private boolean parseCloudData(final String json) {
        Logger.info("CloudSaveUtils::parser() (json == null || json.trim().equals(\"\"))", json == null
                || json.trim().equals(""));

        final GameData instance = GameData.getInstance();
        if (instance == null) {
            return false;
        }

        final CloudSaveGroup saveGroup = instance.getCoinSaver();

        try {
            // Null or malformed json throws here and ends in the catch, returning false.
            final JSONObject jRoot = new JSONObject(json);
            final int version = jRoot.getInt(VERSION_KEY);

            Logger.info("CloudSaveUtils::parser() version", version);

            // Data written under a different version counter is ignored rather than restored.
            if (!saveGroup.matchesVersion(version)) {
                Logger.info("CloudSaveUtils::parser() wrong version");
                return false;
            }

            // This timestamp decides whether the cloud copy is newer, and the restore callback
            // stores it as the new server timestamp.
            final long newTimeStamp = snapshot.getMetadata().getLastModifiedTimestamp();
            final boolean hasNewDataOnServer = saveGroup.hasNewerServerData(newTimeStamp);

            Logger.info("CloudSaveUtils::parser() hasNewDataOnServer", hasNewDataOnServer);

            if (hasNewDataOnServer) {
                if (restoreState == SYNC_NONE) {
                    final JSONObject dataObj = jRoot.getJSONObject(DATA_KEY);

                    final PlayerStatsSaver stats = instance.getPlayerProfile().getLevelSaver();
                    // One SecureInt is reused for all three reads; before each load it is rebound
                    // to the next key and reset to 0.
                    final SecureInt secureInt = new SecureInt(0);

                    secureInt.bindKey(instance.getPlayerProfile().getLevelSaver().getRankKey());
                    secureInt.setValue(0);
                    // 1 is added to the stored rank before it is compared with getLevel(), so a
                    // stored 4 compares as rank 5.
                    final int _newRank = DataItem.loadFromJson(secureInt, dataObj).getValue() + 1;

                    secureInt.bindKey(stats.getCoinsText());
                    secureInt.setValue(0);
                    final int _newCoin = DataItem.loadFromJson(secureInt, dataObj).getValue();

                    secureInt.bindKey(stats.getGemsText());
                    secureInt.setValue(0);
                    final int _newCash = DataItem.loadFromJson(secureInt, dataObj).getValue();

                    // getMinCount() is compared with the cloud cash (gems key) and getMaxCount()
                    // with the cloud coins.
                    final int curRank = GameData.getInstance().getLevel();
                    final int curCash = GameData.getInstance().getMinCount();
                    final int curCoin = GameData.getInstance().getMaxCount();

                    boolean askForRestore;

                    // Lexicographic comparison of (rank, cash, coins), where restore is offered
                    // only if the cloud tuple is strictly greater. For example, local (5, 100, 20)
                    // against cloud (5, 100, 30) ties on rank and cash, and 20 < 30 makes
                    // askForRestore true. Equal tuples give false.
                    askForRestore = !(curRank >= _newRank && (curRank != _newRank || (curCash >= _newCash && (curCash != _newCash || curCoin >= _newCoin))));

                    Logger.info("CloudSaveUtils::parser() askForRestore ", askForRestore, "rank", curRank + " " + _newRank, "coin",
                            curCoin + " " + _newCoin, "cash", curCash + " " + _newCash);

                    // Local progress is equal or ahead, so the comparison is settled without a
                    // prompt and later pushes skip the pull.
                    if (!askForRestore) {
                        restoreState = SYNC_DONE;
                        return false;
                    }

                    // Date of the cloud save in dd/MM/yyyy, shown in the restore prompt.
                    String day = "";

                    if (snapshot != null) {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        day = sdf.format(new Date(newTimeStamp));
                    }

                    Logger.info("CloudSaveUtils::parser() hasNewDataOnServer day", day, "rank", _newRank, "coin", _newCoin, "cash",
                            _newCash);

                    final ContinueOrRestoreScene continueOrRestoreScene = SceneManager.getSceneByClass(ContinueOrRestoreScene.class);

                    // When the scene invokes this callback, the cloud data replaces the local
                    // store. The server timestamp is recorded only if that replacement succeeded,
                    // but restoreState becomes SYNC_DONE either way.
                    continueOrRestoreScene.showRewards(_newRank, day, _newCoin, _newCash, new Callback<BaseScene>() {
                        @Override
                        public void onCallback(BaseScene pCallbackValue) {
                            if (overrideLocalData(dataObj, instance)) {
                                saveGroup.setServerTimestamp(newTimeStamp);
                            }

                            final Scene scene = RGame.getContext().getEngine().getScene();
                            if (scene != null) {
                                scene.clearChildScene();
                            }

                            restoreState = SYNC_DONE;
                        }
                    });

                    // Attaches the restore scene as the only child of the current scene; returning
                    // true tells the caller a prompt is showing.
                    final Scene scene = RGame.getContext().getEngine().getScene();
                    scene.clearChildScene();
                    continueOrRestoreScene.showChildScene(scene);
                    return true;
                }
            } else {
                // The cloud copy is older or the same age, so there is nothing to restore and the
                // comparison is settled.
                restoreState = SYNC_DONE;
                Logger.info("CloudSaveUtils::parser() server record is older or same");
            }
        } catch (Exception e) {
            Logger.info("CloudSaveUtils::parser() exception");
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Snapshot description such as "R:5-Co:30-Ca:100" built from level, getMaxCount() and
     * getMinCount(); returns null without game data.
     */
    private String buildDescription() {
        final GameData gameData = GameData.getInstance();

        Logger.info("CloudSaveUtils::getDescription() gameData", gameData);

        if (gameData != null) {
            return "R:" + gameData.getLevel() + "-" + "Co:" + gameData.getMaxCount() + "-" + "Ca:" + gameData.getMinCount();
        }

        return null;
    }

    public static CloudSaveManager getInstance() {
        return instance;
    }

    public static void init(final GSActivity context) {
        instance = new CloudSaveManager(context);
    }

    /**
     * Does nothing when no activity is set.
     */
    private void requestPull() {
        if (activity != null) {
            activity.openCloudSnapshot(SYNC_PULL);
        }
    }

    /**
     * Used when the cloud holds no usable record. If game data is missing or not ready,
     * pendingPush stays true so pushIfPending() can retry later.
     */
    private void pushIfNoRecord() {
        pendingPush = true;

        final GameData gameData = GameData.getInstance();

        Logger.info("CloudSaveUtils::pushDataToCloudIfNoRecordFound() gameData", gameData);

        if (gameData == null || !GameData.isGameReady()) {
            return;
        }

        pendingPush = false;

        final int rank = gameData.getLevel();
        final int coins = gameData.getMaxCount();
        final int cash = gameData.getMinCount();

        // The starting state is rank at most 1 with no coins and no cash. Rank 1 with 0 and 0
        // pushes nothing, while rank 1 with 5 coins pushes.
        final boolean shouldPushLocalData = !(rank <= 1 && coins <= 0 && cash <= 0);

        Logger.info("CloudSaveUtils::pushDataToCloudIfNoRecordFound() push", shouldPushLocalData);

        if (shouldPushLocalData) {
            pushImmediately();
        }
    }

    private void pushImmediately() {
        Logger.info("CloudSaveUtils::pushDataToCloudImmediately()");

        if (activity != null) {
            activity.openCloudSnapshot(SYNC_PUSH);
        }
    }

    /**
     * Rebuilds the cached game state after the store has been rewritten: it re-reads prefs,
     * reloads data, resyncs options, resets pack rewards and quests, clears achievement popups and
     * flags the map scene to reshow. Both the success path and the rollback path of
     * overrideLocalData() use it.
     */
    private void resetAfterOverride(final GameData gameData) {
        gameData.readFromStore();
        gameData.loadAll();
        gameData.getPlayerProfile().getOptions().resync();

        ServerPackSync.resetPackSync();
        ServerPackSync.fetchPackRewards();

        gameData.getQuestManager().resetAll();

        final AchievementPopupPool popupPool = AchievementPopupPool.getInstance();
        if (popupPool != null) {
            popupPool.clearAll();
        }

        MapScene.pendingReshow = true;
    }

    @Override
    public String getName() {
        return SAVED_GAME_NAME;
    }

    @Override
    public void setTimestamp(long pTimeStamp) {
        Logger.info("CloudSaveUtils::onPushSuccessed() timeStamp", pTimeStamp);

        final GameData gameData = GameData.getInstance();
        if (gameData != null) {
            gameData.getCoinSaver().setServerTimestamp(pTimeStamp);
        }
    }

    @Override
    public void open() {
        if (pulling) {
            return;
        }

        final boolean isEnableCloudSave = activity.getGameRef().isCloudSaveEnabled();

        Logger.info("CloudSaveUtils::pullCloudData() isEnableCloudSave", isEnableCloudSave);

        if (!isEnableCloudSave) {
            return;
        }

        pulling = true;

        cloudData = null;
        snapshot = null;

        requestPull();
    }

    @Override
    public void close() {
        Logger.info("CloudSaveUtils::onPushFailed()");
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public void onSnapshotLoaded(Snapshot snapshot) {
        pulling = false;

        this.snapshot = snapshot;

        if (snapshot == null) {
            // Don't have data in cloud -> push my data to the cloud
            pushIfNoRecord();
            return;
        }

        String data = null;
        try {
            // Read failures are swallowed and leave data null, which then takes the same push path
            // as an empty record.
            byte[] b = snapshot.getSnapshotContents().readFully();
            data = new String(b);
        } catch (Exception e) {
        }

        Logger.info("CloudSaveUtils::onPullSuccessed() (data!=null)", data != null, "timeStamp", snapshot.getMetadata()
                .getLastModifiedTimestamp());

        if (data == null || data.trim().equals("")) {
            Logger.info("CloudSaveUtils::onPullSuccessed() dataIsEmtpy pushLocalData");

            // dont have data in cloud or corrupted data
            // push my data to the cloud
            pushIfNoRecord();
            return;
        }

        // Kept for compareWithServer(). It runs right away only when scene 17 is current and the
        // game is ready; otherwise it waits for a later explicit call.
        cloudData = data;

        final BaseScene curScene = SceneManager.getCurrentScene();

        // only compare right away while the scene with id 17 is showing
        if (curScene != null && curScene.getSceneId() == 17 && GameData.isGameReady()) {
            compareWithServer();
        }
    }

    @Override
    public void onSnapshotSaved(Snapshot snapshot) {
        Logger.info("CloudSaveUtils::writeDataToCloud() snapshot", snapshot);
        if (snapshot != null) {
            final String data = toData();
            final String description = buildDescription();

            if (data != null) {
                activity.writeSnapshot(snapshot, data.getBytes(), description);
            }
        }
    }

    @Override
    public void reset() {
        pulling = false;
    }
    
    /**
     * Retries a push that pushIfNoRecord() deferred because game data was not ready.
     */
    public void pushIfPending(){
        if(pendingPush){
            pushIfNoRecord();
        }
    }

    /**
     * Consumes cloudData once, clearing it and snapshot after parsing whatever the result, so a
     * repeat call returns false until another load. The restore callback uses the timestamp
     * captured during parsing, so clearing snapshot does not affect it.
     */
    public boolean compareWithServer() {
        final boolean isEnableCloudSave = activity.getGameRef().isCloudSaveEnabled();

        Logger.info("CloudSaveUtils::compareLocalWithServerData() hasData", cloudData != null, "isEnableCloudSave",
                isEnableCloudSave);

        if (!isEnableCloudSave) {
            return false;
        }

        if (cloudData != null) {
            final boolean parsed = parseCloudData(cloudData);

            cloudData = null;
            snapshot = null;

            return parsed;
        }

        return false;
    }

    public boolean isSignedIn() {
        return activity.isSignedIn();
    }

    /**
     * Replaces the whole prefs store with the cloud key/value pairs and reloads game state,
     * returning true on success. On any exception the store is cleared and refilled from the
     * backup, and game state is rebuilt again if the reset had already happened.
     */
    public boolean overrideLocalData(JSONObject pData, GameData pGameData) {
        Logger.info("CloudSaveUtils::overrideLocalData()");

        // backup local data
        HashMap<String, String> backupMap = new HashMap<String, String>();
        Prefs prefs = pGameData.getStore();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Backed-up values become strings whatever their original type, matching how they are
            // written back with putString.
            backupMap.put(entry.getKey(), entry.getValue().toString());
        }

        boolean needReload = false;

        try {
            TimedEntityManager.getInstance().disposeAll();
            pGameData.reset();
            // From here on game state has been reset, so a failure must rebuild it as well as
            // restore prefs.
            needReload = true;

            prefs.clear();
            Iterator<String> keys = pData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each cloud value is written as text through getString, and everything is
                // committed once after the loop.
                prefs.putString(key, pData.getString(key), false);
            }
            prefs.commit();

            resetAfterOverride(pGameData);


            final PlayerInfoData playerInfoData = pGameData.getPlayerProfile().getProgressSaver();
            // After a restore the speed-up count is raised to at least 1.
            if (playerInfoData.getSpeedUpCount() <= 0) {
                playerInfoData.setSpeedUpCount(1);
            }

            return true;
        } catch (Exception e) {
            Logger.info("CloudSaveUtils::overrideLocalData() exception needReload", needReload);
            prefs.clear();

            for (Map.Entry<String, String> entry : backupMap.entrySet()) {
                prefs.putString(entry.getKey(), entry.getValue().toString(), false);
            }
            prefs.commit();

            if (needReload) {
                TimedEntityManager.getInstance().disposeAll();
                pGameData.reset();

                resetAfterOverride(pGameData);
            }

            e.printStackTrace();
        }

        return false;
    }

    /**
     * Does nothing unless signed in. With pOverride true, or once the comparison is settled, it
     * pushes at once; otherwise it pulls first so newer cloud data is compared before a push. The
     * pull also needs game data and cloud save enabled.
     */
    public void pushDataToCloud(boolean pOverride) {
        Logger.info("CloudSaveUtils::pushDataToCloud() pOveride = ", pOverride);
        
        if (!activity.isSignedIn()) {
            return;
        }
        
        if (pOverride) {
            restoreState = SYNC_DONE;
        }

        if (restoreState == SYNC_DONE) {
            pushImmediately();
            return;
        }

        cloudData = null;
        snapshot = null;

        Logger.info("CloudSaveUtils::pushDataToCloud()");

        final GameData gameData = GameData.getInstance();
        if (gameData != null) {
            final boolean isEnableCloudSave = activity.getGameRef().isCloudSaveEnabled();

            Logger.info("CloudSaveUtils::pushDataToCloud() isEnableCloudSave", isEnableCloudSave);

            if (!isEnableCloudSave) {
                return;
            }

            requestPull();
        }
    }

    public void startSignIn() {
        activity.requestSignIn();
    }

    /**
     * Flushes pending saves so the store is current, then wraps every store entry under DATA_KEY
     * beside the version counter under VERSION_KEY, for example {"version":3,"data":{...}}.
     * Returns null without game data or when building the JSON throws.
     */
    public String toData() {
        final GameData instance = GameData.getInstance();

        Logger.info("CloudSaveUtils::toData() gameData", instance);

        if (instance != null) {
            // save data
            instance.saveNow();
            instance.getPlayerProfile().save();
            instance.flush();

            final CloudSaveGroup coinSaver = GameData.getInstance().getCoinSaver();
            try {
                JSONObject jsonRoot = new JSONObject();
                jsonRoot.put(VERSION_KEY, coinSaver.getVersionCounter());

                JSONObject jsonData = new JSONObject();
                Map<String, ?> data = instance.getStore().getAll();
                for (Map.Entry<String, ?> entry : data.entrySet()) {
                    jsonData.put(entry.getKey(), entry.getValue());
                }

                jsonRoot.put(DATA_KEY, jsonData);

                return jsonRoot.toString();
            } catch (Exception e) {
                Logger.info("CloudSaveUtils::toData() exception");
                e.printStackTrace();
            }
        }

        return null;
    }
}
