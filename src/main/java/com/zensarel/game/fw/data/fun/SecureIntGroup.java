/*
 * Holds SecureInt children that are created on demand, each new one starting at the group's
 * initial value.
 */
package com.zensarel.game.fw.data.fun;

public class SecureIntGroup extends DataGroup {

	private int initialValue;

	public SecureIntGroup(int id, int initialValue) {
		super(id);
		this.initialValue = initialValue;
	}

	@Override
	public DataItem getChild(int index) {
		int len = childCount();
		// An index at or past the count appends one new SecureInt whose id is the current count,
		// and that new child is returned.
		if (index < len) {
			return super.getChild(index);
		}
		return append(new SecureInt(len, initialValue));
	}

	public boolean containsValue(int v) {
		int len = childCount();
		for (int i = 0; i < len; i++) {
			if (getTypedChild(i, SecureInt.class).getValue() == v) {
				return true;
			}
		}
		return false;
	}

	public void setValueAt(int index, int v) {
		final SecureInt id = (SecureInt) getChild(index);
		id.setValue(v);
		// Saves at once; save writes only if the value changed and the store was set when the
		// child was added.
		id.save();
	}
}
