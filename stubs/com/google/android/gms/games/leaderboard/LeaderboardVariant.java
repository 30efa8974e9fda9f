/* Stand-in for Google Play Games services: leaderboard variant constants. */
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant
{
	public static final int TIME_SPAN_ALL_TIME = 2;
}
