/*
 * Stores one boolean as the text "1" or "0", and marks the item dirty only when setValue actually
 * changes the value.
 */
package com.zensarel.game.fw.data.fun;

public class BooleanData extends DataItem {
	private boolean value;

	public BooleanData(int id) {
		this(id, false);
	}

	public BooleanData(int id, boolean initValue) {
		super(id);
		setValue(initValue);
		dirty = false;
	}

	@Override
	protected String serialize() {

		return value ? "" + 1 : "" + 0;
	}

	@Override
	protected void deserialize(String data) {
		// Any nonzero integer reads back as true, while text that is not a number makes parseInt
		// throw.
		value = Integer.parseInt(data) == 0 ? false : true;
	}

	public BooleanData setValue(boolean b) {
		if (value != b) {
			value = b;
			dirty = true;
		}
		return this;
	}

	public boolean getValue() {
		return value;
	}

}
