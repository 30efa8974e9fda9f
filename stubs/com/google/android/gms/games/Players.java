/* Stand-in for Google Play Games services (Games.Players): the player signed in on this device. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players
{
	/** The local player that sign-in signs in. */
	public static final Player LOCAL_PLAYER = new Player("local_player", "Player");

	/** @return the signed-in player, or null while the client is not connected. */
	public Player getCurrentPlayer(final GoogleApiClient pClient)
	{
		return pClient != null && pClient.isConnected() ? LOCAL_PLAYER : null;
	}

	public String getCurrentPlayerId(final GoogleApiClient pClient)
	{
		final Player player = getCurrentPlayer(pClient);

		return player != null ? player.getPlayerId() : null;
	}
}
