/*
 * Static singleton that ticks every registered counter about once a second on the main looper.
 * create starts the loop and must run before getInstance returns anything. Each tick passes one
 * elapsedRealtime value to every counter, so all counters see the same time for that tick, and
 * changes to the wall clock do not affect them.
 */
package com.zensarel.game.fw.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.zombieage3.utils.TimeCounter;

/**
 * Holds the running time counters and ticks them once a second on the main thread with the
 * monotonic clock.
 */
public class TimedEntityManager implements Runnable {
	private static final long TICK_MILLIS = 1000;
	private static TimedEntityManager instance;

	private final Array<TimeCounter> entities = new Array<TimeCounter>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static void create() {
		if (instance != null) {
			// Removing the old instance's pending run stops its loop, so calling create again
			// never leaves two loops ticking.
			instance.handler.removeCallbacks(instance);
		}
		instance = new TimedEntityManager();
		instance.handler.postDelayed(instance, TICK_MILLIS);
	}

	public static TimedEntityManager getInstance() {
		return instance;
	}

	/** Milliseconds since boot, the clock the counters are ticked with. */
	public static long elapsedRealtime() {
		return SystemClock.elapsedRealtime();
	}

	public void addEntity(TimeCounter counter) {
		entities.add(counter);
	}

	/**
	 * With checked, a counter already held is not added again.
	 */
	public void addEntityChecked(TimeCounter counter, boolean checked) {
		if (!checked || !entities.contains(counter, true)) {
			entities.add(counter);
		}
	}

	public void removeEntity(TimeCounter counter) {
		entities.removeValue(counter, true);
	}

	public void disposeAll() {
		entities.clear();
	}

	@Override
	public void run() {
		long now = elapsedRealtime();
		// Iterating from the end lets a counter remove itself from the list during tick without
		// the loop skipping the counter after it.
		for (int i = entities.size - 1; i >= 0; i--) {
			entities.get(i).tick(now);
		}
		// Reposting after the ticks makes the period one second plus the time the ticks take.
		handler.postDelayed(this, TICK_MILLIS);
	}
}
