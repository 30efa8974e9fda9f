/*
 * A TimeCounter tied to a TimedTask. bind() attaches the task and starts the countdown from its
 * duration, and the getters report the task's count, name, quantity and level. collect() enables
 * and saves the task, and finishes the counter when the task's slot is 0.
 */
package com.zensarel.game.zombieage3.utils;

import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.dataparse.TimedTask;

public class CountdownItem extends TimeCounter {
    private TimedTask dataItem;

    public CountdownItem(int id) {
        super(id);
    }

    public int getValue() {
        if (hasItem()) {
            return dataItem.getCount();
        }

        return 0;
    }

    public String getItemName() {
        if (hasItem()) {
            return dataItem.getName();
        }

        return null;
    }

    /**
     * Formats the remaining time into RES.time_text; needs a bound task because it reads dataItem
     * first.
     */
    public String getTimeText() {
        if (dataItem.getCount() == 0) {
            
        }
        
        return TextUtils.format(RES.time_text, TimeUtils.formatDuration(getRemainingMillis()));
    }

    public int getProgress() {
        if (dataItem != null) {
            return dataItem.getQuantity();
        }

        return 1;
    }

    /**
     * The level the bound task is working towards; 0 when nothing is bound.
     */
    public int getTargetLevel() {
        if (dataItem != null) {
            return dataItem.getLevel();
        }

        return 0;
    }

    /**
     * True only while time remains, so getValue() and getItemName() fall back to 0 and null after
     * expiry. getProgress() and getTargetLevel() only check that a task is bound.
     */
    public boolean hasItem() {
        return dataItem != null && getRemainingMillis() > 0;
    }

    public void collect() {
        if (dataItem != null) {
            dataItem.setEnabled(true);
            dataItem.save();

            if (dataItem.getSlot() == 0) {
                finish();
            }
        }
    }

    /**
     * The task must be non-null; its duration in seconds, the given duration and the creation time
     * all go to start().
     */
    public void bind(TimedTask dataItem, long duration, long pCreatedTime) {
        this.dataItem = dataItem;
        start(dataItem.getDurationSeconds(), duration, pCreatedTime);
    }

    public void onExpired() {
        // do nothing
    }
}
