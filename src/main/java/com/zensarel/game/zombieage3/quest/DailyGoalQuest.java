/*
 * Supplies the daily-goal text; each completion adds to the running count.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 29: daily goals completed.
 */
public class DailyGoalQuest extends Quest {
	public DailyGoalQuest() {
		super(29);
	}

	@Override
	protected String getText() {
		return RES.quest_complete_x_daily_goals;
	}
}
