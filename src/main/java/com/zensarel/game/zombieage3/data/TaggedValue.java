/*
 * Mutable holder pairing an integer id with any data object and a count; all three are set at
 * construction and can be replaced through setters.
 */
package com.zensarel.game.zombieage3.data;

public class TaggedValue
{
	private int id;
	private Object data;
	private int count;

	public TaggedValue(int id, Object data, int count)
	{
		this.id = id;
		this.data = data;
		this.count = count;
	}

	public Object getData()
	{
		return data;
	}

	public int getCount()
	{
		return count;
	}

	public int getId()
	{
		return id;
	}

	public void setData(Object data)
	{
		this.data = data;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public void setId(int id)
	{
		this.id = id;
	}

}
