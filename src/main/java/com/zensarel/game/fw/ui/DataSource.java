/*
 * Read-only indexed access to a counted sequence of items.
 */
package com.zensarel.game.fw.ui;

public interface DataSource<T>
{
	public int getCount();

	public T getItem(int position);
}
