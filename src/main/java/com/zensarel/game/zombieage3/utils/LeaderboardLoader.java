/*
 * Loads top scores for the signed-in player into a shared list of LeaderboardEntry and fetches
 * missing avatars into TextureCache. loadLeaderboard asks the activity for scores, and the loading
 * flag blocks a second request until a callback clears it. The score callback rebuilds the entries
 * and the icon queue in the order the buffer returns them. If any avatar is missing, it then
 * starts IconDownloadTask from the UI thread, which downloads each queued URL in the background
 * and stores the decoded bitmap under the player id.
 */
package com.zensarel.game.zombieage3.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.badlogic.gdx.utils.Array;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.zensarel.game.fw.activity.GSActivity;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LeaderboardLoader
{
	/**
	 * index is 0 for the signed-in player's own icon and the score's position in the buffer for
	 * everyone else.
	 */
	public class PlayerIcon
	{
		public String playerId;
		public int index;
		public String iconUrl;

		public PlayerIcon(int index, String playerId, String iconUrl)
		{
			this.playerId = playerId;
			this.index = index;
			this.iconUrl = iconUrl;
		}
	}

	public class IconDownloadTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... args)
		{
			// A failure on one icon is logged and the loop moves on, so one bad URL does not stop
			// the rest.
			for (PlayerIcon icon : icons)
			{
				try
				{
					URL data = new URL(icon.iconUrl);
					HttpURLConnection conn = (HttpURLConnection) data.openConnection();
					conn.connect();

					InputStream in = conn.getInputStream();
					if (in == null)
					{
						conn.disconnect();
						continue;
					}

					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 1 decodes the image at full resolution.
					options.inSampleSize = 1;

					Bitmap bitmap = null;
					try
					{
						bitmap = BitmapFactory.decodeStream(in, null, options);
					}
					catch (Exception e)
					{
					}

					in.close();

					if (bitmap == null)
					{
						conn.disconnect();
						continue;
					}

					// Stored under the player id, the same key the score callback checks with
					// getRegion to skip icons that are already cached.
					TextureCache.getOrCreateBitmapRegion(activity, bitmap, icon.playerId, true);
				}
				catch (Exception e)
				{
					Logger.error(e);
				}
			}

			return null;
		}
	}

	private static LeaderboardLoader instance;

	private Array<LeaderboardEntry> entries;

	private Array<PlayerIcon> icons;

	private MainActivity activity;

	private boolean loading;

	/**
	 * Null until init has run.
	 */
	public static LeaderboardLoader getInstance()
	{
		return instance;
	}

	public static void init(MainActivity activity)
	{
		instance = new LeaderboardLoader(activity);
	}

	private LeaderboardLoader(MainActivity activity)
	{
		this.activity = activity;
		this.entries = new Array<LeaderboardEntry>();
		this.icons = new Array<PlayerIcon>();
		this.loading = false;
	}

	public Array<LeaderboardEntry> getEntries()
	{
		return entries;
	}

	public void loadLeaderboard()
	{
		// When the player is not signed in, or a request is already running, the call returns with
		// nothing changed.
		if (!activity.isSignedIn())
		{
			Logger.info("LeaderboardUtils::loadBikeLeaderboard() notSignIn");
			return;
		}

		if (loading)
		{
			Logger.info("LeaderboardUtils::loadBikeLeaderboard() loading");
			return;
		}

		loading = true;

		// Requests the all-time span of collection 3; every page is loaded before the callback.
		activity.loadTopScoresWithCallback("CgkI5LSj7u4dEAIQBA", LeaderboardVariant.TIME_SPAN_ALL_TIME, 3,
				new GSActivity.ScoresCallback()
				{

					@Override
					public void onError()
					{
						// The flag is cleared on error too; otherwise no later load could start.
						loading = false;
					}

					@Override
					public void onScores(LeaderboardScoreBuffer scores)
					{
						loading = false;

						if (scores == null)
						{
							Logger.info("LeaderboardUtils::loadBikeLeaderboard() nullResult");
							return;
						}

						// Old entries are dropped only once new scores arrive, so a null result
						// keeps the previous list.
						entries.clear();

						int count = scores.getCount();

						Logger.info("LeaderboardUtils::loadBikeLeaderboard() count", count);

						String myId = activity.getPlayerId();

						boolean dummy = false;

						icons.clear();

						// The player's own avatar is queued even when they are not among the
						// returned scores.
						if (activity.getCurrentPlayer().getIconImageUrl() != null && TextureCache.getRegion(myId) == null)
						{
							icons.add(new PlayerIcon(0, myId, activity.getCurrentPlayer().getIconImageUrl()));
						}

						for (int i = 0; i < count; i++)
						{
							LeaderboardScore entry = scores.get(i);

							String playerId = entry.getScoreHolder().getPlayerId();

							if (entry.getScoreHolderIconImageUrl() != null && TextureCache.getRegion(playerId) == null)
							{
								icons.add(new PlayerIcon(i, playerId, entry.getScoreHolderIconImageUrl()));
							}

							// dummy becomes true once a score holder's id matches the player's id,
							// ignoring case.
							if (!dummy)
							{
								if (entry.getScoreHolder().getPlayerId().equalsIgnoreCase(myId))
								{
									dummy = true;
								}
							}

							LeaderboardEntry ent = LeaderboardEntry.create(playerId, entry.getScoreHolderDisplayName(),
									entry.getRank(), entry.getRawScore());

							Logger.info("LeaderboardUtils::loadBikeLeaderboard() add", ent.getName(), ent.getScore());

							entries.add(ent);
						}

						if (!icons.isEmpty())
						{
							// execute is called on the UI thread, as AsyncTask expects.
							activity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									new IconDownloadTask().execute();
								}
							});

						}

						// Closed after the last read from the buffer, so any new read of scores
						// must come before this line.
						scores.close();
					}
				});
	}
}
