/* Stand-in for Google Play Games services (Games.Achievements): keeps which achievements the
 * signed-in player has unlocked, in the app's preferences. */
package com.google.android.gms.games.achievement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

public class Achievements
{
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

	public static class UpdateAchievementResult implements Result
	{
		private final Status mStatus;

		UpdateAchievementResult(final int pStatusCode)
		{
			this.mStatus = new Status(pStatusCode);
		}

		@Override
		public Status getStatus()
		{
			return this.mStatus;
		}
	}

	public Intent getAchievementsIntent(final GoogleApiClient pClient)
	{
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}

	/** Answers STATUS_OK when the achievement gets unlocked now, STATUS_ACHIEVEMENT_UNLOCKED when it already was. */
	public PendingResult<UpdateAchievementResult> unlockImmediate(final GoogleApiClient pClient,
			final String pAchievementId)
	{
		final int status;

		if (!pClient.isConnected())
		{
			status = GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED;
		}
		else
		{
			final SharedPreferences prefs = pClient.getContext().getSharedPreferences("games_achievements",
					Context.MODE_PRIVATE);

			// Any id is accepted and stored, unlike the service, which rejects ids that match no
			// configured achievement.
			status = prefs.getBoolean(pAchievementId, false) ? GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED
					: GamesStatusCodes.STATUS_OK;
			prefs.edit().putBoolean(pAchievementId, true).apply();
		}

		return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult(status));
	}
}
