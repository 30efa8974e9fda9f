/*
 * Task state kept in a DataGroup: startState and currentState are SecureInt values appended to the
 * group, while progress, counter and quest are plain fields that are not appended. currentState
 * moves between NONE, RUNNING and DONE through setState, which flushes that value on each change.
 * setStartState changes the start value, resets the task to NONE and flushes the whole group.
 */
package com.zensarel.game.zombieage3.utils;

import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.zombieage3.quest.Quest2;

public class StatefulTask extends DataGroup
{
    public static final int STATE_NONE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_DONE = 2;
    private SecureInt startState;
    private SecureInt currentState;
    private int progress;
    private int counter;
    private Quest2 quest;

    public StatefulTask(int id)
    {
        super(id);
        progress = 0;
        counter = 0;
        startState = append(new SecureInt(0, -1));
        // A new task begins as RUNNING, not NONE.
        currentState = append(new SecureInt(STATE_RUNNING));
        quest = new Quest2(0);
    }

    private void setState(int state)
    {
        currentState.setValue(state);
        currentState.flush();
    }

    public boolean isIdle()
    {
        return getCurrentState() == STATE_NONE;
    }

    protected int getStartStateValue()
    {
        return startState.getValue();
    }
    
    protected int getCounter()
    {
        return counter;
    }
    
    protected Quest2 getQuest()
    {
        return quest;
    }
    
    protected int getProgress()
    {
        return progress;
    }
    
    protected int getCurrentState()
    {
        return currentState.getValue();
    }

    /**
     * True only when the task was started with this value and has reached DONE.
     */
    public boolean isInState(int state)
    {
        return getStartStateValue() == state && getCurrentState() == STATE_DONE;
    }

    protected boolean canStart()
    {
        // A task can start only if it has not finished and its start value is 0 or more.
        return getCurrentState() != STATE_DONE && startState.getValue() >= 0;
    }

    public void setStartState(int state)
    {
        // Setting the same start value again is a no-op, so the current state is not reset.
        if (startState.getValue() == state)
        {
            return;
        }
        startState.setValue(state);
        // A new start value discards the previous run, returning the task to NONE before the group
        // is flushed.
        setState(STATE_NONE);
        flush();
    }

    public void markRunning()
    {
        setState(STATE_RUNNING);
    }

    protected void markDone()
    {
        setState(STATE_DONE);
    }
    
    protected void setCounter(int c)
    {
        counter = c;
    }
    
    protected void setProgress(int progress)
    {
        this.progress = progress;
    }
}
