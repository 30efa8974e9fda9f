/*
 * Runs a daily quest board of six slots, arranged as three columns of two quests each, plus a
 * weekly milestone track. Quest templates are read from goals.txt with the cipher key into pools,
 * and refreshDaily picks one template per slot while avoiding recent picks. It then sets targets
 * and rewards, advances the week counter and resets daily player data. Progress reaches quests
 * through checkQuestProgress, and claimQuestReward pays slot rewards and counts claims toward the
 * milestones that claimMilestoneRewards pays. The persistent values are children of this
 * DataGroup: save turns the selection histories into strings, and readFromStore rebuilds the
 * active quests from the stored slots, which restoreState needs first.
 */
package com.zensarel.game.zombieage3.quest;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import balance.RewardCalc;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.data.fun.BooleanData;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.IntListData;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.fw.data.fun.SecureIntGroup;
import com.zensarel.game.fw.data.fun.SecureLong;
import com.zensarel.game.fw.data.fun.StringData;
import com.zensarel.game.fw.utils.AssetCipher;
import com.zensarel.game.fw.utils.AssetReader;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.MissionWorld;
import com.zensarel.game.zombieage3.datasaver.DailyLoginGroup;
import com.zensarel.game.zombieage3.datasaver.PlayerInfoData;
import com.zensarel.game.zombieage3.datasaver.QuestGroup;
import com.zensarel.game.zombieage3.dataparse.IdTable;
import com.zensarel.game.zombieage3.dataparse.ParseUtils;
import com.zensarel.game.zombieage3.dataparse.QuestParser;
import com.zensarel.game.zombieage3.utils.EventTracking;

import com.zensarel.game.zombieage3.utils.QuestRewardTable;
import com.zensarel.game.zombieage3.utils.QuestTracker;
import com.zensarel.game.zombieage3.utils.TimeCounter;

import org.andengine.util.call.Callback;

public class DailyHuntQuestManager extends DataGroup
{
    /**
     * Child ids for the values appended after the first nine; the constructor also uses the STATE_
     * values and some literal numbers as ids, and no two children of the group share one.
     */
    private static final int ID_SLOT_A = 9;
    private static final int ID_SLOT_B = 10;
    private static final int ID_SLOT_C = 11;
    private static final int ID_SLOT_D = 12;
    private static final int ID_SLOT_E = 13;
    private static final int ID_SLOT_F = 14;
    private static final int ID_SLOT_G = 15;
    private static final int ID_SLOT_H = 16;
    public static final boolean ENABLED = true;

    /**
     * weekDays reaching this count ends a week in refreshDaily.
     */
    private static final int DAYS_PER_WEEK = 7;
    /**
     * Upper bound for heroChance, which rises by one each time a week ends.
     */
    private static final int MAX_HERO_CHANCE = 52;

    /**
     * Reward kinds passed to RewardCalc.createRewardItem: KIND_1 for the first three slots, KIND_2
     * for the last three; KIND_0 is the placeholder value added to the weekly lists.
     */
    private static final int KIND_0 = 0;
    private static final int KIND_1 = 1;
    private static final int KIND_2 = 2;
    private static final int KIND_3 = 3;
    /**
     * SLOT_COUNT_A is the number of columns and of selection histories, SLOT_COUNT_C the number of
     * daily slots; slot s belongs to column s % 3.
     */
    private static final int SLOT_COUNT_A = 3;
    private static final int SLOT_COUNT_B = 2;

    private static final int SLOT_COUNT_C = 6;

    /**
     * Used both as child ids in the constructor and as offsets for the quest slot ids.
     */
    private static final int STATE_0 = 0;
    private static final int STATE_1 = 1;
    private static final int STATE_2 = 2;
    private static final int STATE_3 = 3;
    private static final int STATE_4 = 4;
    private static final int STATE_5 = 5;
    private static final int STATE_6 = 6;
    private static final int STATE_7 = 7;
    private static final int STATE_8 = 8;

    /**
     * Template lists filled by parseGoalLine; selection and readFromStore read pool slot % 3.
     */
    private Array<QuestRewardTable>[] questPools;
    /**
     * Parallel to questPools: requireIds[p].get(i) is the mission index that template i of pool p
     * needs before it can be picked.
     */
    private Array<Integer>[] requireIds;

    /**
     * Set when every slot has been claimed; refreshDaily reads it once and then clears it.
     */
    private BooleanData dayResetFlag; // don't reset daily counter
    /**
     * Day count that readFromStore turns into the weekday with % 7; refreshDaily zeroes it after a
     * gap of two days or when the previous day was not fully claimed.
     */
    private SecureInt dayCounter;

    /**
     * Six QuestGroup children, one per slot, holding the chosen template index and the claimed
     * state; child i matches activeQuests entry i.
     */
    private DataGroup questSlots;

    /**
     * Start of the current day in milliseconds; zero or less marks that no day has started yet.
     */
    private SecureLong lastResetTime;

    /**
     * Comma-separated copies of the three selection histories, written by save and read back by
     * readFromStore.
     */
    private StringData savedUsed0;
    private StringData savedUsed1;
    private StringData savedUsed2;

