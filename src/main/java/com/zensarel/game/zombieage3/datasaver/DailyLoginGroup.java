/*
 * Keeps a cycle of daily login rewards, the index of today's reward and whether it has been
 * claimed, stored in slots 0, 1 and 2. Chests are generated on first init and again whenever the
 * cycle runs past its last reward. A claim pays the current reward, marks it claimed and advances
 * the index. The day-change handler then clears the flag or restarts the cycle.
 */
package com.zensarel.game.zombieage3.datasaver;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.data.fun.BooleanData;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.quest.Quest2;
import com.zensarel.game.zombieage3.quest.Quest3;

import balance.RewardCalc;

public class DailyLoginGroup extends DataGroup
{
    private static final int SLOT_ZERO = 0;
    private static final int SLOT_ONE = 1;
    private static final int SLOT_TWO = 2;
    /**
     * The constructor adds one value to this quest per reward, so its child count sets the cycle
     * length used by `onOneDayPassed`.
     */
    private Quest2 dailyRewards = append(Quest2.create(SLOT_ZERO));
    private SecureInt dayIndex;
    private BooleanData claimed;

    public DailyLoginGroup(int key, int numOfReward)
    {
        super(key);
        for (int i = 0; i < numOfReward; i++)
        {
            dailyRewards.addValue(SLOT_ZERO);
        }

        dayIndex = append(new SecureInt(SLOT_ONE, 0));
        claimed = append(new BooleanData(SLOT_TWO));
    }

    private boolean isClaimed()
    {
        return claimed.getValue();
    }

    @Override
    protected void onInit()
    {
        super.onInit();

        // Each generated chest goes into the reward slot of the same index, so the chest list is
        // expected to fit the slots made in the constructor.
        if (!dailyRewards.hasRewards())
        {// new reward list
            Array<Quest3> rewards = RewardCalc.createGemChests();
            for (int i = 0; i < rewards.size; i++)
            {
                dailyRewards.getReward(i).setReward(rewards.get(i));
            }
        }
    }

    public void claimDailyReward()
    {
        // Returns -1 when already claimed or when there are no rewards, and in that case nothing
        // is paid or saved.
        int rewardIdx = checkDailyReward();
        if (rewardIdx >= 0)
        {
            rewardIdx = dayIndex.getValue();
            GameData.getInstance().applyQuestReward(getRewards().getReward(rewardIdx), true);
            claimed.setValue(true);
            // Moves to the next day's reward after claiming. onOneDayPassed wraps the index back
            // to 0.
            dayIndex.add(1);
            flush();

            Logger.info("DailyLoginGroup::claimDailyReward() rewardIdx", rewardIdx);
        }
    }

    public Quest2 getRewards()
    {
        return dailyRewards;
    }

    public int checkDailyReward()
    {
        boolean claimed = isClaimed();
        // Example: not claimed, rewards present, `dayIndex` 2 returns 2; once claimed it returns
        // -1 until `onOneDayPassed` clears the flag.
        int rewardIdx = !claimed && dailyRewards.hasRewards() ? dayIndex.getValue() : -1;
        Logger.info("DailyLoginGroup::checkDailyReward() rewardClaimed", claimed

                , "rewardIdx", rewardIdx);
        return rewardIdx;
    }

    /**
     * A day in which nothing was claimed leaves `dayIndex` unchanged, so missed days do not skip
     * rewards. Example: with 7 rewards, claiming day index 6 raises the index to 7. The next call
     * sees 7 >= 7, resets to 0 and builds new chests.
     */
    public void onOneDayPassed(boolean skipSave)
    {
        int loginIdx = dayIndex.getValue();
        int maxLoginReward = dailyRewards.childCount();
        boolean isEnd = loginIdx >= maxLoginReward;
        Logger.info("DailyLoginGroup::onOneDayPassed() reset", isEnd);
        if (isEnd)
        {
            Logger.info("DailyLoginGroup::onOneDayPassed() createLoginReward");
            // reset
            dayIndex.setValue(0);
            claimed.setValue(false);
            dailyRewards.clearRewards();

            Array<Quest3> rewards = RewardCalc.createGemChests();
            for (int i = 0; i < rewards.size; i++)
            {
                dailyRewards.getReward(i).setReward(rewards.get(i));
            }

            flush();
        }
        else
        {
            claimed.setValue(false);
            flush();
        }
    }
}
