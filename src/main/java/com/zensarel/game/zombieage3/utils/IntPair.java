/*
 * Holds two ints that are set once through of and read through the getters, with no setters.
 */
package com.zensarel.game.zombieage3.utils;

public class IntPair
{

	private int first;

	private int second;

	private IntPair(int first, int second)
	{
		this.first = first;
		this.second = second;
	}

	public static IntPair of(int first, int second)
	{
		return new IntPair(first, second);
	}

	public int getFirst()
	{
		return first;
	}

	public int getSecond()
	{
		return second;
	}

}
