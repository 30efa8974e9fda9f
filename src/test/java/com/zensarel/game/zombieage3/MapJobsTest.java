/*
 * Robolectric tests of the map hub. Each test starts a fresh GameDriver, lets it run ten seconds
 * and quits it afterwards. They read the game's state in two ways: stack walks the engine's scene
 * and its chain of child scenes into ids joined by ">", and areas parses the driver's screen
 * listing into centre points that tap can hit. finishTutorial writes the tutorial as done into the
 * saved progress and shows the map again, so most tests begin from the normal hub rather than the
 * first run.
 */
package com.zensarel.game.zombieage3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.QuickSlots;
import com.zensarel.game.zombieage3.utils.RES;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.andengine.audio.music.Music;
import org.andengine.entity.scene.Scene;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J02-J06: the first-run tutorial on the map, the map hub's buttons, its pop-up queue, back key, pause and focus. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MapJobsTest {
	/**
	 * Matches listing lines of the form "  area KIND at X,Y size WxH", with two leading spaces.
	 * The kind may be empty, which areas("") relies on, and the position may be negative.
	 */
	private static final Pattern AREA = Pattern.compile("  area (\\S*) at (-?\\d+),(-?\\d+) size (\\d+)x(\\d+)");

	private GameDriver game;

	@Before
	public void start() throws Exception {
		game = new GameDriver();
		game.waitSeconds(10);
	}

	@After
	public void quit() {
		game.quit();
	}

	/** The scene ids from the engine's scene down its child scenes, e.g. "17>58". */
	private String stack() {
		StringBuilder out = new StringBuilder();
		for (Scene s = game.getEngine().getScene(); s != null; s = s.getChildScene()) {
			// Every scene in the chain is cast to BaseScene for its id; any other scene type would
			// fail the test with a ClassCastException.
			out.append(out.length() > 0 ? ">" : "").append(((BaseScene) s).getSceneId());
		}
		return out.toString();
	}

	/** Centres of the touch areas of one kind that the screen lists, in listing order. */
	private List<float[]> areas(String kind) {
		List<float[]> found = new ArrayList<float[]>();
		Matcher m = AREA.matcher(game.screen());
		while (m.find()) {
			if (m.group(1).equals(kind)) {
				// The centre is the corner plus half the size, in float, so odd sizes land on .5.
				// For example, "area MapPoint at 100,40 size 60x30" gives (130, 55).
				found.add(new float[] { Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2f,
						Integer.parseInt(m.group(3)) + Integer.parseInt(m.group(5)) / 2f });
			}
		}
		return found;
	}

	private void tap(float[] xy) {
		game.tap(xy[0], xy[1]);
		// The one-second wait lets a scene change finish before the caller checks stack().
		game.waitSeconds(1);
	}

	/** The tutorial's end as the game saves it, then the map shows again and plays its reveal. */
	private void finishTutorial() {
		GameData.getInstance().clearPending();
		GameData.getInstance().getPlayerProfile().getProgressSaver().setTutorialState(1);
		// Showing scene 17 again rebuilds the map with tutorial state 1; the ten seconds cover its
		// reveal.
		SceneManager.showSceneById(17);
		game.waitSeconds(10);
	}

	/** J02: the first map show offers only mission point 0 as the tutorial; its end is saved across restarts. */
	@Test
	public void firstRunTutorialOnTheMap() throws Exception {
		assertFalse(GameData.getInstance().isTutorialDone());
		String screen = game.screen();
		assertTrue(screen.contains("text \"" + RES.mission_tut_name + "\""));
		assertEquals(1, areas("MapPoint").size());
		assertEquals(0, areas("CardSlot").size());
		// the starter loadout: gun 0 alone, items 0, 3 and 8
		assertEquals(0, GameData.getInstance().getInventory().getSlotIndexOf(0));
		assertFalse(GameData.getInstance().getInventory().isSlotOccupied(1));
		assertFalse(GameData.getInstance().getInventory().isSlotOccupied(2));
		QuickSlots bag = GameData.getInstance().getItemBag();
		// Only the first three bag slots are compared, and in order, so the loadout must be
		// exactly items 0, 3 and 8 in that order.
		assertArrayEquals(new Object[] { bag.getItem(0), bag.getItem(3), bag.getItem(8) }, Arrays.copyOf(bag.getSlots(), 3));
		// the tutorial dialog blocks the quit confirmation
		game.back();
		assertEquals("17", stack());

		// the tutorial mission loads at once, without the mission detail pop-up; back does not stop it
		tap(areas("MapPoint").get(0));
		assertEquals("26", stack());
		game.back();
		assertEquals("26", stack());

		GameData.getInstance().clearPending();
		GameData.getInstance().getPlayerProfile().getProgressSaver().setTutorialState(1);
		// Quitting and building a new driver acts as a restart. The checks that follow expect five
		// map points and six side slots instead of one and none, so the saved tutorial state has
		// to be read back.
		game.quit();
		game = new GameDriver();
		game.waitSeconds(10);
		assertTrue(GameData.getInstance().isTutorialDone());
		assertEquals(5, areas("MapPoint").size());
		// the side buttons and the event button (the start fetched the running event)
		assertEquals(6, areas("CardSlot").size());
	}

	/** J03: each map button opens its scene, and back returns to the map. */
	@Test
	public void mapButtonsOpenTheirScenes() {
		finishTutorial();
		// 3 campaign points, survival and racing, each apart from the others and on screen
		Set<String> spots = new HashSet<String>();
		for (float[] xy : areas("MapPoint")) {
			assertTrue(xy[0] > 0 && xy[0] < RGame.CAMERA_WIDTH && xy[1] > 0 && xy[1] < RGame.CAMERA_HEIGHT);
			// Each centre becomes a string key, so two points sharing a centre would collapse into
			// one and fail the count of 5.
			spots.add(xy[0] + "," + xy[1]);
		}
		assertEquals(5, spots.size());
		// side: equip, goals, achievements, casino, event, free; header: options, cash, rank; a campaign point
		List<float[]> side = areas("CardSlot");
		// Each entry lines up with the scene id at the same index in opens. areas("") takes the
		// first area whose kind is empty.
		float[][] buttons = { side.get(0), side.get(1), side.get(2), side.get(3), side.get(4), side.get(5),
				areas("PressableSprite").get(0), areas("CoinCounterButton").get(0), areas("").get(0), areas("MapPoint").get(2) };
		// A campaign point is the only button whose scene opens as a child over the map ("17>63")
		// rather than replacing it.
		String[] opens = { "50", "25", "49", "18", "60", "39", "28", "29", "56", "17>63" };
		for (int i = 0; i < buttons.length; i++) {
			tap(buttons[i]);
			assertEquals(opens[i], stack());
			game.back();
			game.waitSeconds(1);
			// After closing a scene, the daily reward pop-up (85) can appear over the map; one
			// more back closes it before the map check.
			if (stack().equals("17>85")) {
				game.back();
			}
			// Passing opens[i] as the message shows which button failed to return to the map.
			assertEquals(opens[i], "17", stack());
		}
	}

	/** J04: the first normal map show opens the daily reward, only it; once claimed, the next show opens none. */
	@Test
	public void popupQueueStopsAtTheFirstPopup() {
		finishTutorial();
		SceneManager.showSceneById(17);
		game.waitSeconds(2);
		// After the second map show, the daily reward is the only child, and checkDailyReward
		// still gives 0 because it is unclaimed.
		assertEquals("17>85", stack());
		assertEquals(0, GameData.getInstance().getPlayerProfile().getQuests().getQuestSaver().checkDailyReward());

		game.back();
		// Closing the pop-up with back claims the reward, so checkDailyReward now gives -1 and the
		// next map show stacks nothing.
		assertEquals(-1, GameData.getInstance().getPlayerProfile().getQuests().getQuestSaver().checkDailyReward());
		SceneManager.showSceneById(17);
		game.waitSeconds(2);
		assertEquals("17", stack());
	}

	/** J05: back on the map opens the quit confirmation; back closes it; its exit button finishes the activity. */
	@Test
	public void backKeyOnTheMapConfirmsQuitting() {
		finishTutorial();
		game.back();
		game.waitSeconds(1);
		assertEquals("17>58", stack());
		game.back();
		assertEquals("17", stack());
		game.back();
		game.waitSeconds(1);
		// Checking isFinishing before the tap proves that the second StateButton, the exit, is
		// what finishes the activity.
		assertFalse(game.getActivity().isFinishing());
		tap(areas("StateButton").get(1));
		assertTrue(game.getActivity().isFinishing());
	}

	/** J06: the music plays once the window has focus; leaving pauses it and the activity, coming back resumes both. */
	@Test
	public void pauseResumeAndFocus() throws Exception {
		// SoundManager's music field is private, so it is read by reflection; get(null) works
		// because the field is static.
		java.lang.reflect.Field field = SoundManager.class.getDeclaredField("music");
		field.setAccessible(true);
		Music music = (Music) field.get(null);
		assertTrue(music.isPlaying());
		game.leave();
		assertFalse(music.isPlaying());
		assertFalse(RGame.mActive);
		game.comeBack();
		assertTrue(RGame.mActive);
		assertTrue(music.isPlaying());
	}
}
