/*
 * Keeps a growable list of ints stored as comma-separated text. A default value is returned for
 * reads outside the list and is used to fill gaps when a write lands past the end.
 */
package com.zensarel.game.fw.data.fun;

import com.badlogic.gdx.utils.Array;

public class IntListData extends DataItem {

	private Array<Integer> values;
	private int defaultValue;

	public IntListData(int id) {
		this(id, -1);
	}

	public IntListData(int id, int defaultValue) {
		super(id);
		this.defaultValue = defaultValue;
		values = new Array<Integer>();
	}

	@Override
	protected String serialize() {
		// The list [3, 5, 7] yields "3,5,7", and an empty list yields an empty string.
		if (values != null) {
			int len = values.size;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < len; ++i) {
				sb.append(values.get(i));
				sb.append(i < len - 1 ? "," : "");
			}
			return sb.toString();
		}
		return null;
	}

	@Override
	protected void deserialize(String data) {
		// An empty or null string leaves the current list as it is instead of clearing it.
		if (data != null && data.length() > 0) {
			final String parts[] = data.split(",");
			values.clear();
			for (int i = 0; i < parts.length; ++i) {
				values.add(Integer.parseInt(parts[i]));
			}
		}
	}

	public Integer get(int index) {
		// With the default of -1, get(5) on a list of two items returns -1.
		return index >= 0 && index < values.size ? values.get(index) : defaultValue;
	}

	public IntListData add(int value) {
		values.add(value);
		dirty = true;
		return this;
	}

	public int size() {
		return values.size;
	}

	public IntListData clear() {
		values.clear();
		dirty = true;
		return this;
	}

	public boolean contains(int i) {
		return values.contains(i, true);
	}

	public String getSerialized() {
		return serialize();
	}

	public boolean setAt(int index, int value) {
		if (index >= 0) {
			int len = values.size;
			if (index < len) {
				values.set(index, value);
			} else {
				// With two items and the default -1, setAt(4, 9) appends -1 at indexes 2 and 3 and
				// then 9 at index 4. A negative index changes nothing.
				for (int i = len; i < index; ++i) {
					values.add(this.defaultValue);
				}
				values.add(value);
			}
			dirty = true;
		}
		return false;
	}

}
