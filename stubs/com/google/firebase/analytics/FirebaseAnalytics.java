/* Stand-in for Firebase Analytics (FirebaseAnalytics): accepts events and sends nothing. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics
{
	private static FirebaseAnalytics sInstance;

	public static synchronized FirebaseAnalytics getInstance(final Context pContext)
	{
		if (sInstance == null)
		{
			sInstance = new FirebaseAnalytics();
		}

		return sInstance;
	}

	/**
	 * Drops every event; Firebase's logEvent logs it.
	 */
	public void logEvent(final String pName, final Bundle pParams)
	{
	}
}
