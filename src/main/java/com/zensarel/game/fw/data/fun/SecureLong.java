/*
 * Works like the int version but for a long. The value is kept masked with a random mask through
 * XorLong, stored as "mask,encrypted", and masked again with a fresh mask after each load.
 */
package com.zensarel.game.fw.data.fun;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.utils.XorLong;

public class SecureLong extends DataItem {
	private long encrypted;
	private long mask;

	public SecureLong(int id) {
		this(id, 0);
	}

	public SecureLong(int id, long initialValue) {
		super(id);
		encryptWithRandomKey(initialValue);
		dirty = false;
	}

	@Override
	protected String serialize() {
		return mask + "," + encrypted;// mask, encrypted
	}

	@Override
	protected void deserialize(String data) {
		final String val[] = data.split(",");
		mask = Long.parseLong(val[0]);
		encrypted = Long.parseLong(val[1]);
		// The dirty flag is left as it was, so the fresh mask is written only after a later
		// change.
		encryptWithRandomKey(getValue());
	}

	private void encryptWithRandomKey(long value) {
		mask = MathUtils.random(10, 999);
		encrypted = XorLong.xorLongMask(value, mask);
	}

	public SecureLong setValue(long v) {
		if (getValue() != v) {
			// Reuses the current mask, so only the masked value changes and the item becomes
			// dirty.
			encrypted = XorLong.xorLongMask(v, mask);
			dirty = true;
		}
		return this;
	}

	public SecureLong add(long delta) {
		setValue(getValue() + delta);
		return this;
	}

	public long getValue() {
		return XorLong.xorLongs(encrypted, mask);
	}

}
