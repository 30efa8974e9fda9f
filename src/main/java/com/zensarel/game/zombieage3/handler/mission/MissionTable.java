/*
 * Serves one fixed weight row per wave from a static table. Callers must keep the index between 0
 * and getRowCount() - 1.
 */
package com.zensarel.game.zombieage3.handler.mission;

/**
 * Spawn weights per zombie kind (0..7) for the endless handlers, one row a wave; later rows bring
 * in the harder kinds. Handlers clamp the wave index to the last row.
 */
public class MissionTable
{
	/**
	 * The weights are relative, not percentages: row 2 adds up to 110 and the last row to 210.
	 * Kind 7 is 0 in every row.
	 */
	private static final int[][] ROWS = {
			{ 100, 0, 0, 0, 0, 0, 0, 0 },
			{ 90, 10, 0, 0, 0, 0, 0, 0 },
			{ 80, 20, 10, 0, 0, 0, 0, 0 },
			{ 70, 30, 10, 10, 0, 0, 0, 0 },
			{ 60, 30, 20, 10, 10, 0, 0, 0 },
			{ 50, 30, 20, 20, 10, 10, 0, 0 },
			{ 40, 30, 30, 20, 20, 10, 10, 0 },
			{ 40, 30, 30, 30, 20, 20, 10, 0 },
			{ 30, 30, 30, 30, 30, 20, 20, 0 },
			{ 30, 30, 30, 30, 30, 30, 30, 0 } };

	public static int getRowCount()
	{
		return ROWS.length;
	}

	/**
	 * There is no bounds check, so the index must come from the range that getRowCount gives.
	 */
	public static int[] getRow(int index)
	{
		return ROWS[index];
	}
}
