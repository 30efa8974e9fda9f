/*
 * Pairs a quest with its level-indexed target array and picks the entry for a player level.
 */
package com.zensarel.game.zombieage3.utils;

import com.zensarel.game.zombieage3.quest.Quest;

/**
 * A daily goal with its five targets by player level (goals.txt columns 3 to 7).
 */
public class QuestRewardTable {
	private static final int[] LEVELS = { 5, 10, 20, 30 };

	private Quest quest;
	private int[] table;

	public static QuestRewardTable create(Quest quest, int[] table) {
		QuestRewardTable t = new QuestRewardTable();
		t.quest = quest;
		t.table = table;
		return t;
	}

	public Quest getQuest() {
		return quest;
	}

	public int[] getTable() {
		return table;
	}

	/** The target for a player level: below level 5 the first, from level 30 on the last. */
	public int getRewardFor(int level) {
		// Counts the thresholds the level has reached: level 12 passes 5 and 10, giving index 2.
		// Level 30 and up gives index 4, so the table needs at least five entries.
		int i = 0;
		while (i < LEVELS.length && level >= LEVELS[i]) {
			i++;
		}
		return table[i];
	}
}
