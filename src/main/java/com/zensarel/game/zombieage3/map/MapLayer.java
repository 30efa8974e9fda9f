/*
 * Holds one map layer's sprite frames along with the timing and status fields set by the loader.
 * State is compared against STATUS_OPEN or STATUS_CLOSED through isInState, and total is checked
 * through hasTotal.
 */
package com.zensarel.game.zombieage3.map;

import com.badlogic.gdx.utils.Array;

public class MapLayer<T extends SpriteFrame> {
    public final static int STATUS_OPEN = 0;
    public final static int STATUS_CLOSED = 1;
    private Array<T> entries = new Array<T>();
    private int state;
    private float delay;
    private float interval;
    private boolean active;
    /**
     * Count read from a layer row's first field; it is stored as given and not derived from
     * entries.size.
     */
    private int total;

    public int getState() {
        return state;
    }

    public Array<T> getEntries() {
        return entries;
    }

    public float getDelay() {
        return delay;
    }

    public float getInterval() {
        return interval;
    }

    public int getTotal() {
        return total;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isInState(int pState) {
        return getState() == pState;
    }

    public boolean hasTotal(int count) {
        return getTotal() == count;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }

    public void setInterval(float interval) {
        this.interval = interval;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
