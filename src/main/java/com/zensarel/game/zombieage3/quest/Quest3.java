/*
 * Holds one reward as three SecureInt children plus a tag string kept outside them. Every write
 * goes through setGoal: the factories pick a fixed type, and setReward copies another reward's
 * values. The coin and cash helpers split amounts by type for Quest2's sums.
 */
package com.zensarel.game.zombieage3.quest;

import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.SecureInt;

/**
 * One reward: its type (0 coins, 1 cash, 2 item, 3 ticket, 4 hero, 5 gun ...), the item id
 * (-1 none) and the amount; stored as children 0 to 2. The tag names the source for tracking.
 */
public class Quest3 extends DataGroup {
	private SecureInt type = append(new SecureInt(0));
	private SecureInt itemId = append(new SecureInt(1, -1));
	private SecureInt amount = append(new SecureInt(2));
	/**
	 * A plain field; setReward does not copy it, so copies made by Quest2 carry no tag.
	 */
	private String tag;

	public Quest3(int id) {
		super(id);
	}

	public static Quest3 ofReward(int id, int type, int itemId, int amount) {
		return new Quest3(id).setGoal(type, itemId, amount);
	}

	/** A coin reward. */
	public static Quest3 create(int id, int amount) {
		// Same result as ofCoins.
		return ofReward(id, 0, -1, amount);
	}

	public static Quest3 ofCoins(int id, int amount) {
		return ofReward(id, 0, -1, amount);
	}

	public static Quest3 ofGems(int id, int amount) {
		return ofReward(id, 1, -1, amount);
	}

	public static Quest3 ofItem(int id, int itemId, int count) {
		return ofReward(id, 2, itemId, count);
	}

	public static Quest3 ofTicket(int id, int amount) {
		return ofReward(id, 3, -1, amount);
	}

	/**
	 * All three values are written on every call; there is no partial update.
	 */
	public Quest3 setGoal(int type, int itemId, int amount) {
		this.type.setValue(type);
		this.itemId.setValue(itemId);
		this.amount.setValue(amount);
		return this;
	}

	/** Copies type, item and amount of the other reward into this one. */
	public Quest3 setReward(Quest3 other) {
		// Only type, item and amount are copied.
		return setGoal(other.getType(), other.getItemId(), other.getAmount());
	}

	public Quest3 withTag(String tag) {
		this.tag = tag;
		return this;
	}

	public String getTag() {
		return tag;
	}

	public int getType() {
		return type.getValue();
	}

	public int getItemId() {
		return itemId.getValue();
	}

	public int getAmount() {
		return amount.getValue();
	}

	public int getCoinAmount() {
		// Any other type gives 0, so summing over a mixed bundle counts coins only.
		return getType() == 0 ? getAmount() : 0;
	}

	public int getCashAmount() {
		// Any other type gives 0: a 100-coin slot adds nothing to cash.
		return getType() == 1 ? getAmount() : 0;
	}

	/** Whether the reward gives something. */
	public boolean isValid() {
		// A zero or negative amount is not valid even when an item id is set.
		return getAmount() > 0;
	}
}
