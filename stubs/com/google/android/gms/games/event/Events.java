/* Stand-in for Google Play Games services (Games.Events): event counters kept on this device. */
package com.google.android.gms.games.event;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.common.api.GoogleApiClient;

public class Events
{
	private final Map<String, Long> mCounts = new HashMap<String, Long>();

	public synchronized void increment(final GoogleApiClient pClient, final String pEventId, final int pAmount)
	{
		if (pClient.isConnected())
		{
			final Long count = this.mCounts.get(pEventId);
			// Counts live only in memory and are lost when the process ends; the service keeps
			// them on its servers.
			this.mCounts.put(pEventId, (count != null ? count : 0L) + pAmount);
		}
	}
}
