/*
 * Fills the four rows of the inherited property panel with a gun's stats. Each raw stat becomes a
 * bar length through RewardCalc.solveRewardRate, scaled by 100. bindGun runs first in both display
 * paths: it loads the gun into the shared frame and keeps an upgrade countdown only while it is
 * still running. showGunStats draws the stats at one level with no difference, while
 * showGunUpgrade draws current values with the difference to the next upgrade as the secondary
 * value.
 */
package com.zensarel.game.zombieage3.gui;

import balance.RewardCalc;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.utils.RES;

public class GunStatsPanel extends PropertyPanel {

	// Gun property slots
	private static final int SLOT_DAMAGE = 0;
	/**
	 * Slot numbers match the order in which buildRows adds the rows: damage, ammo, fire rate,
	 * crit.
	 */
	private static final int SLOT_AMMO = 1;
	private static final int SLOT_CRIT = 3;
	private static final int SLOT_FIRE_RATE = 2;

	static int[] damageSteps = { 0, 5, 14, 26, 42, 61, 82, 104, 128, 153, 180,
			207, 235, 263, 292, 322, 352, 382, 413, 444, 475, 507, 539, 571,
			603, 636, 668, 701, 734, 767, 801, 834, 868, 901, 935, 969, 1003,
			1037, 1071, 1105, 1139, 1174, 1208, 1242, 1277, 1311, 1346, 1381,
			1415, 1450, 1485, 1520, 1555, 1590, 1625, 1660, 1695, 1730, 1765,
			1800 };

	static int[] fireRateSteps = { 2, 4, 9, 14, 20, 27, 34, 42, 50, 59, 68, 77,
			86, 96, 105, 115, 125, 135, 145, 155, 166, 176, 187, 197, 208, 219,
			229, 240, 251, 262, 273, 284, 295, 306, 317, 328, 339, 350, 361,
			373, 384, 395, 406, 418, 429, 440, 451, 463, 474, 486, 497, 508,
			520, 531, 543, 554, 566, 577, 589, 600 };

	static int[] critSteps = { 2, 4, 9, 14, 20, 27, 34, 42, 50, 59, 68, 77, 86,
			96, 105, 115, 125, 135, 145, 155, 166, 176, 187, 197, 208, 219,
			229, 240, 251, 262, 273, 284, 295, 306, 317, 328, 339, 350, 361,
			373, 384, 395, 406, 418, 429, 440, 451, 463, 474, 486, 497, 508,
			520, 531, 543, 554, 566, 577, 589, 600 };

