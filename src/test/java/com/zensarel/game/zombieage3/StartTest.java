/*
 * Starts the game under Robolectric on a 640 by 360 dp landscape screen, has GameDriver wait ten
 * seconds, then checks the engine's scene id and that screen() contains the map point area. Each
 * test gets a new GameDriver, which is quit afterwards.
 */
package com.zensarel.game.zombieage3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zensarel.game.fw.scene.BaseScene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J01: the app starts with the splash, loads behind the loading scene, then shows the map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class StartTest {
	private GameDriver game;

	@Before
	public void start() throws Exception {
		game = new GameDriver();
	}

	@After
	public void quit() {
		game.quit();
	}

	@Test
	public void splashThenLoadingThenMap() {
		game.waitSeconds(10);
		assertEquals(17, ((BaseScene) game.getEngine().getScene()).getSceneId());
		assertTrue(game.screen().contains("area MapPoint"));
	}
}
