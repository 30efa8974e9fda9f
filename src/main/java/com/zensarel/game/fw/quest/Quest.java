package com.zensarel.game.fw.quest;

/**
 * Contract for one quest; finished and completed differ only by a forced finish.
 */
public interface Quest {

	public String getQuestId();
	
	public String getDescription();
	
	public String getName();
	
	/**
	 * Whether this quest is finished
	 */
	public boolean isFinished();
	
	/**
	 * Whether this quest counts as completed, either finished or forced to finish
	 */
	public boolean isCompleted();
	
	/**
	 * Reset internal state 
	 */
	public void reset();
}