	static int[] levels = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
			16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32,
			33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49,
			50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60 };

	/**
	 * The four curves differ only in the constants passed to solveRewardRate; the rate it returns
	 * is multiplied by 100 before it reaches a row.
	 */
	public static float getAmmoProgress(int levelAmmo) {
		return RewardCalc.solveRewardRate(levelAmmo, 600, 0, 60, 2f) * 100;
	}

	public static float getCritProgress(int levelCrit) {
		return RewardCalc.solveRewardRate(levelCrit, 60, 0, 60, 1f) * 100;
	}

	public static float getDamageProgress(int levelDamage) {
		return RewardCalc.solveRewardRate(levelDamage, 7200, 0, 60, 0f) * 100;
	}

	public static float getFireRateProgress(int levelRate) {
		return RewardCalc.solveRewardRate(levelRate, 640, 40, 60, 2f) * 100;
	}

	/**
	 * The highlight is cleared first, so a gun without a running countdown never keeps the
	 * previous gun's highlight. A record whose time has run out is dropped by setting countdown to
	 * null.
	 */
	private void bindGun(Gun gun, int level) {
		frame.applyGun(gun, level);
		frame.setHighlighted(false);
		countdown = gun.getRecord();
		if (countdown != null) {
			if (countdown.getRemainingMillis() > 0) {
				frame.setHighlighted(true);
				frame.setSubText(RES.weapon_upgrade_ready_in);
			} else {
				countdown = null;
			}
		}
	}

	@Override
	void buildRows() {
		addRow(RES.weapon_info_damage);
		addRow(RES.weapon_info_ammo);
		addRow(RES.weapon_info_fire_rate);
		addRow(RES.weapon_info_crit);

		frame.setMode(1);
	}

	public void showGunStats(Gun gun, int level, boolean animate) {
		// While a sale runs (a non-zero bonus percent) the stats are read at the sale countdown's
		// level, otherwise at the gun's own level.
		bindGun(gun, level);

		// The level argument only reaches bindGun; slevel, the level the stats are read at, comes
		// from the gun itself.
		com.zensarel.game.zombieage3.data.Gun data = frame.getCharacter();
		int slevel;
		if (gun.getBonusPercent() != 0) {
			slevel = gun.getProgress().getProgress();
		} else {
			slevel = gun.getLevel();
		}

		// The values at slevel are passed as the printed number and, through the slot's curve, as
		// the second bar ratio; the base getters supply the first ratio. The ammo slot receives
		// the fire-rate figures and the crit slot receives the reload-time figures.
		int baseDamage = gun.getDamageAt(data, slevel);
		int baseRpm = gun.getRpmAt(data, slevel);
		int baseAmmo = gun.getFireRateAt(data, slevel);
		int baseReload = gun.getReloadTimeAt(data, slevel);

		int damage = gun.getBaseDamage();
		int rpm = gun.getFireInterval();
		int ammo = gun.getBaseFireRate();
		int reload = gun.getBaseReload();

		boolean result = active;
		// Each row uses the curve named after it; changing any pairing changes the bar lengths.
		setRowValue(SLOT_DAMAGE, getDamageProgress(damage),
				getDamageProgress(baseDamage), baseDamage, animate, result);

		setRowValue(SLOT_FIRE_RATE, getFireRateProgress(rpm), getFireRateProgress(baseRpm),
				baseRpm, animate, result);

		setRowValue(SLOT_AMMO, getAmmoProgress(ammo),
				getAmmoProgress(baseAmmo), baseAmmo, animate, result);

		setRowValue(SLOT_CRIT, getCritProgress(reload),
				getCritProgress(baseReload), baseReload, animate, result);

		// Every slot's secondary value is set to 0, replacing any difference written by
		// showGunUpgrade.
		setSecondaryValue(SLOT_DAMAGE, 0);
		setSecondaryValue(SLOT_FIRE_RATE, 0);
		setSecondaryValue(SLOT_AMMO, 0);
		setSecondaryValue(SLOT_CRIT, 0);
	}

	/**
	 * Passes level 0, which only reaches bindGun; the stats still come from the gun's own level.
	 */
	public void showDefaultGunStats(Gun gun, boolean animate) {
		showGunStats(gun, 0, animate);
	}

	/**
	 * Same as an upgrade view with level 0 passed to bindGun.
	 */
	public void showGunInfo(Gun gun) {
		showGunUpgrade(gun, 0);
	}

	public void showGunUpgrade(Gun gun, int level) {
		bindGun(gun, level);

		com.zensarel.game.zombieage3.data.Gun data = frame.getCharacter();

		// Both bar ratios of each row come from the gun's base stat, and resolveValue receives the
		// base ratio and the next-upgrade ratio; the fire-rate row passes the next ratio for both.
		int currentDamage = gun.getCurrentDamage(data);
		int maxDamage = gun.getBaseDamage();
		int nextDamage = gun.getNextDamage(data);

		float damageRatio = getDamageProgress(maxDamage);
		float currentDamageRatio = damageRatio;
		float nextDamageRatio = getDamageProgress(nextDamage);
		getRow(SLOT_DAMAGE).setPercents(damageRatio, currentDamageRatio);
		getRow(SLOT_DAMAGE).resolveValue(damageRatio, nextDamageRatio, false);

		int currentRpm = gun.getCurrentRpm(data);
		int maxRpm = gun.getFireInterval();
		int nextRpm = gun.getNextRpm(data);

		float rpmRatio = getFireRateProgress(maxRpm);
		float currentRpmRatio = rpmRatio;
		float nextRpmRatio = getFireRateProgress(nextRpm);
		getRow(SLOT_FIRE_RATE).setPercents(rpmRatio,
				currentRpmRatio);
		getRow(SLOT_FIRE_RATE).resolveValue(nextRpmRatio,
				nextRpmRatio, false);

		int currentAmmo = gun.getCurrentFireRate(data);
		int maxAmmo = gun.getBaseFireRate();
		int nextAmmo = gun.getNextFireRate(data);

		float ammoRatio = getAmmoProgress(maxAmmo);
		float currentAmmoRatio = ammoRatio;
		float nextAmmoRatio = getAmmoProgress(nextAmmo);
		getRow(SLOT_AMMO).setPercents(ammoRatio, currentAmmoRatio);
		getRow(SLOT_AMMO).resolveValue(ammoRatio,
				nextAmmoRatio, false);

		int currentCrit = gun.getCurrentReloadTime(data);
		int maxCrit = gun.getBaseReload();
		int nextCrit = gun.getNextReloadTime(data);

		float critRatio = getCritProgress(maxCrit);
		float currentCritRatio = critRatio;
		float nextCritRatio = getCritProgress(nextCrit);
		getRow(SLOT_CRIT).setPercents(critRatio, currentCritRatio);
		getRow(SLOT_CRIT).resolveValue(critRatio, nextCritRatio,
				false);

		// Primary values are the current stats and secondary values the gain, e.g. current damage
		// 120 and next 135 give 15.
		setPrimaryValue(SLOT_DAMAGE, currentDamage);
		setPrimaryValue(SLOT_FIRE_RATE, currentRpm);
		setPrimaryValue(SLOT_AMMO, currentAmmo);
		setPrimaryValue(SLOT_CRIT, currentCrit);

		setSecondaryValue(SLOT_DAMAGE, nextDamage - currentDamage);
		setSecondaryValue(SLOT_FIRE_RATE, nextRpm - currentRpm);
		setSecondaryValue(SLOT_AMMO, nextAmmo - currentAmmo);
		setSecondaryValue(SLOT_CRIT, nextCrit
				- currentCrit);
	}

}
