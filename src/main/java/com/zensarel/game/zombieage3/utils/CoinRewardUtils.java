/*
 * Tracks whether a coin reward is on offer, with pendingReward holding REWARD_NONE or
 * REWARD_COINS. getRewardCount() reports that value and, when nothing is pending, schedules a
 * re-check on the UI thread. claimReward() clears the reward, records the claim on the progress
 * data and restarts the reward countdown. The re-check sets REWARD_COINS when the coin video state
 * is positive; otherwise it starts the countdown with false.
 */
package com.zensarel.game.zombieage3.utils;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.datasaver.PlayerInfoData;

public class CoinRewardUtils {
    public static final int REWARD_NONE = 0;
    public static final int REWARD_COINS = 1;
    public static final int REWARD_CASH = 2;
    public static final int REWARD_RANK = 3;
    public static final int REWARD_BONUS = 4;

    static void refreshReward(boolean pCompleted){
        updateRewardState(pCompleted);
    }

    private static int pendingReward = 0;

    /**
     * Uses the bonus reward when the cash bonus is above 0, otherwise the base reward.
     */
    private static int getRewardValue() {
        float bonus = GameData.getInstance().getPlayerProfile().getProgressSaver().getCashBonus();

        final boolean shareBonus = bonus > 0f;

        if (shareBonus) {
            return GameData.getBonusReward();
        }

        return GameData.getBaseReward();
    }

    /**
     * Returns 0 when the feature is unavailable. Otherwise it returns the current value at once,
     * so a refresh scheduled here only shows on a later call.
     */
    public static int getRewardCount() {
        if (!GameData.getInstance().canUseFeature()) {
            return 0;
        }
        
        if (pendingReward <= 0) {
            RGame.getContext().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    refreshReward(false);
                }
            });
        }

        return pendingReward;
    }

    public static void claimReward(boolean isClaimCoin)
    {
        Logger.info("CoinRewardUtils::claimReward()!!!");

        pendingReward = 0;
        PlayerInfoData pData = GameData.getInstance().getPlayerProfile().getProgressSaver();
        pData.onCoinRewardClaimed(isClaimCoin);

        GameData.getInstance().getPlayerProfile().getOptions().startCoinRewardCountdown(true, pData.getCoinRewardClaims());

        // pendingReward is now 0, so this schedules a fresh check unless the feature is
        // unavailable.
        getRewardCount();
    }

    private static void updateRewardState(boolean pClaiming) {
        // With pClaiming false the reward is cleared before re-evaluation, so it falls back to
        // REWARD_NONE when no coin video is ready.
        if (!pClaiming) {
            pendingReward = REWARD_NONE;
        }

        final GameData gd = GameData.getInstance();

        if (gd != null) {
            final PlayerInfoData pInfo = gd.getPlayerProfile().getProgressSaver();

            if (pInfo.getCoinVideoState() > 0) {
                pendingReward = REWARD_COINS;
            } else
            {
                GameData.getInstance().getPlayerProfile().getOptions().startCoinRewardCountdown(false, pInfo.getCoinRewardClaims());
            }
        }
    }
}
