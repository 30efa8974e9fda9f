package com.zensarel.game.zombieage3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.zombieage3.data.Bike;
import com.zensarel.game.zombieage3.data.BikeRepository;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.data.WeaponBag;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.scene.HelpScene;
import com.zensarel.game.zombieage3.scene.LevelSelectScene;
import com.zensarel.game.zombieage3.scene.ShopBoostsScene;
import com.zensarel.game.zombieage3.scene.TeamScene;
import com.zensarel.game.zombieage3.utils.AnimatedNumberText;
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

/** J17-J20, J34: the shop tabs (heroes, guns, bikes, boosts) and the currency shortfall popups. */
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
	}

	@After
	public void quit() {
		game.quit();
	}

	/** J17: train the selected hero with coins, recruit a cash hero ahead of its rank, select, open the outfits. */
	@Test
	public void heroTeamTrainRecruitSelectAndOutfit() {
		Gun rick = Gun.findById2(data.getBonusCount());
		TeamScene team = openTeam(rick);
		int stars = rick.getStarCount();
		int cost = rick.getStageCount();
		data.addCoins(cost);
		int coins = data.getMaxCount();
		press(team, "trainButton");
		assertEquals(coins - cost, data.getMaxCount());
		assertEquals(stars + 1, rick.getStarCount());

		Gun zoe = Gun.findById2(11);
		openTeam(zoe);
		int price = zoe.getRewardWithBonus();
		data.addBonusPoints(price);
		int cash = data.getMinCount();
		press(team, "recruitButton");
		assertEquals(cash - price, data.getMinCount());
		assertTrue(zoe.getStarCount() > 0);
		assertEquals(zoe.getId(), data.getBonusCount());

		openTeam(rick);
		press(team, "selectButton");
		assertEquals(rick.getId(), data.getBonusCount());
		press(team, "outfitButton");
		assertEquals(93, childId(team));
	}

	/** J34: a coin shortfall opens 30, which sells the missing coins for cash and retries; a cash shortfall opens 55. */
	@Test
	public void shortfallsOpenTheirPopupsAndSpendNothing() {
		Gun rick = Gun.findById2(data.getBonusCount());
		TeamScene team = openTeam(rick);
		int stars = rick.getStarCount();
		int coins = data.getMaxCount();
		int cash = data.getMinCount();
		int missing = rick.getStageCount() - coins;
		press(team, "trainButton");
		assertEquals(30, childId(team));
		assertEquals(coins, data.getMaxCount());
		assertEquals(cash, data.getMinCount());
		assertEquals(stars, rick.getStarCount());

		press(team.getChildScene(), "okayButton");
		assertEquals(cash - RewardCalc.inverseCoinValue(missing), data.getMinCount());
		assertEquals(0, data.getMaxCount());
		assertEquals(stars + 1, rick.getStarCount());
		assertNull(team.getChildScene());

		Gun zoe = Gun.findById2(11);
		openTeam(zoe);
		cash = data.getMinCount();
		press(team, "recruitButton");
		assertEquals(55, childId(team));
		assertEquals(cash, data.getMinCount());
		assertEquals(0, zoe.getStarCount());
	}

	/** J18: upgrade the current gun with coins, equip a second gun into a bag slot, then unequip it. */
	@Test
	public void weaponShopUpgradeEquipAndUnequip() {
		WeaponBag bag = data.getInventory();
		com.zensarel.game.zombieage3.data.gun.Gun glock = bag.getCurrentGun();
		LevelSelectScene guns = openGuns(glock);
		int stars = glock.getStarCount();
		int cost = glock.getStageCount();
		data.addCoins(cost);
		int coins = data.getMaxCount();
		press(guns, "upgradeButton");
		assertEquals(coins - cost, data.getMaxCount());
		assertEquals(stars + 1, glock.getStarCount());

		com.zensarel.game.zombieage3.data.gun.Gun mp5 = bag.getAllGuns().get(1);
		assertEquals(-1, bag.getSlotIndexOf(mp5.getStageId()));
		openGuns(mp5);
		press(guns, "equipButton");
		Scene popup = guns.getChildScene();
		assertEquals(54, childId(guns));
		press(element(popup, "slots", 1), null);
		press(popup, "okButton");
		assertEquals(1, bag.getSlotIndexOf(mp5.getStageId()));

		press(guns, "equipButton");
		assertEquals(-1, bag.getSlotIndexOf(mp5.getStageId()));
	}

	/** J19: buy a coin-priced bike, which becomes the equipped one, then equip the first bike again. */
	@Test
	public void bikeShopBuyAndEquip() {
		BikeRepository garage = data.getItemCollection();
		Bike scooter = garage.getBikeById(0);
		Bike chopper = garage.getBikeById(1);
		HelpScene bikes = openBikes(chopper);
		int price = chopper.getStageCount();
		data.addCoins(price);
		int coins = data.getMaxCount();
		press(bikes, "buyButton");
		assertEquals(coins - price, data.getMaxCount());
		assertEquals(1, chopper.getStarCount());
		assertEquals(chopper.getId(), garage.getSelectedBike().getId());

		openBikes(scooter);
		press(bikes, "equipButton");
		assertEquals(scooter.getId(), garage.getSelectedBike().getId());
	}

	/** J20: buy the smallest pack of a boost that is not in a quick slot yet, then put it in one. */
	@Test
	public void boostShopBuyAndEquip() {
		ShopBoostsScene boosts = SceneManager.getSceneByClass(ShopBoostsScene.class);
		boosts.suggestItem(null);
		boosts.setResultCode(17);
		SceneManager.showScene(boosts);
		game.waitSeconds(1);
		int coins = data.getMaxCount();
		assertTrue(game.screen().contains("Speed boost"));
		game.tap(284, 113);
		assertEquals(48, childId(boosts));
		Object tier = element(boosts.getChildScene(), "lowLeftSlot", -1);
		ItemData boost = (ItemData) field(tier, "item");
		int count = boost.getValue();
		int price = (Integer) field(tier, "totalCost");
		int quantity = (Integer) field(tier, "quantity");
		assertEquals(-1, data.getItemBag().findSlotOf(boost.getItemId()));
		press(tier, "buyButton");
		assertEquals(coins - price, data.getMaxCount());
		assertEquals(count + quantity, boost.getValue());

		assertEquals(22, childId(boosts));
		Scene equip = boosts.getChildScene();
		press(element(equip, "slots", 1), null);
		press(equip, "okayButton");
		assertEquals(1, data.getItemBag().findSlotOf(boost.getItemId()));
	}

	/** J34 in each shop: a purchase the coins cannot pay opens 30 over the shop and leaves the balances and the item as they were. */
	@Test
	public void everyShopRefusesWhatItCannotPay() {
		data.tryConsume(data.getMaxCount(), false, null, null);
		assertEquals(0, data.getMaxCount());
		int cash = data.getMinCount();

		com.zensarel.game.zombieage3.data.gun.Gun glock = data.getInventory().getCurrentGun();
		int stars = glock.getStarCount();
		press(openGuns(glock), "upgradeButton");
		assertEquals(30, topId());
		assertEquals(stars, glock.getStarCount());

		Bike chopper = data.getItemCollection().getBikeById(1);
		press(openBikes(chopper), "buyButton");
		assertEquals(30, topId());
		assertEquals(0, chopper.getStarCount());

		ShopBoostsScene boosts = SceneManager.getSceneByClass(ShopBoostsScene.class);
		boosts.suggestItem(null);
		boosts.setResultCode(17);
		SceneManager.showScene(boosts);
		game.waitSeconds(1);
		ItemData ammo = data.getItemAt(0);
		int count = ammo.getValue();
		game.tap(124, 113);
		press(element(boosts.getChildScene(), "lowLeftSlot", -1), "buyButton");
		assertEquals(30, topId());
		assertEquals(count, ammo.getValue());

		assertEquals(0, data.getMaxCount());
		assertEquals(cash, data.getMinCount());
	}

	/** The header counters of a shop follow the balances a purchase changes, and spending raises no tamper flag. */
	@Test
	public void headerCountersFollowPurchases() {
		Gun rick = Gun.findById2(data.getBonusCount());
		TeamScene team = openTeam(rick);
		data.addCoins(rick.getStageCount());
		press(team, "trainButton");
		game.waitSeconds(2);
		assertEquals(data.getMaxCount(), counter(team, "coinFrame"));
		assertEquals(data.getMinCount(), counter(team, "cashFrame"));
		assertFalse(ToggleState.isEnabled3());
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

	private LevelSelectScene openGuns(com.zensarel.game.zombieage3.data.gun.Gun gun) {
		LevelSelectScene guns = SceneManager.getSceneByClass(LevelSelectScene.class);
		guns.suggestGun(gun, false);
		guns.setResultCode(17);
		SceneManager.showScene(guns);
		game.waitSeconds(1);
		return guns;
	}

	private HelpScene openBikes(Bike bike) {
		HelpScene bikes = SceneManager.getSceneByClass(HelpScene.class);
		bikes.selectItem(bike, false);
		bikes.setResultCode(17);
		SceneManager.showScene(bikes);
		game.waitSeconds(1);
		return bikes;
	}

	/** Shows the hero tab the way the map's equip button does. */
	private TeamScene openTeam(Gun hero) {
		TeamScene team = SceneManager.getSceneByClass(TeamScene.class);
		team.setCurrentItem(hero, false).setResultCode(17);
		SceneManager.showScene(team);
		game.waitSeconds(1);
		return team;
	}

	private static int childId(Scene scene) {
		Scene child = scene.getChildScene();
		return child instanceof BaseScene ? ((BaseScene) child).getSceneId() : -1;
	}

	/**
	 * Presses a button the owner keeps in the named field (or the owner itself when the name is
	 * null), through the listener the game wired to it.
	 */
	private void press(Object owner, String name) {
		PressableSprite button = (PressableSprite) (name == null ? owner : field(owner, name));
		button.getTitleText().onPressed(button);
		game.waitSeconds(1);
	}

	/** An element of an array field, or the field itself for index -1. */
	private static Object element(Object owner, String name, int index) {
		Object value = field(owner, name);
		return index < 0 ? value : java.lang.reflect.Array.get(value, index);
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
