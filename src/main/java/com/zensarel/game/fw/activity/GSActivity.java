/*
 * Connects a game activity to the Google Play Games client that BaseGameActivity provides. It
 * covers sign-in prompts, leaderboard and achievement screens, score queries, events and cloud
 * saves through snapshots. Most calls that show a games screen or load scores first check sign-in,
 * and when signed out they start a user-initiated sign-in in place of the request. Results arrive
 * asynchronously through ResultCallback and go either to a registered SignInListener or
 * LeaderboardListener or to a callback passed in by the caller. Cloud saves share
 * mSnapshotManager, mJob and mJobProcessing: openCloudSnapshot starts one job, processOpenResult
 * and resolveConflict settle it in a loop, and writeSnapshot commits the bytes.
 */
package com.zensarel.game.fw.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievements.UpdateAchievementResult;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.games.snapshot.Snapshots.CommitSnapshotResult;
import com.google.android.gms.games.snapshot.Snapshots.OpenSnapshotResult;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.multiplayer.InvitationPopup;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.andengine.util.call.Callback;

import app.platform.SnapshotManager;

import app.resources.AppResources;

import config.DebugFlags;

public abstract class GSActivity extends BaseGameActivity
{
	/**
	 * Passed as the time-span argument of the leaderboard score queries below, and has the same
	 * value as REQUEST_LEADERBOARDS.
	 */
	public final static int REQUEST_LEADERBOARD = 2;

	/**
	 * Request code for both leaderboard screens, and it doubles as a case label in
	 * onActivityResult.
	 */
	public final static int REQUEST_LEADERBOARDS = 2;

	/**
	 * Serves twice: as the maximum-snapshots argument of the saved-games picker, and as a request
	 * code matched in onActivityResult.
	 */
	public final static int REQUEST_SAVED_GAMES_MAX = 10000;

	public final static int REQUEST_MATCH_INBOX = 10001;

	public final static int REQUEST_SIGN_IN_RESULT = 10002;

	/**
	 * Request code given to the saved-games picker by showSavedGames. No case in onActivityResult
	 * matches it, so those results reach only the superclass.
	 */
	private final static int RC_SAVED_GAMES = 9002;

	public static final int REQUEST_ACHIEVEMENTS = 1;

	public static final int RESULT_UNUSED_0 = 0;

	public static final int RESULT_UNUSED_1 = 1;

	protected static final int RC_SIGN_IN = 1;

	protected static final int RC_UNUSED_1 = 1;

	protected static final int RC_UNUSED_2 = 1;

	protected static final int RC_UNUSED_3 = 1;

	private static final int UNUSED_3 = 3;

	protected final int defaultMode = 2;

	/**
	 * When true, a REQUEST_SIGN_IN_RESULT result with RESULT_OK does not set up or reset
	 * multiplayer.
	 */
	protected boolean ignoreResult = false;

	protected InvitationPopup invitationPopup;

	/**
	 * Records which screen was asked for when showAchievements, showAllLeaderboards,
	 * showLeaderboard or requestSignIn had to start a sign-in first.
	 */
	protected int pendingRequest;

	/**
	 * Consumed and then cleared by handlePendingInvitation.
	 */
	protected String pendingInvitationId = null;

	/**
	 * onLeaveRoom and resetMultiplayer call this handler without a null check, so it must be set
	 * before those run. disconnectMultiplayer tolerates null.
	 */
	protected MultiplayerHandler multiplayerHandler;

	/**
	 * Receives the outcome of the BaseGameActivity sign-in, forwarded by onSignInSucceeded and
	 * onSignInFailed.
	 */
	public interface SignInListener
	{
		public void onSignedIn();

		public void onSignInFailed();
	}

	/**
	 * onTopScores and onError come from loadTopScores, onPlayerScore and onPlayerScoreError from
	 * loadPlayerCenteredScores, and onScores and onRequestResult from loadTopScoresForListener,
	 * which passes its exit flag through. Each is skipped while no listener is set.
	 */
	public interface LeaderboardListener
	{
		public void onTopScores(LeaderboardScoreBuffer scores);

		public void onPlayerScore(LeaderboardScore score, long rank);

