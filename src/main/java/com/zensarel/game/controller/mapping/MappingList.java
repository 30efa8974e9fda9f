/*
 * An ordered list of FocusTarget items with a selected index, moving focus forward or backward to
 * the next focusable item. wrapAround cycles past the ends, while stopAtStart and stopAtEnd make a
 * failed search return null instead of the current item. Setting either stop flag forces
 * wrapAround off. A list made by create answers only source MODE_DEFAULT. With group mode
 * MODE_SINGLE and source MODE_DEFAULT, nextItem and previousItem swap direction.
 */
package com.zensarel.game.controller.mapping;

import com.badlogic.gdx.utils.Array;

public class MappingList extends ControllerMapping
{

	private boolean wrapAround;
	private boolean stopAtStart;
	private boolean stopAtEnd;

	private int selectedIndex = 0;
	private boolean useNearest = false;

	private Array<FocusTarget> items;

	private MappingList()
	{
		items = new Array<FocusTarget>();
		setSourceType(MODE_DEFAULT);
	}

	public static MappingList create()
	{
		return new MappingList();
	}

	private FocusTarget findFirstSelectable()
	{
		for (int i = 0; i < items.size; i++)
		{
			FocusTarget camMan = items.get(i);
			if (camMan.isFocusable())
			{
				selectedIndex = i;
				return camMan;
			}
		}
		return null;
	}

	/**
	 * Walks from selectedIndex toward the end, selecting and returning the first focusable item.
	 * With wrapAround it restarts at 0 and gives up on the second wrap, leaving selectedIndex at
	 * 0. Example: 3 items, selected 1, only item 0 focusable, wrapping on: it checks 2, wraps to 0
	 * and returns item 0. With no match it returns the current item, or null if stopAtEnd is set.
	 */
	private FocusTarget searchForward(int source, boolean forceSwitch)
	{
		if (forceSwitch && getGroupMode() == MODE_SINGLE && source == MODE_DEFAULT)
		{
			return searchBackward(source, false);
		}

		clampIndex();
		if (!matches(source))
		{
			return null;
		}

		FocusTarget camMan = null;
		int totalItems = items.size;
		int wrapCount = 0;
		int next = selectedIndex;
		if (totalItems == 0)
		{
			return null;
		}
		while (next < totalItems - 1 || wrapAround)
		{
			if (++next >= totalItems && wrapAround)
			{
				wrapCount++;
				next = 0;
			}
			if (wrapCount >= 2)
			{
				selectedIndex = next;
				break;
			}
			camMan = items.get(next);
			if (camMan.isFocusable())
			{
				selectedIndex = next;
				return camMan;
			}
		}
		return stopAtEnd ? null : items.get(selectedIndex);
	}

	/**
	 * Mirror of searchForward that wraps to the last index, which it is left on after a second
	 * wrap. With no match it returns the current item, or null if stopAtStart is set.
	 */
	private FocusTarget searchBackward(int source, boolean forceSwitch)
	{
		if (forceSwitch && getGroupMode() == MODE_SINGLE && source == MODE_DEFAULT)
		{
			return searchForward(source, false);
		}

		clampIndex();
		if (!matches(source))
		{
			return null;
		}

		FocusTarget camMan = null;
		int totalItems = items.size;
		int wrapCount = 0;
		int nextIndex = selectedIndex;
		if (totalItems == 0)
		{
			return null;
		}
		while (nextIndex > 0 || wrapAround)
		{
			if (--nextIndex < 0 && wrapAround)
			{
				nextIndex = totalItems - 1;
				wrapCount += 1;
			}
			if (wrapCount >= 2)
			{
				selectedIndex = nextIndex;
				break;
			}
			camMan = items.get(nextIndex);
			if (camMan.isFocusable())
			{
				selectedIndex = nextIndex;
				return camMan;
			}
		}
		return stopAtStart ? null : items.get(selectedIndex);
	}

	private void clampIndex()
	{
		int size = items.size;
		if (size <= 0)
		{
			selectedIndex = 0;
			return;
		}
		if (selectedIndex >= size)
		{
			selectedIndex = size - 1;
		}
		if (selectedIndex < 0)
		{
			selectedIndex = 0;
		}
	}

