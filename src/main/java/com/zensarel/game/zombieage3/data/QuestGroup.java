/*
 * Holds an ordered list of Mission entries under a group id and a name. addQuest stamps each
 * mission with the group id through setStars before appending it, and indexOfQuest returns the
 * position of the first mission with the given type, or -1.
 */
package com.zensarel.game.zombieage3.data;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.data.fun.DataGroup;

public class QuestGroup extends DataGroup {
	private String name;
	private Array<Mission> items;

	public QuestGroup(int questGroupIndex, String name) {
		super(questGroupIndex);
		items = new Array<Mission>();
		this.name = name;
	}

	public void addQuest(Mission quest) {
		quest.setStars(getGroupId());
		items.add(quest);
	}

	public int getGroupId() {
		return getId();
	}

	public int indexOfQuest(int type) {
		for (int i = 0; i < items.size; i++) {
			if (type == items.get(i).getType()) {
				return i;
			}
		}
		return -1;
	}

	public Mission getQuest(int index) {
		return items.get(index);
	}

	public int getQuestCount() {
		return items.size;
	}

	public String getName() {
		return name;
	}

	@Override
	public void readFromStore() {
		super.readFromStore();
	}
}
