/*
 * Stores a string unchanged. A null value serializes to null, so save writes nothing until a value
 * has been set.
 */
package com.zensarel.game.fw.data.fun;

public class StringData extends DataItem {
	private String value;

	public StringData(int id) {
		this(id, null);
	}

	public StringData(int id, String initValue) {
		super(id);
		this.value = initValue;
		dirty = false;
	}

	@Override
	protected String serialize() {
		return value;
	}

	@Override
	protected void deserialize(String data) {
		this.value = data;
	}

	public StringData setValue(String v) {
		// A null current value always counts as a change, so the first setValue marks the item
		// dirty.
		if (value == null || !value.contentEquals(v)) {
			this.value = v;
			dirty = true;
		}
		return this;
	}

	public String getValue() {
		return this.value;
	}

}
