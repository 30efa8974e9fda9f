/*
 * Stores one quest's finished flag and progress as children 0 and 1. updateFrom copies both from a
 * Quest, and reset clears them.
 */
package com.zensarel.game.zombieage3.datasaver;

import com.zensarel.game.fw.data.fun.BooleanData;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.zombieage3.quest.Quest;

public class QuestState extends DataGroup {
	private static final int STATE_UNFINISHED = 0;
	private static final int STATE_FINISHED = 1;
	
	/**
	 * The state constants serve here as child ids: 0 for the flag and 1 for the progress.
	 */
	private BooleanData finishedFlag = append(new BooleanData(STATE_UNFINISHED));
	private SecureInt progressValue = append(new SecureInt(STATE_FINISHED));

	public QuestState(int pId) {
		super(pId);
	}

	public int getProgress() {
		return progressValue.getValue();
	}
	
	public void reset() {
		finishedFlag.setValue(false);
		progressValue.setValue(0);

		// reset saves the whole group at once, while updateFrom saves each child on its own.
		save();
	}
	
	public void updateFrom(Quest quest) {
		finishedFlag.setValue(quest.isFinished());
		finishedFlag.save();
		
		progressValue.setValue(quest.getProgress());
		progressValue.save();
	}
	
	public boolean isFinished() {
		return finishedFlag.getValue();
	}
}
