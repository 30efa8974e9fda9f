/* Stand-in for Google Play Games services: the entries answered by a leaderboard load. It
 * remembers which board it came from, so loadMoreScores can append the next page to it. */
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardScoreBuffer
{
	final String mLeaderboardId;

	final List<LeaderboardScore> mScores = new ArrayList<LeaderboardScore>();

	LeaderboardScoreBuffer(final String pLeaderboardId)
	{
		this.mLeaderboardId = pLeaderboardId;
	}

	public int getCount()
	{
		return this.mScores.size();
	}

	public LeaderboardScore get(final int pIndex)
	{
		return this.mScores.get(pIndex);
	}

	/** Nothing is held outside the buffer, so closing frees nothing. */
	public void close()
	{
	}
}
