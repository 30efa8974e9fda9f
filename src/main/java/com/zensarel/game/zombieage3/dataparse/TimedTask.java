/*
 * Holds one saved timed task as a DataGroup. Its name key, count, cost, enabled flag and quantity
 * are appended as stored values with save ids 1, 3, 5, 6 and 7. Level, duration, slot and display
 * name are plain fields that are not appended to the group. Through resolveName, the display name
 * is the localized text for the stored key whenever that text is non-empty, and the raw key
 * otherwise.
 */
package com.zensarel.game.zombieage3.dataparse;

import com.zensarel.game.fw.data.fun.BooleanData;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.fw.data.fun.StringData;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;

public class TimedTask extends DataGroup {
	public static final int STATE_NONE = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_DONE = 2;

	public static final int MODE_NONE = 0;
	public static final int MODE_ACTIVE = 1;

	private int level;
	private long durationMillis;
	private int slot;
	private String name;

	private StringData nameText;

	private SecureInt count;

	private SecureInt cost;

	private BooleanData enabled2;

	private SecureInt quantity;

	public TimedTask(int saveId) {
		super(saveId);

		nameText = append(new StringData(1));
		count = append(new SecureInt(3));
		cost = append(new SecureInt(5));
		enabled2 = append(new BooleanData(6));
		quantity = append(new SecureInt(7));
	}

	private long getDurationMillis() {
		return durationMillis;
	}

	private void resolveName() {
		name = nameText.getValue();
		String resolved = MultiLanguageManager.getResString(name);
		if (resolved.length() > 0) {
			name = resolved;
		}
	}

	public int getCount() {
		return count.getValue();
	}

	/**
	 * Uses integer division, so 1999 ms gives 1 second.
	 */
	public long getDurationSeconds() {
		return getDurationMillis() / 1000L;
	}

	public int getCost() {
		return cost.getValue();
	}

	public int getLevel() {
		return level;
	}

	public int getQuantity() {
		// Never returns less than 1; for example, a stored 0 gives 1.
		return Math.max(quantity.getValue(), 1);
	}

	public int getSlot() {
		return slot;
	}

	public boolean isEnabled2() {
		return enabled2.getValue();
	}

	public String getName() {
		return name;
	}

	/**
	 * Clears the flag, the count, the duration and the cost, setting the cost to -1, and then
	 * saves. The name, level, slot and quantity are kept.
	 */
	public TimedTask reset() {
		enabled2.setValue(false);
		count.setValue(0);
		durationMillis = 0;
		cost.setValue(-1);

		save();

		return this;
	}

	/**
	 * Same as setTaskWithQuantity, with the quantity fixed at 1.
	 */
	public void setTask(String name, int count, long durationMillis, int level, int cost, int slot) {
		setTaskWithQuantity(name, count, durationMillis, level, cost, slot, 1);
	}

	public void setTaskWithQuantity(String name, int count, long durationMillis, int level,
			int cost, int slot, int quantity) {
		nameText.setValue(name);
		this.count.setValue(count);
		this.durationMillis = durationMillis;
		this.level = level;
		this.cost.setValue(cost);
		this.slot = slot;
		this.quantity.setValue(quantity);

		resolveName();

		save();
	}

	/**
	 * Changes only the in-memory field and triggers no save.
	 */
	public void setDurationMillis(long durationMillis) {
		this.durationMillis = durationMillis;
	}

	/**
	 * Saves only this flag's own stored value, not the whole group.
	 */
	public void setEnabled2(boolean enabled2) {
		this.enabled2.setValue(enabled2);
		this.enabled2.save();
	}

	@Override
	public void readFromStore() {
		super.readFromStore();

		name = "";
		resolveName();
	}

}