    /**
     * Six Quest3 children holding each slot's reward, so rewards can be reattached after a reload.
     */
    private DataGroup rewardSlots;
    /**
     * Seven chest rewards, one per milestone threshold; milestone i pays entry i.
     */
    private Quest2 weekRewards;
    private SecureInt heroChance;
    /**
     * Per-slot target chosen by refreshDaily; readFromStore treats a stored zero as no target and
     * keeps the template's own.
     */
    private SecureIntGroup questTargets;
    /**
     * Days passed in the current week; refreshDaily ends the week at seven and claimQuestReward
     * looks for the sixth day.
     */
    private SecureInt weekDays;
    /**
     * Claims made this week, counted toward the milestone thresholds.
     */
    private SecureInt finishedQuests;
    private BooleanData weekRewardClaimed;
    private MilestoneRules milestones;
    /**
     * Scratch list for claimMilestoneRewards, filled with the newly reached rewards and emptied
     * again after payout.
     */
    private Quest2 milestoneRewards;
    /**
     * Thresholds already paid this week, so each milestone pays once until refreshDaily clears the
     * list.
     */
    private IntListData claimedMilestones;

    private DailyLoginGroup questSaver;

    /**
     * Quests for the six slots in slot order, rebuilt by refreshDaily and readFromStore; empty
     * until one of them has run.
     */
    private Array<Quest> activeQuests;
    private Callback<Quest> questCallback;

    /**
     * Selection histories ordered from least to most recently picked; entries 0 to 2 hold the
     * column histories that save and readFromStore handle.
     */
    private Array<Integer>[] usedIndices;
    private Array<QuestListener> listeners;

    /**
     * Told after refreshDaily has built a new day's quests.
     */
    public interface QuestListener
    {
        public void onRefresh();
    }

    /**
     * Appends the persistent children first, then the six reward slots and seven placeholder
     * entries in each weekly list, so the indexes used by later calls exist; loadGoals runs last
     * so the pools are ready before readFromStore assigns quests from them.
     */
    public DailyHuntQuestManager(int slotId)
    {
        super(slotId);

        milestones = new MilestoneRules();

        dayResetFlag = append(new BooleanData(STATE_0));
        dayCounter = append(new SecureInt(STATE_1));
        questSlots = append(new DataGroup(2));

        // Slot groups get ids 0 to 5 inside questSlots.
        for (int i = 0; i < SLOT_COUNT_C; i++)
        {
            questSlots.append(new QuestGroup(STATE_0 + i));
        }

        lastResetTime = append(new SecureLong(3));

        savedUsed0 = append(new StringData(STATE_4));
        savedUsed1 = append(new StringData(STATE_5));
        savedUsed2 = append(new StringData(STATE_6));
        rewardSlots = append(new DataGroup(7));
        weekRewards = append(new Quest2(STATE_8));

        heroChance = append(new SecureInt(ID_SLOT_A));
        questTargets = append(new SecureIntGroup(ID_SLOT_B, 0));
        weekDays = append(new SecureInt(ID_SLOT_C));
        finishedQuests = append(new SecureInt(ID_SLOT_D));
        weekRewardClaimed = append(new BooleanData(ID_SLOT_E, false));
        milestoneRewards = append(new Quest2(ID_SLOT_F));
        claimedMilestones = append(new IntListData(16));

        int i;
        for (i = 0; i < SLOT_COUNT_C; i++)
        {
            rewardSlots.append(Quest3.create(i, 0));
            questTargets.getChild(i);
        }

        // One entry per milestone threshold, seven in all, so getReward(i) in
        // claimMilestoneRewards, restoreState and refreshDaily has an entry to fill.
        for (i = 0; i < milestones.getCount(); i++)
        {
            weekRewards.addValue(KIND_0);
            milestoneRewards.addValue(KIND_0);
        }

        questSaver = append(new DailyLoginGroup(15, 7));

        listeners = new Array<QuestListener>();
        activeQuests = new Array<Quest>();

        usedIndices = new Array[SLOT_COUNT_C];

        for (i = 0; i < usedIndices.length; i++)
        {
            usedIndices[i] = new Array<Integer>();
        }

        loadGoals();
    }

    /**
     * Joins the history with commas and no trailing separator, e.g. [4, 1, 7] becomes "4,1,7" and
     * an empty history becomes an empty string.
     */
    private void saveUsedIndices(Array<Integer> indices, StringData holder)
    {
        StringBuilder sb = new StringBuilder();
        for (int idx = 0; idx < indices.size; ++idx)
        {
            sb.append(indices.get(idx));
            if (idx < indices.size - 1)
                sb.append(",");
        }
        holder.setValue(sb.toString());
    }

