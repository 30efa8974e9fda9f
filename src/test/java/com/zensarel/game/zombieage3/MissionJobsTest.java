package com.zensarel.game.zombieage3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SpriteCache;
import com.zensarel.game.zombieage3.actor.BackupHero;
import com.zensarel.game.zombieage3.actor.GunnerActor;
import com.zensarel.game.zombieage3.actor.Zombie;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.data.MissionWorld;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.scene.GameScene;
import com.zensarel.game.zombieage3.sprite.SimpleSprite;
import com.zensarel.game.zombieage3.sprite.SortingSprite;


import org.andengine.input.touch.TouchEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Mission jobs: J02 the first-run tutorial, J07 start, J08 play (spawn and move), J09 the first campaign mission won,
 * J11 HUD controls, J12 pause and quit, J13 backup offer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MissionJobsTest {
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

	/**
	 * J02: a new player steers, fires and strikes as the tutorial asks; its zombie comes to the hero, whose HP
	 * its touch takes down at the pace of its row in zombies.txt, and dies to the hero's shots; the tutorial
	 * then runs to its end on the map.
	 */
	@Test
	public void tutorialPlayedToItsEnd() {
		game.tapArea("MapPoint", 0); // the tutorial, the only point a new player sees
		for (int i = 0; i < 20 && game.sceneId() != 10; i++) {
			game.waitSeconds(1);
		}
		GunnerActor hero = ((GameScene) SceneManager.getScene(10)).getHero();
		for (int i = 0; i < 60 && tutorialStep() < 4; i++) {
			if (tutorialStep() < 2) {
				steer(1, -1, 0.5f);
			} else {
				press(tutorialStep() == 2 ? FIRE_X : MELEE_X, BUTTON_Y, 0.3f);
			}
			game.waitSeconds(0.5f);
		}
		Zombie zombie = null;
		for (int i = 0; i < 20 && (zombie = game.nearestZombie(hero)) == null; i++) {
			game.waitSeconds(0.5f);
		}
		int hp = hero.getResourceId();
		for (int i = 0; i < 100 && hero.getResourceId() == hp; i++) {
			steer(zombie.getX() - hero.getX(), zombie.getY() - hero.getY(), 0.2f); // walk up to it
		}
		int touched = hero.getResourceId();
		game.waitSeconds(3);
		int hits = (touched - hero.getResourceId()) / zombie.getAttackDamage();
		assertEquals(3000 / zombie.getData().getHitInterval(), hits, 1);
		for (int i = 0; i < 300 && zombie.isAlive(); i++) {
			fight(hero);
		}
		assertFalse(zombie.isAlive());
		for (int i = 0; i < 120 && game.sceneId() != 17; i++) {
			game.waitSeconds(1); // the waves that follow end the tutorial
		}
		assertEquals(17, game.sceneId());
		assertTrue(GameData.getInstance().hasUnlockedA()); // the controls lesson's end is saved; the first helicopter pickup ends the tutorial
	}

	/** J09: the first campaign mission the map offers is played to its win by steering and firing; the win ends the tutorial. */
	@Test
	public void firstCampaignMissionWon() {
		GameData.getInstance().getPlayerStats().setSlotEnabled(4, false); // the ammo lesson was had
		int coins = GameData.getInstance().getMaxCount();
		for (int attempt = 0; attempt < 10 && game.topSceneId() != 16; attempt++) { // a lost run is played again, as a player would
			GameData.getInstance().clearPending(); // the controls lesson is over, as a new player has it
			SceneManager.showSceneById(17);
			game.waitSeconds(5);
			if (game.topSceneId() == 85) {
				game.tap(284, 247); // claim the daily login reward the map shows
				game.waitSeconds(2);
			}
			game.tapArea("MapPoint", 0);
			game.startPlay();
			GameScene scene = (GameScene) SceneManager.getScene(10);
			assertEquals(2, MissionWorld.getInstance().getCurrentMission().getType());
			float padX = Float.NaN;
			int fullHp = scene.getHero().getResourceId();
			for (int i = 0; i < 600 && game.topSceneId() != 16 && !scene.getHero().isRemovable(); i++) {
				if (!scene.isReady()) {
					game.tapArea("", 2 + i % 4); // a lesson waits for a quick-slot item
				} else if (scene.getHero().getResourceId() < fullHp / 3) {
					game.tapArea("", 3 + i % 3); // low on health: the quick-slot items, as a player uses them
				}
				ZombieSpawnHandler handler = MissionManager.getInstance().getCurrentHandler();
				if (handler.getKillProgress() >= handler.getTotalDuration()) {
					if (Float.isNaN(padX)) {
						padX = game.getEngine().getCamera().getCenterX() + 200 * RGame.SCALE_FACTOR; // where the helicopter lands
					}
					float dx = padX - scene.getHero().getX(); // the target met: walk up and down over its pad
					steer(dx, Math.abs(dx) > 30 ? 0 : (i / 10 % 2 == 0 ? RGame.CAMERA_HEIGHT : 0) - scene.getHero().getY(), 0.3f);
				} else {
					fight(scene.getHero());
				}
			}
			for (int i = 0; i < 20 && scene.getHero().isRemovable() && game.topSceneId() != 15; i++) {
				game.waitSeconds(0.5f); // the failure screen, before the map again
			}
		}
		assertEquals(16, game.topSceneId());
		assertTrue(GameData.getInstance().getMaxCount() > coins);
		assertTrue(GameData.getInstance().isTutorialDone());
	}

	/** J07: a campaign point opens the mission detail, play loads the mission and the game scene runs its handler. */
	@Test
	public void pickAndStartCampaignMission() {
		game.returningPlayer();
		int plays = GameData.getInstance().getPlayerProfile().getProgressSaver().getPlayCount();
		game.tapArea("MapPoint", 0);
		assertEquals(63, game.topSceneId());
		game.tapArea("StateButton", 1); // play
		assertEquals(26, game.sceneId());
		for (int i = 0; i < 20 && game.sceneId() != 10; i++) {
			game.waitSeconds(1);
		}
		assertEquals(10, game.sceneId());
		Mission mission = MissionWorld.getInstance().getCurrentMission();
		ZombieSpawnHandler handler = MissionManager.getInstance().getCurrentHandler();
		assertSame(mission, handler.getStage());
		assertEquals(plays + 1, GameData.getInstance().getPlayerProfile().getProgressSaver().getPlayCount());
	}

	/** J08: in a started mission zombies spawn and the hero moves as the joystick steers it. */
	@Test
	public void playCampaignMission() {
		startMission();
		GunnerActor hero = ((GameScene) SceneManager.getScene(10)).getHero();
		float startX = hero.getX();
		float startY = hero.getY();
		hold(150, RGame.CAMERA_HEIGHT - 100, 1); // joystick up and to the right
		game.waitSeconds(3);
		assertTrue(hero.getX() != startX || hero.getY() != startY);
		assertTrue(ZombiePool.getInstance().getZombies().size() > 0);
		int chasing = 0;
		for (int i = 0; i < ZombiePool.getInstance().getZombies().size(); i++) {
			Zombie z = ZombiePool.getInstance().getZombies().valueAt(i);
			if (z.isAlive() && z.getVelocityX() != 0) { // a zombie on its way to the hero shows its body walking
				assertEquals("walk", z.getAnimation("BODY").getCurrentName());
				z.getAnimation("BODY").transitionNow("walk", "no_such_set"); // a set its data lacks changes nothing
				assertEquals("walk", z.getAnimation("BODY").getCurrentName());
				chasing++;
			}
		}
		assertTrue(chasing > 0);
		Zombie z = ZombiePool.getInstance().getZombies().valueAt(0);
		Zombie spare = new Zombie((SortingSprite) z.getSpritePool(), z.getParent()); // as the pool makes one
		spare.getTransformedVertices(); // its collision quad asked for before its data is set
		spare.initFromData((SimpleSprite) SpriteCache.getCached("gfx/game/z1.json"), null);
		float[] quad = spare.getTransformedVertices();
		assertEquals(spare.getWidth(), quad[2] - quad[0], 0.01f);
	}

	/** J11: the HUD's melee button switches the hero to melee; its fire button spends the gun's ammo. */
	@Test
	public void hudControls() {
		startMission();
		GameScene scene = (GameScene) SceneManager.getScene(10);
		assertEquals(0, scene.getAttackState());
		for (int i = 0; i < 5 && scene.getAttackState() == 0; i++) {
			game.tapArea("", 0); // melee, once the run has started
			game.waitSeconds(0.3f);
		}
		assertEquals(1, scene.getAttackState());
		int ammo = scene.getHero().getGun().getAmmo();
		for (int i = 0; i < 5 && scene.getHero().getGun().getAmmo() == ammo; i++) {
			game.tapArea("", 1); // fire
			game.waitSeconds(0.3f);
		}
		assertTrue(scene.getHero().getGun().getAmmo() < ammo);
	}

	/** J12: pause shows the objective, resume continues, quit confirms and returns to the map. */
	@Test
	public void pauseResumeQuit() {
		startMission();
		for (int i = 0; i < 5 && game.topSceneId() != 14; i++) {
			game.tapArea("StateButton", 0); // pause, once the run has started
			game.waitSeconds(1);
		}
		assertEquals(14, game.topSceneId());
		assertTrue(game.screen().contains(MissionWorld.getInstance().getCurrentMission().getTitle()));
		game.tapArea("StateButton", 2); // resume
		game.waitSeconds(0.5f);
		assertEquals(10, game.topSceneId());
		game.tapArea("StateButton", 0);
		game.waitSeconds(0.5f);
		game.tapArea("StateButton", 1); // quit
		game.waitSeconds(0.5f);
		assertEquals(57, game.topSceneId());
		game.tapArea("StateButton", 4); // confirm quit
		game.waitSeconds(5);
		assertEquals(17, game.sceneId());
	}

	/** J13: the backup offer before a mission gives its ally for free to a new player, and the mission starts with it. */
	@Test
	public void preMissionBackupOffer() {
		game.returningPlayer();
		game.tapArea("MapPoint", 2); // the kill-boss mission: GameScene offers a backup for it
		game.tapArea("StateButton", 1); // play
		for (int i = 0; i < 20 && game.topSceneId() != 99; i++) {
			game.waitSeconds(1);
		}
		game.waitSeconds(1);
		assertEquals(99, game.topSceneId());
		game.tapArea("StateButton", 2); // okay: claim
		GameScene scene = (GameScene) SceneManager.getScene(10);
		for (int i = 0; i < 30 && !scene.isReady(); i++) {
			game.waitSeconds(0.5f); // the walk-in and the start signal
		}
		assertEquals(10, game.topSceneId());
		BackupHero ally = BackupPool.getInstance().getCurrent();
		assertNotNull(ally);
		assertFalse(ally.isRemovable());
		// at the start signal the claimed ally is used up: no backup stays selected
		assertNull(GameData.getInstance().getPlayerProfile().getSettingsSaver().getSelectedBackup());
	}

	/** J07's path up to the running mission, the backup offer dismissed, until the HUD controls are enabled. */
	private void startMission() {
		game.returningPlayer();
		game.tapArea("MapPoint", 0);
		game.tapArea("StateButton", 1); // play
		game.startPlay();
	}

	private static final float JOYSTICK_X = 38, FIRE_X = 531, MELEE_X = 469, BUTTON_Y = 282;

	private int tutorialStep() {
		return GameData.getInstance().getPlayerStats().getCounter().getValue();
	}

	/** Lines the hero up with the nearest zombie and shoots at it, as a player does. */
	private void fight(GunnerActor hero) {
		Zombie zombie = game.nearestZombie(hero);
		float dx = zombie == null ? 1 : zombie.getX() - hero.getX();
		float dy = zombie == null ? 0 : zombie.getY() - hero.getY();
		boolean melee = hero.getGun().getAmmo() == 0; // out of ammo: strike
		if (Math.abs(dx) > (melee ? 60 : 300)) {
			game.waitSeconds(0.2f); // let it come
		} else if (Math.abs(dy) > 10) {
			steer(0, dy, 0.2f);
		} else {
			if (hero.isFlippedHorizontal() != dx > 0) {
				steer(dx, 0, 0.1f); // turn to it
			}
			press(melee ? MELEE_X : FIRE_X, BUTTON_Y, 0.5f);
		}
	}

	/** Holds the joystick towards (dx, dy) for the given seconds, then lets go. */
	private void steer(float dx, float dy, float seconds) {
		float len = Math.max(1, (float) Math.hypot(dx, dy));
		press(JOYSTICK_X + 30 * dx / len, BUTTON_Y + 30 * dy / len, seconds);
	}

	/** A finger down on the given point for the given seconds, carrying a MotionEvent as a device's touches do. */
	private void press(float x, float y, float seconds) {
		int pointer = x > RGame.CAMERA_WIDTH / 2 ? 1 : 0;
		touch(x, y, TouchEvent.ACTION_DOWN, pointer);
		game.waitSeconds(seconds);
		touch(x, y, TouchEvent.ACTION_UP, pointer);
	}

	private void touch(float x, float y, int action, int pointer) {
		long now = android.os.SystemClock.uptimeMillis();
		game.getEngine().onCameraTouchEvent(TouchEvent.obtain(x, y, action, pointer, android.view.MotionEvent.obtain(now, now, action, x, y, 0)));
	}

	/** Puts a finger down and leaves it there, as the player holds a control. */
	private void hold(float x, float y, int pointer) {
		game.getEngine().onCameraTouchEvent(TouchEvent.obtain(x, y, TouchEvent.ACTION_DOWN, pointer, null));
	}
}
