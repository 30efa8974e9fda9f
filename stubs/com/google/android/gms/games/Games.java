/* Stand-in for Google Play Games services (legacy Games entry point): the service facades. */
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games
{
	public static final Leaderboards Leaderboards = new Leaderboards();

	public static final Snapshots Snapshots = new Snapshots();

	public static final Players Players = new Players();

	public static final Achievements Achievements = new Achievements();

	public static final Events Events = new Events();
}
