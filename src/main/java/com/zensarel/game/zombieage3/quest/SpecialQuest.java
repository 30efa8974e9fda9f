/*
 * Creates quest type 19 through the Quest base, and getText returns RES.quest_request_backup.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.zombieage3.utils.RES;

/**
 * Quest type 19: backups used.
 */
public class SpecialQuest extends Quest {
	public SpecialQuest() {
		super(19);
	}

	@Override
	protected String getText() {
		return RES.quest_request_backup;
	}
}
