/* Stand-in for the AndEngine GLES2 engine: a growable list of floats. */
package org.andengine.util.adt.list;

import java.util.Arrays;

public class FloatArrayList implements IFloatList
{
	private float[] mItems = new float[4];
	private int mSize;

	@Override
	public float get(final int pIndex)
	{
		if (pIndex >= this.mSize)
		{
			throw new ArrayIndexOutOfBoundsException(pIndex);
		}
		return this.mItems[pIndex];
	}

	@Override
	public void add(final float pItem)
	{
		if (this.mSize == this.mItems.length)
		{
			this.mItems = Arrays.copyOf(this.mItems, this.mSize * 2);
		}
		this.mItems[this.mSize++] = pItem;
	}

	@Override
	public int size()
	{
		return this.mSize;
	}

	@Override
	public void clear()
	{
		this.mSize = 0;
	}
}
