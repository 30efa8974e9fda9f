/*
 * Abstract stored counter held in a single SecureInt child, with the minimum and maximum supplied
 * by subclasses. addValue, addWithEvent and setValue save right away, and reset rereads the stored
 * value. getRemaining reports the distance to the maximum only in count-down mode.
 */
package com.zensarel.game.zombieage3.data;

import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.zombieage3.utils.EventTracking;

public abstract class BoundedCounter extends DataGroup {
	private SecureInt counter;

	protected boolean countDown;

	public BoundedCounter(int id, boolean countDown) {
		super(id);
		this.counter = append(new SecureInt(0));
		this.countDown = countDown;
	}

	private int advance(int diff, boolean keep) {
		counter.add(diff);
		if (keep) {
			counter.save();
		}
		return getValue();
	}

	public int getValue() {
		return counter.getValue();
	}

	public abstract int getMinimum();

	public abstract int getMaximum();

	public int getRemaining() {
		// In count-down mode this is the maximum minus the value, so a maximum of 10 and a value
		// of 3 give 7. Otherwise it is the full maximum.
		return countDown ? (getMaximum() - getValue()) : getMaximum();
	}

	public boolean isCountDown() {
		return countDown;
	}

	public boolean isFull() {
		return getValue() >= getMaximum();
	}

	public void addWithEvent(int add) {
		addValue(add);
		EventTracking.onItemSold(this, add);
	}

	public void addValue(int val) {
		advance(val, true);
	}

	public void reset() {
		counter.readFromStore();
	}

	public void setValue(int value) {
		counter.setValue(value);
		counter.save();
	}
}
