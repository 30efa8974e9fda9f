/*
 * Stores an int as value XOR key. The key is drawn once per instance from 10 to 0x7fff inclusive.
 * Every getter undoes the mask and every setter applies it again, so the getter variants all
 * return the same number.
 */
package com.zensarel.game.fw.utils;

import com.badlogic.gdx.math.MathUtils;

/**
 * An int kept XOR-masked in memory, so the plain value is not found by a memory scan. Each
 * instance has its own random mask.
 */
public class XorInt {
	private final int key = MathUtils.random(10, 0x7fff);
	/**
	 * Starting at key makes a new instance read as 0, since key ^ key is 0.
	 */
	private int masked = key;

	public static int xorIntMask(int value, int key) {
		return value ^ key;
	}

	public static int xorInts(int masked, int key) {
		return masked ^ key;
	}

	public int getValue() {
		return xorInts(masked, key);
	}

	public int decode() {
		return getValue();
	}

	public int getLimit() {
		return getValue();
	}

	public int get() {
		return getValue();
	}

	public float getFloatValue() {
		return getValue();
	}

	public XorInt setValue(int value) {
		masked = xorIntMask(value, key);
		return this;
	}

	public XorInt set(int value) {
		return setValue(value);
	}

	public XorInt withValue(int value) {
		return setValue(value);
	}

	public XorInt add(int delta) {
		return setValue(getValue() + delta);
	}

	/**
	 * Adds delta and returns the new value.
	 */
	public int addAndStore(int delta) {
		// Example: with value 5 and delta 3, this stores 8 and returns 8. Sums past
		// Integer.MAX_VALUE wrap as plain int addition does.
		setValue(getValue() + delta);
		return getValue();
	}
}
