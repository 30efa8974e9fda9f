/*
 * Uses the same masking as XorInt on a long. The key is drawn from 10 to 0x7fffffff, so only the
 * low 31 bits of a value are ever masked.
 */
package com.zensarel.game.fw.utils;

import com.badlogic.gdx.math.MathUtils;

/**
 * The long version of {@link XorInt}: a long kept XOR-masked in memory.
 */
public class XorLong {
	private final long key = MathUtils.random(10, 0x7fffffff);
	/**
	 * Starts at key, so a new instance reads as 0.
	 */
	private long masked = key;

	public static long xorLongMask(long value, long key) {
		return value ^ key;
	}

	public static long xorLongs(long masked, long key) {
		return masked ^ key;
	}

	public long getValue() {
		return xorLongs(masked, key);
	}

	public long decode() {
		return getValue();
	}

	public XorLong setValue(long value) {
		masked = xorLongMask(value, key);
		return this;
	}

	public XorLong withValue(long value) {
		return setValue(value);
	}
}
