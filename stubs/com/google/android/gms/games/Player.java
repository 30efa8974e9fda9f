/* Stand-in for Google Play Games services: a player (here only the local one has no icon). */
package com.google.android.gms.games;

public class Player
{
	private final String mPlayerId;

	private final String mDisplayName;

	public Player(final String pPlayerId, final String pDisplayName)
	{
		this.mPlayerId = pPlayerId;
		this.mDisplayName = pDisplayName;
	}

	public String getPlayerId()
	{
		return this.mPlayerId;
	}

	public String getDisplayName()
	{
		return this.mDisplayName;
	}

	/** No avatar is kept for a local player. */
	public String getIconImageUrl()
	{
		return null;
	}
}
