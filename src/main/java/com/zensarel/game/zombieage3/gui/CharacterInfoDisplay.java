/*
 * Fills a four-row stat panel for a Gun and shows each stat as a percent. setInfo compares base
 * stats with the stats at one chosen level. setUpgradeInfo compares the current star level with
 * the next level. Both methods first call applyCharacter, which puts the gun in the frame and
 * keeps its countdown only while time remains. Each raw stat is turned into a percent by one of
 * four static converters, and the STAT_ row indices follow the order in which buildRows adds its
 * rows.
 */
package com.zensarel.game.zombieage3.gui;

import balance.RewardCalc;
import com.zensarel.game.fw.ui.SliderBar;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.utils.RES;

public class CharacterInfoDisplay extends PropertyPanel {

	/**
	 * Row indices passed to setRowValue, getRow, setPrimaryValue and setSecondaryValue; each must
	 * stay aligned with the addRow order in buildRows.
	 */
	private static final int STAT_HEALTH = 0;
	private static final int STAT_MELEE = 1;
	private static final int STAT_ARMOR = 2;
	private static final int STAT_DODGE = 3;

	/**
	 * Compares base stats with those at a level. That level comes from the sale countdown's level
	 * while a bonus percent runs, otherwise from the current level.
	 */
	public void setInfo(Gun hero, boolean animated) {
		applyCharacter(hero);

		int level = 0;

		if (hero.getBonusPercent() != 0) {
			level = hero.getProgress().getProgress();
		} else {
			level = hero.getStarCount();
		}

		int newHealth = hero.getDamageAt(level);
		int newMelee = hero.getRateAt(level);
		// Multiplying before dividing truncates only once: 10 * 4 / 3 gives 13, whereas dividing
		// first would give 12.
		int newArmor = hero.getScaledRangeAt(level) * 4 / 3;

		Logger.info("CharacterInfoDisplay::setInfo() - speedValue = ",
				newArmor);

		int newDodge = hero.getRangeLevel(level);

		int oldHealth = hero.getDamageBase();
		int oldMelee = hero.getRateBase();
		int oldDodge = hero.getRangeBase();

		int oldSpeed = hero.getBaseDamage() * 4 / 3;

		Logger.info("CharacterInfoDisplay::setInfo() - speedValue1 = ",
				oldSpeed);

		// Every row receives the panel's active flag as its visibility argument.
		boolean isVisible = active;

		setRowValue(STAT_HEALTH, healthValue(oldHealth), healthValue(newHealth),
				newHealth, animated, isVisible);
		setRowValue(STAT_MELEE, meleeValue(oldMelee), meleeValue(newMelee),
				newMelee, animated, isVisible);
		setRowValue(STAT_ARMOR, speedValue(oldSpeed), speedValue(newArmor),
				newArmor, animated, isVisible);
		setRowValue(STAT_DODGE, dodgeValue(oldDodge), dodgeValue(newDodge),
				newDodge, animated, isVisible);

		// Secondary values are zeroed so that deltas written by an earlier setUpgradeInfo call do
		// not stay on screen.
		setSecondaryValue(STAT_HEALTH, 0);
		setSecondaryValue(STAT_MELEE, 0);
		setSecondaryValue(STAT_ARMOR, 0);
		setSecondaryValue(STAT_DODGE, 0);
	}

