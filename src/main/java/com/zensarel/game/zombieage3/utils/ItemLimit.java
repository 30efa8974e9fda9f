/*
 * Describes an item rule with an id, texts, a kind, a level and a use count, and tests whether a
 * value or an attack point unlocks it. Instances come only from create or createFull, which fix
 * the starting count as the ceiling that restoreCount returns to. toKey joins id and level, so id
 * 7 at level 2 gives "7,2".
 */
package com.zensarel.game.zombieage3.utils;

import android.graphics.Point;

public class ItemLimit
{
	private int level;

	private String name;

	private String description;

	private int minValue;

	private int limit;

	private int count;
	
	private int kind;

	private final int maxCount;

	private int id;

	private ItemLimit(int maxCount)
	{
		this.maxCount = maxCount;
	}

	private boolean reachesMin(int value)
	{
		// A negative minValue turns this test off, and minValue 0 lets any non-negative value
		// pass.
		return minValue >= 0 && value >= minValue;
	}

	private boolean reachesLimit(int attackPoint)
	{
		// Only a positive limit counts, so a limit of 0 or below never unlocks through
		// attackPoint.
		return limit > 0 && attackPoint >= limit;
	}

	public static ItemLimit create(int id, String name, String description, int minValue, int limit, int count)
	{
		// kind is set to -1 when it is not given.
		return createFull(id, name, description, minValue, limit, count, -1);
	}

	public static ItemLimit createFull(int id, String name, String description, int minValue, int limit, int count, int kind)
	{
		ItemLimit failCase = new ItemLimit(count);
		failCase.init(id, name, description, minValue, limit, count, kind);

		return failCase;
	}

	public static Point parsePoint(String pointString)
	{
		try
		{
			// "3,4" gives (3,4), and extra parts such as in "3,4,5" are ignored. A single number,
			// spaces or non-digits end in the catch and return null.
			String[] pts = pointString.split(",");

			return new Point(Integer.parseInt(pts[0]), Integer.parseInt(pts[1]));
		}
		catch (Exception e)
		{

		}

		return null;
	}

	/**
	 * 
	 * @param minValue
	 *            the minValue to set
	 * @param limitValue
	 *            the limitValue to set
	 * @param count
	 *            the count to set
	 */
	private void init(int id, String name, String description, int minValue, int limitValue, int count, int kind)
	{
		this.id = id;

		this.name = name;

		this.description = description;

		this.minValue = minValue;

		this.limit = limitValue;

		this.count = count;

		this.kind = kind;
	}

	public boolean isAvailable(int value, int attackPoint)
	{
		// Either test is enough: with minValue 10 and limit 0, a value of 12 passes whatever the
		// attack point is.
		return reachesMin(value) || reachesLimit(attackPoint);
	}

	public void resetCount()
	{
		this.count = 0;
	}

	/**
	 * @return the id
	 */
	public int getId()
	{
		return id;
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return the minValue
	 */
	public int getMinValue()
	{
		return minValue;
	}

	/**
	 * @return the limitValue
	 */
	public int getLimit()
	{
		return limit;
	}

	/**
	 * @return the count
	 */
	public int getCount()
	{
		return count;
	}
	
	/**
	 * @return the kind
	 */
	public int getKind()
	{
		return kind;
	}

	/**
	 * @return the description
	 */
	public String getDescription()
	{
		return description;
	}

	public boolean isActive()
	{
		return level > 0;
	}

	public void restoreCount()
	{
		this.count = maxCount;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public String toKey()
	{
		return id + "," + level;
	}

}
