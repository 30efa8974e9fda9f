/*
 * Exercises the online features against GameServerStub and the platform sign-in: backups from
 * friends, the account id, leaderboards, cloud save, the limited-time event, and pack sales with
 * purchase logs. Server replies arrive on another thread, so the tests pass game time with waitFor
 * until a condition holds, instead of waiting a fixed time. sceneId follows child scenes down to
 * the topmost pop-up, while some checks read the current scene itself. Where a test needs an
 * account, it signs in through the activity before asking the server.
 */
package com.zensarel.game.zombieage3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.zensarel.game.fw.activity.GSActivity;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.StringData;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.MissionWorld;
import com.zensarel.game.zombieage3.data.PurchaseItem;
import com.zensarel.game.zombieage3.data.CarSetup;
import com.zensarel.game.zombieage3.datasaver.BackupGroup;
import com.zensarel.game.zombieage3.scene.GameScene;
import com.zensarel.game.zombieage3.utils.CloudSaveManager;
import com.zensarel.game.zombieage3.utils.EventPostScoreUtil;
import com.zensarel.game.zombieage3.utils.FetchTask;
import com.zensarel.game.zombieage3.utils.GameEventManager;
import com.zensarel.game.zombieage3.utils.PurchaseInfoLog;
import com.zensarel.game.zombieage3.utils.QuestTracker;
import com.zensarel.game.zombieage3.utils.RewardedAdHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import gameserver.GameServerStub;

