/*
 * Data source of ItemSelector entries that reuses them through a Pool whose new objects come from
 * the subclass's newItem. getCount reports the requested count, not the number of items held.
 * setCount grows or shrinks the held list to match, rebinding each kept entry to its index, hiding
 * and freeing removed entries, and then notifying the change listener.
 */
package com.zensarel.game.zombieage3.utils;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.zensarel.game.fw.ui.DataSource;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.zombieage3.card.ItemSelector;

import org.andengine.util.call.Callback;

public abstract class PooledItemList<T extends ItemSelector> implements DataSource<T>
{
	protected Array<T> items;
	protected Pool<T> pool;
	/**
	 * Stays 1 when the no-argument constructor is used.
	 */
	protected int count = 1;

	protected Callback<Void> changeListener;

	public PooledItemList()
	{
		items = new Array<T>();
		pool = new Pool<T>() {

			@Override
			protected T newObject()
			{
				return newItem();
			}
		};
	}

	public PooledItemList(int count)
	{
		this();

		this.count = count;
	}

	/**
	 * addItem and insertItem store the item without binding it and without changing count.
	 */
	public void addItem(T item)
	{
		items.add(item);
	}

	@Override
	public T getItem(int index)
	{
		T item;

		// An index at or past the end takes a pooled item, appends it and binds it to the given
		// index; count is left unchanged.
		if (index >= items.size)
		{
			item = pool.obtain();

			items.add(item);
			bindItem(item, index);
		}
		else
		{
			item = items.get(index);
		}

		return item;
	}

	public Array<T> getItems()
	{
		return items;
	}

	protected abstract void bindItem(T item, int index);

	protected abstract T newItem();

	public void insertItem(int idx, T item)
	{
		items.insert(idx, item);
	}

	public void setChangeListener(Callback<Void> changeListener)
	{
		this.changeListener = changeListener;
	}

	@Override
	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;

		int size = items.size;
		// re-use
		for (int i = 0; i < count; i++)
		{
			T item;

			if (i >= size)
			{
				item = pool.obtain();
				bindItem(item, i);
				items.add(item);
			}
			else
			{
				item = items.get(i);
				bindItem(item, i);
			}
		}

		// remove redundant
		for (int i = size - 1; i >= count; i--)
		{
			// Removing from the end keeps lower indices in place; each removed item is hidden
			// before it goes back to the pool.
			T item = items.removeIndex(i);
			if (item != null)
			{
				MiscUtils.setEntityVisible(item, false);
				pool.free(item);
			}
		}

		if(changeListener != null)
		{
			// The listener receives null because its callback type is Void.
			changeListener.onCallback(null);
		}
	}
}
