package com.zensarel.game.zombieage3.quest;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.quest.QuestReward;

/**
 * A bundle of rewards (Quest3 children). Clearing keeps the slots and empties their amounts, so
 * a stored bundle keeps its layout.
 */
public class Quest2 extends DataGroup implements QuestReward {
	private Array<Quest3> rewards = new Array<Quest3>();

	public Quest2(int id) {
		super(id);
	}

	public static Quest2 create(int id) {
		return new Quest2(id);
	}

	public Quest2 addReward(Quest3 reward) {
		rewards.add(append2(reward));
		return this;
	}

	public Quest2 addReward(int type, int itemId, int amount) {
		return addReward(Quest3.ofReward(childCount(), type, itemId, amount));
	}

	/** An item reward. */
	public Quest2 addReward(int itemId, int count) {
		return addReward(2, itemId, count);
	}

	/** Adds an empty slot of the given type. */
	public void addSlot(int type) {
		addReward(type, -1, 0);
	}

	/** Adds a coin reward. */
	public Quest2 withAmount(int coins) {
		return addReward(0, -1, coins);
	}

	/** Adds a cash reward. */
	public Quest2 withBonus(int cash) {
		return addReward(1, -1, cash);
	}

	public Array<Quest3> getRewards() {
		return rewards;
	}

	public Quest3 getReward(int index) {
		return rewards.get(index);
	}

	public int getRewardCount() {
		return rewards.size;
	}

	public boolean hasRewards() {
		return getCurrent() > 0;
	}

	public void clearRewards() {
		for (int i = 0; i < rewards.size; i++) {
			rewards.get(i).setGoal(rewards.get(i).getType(), -1, 0);
		}
	}

	/** A copy of the rewards that still give something. */
	public Quest2 takeRewards() {
		Quest2 taken = new Quest2(getId());
		for (int i = 0; i < rewards.size; i++) {
			if (rewards.get(i).getAmount() > 0) {
				taken.addReward(Quest3.ofReward(taken.childCount(), 0, -1, 0).setReward(rewards.get(i)));
			}
		}
		return taken;
	}

	/** Rewards that give something. */
	@Override
	public int getCurrent() {
		int n = 0;
		for (int i = 0; i < rewards.size; i++) {
			if (rewards.get(i).getAmount() > 0) {
				n++;
			}
		}
		return n;
	}

	@Override
	public int getTotal() {
		return rewards.size;
	}
}
