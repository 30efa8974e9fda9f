/*
 * Loads the player's Facebook friends who also play and turns their saved car setups into backup
 * entries. loadFriends asks FBUtil for the friend list, and onFriendsLoaded keeps every id other
 * than the player's own as (id, name) pairs. fetchFriendData then starts BackupFetchTask, whose
 * reply reaches fetchSuccessCallback, where each valid setup is written into the settings saver's
 * backups and the group is sorted and saved. Every path ends in finish, which clears the loading
 * flag and fires the caller's completion callback. The friend list and the finished flag persist,
 * so later loads skip the work already done.
 */
package com.zensarel.game.zombieage3.utils;

import android.util.Pair;

import com.badlogic.gdx.utils.Array;
import com.facebook.AccessToken;
import com.zensarel.game.fw.utils.FBUtil;
import com.zensarel.game.fw.utils.FBUtil.LoginListener;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.data.CarSetup;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.datasaver.BackupGroup;

import org.andengine.util.call.Callback;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import config.DebugFlags;

public class FriendManager {
    private static FriendManager instance;

    /**
     * Pairs of (Facebook id, display name), excluding the player's own id; kept across loads so a
     * retry can skip the Facebook request.
     */
    private Array<Pair<String, String>> friendList = new Array<Pair<String, String>>();
    /**
     * Set while a load is in progress so overlapping loadFriends calls are ignored.
     */
    private boolean loading = false;

    private boolean friendsLoaded = false;

    private Callback<Void> completionCallback;

    /**
     * Set only after the server replies with a success code; from then on loadFriends just fires
     * the callback.
     */
    private boolean finished = false;

    private Callback<Void> fetchFailedCallback = new Callback<Void>() {

        @Override
        public void onCallback(Void pCallbackValue) {
            Logger.info("FBFriendManager::mFetchFriendFailedCallBack::onCallback()");
            finish();
        }
    };

    private Callback<String> fetchSuccessCallback = new Callback<String>() {

        @Override
        public void onCallback(String pCallbackValue) {

            // Stays true unless the success branch runs to the end, so a bad code, a JSON error or
            // any other exception all go through fetchFailedCallback, which calls finish.
            boolean failed = true;
            try {
                JSONObject jo = new JSONObject(pCallbackValue);
                String code = jo.getString("code");
                if (HttpPostTask.isSuccessCode(code)) {
                    JSONArray dataFromServer = jo.getJSONArray("result");
                    int total = dataFromServer.length();
                    BackupGroup backupGroup = GameData.getInstance().getPlayerProfile().getSettingsSaver();
                    // Called on every successful reply, even one with an empty result.
                    backupGroup.markVipBackups();
                    if (total > 0) {
                        for (int i = 0; i < total; i++) {
                            JSONObject player = dataFromServer.getJSONObject(i);
                            final String playerFBID = player.getString("facebookid");
                            String playerCarSetup = player.getString("data");
                            if (CarSetup.isValidSetup(playerCarSetup)) {
                                // Falls back to "player" when the server returns an id that is
                                // missing from friendList; ids are compared without regard to
                                // case.
                                String playerName = "player";
                                Pair<String, String> pair;
                                for (int j = 0; j < friendList.size; j++) {
                                    pair = friendList.get(j);
                                    if (pair.first.equalsIgnoreCase(playerFBID)) {
                                        playerName = pair.second;
                                        break;
                                    }
                                }
                                CarSetup cs = backupGroup.getBackupData(playerFBID);
                                cs.setSetupWith(playerCarSetup, playerName);
                                Logger.info("FBFriendManager::mFetchFriendSuccessedCallBack::onCallback() dataFromServer add = ", cs.getLevel(), cs.getName());
                                cs.setLocked(false);
                            }
                        }
                        // Sorting and saving happen only when the server returned at least one
                        // entry.
                        backupGroup.sortBackups();
                        backupGroup.save();
                    }
                    finished = true;
                    finish();
                    failed = false;
                }
            } catch (Exception e) {
                Logger.info("FBFriendManager::mFetchFriendSuccessedCallBack::onCallback() Exception");
                if (DebugFlags.isEnabled()) {
                    e.printStackTrace();
                }
            }
            if (failed) {
                fetchFailedCallback.onCallback(null);
            }
        }
    };

    private FriendManager() {

    }

    private void fetchFriendData() {
        // With no friends there is nothing to ask the server for, so the load ends at once and
        // finished stays false.
        if (friendList.size > 0) {
            BackupFetchTask.start(friendList, fetchSuccessCallback, fetchFailedCallback);
        } else {
            finish();
        }
    }

    private void onFriendsLoaded(JSONObject object) {
        try {
            // A valid Facebook token supplies the player's id and also stores it as the save slot
            // nickname; otherwise the stored nickname stands in, so the player is still left out
            // of the list.
            AccessToken token = AccessToken.getCurrentAccessToken();
            String myId = "";
            if (token != null && !token.isExpired()) {
                myId = token.getUserId();
                GameData.getInstance().getSaveSlot().setNickname(myId);
            } else {
                myId = GameData.getInstance().getSaveSlot().getNickname();
            }
            // A null object skips parsing but still marks friends as loaded and fetches with
            // whatever list is already held.
            if (object != null) {
                JSONArray jsonArray = object.getJSONArray("data");
                int amountFriend = jsonArray.length();
                Logger.info("FBFriendManager::friendGetLoaded() - totalFriendsOnFBPlayingThisGame = ", amountFriend);
                // An empty friend list ends the load without setting friendsLoaded, so the next
                // loadFriends asks Facebook again.
                if (amountFriend <= 0) {
                    finish();
                    return;
                }
                // The old list is replaced only once the new data holds at least one entry.
                friendList.clear();
                for (int i = 0; i < amountFriend; i++) {
                    JSONObject fbObject = jsonArray.getJSONObject(i);
                    String id = fbObject.getString("id");
                    if (!id.equalsIgnoreCase(myId)) {
                        String name = fbObject.getString("name");
                        Pair<String, String> friend = new Pair<String, String>(id, name);
                        friendList.add(friend);
                    }
                }
            }
            friendsLoaded = true;
            fetchFriendData();
        } catch (JSONException ex) {
            if (DebugFlags.isEnabled()) {
                Logger.info("FBFriendManager::friendGetLoaded() exception");
                ex.printStackTrace();
            }
            finish();
        }
    }

    /**
     * Returns null until init has been called.
     */
    public static FriendManager getInstance() {
        return instance;
    }

    public static void init() {
        instance = new FriendManager();
    }

    /**
     * Only resets loading; finished and friendsLoaded keep their values for the next call.
     */
    private void finish() {
        loading = false;
        if (completionCallback != null) {
            completionCallback.onCallback(null);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * The callback is stored before any work, so every exit path, including an early finish,
     * reports to the most recent caller.
     */
    public void loadFriends(Callback<Void> pCallback) {
        if (loading) {
            return;
        }
        loading = true;
        completionCallback = pCallback;
        if (finished) {
            finish();
            return;
        }
        if (friendsLoaded) {
            fetchFriendData();
        } else {
            FBUtil fbUtils = FBUtil.getInstance();
            fbUtils.loadFriends(GameData.getLevelReward(GameData.getCycleStat()), new LoginListener() {
                @Override
                public void onSuccess(JSONObject object) {
                    Logger.info("FBFriendManager::load getAllFriendPlayed successCallback = " + object.toString());
                    onFriendsLoaded(object);
                }

                @Override
                public void onError() {
                    Logger.info("FBFriendManager::load getAllFriendPlayed onErrorCallback");
                    finish();
                }
            });
        }
    }
}
