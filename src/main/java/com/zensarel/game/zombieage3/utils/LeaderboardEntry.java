/*
 * Holds one leaderboard row, filled only by create; the current-player flag stays false until
 * setCurrentPlayer is called. The id is returned as the avatar region and is also the key that
 * matches compares.
 */
package com.zensarel.game.zombieage3.utils;

/**
 * One leaderboard row. The player id doubles as the name of the avatar region, which the icon
 * download stores in the texture cache under that id.
 */
public class LeaderboardEntry
{
	private String id;
	private String name;
	private long rank;
	private long score;
	private boolean currentPlayer;

	public static LeaderboardEntry create(String id, String name, long rank, long score)
	{
		LeaderboardEntry entry = new LeaderboardEntry();
		entry.id = id;
		entry.name = name;
		entry.rank = rank;
		entry.score = score;
		return entry;
	}

	public String getName()
	{
		return name;
	}

	public long getRank()
	{
		return rank;
	}

	public long getScore()
	{
		return score;
	}

	public String getAvatarRegion()
	{
		return id;
	}

	public boolean matches(String playerId)
	{
		// A null id matches nothing, not even a null player id.
		return id != null && id.equals(playerId);
	}

	public boolean isCurrentPlayer()
	{
		return currentPlayer;
	}

	public void setCurrentPlayer(boolean currentPlayer)
	{
		this.currentPlayer = currentPlayer;
	}
}
