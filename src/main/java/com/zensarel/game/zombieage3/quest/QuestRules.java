/*
 * Pairs the combo quest, scored as a record, with static id checks that missions call.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 14: the best kill streak (combo) in a mission. Also holds the id rules the missions
 * use: zombies 0-8 are regular, 9-17 bosses, 200 and up event zombies; missions 100-105 are the
 * special event missions.
 */
public class QuestRules extends Quest {
	public QuestRules() {
		super(14);
		scoreMode = MODE_RECORD;
	}

	@Override
	protected String getText() {
		return RES.quest_reach_combo_x;
	}

	public static boolean isSpecialMission(int missionId) {
		// Both ends count: 100 and 105 match, 106 does not.
		return missionId >= 100 && missionId <= 105;
	}

	/** Bosses and event zombies. */
	public static boolean isSpecialZombie(int zombieId) {
		// Every id from 9 up, so event ids of 200 and above also match.
		return zombieId >= 9;
	}

	/** Event zombies. */
	public static boolean isExcludedId(int zombieId) {
		return zombieId >= 200;
	}

	/** A boss kill. */
	public static boolean isProgressEvent(int zombieId) {
		// Both ends count: 9 and 17 match, 18 and 200 do not.
		return zombieId >= 9 && zombieId <= 17;
	}

	/**
	 * Only subtype 1 matches.
	 */
	public static boolean isAlternateDefense(int subType) {
		return subType == 1;
	}
}
