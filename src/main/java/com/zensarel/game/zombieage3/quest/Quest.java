/*
 * Keeps one quest's count, target and score mode on top of AbstractQuest, which supplies the
 * condition, reward and finished flag used here. Progress comes in through addProgress, which
 * calls markDone the first time the count reaches the target. loadState restores the count and
 * flag from a save, and restartQuest sets the count back to zero. The subclass's getText gives the
 * text, which is filled with the target; the progress text caps the count at the target.
 */
package com.zensarel.game.zombieage3.quest;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.quest.AbstractQuest;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.datasaver.QuestState;

/**
 * A goal of one quest type (1 to 44, the type is the data id): a count toward a target, a skip
 * cost (the condition) and a reward bundle. Each subclass names what it counts; QuestTracker feeds
 * the counts.
 */
public abstract class Quest extends AbstractQuest<KillQuest2, Quest2> {
	/** Score mode 1 adds each count; mode 0 keeps the best single value (a record). */
	public static final int MODE_RECORD = 0;
	public static final int MODE_ADD = 1;

	/**
	 * Holds the running total in add mode and the best value in record mode; it may go past the
	 * target.
	 */
	protected int count;
	protected int target;
	protected int requestId;
	protected int rule;
	/**
	 * Add mode unless a subclass constructor or setScoreMode changes it.
	 */
	protected int scoreMode = MODE_ADD;

	protected Quest(int type) {
		super(type);
	}

	/** The text with one %s for the target (and a second for the request id where used). */
	protected abstract String getText();

	/**
	 * Adds (or, in record mode, raises to) the value. Progress past the target is still kept;
	 * true only when this call finishes the quest.
	 */
	public boolean addProgress(int value) {
		// Record mode: count 40 and value 25 keep 40. Add mode: 40 + 25 gives 65.
		count = scoreMode == MODE_RECORD ? Math.max(count, value) : count + value;
		// The isFinished check makes markDone run only once, so later calls return false even
		// while the count stays at or above the target. With a target of 0, the first call
		// finishes the quest.
		if (!isFinished() && count >= target) {
			markDone();
			return true;
		}
		return false;
	}

	public int getProgress() {
		return count;
	}

	public void setProgress(int progress) {
		count = progress;
	}

	public int getTarget() {
		return target;
	}

	public Quest setTarget(int target) {
		this.target = target;
		return this;
	}

	public Quest setRequestId(int requestId) {
		this.requestId = requestId;
		return this;
	}

	public Quest setSkipCost(KillQuest2 cost) {
		setCondition(cost);
		return this;
	}

	/**
	 * Gives 0 when no skip cost was set.
	 */
	public int getSkipCost() {
		return condition != null ? condition.getCount() : 0;
	}

	public Quest setRule(int rule) {
		this.rule = rule;
		return this;
	}

	public void setScoreMode(int scoreMode) {
		this.scoreMode = scoreMode;
	}

	public Array<Quest3> getRewards() {
		return reward.getRewards();
	}

	public int getRewardCount() {
		return reward != null ? reward.getRewardCount() : 0;
	}

	/** Restores the saved finished flag and count. */
	public void loadState(QuestState state) {
		// Count and flag are restored separately. A saved unfinished quest whose count already
		// meets its target finishes on its next addProgress.
		count = state.getProgress();
		progress.setValue(state.isFinished());
	}

	@Override
	public Quest restartQuest() {
		// The count is cleared before the framework restart runs.
		count = 0;
		super.restartQuest();
		return this;
	}

	@Override
	public void reset() {
		// Clears only the count; the finished flag is left as it is.
		count = 0;
	}

	/** The quest text for the given target. */
	public String getTargetText(int target) {
		// The target is number-formatted for the first placeholder, and requestId is always passed
		// as the second argument.
		return TextUtils.format(getText(), TextUtils.formatNumber(target), requestId);
	}

	@Override
	public String getName() {
		return getTargetText(target);
	}

	@Override
	public String getDescription() {
		return getName();
	}

	@Override
	protected String getTitle() {
		return getProgressText();
	}

	@Override
	public String getLabel() {
		return getProgressText();
	}

	@Override
	public String getProgressText() {
		// The count is capped at the target: count 12 with target 10 shows 10/10.
		return TextUtils.formatNumber(Math.min(count, target)) + "/" + TextUtils.formatNumber(target);
	}
}
