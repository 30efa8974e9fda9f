/*
 * Sends one POST request to the game server in the background and hands the decoded reply to a
 * callback. A subclass supplies a relative address and a body. start() checks the network on the
 * calling thread and either reports failure at once or runs the AsyncTask. doInBackground calls
 * postData, which stores the reply in responseBody, and onPostExecute routes a non-null reply to
 * the success callback and null to the failure callback. Static helpers join values with dashes
 * and accept a JSON reply only when its code equals STATUS_OK.
 */
package com.zensarel.game.zombieage3.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.AssetCipher;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.MiscUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.andengine.util.call.Callback;
import org.json.JSONObject;

public abstract class HttpPostTask extends AsyncTask<Void, Void, Void> {
    /**
     * These status codes are compared as strings against the reply's code field, and only
     * STATUS_OK is checked in this class.
     */
    public static final String STATUS_OK = "0";
    public static final String STATUS_FAILED = "1";
    public static final String STATUS_EXPIRED = "2";
    public static final String STATUS_INVALID = "3";
    public static final String KEY_CODE = "code";
    public static final String KEY_RESULT = "result";
    /**
     * Form field name used for the encrypted body when the private data form is off.
     */
    private static final String KEY_DATA = "data";
    protected static final String ENCODING = "UTF-8";
    /**
     * The game server's address, the one setting for it: the addresses the tasks give (paths such
     * as "time.php") are read relative to it. Runs and tests point it at this machine.
     */
    public static String serverUrl = "http://127.0.0.1:8765/";
    /**
     * Written by postData on the background thread and read by onPostExecute afterwards. Null
     * means failure, whether from a null or empty address or from an exception anywhere in the
     * request.
     */
    private String responseBody;
    /**
     * When true, getUploadData's string is written unchanged. When false, it goes through
     * AssetCipher's encrypt, is URL-encoded and is sent as a data= form field.
     */
    private boolean usePrivateDataForm;
    private Callback<String> successCallback;
    private Callback<Void> failureCallback;

    /**
     * Puts a dash between neighbouring values and writes null as empty: join(3, null, "a") gives
     * "3--a", and no arguments give an empty string.
     */
    public static String join(Object... args) {
        StringBuilder builder = new StringBuilder();

        if (args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i] != null ? args[i] : "";
                builder.append(arg);

                if (i < args.length - 1) {
                    builder.append("-");
                }
            }
        }

        return builder.toString();
    }

    /**
     * textA must not be null, since equalsIgnoreCase is called on it.
     */
    public static final boolean isSameText(String textA, String textB) {
        return textA.equalsIgnoreCase(textB);
    }

    /**
     * Any failure gives null: malformed JSON, a missing code, or a code other than STATUS_OK
     * (ignoring case). Callers therefore cannot tell these cases apart.
     */
    public static JSONObject parseResponse(String response) {
        JSONObject data = null;

        try {
            data = new JSONObject(response);

            String resultCode = data.getString(KEY_CODE);
            if (isSuccessCode(resultCode)) {
                return data;
            }

        } catch (Exception e) {
            data = null;
        }

        return null;
    }

    public static final boolean isSuccessCode(String code) {
        return code.equalsIgnoreCase(STATUS_OK);
    }

    /**
     * The subclass's address is resolved against serverUrl, so a relative path is appended to that
     * base. The reply is read line by line, with each line ending in a newline, and the whole text
     * goes through AssetCipher's decrypt before it is stored.
     */
    private void postData() {
        responseBody = null;
        String address = getAddress();

        Logger.info("HttpConnectionTask::postData() - class = ", getClass()
                .getSimpleName(), " - getAddress() = ", address);

        if (address == null || address.length() <= 0) {
            return;
        }

        try {
            URL url = new URL(new URL(serverUrl), address);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("POST");
            // A connect or read taking longer than five seconds throws and ends in the catch,
            // which reports failure.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            String uploadData = getUploadData();

            Logger.info("HttpConnectionTask::postData() - class = ", getClass()
                    .getSimpleName(), "uploadData ", "\"" + uploadData + "\"",
                    "mUsePrivateDataForm", usePrivateDataForm);

            // When there is no upload data, nothing is written before the reply is read.
            if (uploadData != null) {
                if (!usePrivateDataForm) {
                    uploadData = URLEncoder.encode(KEY_DATA, ENCODING) + "="
                            + URLEncoder.encode(AssetCipher.getInstance().encrypt(uploadData), ENCODING);
                }
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(uploadData);
                wr.flush();
                wr.close();

                Logger.info("HttpConnectionTask::postData() - class = ", getClass()
                        .getSimpleName(), "data", uploadData);
            }

            // getInputStream sends the request and throws on HTTP error statuses, which the catch
            // turns into failure.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            Logger.info("HttpConnectionTask::postData() - class = ", getClass()
                    .getSimpleName(), "response", sb);

            String responseMessage = AssetCipher.getInstance().decrypt(sb.toString());

            Logger.info("HttpConnectionTask::postData() - class = ", getClass()
                    .getSimpleName(), responseMessage);

            responseBody = responseMessage;

            conn.disconnect();
        } catch (Exception e) {
            Logger.error("HttpConnectionTask::postData() error - class = ", getClass()
                    .getSimpleName(), e.getMessage());
            responseBody = null;
            e.printStackTrace();
        }
    }

    // ===========================OVERRIDE API================================

    protected abstract String getUploadData();

    /**
     * Path relative to serverUrl. Null or empty makes the task fail without sending a request.
     */
    protected abstract String getAddress();

    // ===========================END OVERRIDE API================================

    public HttpPostTask(Callback<String> success, Callback<Void> failed) {
        successCallback = success;
        failureCallback = failed;
        // The default is the encrypted data= form. A subclass calls setUsePrivateDataForm(true)
        // before start to send its body as it is.
        setUsePrivateDataForm(false);
    }

    @Override
    protected Void doInBackground(Void... params) {
        postData();
        return null;
    }

    // ===================================POST
    // EXECUTE=========================================

    protected void notifyFailure() {
        if (failureCallback != null) {
            failureCallback.onCallback(null);
        }
    }

    /**
     * Runs on the UI thread after doInBackground, so callbacks may touch scenes.
     */
    @Override
    protected void onPostExecute(Void ignored) {
        if (responseBody != null) {
            notifySuccess(responseBody);
        } else {
            notifyFailure();
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    // =================EXTEND===================

    protected void notifySuccess(String response) {
        if (successCallback != null) {
            successCallback.onCallback(response);
        }
    }

    /**
     * Returns this so the call can be chained.
     */
    protected HttpPostTask setUsePrivateDataForm(boolean usePrivateDataForm) {
        this.usePrivateDataForm = usePrivateDataForm;

        return this;
    }

    /**
     * When the network check fails, the failure callback runs synchronously and no request is
     * made. An AsyncTask can execute only once, so every request needs a new instance.
     */
    public final void start() {
        Context context = RGame.getContext();
        if (!MiscUtils.isNetworkAvailable(context)) {
            notifyFailure();
            return;
        }

        execute();
    }

}
