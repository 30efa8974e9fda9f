/*
 * Stores which quest of a table is active, the quest's saved progress and a completed flag, in
 * slots 0, 1 and 2. The live `Quest` object is not stored itself: `assignQuest` picks it by the
 * stored index and loads its progress from the tracker, and `save` copies progress back before
 * writing.
 */
package com.zensarel.game.zombieage3.datasaver;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.data.fun.BooleanData;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.zombieage3.quest.Quest;
import com.zensarel.game.zombieage3.utils.QuestRewardTable;

public class QuestGroup extends DataGroup
{
    private Quest mQuest;
    private SecureInt questIndex = append(new SecureInt(0));
    private QuestState questTracker = append(new QuestState(1));
    private BooleanData completed = append(new BooleanData(2));

    public QuestGroup(int key)
    {
        super(key);
    }

    @Override
    public void save()
    {
        if (mQuest != null)
        {
            questTracker.updateFrom(mQuest);
        }
        super.save();
    }

    /**
     * Calls the base `save` directly, skipping the override, so the live quest's progress is not
     * copied back over the tracker that was just reset.
     */
    public void completeQuest()
    {
        questTracker.reset();
        completed.setValue(true);
        super.save();
    }

    public Quest getQuest()
    {
        return mQuest;
    }

    public boolean isCompleted()
    {
        return completed.getValue();
    }

    /**
     * The stored index must be a valid position in `quests`. The group does not keep the quest
     * until this or `setQuest` runs, so `getQuest` returns null before that.
     */
    public Quest assignQuest(Array<QuestRewardTable> quests)
    {
        setQuest(quests.get(questIndex.getValue()).getQuest());
        mQuest.loadState(questTracker);
        return mQuest;
    }

    /**
     * Saves only the flag item, not the whole group.
     */
    public QuestGroup markUnclaimed()
    {
        completed.setValue(false);
        completed.save();
        return this;
    }

    public QuestGroup setQuest(Quest quest)
    {
        mQuest = quest;
        return this;
    }

    public QuestGroup setQuestIndex(int index)
    {
        questIndex.setValue(index);
        questIndex.save();
        return this;
    }
}
