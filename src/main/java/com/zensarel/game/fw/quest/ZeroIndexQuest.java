package com.zensarel.game.fw.quest;

/**
 * Quest whose index is pinned to 0 whatever value callers pass.
 */
public abstract class ZeroIndexQuest<C extends QuestCounter, R extends QuestReward>
		extends AbstractQuest<C, R> {

	public ZeroIndexQuest(int id) {
		super(id);
	}

	@Override
	public AbstractQuest<C, R> setIndex(int index) {
		// Ignores the argument, so every instance keeps index 0, including the call made from the
		// base constructor.
		return super.setIndex(0);
	}
}