	@Override
	public MappingList setGroupMode(int i)
	{
		super.setGroupMode(i);
		return this;
	}

	@Override
	public MappingList setSourceType(int i)
	{
		super.setSourceType(i);
		return this;
	}

	public MappingList setUseNearest(boolean useNearest)
	{
		this.useNearest = useNearest;
		return this;
	}

	/**
	 * Has no effect while either stop flag is set, because wrapping then stays off.
	 */
	public MappingList setWrapAround(boolean wrapAround)
	{
		this.wrapAround = wrapAround;
		if (stopAtStart || stopAtEnd)
		{
			this.wrapAround = false;
		}
		return this;
	}

	public MappingList setStopAtBounds(boolean atBounds)
	{
		this.stopAtStart = atBounds;
		this.stopAtEnd = atBounds;
		if (atBounds)
		{
			wrapAround = false;
		}
		return this;
	}

	public MappingList setStopAtStart(boolean stopAtStart)
	{
		this.stopAtStart = stopAtStart;
		if (stopAtStart)
		{
			wrapAround = false;
		}
		return this;
	}

	public MappingList setStopAtEnd(boolean stopAtEnd)
	{
		this.stopAtEnd = stopAtEnd;
		if (stopAtEnd)
		{
			wrapAround = false;
		}
		return this;
	}

	public MappingList addItem(FocusTarget item)
	{
		items.add(item);
		return this;
	}

	public MappingList clearItems()
	{
		items.clear();
		return this;
	}

	/**
	 * Throws on an empty list, because clampIndex leaves the index at 0 and there is no item
	 * there.
	 */
	public FocusTarget getCurrent()
	{
		clampIndex();
		return items.get(selectedIndex);
	}

	/**
	 * Without a target, a target shape or useNearest, this falls back to the first focusable item.
	 * Otherwise the focusable item with the smallest absolute distance wins, ties go to the lower
	 * index, and the winner becomes selected. Returns null when no item is focusable.
	 */
	public FocusTarget findNearest(FocusTarget camera, int source)
	{
		if (camera == null || camera.getShape() == null || !useNearest)
		{
			return findFirstSelectable();
		}

		FocusTarget nearest = findFirstSelectable();
		if (nearest == null)
		{
			return null;
		}

		// pick the focusable item closest to the given target
		float distance = Math.abs(nearest.distance(camera));
		int sIndex = selectedIndex;
		for (int i = 0; i < items.size; i++)
		{
			FocusTarget item = items.get(i);
			if (item.isFocusable())
			{
				float sumDist = Math.abs(item.distance(camera));
				if (sumDist < distance)
				{
					distance = sumDist;
					nearest = item;
					sIndex = i;
				}
			}
		}

		selectedIndex = sIndex;

		return nearest;
	}

	public FocusTarget getItem(int i)
	{
		return items.get(i);
	}

	public void setItemsActive(boolean active)
	{
		for (int i = 0; i < items.size; i++)
		{
			FocusTarget item = items.get(i);
			item.setShapeSelected(active);
		}
	}

	public MappingList insertItem(int position, FocusTarget item)
	{
		items.insert(position, item);
		return this;
	}

	/**
	 * Matches by identity, not equals, and selects the match.
	 */
	protected FocusTarget indexOf(FocusTarget obj)
	{
		for (int i = 0; i < items.size; i++)
		{
			FocusTarget item = items.get(i);
			if (item == obj)
			{
				selectedIndex = i;
				return item;
			}
		}
		return null;
	}

	public FocusTarget nextItem(int source)
	{
		return searchForward(source, true);
	}

	public FocusTarget previousItem(int source)
	{
		return searchBackward(source, true);
	}

	/**
	 * Compares each item's shape to tag by reference and selects the first match.
	 */
	public FocusTarget findByTag(Object tag)
	{
		for (int i = 0; i < items.size; i++)
		{
			FocusTarget camMan = items.get(i);
			if (camMan.getShape() == tag)
			{
				selectedIndex = i;
				return camMan;
			}
		}
		return null;
	}
}
