package com.zensarel.game.zombieage3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.data.MissionWorld;
import com.zensarel.game.zombieage3.datasaver.BikeTutGroup;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.handler.mission.MissionBikeRacing;
import com.zensarel.game.zombieage3.handler.mission.MissionSurvival;
import com.zensarel.game.zombieage3.utils.RES;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.andengine.entity.scene.Scene;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Mode jobs J09 (survival) and J10 (bike racing). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ModeJobsTest {
	/** The map lists three campaign points, then the survival point, then the racing point. */
	private static final int SURVIVAL_POINT = 3, RACING_POINT = 4;

	private GameDriver game;
	private GameData data;
	private MissionWorld world;

	@Before
	public void start() throws Exception {
		game = new GameDriver();
		game.waitSeconds(10);
		data = GameData.getInstance();
		world = MissionWorld.getInstance();
	}

	@After
	public void quit() {
		game.quit();
	}

	/** J09: survival runs MissionSurvival and starts a 3-hour cooldown, which cash ends through ResetCooldownScene. */
	@Test
	public void survivalRunThenResetCooldown() {
		returningPlayer();
		Mission survival = world.getFirstMission();
		int plays = data.getPlayerProfile().getProgressSaver().getPlayCount();
		tapArea("MapPoint", SURVIVAL_POINT);
		assertEquals(63, topSceneId());
		tapArea("StateButton", 1); // play
		loadMission();
		assertSame(survival, MissionManager.getInstance().getCurrentHandler().getStage());
		assertTrue(MissionManager.getInstance().getCurrentHandler() instanceof MissionSurvival);
		assertEquals(10, survival.getType());
		assertEquals(plays + 1, data.getPlayerProfile().getProgressSaver().getPlayCount());
		if (topSceneId() == 99) {
			tapArea("StateButton", 1); // no backup: the run starts
		}
		game.waitSeconds(5);
		assertTrue(world.getMissionReward(survival) > 10790000L);

		toMap();
		tapArea("MapPoint", SURVIVAL_POINT);
		tapArea("StateButton", 1); // play, while cooling down
		game.waitSeconds(1);
		assertEquals(88, topSceneId());
		data.addBonusPoints(1000);
		int cash = data.getMinCount();
		tapArea("StateButton", -1); // okay
		assertTrue(data.getMinCount() < cash);
		assertEquals(0, world.getMissionReward(survival));
		assertEquals(63, topSceneId());
		tapArea("StateButton", 1);
		assertEquals(26, sceneId());
	}

	/** J10: racing is locked without a bike; equip opens the bike shop; with a bike the race runs MissionBikeRacing until the rider falls. */
	@Test
	public void bikeRacingNeedsBike() {
		returningPlayer();
		BikeTutGroup bikeTutorial = data.getPlayerStats().getSubGroup();
		for (int step = BikeTutGroup.STEP_INTRO; step < BikeTutGroup.STEP_COMPLETE; step++) {
			bikeTutorial.completeStep(step); // a rider who did the bike tutorial before
		}
		assertNull(data.getItemCollection().getSelectedBike());
		tapArea("MapPoint", RACING_POINT);
		assertEquals(63, topSceneId());
		assertTrue(game.screen().contains(RES.bike_racing_locked.substring(0, 20)));
		tapArea("StateButton", 1); // equip
		assertEquals(86, sceneId());
		tapArea("StateButton", 1); // buy the free scooter
		assertEquals(0, data.getItemCollection().getSelectedBike().getId());
		tapArea("StateButton", 0); // back
		game.waitSeconds(1);
		assertEquals(63, topSceneId());
		tapArea("StateButton", 1); // play
		loadMission();
		ZombieSpawnHandler race = MissionManager.getInstance().getCurrentHandler();
		assertSame(world.getBonusMission(), race.getStage());
		assertTrue(race instanceof MissionBikeRacing);
		assertEquals(12, race.getStage().getType());
		game.waitSeconds(1);
		tapArea("StateButton", 1); // cancel the pre-race offer (J13)
		// The rider drives on through obstacles and zombies until a hit throws him off, then the failure screen shows.
		for (int i = 0; i < 30 && topSceneId() != 15; i++) {
			game.waitSeconds(2);
		}
		assertEquals(15, topSceneId());
		assertTrue(race.getKillProgress() > 0);
	}

	/** The first-run tutorial is over, so the map shows every point (the reveal dialog is tapped away). */
	private void returningPlayer() {
		data.clearPending();
		SceneManager.showSceneById(17);
		game.waitSeconds(5);
		game.tap(300, 200);
		game.waitSeconds(2);
	}

	/** Shows the map again and closes the daily login popup it may open. */
	private void toMap() {
		SceneManager.showSceneById(17);
		game.waitSeconds(3);
		if (topSceneId() == 85) {
			game.back();
		}
		assertEquals(17, topSceneId());
	}

	/** Waits on the loading scene until the game scene shows. */
	private void loadMission() {
		assertEquals(26, sceneId());
		for (int i = 0; i < 10 && sceneId() == 26; i++) {
			game.waitSeconds(2);
		}
		assertEquals(10, sceneId());
	}

	private int topSceneId() {
		Scene scene = game.getEngine().getScene();
		while (scene.getChildScene() != null) {
			scene = scene.getChildScene();
		}
		return ((BaseScene) scene).getSceneId();
	}

	private int sceneId() {
		return ((BaseScene) game.getEngine().getScene()).getSceneId();
	}

	/** Taps the centre of the index-th shown touch area of the given class that the screen lists (-1: the last). */
	private void tapArea(String name, int index) {
		Matcher m = Pattern.compile("area " + name + " at (-?\\d+),(-?\\d+) size (\\d+)x(\\d+)").matcher(game.screen());
		List<float[]> found = new ArrayList<>();
		while (m.find()) {
			found.add(new float[] {Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3)) / 2f,
					Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2f});
		}
		int i = index < 0 ? found.size() + index : index;
		assertTrue(name + " " + index + " shown", i >= 0 && i < found.size());
		game.tap(found.get(i)[0], found.get(i)[1]);
	}
}