/**
 * The online jobs against the game server stand-in and the platform stand-in: J21 backups from
 * friends, J25 the limited-time event, J38 pack sales and purchase logs, J42 cloud save, J43 sign-in and
 * leaderboards, J44 the account id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class OnlineJobsTest {
	private GameDriver game;
	/**
	 * The GameData singleton is cached once the game has started.
	 */
	private GameData data;

	@Before
	public void start() throws Exception {
		game = new GameDriver();
		game.waitSeconds(10);
		data = GameData.getInstance();
	}

	@After
	public void quit() {
		game.quit();
	}

	/**
	 * Two seconds of game time pass after the request, so the sign-in result reaches the activity.
	 */
	private void signIn() {
		game.getActivity().requestSignIn();
		game.waitSeconds(2);
	}

	/** Signing in as a player does; the account check after it brings the id from the server. */
	private String signInForAccount() {
		signIn();
		// The account check replies from another thread, so the id is polled for; if it never
		// comes this returns null.
		waitFor(() -> data.getSaveSlot().getAccountId() != null);
		return data.getSaveSlot().getAccountId();
	}

	/** Replies come from another thread: game time passes until the condition holds (10 s at most). */
	private void waitFor(java.util.function.BooleanSupplier condition) {
		// Twenty rounds of 0.5 s make at most 10 s of game time; the 20 ms sleep gives the reply
		// thread real time as well. If the condition never holds, this returns quietly and the
		// caller's asserts fail.
		for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
			game.waitSeconds(0.5f);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt becomes an unchecked exception, so callers need no throws clause.
				throw new IllegalStateException(e);
			}
		}
	}

	private int sceneId() {
		BaseScene scene = SceneManager.getCurrentScene();
		// Pop-ups are child scenes, so following getChildScene while it is a BaseScene gives the
		// topmost one; a child of another type ends the walk.
		while (scene.getChildScene() instanceof BaseScene) {
			scene = (BaseScene) scene.getChildScene();
		}
		return scene.getSceneId();
	}

	/**
	 * J21, from the map after the tutorial: signing in to the social stand-in (1002) loads the
	 * friends' setups from the game server; a friend is selected (1005) and a slot bought (1004); the
	 * friend goes with the player into a mission, and its cooldown afterwards is sped up (1003).
	 */
	@Test
	public void backupAlliesFromFriends() {
		data.clearPending();
		data.getPlayerProfile().getProgressSaver().setTutorialState(1);
		SceneManager.showSceneById(17);
		game.waitSeconds(5);
		openBackups();
		BackupGroup backups = data.getPlayerProfile().getSettingsSaver();
		// The sign-in card is captured before the tap, because the text checked later is the card
		// as it was before signing in.
		String signInCard = game.screen();
		int cash = data.getMinCount();
		game.tap(444, 185); // sign in
		// Up to 30 half-seconds (15 s) pass until scene 23 shows the first friend's quoted name,
		// which means the friends' setups have loaded.
		for (int i = 0; i < 30 && !(sceneId() == 23 && game.screen().contains("\"Kim\"")); i++) {
			game.waitSeconds(0.5f);
		}
		// The amount on the card is derived from the cash sign-in paid: if cash went from 200 to
		// 300, the card must contain "sign in & get       100" followed by a quote.
		assertTrue(signInCard.contains("sign in & get       " + (data.getMinCount() - cash) + "\"")); // the card shows what signing in paid
		game.tap(124, 260); // select the first card
		CarSetup kim = backups.getSelectedBackup();
		assertEquals("Kim", kim.getName());
		cash = data.getMinCount();
		// The slot count is read before and after the unlock, so the tap must add exactly one slot
		// and must cost cash.
		int slots = slotsShown();
		game.tap(284, 258); // unlock a slot
		assertTrue(data.getMinCount() < cash);
		assertEquals(slots + 1, slotsShown());
		assertTrue(game.screen().contains("\"Alex\"")); // the slot bought shows one more friend

		game.back();
		game.back();
		game.waitSeconds(1);
		// Backing out to the map can leave the daily login pop-up, scene 85, on top; it must be
		// claimed before the map points can be tapped.
		if (sceneId() == 85) {
			game.tap(284, 247); // claim the daily login reward the map shows
			game.waitSeconds(2);
		}
		game.tapArea("MapPoint", 0);
		game.tapArea("StateButton", 1); // play
		// Up to 40 half-seconds (20 s) pass until the mission scene 10 exists and is ready.
		for (int i = 0; i < 40 && !(sceneId() == 10 && ((GameScene) SceneManager.getScene(10)).isReady()); i++) {
			game.waitSeconds(0.5f);
		}
		// Starting the mission uses up the selection, and the friend's cooldown starts, so its
		// record time is above 0.
		assertNull(backups.getSelectedBackup());
		assertTrue(kim.getRecordTime() > 0);
		SceneManager.showSceneById(17);
		game.waitSeconds(2);
		if (sceneId() == 68) {
			game.back(); // the bank promotion that the running pack sale brings
			game.waitSeconds(1);
		}
		openBackups();
		// Exactly the speed-up cost is added first, so cash covers it. The tap must then take that
		// cost off and clear the cooldown to 0.
		data.addBonusPoints(kim.getRecordCount());
		cash = data.getMinCount();
		game.tap(124, 260); // speed up the first card
		assertEquals(cash - kim.getRecordCount(), data.getMinCount());
		assertEquals(0, kim.getRecordTime());
	}

	/** The slots the backup tab's "friends: n/slots" shows. */
	private int slotsShown() {
		// The second group is the slot count: "friends: 1/3" gives 3. If the text is missing, the
		// assertTrue fails the test.
		Matcher m = Pattern.compile("friends: \\d+/(\\d+)").matcher(game.screen());
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	/** The map's equip button, then the backup tab. */
	private void openBackups() {
		// The equip button opens the equipment scene, and the second tap switches it to the backup
		// tab, scene 23.
		game.tap(524, 288);
		game.waitSeconds(1);
		game.tap(270, 55);
		game.waitSeconds(1);
		assertEquals(23, sceneId());
	}

	/** J44: a request that needs sign-in signs in; the server's account id answers it and shows in options. */
	@Test
	public void accountIdFromServer() {
		List<String> answers = new ArrayList<>();
		// Passing true lets the request sign in; the id must come back once, be all digits, and be
		// shown as the player name and on the options scene 28.
		data.getSaveSlot().requestAccount(answers::add, true);
		waitFor(() -> !answers.isEmpty());
		String id = data.getSaveSlot().getAccountId();
		assertTrue(id.matches("\\d+"));
		assertEquals(List.of(id), answers);
		assertEquals(id, game.getActivity().getGameRef().getPlayerName());
		SceneManager.getScene(28).setResultCode(17);
		SceneManager.showSceneById(28);
		game.waitSeconds(1);
		assertTrue(game.screen().contains("text \"" + id + "\""));
	}

	/** J44 rules: signed out nothing is asked; the server keeps the id; the same name again is answered from the save. */
	@Test
	public void accountSyncRules() {
		List<String> none = new ArrayList<>();
		// With false and no sign-in nothing is asked: after 2 s no answer has come and no id is
		// stored.
		data.getSaveSlot().requestAccount(none::add, false);
		game.waitSeconds(2);
		assertTrue(none.isEmpty());
		assertNull(data.getSaveSlot().getAccountId());

		String id = signInForAccount();
		List<String> named = new ArrayList<>();
		data.getSaveSlot().requestAccount(named::add, true);
		waitFor(() -> !named.isEmpty());
		assertEquals(List.of(id), named);
		List<String> again = new ArrayList<>();
		// No waitFor here: the third request must be answered at once, from the id already saved.
		data.getSaveSlot().requestAccount(again::add, true);
		assertEquals(List.of(id), again);
	}

	/** J43: sign-in gives the local player; a submitted score comes back in the top scores. */
	@Test
	public void signInAndLeaderboard() {
		GSActivity activity = game.getActivity();
		assertFalse(activity.isSignedIn());
		signIn();
		assertTrue(activity.isSignedIn());

		List<LeaderboardScore> top = new ArrayList<>();
		// TopScores collects only the top-scores callback; the other callbacks are ignored.
		activity.setLeaderboardListener(new TopScores(top));
		activity.submitScore("lb_kills", 1234);
		activity.loadTopScores("lb_kills", 10);
		// One second of game time covers both the submit and the load, after which exactly one
		// entry, 1234 by the local player, must come back.
		game.waitSeconds(1);
		assertEquals(1, top.size());
		assertEquals(1234, top.get(0).getRawScore());
		assertEquals(activity.getDisplayName(), top.get(0).getScoreHolderDisplayName());
	}

	/** J43 rules: a score sent signed out, or not above zero, is not recorded. */
	@Test
	public void scoresNotRecorded() {
		GSActivity activity = game.getActivity();
		// 500 is sent before sign-in and 0 after it, so neither is recorded and the board stays
		// empty.
		activity.submitScore("lb_kills", 500);
		signIn();
		activity.submitScore("lb_kills", 0);
		List<LeaderboardScore> top = new ArrayList<>();
		activity.setLeaderboardListener(new TopScores(top));
		activity.loadTopScores("lb_kills", 10);
		game.waitSeconds(1);
		assertTrue(top.isEmpty());
	}

	/** J42: sign-in saves the progress to the cloud; on a device behind it, restore brings it back. */
	@Test
	public void cloudSaveAndRestore() {
		data.addCoins(500);
		signIn();
		// The coins the cloud save holds, read right after sign-in saved them.
		int saved = data.getMaxCount();
		// this device now holds older data than the cloud
		data.getCoinSaver().setServerTimestamp(0);
		data.addCoins(-500);

		// Opening cloud save leads through scenes 65 and 69, and each tap moves on one step; the
		// last step returns to the map with the saved coins.
		CloudSaveManager.getInstance().open();
		game.waitSeconds(2);
		assertEquals(65, sceneId());
		game.tap(320, 273);
		game.waitSeconds(1);
		assertEquals(69, sceneId());
		game.tap(320, 247);
		game.waitSeconds(2);
		assertEquals(saved, data.getMaxCount());
		assertEquals(17, sceneId());
	}

	/** J42 rules: cloud data that is not ahead of this device offers no restore. */
	@Test
	public void noRestoreWhenLocalAhead() {
		data.addCoins(500);
		signIn();
		data.getCoinSaver().setServerTimestamp(0);
		// The 100 coins added after the save put this device ahead, so opening cloud save leaves
		// the map as it was.
		data.addCoins(100);
		CloudSaveManager.getInstance().open();
		game.waitSeconds(2);
		assertEquals(17, sceneId());
	}

	/**
	 * J25: the start fetches the event from the server; after the tutorial the map's event button
	 * opens it with the server's ranking rewards; Play starts its mission, whose kills give a ranked score.
	 */
	@Test
	public void eventPlayScoreAndRank() {
		GameEventManager event = data.getQuestManager().getRoot();
		// A running countdown shows that the event was fetched at startup.
		assertTrue(event.getCountDownTask().isRunning());
		// the tutorial's end as the game saves it
		data.clearPending();
		data.getPlayerProfile().getProgressSaver().setTutorialState(1);
		SceneManager.showSceneById(17);
		game.waitSeconds(5);
		// the event button, beside the moved free-stuff button
		game.tap(121, 142);
		game.waitSeconds(1);
		assertEquals(60, sceneId());
		// The ranking rewards come from the server, and "11-100" is one of their rank ranges as
		// shown.
		assertTrue(game.screen().contains("text \"11-100\""));
		// Sign-in comes before Play, so the event score can be posted under an account.
		signInForAccount();
		// the play button
		game.tap(520, 300);
		game.waitSeconds(8);
		// the mission (its backup offer may lie on top)
		waitFor(() -> SceneManager.getCurrentScene().getSceneId() == 10);
		assertEquals(10, SceneManager.getCurrentScene().getSceneId());
		// chapter 2 holds the event missions
		assertEquals(2, MissionWorld.getInstance().getCurrentIndex());
		assertEquals(event, data.getQuestManager().getCurrent());

		// Five kill hooks make the event score 5, which must be the one entry on the board, ranked
		// 1 and marked as the current player.
		for (int i = 0; i < 5; i++) {
			QuestTracker.onKillCount(i);
		}
		// With false the board is fetched from the server, so the entries are waited for.
		EventPostScoreUtil board = event.fetchLeaderboard(false);
		waitFor(() -> board.hasLeaderboardEntries());
		assertEquals(1, board.getRank());
		assertEquals(1, board.getLeaderboardEntries().size);
		assertEquals(5, board.getLeaderboardEntries().get(0).getScore());
		assertTrue(board.getLeaderboardEntries().get(0).isCurrentPlayer());
	}

	/** J25 rules: with no score yet nothing is posted, so the player is not on the board. */
	@Test
	public void noScoreNotRanked() {
		signInForAccount();
		GameEventManager event = data.getQuestManager().getRoot();
		// Setting the event as current without any kills leaves it with no score to post.
		data.getQuestManager().setCurrent(event);
		EventPostScoreUtil board = event.fetchLeaderboard(false);
		// Here getLeaderboardSize is compared with a fetch status: the wait ends once it reports
		// STATUS_SUCCESS, after which the rank must be 0 and the board empty.
		waitFor(() -> board.getLeaderboardSize() == FetchTask.STATUS_SUCCESS);
		assertEquals(FetchTask.STATUS_SUCCESS, board.getLeaderboardSize());
		assertEquals(0, board.getRank());
		assertFalse(board.hasLeaderboardEntries());
	}

	/** J38: a purchase's log is queued and sent to the server, which clears it. */
	@Test
	public void purchaseLogSent() throws Exception {
		PurchaseItem pack = (PurchaseItem) data.getPlayerProfile().getScoreSaver().getChild(0);
		// The result callback for the first pack's subtitle queues a purchase log; the log is
		// empty again once the server has taken it.
		RewardedAdHelper.getCallback().onResult(pack.getSubtitle(), PurchaseInfoLog.create());
		StringData log = firstLog();
		assertFalse(log.getValue().isEmpty());
		waitFor(() -> log.getValue().isEmpty());
		assertEquals("", log.getValue());
	}

	/** J38 rules: a log the server did not take stays queued and goes out on the next check. */
	@Test
	public void purchaseLogKeptUntilSent() throws Exception {
		// The server is stopped before the purchase, so the send fails and the entry must stay
		// queued after 2 s.
		GameServerStub.stop();
		PurchaseItem pack = (PurchaseItem) data.getPlayerProfile().getScoreSaver().getChild(0);
		RewardedAdHelper.getCallback().onResult(pack.getSubtitle(), PurchaseInfoLog.create());
		game.waitSeconds(2);
		StringData log = firstLog();
		assertFalse(log.getValue().isEmpty());

		// start(0) returns the port the restarted server listens on; serverUrl is pointed at it
		// before checkAndPushIapLog2 sends the queued log.
		com.zensarel.game.zombieage3.utils.HttpPostTask.serverUrl = "http://127.0.0.1:" + GameServerStub.start(0) + "/";
		data.getRecordSaver().checkAndPushIapLog2();
		waitFor(() -> log.getValue().isEmpty());
		assertEquals("", log.getValue());
	}

	/** J38: the start fetches the pack sale the server holds; it is applied to its packs and the map shows its badge. */
	@Test
	public void serverPackSaleShowsOnMap() {
		// the start asks for the server time, then for the sales
		waitFor(() -> data.getPlayerProfile().getScoreSaver().hasPendingReward());
		// Pack 1 must carry the server's 50 percent sale.
		assertEquals(50, data.getPlayerProfile().getScoreSaver().getPackById(1).getDiscountPercent());

		SceneManager.showSceneById(17);
		game.waitSeconds(1);
		IEntity map = SceneManager.getScene(17);
		boolean badge = false;
		// Only the map's direct children are searched: a Sprite whose region is the same instance
		// TextureCache gives for s_sale_off.png counts only if it is visible and fully opaque.
		for (int i = 0; i < map.getChildCount(); i++) {
			IEntity child = map.getChildByIndex(i);
			badge |= child instanceof Sprite && ((Sprite) child).getTextureRegion() == TextureCache.getRegion("s_sale_off.png")
					&& child.isVisible() && child.getAlpha() == 1;
		}
		assertTrue(badge);
	}

	private StringData firstLog() {
		// The queued purchase logs sit in the record saver's first child, under that child's
		// second child; the first entry there is the one checked.
		DataGroup list = (DataGroup) ((DataGroup) data.getRecordSaver().getChild(0)).getChild(1);
		return (StringData) list.getChild(0);
	}

	/**
	 * Collects the entries of onTopScores into the given list; the other callbacks do nothing.
	 */
	private static class TopScores implements GSActivity.LeaderboardListener {
		private final List<LeaderboardScore> out;

		TopScores(List<LeaderboardScore> out) {
			this.out = out;
		}

		@Override
		public void onTopScores(LeaderboardScoreBuffer scores) {
			for (int i = 0; i < scores.getCount(); i++) {
				out.add(scores.get(i));
			}
		}

		@Override
		public void onPlayerScore(LeaderboardScore score, long rank) {
		}

		@Override
		public void onPlayerScoreError() {
		}

		@Override
		public void onScores(LeaderboardScoreBuffer scores, boolean exit) {
		}

		@Override
		public void onRequestResult(boolean exit) {
		}

		@Override
		public void onError() {
		}
	}
}
