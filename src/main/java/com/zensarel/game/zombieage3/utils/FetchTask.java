/*
 * Runs one string request at a time and keeps its outcome in an int status. create stores the user
 * callback and the data, setCheatCheck can turn on a guard, and send(url) records the endpoint,
 * marks the task running and starts a StringResponseTask whose reply goes through resultCallback.
 * resultCallback hands the reply to the user callback first and only then sets the status to
 * success for a non-null reply or failed for a null one, so the user callback still sees the task
 * as running.
 */
package com.zensarel.game.zombieage3.utils;

import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.datasaver.UserInfoData;

import org.andengine.util.call.Callback;

public class FetchTask {
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_FAILED = 3;

    private Callback<String> resultCallback;
    private boolean cheatCheck;
    private String data;
    private String endpoint;
    /**
     * Starts at 0, which matches none of the three constants, until send is first called.
     */
    private int status;

    protected FetchTask(final Callback<String> userCallback) {
        resultCallback = new Callback<String>() {

            @Override
            public void onCallback(String pCallbackValue) {
                if (userCallback != null) {
                    userCallback.onCallback(pCallbackValue);
                }
                status = (pCallbackValue != null ? STATUS_SUCCESS : STATUS_FAILED);
            }
        };
    }

    public static FetchTask create(Callback<String> userCallback, String data) {
        return new FetchTask(userCallback).setData(data);
    }

    private FetchTask setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public boolean isRunning() {
        return status == STATUS_RUNNING;
    }

    public boolean send(String url) {
        // When the guard is on and UserInfoData reports the account ready, no request starts, the
        // status becomes failed and send returns false.
        boolean dontSend = cheatCheck && UserInfoData.isAccountReady();
        Logger.info("FetchTask::sendData() dontSendCauseCheat", dontSend);
        if (dontSend) {
            status = STATUS_FAILED;
            return false;
        }

        this.setEndpoint(url);
        // A send made while a request is still in flight returns false and starts no second task.
        if (!isRunning()) {
            status = STATUS_RUNNING;
            new StringResponseTask(resultCallback) {

                @Override
                protected String getAddress() {
                    return data;
                }

                @Override
                protected String getUploadData() {
                    return endpoint;
                }
            }.start();
            return true;
        }
        return false;
    }

    public FetchTask setData(String data) {
        this.data = data;
        return this;
    }

    public FetchTask setCheatCheck(boolean cheatCheck) {
        this.cheatCheck = cheatCheck;
        return this;
    }
}
