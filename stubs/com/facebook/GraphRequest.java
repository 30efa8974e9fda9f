/* Stand-in for the Facebook SDK's Graph API (GraphRequest), the friends call only: answers the
 * friends of the logged-in user who play this game, from the small social graph this stand-in
 * keeps, on the main thread; without a live token it answers null (an error). */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest
{
	public interface GraphJSONObjectCallback
	{
		/** @param pObject {"data": [{"id", "name"}...]}, or null on an error. */
		public void onCompleted(JSONObject pObject);
	}

	/** The users of this network who play the game and are friends of the device's user: id, name. */
	public static final String[][] PLAYING_FRIENDS = { { "fb_1001", "Alex" }, { "fb_1002", "Sam" }, { "fb_1003", "Kim" } };

	/** Asks for /me/friends, at most pLimit of them. */
	public static void executeMyFriendsRequest(final AccessToken pToken, final int pLimit, final GraphJSONObjectCallback pCallback)
	{
		// Answers the fixed list cut to pLimit (2 gives the first two entries; 0 or less gives an
		// empty data array), with no paging.
		JSONObject result = null;
		if (pToken != null && !pToken.isExpired())
		{
			try
			{
				final JSONArray friends = new JSONArray();
				for (int i = 0; i < PLAYING_FRIENDS.length && i < pLimit; i++)
				{
					friends.put(new JSONObject().put("id", PLAYING_FRIENDS[i][0]).put("name", PLAYING_FRIENDS[i][1]));
				}
				result = new JSONObject().put("data", friends);
			}
			catch (final Exception e)
			{
				result = null;
			}
		}
		final JSONObject answer = result;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				pCallback.onCompleted(answer);
			}
		});
	}
}