	public void setUpgradeInfo(Gun hero) {
		applyCharacter(hero);

		// Compares the current star count with the next one; for example, 4 stars are compared
		// with level 5.
		int nextLevel = hero.getStarCount() + 1;

		int oldHealth = hero.getDamageAt(hero.getStarCount());
		int baseHealth = hero.getDamageBase();
		int newHealth = hero.getDamageAt(nextLevel);
		float health1 = healthValue(baseHealth);
		float health2 = healthValue(newHealth);

		SliderBar row = getRow(STAT_HEALTH);
		// Both percents of the row start at the base value, and resolveValue then gets the base
		// and next-level percents with false as its last argument; the other three rows repeat
		// this pattern.
		row.setPercents(health1, health1);
		row.resolveValue(health1, health2, false);

		int oldMelee = hero.getRate();
		int baseMelee = hero.getRateBase();
		int newMelee = hero.getRateAt(nextLevel);
		float melee1 = meleeValue(baseMelee);
		float melee2 = meleeValue(newMelee);

		row = getRow(STAT_MELEE);
		row.setPercents(melee1, melee1);
		row.resolveValue(melee1, melee2, false);

		int oldArmor = hero.getScaledRange() * 4 / 3;
		int baseArmor = hero.getBaseDamage() * 4 / 3;
		int newArmor = hero.getScaledRangeAt(nextLevel) * 4 / 3;
		float armor1 = speedValue(baseArmor);
		float armor2 = speedValue(newArmor);

		row = getRow(STAT_ARMOR);
		row.setPercents(armor1, armor1);
		row.resolveValue(armor1, armor2, false);

		int oldDodge = hero.getUpgradeCost();
		int baseDodge = hero.getRangeBase();
		int newDodge = hero.getRangeLevel(nextLevel);
		float dodge1 = dodgeValue(baseDodge);
		float dodge2 = dodgeValue(newDodge);

		row = getRow(STAT_DODGE);
		row.setPercents(dodge1, dodge1);
		row.resolveValue(dodge1, dodge2, false);

		// Primary values hold current numbers and secondary values hold the gain to the next
		// level; for example, 120 now and 150 next shows 30.
		setPrimaryValue(STAT_HEALTH, oldHealth);
		setPrimaryValue(STAT_MELEE, oldMelee);
		setPrimaryValue(STAT_ARMOR, oldArmor);
		setPrimaryValue(STAT_DODGE, oldDodge);

		setSecondaryValue(STAT_HEALTH, newHealth - oldHealth);
		setSecondaryValue(STAT_MELEE, newMelee - oldMelee);
		setSecondaryValue(STAT_ARMOR, newArmor - oldArmor);
		setSecondaryValue(STAT_DODGE, newDodge - oldDodge);
	}

	/**
	 * Calls RewardCalc.solveRewardRate with fixed arguments and scales the result by 100. Unlike
	 * the other three converters, this one passes 30 and then 0 in the second and third positions.
	 */
	public static float dodgeValue(int range) {
		int x = range;
		int a = 0;
		int b = 30;
		int h = 30;
		float k = 1.0f;
		float ret = RewardCalc.solveRewardRate(x, b, a, h, k);
		return ret * 100;
	}

	/**
	 * Same pattern as dodgeValue, with health-specific constants and k set to 0.
	 */
	public static float healthValue(int damage) {
		int x = damage;
		int a = 16000;
		int b = 60;
		int h = 60;
		float k = 0;
		float ret = RewardCalc.solveRewardRate(x, a, b, h, k);
		return ret * 100;
	}

	/**
	 * Same pattern, with melee-specific constants and k set to 0.
	 */
	public static float meleeValue(int rate) {
		int x = rate;
		int a = 3200;
		int b = 12;
		int h = 60;
		float k = 0;
		float ret = RewardCalc.solveRewardRate(x, a, b, h, k);
		return ret * 100;
	}

	/**
	 * Same pattern, used for the 4/3-scaled range and damage values, with k set to 1.
	 */
	public static float speedValue(int range) {
		int x = range;
		int a = 296;
		int b = 236;
		int h = 60;
		float k = 1;
		float ret = RewardCalc.solveRewardRate(x, a, b, h, k);
		return ret * 100;
	}

	/**
	 * Clears the highlight first so that a gun without a countdown does not keep the highlight and
	 * sub text from the previous gun.
	 */
	private void applyCharacter(Gun hero) {
		frame.setCharacter(hero);
		frame.setHighlighted(false);
		countdown = hero.getRecord();

		if (countdown != null) {
			long remaining = countdown.getRemainingMillis();
			if (remaining > 0) {
				frame.setHighlighted(true);
				frame.setSubText(RES.train_character_ready_in);
			} else {
				// An expired countdown is dropped so that it is treated the same as having no
				// countdown at all.
				countdown = null;
			}
		}
	}

	@Override
	void buildRows() {
		addRow(RES.hero_heath);
		addRow(RES.hero_melee);
		addRow(RES.hero_armor);
		addRow(RES.hero_dodge_chance);
		frame.setMode(0);
	}

	/**
	 * Sixty strictly increasing entries from 15 to 6000. The table is static and package-private,
	 * so other classes in this package can read it.
	 */
	static int[] levelTable = { 15, 45, 87, 139, 200, 267, 341, 419, 501, 587,
			676, 767, 860, 955, 1051, 1150, 1249, 1350, 1451, 1554, 1657, 1762,
			1867, 1972, 2078, 2185, 2293, 2401, 2509, 2618, 2727, 2836, 2946,
			3057, 3167, 3278, 3389, 3501, 3612, 3724, 3836, 3949, 4061, 4174,
			4287, 4400, 4514, 4627, 4741, 4855, 4969, 5083, 5197, 5311, 5426,
			5541, 5655, 5770, 5885, 6000 };

}
