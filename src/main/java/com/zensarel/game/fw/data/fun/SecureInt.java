/*
 * Keeps an int only in masked form: the value is combined with a random mask through XorInt, and
 * each read recovers it with the same mask. The stored text is the mask followed by the masked
 * value, as "mask,encrypted".
 */
package com.zensarel.game.fw.data.fun;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.utils.XorInt;

public class SecureInt extends DataItem {

	private int encrypted;
	private int mask;

	public SecureInt(int id) {
		this(id, 0);
	}

	public SecureInt(int id, int initialValue) {
		super(id);
		encryptWithRandomKey(initialValue);
		dirty = false;
	}

	@Override
	protected String serialize() {
		return mask + "," + encrypted;
	}

	@Override
	protected void deserialize(String data) {
		final String val[] = data.split(",");
		mask = Integer.parseInt(val[0]);
		encrypted = Integer.parseInt(val[1]);
		// After loading, the value is masked again with a fresh random mask from 10 to 999. The
		// dirty flag is not touched, so the new pair reaches the store only after a later change.
		encryptWithRandomKey(getValue());
	}

	private void encryptWithRandomKey(int value) {
		mask = MathUtils.random(10, 999);
		encrypted = XorInt.xorIntMask(value, mask);
	}

	public SecureInt setValue(int v) {
		if (getValue() != v) {
			// The current mask is kept, so only the masked value changes.
			encrypted = XorInt.xorIntMask(v, mask);
			dirty = true;
		}
		return this;
	}

	public SecureInt add(int delta) {
		setValue(getValue() + delta);
		return this;
	}

	public int getValue() {
		return XorInt.xorInts(encrypted, mask);
	}
}
