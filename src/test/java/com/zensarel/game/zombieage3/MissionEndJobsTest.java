/*
 * Robolectric tests that play the game through GameDriver up to the end of a mission or a race,
 * then check which scene is on top, the coin and cash totals, the hired bike and the map camera.
 * Each test gets a new driver that has run for ten seconds, with the saved progress set so the
 * tutorial counts as over. The private helpers startMission and startRace bring a run to a known
 * point. waitForTop polls the top scene id and asserts it. MathUtils.random is seeded right before
 * a roll so that the game's random choice comes out the same on every run.
 */
package com.zensarel.game.zombieage3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.zombieage3.actor.GunnerActor;
import com.zensarel.game.zombieage3.actor.Zombie;
import com.zensarel.game.zombieage3.data.Bike;
import com.zensarel.game.zombieage3.data.BikeRepository;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.datasaver.BikeTutGroup;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.scene.GameScene;
import com.zensarel.game.zombieage3.utils.TimeUtils;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Mission endings: J16 failure screen, J15 rate-us after a win, J13 hired bike before a race, J10 a race's
 * coins, J14 revive offer after a death, and the map after a race quit from pause. The tutorial is over as the game saves it
 * (GameData.clearPending, then the tutorial state the first helicopter pickup saves); the revive offer also needs
 * the later tutorials done (profile flags 7 and 11).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MissionEndJobsTest {
	/** The map lists three campaign points, then the survival point, then the racing point. */
	private static final int RACING_POINT = 4;

	/**
	 * One driver per test: start creates it and quit ends it, so no scene state carries from one
	 * test to the next.
	 */
	private GameDriver game;

	@Before
	public void start() throws Exception {
		game = new GameDriver();
		// The game runs ten seconds of startup before its saved data is changed below.
		game.waitSeconds(10);
		// The order matters: clearPending runs first, then the tutorial state is written, which
		// leaves the profile as the class comment describes.
		GameData.getInstance().clearPending();
		GameData.getInstance().getPlayerProfile().getProgressSaver().setTutorialState(1);
	}

	@After
	public void quit() {
		game.quit();
	}

	/** J16: a hero killed in a campaign mission ends on the failure screen with the run's result panel. */
	@Test
	public void missionFailedScreen() {
		startMission();
		// Nothing steers or fires after the start, so within 40 seconds the run can only end in
		// the hero's death.
		waitForTop(15, 40);
		// The base scene is still the game scene (10); the failure screen (15) is the one on top
		// of it.
		assertEquals(10, game.sceneId());
		assertTrue(game.screen().contains("MissionFailedScene2 id 15"));
	}

	/** J15: after five plays a won mission opens rate-us over the result screen when the roll allows it. */
	@Test
	public void rateUsAfterWin() {
		// Five increases to the saved play count put the player past the five plays that the
		// rate-us rule needs.
		for (int i = 0; i < 5; i++) {
			GameData.getInstance().getPlayerProfile().getProgressSaver().increase();
		}
		startMission();
		MathUtils.random.setSeed(1); // a roll below 4 of 0..10
		((GameScene) SceneManager.getScene(10)).startFinishSequence(MissionManager.getInstance().getCurrentHandler());
		waitForTop(34, 5);
		// Rate-us (34) is on top, while the engine scene's child is still the result screen (16).
		assertEquals(16, ((BaseScene) game.getEngine().getScene().getChildScene()).getSceneId());
	}

	/** J13: a race starts behind the offer to rent a bike the rider does not own; hiring it starts the race on it. */
	@Test
	public void raceOffersHiredBike() {
		startRace();
		// Scene 90 is the offer to hire a bike, which blocks the race until it is answered.
		assertEquals(90, game.topSceneId());
		BikeRepository bikes = GameData.getInstance().getItemCollection();
		game.tapArea("StateButton", 2); // hire: the rewarded video plays
		game.waitSeconds(2);
		assertEquals(10, game.topSceneId());
		Bike hired = bikes.getActiveBike();
		// The active bike is neither the selected scooter nor one with stars, so it has to be the
		// hired one.
		assertTrue(hired != bikes.getSelectedBike() && !hired.hasStars());
		// The hero's max energy equals the hired bike's HP, which shows that the race runs on that
		// bike.
		assertEquals(hired.getCurrentHp(), ((GameScene) SceneManager.getScene(10)).getHero().getMaxEnergy());
		assertTrue(RGame.getContext().getCamera().getXMin() > 0); // the rider drives on
	}

	/** J10: a race's reward is paid in the coins its failure screen shows; cash stays as it was. */
	@Test
	public void raceRewardInCoins() {
		startRace();
		game.tapArea("StateButton", 1); // cancel the offer
		// Both totals are read after the offer is closed and before the rider falls, so the
		// difference counts only this race's reward.
		int coins = GameData.getInstance().getMaxCount();
		int cash = GameData.getInstance().getMinCount();
		// This allows up to 120 seconds for the rider to fall and the failure screen (15) to show.
		waitForTop(15, 120);
		game.waitSeconds(2);
		int earned = GameData.getInstance().getMaxCount() - coins;
		assertTrue(earned > 0);
		assertTrue(game.screen().contains("text \"" + TimeUtils.formatWithCommas(earned) + "\"")); // the failure screen's coin figure
		game.tapArea("StateButton", 1); // the x3 coin video
		game.waitSeconds(2);
		// The x3 video makes the race pay three times its earnings in total, for example 200 coins
		// plus 3 × 50 gives 350, and cash does not change.
		assertEquals(coins + 3 * earned, GameData.getInstance().getMaxCount());
		assertEquals(cash, GameData.getInstance().getMinCount());
	}

	/** J10: the bike rams a zombie in its lane at speed: the zombie is hurt and thrown out of the bike's way. */
	@Test
	public void bikeBumpThrowsZombie() {
		startRace();
		game.tapArea("StateButton", 1); // cancel the offer
		GunnerActor rider = ((GameScene) SceneManager.getScene(10)).getHero();
		Zombie zombie = null;
		// This polls every 0.1 seconds, for at most ten seconds, until some zombie is near the
		// rider.
		for (int i = 0; i < 100 && zombie == null; i++) {
			game.waitSeconds(0.1f);
			zombie = game.nearestZombie(rider);
		}
		// The zombie is placed 60 units ahead at the rider's height, which is inside the bike's
		// lane.
		zombie.setPosition(rider.getX() + 60, rider.getY()); // just ahead in the bike's lane
		game.waitSeconds(0.1f);
		assertTrue(zombie.getCurrentHp() < zombie.getMaxHealth());
		// The zombie's left bound must end up beyond the bump box, which reaches 90 scaled units
		// past the rider.
		assertTrue(zombie.getBounds()[0] > rider.getX() + 90 * RGame.SCALE_FACTOR); // past the bike's bump box
	}

	/** J14: after the tutorials a death opens the timed revive offer; when it runs out the mission fails. */
	@Test
	public void deathOffersRevive() {
		// Turning off profile flags 7 and 11 marks the later tutorials as done, which the revive
		// offer requires.
		GameData.getInstance().getPlayerStats().setSlotEnabled(7, false);
		GameData.getInstance().getPlayerStats().setSlotEnabled(11, false);
		startMission();
		waitForTop(83, 40);
		assertTrue(game.screen().contains("dont die on me"));
		// The revive offer is left unanswered, so within 15 seconds its timer runs out and the
		// failure screen takes over.
		waitForTop(15, 15);
	}

	/** After a race quit from pause the map is no longer scrolled: a tap on a listed map point opens it. */
	@Test
	public void mapAnswersAfterQuitRace() {
		startRace();
		game.tapArea("StateButton", 1); // cancel the offer
		game.waitSeconds(2);
		// While the race runs, the camera has scrolled right of zero.
		assertTrue(RGame.getContext().getCamera().getXMin() > 0);
		game.back(); // pause
		game.waitSeconds(0.5f);
		game.tapArea("StateButton", 1); // quit
		game.waitSeconds(0.5f);
		game.tapArea("StateButton", 4); // confirm
		game.waitSeconds(5);
		assertEquals(17, game.sceneId());
		// A tolerance of 1 allows for rounding in the camera's position.
		assertEquals(0, RGame.getContext().getCamera().getXMin(), 1); // back at the start (the engine moves the camera by differences)
		// Scene 85 (the daily login popup) may cover the map, and it would block the tap on a map
		// point.
		if (game.topSceneId() == 85) {
			game.back(); // the daily login popup
		}
		game.tapArea("MapPoint", 0);
		// Scene 63 is the mission detail that a map point opens, which proves the map still takes
		// taps.
		assertEquals(63, game.topSceneId());
	}

	/** Map point 0 (an easy mission: no backup offer), play, until the run has started. */
	private void startMission() {
		// After the level loads (scene 10), this waits up to 15 more seconds until the scene is
		// ready, so the HUD controls work.
		toMap();
		game.tapArea("MapPoint", 0);
		game.tapArea("StateButton", 1); // play
		waitForTop(10, 40);
		GameScene scene = (GameScene) SceneManager.getScene(10);
		for (int i = 0; i < 30 && !scene.isReady(); i++) {
			game.waitSeconds(0.5f);
		}
	}

	/** A rider past the bike tutorial takes the free scooter in the bike shop and plays the race point up to its offer. */
	private void startRace() {
		BikeTutGroup bikeTutorial = GameData.getInstance().getPlayerStats().getSubGroup();
		// Every step from STEP_INTRO up to, but not including, STEP_COMPLETE is marked done, so no
		// bike tutorial gets in the way.
		for (int step = BikeTutGroup.STEP_INTRO; step < BikeTutGroup.STEP_COMPLETE; step++) {
			bikeTutorial.completeStep(step);
		}
		toMap();
		game.tapArea("MapPoint", RACING_POINT);
		game.tapArea("StateButton", 1); // equip
		game.tapArea("StateButton", 1); // buy the free scooter
		game.tapArea("StateButton", 0); // back
		game.waitSeconds(1);
		game.tapArea("StateButton", 1); // play
		// This waits at most 600 frames of 1/30 second (20 seconds) for the loading text "100%".
		for (int i = 0; i < 600 && !game.screen().contains("\"100%\""); i++) {
			game.waitSeconds(1f / 30);
		}
		MathUtils.random.setSeed(1); // the offer's roll picks the bike, not the booster
		waitForTop(90, 5);
		game.waitSeconds(1);
	}

	/** The map with the reveal dialog tapped away. */
	private void toMap() {
		// Scene 17 is the map; a tap in the middle of the screen closes the dialog that opens over
		// it.
		SceneManager.showSceneById(17);
		game.waitSeconds(5);
		game.tap(300, 200);
		game.waitSeconds(2);
	}

	private void waitForTop(int sceneId, int seconds) {
		// This makes two half-second waits per second, so a value of 40 allows up to 80 polls. The
		// assert then fails with the expected id if the scene never shows up.
		for (int i = 0; i < seconds * 2 && game.topSceneId() != sceneId; i++) {
			game.waitSeconds(0.5f);
		}
		assertEquals(sceneId, game.topSceneId());
	}
}
