/*
 * Adapts the framework quest manager to the sets parsed into GROUPS and passes it the number of
 * sets. applyStage adds the stage's quests and reward and sets a level one above the stage index.
 * updateQuestSet pays out the reward and advances once every quest in the set is finished.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.dataparse.QuestParser;

import java.util.Hashtable;

/**
 * The rank quest sets: set n (from quests.txt) is active at stage n; finishing a whole set moves
 * on to the next one.
 */
public class QuestManager extends com.zensarel.game.fw.quest.QuestManager<KillQuest2, Quest2> {
	/**
	 * Static and shared by every instance, keyed by stage index, and filled when the first manager
	 * is built.
	 */
	public static final Hashtable<Integer, QuestGroup> GROUPS = new Hashtable<Integer, QuestGroup>();

	public QuestManager(int id) {
		super(id, loadGroups());
	}

	private static int loadGroups() {
		// Parsed only while empty, so later managers reuse the sets already loaded.
		if (GROUPS.isEmpty()) {
			new QuestParser().loadQuests(RGame.getContext(), GROUPS);
		}
		return GROUPS.size();
	}

	@Override
	protected void applyStage(int stage) {
		// GROUPS must hold a set for every stage that is applied.
		QuestGroup group = GROUPS.get(stage);
		for (int i = 0; i < group.quests.size; i++) {
			addQuest(group.quests.get(i));
		}
		getQuests().setReward(group.rewards);
		// The level counts from 1: stage 0 shows level 1.
		getQuests().setLevel(stage + 1);
	}

	/** When forced and the current set is finished, pays its reward and moves on to the next set; true if it did. */
	public boolean updateQuestSet(boolean force) {
		// Pays nothing without force, when isAllDone reports true, or while any quest in the set
		// is unfinished.
		if (force && !isAllDone() && isAllFinished()) {
			// The reward is applied before advance, so it comes from the set just finished.
			GameData.getInstance().applyRewardList(getQuests().getReward().getRewards());
			advance();
			return true;
		}
		return false;
	}

	public int getSetIndex() {
		return getProgress();
	}
}
