/*
 * Keeps one list of weighted item entries per item type, all built from a single flat array of id
 * and weight pairs. initialize must run first: it replaces the shared instance and fills it, and
 * getInstance returns null until then. Each of the nine types gets its own entry objects with the
 * same contents, so changing the list for one type leaves the others as they were.
 */
package com.zensarel.game.zombieage3.data.item;

import android.util.SparseArray;

import com.badlogic.gdx.utils.Array;

public class ItemTable
{
	/**
	 * A non-static inner class, so every entry needs an enclosing ItemTable; that is why entries
	 * are created inside populate.
	 */
	public class ItemEntry
	{
		public int itemId;
		public int weight;

		public ItemEntry(int itemId, int weight)
		{
			this.itemId = itemId;
			this.weight = weight;
		}
	}

	/**
	 * Keyed by item type code, not by level. The keys present are 0 to 5, 8, 9 and 10, and
	 * getItems returns null for any other type.
	 */
	private SparseArray<Array<ItemEntry>> itemsByLevel = new SparseArray<Array<ItemEntry>>();

	private ItemTable()
	{

	}

	private static ItemTable instance;

	public static ItemTable getInstance()
	{
		return instance;
	}

	// every type gets its own list built from the same id/weight pairs
	private void populate(int[] values)
	{
		// values holds pairs, so {7, 3, 9, 1} gives entries (7, weight 3) and (9, weight 1); an
		// odd length makes values[i + 1] run past the end of the array.
		Array<ItemEntry> itemTable = null;
		itemTable = new Array<ItemEntry>();
		for (int i = 0; i < values.length; i += 2)
		{
			itemTable.add(new ItemEntry(values[i], values[i + 1]));
		}
		// Keys are appended in ascending order, the case append adds at the end; keep that order
		// if more types are added.
		itemsByLevel.append(0, itemTable);

		itemTable = new Array<ItemEntry>();
		for (int i = 0; i < values.length; i += 2)
		{
			itemTable.add(new ItemEntry(values[i], values[i + 1]));
		}
		itemsByLevel.append(1, itemTable);

		itemTable = new Array<ItemEntry>();
		for (int i = 0; i < values.length; i += 2)
		{
			itemTable.add(new ItemEntry(values[i], values[i + 1]));
		}
		itemsByLevel.append(2, itemTable);

		itemTable = new Array<ItemEntry>();
		for (int i = 0; i < values.length; i += 2)
		{
			itemTable.add(new ItemEntry(values[i], values[i + 1]));
		}
		itemsByLevel.append(3, itemTable);

		itemTable = new Array<ItemEntry>();
		for (int i = 0; i < values.length; i += 2)
		{
			itemTable.add(new ItemEntry(values[i], values[i + 1]));
		}
		itemsByLevel.append(4, itemTable);

		itemTable = new Array<ItemEntry>();
		for (int i = 0; i < values.length; i += 2)
		{
			itemTable.add(new ItemEntry(values[i], values[i + 1]));
		}
		itemsByLevel.append(5, itemTable);

		itemTable = new Array<ItemEntry>();
		for (int i = 0; i < values.length; i += 2)
		{
			itemTable.add(new ItemEntry(values[i], values[i + 1]));
		}
		itemsByLevel.append(ItemData.TYPE_GRENADE, itemTable);

		itemTable = new Array<ItemEntry>();
		for (int i = 0; i < values.length; i += 2)
		{
			itemTable.add(new ItemEntry(values[i], values[i + 1]));
		}
		itemsByLevel.append(ItemData.TYPE_MINE, itemTable);

		itemTable = new Array<ItemEntry>();
		for (int i = 0; i < values.length; i += 2)
		{
			itemTable.add(new ItemEntry(values[i], values[i + 1]));
		}
		itemsByLevel.append(ItemData.TYPE_HEAL, itemTable);
	}

	/**
	 * Calling this again throws away the previous table and all its lists.
	 */
	public static void initialize(int[] values)
	{
		instance = new ItemTable();
		instance.populate(values);
	}

	public Array<ItemEntry> getItems(int type)
	{
		return itemsByLevel.get(type);
	}
}
