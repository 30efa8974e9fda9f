/*
 * Base quest that is also a data group: its single stored child holds the done flag, while
 * condition, reward and index are plain fields set through chained setters. markDone and
 * restartQuest write the flag and save it. forceFinish only sets an in-memory flag, which
 * isCompleted honours but isFinished ignores, and which the next markDone or restartQuest clears.
 * Subclasses supply the title, label and progress text, and the title also serves as the quest id.
 */
package com.zensarel.game.fw.quest;

import com.zensarel.game.fw.data.fun.BooleanData;
import com.zensarel.game.fw.data.fun.DataGroup;

public abstract class AbstractQuest<C extends QuestCounter, R extends QuestReward>
		extends DataGroup implements Quest {
	protected C condition;
	protected R reward;

	protected int index;

	public static final int KIND_SINGLE = 0;
	public static final int KIND_REPEAT = 1;

	/**
	 * Stored child 0 of this group; true means the quest is done, and it is persisted through
	 * save.
	 */
	protected BooleanData progress = append(new BooleanData(0, false));
	
	/**
	 * Not stored, so a forced finish is lost once the quest is rebuilt and read again.
	 */
	protected boolean forceFinished;
	
	public void forceFinish() {
		forceFinished = true;
	}

	// Marks the quest as done and stores the progress
	protected void markDone() {
		forceFinished = false;
		progress.setValue(true);
		progress.save();
	}

	@Override
	public final String getQuestId() {
		return getTitle();
	}

	public C getCondition() {
		return condition;
	}

	public R getReward() {
		return reward;
	}
	
	@Override
	public final boolean isCompleted() {
		return forceFinished || progress.getValue();
	}

	/**
	 * Full detail representation of the quest
	 */
	public String getDetailedDescription() {
		return getDescription() + " (" + getProgressText() + " )";
	}

	/**
	 * Summary representation of the quest
	 */
	public String getSummary() {
		return getName() + " (" + getQuestId() + ")";
	}

	public int getIndex() {
		return index;
	}
	
	public AbstractQuest<C, R> restartQuest() {
		forceFinished = false;
		progress.setValue(false);
		progress.save();
		return this;
	}
	
	@Override
	public final boolean isFinished() {
		return progress.getValue();
	}

	public AbstractQuest<C, R> setCondition(C condition) {
		this.condition = condition;
		return this;
	}

	public AbstractQuest<C, R> setReward(R reward) {
		this.reward = reward;
		return this;
	}

	public AbstractQuest<C, R> setIndex(int index) {
		this.index = index;
		return this;
	}

	public AbstractQuest(int id) {
		super(id);
		// Passes the field's default 0 through setIndex, so an overriding subclass such as
		// ZeroIndexQuest runs its override during construction.
		setIndex(index);
		this.forceFinished = false;
	}

	abstract protected String getTitle();

	abstract public String getLabel();

	abstract protected String getProgressText();

	

}
