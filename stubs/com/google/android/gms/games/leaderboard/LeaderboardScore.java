/* Stand-in for Google Play Games services: one ranked entry of a leaderboard. */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore
{
	private final Player mScoreHolder;

	private final long mRank;

	private final long mRawScore;

	LeaderboardScore(final Player pScoreHolder, final long pRank, final long pRawScore)
	{
		this.mScoreHolder = pScoreHolder;
		this.mRank = pRank;
		this.mRawScore = pRawScore;
	}

	public Player getScoreHolder()
	{
		return this.mScoreHolder;
	}

	public long getRank()
	{
		return this.mRank;
	}

	public long getRawScore()
	{
		return this.mRawScore;
	}

	public String getScoreHolderDisplayName()
	{
		return this.mScoreHolder.getDisplayName();
	}

	public String getScoreHolderIconImageUrl()
	{
		return this.mScoreHolder.getIconImageUrl();
	}
}
