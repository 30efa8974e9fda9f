/* Stand-in for Google Play Games services (Games.Leaderboards): keeps the best submitted score of
 * each board in the app's preferences and answers the load calls from them. */
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

public class Leaderboards
{
	public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

	public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

	public static class LoadScoresResult implements Result
	{
		private final Status mStatus;

		private final LeaderboardScoreBuffer mScores;

		LoadScoresResult(final int pStatusCode, final LeaderboardScoreBuffer pScores)
		{
			this.mStatus = new Status(pStatusCode);
			this.mScores = pScores;
		}

		@Override
		public Status getStatus()
		{
			return this.mStatus;
		}

		public LeaderboardScoreBuffer getScores()
		{
			return this.mScores;
		}
	}

	public void submitScore(final GoogleApiClient pClient, final String pLeaderboardId, final long pScore)
	{
		if (!pClient.isConnected())
		{
			return;
		}

		final SharedPreferences prefs = prefs(pClient);

		// Keeps the higher score whatever the board's sort order; the service also supports boards
		// where a lower score is better.
		if (!prefs.contains(pLeaderboardId) || pScore > prefs.getLong(pLeaderboardId, 0))
		{
			prefs.edit().putLong(pLeaderboardId, pScore).apply();
		}
	}

	/** Time span and collection are not told apart: every score counts for all of them. */
	public PendingResult<LoadScoresResult> loadTopScores(final GoogleApiClient pClient, final String pLeaderboardId,
			final int pTimeSpan, final int pCollection, final int pMaxResults, final boolean pForceReload)
	{
		return answer(pClient, pLeaderboardId, null, 0, pMaxResults);
	}

	/** The local player is the only one on a board, so the page around the player is the top page. */
	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(final GoogleApiClient pClient,
			final String pLeaderboardId, final int pTimeSpan, final int pCollection, final int pMaxResults,
			final boolean pForceReload)
	{
		return answer(pClient, pLeaderboardId, null, 0, pMaxResults);
	}

	/** Appends the next pMaxResults entries to pBuffer; the result holds that same buffer. */
	public PendingResult<LoadScoresResult> loadMoreScores(final GoogleApiClient pClient,
			final LeaderboardScoreBuffer pBuffer, final int pMaxResults, final int pPageDirection)
	{
		// Page direction is ignored, so paging back still appends forward; with the single rank-1
		// entry, from is 1 and nothing more is added.
		final int from = pBuffer.getCount() > 0 ? (int) pBuffer.get(pBuffer.getCount() - 1).getRank() : 0;

		return answer(pClient, pBuffer.mLeaderboardId, pBuffer, from, pMaxResults);
	}

	public Intent getAllLeaderboardsIntent(final GoogleApiClient pClient)
	{
		return new Intent(ACTION_SHOW_LEADERBOARDS);
	}

	public Intent getLeaderboardIntent(final GoogleApiClient pClient, final String pLeaderboardId)
	{
		return new Intent(ACTION_SHOW_LEADERBOARDS).putExtra(EXTRA_LEADERBOARD_ID, pLeaderboardId);
	}

	private static PendingResult<LoadScoresResult> answer(final GoogleApiClient pClient,
			final String pLeaderboardId, LeaderboardScoreBuffer pBuffer, final int pFrom, final int pMaxResults)
	{
		if (!pClient.isConnected())
		{
			return new PendingResult<LoadScoresResult>(
					new LoadScoresResult(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, null));
		}

		if (pBuffer == null)
		{
			pBuffer = new LeaderboardScoreBuffer(pLeaderboardId);
		}

		final List<LeaderboardScore> ranked = ranked(pClient, pLeaderboardId);

		// pMaxResults is not held to the service's range of 1 to 25; 0 or less yields an empty
		// page.
		for (int i = pFrom; i < ranked.size() && i < pFrom + pMaxResults; i++)
		{
			pBuffer.mScores.add(ranked.get(i));
		}

		return new PendingResult<LoadScoresResult>(new LoadScoresResult(GamesStatusCodes.STATUS_OK, pBuffer));
	}

	/** Only the local player plays on this device, so a board holds at most its best score. */
	private static List<LeaderboardScore> ranked(final GoogleApiClient pClient, final String pLeaderboardId)
	{
		final List<LeaderboardScore> ranked = new ArrayList<LeaderboardScore>();
		final SharedPreferences prefs = prefs(pClient);

		if (prefs.contains(pLeaderboardId))
		{
			ranked.add(new LeaderboardScore(Games.Players.getCurrentPlayer(pClient), 1, prefs.getLong(pLeaderboardId, 0)));
		}

		return ranked;
	}

	private static SharedPreferences prefs(final GoogleApiClient pClient)
	{
		return pClient.getContext().getSharedPreferences("games_leaderboards", Context.MODE_PRIVATE);
	}
}