		public void onPlayerScoreError();

		public void onScores(LeaderboardScoreBuffer scores, boolean exit);

		public void onRequestResult(boolean exit);

		public void onError();
	}

	/**
	 * Used by loadTopScoresWithCallback for the whole board and by loadTopScoresPage for one page.
	 * Both close the buffer as soon as onScores returns, so read it inside the call.
	 */
	public interface ScoresCallback
	{
		public void onScores(LeaderboardScoreBuffer scores);

		public void onError();
	}

	/**
	 * Fed by loadCenteredScores. A null score with rank -1 means the player was not in the
	 * returned window.
	 */
	public interface PlayerScoreCallback
	{
		public void onPlayerScore(LeaderboardScore score, long rank);

		public void onError();
	}

	/**
	 * Decodes a new bitmap from the launcher icon on each call. It becomes the cover image of a
	 * committed snapshot.
	 */
	private Bitmap createIconBitmap()
	{
		return BitmapFactory.decodeResource(getResources(), AppResources.Drawables.ic_launcher);
	}

	private void onMatchResult(int result, Intent data)
	{

	}

	private void onInboxResult(int result, Intent data)
	{

	}

	private void onLeaveRoom()
	{
		// Logged at error level, so it shows up even with filtered logs.
		Logger.error("GSActivity::leaveRoom(String arg0)");

		multiplayerHandler.onIdle();
	}

