/*
 * Checks a gift code with a remote service and turns the JSON reply into a reward quest.
 * checkGiftCode sends only seven-character codes, posting a body built from time and code to the
 * address from GameData. It wraps onSuccess so that the reply is parsed first. A null parse result
 * goes to onFail instead.
 */
package com.zensarel.game.zombieage3.utils;

import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.quest.Quest3;

import org.andengine.util.call.Callback;
import org.json.JSONObject;

public class GiftCodeTask extends HttpPostTask {
    private static final int CODE_LENGTH = 7;
    private String param;

    public static void checkGiftCode(String code, String account, String time, final Callback<Quest3> onSuccess, final Callback<Void> onFail) {
        // Any other length calls onFail with null and sends nothing.
        if (code.length() == CODE_LENGTH) {
            Callback<String> onWrapSuccess = new Callback<String>() {
                @Override
                public void onCallback(String response) {
                    Quest3 quest = GiftCodeTask.parseQuest(response);
                    if (quest != null) {
                        if (onSuccess != null) {
                            onSuccess.onCallback(quest);
                        }
                    } else if (onFail != null) {
                        onFail.onCallback(null);
                    }

                }
            };
            new GiftCodeTask(onWrapSuccess, onFail).withParams(code, account, time).start();
        } else if (onFail != null) {
            onFail.onCallback(null);
        }

    }

    public GiftCodeTask(Callback<String> onSuccess, Callback<Void> onFail) {
        super(onSuccess, onFail);
        this.param = "";
    }

    private static Quest3 parseQuest(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // All three fields are parsed before status is checked. A missing or non-numeric field
            // therefore ends in null, and so in onFail.
            int status = Integer.parseInt(obj.getString("status"));
            int type = Integer.parseInt(obj.getString("type"));
            int value = Integer.parseInt(obj.getString("value"));
            if (status == 0) {
                // Type 0 becomes 1 and any other type becomes 0. For example, type 0 with value
                // 500 gives ofReward(0, 1, -1, 500).
                Quest3 q = Quest3.ofReward(0, type == 0 ? 1 : 0, -1, value);
                Logger.info("GiftCodeCheckerTask::parse() parse Successed");
                return q;
            }

            // A non-zero status still reaches onSuccess with this quest, not onFail.
            return Quest3.create(0, 0);
        } catch (Exception e) {
            Logger.info("GiftCodeCheckerTask::parse() has error when parse Gift");
            e.printStackTrace();
            return null;
        }
    }

    private GiftCodeTask withParams(String code, String account, String time) {
        this.param = HttpPostTask.join(time, code);
        return this;
    }

    @Override
    protected String getAddress() {
        String url = GameData.getTextB();
        return url;
    }

    @Override
    protected String getUploadData() {
        return this.param;
    }
}
