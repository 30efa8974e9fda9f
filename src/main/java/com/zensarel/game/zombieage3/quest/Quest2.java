/*
 * Builds and edits a list of Quest3 rewards that are also appended as DataGroup children, each new
 * reward taking childCount() as its id. All typed add methods funnel into addReward(type, itemId,
 * amount). clearRewards, setReward and takeRewards empty, copy or filter the slots. The sums and
 * counts read the list, and getCurrent and getTotal serve the QuestReward side.
 */
package com.zensarel.game.zombieage3.quest;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.quest.QuestReward;

/**
 * A bundle of rewards (Quest3 children). Clearing keeps the slots and empties their amounts, so
 * a stored bundle keeps its layout.
 */
public class Quest2 extends DataGroup implements QuestReward {
	/**
	 * Each entry is also appended as a child by addReward, in the same order.
	 */
	private Array<Quest3> rewards = new Array<Quest3>();

	public Quest2(int id) {
		super(id);
	}

	public static Quest2 create(int id) {
		return new Quest2(id);
	}

	public Quest2 addReward(Quest3 reward) {
		rewards.add(append(reward));
		return this;
	}

	public Quest2 addReward(int type, int itemId, int amount) {
		// The id is childCount() read before the append, so rewards are numbered in order of
		// addition.
		return addReward(Quest3.ofReward(childCount(), type, itemId, amount));
	}

	/** An item reward. */
	public Quest2 addReward(int itemId, int count) {
		return addReward(2, itemId, count);
	}

	/** Adds an empty slot of the given type, to be filled later. */
	public Quest2 addValue(int type) {
		// Item -1 and amount 0 make the slot count as giving nothing in getCurrent and takeRewards
		// until it is filled.
		return addReward(type, -1, 0);
	}

	/** A hero (type 4) reward. */
	public Quest2 addItem(int heroId) {
		return addReward(4, heroId, 1);
	}

	/** A gun (type 5) reward. */
	public Quest2 addSlot(int gunId) {
		return addReward(5, gunId, 1);
	}

	/** A bike (type 6) reward. */
	public Quest2 addBike(int bikeId) {
		return addReward(6, bikeId, 1);
	}

	/** Adds a coin reward. */
	public Quest2 withAmount(int coins) {
		// Coins are type 0 with no item id.
		return addReward(0, -1, coins);
	}

	/** Adds a cash reward. */
	public Quest2 withBonus(int cash) {
		// Cash is type 1 with no item id.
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
		// True once any slot has a positive amount.
		return getCurrent() > 0;
	}

	public void clearRewards() {
		for (int i = 0; i < rewards.size; i++) {
			// The type is kept while item and amount go back to -1 and 0, so getTotal is unchanged
			// and getCurrent drops to 0.
			rewards.get(i).setGoal(rewards.get(i).getType(), -1, 0);
		}
	}

	/** Copies the other bundle's rewards into the slots of this one, adding slots as needed. */
	public Quest2 setReward(Quest2 other) {
		for (int i = 0; i < other.getRewardCount(); i++) {
			// Slots that exist are overwritten in order and extra rewards in other become new
			// slots. Slots past other's count keep their old contents.
			if (i < rewards.size) {
				rewards.get(i).setReward(other.getReward(i));
			} else {
				// The new slot starts as an empty coin slot, and setReward then overwrites its
				// type, item and amount.
				addReward(Quest3.ofReward(childCount(), 0, -1, 0).setReward(other.getReward(i)));
			}
		}
		return this;
	}

	/** The cash (type 1) the bundle gives. */
	public int getPrice() {
		int n = 0;
		for (int i = 0; i < rewards.size; i++) {
			// Only type 1 slots add: 50 cash plus 100 coins gives 50.
			n += rewards.get(i).getCashAmount();
		}
		return n;
	}

	/** The coins (type 0) the bundle gives. */
	public int getBaseValue() {
		int n = 0;
		for (int i = 0; i < rewards.size; i++) {
			// Only type 0 slots add: 50 cash plus 100 coins gives 100.
			n += rewards.get(i).getCoinAmount();
		}
		return n;
	}

	/** A copy of the rewards that still give something. */
	public Quest2 takeRewards() {
		// The copy keeps this bundle's id but numbers its children from 0, so skipped slots leave
		// no gaps.
		Quest2 taken = new Quest2(getId());
		for (int i = 0; i < rewards.size; i++) {
			// Slots with a zero or negative amount are left out.
			if (rewards.get(i).getAmount() > 0) {
				taken.addReward(Quest3.ofReward(taken.childCount(), 0, -1, 0).setReward(rewards.get(i)));
			}
		}
		return taken;
	}

	/** Rewards that give something. */
	@Override
	public int getCurrent() {
		// Counts only slots with a positive amount; a bundle of three slots with one filled gives
		// 1.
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
		// Counts every slot, empty or not.
		return rewards.size;
	}
}