    /**
     * Picks a template index from the pool and records it in the history. Candidates are indexes
     * not in the history whose required mission index is at most maxCurrentMissionIdx. One
     * candidate is picked at random; with none it falls back to the history, and with an empty
     * history it returns 0.
     */
    private int selectQuestIdx(Array<QuestRewardTable> pool, Array<Integer> usedIndices, Array<Integer> requires, int maxCurrentMissionIdx)
    {
        Array<Integer> unusedIndexes = new Array<Integer>();
        boolean unused;
        int totalQuest = pool.size;
        Logger.info("DailyHuntQuestManager::selectQuestIdx() usedIndices.size", usedIndices.size, usedIndices,
                " -- totalQuest = ", totalQuest);

        // Each pool index is checked against the whole history, so cost grows with pool size times
        // history length.
        for (int idx = 0; idx < totalQuest; ++idx)
        {
            unused = true;
            for (int j = 0; j < usedIndices.size; ++j)
            {
                if (idx == usedIndices.get(j))
                {
                    unused = false;
                    break;
                }

            }

            if (unused)
            {
                // requires runs parallel to pool, as parseGoalLine adds to both in the same step.
                int missionIdRequire = requires.get(idx);
                boolean isRequired = missionIdRequire <= maxCurrentMissionIdx;
                // Template id 44 is dropped while the item collection has no locked items left.
                if (isRequired && pool.get(idx).getQuest().getId() == 44 && GameData.getInstance().getItemCollection().countLocked() <= 0)
                {
                    isRequired = false;
                }

                if (isRequired)
                {
                    unusedIndexes.add(idx);
                    Logger.info("DailyHuntQuestManager::selectQuestIdx() - missionIdRequire = ", missionIdRequire,
                            " -- maxCurrentMissionIdx = ", maxCurrentMissionIdx);
                }
            }
        }

        int questIndex = 0;
        if (unusedIndexes.size > 0)
        {
            if (unusedIndexes.size == 1)
            {
                questIndex = unusedIndexes.get(0);
            }
            else
            {
                // MathUtils.random(n) returns 0 to n inclusive, so every candidate can be chosen.
                int ramdom = MathUtils.random(unusedIndexes.size - 1);
                questIndex = unusedIndexes.get(ramdom);
            }
        }
        else if (usedIndices.size > 0)
        {
            // With three or fewer entries the oldest entry is reused; with more, random(size - 3)
            // picks among all but the two newest, e.g. size 5 gives positions 0 to 2 and never the
            // two most recent picks.
            if (usedIndices.size <= 3)
            {
                questIndex = usedIndices.get(0);
            }
            else
            {
                int ramdom = MathUtils.random(usedIndices.size - 3);

                questIndex = usedIndices.get(ramdom);
            }
        }

        // update used
        int containIdx = usedIndices.indexOf(questIndex, false);
        // Moving the pick to the end keeps the history free of duplicates and ordered by age,
        // which the fallback above depends on.
        if (containIdx != -1)
        {
            usedIndices.removeIndex(containIdx);
        }

        usedIndices.add(questIndex);

        return questIndex;
    }

    /**
     * Only reports the finished week with its claim count and hero chance; it hands out no items,
     * as week rewards come through claimMilestoneRewards.
     */
    private void grantWeekReward(boolean finished)
    {
        if (finished)
        {
            EventTracking.onWeeklyGoalCompleted(finishedQuests.getValue(), heroChance.getValue());
        }
    }

