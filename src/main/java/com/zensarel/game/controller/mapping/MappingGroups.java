/*
 * An ordered set of MappingList groups with one selected group. Focus moves through items in that
 * group and spills into neighbouring groups when the list runs out. Lookups such as findNearest,
 * indexOf and findByTag also move the selection to the group where the match was found. Instances
 * come only from create and keep the base constructor's MODE_ANY source type, so spill-over
 * happens for every source unless setSourceType narrows it.
 */
package com.zensarel.game.controller.mapping;

import com.badlogic.gdx.utils.Array;

public class MappingGroups extends ControllerMapping 
{
	private int selectedGroup = 0; 

	private Array<MappingList> groups;

	private MappingGroups()
	{
		groups = new Array<MappingList>();
	}

	/**
	 * Keeps selectedGroup in range after groups shrink; for example, index 5 with 3 groups becomes
	 * 2, and an empty set resets it to 0.
	 */
	private void clampIndex()
	{
		int size = groups.size;
		if (size <= 0)
		{
			selectedGroup = 0; 
			return;
		}
		if (selectedGroup >= size)
		{
			selectedGroup = size - 1;
		}
		if (selectedGroup < 0)
		{
			selectedGroup = 0; 
		}
	}

	public static MappingGroups create()
	{
		return new MappingGroups();
	}

	public MappingGroups addGroup(MappingList vgroup)
	{
		groups.add(vgroup);
		return this;
	}

	public MappingGroups clearGroups()
	{
		groups.clear();
		return this;
	}

	public FocusTarget getCurrent()
	{
		return selectedGroup >= 0 && selectedGroup < groups.size ? groups.get(selectedGroup).getCurrent() : null;
	}

	public MappingList getGroup(int index)
	{
		return groups.get(index);
	}

	public void setGroupsActive(boolean active)
	{
		for (int i = 0; i < groups.size; i++)
		{
			MappingList vGroup = groups.get(i);
			vGroup.setItemsActive(active);
		}
	}

	public MappingGroups insertGroup(int index, MappingList group)
	{
		groups.insert(index, group);
		return this;
	}

	/**
	 * Asks every group for its nearest item and keeps the one with the smallest absolute distance,
	 * with ties keeping the earlier group. Each group's findNearest also moves that group's own
	 * selection, even in groups that lose. selectedGroup changes only when something is found.
	 */
	public FocusTarget findNearest(FocusTarget self, int source)
	{
		FocusTarget nearest = null;
		int sIndex = selectedGroup;
		for (int i = 0; i < groups.size; i++)
		{
			MappingList vGroup = groups.get(i);
			FocusTarget vCamera = vGroup.findNearest(self, source);
			if (vCamera != null)
			{
				if (nearest == null || Math.abs(nearest.distance(self)) > Math.abs(vCamera.distance(self)))
				{
					nearest = vCamera;
					sIndex = i;
				}
			}
		}
		if (nearest != null)
		{
			selectedGroup = sIndex;
			return nearest;
		}
		return null;
	}

	/**
	 * If the selected group has no next item and this mapping matches source, each later group is
	 * tried in turn for its item nearest to camera. selectedGroup is left on the last group tried,
	 * even if nothing was found there.
	 */
	public FocusTarget nextItem(FocusTarget camera, int source)
	{
		clampIndex();
		int total = groups.size;
		if (total <= 0)
		{
			return null;
		}
		FocusTarget item = groups.get(selectedGroup).nextItem(source);
		if (matches(source) && item == null)
		{
			for (int i = selectedGroup; i < total - 1; i++)
			{
				MappingList vGroup = groups.get(selectedGroup = i + 1);
				item = vGroup.findNearest(camera, source);
				if (item != null)
				{
					break;
				}
			}
		}
		return item != null ? item : null;
	}

	@Override
	public MappingGroups setSourceType(int i)
	{
		super.setSourceType(i);
		return this;
	}

	protected FocusTarget indexOf(FocusTarget camMan)
	{
		for (int i = 0; i < groups.size; i++)
		{
			MappingList vGroup = groups.get(i);
			FocusTarget vItemFound = vGroup.indexOf(camMan);
			if (vItemFound != null)
			{
				selectedGroup = i;
				return vItemFound;
			}
		}
		return null;
	}

	public FocusTarget findByTag(Object tag)
	{
		for (int i = 0; i < groups.size; i++)
		{
			MappingList vGroup = groups.get(i);
			FocusTarget vItemFound = vGroup.findByTag(tag);
			if (vItemFound != null)
			{
				selectedGroup = i;
				return vItemFound;
			}
		}
		return null;
	}

	/**
	 * Mirror of nextItem that falls back through earlier groups, ending on the last group tried.
	 */
	public FocusTarget previousItem(FocusTarget camMan, int source)
	{
		clampIndex();
		if (groups.size <= 0)
		{
			return null;
		}
		FocusTarget item = groups.get(selectedGroup).previousItem(source);
		if (matches(source) && item == null)
		{
			for (int i = selectedGroup; i > 0; i--)
			{
				MappingList vGroup = groups.get(selectedGroup = i - 1);
				item = vGroup.findNearest(camMan, source);
				if (item != null)
				{
					break;
				}
			}
		}
		return item != null ? item : null;
	}
}
