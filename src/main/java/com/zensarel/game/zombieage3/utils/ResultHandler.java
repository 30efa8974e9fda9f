/*
 * Abstract step that receives a Progressable through handle and carries an optional callback and a
 * priority, 100 unless changed. TaskRegistry stores these handlers under int type keys.
 */
package com.zensarel.game.zombieage3.utils;

import com.zensarel.game.fw.utils.Progressable;

import org.andengine.util.call.Callback;

public abstract class ResultHandler {

    private Callback<Progressable> callback;

    private int priority;

    private ResultHandler(int priority) {
        this.priority = priority;
    }

    public Callback<Progressable> getCallback() {
        return callback;
    }

    public int getPriority() {
        return priority;
    }

    public ResultHandler setCallback(Callback<Progressable> callback) {
        this.callback = callback;
        return this;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Public entry point; gives every new handler the default priority of 100.
     */
    public ResultHandler() {
        this(100);
    }

    public abstract void handle(Progressable data);
}
