package com.zensarel.game.zombieage3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.zombieage3.actor.GunnerActor;
import com.zensarel.game.zombieage3.actor.Zombie;
import com.zensarel.game.zombieage3.data.Bike;
import com.zensarel.game.zombieage3.data.BikeRepository;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.data.ItemInfo;
import com.zensarel.game.zombieage3.data.QuickSlots;
import com.zensarel.game.zombieage3.data.WeaponBag;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.scene.HelpScene;
import com.zensarel.game.zombieage3.scene.LevelSelectScene;
import com.zensarel.game.zombieage3.utils.AnimatedNumberText;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.ToggleState;

import java.lang.reflect.Field;

import org.andengine.entity.scene.Scene;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import balance.RewardCalc;

/**
 * J17-J20, J34: the shop tabs (heroes, guns, bikes, boosts) and the currency shortfall popups, opened
 * from the map after the first-run tutorial and pressed by taps. In a tab the list's cards are 60
 * high from y 70 at x 368-570; the action buttons sit at 291,243 (select, recruit, buy, equip),
 * 291,212 (train, upgrade, speed up) and 291,79 (outfit); small popups answer okay at 320,247 and
 * cancel at 248,247, slot i of popups 54 and 22 is at 164 + 120 i, 167.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ShopJobsTest {
	private GameDriver game;
	private GameData data;

	@Before
	public void start() throws Exception {
		game = new GameDriver();
		game.waitSeconds(10);
		data = GameData.getInstance();
		// a returning player: the first-run tutorial is over, as its end saves it
		data.clearPending();
		data.getPlayerProfile().getProgressSaver().setTutorialState(1);
		SceneManager.showSceneById(17);
		game.waitSeconds(5);
	}

	@After
	public void quit() {
		game.quit();
	}

	/** J17: train the selected hero (a timer runs) and speed it up with cash, recruit one, select, buy an outfit. */
	@Test
	public void heroTeamTrainSpeedUpRecruitSelectAndOutfit() {
		tap(524, 288); // the map's equip button opens the hero tab
		assertEquals(50, topId());
		Gun rick = Gun.findGunById(data.getBonusCount());
		int stars = rick.getStarCount();
		data.addCoins(rick.getStageCount());
		int coins = data.getMaxCount();
		int cost = rick.getStageCount();
		tap(323, 224); // train
		assertEquals(coins - cost, data.getMaxCount());
		assertEquals(stars + 1, rick.getStarCount());
		assertTrue(rick.getRecordTime() > 0);
		assertTrue(game.screen().contains(RES.train_character_ready_in));
		int cash = data.getMinCount();
		int speedUp = rick.getRecordScore();
		assertTrue(speedUp > 0);
		tap(323, 224); // speed up
		assertEquals(cash - speedUp, data.getMinCount());
		assertEquals(0, rick.getRecordTime());

		Gun sara = Gun.findGunById(1);
		tap(470, 160); // the second card
		int price = sara.getRewardWithBonus();
		data.addBonusPoints(price);
		cash = data.getMinCount();
		tap(323, 255); // recruit, ahead of its rank for cash
		assertEquals(cash - price, data.getMinCount());
		assertEquals(1, sara.getStarCount());
		assertEquals(sara.getId(), data.getBonusCount());
		tap(470, 100);
		tap(323, 255); // select
		assertEquals(rick.getId(), data.getBonusCount());

		tap(323, 91); // outfit
		assertEquals(93, topId());
		ItemInfo skin = rick.getUpgradeSet().getNodeAt(1);
		data.addBonusPoints(skin.level);
		cash = data.getMinCount();
		tap(371, 110); // the second skin
		tap(440, 233); // unlock
		assertEquals(cash - skin.level, data.getMinCount());
		assertEquals(1, skin.tier);
		tap(284, 273); // close
		assertEquals(50, topId());
	}

	/** J34: a coin shortfall opens 30 (cancel keeps all, okay sells the coins for cash and retries); a cash one opens 55. */
	@Test
	public void shortfallsOpenTheirPopupsAndSpendNothing() {
		tap(524, 288);
		Gun rick = Gun.findGunById(data.getBonusCount());
		int stars = rick.getStarCount();
		int coins = data.getMaxCount();
		int cash = data.getMinCount();
		int missing = rick.getStageCount() - coins;
		tap(323, 224); // train
		assertEquals(30, topId());
		tap(248, 247); // cancel
		assertEquals(50, topId());
		assertEquals(coins, data.getMaxCount());
		assertEquals(cash, data.getMinCount());
		assertEquals(stars, rick.getStarCount());

		tap(323, 224);
		tap(320, 247); // okay
		assertEquals(cash - RewardCalc.inverseCoinValue(missing), data.getMinCount());
		assertEquals(0, data.getMaxCount());
		assertEquals(stars + 1, rick.getStarCount());
		assertEquals(50, topId());

		Gun ace = Gun.findGunById(3);
		tap(470, 250); // the fourth card, a hero sold for cash
		cash = data.getMinCount();
		tap(323, 255); // recruit
		assertEquals(55, topId());
		assertEquals(cash, data.getMinCount());
		assertEquals(0, ace.getStarCount());
	}

	/** J18: buy a gun and put it in a bag slot (54; okay, then cancel on a re-equip), upgrade it: level and stats change, a timer runs. */
	@Test
	public void weaponShopBuyEquipUpgrade() {
		tap(524, 288);
		tap(90, 55); // guns tab
		assertEquals(46, topId());
		WeaponBag bag = data.getInventory();
		com.zensarel.game.zombieage3.data.gun.Gun mp5 = bag.getAllGuns().get(1);
		assertEquals(0, mp5.getLevel());
		tap(470, 160); // the second card
		int cash = data.getMinCount();
		int price = mp5.getRewardWithBonus();
		tap(323, 255); // buy
		assertEquals(cash - price, data.getMinCount());
		assertEquals(1, mp5.getLevel());
		assertEquals(54, topId());
		tap(284, 167); // slot 1
		tap(320, 247); // okay
		assertEquals(1, bag.getSlotIndexOf(mp5.getStageId()));
		assertEquals(46, topId());
		tap(323, 255); // equip: takes the gun out of its slot
		assertEquals(-1, bag.getSlotIndexOf(mp5.getStageId()));
		tap(323, 255);
		assertEquals(54, topId());
		tap(248, 247); // cancel
		assertEquals(-1, bag.getSlotIndexOf(mp5.getStageId()));
		assertEquals(46, topId());

		String stats = statsText();
		data.addCoins(mp5.getStageCount());
		int coins = data.getMaxCount();
		int cost = mp5.getStageCount();
		tap(323, 224); // upgrade
		assertEquals(coins - cost, data.getMaxCount());
		assertEquals(2, mp5.getLevel());
		assertTrue(game.screen().contains(mp5.getName() + " lv.2"));
		assertNotEquals(stats, statsText());
		assertTrue(mp5.getRecordTime() > 0);
		assertTrue(game.screen().contains(RES.weapon_upgrade_ready_in));
	}

	/** J18: an unlocked gun's card in the guns tab shows its level, as the owned Glock's does. */
	@Test
	public void gunCardShowsItsLevel() {
		tap(524, 288);
		tap(90, 55); // guns tab
		assertEquals(46, topId());
		assertTrue(game.screen().contains("text \"lv.1\"")); // the card's, not the panel's "Glock lv.1"
	}

	/**
	 * J11, J18: a bought MP5 (an smg, fired while held), AWP (a sniper, fired on release once aimed) and M3 (a
	 * shotgun's fan), slotted, are switched to in a mission by the weapon button; each spends ammo and hits zombies.
	 */
	@Test
	public void boughtGunsFireInAMission() {
		tap(524, 288);
		tap(90, 55); // guns tab
		WeaponBag bag = data.getInventory();
		com.zensarel.game.zombieage3.data.gun.Gun mp5 = bag.getAllGuns().get(1);
		com.zensarel.game.zombieage3.data.gun.Gun awp = bag.getAllGuns().get(4);
		tap(470, 160); // the second card
		tap(323, 255); // buy
		tap(284, 167); // slot 1
		tap(320, 247); // okay
		data.addBonusPoints(awp.getRewardWithBonus());
		SceneManager.getSceneByClass(LevelSelectScene.class).suggestGun(awp, false); // the list shown at the AWP, as a promotion opens it
		tap(470, 160); // its card, shown second
		assertTrue(game.screen().contains(awp.getName()));
		tap(323, 255); // buy
		tap(404, 167); // slot 2
		tap(320, 247); // okay
		assertEquals(2, bag.getSlotIndexOf(awp.getStageId()));
		com.zensarel.game.zombieage3.data.gun.Gun m3 = bag.getAllGuns().get(2);
		data.addBonusPoints(m3.getRewardWithBonus());
		SceneManager.getSceneByClass(LevelSelectScene.class).suggestGun(m3, false); // the shotgun, in the Glock's slot
		tap(470, 160);
		tap(323, 255); // buy
		tap(164, 167); // slot 0
		tap(320, 247); // okay
		assertEquals(0, bag.getSlotIndexOf(m3.getStageId()));
		game.back();
		game.waitSeconds(5);
		if (topId() == 85) {
			tap(284, 247); // claim the daily login reward the map shows
		}
		data.getPlayerStats().setSlotEnabled(4, false); // the ammo and medkit lessons, which hold the controls, were had
		data.getPlayerStats().setSlotEnabled(5, false);
		game.tapArea("MapPoint", 0);
		game.tapArea("StateButton", 1); // play
		GunnerActor hero = game.startPlay().getHero();
		for (com.zensarel.game.zombieage3.data.gun.Gun gun : new com.zensarel.game.zombieage3.data.gun.Gun[] { awp, mp5, m3 }) {
			for (int i = 0; i < 6 && hero.getGun().getStageId() != gun.getStageId(); i++) {
				tap(547, 22); // the weapon button
			}
			assertEquals(gun.getStageId(), hero.getGun().getStageId());
			fireAtZombies(hero, gun == awp ? 1.5f : 0.6f); // the sniper held until aimed
		}
	}

	/** J19: buy a coin-priced bike, which becomes the equipped one, then equip the first bike again; viewing a bike leaves its upgrade timer running. */
	@Test
	public void bikeShopBuyAndEquip() {
		BikeRepository garage = data.getItemCollection();
		Bike scooter = garage.getBikeById(0);
		Bike chopper = garage.getBikeById(1);
		HelpScene bikes = openBikes(chopper);
		int price = chopper.getStageCount();
		data.addCoins(price);
		int coins = data.getMaxCount();
		tap(323, 255); // buy
		assertEquals(coins - price, data.getMaxCount());
		assertEquals(1, chopper.getStarCount());
		assertEquals(chopper.getId(), garage.getSelectedBike().getId());

		openBikes(scooter);
		tap(323, 255); // equip
		assertEquals(scooter.getId(), garage.getSelectedBike().getId());
		assertEquals(86, bikes.getSceneId());

		chopper.scheduleUpgrade();
		openBikes(chopper);
		assertTrue(chopper.getRecord().isRunning());
	}

	/** J20: every card of the boosts tab opens its buy popup (48), its smallest pack takes its price and an item not slotted yet goes to a slot. */
	@Test
	public void everyBoostCardBuys() {
		tap(524, 288);
		tap(210, 55);
		QuickSlots bag = data.getItemBag();
		for (int i = 0; i < bag.getUsableCount(); i++) {
			ItemData boost = bag.getUsableItem(i);
			boolean slotted = bag.findSlotOf(boost.getItemId()) != -1;
			data.addCoins(boost.getMinimum()); // one at no discount: the item's unit price
			int coins = data.getMaxCount();
			int count = boost.getValue();
			showCard(i);
			tap(buyX(i), 260);
			assertEquals(48, topId());
			tap(233, 119); // the smallest pack
			assertEquals(coins - boost.getMinimum(), data.getMaxCount());
			assertEquals(count + 1, boost.getValue());
			if (!slotted) {
				tap(164 + 120 * (i % 3), 167);
				tap(320, 247);
				assertEquals(i % 3, bag.findSlotOf(boost.getItemId()));
			}
			assertEquals(47, topId());
		}
	}

	/** Item 10 bought and slotted, used from its quick slot in a mission, runs its war machine, which fires a round each 0.1 s and lasts its 10 s; when it ends the hero plays on. */
	@Test
	public void warMachineBoostRunsAndEnds() {
		tap(524, 288);
		tap(210, 55);
		QuickSlots bag = data.getItemBag();
		int i = bag.getUsableCount() - 1;
		assertEquals(10, bag.getUsableItem(i).getItemId());
		buySmallestPack(i, 0);
		GunnerActor hero = playFromShop();
		int maxHp = hero.getMaxEnergy();
		Zombie zombie = null;
		for (int t = 0; t < 900 && ((zombie = game.nearestZombie(hero)) == null || Math.abs(zombie.getX() - hero.getX()) > 80 || Math.abs(zombie.getY() - hero.getY()) > 10); t++) {
			if (zombie != null && Math.abs(zombie.getX() - hero.getX()) <= 80) {
				steer(0, zombie.getY() - hero.getY(), 0.2f); // in line with it
			} else {
				game.waitSeconds(0.1f); // the zombies walk up to the idle hero
			}
		}
		turnTo(hero, zombie);
		game.tap(174, 34); // quick slot 0
		game.waitSeconds(0.3f);
		assertTrue(hero.isFiring()); // in the war machine
		String rounds = roundsText();
		java.util.List<Zombie> near = new java.util.ArrayList<>();
		int hp = 0;
		for (int z = 0; z < ZombiePool.getInstance().getZombies().size(); z++) {
			near.add(ZombiePool.getInstance().getZombies().valueAt(z));
			hp += Math.max(0, near.get(z).getCurrentHp());
		}
		game.down(531, 282, 1); // fire held
		game.waitSeconds(0.5f);
		game.up(531, 282, 1);
		int spent = Integer.parseInt(rounds) - Integer.parseInt(roundsText());
		assertTrue(spent >= 3 && spent <= 9); // a round each 0.1 s, its fire interval, while fire is held
		for (Zombie z : near) {
			hp -= Math.max(0, z.getCurrentHp());
		}
		assertTrue(hp > 0); // the zombies in front lost health
		game.waitSeconds(1.2f);
		assertTrue(hero.isFiring()); // the machine lasts its row's time, 10 s
		for (int t = 0; t < 600 && hero.isFiring(); t++) {
			game.waitSeconds(0.1f); // until its boost time runs out
		}
		assertFalse(hero.isFiring());
		assertEquals(maxHp, hero.getMaxEnergy()); // the hero's own health again
		assertTrue(hero.getResourceId() > 0);
		com.zensarel.game.zombieage3.data.gun.Gun gun = hero.getGun();
		int ammo = gun.getAmmo();
		game.down(531, 282, 1);
		game.waitSeconds(1);
		game.up(531, 282, 1);
		game.waitSeconds(1);
		assertTrue(gun.getAmmo() < ammo);
	}

	/** The cards "Med kit" and "Speed boost" bought and slotted, used from their quick slots in a mission: the med kit heals, the speed boost still acts seconds later. */
	@Test
	public void medKitHealsAndSpeedBoostLasts() {
		tap(524, 288);
		tap(210, 55);
		QuickSlots bag = data.getItemBag();
		ItemData medKit = bag.getUsableItem(cardNamed("Med kit"));
		ItemData speed = bag.getUsableItem(cardNamed("Speed boost"));
		buySmallestPack(cardNamed("Med kit"), 1); // the starter loadout has it in slot 1 already
		buySmallestPack(cardNamed("Speed boost"), 2);
		GunnerActor hero = playFromShop();
		int maxHp = hero.getMaxEnergy();
		for (int t = 0; t < 900 && hero.getResourceId() > maxHp * 0.8f; t++) {
			game.waitSeconds(0.1f); // the zombies walk up to the idle hero and hit it
		}
		int hp = hero.getResourceId();
		assertTrue(hp < maxHp);
		game.tap(174 + 55 * bag.findSlotOf(medKit.getItemId()), 34);
		game.waitSeconds(0.1f);
		assertTrue(hero.getResourceId() > hp);
		game.tap(174 + 55 * bag.findSlotOf(speed.getItemId()), 34);
		game.waitSeconds(3);
		assertTrue(hero.hasStamina()); // still sped up
	}

	/** The index of the boosts card with that name. */
	private int cardNamed(String name) {
		int i = 0;
		while (!data.getItemBag().getUsableItem(i).getName().equals(name)) {
			i++;
		}
		return i;
	}

	/** Buys one of boosts card i at its unit price (the smallest pack) and puts the item in quick slot s unless it has a slot. */
	private void buySmallestPack(int i, int s) {
		ItemData boost = data.getItemBag().getUsableItem(i);
		boolean slotted = data.getItemBag().findSlotOf(boost.getItemId()) != -1;
		data.addCoins(boost.getMinimum());
		showCard(i);
		tap(buyX(i), 260);
		tap(233, 119); // the smallest pack
		if (!slotted) {
			tap(164 + 120 * s, 167);
			tap(320, 247);
		}
	}

	/** Back from the shop to the map, past the daily popup and the first-run lessons (so the quick slots show), into mission point 0. */
	private GunnerActor playFromShop() {
		game.back();
		game.waitSeconds(5);
		if (topId() == 85) {
			tap(284, 247);
		}
		data.getPlayerStats().getCounter().setValue(7); // the first-run lessons were had: the quick slots show
		data.getPlayerStats().setSlotEnabled(4, false);
		data.getPlayerStats().setSlotEnabled(5, false);
		game.tapArea("MapPoint", 0);
		game.tapArea("StateButton", 1); // play
		return game.startPlay().getHero();
	}

	/** Drags the boosts list until card i's buy button is on screen, the next three cards in slowly. */
	private void showCard(int i) {
		while (buyX(i) > 540) {
			game.down(524, 160, 0);
			for (int x = 514; x >= 204; x -= 10) {
				game.move(x, 160, 0);
				game.waitSeconds(0.02f);
			}
			game.waitSeconds(0.5f);
			game.up(204, 160, 0);
			game.waitSeconds(2);
		}
	}

	/** Centre x of card i's buy button, as the screen lists the cards' buy buttons in order. */
	private float buyX(int i) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("area StateButton at (-?\\d+),248").matcher(game.screen());
		for (int n = 0; n <= i; n++) {
			m.find();
		}
		return Integer.parseInt(m.group(1)) + 32;
	}

	/** J34 in each shop: a purchase the coins cannot pay opens 30 and leaves the balances and the item as they were. */
	@Test
	public void everyShopRefusesWhatItCannotPay() {
		data.tryConsume(data.getMaxCount(), false, null, null);
		assertEquals(0, data.getMaxCount());
		int cash = data.getMinCount();

		tap(524, 288);
		tap(90, 55);
		com.zensarel.game.zombieage3.data.gun.Gun glock = data.getInventory().getCurrentGun();
		int stars = glock.getStarCount();
		tap(323, 224); // upgrade
		assertEquals(30, topId());
		assertEquals(stars, glock.getStarCount());
		tap(248, 247);

		Bike chopper = data.getItemCollection().getBikeById(1);
		openBikes(chopper);
		tap(323, 255); // buy
		assertEquals(30, topId());
		assertEquals(0, chopper.getStarCount());
		tap(248, 247);

		tap(210, 55);
		ItemData ammo = data.getItemAt(0);
		int count = ammo.getValue();
		tap(124, 260);
		tap(233, 119);
		assertEquals(30, topId());
		assertEquals(count, ammo.getValue());
		tap(248, 247);
		tap(284, 273); // close 48
		assertEquals(47, topId());

		assertEquals(0, data.getMaxCount());
		assertEquals(cash, data.getMinCount());
	}

	/** The header counters of a shop follow the balances a purchase changes, and spending raises no tamper flag. */
	@Test
	public void headerCountersFollowPurchases() {
		tap(524, 288);
		data.addCoins(Gun.findGunById(data.getBonusCount()).getStageCount());
		tap(323, 224);
		game.waitSeconds(2);
		Scene team = game.getEngine().getScene();
		assertEquals(data.getMaxCount(), counter(team, "coinFrame"));
		assertEquals(data.getMinCount(), counter(team, "cashFrame"));
		assertFalse(ToggleState.isEnabled3());
	}

	private void tap(float x, float y) {
		game.tap(x, y);
		game.waitSeconds(1);
	}

	/** Lines the hero up with the nearest zombie and fires, each press held the given seconds, until ammo is spent and a zombie hit. */
	private void fireAtZombies(GunnerActor hero, float hold) {
		com.zensarel.game.zombieage3.data.gun.Gun gun = hero.getGun();
		int ammo = gun.getAmmo();
		boolean hit = false;
		boolean backedOff = false;
		for (int i = 0; i < 100 && hero.getGun() == gun && !(hit && gun.getAmmo() < ammo); i++) { // an empty gun is put away
			Zombie zombie = game.nearestZombie(hero);
			if (zombie == null || Math.abs(zombie.getX() - hero.getX()) > 300) {
				game.waitSeconds(0.2f); // let it come
			} else if (Math.abs(zombie.getY() - hero.getY()) > 10) {
				steer(0, zombie.getY() - hero.getY(), 0.2f);
			} else if (Math.abs(zombie.getX() - hero.getX()) < 30 && !backedOff) {
				steer(hero.getX() - zombie.getX(), 0, 0.2f); // step back once: a shot from on top of it misses (at a wall it fires anyway)
				backedOff = true;
			} else {
				backedOff = false;
				turnTo(hero, zombie);
				game.down(531, 282, 1);
				game.waitSeconds(hold);
				game.up(531, 282, 1);
				game.waitSeconds(0.3f);
				hit |= !zombie.isAlive(); // shot down where it stood: a zombie flung out of reach by a hit lives on
			}
		}
		assertTrue(gun.getName(), gun.getAmmo() < ammo);
		assertTrue(gun.getName(), hit);
	}

	/** The HUD's ammo figure, beside the weapon button. */
	private String roundsText() {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("text \"(\\d+)\" at 5\\d\\d,3\\d").matcher(game.screen());
		m.find();
		return m.group(1);
	}

	/** Turns the hero to face the zombie with a nudge, too short to carry it past a zombie close by. */
	private void turnTo(GunnerActor hero, Zombie zombie) {
		if (hero.isFlippedHorizontal() != zombie.getX() > hero.getX()) {
			steer(zombie.getX() - hero.getX(), 0, 0.05f);
		}
	}

	/** The move joystick pushed towards dx, dy for the given seconds. */
	private void steer(float dx, float dy, float seconds) {
		float len = Math.max(1, (float) Math.hypot(dx, dy));
		game.down(38 + 30 * dx / len, 282 + 30 * dy / len, 0); // from the joystick's centre
		game.waitSeconds(seconds);
		game.up(38 + 30 * dx / len, 282 + 30 * dy / len, 0);
	}

	/** The four values of the gun panel's stat rows, as the screen lists them. */
	private String statsText() {
		StringBuilder out = new StringBuilder();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("text \"(\\d+)\" at 248,").matcher(game.screen());
		while (m.find()) {
			out.append(m.group(1)).append(' ');
		}
		return out.toString();
	}

	/** The bike tab opened at a bike, as a race's mission detail opens it. */
	private HelpScene openBikes(Bike bike) {
		HelpScene bikes = SceneManager.getSceneByClass(HelpScene.class);
		bikes.selectItem(bike, false);
		bikes.setResultCode(17);
		SceneManager.showScene(bikes);
		game.waitSeconds(1);
		return bikes;
	}

	private static int counter(Object scene, String frame) {
		return ((AnimatedNumberText) field(field(scene, frame), "countText")).getValue();
	}

	/** The id of the innermost scene shown. */
	private int topId() {
		Scene scene = game.getEngine().getScene();
		while (scene.getChildScene() != null) {
			scene = scene.getChildScene();
		}
		return ((BaseScene) scene).getSceneId();
	}

	private static Object field(Object owner, String name) {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}
}
