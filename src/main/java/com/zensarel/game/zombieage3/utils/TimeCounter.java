/*
 * Keeps a persistent countdown as a DataGroup of five child values: remaining and base
 * milliseconds, a server start time, an active flag and the last elapsed-clock tick. start() fills
 * these values. tick() subtracts elapsed-clock time, and resync() rebuilds the remaining time from
 * server time. When the remaining time reaches zero or below, finish() zeroes the state, saves and
 * calls the listener once. readFromStore clears the finished flag and resets the stored tick when
 * it is zero or ahead of the clock.
 */
package com.zensarel.game.zombieage3.utils;

import com.zensarel.game.fw.data.fun.BooleanData;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.SecureLong;
import com.zensarel.game.fw.utils.TimedEntityManager;
import com.zensarel.game.zombieage3.data.GameData;

public class TimeCounter extends DataGroup {

    public interface CounterListener {
        /**
         * From finish(), timeMore is the negated remaining time: remaining -1500 gives 1500.
         * notifyIfIdle passes 0.
         */
        public void onCounterFinished(TimeCounter manager, long timeMore);
    }

    private static final int ID_REMAINING = 0;
    private static final int ID_STARTED = 1;
    private static final int ID_ACTIVE = 2;
    private static final int ID_BASE = 3;
    private static final int ID_LAST_TICK = 4;
    private SecureLong remainingMs;
    private SecureLong baseMs;
    private SecureLong startedAt;
    private BooleanData activeFlag;
    private SecureLong lastTick;

    private CounterListener listener;
    /**
     * Not stored. It only stops a second listener call until start() or readFromStore clears it.
     */
    private boolean finished;

    public TimeCounter(int id) {
        super(id);
        initCounters();
    }

    /**
     * Extends the base as well as the remaining time, because resync rebuilds the remaining time
     * from the base.
     */
    public void addTime(long millis) {
        remainingMs.add(millis);
        baseMs.add(millis);
        flush();
    }

    /**
     * Calls the listener with 0 whenever the counter is not running, even after a finish, and
     * leaves finished unchanged.
     */
    public void notifyIfIdle() {
        if (!isRunning() && listener != null) {
            listener.onCounterFinished(this, 0);
        }
    }

    public CounterListener getListener() {
        return listener;
    }

    public long getRemainingMillis() {
        return remainingMs.getValue();
    }

    protected void initCounters() {
        finished = false;
        remainingMs = append(new SecureLong(ID_REMAINING));
        startedAt = append(new SecureLong(ID_STARTED));
        activeFlag = append(new BooleanData(ID_ACTIVE));

        baseMs = append(new SecureLong(ID_BASE));
        lastTick = append(new SecureLong(ID_LAST_TICK));
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isRunning() {
        return getRemainingMillis() > 0;
    }

    /**
     * The overshoot is captured before the remaining time is zeroed.
     */
    public void finish() {
        boolean wasFinished = finished;
        long timeMore = -remainingMs.getValue();
        finished = true;
        remainingMs.setValue(0);
        startedAt.setValue(0);
        activeFlag.setValue(false);

        save();

        // Only the first finish after a start or load notifies the listener.
        if (!wasFinished && listener != null) {
            listener.onCounterFinished(this, timeMore);
        }
    }

    public void finishIfExpired() {
        if (getRemainingMillis() <= 0) {
            finish();
        }
    }

    // Recomputes the remaining time from the server clock unless that clock is unreliable
    public void resync(boolean isTimeDirty) {
        if (!isRunning()) {
            return;
        }

        // Example: base 60000, started at 1000000, server now 1020000. Elapsed is 20000, so base
        // and remaining become 40000 and the start moves to now, so the next resync counts only
        // new time. abs also counts a server clock that went backwards as elapsed. When time is
        // dirty, only the save runs.
        if (!isTimeDirty) {
            long currentTime = GameData.getInstance().getServerTime();
            long startedDate = startedAt.getValue();
            long currentElapsed = TimedEntityManager.elapsedRealtime();
            if (startedDate > 0) {
                long timeElapsed = Math.abs(currentTime - startedDate);
                baseMs.add(-timeElapsed);
                remainingMs.setValue(baseMs.getValue());
                startedAt.setValue(currentTime);
                lastTick.setValue(currentElapsed);
                finishIfExpired();
            } else {
                startedAt.setValue(currentTime);
                baseMs.setValue(remainingMs.getValue());
            }
        }
        save();
    }

    public TimeCounter setListener(CounterListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * seconds becomes milliseconds. currentTime is server time kept for resync, and currentElapsed
     * seeds tick. Always returns true.
     */
    public boolean start(long seconds, long currentTime, long currentElapsed) {
        long millis = seconds * 1000;
        remainingMs.setValue(millis);
        baseMs.setValue(millis);
        startedAt.setValue(currentTime);
        activeFlag.setValue(true);
        lastTick.setValue(currentElapsed);
        finished = false;
        flush();
        return true;
    }

    /**
     * Only the flag and the remaining time are saved. Base, start, tick and finished are left as
     * they are, and no listener is called.
     */
    public void cancel() {
        activeFlag.setValue(false);
        activeFlag.save();
        remainingMs.setValue(0);
        remainingMs.save();
    }

    /**
     * Example: lastTick 5000 and currentElapsed 5250 subtract 250 ms. A lastTick of zero or less
     * is first set to now, so that tick subtracts nothing.
     */
    public void tick(long currentElapsed) {
        if (getRemainingMillis() > 0) {
            if (lastTick.getValue() <= 0) {
                lastTick.setValue(currentElapsed);
            }

            long deltaMillis = currentElapsed - lastTick.getValue();
            lastTick.setValue(currentElapsed);
            remainingMs.add(-deltaMillis);
            finishIfExpired();
        }
    }

    @Override
    public void readFromStore() {
        super.readFromStore();

        finished = false;

        long currentTime = TimedEntityManager.elapsedRealtime();
        if (lastTick.getValue() <= 0 || lastTick.getValue() > currentTime) {
            lastTick.setValue(currentTime);
        }
    }
}
