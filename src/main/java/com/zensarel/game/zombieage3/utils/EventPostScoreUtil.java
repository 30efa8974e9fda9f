/*
 * Posts event scores and fetches an event leaderboard through two FetchTask objects built once in
 * the constructor. Each public request first asks the save slot for an account id and sends only
 * once one arrives. Replies are JSON whose "code" must be "0" before the "result" object is read.
 * Both reply handlers write the shared rank holder, and the post handler moves the pending score
 * into the confirmed score. The caller's post callback is answered exactly once per reply path
 * shown here, or at once when no post is made.
 */
package com.zensarel.game.zombieage3.utils;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.fw.utils.XorLong;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.datasaver.UserInfoData;

import org.andengine.util.call.Callback;
import org.json.JSONArray;
import org.json.JSONObject;

public class EventPostScoreUtil
{
	/**
	 * Receives the server's score and "played" count after a successful post.
	 */
	private GameEventManager listener;
	/**
	 * Holds -1 while a post is outstanding, then the rank from the latest successful reply, or the
	 * rank of the current player's leaderboard row.
	 */
	private XorLong rankHolder;

	/**
	 * Last score the server confirmed; postEventScore skips resending a score equal to it.
	 */
	private XorInt currentScoreHolder;
	/**
	 * Score of the post in flight; it is promoted to currentScoreHolder only on a "0" reply.
	 */
	private XorInt pendingScoreHolder;
	private Callback<Void> postScoreCallback;
	private Array<LeaderboardEntry> leaderboardEntries;
	private FetchTask postScoreRequest;
	private FetchTask leaderboardRequest;
	private int entryLimit;
	private boolean enabled;

	public EventPostScoreUtil(final GameEventManager l, String urlPost, String urlLB)
	{
		listener = l;
		rankHolder = new XorLong();

		currentScoreHolder = new XorInt();
		pendingScoreHolder = new XorInt();

		leaderboardEntries = new Array<LeaderboardEntry>();
		postScoreRequest = FetchTask.create(new Callback<String>()
		{
			@Override
			public void onCallback(String pCallbackValue)
			{
				// A null reply skips parsing and the callback, so postScoreCallback stays set
				// until a later non-null reply.
				if (pCallbackValue != null)
				{
					try
					{
						JSONObject data = new JSONObject(pCallbackValue);
						if (HttpPostTask.isSameText(data.getString("code"), "0"))
						{
							data = data.getJSONObject("result");
							rankHolder.withValue(data.getInt("rank"));
							int score = data.getInt("score");
							int countdown = data.getInt("played");
							listener.updateServerScoreInfo(score, countdown);

							// This copies the pending value, so the two fields stay separate instances.
							currentScoreHolder.withValue(pendingScoreHolder.getValue());
						}
					}
					catch (Exception e)
					{
						// do nothing
					}
					// Any response, good or bad, answers the pending callback once; it is cleared
					// first so the next response cannot call it a second time.
					if (postScoreCallback != null)
					{
						Callback<Void> pending = postScoreCallback;
						postScoreCallback = null;
						pending.onCallback(null);
					}
				}
			}
		}, urlPost).setCheatCheck(true);
		leaderboardRequest = FetchTask.create(new Callback<String>()
		{
			@Override
			public void onCallback(String pCallbackValue)
			{
				if (pCallbackValue != null)
				{
					// Cleared before parsing, so a failed reply leaves an empty list, and an
					// exception partway keeps only the rows read before it.
					leaderboardEntries.clear();
					try
					{
						JSONObject result = new JSONObject(pCallbackValue);
						if (HttpPostTask.isSameText(result.getString("code"), "0"))
						{
							result = result.getJSONObject("result");
							// This rank is overwritten below if a row belongs to the current
							// player.
							rankHolder.withValue(result.getInt("rank"));
							String playerId = GameData.getInstance().getSaveSlot().getAccountId();

							JSONArray array = result.getJSONArray("leaderboard");
							JSONObject row;
							int size = array.length();
							for (int i = 0; i < size; ++i)
							{
								row = array.getJSONObject(i);
								// String.valueOf accepts an id sent as either a number or a
								// string, so it can be compared with the saved account id.
								String id = String.valueOf(row.get("account_id"));
								int rank = row.getInt("rank");
								String name = row.getString("user_name");
								long score = row.getLong("score");
								Logger.info("EventPostScoreUtil::leaderboard() ", id, name, rank, score);
								LeaderboardEntry entry = LeaderboardEntry.create(id, name, rank, score);
								entry.setCurrentPlayer(entry.matches(playerId));
								leaderboardEntries.add(entry);
								if (entry.isCurrentPlayer())
								{
									rankHolder.withValue(entry.getRank());
								}
							}
						}
					}
					catch (Exception e)
					{
					}
				}
			}
		}, urlLB).setCheatCheck(false);
	}

