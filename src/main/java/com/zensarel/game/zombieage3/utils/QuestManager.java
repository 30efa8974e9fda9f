/*
 * Keeps an ordered list of GameEventManager entries, seeded with the root, and tracks which entry
 * is current and which was current before it. Bulk methods walk the whole list in insertion order.
 * setCurrent marks the manager active, which applyToCurrent requires before it forwards anything,
 * and deactivateAll clears that flag again.
 */
package com.zensarel.game.zombieage3.utils;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.zombieage3.quest.Quest;

public class QuestManager extends DataGroup
{

	private GameEventManager last;
	private GameEventManager current;
	private GameEventManager root;
	private Array<GameEventManager> items;
	private boolean active;

	private static final int DEFAULT_INDEX = 0;

	public QuestManager(int count, GameEventManager root)
	{
		super(count);
		this.root = root;
		items = new Array<>();
		items.add(root);
		active = false;
	}

	private GameEventManager createItem(int score2Id, String name, String desc, String icon, String score2ToString)
	{
		GameEventManager item = new GameEventManager(score2Id, name, desc, icon, score2ToString);
		items.add(item);
		return item;
	}

	public void updateAll(BaseScene scene, boolean announce)
	{
		int count = items.size;
		for (int i = 0; i < count; i++)
		{
			// The check runs before each claim, so once a claim opens a child scene, the remaining
			// entries are skipped for this call.
			if (scene.hasChildScene())
			{
				break;
			}
			items.get(i).claimEventReward(scene, announce);
		}
	}

	public <T extends Quest> void applyToCurrent(Class<T> questType, int level)
	{
		if (current == null || !active)
		{
			return;
		}

		// Progress is forwarded only if the current entry is actually held in the list; an entry
		// passed to setCurrent but never added is ignored here.
		int count = items.size;
		for (int i = 0; i < count; i++)
		{
			GameEventManager item = items.get(i);
			if (item == current)
			{
				item.onQuestProgress(questType, level);
				break;
			}
		}
	}

	public void deactivateAll()
	{
		int count = items.size;
		for (int i = 0; i < count; i++)
		{
			items.get(i).postEventScore(null, false);
		}

		active = false;
	}

	public void resetAll()
	{
		int count = items.size;
		for (int i = 0; i < count; i++)
		{
			items.get(i).fetchEvent();
		}
	}

	public GameEventManager getLast()
	{
		return last;
	}

	public GameEventManager getRoot()
	{
		return root;
	}

	public GameEventManager getCurrent()
	{
		return current;
	}

	public void endAll()
	{
		int count = items.size;
		for (int i = 0; i < count; i++)
		{
			items.get(i).onDataLoadedFinished();
		}
	}

	public void setCurrent(GameEventManager item)
	{
		// The outgoing entry is kept so getLast can return it. Passing the same entry twice makes
		// last equal current, and item must not be null because its progress is reset before the
		// flag is set.
		last = current;
		current = item;
		item.resetEventProgress();
		active = true;
	}

}
