/*
 * Tests ItemLimit.isAvailable, whose first argument is checked against the minimum and second
 * against the limit: minimum 0 opens at (0, 0); with minimum -1 only the limit counts (2 shut, 3
 * open), with limit -1 only the minimum (8 shut, 9 open).
 */
package com.zensarel.game.zombieage3.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The loading-tip gate: a tip shows once either its minimum or its attack-point limit is reached. */
public class ItemLimitTest
{
	@Test
	public void eitherConditionOpensTheTipAndNegativeValuesDisableIt()
	{
		ItemLimit both = ItemLimit.create(2, "l2", "tip", 0, 1, 20);
		assertTrue(both.isAvailable(0, 0));

		ItemLimit limitOnly = ItemLimit.create(3, "l3", "tip", -1, 3, 20);
		assertFalse(limitOnly.isAvailable(100, 2));
		assertTrue(limitOnly.isAvailable(0, 3));

		ItemLimit minOnly = ItemLimit.create(4, "l4", "tip", 9, -1, 20);
		assertFalse(minOnly.isAvailable(8, 1000));
		assertTrue(minOnly.isAvailable(9, 0));
	}
}
