/*
 * Stores an attempt counter and two timestamps, a last claim time and a next reset time. Each
 * setter saves its value right away, and resetAll puts all three back to zero.
 */
package com.zensarel.game.zombieage3.datasaver;

import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.fw.data.fun.SecureLong;

public class TimerDataSaver extends DataGroup {

	private SecureInt attempts = append(new SecureInt(0));
	private SecureLong lastClaimTime = append(new SecureLong(1));
	private SecureLong nextResetTime = append(new SecureLong(2));

	public TimerDataSaver(int id) {
		super(id);
	}

	public long getNextResetTime() {
		return nextResetTime.getValue();
	}

	public long getLastClaimTime() {
		return lastClaimTime.getValue();
	}

	public void setLastClaimTime(long timeInMillis) {
		lastClaimTime.setValue(timeInMillis);
		lastClaimTime.save();
	}

	public int incrementAttempts() {
		attempts.add(1);
		attempts.save();
		// Returns the count after the increase, so the first call after resetAll returns 1.
		return attempts.getValue();
	}

	public void setNextResetTime(long nextClickTime) {
		nextResetTime.setValue(nextClickTime);
		nextResetTime.save();
	}

	public void resetAll() {
		// All three values are cleared first, and then each is saved in turn.
		attempts.setValue(0);
		lastClaimTime.setValue(0L);
		nextResetTime.setValue(0L);

		attempts.save();
		lastClaimTime.save();
		nextResetTime.save();
	}

}
