/*
 * Data group whose children are quests, read back by position and cast to AbstractQuest. It counts
 * finished children for the progress text and percent, and restarts or resets them in bulk. Level
 * and reward are plain fields, not children.
 */
package com.zensarel.game.fw.quest;

import com.zensarel.game.fw.data.fun.DataGroup;

/**
 * {@code QuestList} represents a list of {@link AbstractQuest}
 */
public class QuestList<C extends QuestCounter, R extends QuestReward> extends
		DataGroup {

	private R reward;
	private int level;

	protected QuestList(int id) {
		super(id);
		level = 1;
	}

	public int countFinished() {
		int countFinished = 0;
		for (int i = 0; i < childCount(); ++i) {
			if (getQuest(i).isFinished()) {
				countFinished += 1;
			}
		}
		return countFinished;
	}

	public int getLevel() {
		return level;
	}

	public String getProgressText() {
		return countFinished() + "/" + childCount();
	}

	public int getPercent() {
		// Float division, then truncation: 2 of 3 finished gives 66.66, which becomes 66. With no
		// children, 0/0 is NaN, and the int cast turns that into 0.
		int percent = (int) ((countFinished() * 100f) / childCount());
		if (percent < 0) {
			percent = 0;
		}
		if (percent > 100) {
			percent = 100;
		}
		return percent;
	}

	@SuppressWarnings("unchecked")
	public AbstractQuest<C, R> getQuest(int index) {
		return (AbstractQuest<C, R>) getChild(index);
	}

	public R getReward() {
		return reward;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setReward(R reward) {
		this.reward = reward;
	}

	public void restartAll() {
		for (int i = 0; i < childCount(); ++i) {
			if (getQuest(i) != null)
				getQuest(i).restartQuest();
		}
		// Each restartQuest has already saved its own cleared flag; this then saves the group.
		save();
	}

	public boolean isFinished() {
		for (int i = 0; i < childCount(); ++i) {
			if (!getQuest(i).isFinished()) {
				return false;
			}
		}
		return true;
	}

	public void reset() {
		final int n = this.childCount();
		for (int i = 0; i < n; i++) {
			final AbstractQuest<C, R> q = getQuest(i);
			// Finished quests keep their state; only unfinished ones get reset.
			if (q != null && !q.isFinished()) {
				q.reset();
			}
		}
	}
}
