package com.zensarel.game.zombieage3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import balance.ItemLogic;
import balance.RewardCalc;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.zombieage3.actor.GunnerActor;
import com.zensarel.game.zombieage3.actor.Zombie;
import com.zensarel.game.zombieage3.actor.ZombieBoss;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.data.MissionWorld;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.datasaver.BikeTutGroup;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.handler.mission.MissionBikeRacing;
import com.zensarel.game.zombieage3.handler.mission.MissionSurvival;
import com.zensarel.game.zombieage3.pool.BloodPool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.scene.GameScene;
import com.zensarel.game.zombieage3.sprite.BossBullet;
import com.zensarel.game.zombieage3.utils.EffectManager;
import com.zensarel.game.zombieage3.utils.RES;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Mode jobs J09 (survival) and J10 (bike racing); campaign mission types (J08) and the in-mission HUD (J11). */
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

	/** J09: survival runs MissionSurvival, whose zombies the starting Glock kills, and starts a 3-hour cooldown, which cash ends through ResetCooldownScene. */
	@Test
	public void survivalRunThenResetCooldown() {
		game.returningPlayer();
		Mission survival = world.getFirstMission();
		int plays = data.getPlayerProfile().getProgressSaver().getPlayCount();
		tapArea("MapPoint", SURVIVAL_POINT);
		assertEquals(63, game.topSceneId());
		tapArea("StateButton", 1); // play
		loadMission();
		assertSame(survival, MissionManager.getInstance().getCurrentHandler().getStage());
		assertTrue(MissionManager.getInstance().getCurrentHandler() instanceof MissionSurvival);
		assertEquals(10, survival.getType());
		assertEquals(plays + 1, data.getPlayerProfile().getProgressSaver().getPlayCount());
		data.getPlayerStats().setSlotEnabled(4, false); // the ammo and medkit lessons were had
		data.getPlayerStats().setSlotEnabled(5, false);
		GameScene scene = game.startPlay(); // no backup: the run starts
		assertTrue(world.getMissionReward(survival) > 10790000L);
		assertEquals(0, scene.getHero().getGun().getId()); // the starting Glock
		int kills = data.getCashSpent(); // the run's kill count
		for (int run = 0; run < 2 && data.getCashSpent() == kills; run++) { // survival zombies may spawn beside the hero and fell him before a clip kills one: one more run
			if (run > 0) {
				resetCooldownAndPlay(survival);
				loadMission();
				scene = game.startPlay();
			}
			for (int i = 0; i < 600 && data.getCashSpent() == kills && !scene.getHero().isRemovable(); i++) {
				fight(scene.getHero());
			}
		}
		assertTrue(data.getCashSpent() > kills); // its shots kill survival zombies

		resetCooldownAndPlay(survival);
	}

	/** Plays survival again while it cools down: ResetCooldownScene (88) takes cash and ends the cooldown, and play loads the run. */
	private void resetCooldownAndPlay(Mission survival) {
		toMap();
		tapArea("MapPoint", SURVIVAL_POINT);
		tapArea("StateButton", 1); // play, while cooling down
		game.waitSeconds(1);
		assertEquals(88, game.topSceneId());
		data.addBonusPoints(1000);
		int cash = data.getMinCount();
		tapArea("StateButton", -1); // okay
		assertTrue(data.getMinCount() < cash);
		assertEquals(0, world.getMissionReward(survival));
		assertEquals(63, game.topSceneId());
		tapArea("StateButton", 1);
		assertEquals(26, game.sceneId());
	}

	/** J10: racing is locked without a bike; equip opens the bike shop; with a bike the race runs MissionBikeRacing until the rider falls. */
	@Test
	public void bikeRacingNeedsBike() {
		Mission bike = Mission.create(0, 12, 0, 0, 0, 0); // the racing point is copied from the survival mission
		assertSame(bike, bike.copyFrom(Mission.create(1, 10, 0, 0, 0, 0))); // a source with no spawn records yet
		game.returningPlayer();
		BikeTutGroup bikeTutorial = data.getPlayerStats().getSubGroup();
		for (int step = BikeTutGroup.STEP_INTRO; step < BikeTutGroup.STEP_COMPLETE; step++) {
			bikeTutorial.completeStep(step); // a rider who did the bike tutorial before
		}
		assertNull(data.getItemCollection().getSelectedBike());
		tapArea("MapPoint", RACING_POINT);
		assertEquals(63, game.topSceneId());
		assertTrue(game.screen().contains(RES.bike_racing_locked.substring(0, 20)));
		tapArea("StateButton", 1); // equip
		assertEquals(86, game.sceneId());
		tapArea("StateButton", 1); // buy the free scooter
		assertEquals(0, data.getItemCollection().getSelectedBike().getId());
		tapArea("StateButton", 0); // back
		game.waitSeconds(1);
		assertEquals(63, game.topSceneId());
		tapArea("StateButton", 1); // play
		loadMission();
		ZombieSpawnHandler race = MissionManager.getInstance().getCurrentHandler();
		assertSame(world.getBonusMission(), race.getStage());
		assertTrue(race instanceof MissionBikeRacing);
		assertEquals(12, race.getStage().getType());
		game.waitSeconds(1);
		tapArea("StateButton", 1); // cancel the pre-race offer (J13)
		GameScene scene = (GameScene) SceneManager.getScene(10);
		for (int i = 0; i < 30 && !scene.isReady(); i++) { // the camera's run-in before the controls
			game.waitSeconds(0.5f);
		}
		GunnerActor rider = scene.getHero();
		float y = rider.getY();
		press(38, 252, 0, 1); // the move joystick full up for a second: the rider steers at the bike's ctrl
		assertTrue(y - rider.getY() > 50);
		// The rider drives on through obstacles and zombies until a hit throws him off, then the failure screen shows.
		for (int i = 0; i < 150 && game.topSceneId() != 15; i++) { // rammed zombies go down now: a run lasts minutes
			game.waitSeconds(2);
		}
		assertEquals(15, game.topSceneId());
		assertTrue(race.getKillProgress() > 0);
		int metres = RewardCalc.framesForDistance(race.getKillProgress()); // the metres the failure screen shows
		assertEquals(metres, data.getItemCollection().getSelectedBike().getUpgradeCount()); // the bike card's ridden metres
	}

	/** J08: the map first offers campaign types 2, 0 and 1, all easy; the kill-boss mission sends its boss, whose one kill is the target, and the boss walks up to the hero. */
	@Test
	public void campaignPointsAndBossMission() {
		game.returningPlayer();
		MissionWorld.MissionPoint[] points = world.getMissionPoints();
		int[] types = new int[3];
		for (int i = 0; i < 3; i++) {
			types[i] = world.getMissionAt(points[i].getTargetScore()).getType();
		}
		assertArrayEquals(new int[] {2, 0, 1}, types);
		assertEquals(4, game.screen().split("text \"" + RES.mission_easy + "\"").length); // three easy points
		tapArea("MapPoint", 2);
		tapArea("StateButton", 1); // play
		startRun();
		MathUtils.random.setSeed(7);
		int rockBarrier = ItemLogic.calcRandomDamage(); // zombie 3's health
		MathUtils.random.setSeed(7);
		assertNotEquals(rockBarrier, ItemLogic.calcSpinDamage()); // the same sum on zombie 2's health
		game.waitSeconds(2);
		Zombie boss = ZombiePool.getInstance().getZombies().valueAt(0);
		assertTrue(boss instanceof ZombieBoss);
		assertEquals(world.getCurrentMission().getSubType(), boss.getData().getId());
		assertEquals(1f, MissionManager.getInstance().getCurrentHandler().getTotalDuration(), 0f);
		GameScene scene = (GameScene) SceneManager.getScene(10);
		float spawnX = boss.getX();
		for (int i = 0; i < 60 && (boss.getX() == spawnX || Math.abs(boss.getX() - scene.getHero().getX()) > 150); i++) {
			scene.getHero().applyHealth(100); // the zombies the boss calls (ZombieBoss.callZombies) would fell the idle hero first
			game.waitSeconds(1); // the boss walks up to the hero
		}
		assertTrue(boss.getX() != spawnX && Math.abs(boss.getX() - scene.getHero().getX()) <= 150);
	}

	/** J08: a piece a boss throws with hits left hurts the hero it flies over at his feet, as BossBigDaddy's spit throws it. */
	@Test
	public void bossPieceHitsHero() {
		game.returningPlayer();
		tapArea("MapPoint", 2);
		tapArea("StateButton", 1); // play
		startRun();
		GunnerActor hero = ((GameScene) SceneManager.getScene(10)).getHero();
		int hp = hero.getResourceId();
		float sf = RGame.SCALE_FACTOR, arc = 96 * sf;
		BossBullet piece = BloodPool.getInstance().obtainIndexed(EffectManager.PART_PAIRS[0][0], EffectManager.PART_PAIRS[0][1], false);
		piece.launch(hero.getX() - 100 * sf, 30 * sf, hero.getY() - arc - 10 * sf, 10 * sf, 300 * sf, 0, 0, arc);
		piece.setRemainingHits(20);
		game.waitSeconds(1);
		assertTrue(hero.getResourceId() < hp);
	}

	/** J11: the weapon button puts the weapon bag's next gun in the hero's hands; the quick-slot row shows the bag's boosts with their counts inside the frames. */
	@Test
	public void hudWeaponSwitchAndBoostSlots() {
		game.returningPlayer();
		data.getInventory().equipGun(data.getInventory().getAllGuns().get(1).getId(), 1); // a second gun, as the equip popup's okay puts it in the bag
		tapArea("MapPoint", 0);
		tapArea("StateButton", 1); // play
		startRun();
		GameScene scene = (GameScene) SceneManager.getScene(10);
		Gun held = scene.getHero().getGun();
		float[] button = scene.getHud().getWeaponButton().convertLocalToSceneCoordinates(12, 12);
		game.tap(button[0], button[1]);
		assertTrue(held != scene.getHero().getGun());
		assertSame(data.getInventory().getCurrentGun(), scene.getHero().getGun());

		List<String> shown = new ArrayList<>();
		String screen = game.screen();
		Matcher slot = Pattern.compile("area  at (\\d+),(\\d+) size (48)x(48)").matcher(screen); // the quick-slot frames
		while (slot.find()) {
			int x = Integer.parseInt(slot.group(1)), y = Integer.parseInt(slot.group(2));
			Matcher text = Pattern.compile("text \"(\\d+)\" at (\\d+),(\\d+)").matcher(screen);
			while (y < 100 && text.find()) {
				int tx = Integer.parseInt(text.group(2)), ty = Integer.parseInt(text.group(3));
				if (tx > x && tx < x + Integer.parseInt(slot.group(3)) && ty > y && ty < y + Integer.parseInt(slot.group(4))) {
					shown.add(text.group(1));
				}
			}
		}
		List<String> counts = new ArrayList<>();
		for (ItemData item : data.getItemBag().getSlots()) {
			if (item != null) {
				counts.add(String.valueOf(item.getValue()));
			}
		}
		assertFalse(counts.isEmpty());
		assertEquals(counts, shown);
		assertFalse(screen.contains("0123"));
		scene.getHud().setMissionInfo(Mission.create(0, Mission.TYPE_RACING, 0, 3000, 0, 0)); // a racing row of 3000 (30 m), as WorldParser makes it
		assertTrue(game.screen().contains("text \"30m\""));
	}

	/** Lines the hero up with the nearest live zombie and shoots it (strikes when out of ammo), as a player does. */
	private void fight(GunnerActor hero) {
		Zombie zombie = game.nearestZombie(hero);
		float dx = zombie == null ? 1 : zombie.getX() - hero.getX(), dy = zombie == null ? 0 : zombie.getY() - hero.getY();
		boolean melee = hero.getGun().getAmmo() == 0;
		if (Math.abs(dx) > (melee ? 60 : 300)) {
			game.waitSeconds(0.2f); // let it come
		} else if (Math.abs(dy) > 10) {
			press(38, 282 + Math.signum(dy) * 30, 0, 0.2f);
		} else {
			if (hero.isFlippedHorizontal() != dx > 0) {
				press(38 + Math.signum(dx) * 30, 282, 0, 0.1f); // turn to it
			}
			press(melee ? 469 : 531, 282, 1, 0.5f);
		}
	}

	/** Finger pointer down at x, y for the given seconds, then up. */
	private void press(float x, float y, int pointer, float seconds) {
		game.down(x, y, pointer);
		game.waitSeconds(seconds);
		game.up(x, y, pointer);
	}

	/** Waits for the game scene, declines the backup offer, and waits for the walk-in and the start signal. */
	private void startRun() {
		assertTrue(game.startPlay().isReady());
	}

	/** Shows the map again and closes the daily login popup it may open. */
	private void toMap() {
		SceneManager.showSceneById(17);
		game.waitSeconds(3);
		if (game.topSceneId() == 85 || game.topSceneId() == 68) { // daily login, or the bank offer a later play may bring
			game.back();
		}
		assertEquals(17, game.topSceneId());
	}

	/** Waits on the loading scene until the game scene shows. */
	private void loadMission() {
		assertEquals(26, game.sceneId());
		for (int i = 0; i < 10 && game.sceneId() == 26; i++) {
			game.waitSeconds(2);
		}
		assertEquals(10, game.sceneId());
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
