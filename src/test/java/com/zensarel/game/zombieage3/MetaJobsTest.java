/*
 * Robolectric tests of the game's side screens and server-backed features, tapping fixed points of
 * the 640x360 landscape layout. Before each test the playing flag and the server-time fetch state
 * are reset, then a new GameDriver is built. Tests whose names start with "server" stop
 * GameServerStub before the startup wait, so the game starts with no server reachable. openFromMap
 * opens a scene as the map's buttons do. waitFor polls with real sleeps, because server requests
 * finish on real threads while the game itself only moves when the driver steps it.
 */
package com.zensarel.game.zombieage3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.utils.GameOptions;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.datasaver.GameEnergyGroup;
import com.zensarel.game.zombieage3.datasaver.TimerDataSaver;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.ServerTimeTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import gameserver.GameServerStub;

/**
 * J29 lucky slot, J32 gift codes, J33 energy refill, J41 options, J47 credits, J48 rate-us and
 * new-version prompts, J49 server time and offline handling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MetaJobsTest {
	private GameDriver game;
	@Rule
	public TestName test = new TestName();

	@Before
	public void start() throws Exception {
		// a fresh process: no server time known and no request in flight
		GameData.setPlayingFlag(true);
		ServerTimeTask.resetFetching();
		game = new GameDriver();
		// J49: the server is down while the game starts, so no day is running yet
		if (test.getMethodName().startsWith("server")) {
			// Stopping the server before the ten-second wait makes the startup's requests fail.
			GameServerStub.stop();
		}
		game.waitSeconds(10);
	}

	@After
	public void quit() {
		game.quit();
	}

	private static int cash() {
		return GameData.getInstance().getMinCount();
	}

	/** Opens a scene from the map the way the map's buttons do. */
	private void openFromMap(int sceneId) {
		// Result code 17 is set before the show, as the map buttons do.
		SceneManager.getScene(sceneId).setResultCode(17);
		SceneManager.showSceneById(sceneId);
		game.waitSeconds(2);
	}

	/** The y of the shown text, from the screen listing. */
	private float textY(String text) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("text \"" + java.util.regex.Pattern.quote(text)
				+ "\" at -?\\d+,(-?\\d+)").matcher(game.screen());
		assertTrue(m.find());
		return Float.parseFloat(m.group(1));
	}

	/** Taps the gift-code pad's keys for the digits, then the claim button. */
	private void sendCode(String code) {
		for (char c : code.toCharArray()) {
			// Digits 1 to 9 map to keys 0 to 8 and '0' maps to key 9, on a grid three keys wide,
			// 46 apart in x and 28 in y. For example, '5' is key 4, in column 1 and row 1, so the
			// tap goes to (350, 151). '0' is key 9, in column 0 and row 3, at (304, 207).
			int key = c == '0' ? 9 : c - '1';
			game.tap(304 + 46 * (key % 3), 123 + 28 * (key / 3));
		}
		game.tap(320, 273);
		// Waits until the waiting text is no longer listed, meaning the server's reply has been
		// handled.
		waitFor(() -> !game.screen().contains("\"" + RES.giftcode_wait + "\""));
		game.waitSeconds(1);
	}

	/**
	 * The server requests run on real threads that the driver's settle can miss for a moment, so
	 * the game is stepped a little at a time, with some wall time, until the condition holds.
	 */
	private void waitFor(java.util.function.BooleanSupplier condition) {
		// At most 100 rounds of 50 ms real time plus 0.1 s game time, so about 5 s real and 10 s
		// game. It returns quietly on timeout, and the caller's assertions report the failure.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			game.waitSeconds(0.1f);
		}
	}

	@Test
	public void luckySlotFreeSpinPaysRewardAndRestartsTimer() {
		openFromMap(18);
		// The count goes from 1 before the spin to 0 after it.
		assertEquals(1, GameData.getInstance().getPlayerProfile().getProgressSaver().getCoinRewardCount());
		int coins = GameData.getInstance().getMaxCount();
		// Seeding MathUtils.random fixes the spin's outcome; with seed 1 the prize is 100 coins.
		// The 14-second wait covers the spin.
		MathUtils.random.setSeed(1);
		game.tap(277, 180); // spin
		game.waitSeconds(14);
		assertEquals(0, GameData.getInstance().getPlayerProfile().getProgressSaver().getCoinRewardCount());
		assertTrue(game.screen().contains("free spin in"));
		assertEquals(38, game.topSceneId());
		// a coin prize, paid in coins
		assertTrue(game.screen().contains("you won 100 coins"));
		assertEquals(coins + 100, GameData.getInstance().getMaxCount());
	}

	@Test
	public void luckySlotItemPrizeAddsToOwnedItems() {
		openFromMap(18);
		GameData.getInstance().getItemBag().getItem(2).addValue(2);
		MathUtils.random.setSeed(2); // the free spin's prize is three of item 2
		game.tap(277, 180); // spin
		game.waitSeconds(14);
		// 2 added above plus the 3 won gives 5, so item 2 starts at zero here.
		assertEquals(5, GameData.getInstance().getItemBag().getItem(2).getValue());
	}

	@Test
	public void luckySlotPaidSpinChargesOnlyWhenAffordable() {
		GameData.getInstance().getPlayerProfile().getProgressSaver().hasCoinReward(true);
		openFromMap(18);
		game.tap(277, 180);
		game.waitSeconds(1);
		// With 10 cash the spin is not affordable, so scene 55 opens and the cash stays at 10.
		assertEquals(55, game.topSceneId());
		assertEquals(10, cash());
		game.back();
		game.waitSeconds(1);
		GameData.getInstance().addBonusPoints(200);
		game.tap(277, 180);
		game.waitSeconds(1);
		// 10 + 200 = 210, and 110 remains after the spin, so a paid spin costs 100.
		assertEquals(110, cash());
	}

	@Test
	public void giftCodeRedeemPaysReward() {
		openFromMap(28);
		game.tap(492, 202); // redeem
		game.waitSeconds(1);
		assertEquals(40, game.topSceneId());
		sendCode("1234567");
		assertEquals(61, game.topSceneId());
		// Cash goes from its starting 10 to 60, so the code pays 50.
		assertEquals(60, cash());
	}

	@Test
	public void giftCodeUsedOrWrongIsRefusedAndRepeatsLockOut() {
		openFromMap(28);
		game.tap(492, 202);
		game.waitSeconds(1);
		sendCode("1234567");
		game.back();
		game.waitSeconds(1);
		// The same code a second time pays nothing and shows the failure text.
		sendCode("1234567");
		assertEquals(60, cash());
		assertTrue(game.screen().contains(RES.giftcode_failed));
		TimerDataSaver saver = GameData.getInstance().getPlayerProfile().getCoinSaver();
		for (int i = 0; i < 5; i++) {
			sendCode("1111111");
		}
		// After five wrong codes the coin saver records a claim time.
		assertTrue(saver.getLastClaimTime() > 0);
		sendCode("7654321");
		assertEquals(60, cash());
		// A different code is then refused too: the cash stays at 60 and the pad (40) stays open.
		assertEquals(40, game.topSceneId());
	}

	@Test
	public void noEnergyRefillSpendsCashAndRefills() {
		// the server's status value switches the energy on; the stand-in leaves it off
		GameData.setStatValue(1);
		GameEnergyGroup energy = GameData.getInstance().getPlayerProfile().getLevelSaver().getRecord();
		for (int i = 0; i < 5; i++) {
			assertTrue(energy.consumeEnergy());
		}
		// Five uses succeed and the sixth fails, so a full store holds 5 energy here.
		assertFalse(energy.consumeEnergy());
		int cost = energy.getRefillCost();
		// The no-energy scene is shown as a child of the current scene.
		SceneManager.getSceneByClass(com.zensarel.game.zombieage3.scene.NoEnergyScene.class)
				.showChildSceneWithCallback((BaseScene) game.getEngine().getScene(), false, null);
		game.waitSeconds(1);
		assertEquals(76, game.topSceneId());
		game.tap(320, 247); // okay
		game.waitSeconds(1);
		// The refill takes its cost from the starting 10 cash and fills the energy.
		assertEquals(10 - cost, cash());
		assertTrue(energy.isFull());
		assertEquals(17, game.topSceneId());
	}

	@Test
	public void optionsTogglesPersistAndLanguageRestarts() {
		openFromMap(28);
		game.tap(196, 129); // sound
		game.tap(196, 159); // music
		assertFalse(SoundManager.isSoundEnabled());
		assertFalse(SoundManager.isMusicEnabled());
		// GameOptions is created again from the activity to check that the toggles were stored,
		// not only changed in SoundManager.
		GameOptions saved = GameOptions.create(game.getActivity());
		assertFalse(saved.isSoundEnabled());
		assertFalse(saved.isMusicEnabled());
		game.tap(196, 219); // local notification
		// The local-notification toggle is read back through getLevelSaver().isSoundEnabled().
		assertFalse(GameData.getInstance().getPlayerProfile().getLevelSaver().isSoundEnabled());
		game.tap(216, 189); // hd graphic
		game.waitSeconds(1);
		assertEquals(43, game.topSceneId());
		// Back cancels the HD confirmation (43), so no restart happens here.
		game.back();
		game.waitSeconds(1);
		game.tap(204, 249); // language
		game.waitSeconds(1);
		assertEquals(80, game.topSceneId());
		game.tap(254, 99); // second flag
		game.tap(320, 273); // select
		game.waitSeconds(1);
		assertEquals(43, game.topSceneId());
		// The old activity is kept so the restart can be seen: it finishes, and the driver then
		// hands out a different one.
		MainActivity before = game.getActivity();
		game.tap(320, 247); // okay
		game.waitSeconds(1);
		assertTrue(before.isFinishing());
		assertNotSame(before, game.getActivity()); // the restarted game goes on
		assertEquals(17, game.topSceneId());
		// The second flag selects French, which the restarted game reports.
		assertEquals(MultiLanguageManager.Language.FR, game.getActivity().getGameRef().getLanguage());
	}

	/** J41 + J01: HD graphics turned on in the options; the restart loads the 2x art and shows the map. */
	@Test
	public void hdGraphicsRestartShowsMap() throws Exception {
		openFromMap(28);
		game.tap(216, 189); // hd graphic
		game.waitSeconds(1);
		MainActivity before = game.getActivity();
		game.tap(320, 247); // okay
		game.waitSeconds(10);
		assertNotSame(before, game.getActivity()); // the restarted game goes on
		assertTrue(game.getActivity().getGameRef().isAutoSave());
		assertEquals(17, game.topSceneId());
		// With HD on, the camera height after the restart is 640.
		assertEquals(640, game.getEngine().getCamera().getHeight(), 0);
	}

	@Test
	public void creditsTabScrolls() {
		openFromMap(28);
		game.tap(150, 55); // credits tab
		game.waitSeconds(1);
		assertEquals(27, game.topSceneId());
		float y = textY(RES.credit_copyright);
		game.waitSeconds(4);
		assertTrue(textY(RES.credit_copyright) < y);
	}

	@Test
	public void rateUsMarksRatedAndNewVersionSendsToStore() {
		BaseScene map = (BaseScene) game.getEngine().getScene();
		// Scene 34 is attached straight over the map as a child, without going through the map's
		// own pop-up queue.
		SceneManager.getScene(34).attachChildScene(map, false, true, null);
		game.waitSeconds(1);
		assertEquals(34, game.topSceneId());
		game.tap(320, 247); // okay
		game.waitSeconds(1);
		assertTrue(GameData.getInstance().getPlayerProfile().getProfileSaver().isRated());
		assertEquals(Intent.ACTION_VIEW, shadowOf(game.getActivity()).getNextStartedActivity().getAction());
		// Rating opens a store view but leaves the game running; the update prompt below finishes
		// the activity.
		assertFalse(game.getActivity().isFinishing());

		SceneManager.getScene(77).attachChildScene(map, false, true, null);
		game.waitSeconds(1);
		game.back();
		// Back does not close the new-version prompt (77).
		assertEquals(77, game.topSceneId());
		game.tap(284, 247); // update
		game.waitSeconds(1);
		assertTrue(game.getActivity().isFinishing());
		assertEquals(Intent.ACTION_VIEW, shadowOf(game.getActivity()).getNextStartedActivity().getAction());
	}

	@Test
	public void serverTimeIsFetchedWhileGoalsWait() throws Exception {
		// This test's name starts with "server", so the server was stopped at startup. start(0)
		// brings it back on a free port, which it returns, and the requests are pointed there.
		com.zensarel.game.zombieage3.utils.HttpPostTask.serverUrl = "http://127.0.0.1:" + GameServerStub.start(0) + "/";
		SceneManager.getScene(25).setResultCode(17);
		SceneManager.showSceneById(25);
		// Without a server time the goals screen shows scene 33 at once while the time is fetched.
		assertEquals(33, game.topSceneId());
		waitFor(() -> GameData.getInstance().getServerTime() > 0);
		game.waitSeconds(4);
		// The fetched time must be within 5 s of the real clock; the goals screen (25) then
		// replaces the waiting screen.
		assertTrue(Math.abs(GameData.getInstance().getServerTime() - System.currentTimeMillis()) < 5000);
		assertEquals(25, game.topSceneId());
	}

	@Test
	public void serverStoppedShowsConnectionError() {
		openFromMap(25);
		// After 11 seconds with no server, scene 33 stays up with the connection error, and the
		// server time stays 0.
		game.waitSeconds(11);
		assertEquals(33, game.topSceneId());
		assertTrue(game.screen().contains(RES.network_unable_to_connect));
		assertEquals(0, GameData.getInstance().getServerTime());
	}
}
