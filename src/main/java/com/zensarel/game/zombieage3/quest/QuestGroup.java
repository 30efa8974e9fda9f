/*
 * Plain holder that the quest parser fills and that QuestManager reads when its stage is applied.
 */
package com.zensarel.game.zombieage3.quest;

import com.badlogic.gdx.utils.Array;

/**
 * One quest set from quests.txt: its quests and the reward for finishing them all.
 */
public class QuestGroup {
	public Array<Quest> quests = new Array<Quest>();
	public Quest2 rewards;
}
