/* Stand-in for Google Play Games services: the status codes the games calls answer with. */
package com.google.android.gms.games;

public final class GamesStatusCodes
{
	public static final int STATUS_OK = 0;

	public static final int STATUS_ACHIEVEMENT_UNLOCKED = 3003;

	public static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;

	public static final int STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE = 4002;

	public static final int STATUS_SNAPSHOT_CONFLICT = 4004;

	/** Not signed in (the client is not connected). */
	public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;
}