	/**
	 * Returns the task at once; the request is sent later, from the account callback, and only for
	 * a non-null id, so the entries are not yet refreshed on return.
	 */
	public FetchTask fetchLeaderboard(final int eventId, final boolean startSeb)
	{
		Logger.info("EventPostScoreUtil::fetchLeaderboard() eventId", eventId, "autoSignIn", startSeb);
		GameData.getInstance().getSaveSlot().requestAccount(new Callback<String>()
		{
			@Override
			public void onCallback(String accountId)
			{
				Logger.info("EventPostScoreUtil::fetchLeaderboard() accountId", accountId);
				if (accountId != null)
				{
					leaderboardRequest.send(HttpPostTask.join(accountId, eventId));
				}
			}
		}, startSeb);
		return leaderboardRequest;
	}

	public long getRank()
	{
		return rankHolder.getValue();
	}

	public int getLeaderboardSize()
	{
		// Returns the leaderboard task's getStatus value.
		return leaderboardRequest.getStatus();
	}

	public int getPostCount()
	{
		// Returns the post task's getStatus value.
		return postScoreRequest.getStatus();
	}

	public Array<LeaderboardEntry> getLeaderboardEntries()
	{
		return leaderboardEntries;
	}

	public int getEntryLimit()
	{
		return entryLimit;
	}

	public boolean hasLeaderboardEntries()
	{
		return leaderboardEntries.size > 0;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public EventPostScoreUtil postEventScore(final int eventId, final int score, final int maxStage,
			final Callback<Void> callback, final boolean autoSignIn, final String mapStr)
	{
		// Posts only when no post is running and the score is 0 or differs from the confirmed one.
		// Example: confirmed 500 and score 500 means no post and an immediate callback, while
		// score 0 always posts once the task is idle.
		final boolean willPost = !postScoreRequest.isRunning() && (score == 0 || currentScoreHolder.getValue() != score);
		Logger.info("EventPostScoreUtil::postEventScore() willPost", willPost, "mPostScoreCallback != null", postScoreCallback != null);

		if (willPost)
		{
			// Stored before the account lookup so the reply handler can answer it.
			postScoreCallback = callback;
			rankHolder.withValue(-1);
			GameData.getInstance().getSaveSlot().requestAccount(new Callback<String>()
			{
				@Override
				public void onCallback(String playerId)
				{
					if (playerId != null)
					{
						// Recorded before sending so the reply handler promotes the score that was
						// actually sent.
						pendingScoreHolder.withValue(score);
						boolean send = postScoreRequest.send(HttpPostTask.join(playerId, eventId, score, maxStage, mapStr));
						Logger.info("EventPostScoreUtil::postEventScore() send", send, "isCheating", UserInfoData.isAccountReady());
						// A refused send or a missing player id answers the callback directly, so
						// the caller is never left waiting.
						if (send == false)
						{
							if (callback != null)
							{
								callback.onCallback(null);
							}
						}
					}
					else if (callback != null)
					{
						callback.onCallback(null);
					}
				}
			}, autoSignIn);
		}
		else if (callback != null)
		{
			callback.onCallback(null);
		}

		// Returns this so calls can be chained.
		return this;
	}

	public void reset()
	{
		// Setting -1 makes any non-negative score differ from the confirmed one, so the next post
		// is not skipped as a repeat.
		currentScoreHolder.withValue(-1);
		pendingScoreHolder.withValue(-1);
	}

	public void setRank(int rank)
	{
		rankHolder.withValue(rank);
	}

	public void setEnabled(boolean connectEnabled)
	{
		enabled = connectEnabled;
	}

	public void setEntryLimit(int value)
	{
		entryLimit = value;
	}
}