    /**
     * Refills the list from the comma string; null or blank leaves it empty, and a bad number ends
     * parsing with the entries read so far kept, since the exception is swallowed.
     */
    private void loadUsedIndices(Array<Integer> usedIndicesTemp, StringData holder)
    {
        usedIndicesTemp.clear();

        try
        {
            String raw = holder.getValue();
            if (raw != null)
            {
                if (raw.trim().length() > 0)
                {
                    String[] parts = raw.split(",");
                    for (int idx = 0; idx < parts.length; ++idx)
                    {
                        int intVal = Integer.parseInt(parts[idx]);
                        usedIndicesTemp.add(intVal);
                    }
                }
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Matches by identity, not equals, and returns the slot group at the same index, relying on
     * activeQuests and questSlots sharing slot order; null when the quest is not active.
     */
    private QuestGroup findSlot(Quest quest)
    {
        for (int idx = 0; idx < activeQuests.size; ++idx)
        {
            if (quest == activeQuests.get(idx))
            {
                return (QuestGroup) questSlots.getChild(idx);
            }
        }
        return null;
    }

    /**
     * refreshDaily multiplies this by 1000 to work in milliseconds.
     */
    public static long getDayLengthSeconds()
    {
        return 86400L; // 24 hours
    }

    private int getQuestCount()
    {
        return activeQuests.size;
    }

    /**
     * Out-of-range indexes, including any index while activeQuests is empty, count as not claimed.
     */
    private boolean isClaimed(int slotIndex)
    {
        if (slotIndex >= 0 && slotIndex < getQuestCount())
        {
            QuestGroup slot = (QuestGroup) questSlots.getChild(slotIndex);
            return slot.isCompleted();
        }
        return false;
    }

    /**
     * Builds six empty pools and their requirement lists, then parses every line of goals.txt
     * after the first, which is skipped as a header.
     */
    private void loadGoals()
    {
        questPools = new Array[SLOT_COUNT_C];
        for (int id = 0; id < questPools.length; ++id)
        {
            questPools[id] = new Array<QuestRewardTable>();
        }
        requireIds = new Array[questPools.length];
        for (int id = 0; id < requireIds.length; ++id)
        {
            requireIds[id] = new Array<Integer>();
        }

        Array<String> lines = AssetReader.readLines(RGame.getContext(), "goals.txt", AssetCipher.getInstance().getKey());
        int len = lines.size;

        for (int i = 1; i < len; ++i)
        {
            parseGoalLine(lines.get(i));
        }
    }

    /**
     * Fires the callback and tracking for one finished quest, then reports the whole day once
     * every active quest is finished; slotIndex here is the column 0 to 2 passed in by
     * checkQuestProgress.
     */
    private void completeQuest(Quest quest, int slotIndex)
    {
        if (questCallback != null)
        {
            questCallback.onCallback(quest);
        }

        EventTracking.onGoalCompleted(slotIndex, quest);

        // Counts finished rather than claimed quests, so the day event can fire before any reward
        // is taken.
        int questCount = activeQuests.size;
        int completeQuestCount = 0;
        for (int index = 0; index < questCount; index++)
        {
            Quest completedQuest = activeQuests.get(index);
            if (completedQuest != null)
            {
                if (completedQuest.isFinished())
                {
                    completeQuestCount++;
                }
            }
        }
        if (completeQuestCount >= questCount)
        {
            EventTracking.onDailyGoalCompleted(slotIndex, weekDays.getValue(), heroChance.getValue());
        }

        QuestTracker.onDailyGoalCompleted();
    }

    /**
     * Expects tab-separated columns: pool name, quest type, target as number or name, five
     * reward-table numbers, quest id name and required mission index; names are turned into
     * numbers through IdTable.
     */
    private void parseGoalLine(String line)
    {
        String[] parts = line.split("\t");
        Quest quest;

        IdTable idTable = IdTable.getInstance();

        if (parts.length > 0)
        {
            int idxPool = idTable.lookupId(parts[0]);
            int typeQuest = idTable.lookupId(parts[1]);
            // Column 2 may be a plain number or a name; a name falls back to an IdTable lookup.
            Integer targetInt = ParseUtils.parseIntOrNull(parts[2]);
            if (targetInt == null)
            {
                targetInt = idTable.lookupId(parts[2]);
            }

            quest = QuestParser.createQuest(typeQuest, targetInt);
            int[] table = new int[] { ParseUtils.parseIntOrNull(parts[3]), ParseUtils.parseIntOrNull(parts[4]),
                    ParseUtils.parseIntOrNull(parts[5]), ParseUtils.parseIntOrNull(parts[6]),
                    ParseUtils.parseIntOrNull(parts[7]) };
            int idQuest = idTable.lookupId(parts[8]);
            // The last table entry is the default target; refreshDaily later replaces it with
            // getRewardFor(level).
            quest.setTarget(table[4]);
            quest.setIndex(idQuest);
            int requireIdx = ParseUtils.parseIntOrNull(parts[9]);

            // Template and requirement are added together so their indexes stay aligned.
            questPools[idxPool].add(QuestRewardTable.create(quest, table));

            requireIds[idxPool].add(requireIdx);
        }
    }

    /**
     * Restarts every template and puts back its default target, so a template chosen again starts
     * from zero progress with the last table value as target.
     */
    private void applyPoolTargets()
    {
        for (int poolIdx = 0; poolIdx < questPools.length; ++poolIdx)
        {
            Array<QuestRewardTable> pool = questPools[poolIdx];
            for (int i = 0; i < pool.size; i++)
            {
                QuestRewardTable rules = pool.get(i);
                Quest quest = rules.getQuest();
                quest.restartQuest();
                int[] table = rules.getTable();
                quest.setTarget(table[table.length - 1]);
            }
        }
    }

    /**
     * Regenerates rewards that came back empty: the week's chest rewards if any entry has an
     * amount of zero or less, and each slot reward whose amount is zero or less. activeQuests must
     * already hold six quests, as left by readFromStore or refreshDaily, because a replaced slot
     * reward is attached to activeQuests.get(i).
     */
    public void restoreState()
    {
        Logger.info("DailyHuntQuestManager::restore(), mWeekRewardClaimed", weekRewardClaimed.getValue());

        int i;

        Array<Quest3> rewardWeek = weekRewards.getRewards();

        boolean isEmptyWeek = false;

        for (i = 0; i < rewardWeek.size; ++i)
        {
            Quest3 item = rewardWeek.get(i);
            if (item.getAmount() <= 0)
            {
                isEmptyWeek = true;
                break;
            }
        }

        // A single empty entry is enough to replace all chest rewards and reopen the week reward.
        if (isEmptyWeek)
        {
            Logger.info("DailyHuntQuestManager::restore() reCreateWeekReward");
            Array<Quest3> items = RewardCalc.createChestRewards();
            for (i = 0; i < items.size; ++i)
            {
                weekRewards.getReward(i).setReward(items.get(i));
            }
            weekRewardClaimed.setValue(false);
            weekRewardClaimed.save();
        }

        Logger.info("DailyHuntQuestManager::restore(), mWeekRewardClaimed", weekRewardClaimed.getValue());

        int slotIdx;
        // iten is the column count; i runs over the six slots and slotIdx is the column, with the
        // first three slots getting KIND_1 and the last three KIND_2, matching refreshDaily.
        int iten = 3;
        int kind;
        for (i = 0; i < iten * 2; i++)
        {
            slotIdx = i % iten;
            Quest3 item = (Quest3) rewardSlots.getChild(i);
            if (item.getAmount() <= 0)
            {
                Logger.info("DailyHuntQuestManager::restore() reCreateQuestReward");

                if (i < iten)
                {
                    kind = KIND_1;
                }
                else
                {
                    kind = KIND_2;
                }
                item.setReward(RewardCalc.createRewardItem(slotIdx, kind));
                // The quest gets a new Quest3 filled from the slot item inside a fresh Quest2, the
                // same shape readFromStore builds.
                Quest3 rewardItem = Quest3.create(0, 0).setReward(item);
                Quest2 rewards = Quest2.create(0).addReward(rewardItem);

                Quest goal = activeQuests.get(i);
                goal.setReward(rewards);
            }
        }
    }

    public void setQuestCallback(Callback<Quest> questCallback)
    {
        this.questCallback = questCallback;
    }

    @Override
    public void save()
    {
        // Only three histories are kept, because slots share them by i % 3. They are turned into
        // strings before super.save so the strings are written too.
        saveUsedIndices(this.usedIndices[0], this.savedUsed0);
        saveUsedIndices(this.usedIndices[1], this.savedUsed1);
        saveUsedIndices(this.usedIndices[2], this.savedUsed2);

        super.save();

        Logger.info("DailyHuntQuestManager::save() finishedQuests", finishedQuests.getValue());
    }

    /**
     * Ignores null and adds each listener once, compared by identity.
     */
    public void addListener(QuestListener listener)
    {
        if (null != listener)
        {
            if (!listeners.contains(listener, true))
            {
                listeners.add(listener);
            }
        }
    }

    /**
     * Adds progress to the current quest of each column when its class is exactly questType, so
     * subclasses do not match; nothing happens while the ad reward counter is missing or stopped.
     */
    public <T extends Quest> boolean checkQuestProgress(Class<T> questType, int progress)
    {
        TimeCounter timeCounter = GameData.getInstance().getPlayerProfile().getOptions().getAdRewardCounter();
        if (null == timeCounter || !timeCounter.isRunning())
        {
            return false;
        }
        
        Quest quest;
        for (int slotIdx = 0; slotIdx < 3; slotIdx++)
        {
            boolean claimed, finished = true;
            // Walks a column's two slots, slotIdx then slotIdx + 3: a claimed quest lets the walk
            // move on, while an unclaimed quest, finished or not, stops it, so only the first
            // unclaimed quest of a column can gain progress. E.g. with slot 0 claimed and slot 3
            // open, progress goes to slot 3.
            for (int index = slotIdx; index < activeQuests.size && finished; index += 3)
            {
                quest = activeQuests.get(index);
                claimed = isClaimed(index);
                if (!quest.isFinished() && !claimed)
                {
                    if (quest.getClass() == questType)
                    {
                        // completeQuest runs only when addProgress reports completion, and
                        // receives the column, not the slot index.
                        if (quest.addProgress(progress))
                            completeQuest(quest, slotIdx);
                    }
                    finished = false;
                }
                else if (claimed)
                {
                    finished = true;
                }
                else
                {
                    finished = false;
                }
            }
        }
        
        return false;
    }

    /**
     * Pays every reached milestone not yet paid this week and returns the paid rewards, or null
     * when there is nothing new. E.g. with 14 claims thresholds 6 and 12 are reached; if 6 was
     * paid before, only week reward 1 is copied into milestone entry 0 and 12 is recorded.
     */
    public Quest2 claimMilestoneRewards()
    {
        int reached = getReachedMilestones();
        Logger.info("DailyHuntQuestManager::checkReward() finishedQuests", finishedQuests.getValue(), "reached",
                reached);
        if (reached > 0)
        {
            milestoneRewards.clearRewards();
            int index = 0;
            int threshold;
            for (int i = 0; i < reached; i++)
            {
                threshold = milestones.getThreshold(i);
                final boolean milestoneClaimed = claimedMilestones.contains(threshold);
                Logger.info("DailyHuntQuestManager::checkReward() mClaimedMilestones",
                        claimedMilestones.getSerialized());
                if (!milestoneClaimed)
                {
                    // index packs new rewards at the front of milestoneRewards, while i picks the
                    // week reward that belongs to the threshold.
                    milestoneRewards.getReward(index).setReward(getWeekRewards().getReward(i));
                    index++;
                    claimedMilestones.add(threshold);
                }
            }
            flush();
        }
        if (milestoneRewards.hasRewards())
        {
            // Rewards are applied before takeRewards empties the list, and the list is cleared
            // again so the next call starts empty.
            GameData.getInstance().applyQuestRewards(milestoneRewards.getRewards(), true);

            Quest2 rewards = milestoneRewards.takeRewards();

            milestoneRewards.clearRewards();
            milestoneRewards.flush();

            return rewards;
        }
        return null;
    }

    /**
     * Pays a finished, unclaimed slot reward N times and counts one claim toward the milestones; a
     * quest that is not active, not finished or already claimed leaves everything unchanged, and N
     * of zero or less still marks the claim but grants nothing.
     */
    public void claimQuestReward(final Quest quest, final int N)
    {
        QuestGroup questSlot = findSlot(quest);

        if (null != questSlot)
        {
            GameData gameData;
            com.zensarel.game.fw.quest.AbstractQuest abstractQuest = questSlot.getQuest();
            if (abstractQuest.isFinished() && !questSlot.isCompleted())
            {
                // The slot is marked first, so a second call for the same quest fails the check
                // above.
                questSlot.completeQuest();

                finishedQuests.add(1);
                finishedQuests.save();

                gameData = GameData.getInstance();
                Array<Quest3> reward = ((Quest2) abstractQuest.getReward()).getRewards();

                for (int i = 0; i < N; i++)
                {
                    gameData.applyRewardList(reward);
                }

                boolean isClaimedAll = isAllClaimed();
                Logger.info("DailyHuntQuestManager::claim() isClaimedAll", isClaimedAll);
                // With all six slots claimed, the flag keeps dayCounter from being zeroed by the
                // next refreshDaily, and save writes it at once.
                if (isClaimedAll)
                {
                    dayResetFlag.setValue(true);
                    save();
                    int daysPerWeek = weekDays.getValue();
                    // weekDays % 7 == 6 marks the last day of a week, e.g. a counter of 6 or 13; a
                    // counter of 0 never counts.
                    boolean isLastDayOfWeek = daysPerWeek > 0 && (daysPerWeek % 7) == 6;
                    Logger.info("DailyHuntQuestManager::claim() isLastDayOfWeek", isLastDayOfWeek, "daysOfWeek",
                            weekDays.getValue());
                    grantWeekReward(isLastDayOfWeek);
                }
            }
        }
    }

    /**
     * Starts a new day: counts the whole days passed since lastResetTime, advances the week, picks
     * new quests and rewards, resets daily player data and tells listeners. Returns the
     * milliseconds left until the next day, or 0 without changing anything when now is earlier
     * than the last reset; now must be in milliseconds.
     */
    public long refreshDaily(long now)
    {
        final long day = getDayLengthSeconds() * 1000;// in MILLISECONDS, now is in MILLISECONDS
        final long lastTime = lastResetTime.getValue();
        long timeElapsedInDay = now - lastTime;

        if (timeElapsedInDay < 0)
        {
            return 0;
        }

        // A gap of two days or more breaks the run of days, so dayCounter starts over.
        if (timeElapsedInDay >= day * 2)
        {
            dayCounter.setValue(0);
        }

        // At least one day is always counted. E.g. 0.3 days elapsed becomes one day: weekDays
        // grows by 1, nothing is left over and the next day is a full day away. With 2.5 days
        // weekDays grows by 2 and 0.5 days remain.
        timeElapsedInDay = Math.max(timeElapsedInDay, day);

        // A last time of zero or less is the first run: the week starts at day 0 and the day
        // starts now.
        if (lastTime <= 0)
        {
            timeElapsedInDay = 0;
            weekDays.setValue(0);
        }
        else
        {
            while (timeElapsedInDay >= day)
            {
                timeElapsedInDay -= day;
                weekDays.add(1);
            }
        }
        long remainTime = day - timeElapsedInDay;

        // The day start is moved back by the leftover part, so days stay aligned to the earlier
        // schedule rather than to the call time.
        this.lastResetTime.setValue(now - timeElapsedInDay); // set to zero time

        activeQuests.clear();

        // dayCounter survives only when the previous day was fully claimed; the flag is consumed
        // here.
        if (!dayResetFlag.getValue())
        {
            dayCounter.setValue(0);
        }
        dayResetFlag.setValue(false);

        // Templates are reset before selection so a reused template loses yesterday's progress.
        applyPoolTargets();

        // The highest finished mission index limits which templates are eligible.
        int finishedMissionIdx = MissionWorld.getInstance().getMaxScore();
        int[] indices = new int[SLOT_COUNT_C];
        for (int i = 0; i < indices.length; i++)
        {
            indices[i] = 0;
        }

        // Slots s and s + 3 share pool, history and requirements; since the first pick enters the
        // history and leaves the candidates, the two slots of a column normally get different
        // templates.
        for (int slotIdx = 0; slotIdx < SLOT_COUNT_C; slotIdx++)
        {
            // select quest -> each kind
            indices[slotIdx] = selectQuestIdx(
                    questPools[slotIdx % 3],
                    usedIndices[slotIdx % SLOT_COUNT_A],
                    requireIds[slotIdx % 3],
                    finishedMissionIdx);
        }

        Quest goal;
        // stays set unless the week is still running (counter between 1 and 6)
        boolean hasRewardHeroChest = true;
        int index;
        int gameLevel = GameData.getInstance().getLevel();
        for (int slotIdx = 0; slotIdx < indices.length; slotIdx++)
        {
            index = indices[slotIdx];

            QuestRewardTable rules = questPools[slotIdx % 3].get(index);
            goal = rules.getQuest();

            // The target comes from the template's table for the player's level and is stored per
            // slot so readFromStore can restore it.
            int target = rules.getRewardFor(gameLevel);
            goal.setTarget(target);

            questTargets.getTypedChild(slotIdx, SecureInt.class).setValue(target);

            final Quest2 rewards = Quest2.create(0);
            // The column sets the reward row and the half sets the kind: slots 0 to 2 get KIND_1,
            // slots 3 to 5 KIND_2.
            Quest3 rewardSlot = RewardCalc.createRewardItem(slotIdx % SLOT_COUNT_A,
                    slotIdx < SLOT_COUNT_A
                            ? KIND_1
                            : KIND_2);
            Quest3 itemSlot = (Quest3) rewardSlots.getChild(slotIdx);
            itemSlot.setReward(rewardSlot);
            rewards.addReward(rewardSlot);

            goal.setReward(rewards);

            ((QuestGroup) questSlots.getChild(slotIdx)).markUnclaimed().setQuestIndex(index).setQuest(goal);

            activeQuests.add(goal);
        }

        // When weekDays reaches seven the week ends: hero chance rises up to 52, the week is
        // reported, the day and claim counts restart, and half the time one of two progress flags,
        // chosen at random, is set to false.
        if (weekDays.getValue() != 0)
        {
            if (weekDays.getValue() >= DAYS_PER_WEEK)
            {
                if (heroChance.getValue() < MAX_HERO_CHANCE)
                {
                    heroChance.add(1);
                }

                grantWeekReward(true);

                weekDays.setValue(0);
                finishedQuests.setValue(0);

                Logger.info("SMReward::createTodayQuests() - more chance to win weapon or hero!!!!");
                boolean blubResetOne = MathUtils.randomBoolean();

                if (blubResetOne)
                {
                    PlayerInfoData progressData = GameData.getInstance().getPlayerProfile().getProgressSaver();
                    boolean isVideo = MathUtils.randomBoolean();
                    if (isVideo)
                    {
                        progressData.setSpeedUpFlag(false);
                    }
                    else
                    {
                        progressData.setVideoFlag(false);
                    }
                }
            }
            else
            {
                hasRewardHeroChest = false;
            }
        }

        // Runs on the first day and whenever a week has just ended: milestone claims are wiped and
        // new chest rewards are drawn for the new week.
        if (hasRewardHeroChest)
        {
            claimedMilestones.clear();
            claimedMilestones.save();

            dayCounter.setValue(0);

            weekRewardClaimed.setValue(false);
            weekRewardClaimed.save();

            Array<Quest3> items = RewardCalc.createChestRewards();
            for (int i = 0; i < items.size; ++i)
            {
                weekRewards.getReward(i).setReward(items.get(i));
            }
        }

        // questSaver is told whether a new week began.
        questSaver.onOneDayPassed(hasRewardHeroChest);

        // daily reset
        {
            // Clears the player's score and inventory packs and daily progress data as part of the
            // new day.
            com.zensarel.game.zombieage3.utils.GameData playerProfile = GameData.getInstance().getPlayerProfile();
            playerProfile.getScoreSaver().resetAllPacks();

            playerProfile.getInventorySaver().resetPacks();

            PlayerInfoData progressData = playerProfile.getProgressSaver();
            progressData.resetDailyData();
        }

        flush();

        for (int i = 0; i < listeners.size; i++)
        {
            QuestListener questListener = listeners.get(i);
            if (questListener != null)
            {
                questListener.onRefresh();
            }
        }

        return remainTime;
    }

    /**
     * Counts quests both finished and claimed; readFromStore uses it to rebuild this week's claim
     * count.
     */
    public int countClaimedQuests()
    {
        Quest quest;
        int count = 0;
        for (int questIdx = 0; questIdx < activeQuests.size; ++questIdx)
        {
            quest = activeQuests.get(questIdx);

            if (quest.isFinished() && isClaimed(questIdx))
            {
                count++;
            }
        }
        return count;
    }

    public DailyLoginGroup getQuestSaver()
    {
        return questSaver;
    }

    public int getWeekDays()
    {
        return weekDays.getValue();
    }

    /**
     * Returns the current quest of column poolIdx % 3: the first unclaimed one of its two slots,
     * the last slot when both are claimed, or null for an index outside 0 to 5. E.g. poolIdx 1
     * with slot 1 claimed and slot 4 open returns slot 4's quest; poolIdx 4 reads the same column.
     */
    public Quest getQuestAt(int poolIdx)
    {
        Quest selectedQuest = null;
        if (poolIdx >= 0 && poolIdx < getQuestCount())
        {
            for (int i = poolIdx % 3; i < activeQuests.size; i += 3)
            {
                selectedQuest = activeQuests.get(i);
                final boolean claimed = isClaimed(i);
                if (!claimed)
                {
                    break;
                }
            }
        }

        return selectedQuest;
    }

    /**
     * Counts the active quests that are not claimed yet.
     */
    public int getAvailableQuestCount()
    {
        int count = 0;
        for (int questIdx = 0; questIdx < activeQuests.size; ++questIdx)
        {
            if (!isClaimed(questIdx))
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Count all finished but not claimed quests.
     */
    public int countUnclaimedQuests()
    {
        // Reports zero while the ad reward counter is missing or stopped, matching
        // checkQuestProgress.
        TimeCounter timeCounter = GameData.getInstance().getPlayerProfile().getOptions().getAdRewardCounter();
        if (null == timeCounter || !timeCounter.isRunning())
        {
            return 0;
        }
        Quest quest;
        int count = 0;
        for (int questIdx = 0; questIdx < activeQuests.size; ++questIdx)
        {
            quest = activeQuests.get(questIdx);

            if (quest.isFinished() && !isClaimed(questIdx))
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the column count, 3, not the number of templates in a pool.
     */
    public int getPoolSize()
    {
        return SLOT_COUNT_A;
    }

    /**
     * Returns the internal array itself, so changes made by the caller change the milestones.
     */
    public int[] getMilestoneThresholds()
    {
        return milestones.thresholds;
    }

    /**
     * Number of thresholds at or below this week's claim count.
     */
    public int getReachedMilestones()
    {
        return milestones.countReached(finishedQuests.getValue());
    }

    public String getProgressText()
    {
        return milestones.formatProgress(finishedQuests.getValue());
    }

    public int getProgressPercent()
    {
        return milestones.getProgressPercent(finishedQuests.getValue());
    }

    public Quest2 getWeekRewards()
    {
        return weekRewards;
    }

    public boolean isQuestClaimed(Quest quest)
    {
        if (quest != null)
        {
            for (int i = 0; i < activeQuests.size; i++)
            {
                if (quest == activeQuests.get(i))
                {
                    return isClaimed(i);
                }
            }
        }
        return false;
    }

    /**
     * Reads the stored slot groups, not activeQuests, so it gives a result even before any quest
     * is loaded; it is true only when all six slots are completed.
     */
    public boolean isAllClaimed()
    {
        boolean isAllClaimed = true;
        for (int iClaim = 0; iClaim < questSlots.childCount(); ++iClaim)
        {
            if (!((QuestGroup) questSlots.getChild(iClaim)).isCompleted())
            {
                isAllClaimed = false;
            }
        }
        return isAllClaimed;
    }

    /**
     * After the stored values are read, rebuilds the six active quests from the slot groups and
     * their pools, restores each stored target and reward, and reloads the histories. It then
     * raises finishedQuests and weekDays to at least the values implied by dayCounter, never
     * lowering them.
     */
    @Override
    public void readFromStore()
    {
        super.readFromStore();
        activeQuests.clear();

        int slotIdx;
        int target;
        Quest3 rewardSlot;
        Quest3 slot;
        for (slotIdx = 0; slotIdx < SLOT_COUNT_C; slotIdx++)
        {
            Quest quest = ((QuestGroup) questSlots.getChild(slotIdx)).assignQuest(questPools[slotIdx % 3]);

            target = questTargets.getTypedChild(slotIdx, SecureInt.class).getValue();
            // Zero means no stored target, so the template's default stays.
            if (target != 0)
            {
                quest.setTarget(target);
            }

            activeQuests.add(quest);

            rewardSlot = (Quest3) rewardSlots.getChild(slotIdx);
            slot = Quest3.create(0, 0).setReward(rewardSlot);
            quest.setReward(Quest2.create(0).addReward(slot));
        }

        loadUsedIndices(usedIndices[0], savedUsed0);
        loadUsedIndices(usedIndices[1], savedUsed1);
        loadUsedIndices(usedIndices[2], savedUsed2);

        // E.g. dayCounter 9 gives weekday 2; with 4 claims today the estimate is 2 * 6 + 4 = 16,
        // and a stored count of 14 is raised to 16.
        int currentWeekDay = dayCounter.getValue() % 7;

        int claimedQuests = countClaimedQuests();
        int finishedQuestsInWeek = currentWeekDay * SLOT_COUNT_C + claimedQuests;

        int loadFinishQuests = finishedQuests.getValue();

        if (finishedQuestsInWeek > loadFinishQuests)
            // make sure
            // finishedQuestsInWeek is
            // the latest
        {
            finishedQuests.setValue(finishedQuestsInWeek);
        }

        if (currentWeekDay > weekDays.getValue())
        {
            weekDays.setValue(currentWeekDay);
        }

        Logger.info("DailyHuntQuestManager::load() finishedQuests", finishedQuestsInWeek, "mWeekRewardClaimed",
                weekRewardClaimed.getValue(), "loadFinishQuests", loadFinishQuests, "dayOfWeek", currentWeekDay,
                "claimed", claimedQuests);
    }

    /**
     * Fixed weekly thresholds in steps of six, the number of daily slots, with 42 as the full
     * week.
     */
    class MilestoneRules
    {
        private int[] thresholds = { 6, 12, 18, 24, 30, 36, 42 };

        public MilestoneRules()
        {
        }

        private int getLastThreshold()
        {
            return thresholds[thresholds.length - 1];
        }

        public int getThreshold(int index)
        {
            return thresholds[index];
        }

        /**
         * E.g. 20 completed reaches 6, 12 and 18, giving 3.
         */
        public int countReached(int totalCompleted)
        {
            int reached = 0;
            for (int i = 0; i < thresholds.length; i++)
            {
                if (totalCompleted >= thresholds[i])
                {
                    reached++;
                }
            }
            return reached;
        }

        public int getCount()
        {
            return thresholds.length;
        }

        /**
         * E.g. 20 gives "20/42"; values above 42 are shown as they are.
         */
        public String formatProgress(int totalCompleted)
        {
            return TextUtils.format("%d/%d", totalCompleted, getLastThreshold());
        }

        /**
         * Rounds up and caps at 100, e.g. 20 gives ceil(47.6) = 48 and 50 gives 100.
         */
        public int getProgressPercent(int totalCompleted)
        {
            int percent = MathUtils.ceil(totalCompleted * 100f / getLastThreshold());
            return (percent > 100
                    ? 100
                    : percent);
        }

        public boolean isComplete(int totalCompleted)
        {
            return totalCompleted >= getLastThreshold();
        }
    }
}