	/**
	 * Pages through a leaderboard 25 entries at a time, calling itself from each result until a
	 * page adds nothing. Example: start with pOffset 0 and 25 entries, so 25 - 0 > 0 and it
	 * recurses with 25; the count rises to 40, giving 40 - 25 > 0 and a recursion with 40; the
	 * count stays at 40, so 40 - 40 = 0 and the buffer is delivered. A failed page also delivers
	 * whatever was gathered through onScores, not onError. scoreBuffer is closed right after the
	 * callback.
	 */
	private void loadAllScores(final LeaderboardScoreBuffer scoreBuffer, final int pOffset,
			final ScoresCallback callback)
	{
		PendingResult<LoadScoresResult> pendingScores = Games.Leaderboards.loadMoreScores(
				getApiClient(), scoreBuffer, 25, 0);

		pendingScores.setResultCallback(new ResultCallback<LoadScoresResult>()
		{

			@Override
			public void onResult(LoadScoresResult result)
			{
				if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK)
				{
					LeaderboardScoreBuffer scores = result.getScores();
					int current = scores.getCount();

					if (current - pOffset > 0)
					{
						// The next offset is the count of the returned buffer, so the loop ends
						// once a load brings no more entries than the last.
						loadAllScores(scoreBuffer, scores.getCount(), callback);
					}
					else
					{
						if (callback != null)
						{
							callback.onScores(scoreBuffer);
						}

						scoreBuffer.close();
					}

					scores.close();
				}
				else
				{
					if (callback != null)
					{
						callback.onScores(scoreBuffer);
					}

					scoreBuffer.close();
				}
			}
		});
	}

	/**
	 * Settles one snapshot open and reports it to the snapshot manager. The count is raised on
	 * entry, so the first open (0) is handled as 1. Conflicts are resolved while the count is at
	 * most 3: at most three resolveConflict rounds, and a fourth conflict goes on with the current
	 * snapshot. A null result or any unhandled status counts as failure. A load failure resets the
	 * manager and a save failure closes it.
	 */
	private void processOpenResult(OpenSnapshotResult openSnapshotResult, int conflictRetryCount)
	{
		conflictRetryCount++;

		boolean isJobFail = false;
		Snapshot currentSnapshot = null;

		if (openSnapshotResult != null)
		{
			final int status = openSnapshotResult.getStatus().getStatusCode();

			Logger.info("GSActivity::processCloudSnapshotOpenResult() statusCode", status);

			if (status == GamesStatusCodes.STATUS_OK)
			{
				// Open Successful
				isJobFail = false;

				currentSnapshot = openSnapshotResult.getSnapshot();
			}
			else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE)
			{
				// Contents that could not be read are still passed on as a usable snapshot.
				isJobFail = false;

				currentSnapshot = openSnapshotResult.getSnapshot();
			}
			else if (status == GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND)
			{
				// No Data Loaded
				isJobFail = false;
			}
			else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
			{
				// Check Conflict
				if (conflictRetryCount <= 3)
				{
					// Let resolve conflict
					final Snapshot snapshot = openSnapshotResult.getSnapshot();

					final Snapshot conflictingSnapshot = openSnapshotResult
							.getConflictingSnapshot();

					Logger.info("GSActivity::processCloudSnapshotOpenResult() snapshot", snapshot
							.getMetadata().getDescription());

					Logger.info("GSActivity::processCloudSnapshotOpenResult() conflictSnapshot",
							conflictingSnapshot.getMetadata().getDescription());

					// Resolve between conflicts by selecting the newest of the
					// conflicting snapshots.
					Snapshot resolvedSnapshot = snapshot;

					// A strict less-than, so on equal timestamps the snapshot rather than the
					// conflicting one is kept.
					if (snapshot.getMetadata().getLastModifiedTimestamp() < conflictingSnapshot
							.getMetadata().getLastModifiedTimestamp())
					{
						resolvedSnapshot = conflictingSnapshot;
					}

					resolveConflict(openSnapshotResult.getConflictId(), conflictRetryCount,
							resolvedSnapshot);

					// Returns before clearing mJobProcessing, so the job stays busy and
					// openCloudSnapshot refuses new jobs until the conflict loop ends.
					return;
				}
				else
				{
					// Too many retries, go on with the current snapshot
					isJobFail = false;

					currentSnapshot = openSnapshotResult.getSnapshot();
				}
			}
			else
			{
				// Error
				isJobFail = true;
			}
		}
		else
		{
			// Null Error
			isJobFail = true;
		}

		// Cleared only on this final path, which lets openCloudSnapshot start the next job.
		mJobProcessing = false;

		Logger.info("GSActivity::processCloudSnapshotOpenResult() snapshot",
				currentSnapshot != null ? currentSnapshot.getMetadata().getDescription() : "null");

		// job 0 loads, any other job saves
		if (mJob == 0)
		{
			if (mSnapshotManager != null)
			{
				if (isJobFail)
				{
					mSnapshotManager.reset();
				}
				else
				{
					mSnapshotManager.onSnapshotLoaded(currentSnapshot);
				}
			}
		}
		else
		{
			if (mSnapshotManager != null)
			{
				if (isJobFail)
				{
					mSnapshotManager.close();
				}
				else
				{
					mSnapshotManager.onSnapshotSaved(currentSnapshot);
				}
			}
		}
	}

	/**
	 * await() blocks until the resolve finishes, which is why it runs in doInBackground off the UI
	 * thread. When the client is disconnected, the null result reaches processOpenResult as a
	 * failure. onPostExecute feeds the result back on the UI thread with the same count, which
	 * processOpenResult raises again.
	 */
	private void resolveConflict(final String conflictId, final int conflictRetryCount,
			final Snapshot snapshot)
	{
		Logger.info("GSActivity::resolveCloudSnapshotConflict() Resolving conflict retry count = ",
				conflictRetryCount);

		new AsyncTask<Void, Void, OpenSnapshotResult>()
		{

			@Override
			protected OpenSnapshotResult doInBackground(Void... params)
			{
				OpenSnapshotResult resolveResult = null;

				if (getApiClient().isConnected())
				{
					resolveResult = Games.Snapshots
							.resolveConflict(getApiClient(), conflictId, snapshot).await();
				}

				return resolveResult;
			}

			@Override
			protected void onPostExecute(OpenSnapshotResult result)
			{
				Logger.info("GSActivity::resolveCloudSnapshotConflict() openSnapshotResult ",
						result != null ? result.getStatus().getStatusCode() : "null");

				processOpenResult(result, conflictRetryCount);
			}
		}.execute();
	}

	private void resetMultiplayer()
	{
		multiplayerHandler.reset();
	}

	/**
	 * Formats a millisecond timestamp with the same pattern writeSnapshot logs.
	 */
	private String formatDate(long timestamp)
	{
		return new SimpleDateFormat("dd/MM/yyyy hh:mm:ss").format(new Date(timestamp));
	}

	private void handleInvitation(String invitationId)
	{

	}

	private void onRoomSetup()
	{

	}

	public String getPlayerId()
	{
		return Games.Players.getCurrentPlayerId(getApiClient());
	}

	public String getDisplayName()
	{
		return Games.Players.getCurrentPlayer(getApiClient()).getDisplayName();
	}

	/**
	 * Asks for the top maxResults entries with time span 2 and collection 0. The buffer is handed
	 * to the listener, and this method does not close it.
	 */
	public void loadTopScores(final String leaderboard, final int maxResults)
	{
		if (!isSignedIn())
		{
			beginUserInitiatedSignIn();

			return;
		}

		PendingResult<LoadScoresResult> pendingResult = Games.Leaderboards.loadTopScores(
				getApiClient(), leaderboard, REQUEST_LEADERBOARD, 0,
				maxResults, true);

		pendingResult.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>()
		{
			public void onResult(LoadScoresResult result)
			{
				int status = result.getStatus().getStatusCode();

				if (status == GamesStatusCodes.STATUS_OK)
				{
					if (leaderboardListener != null)
					{
						leaderboardListener.onTopScores(result.getScores());
					}
				}
				else
				{
					if (leaderboardListener != null)
					{
						leaderboardListener.onError();
					}
				}
			}
		});
	}

	/**
	 * Requests two entries around the player with time span 2 and a collection of 3 or 0, chosen
	 * by top.
	 */
	public void loadPlayerCenteredScores(final String leaderboard, final boolean top)
	{
		if (!isSignedIn())
		{
			beginUserInitiatedSignIn();

			return;
		}

		PendingResult<LoadScoresResult> pendingResult = Games.Leaderboards
				.loadPlayerCenteredScores(getApiClient(), leaderboard, REQUEST_LEADERBOARD,
						top ? 3 : 0, 2, true);

		pendingResult.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>()
		{
			public void onResult(LoadScoresResult result)
			{
				int status = result.getStatus().getStatusCode();

				if (status == GamesStatusCodes.STATUS_OK)
				{
					boolean isCentered = false;

					LeaderboardScoreBuffer pScores = result.getScores();

					if (pScores != null)
					{
						int max = pScores.getCount();

						// The loop has no break, so a player id that appears in more than one row
						// reaches onPlayerScore once for each.
						for (int i = 0; i < max; i++)
						{
							LeaderboardScore leaderboardScore = pScores.get(i);
							Player currentPlayer = leaderboardScore.getScoreHolder();

							// Player ids are compared ignoring case. getPlayerId is asked again
							// for each row.
							if (currentPlayer.getPlayerId().equalsIgnoreCase(getPlayerId()))
							{
								isCentered = true;

								if (leaderboardListener != null)
								{
									leaderboardListener.onPlayerScore(leaderboardScore,
											pScores.get(i).getRank());
								}
							}
						}

						if (!isCentered)
						{
							if (leaderboardListener != null)
							{
								leaderboardListener.onPlayerScore(null, -1);
							}
						}

						// Closed after the listener calls, so the listener must read the score
						// within onPlayerScore. A null buffer with STATUS_OK reaches no listener
						// method.
						pScores.close();
					}
				}
				else
				{
					if (leaderboardListener != null)
					{
						leaderboardListener.onPlayerScoreError();
					}
				}
			}
		});
	}

	public void disconnectMultiplayer()
	{
		if (multiplayerHandler != null)
		{
			multiplayerHandler.onDisconnected();
		}
	}

	public void onSignedOutHook()
	{

	}

	/**
	 * Unlike the other loaders, it reports onError to the callback when sign-in is missing. On
	 * success it hands the first page of 25 to loadAllScores, which owns and closes the buffer
	 * from there.
	 */
	public void loadTopScoresWithCallback(final String leaderboard, final int timeSpan, final int collection,
			final ScoresCallback callback)
	{
		if (!isSignedIn())
		{
			beginUserInitiatedSignIn();

			if (callback != null)
			{
				callback.onError();
			}

			return;
		}

		PendingResult<LoadScoresResult> pendingResult = Games.Leaderboards.loadTopScores(
				getApiClient(), leaderboard, timeSpan, collection, 25, true);

		pendingResult.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>()
		{
			@Override
			public void onResult(LoadScoresResult result)
			{
				LeaderboardScoreBuffer scores = result.getScores();

				if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK)
				{
					loadAllScores(scores, 0, callback);
				}
				else
				{
					if (callback != null)
					{
						callback.onError();
					}

					if (scores != null)
					{
						scores.close();
					}
				}
			}
		});
	}

	/**
	 * With a null listener the result is dropped. Unlike loadPlayerCenteredScores, it stops at the
	 * first row that matches the player and does not check pScores for null before counting.
	 */
	public void loadCenteredScores(final String leaderboard, final boolean top, final int timeSpan,
			final PlayerScoreCallback listener)
	{
		if (!isSignedIn())
		{
			beginUserInitiatedSignIn();

			return;
		}

		PendingResult<LoadScoresResult> pendingResult = Games.Leaderboards
				.loadPlayerCenteredScores(getApiClient(), leaderboard, timeSpan,
						top ? 3 : 0, 2, true);

		pendingResult.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>()
		{
			public void onResult(LoadScoresResult result)
			{
				if (listener != null)
				{
					boolean isCentered = false;

					LeaderboardScoreBuffer pScores = result.getScores();

					if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK)
					{
						String player = Games.Players.getCurrentPlayerId(getApiClient());

						int max = pScores.getCount();

						for (int i = 0; i < max; i++)
						{
							LeaderboardScore leaderboardScore = pScores.get(i);
							Player currentPlayer = leaderboardScore.getScoreHolder();

							if (currentPlayer.getPlayerId().equalsIgnoreCase(player))
							{
								isCentered = true;
								listener.onPlayerScore(leaderboardScore, pScores.get(i).getRank());

								break;
							}
						}

						if (!isCentered)
						{
							listener.onPlayerScore(null, -1);
						}
					}
					else
					{
						listener.onError();
					}

					if (pScores != null)
					{
						pScores.close();
					}
				}
			}
		});
	}

	/**
	 * Delivers exactly one page of up to maxResults entries. The buffer is closed after the
	 * callback, whether or not the callback is set.
	 */
	public void loadTopScoresPage(final String leaderboard, final int timeSpan, final int collection,
			final int maxResults, final ScoresCallback callback)
	{
		if (!isSignedIn())
		{
			beginUserInitiatedSignIn();

			return;
		}

		PendingResult<LoadScoresResult> pendingResult = Games.Leaderboards.loadTopScores(
				getApiClient(), leaderboard, timeSpan, collection, maxResults, true);

		pendingResult.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>()
		{
			@Override
			public void onResult(LoadScoresResult result)
			{
				LeaderboardScoreBuffer scores = result.getScores();

				if (callback != null)
				{
					if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK)
					{
						callback.onScores(scores);
					}
					else
					{
						callback.onError();
					}
				}

				if (scores != null)
				{
					scores.close();
				}
			}
		});
	}

	/**
	 * Job 0 loads the snapshot named by the snapshot manager and any other job saves it. While a
	 * job is in progress, further calls are only logged and dropped, with no callback. When signed
	 * out, the sign-in is started and the job is not queued.
	 */
	public void openCloudSnapshot(final int job)
	{
		if (!isSignedIn())
		{
			Logger.info("GSActivity::openCloudSnapshotToProcess() notSignIn");

			signInOnUiThread();
		}
		else if (mSnapshotManager == null)
		{
			Logger.info("GSActivity::openCloudSnapshotToProcess() mCloudSaveListener null");
		}
		else
		{
			Logger.info("GSActivity::openCloudSnapshotToProcess() mJobProcessing", mJobProcessing);

			if (!mJobProcessing)
			{
				mJob = job;
				mJobProcessing = true;

				Logger.info("GSActivity::openCloudSnapshotToProcess() start");

				// only a save job may create the snapshot
				Games.Snapshots.open(getApiClient(), mSnapshotManager.getName(), mJob != 0)
						.setResultCallback(new ResultCallback<OpenSnapshotResult>()
						{
							public void onResult(OpenSnapshotResult result)
							{
								Logger.info(
										"GSActivity::openCloudSnapshotToProcess() result code",
										result != null ? result.getStatus().getStatusCode() : "null",
										"job", mJob);

								processOpenResult(result, 0);
							}
						});
			}
		}
	}

	public void onCloudReady()
	{

	}

	/**
	 * Must be set before openCloudSnapshot does anything. processOpenResult and writeSnapshot
	 * report to it only when it is non-null.
	 */
	public void setSnapshotManager(SnapshotManager pSnapshotManager)
	{
		this.mSnapshotManager = pSnapshotManager;
	}

	public void setSignInListener(SignInListener signInListener)
	{
		this.signInListener = signInListener;
	}

	public void setLeaderboardListener(LeaderboardListener leaderboardListener)
	{
		this.leaderboardListener = leaderboardListener;
	}

	public void showAchievements()
	{
		if (isSignedIn())
		{
			startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()),
					REQUEST_ACHIEVEMENTS);
		}
		else
		{
			beginUserInitiatedSignIn();

			// Set after the sign-in starts, the same order used in showAllLeaderboards,
			// showLeaderboard and requestSignIn.
			pendingRequest = REQUEST_ACHIEVEMENTS;
		}
	}

	public void showAllLeaderboards()
	{
		if (isSignedIn())
		{
			startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()),
					REQUEST_LEADERBOARDS);
		}
		else
		{
			beginUserInitiatedSignIn();

			pendingRequest = REQUEST_LEADERBOARDS;
		}
	}

	public void showLeaderboard(String pLeaderboard)
	{
		if (isSignedIn())
		{
			startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), pLeaderboard),
					REQUEST_LEADERBOARDS);
		}
		else
		{
			beginUserInitiatedSignIn();

			pendingRequest = REQUEST_LEADERBOARDS;
		}
	}

	/**
	 * Shows the picker titled Saved Games, with adding off, deleting on, and up to 10000 entries.
	 */
	public void showSavedGames()
	{
		if (!isSignedIn())
		{
			Logger.info("GSActivity::showSavedGamesSelect() notSignIn");

			signInOnUiThread();
		}
		else
		{
			Intent intent = Games.Snapshots.getSelectSnapshotIntent(getApiClient(),
					"Saved Games", false, true,
					REQUEST_SAVED_GAMES_MAX);

			startActivityForResult(intent, RC_SAVED_GAMES);
		}
	}

	/**
	 * Does nothing when already signed in.
	 */
	public void requestSignIn()
	{
		if (!isSignedIn())
		{
			beginUserInitiatedSignIn();

			pendingRequest = REQUEST_LEADERBOARDS;
		}
	}

	/**
	 * Lets the snapshot methods start sign-in from any thread. runOnUiThread runs the sign-in at
	 * once if already on the UI thread, and otherwise posts it.
	 */
	public void signInOnUiThread()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				beginUserInitiatedSignIn();
			}
		});
	}

	/**
	 * The games services on this device offer no real-time rooms: once signed in, checkSignedIn
	 * tells the multiplayer handler it is disconnected. The LAN mode is separate.
	 */
	public void startQuickGame()
	{
		if (checkSignedIn())
		{
			Logger.info("GSActivity::startQuickGame() real-time multiplayer not available");
		}
	}

	public void showMultiplayerUi()
	{
		if (checkSignedIn())
		{
			Logger.info("GSActivity::showMultiplayerUi() real-time multiplayer not available");
		}
	}

	public void showInvitations()
	{
		if (checkSignedIn())
		{
			Logger.info("GSActivity::showInvitations() real-time multiplayer not available");
		}
	}

	/**
	 * No room is ever joined here, so leaving reports the room left at once.
	 */
	public void leaveRoom()
	{
		onLeaveRoom();
	}

	public void showLeaveUi()
	{
		// Goes straight to leaveRoom, which sets the multiplayer handler idle.
		leaveRoom();
	}

	public void dismissDialogs()
	{
		// No waiting-room dialog is ever opened, so there is nothing to dismiss.
	}

	/**
	 * The games button on the map: signs in, or while signed in would open the games settings,
	 * which the games services on this device do not have.
	 */
	public void showControllerSettings()
	{
		if (isSignedIn())
		{
			Logger.info("GSActivity::showControllerSettings() games settings not available");
		}
		else
		{
			beginUserInitiatedSignIn();
		}
	}

	/**
	 * Signing in has a side effect here: the multiplayer handler is told it is disconnected every
	 * time the check passes.
	 */
	public boolean checkSignedIn()
	{
		if (isSignedIn())
		{
			disconnectMultiplayer();

			return true;
		}
		else
		{
			beginUserInitiatedSignIn();

			return false;
		}
	}

	public void onSaveReady()
	{

	}

	/**
	 * Sends the increment without checking sign-in first.
	 */
	public void incrementEvent(String eventId, int inc)
	{
		Games.Events.increment(getApiClient(), eventId, inc);
	}

	public void submitScore(final String leaderboard, final long pScore)
	{
		// Zero and negative scores are ignored. While signed out the score is dropped, and no
		// sign-in is started.
		if (pScore <= 0)
		{
			return;
		}

		if (isSignedIn())
		{
			Logger.info("GSActivity::submitScore() pScore = ", pScore);

			Games.Leaderboards.submitScore(getApiClient(), leaderboard, pScore);
		}
	}

	/**
	 * Both an already-unlocked achievement and a fresh unlock count as success. The callback is
	 * called without a null check, so it must be set whenever the user is signed in. Nothing is
	 * called back on failure or while signed out.
	 */
	public void unlockAchievement(final String achievement, final Callback<String> callback)
	{
		if (isSignedIn())
		{
			Games.Achievements.unlockImmediate(getApiClient(), achievement).setResultCallback(
					new ResultCallback<UpdateAchievementResult>()
					{

						@Override
						public void onResult(UpdateAchievementResult result)
						{
							int status = result.getStatus().getStatusCode();

							if (status == GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED
									|| status == GamesStatusCodes.STATUS_OK)
							{
								callback.onCallback(achievement);
							}
						}
					});
		}
	}

	/**
	 * Replaces the snapshot contents with data and commits them with the launcher icon as cover.
	 * When pDescription is null, the description is "Modified data at: " plus the current time. A
	 * null snapshot, a disconnected client, missing contents or a failed commit all close the
	 * snapshot manager. A successful commit stores the server's last-modified timestamp in it.
	 */
	public void writeSnapshot(Snapshot snapshot, byte[] data,
			String pDescription)
	{
		if (snapshot != null && getApiClient().isConnected())
		{
			if (snapshot.getSnapshotContents() == null)
			{
				if (mSnapshotManager != null)
				{
					mSnapshotManager.close();
				}

				return;
			}

			snapshot.getSnapshotContents().writeBytes(data);

			Bitmap coverImage = createIconBitmap();

			SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
					.setCoverImage(coverImage)
					.setDescription(
							pDescription != null ? pDescription
									: "Modified data at: " + Calendar.getInstance().getTime())
					.build();

			Games.Snapshots.commitAndClose(getApiClient(), snapshot, metadataChange)
					.setResultCallback(new ResultCallback<Snapshots.CommitSnapshotResult>()
					{
						@Override
						public void onResult(CommitSnapshotResult result)
						{
							if (result.getStatus().isSuccess())
							{
								// The formatted date is built only for the debug log.
								if (DebugFlags.isDebug())
								{
									long pLastModifiedTimestamp = result.getSnapshotMetadata()
											.getLastModifiedTimestamp();

									SimpleDateFormat formatter = new SimpleDateFormat(
											"dd/MM/yyyy hh:mm:ss");

									String date = formatter.format(new Date(pLastModifiedTimestamp));

									Logger.info(
											"GSActivity::writeDataToCloud() writeOnCloud Success timeStamp",
											pLastModifiedTimestamp, date);
								}

								if (mSnapshotManager != null)
								{
									mSnapshotManager.setTimestamp(result.getSnapshotMetadata()
											.getLastModifiedTimestamp());
								}
							}
							else
							{
								Logger.info("GSActivity::writeToCloud() writeDataToCloud Failed",
										result.getStatus().getStatusCode());

								if (mSnapshotManager != null)
								{
									mSnapshotManager.close();
								}
							}
						}
					});
		}
		else
		{
			if (mSnapshotManager != null)
			{
				mSnapshotManager.close();
			}
		}
	}

	@Override
	protected void onActivityResult(int request, int response, Intent data)
	{
		super.onActivityResult(request, response, data);

		Logger.error("GSActivity::onActivityResult(String arg0)", request, response);

		switch (request)
		{
		case REQUEST_LEADERBOARDS:
		case REQUEST_ACHIEVEMENTS:
			// Here the response code is compared with 10001. When they match, the client is
			// disconnected.
			if (response == REQUEST_MATCH_INBOX && getApiClient() != null)
			{
				getApiClient().disconnect();
			}
			break;
		case REQUEST_SIGN_IN_RESULT:
			// Ignored when ignoreResult is set or the user did not confirm.
			if (!ignoreResult && response == Activity.RESULT_OK)
			{
				onRoomSetup();
				resetMultiplayer();
			}
			break;
		case REQUEST_MATCH_INBOX:
			onMatchResult(response, data);
			break;
		case REQUEST_SAVED_GAMES_MAX:
			onInboxResult(response, data);
			break;
		}
	}

	@Override
	public void onSignInFailed()
	{
		if (signInListener != null)
		{
			signInListener.onSignInFailed();
		}
	}

	@Override
	public void onSignInSucceeded()
	{
		Logger.error("GSActivity::onSignInSucceeded()");

		if (signInListener != null)
		{
			signInListener.onSignedIn();
		}

		// Calls open() on the snapshot manager only when it reports itself already open, after the
		// listener has been told of the sign-in.
		if (mSnapshotManager != null && mSnapshotManager.isOpen())
		{
			mSnapshotManager.open();
		}

		// An invitation id, when present, goes to handleInvitation. Otherwise the multiplayer
		// handler is marked disconnected.
		if (this.getInvitationId() != null)
		{
			handleInvitation(getInvitationId());
		}
		else
		{
			disconnectMultiplayer();
		}
	}

	public void handlePendingInvitation()
	{
		// The id is cleared after handling, so a second call passes null.
		handleInvitation(pendingInvitationId);

		pendingInvitationId = null;
	}

	@Override
	public void signOut()
	{
		mHelper.signOut();
	}

	private SignInListener signInListener;

	private LeaderboardListener leaderboardListener;

	private SnapshotManager mSnapshotManager;

	/**
	 * Zero means load and anything else means save. It is set only when openCloudSnapshot starts a
	 * job.
	 */
	private int mJob;

	/**
	 * Guards the snapshot flow so that only one open or resolve chain runs at a time.
	 */
	private boolean mJobProcessing;

	/**
	 * Asks for the top maxResults entries with time span 2 and collection 3. The exit flag is
	 * passed unchanged to onScores or onRequestResult. The buffer is not closed here.
	 */
	public void loadTopScoresForListener(final String leaderboard, final int maxResults, final boolean exit)
	{
		if (!isSignedIn())
		{
			beginUserInitiatedSignIn();

			return;
		}

		PendingResult<LoadScoresResult> pendingResult = Games.Leaderboards.loadTopScores(
				getApiClient(), leaderboard, REQUEST_LEADERBOARD, 3,
				maxResults, true);

		pendingResult.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>()
		{
			public void onResult(LoadScoresResult result)
			{
				int status = result.getStatus().getStatusCode();

				if (status == GamesStatusCodes.STATUS_OK)
				{
					if (leaderboardListener != null)
					{
						leaderboardListener.onScores(result.getScores(), exit);
					}
				}
				else
				{
					if (leaderboardListener != null)
					{
						leaderboardListener.onRequestResult(exit);
					}
				}
			}
		});
	}

	/**
	 * Returns the player object from the API client, where getDisplayName reads only its name.
	 */
	public Player getCurrentPlayer()
	{
		return Games.Players.getCurrentPlayer(getApiClient());
	}
}
