/*
 * Stores one float as its decimal text and marks the item dirty only when setValue changes the
 * value.
 */
package com.zensarel.game.fw.data.fun;

public class FloatData extends DataItem {

	private float value;

	public FloatData(int id) {
		this(id, 0f);
	}

	public FloatData(int id, float initValue) {
		super(id);
		setValue(initValue);
		dirty = false;
	}

	@Override
	protected String serialize() {
		return String.valueOf(value);
	}

	@Override
	protected void deserialize(String data) {
		value = Float.parseFloat(data);
	}

	public FloatData setValue(float v) {
		if (value != v) {
			value = v;
			dirty = true;
		}
		return this;
	}

	/**
	 * Goes through setValue, so a delta of 0 leaves the item clean.
	 */
	public FloatData addValue(float delta) {
		setValue(getValue() + delta);
		return this;
	}

	public float getValue() {
		return value;
	}

}
