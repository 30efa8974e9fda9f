/*
 * Fetches the server time and the published version with a single HTTP POST at a time and pushes
 * the results into GameData. fetchServerTime sets a static busy flag, clears the sound flag and
 * starts the task. Both callbacks clear the busy flag, so another fetch can start only after one
 * ends or after resetFetching is called. On a success code, the reply's time is stored as epoch
 * milliseconds, the sound flag is set to whether the server version is newer than the installed
 * one, and the optional status is recorded. The caller gets the milliseconds, or 0 on any failure.
 */
package com.zensarel.game.zombieage3.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.data.GameData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import config.DebugFlags;
import org.andengine.util.call.Callback;
import org.json.JSONObject;

public class ServerTimeTask extends HttpPostTask {
    private static boolean fetching;
    private String param;

    private ServerTimeTask(Callback<String> onSuccess, Callback<Void> onFail, String request) {
        super(onSuccess, onFail);
        // A null request is sent as "0".
        this.param = request == null ? "0" : request;
    }

    public static void fetchServerTime(String request, Callback<Long> onResult) {
        Logger.info("GetTimeFromServerTask::fetch() mGettingTime", Boolean.valueOf(fetching));
        // A call made while a fetch is running is dropped, and its onResult is never called.
        if (!fetching) {
            fetching = true;
            GameData.setSoundFlag(false);
            Callback onSuccess = new Callback<String>() {
                @Override
                public void onCallback(String response) {
                    ServerTimeTask.fetching = false;
                    if (response != null && response.length() > 0) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (HttpPostTask.isSuccessCode(json.getString("code"))) {
                                JSONObject result = json.getJSONObject("result");
                                Logger.info("GetTimeFromServerTask::mSuccessedCallback::onCallback() result", result);
                                String currentTimeString = result.getString("time");
                                String newVersion = result.getString("version");
                                boolean hasNewVersion = ServerTimeTask.isNewerVersion(newVersion);
                                Logger.info("GetTimeFromServerTask::mSuccessedCallback::onCallback() hasNewVersion", hasNewVersion);
                                long milis = ServerTimeTask.parseTime(currentTimeString);
                                // An unparsable time gives 0. That leaves the stored server time
                                // unchanged, but the sound flag and status are still updated and 0
                                // is still passed to onResult.
                                if (milis > 0) {
                                    GameData.setServerTime(milis);
                                }

                                GameData.setSoundFlag(hasNewVersion);

                                // status is optional; a missing or non-integer value is ignored
                                // and does not fail the fetch.
                                try {
                                    GameData.setStatValue(result.getInt("status"));
                                } catch (Exception e) {
                                }

                                if (onResult != null) {
                                    onResult.onCallback(milis);
                                }

                                // Returning here skips the 0 result below. That result covers an
                                // empty reply, a failing code and any exception while reading the
                                // reply.
                                return;
                            }
                        } catch (Exception e) {
                            if (DebugFlags.isDebug()) {
                                Logger.info("GetTimeFromServerTask::fetch() exception");
                                e.printStackTrace();
                            }
                        }
                    }

                    if (onResult != null) {
                        onResult.onCallback(0l);
                    }

                }
            };
            Callback onFail = new Callback<Void>() {
                @Override
                public void onCallback(Void pCallbackValue) {
                    ServerTimeTask.fetching = false;
                    if (onResult != null) {
                        onResult.onCallback(0l);
                    }

                }
            };
            new ServerTimeTask(onSuccess, onFail, request).start();
        }
    }

    public static long parseTime(String source) {
        try {
            // Parsed in the device's default time zone; any parse error returns 0.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date date = format.parse(source);
            return date.getTime();
        } catch (Exception e) {
            return 0l;
        }
    }

    private static boolean isNewerVersion(String networkVersion) {
        boolean res = false;

        try {
            Context context = RGame.getContext();
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String localVersion = info.versionName;

            Logger.info("GetTimeFromServerTask::hasNewVersion() currentVersion", localVersion, "networkVersion", networkVersion);
            String[] array1 = localVersion.split("\\.");
            String[] array2 = networkVersion.split("\\.");
            // versions are compared part by part over their first three parts
            int n = 0;
            int c = 0;
            // The loop stops at the first part that differs. Example: installed 1.2.3 and server
            // 1.3.0 give 1 and 1 at part 0, then 3 and 2 at part 1, so 3 > 2 makes the server
            // version newer. A version with fewer than three parts or a non-numeric part throws,
            // and the result is false.
            for (int i = 0; i < 3 && n == c; i++) {
                n = Integer.parseInt(array2[i]);
                c = Integer.parseInt(array1[i]);
            }
            Logger.info("GetTimeFromServerTask::hasNewVersion() n", Integer.valueOf(n), "c", Integer.valueOf(c));
            res = n > c;
        } catch (Exception e) {
            if (DebugFlags.isDebug()) {
                Logger.info("GetTimeFromServerTask::hasNewVersion() exception");
                e.printStackTrace();
            }
        }

        return res;
    }

    public static void resetFetching() {
        fetching = false;
    }

    @Override
    protected String getAddress() {
        String url = GameData.getTimeApiUrl();
        return url;
    }

    @Override
    protected String getUploadData() {
        return this.param;
    }
}
