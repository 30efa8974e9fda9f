/*
 * Fills a four-row bike stat panel, where each row has a bar and numbers for hp, speed, control or
 * acceleration. setInfo shows the bike at one level, and each bar runs from the level-0 value to
 * that level's value. setUpgradeInfo previews the next star level: it shows current values plus
 * the gain still to come. Both methods first call applyUpgradeTimer to bind the card and set the
 * upgrade countdown highlight. Each stat uses the same slot in both methods (hp 0, speed 1,
 * control 2, acceleration 3) and the same static curve method to become a bar value.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.data.Bike;
import com.zensarel.game.zombieage3.utils.RES;
import balance.RewardCalc;

public class BikeInfoDisplay extends PropertyPanel
{
	/**
	 * Slot indices follow the order in which buildRows adds rows, and setUpgradeInfo uses the same
	 * numbers with getRow.
	 */
	private final static int SLOT_0 = 0;
	private final static int SLOT_1 = 1;
	private final static int SLOT_2 = 2;
	private final static int SLOT_3 = 3;

	/**
	 * Turns a stat value into a bar value: the rate from RewardCalc.solveRewardRate with this
	 * curve's fixed parameters, times 100. The four bar methods differ only in those parameters,
	 * and the slot each one feeds is chosen in setInfo and setUpgradeInfo.
	 */
	public static float ctrlBarLevel(int level)
	{
		return RewardCalc.solveRewardRate(level, 80, 20, 60, 1) * 100.0f;
	}

	public static float accelBarLevel(int level)
	{
		return RewardCalc.solveRewardRate(level, 1000, 400, 60, 10) * 100.0f;
	}

	public static float armorBarLevel(int level)
	{
		return RewardCalc.solveRewardRate(level, 95, 35, 60, 1) * 100.0f;
	}
	
	public static float hpBarLevel(int level)
	{
		return RewardCalc.solveRewardRate(level, 130, 70, 60, 1) * 100.0f;
	}

	/**
	 * Binds the bike to the card and clears the highlight. It then re-lights the highlight with
	 * the "ready in" subtext only if the bike has a record with time left. An expired record is
	 * dropped, so the shared countdown field is null after this call unless an upgrade is still
	 * running.
	 */
	private void applyUpgradeTimer(Bike bike)
	{
		frame.setCardData(bike);
		frame.setHighlighted(false);

		countdown = bike.getRecord();

		if (countdown != null)
		{
			if (countdown.getRemainingMillis() > 0)
			{
				frame.setHighlighted(true);
				frame.setSubText(RES.weapon_upgrade_ready_in);
			}
			else
			{
				countdown = null;
			}
		}
	}

	@Override
	void buildRows()
	{
		addRow(RES.bike_armor);
		addRow(RES.hero_armor);
		addRow(RES.bike_ctrl);
		addRow(RES.bike_accel);

		frame.setMode(2);
	}

	/**
	 * Rows animate only while the panel is active; effect is passed through as a separate flag.
	 */
	public void setInfo(Bike bike, boolean effect)
	{
		applyUpgradeTimer(bike);

		// A non-zero bonus percent takes the stat level from the progress value instead of the
		// star count. For example, 3 stars with a bonus and progress 5 use level 5; the same bike
		// without a bonus uses level 3.
		int value_accel_level = 0;
		if (bike.getBonusPercent() != 0)
		{
			value_accel_level = bike.getProgress().getProgress();
		}
		else
		{
			value_accel_level = bike.getStarCount();
		}

		int value_hp = bike.getHpAt(value_accel_level);
		// Acceleration and control are divided by 2 and 5 times SCALE_FACTOR and truncated to int.
		// With SCALE_FACTOR 1.5, a raw accel of 600 becomes 600 / 3.0 = 200. Hp and speed are
		// shown raw.
		int value_accel = (int) (bike.getAccelAt(value_accel_level) / (2.0f * RGame.SCALE_FACTOR));
		int value_shell_speed = bike.getSpeedAt(value_accel_level);
		int value_ctrl = (int) (bike.getCtrlAt(value_accel_level) / (5.0f * RGame.SCALE_FACTOR));

		Logger.info("BikeInfoDisplay::setInfo() - accelValue = ", bike.getAccelAt(value_accel_level));

		// level 0

		int value_hp_0 = bike.getHpAt(0);
		int value_accel_0 = (int) (bike.getAccelAt(0) / (2.0f * RGame.SCALE_FACTOR));
		int value_ctrl_0 = (int) (bike.getCtrlAt(0) / (5.0f * RGame.SCALE_FACTOR));
		int value_shell_speed_0 = bike.getSpeedAt(0);

		Logger.info("BikeInfoDisplay::setInfo() - accelValue1 = ", bike.getAccelAt(0));

		boolean animate = active;

		// Each bar spans from the level-0 value to the chosen level's value, and the shown number
		// is the chosen level's stat. The secondary values are set to 0 afterwards because this
		// view has no next-level gain.
		setRowValue(SLOT_0, accelBarLevel(value_hp_0), accelBarLevel(value_hp), value_hp, effect, animate);
		setRowValue(SLOT_1, hpBarLevel(value_shell_speed_0), hpBarLevel(value_shell_speed), value_shell_speed, effect, animate);
		setRowValue(SLOT_2, armorBarLevel(value_ctrl_0), armorBarLevel(value_ctrl), value_ctrl, effect, animate);
		setRowValue(SLOT_3, ctrlBarLevel(value_accel_0), ctrlBarLevel(value_accel), value_accel, effect, animate);

		setSecondaryValue(SLOT_0, 0);
		setSecondaryValue(SLOT_1, 0);
		setSecondaryValue(SLOT_2, 0);
		setSecondaryValue(SLOT_3, 0);
	}

	/**
	 * Compares the bike's current stats with those one star above.
	 */
	public void setUpgradeInfo(Bike bike)
	{
		applyUpgradeTimer(bike);

		// Three stars give next_level 4, so every "_level" value below is read at level 4 while
		// the "_current" values come from the bike's live stats.
		int next_level = bike.getStarCount() + 1;
		int value_hp_current = bike.getCurrentHp();

		int value_hp_level0 = bike.getHpAt(0);

		int value_hp_level;
		
		value_hp_level = bike.getHpAt(next_level);
		float percentBase_hp = accelBarLevel(value_hp_level0);
		float percentNext_hp = accelBarLevel(value_hp_level);
		// setPercents first puts both bar ends at the level-0 value. resolveValue then gets the
		// level-0 and next-level values with the effect flag off. The same two steps repeat for
		// rows 3, 1 and 2, reusing these two variables.
		getRow(0).setPercents(percentBase_hp, percentBase_hp);
		getRow(0).resolveValue(percentBase_hp, percentNext_hp, false);

		int value_accel_current = (int) (bike.getCurrentAccel() / (2.0f * RGame.SCALE_FACTOR));
		int value_accel_level0 = (int) (bike.getAccelAt(0) / (2.0f * RGame.SCALE_FACTOR));
		int value_accel_level = (int) (bike.getAccelAt(next_level) / (2.0f * RGame.SCALE_FACTOR));
		percentBase_hp = ctrlBarLevel(value_accel_level0);
		percentNext_hp = ctrlBarLevel(value_accel_level);
		getRow(3).setPercents(percentBase_hp, percentBase_hp);
		getRow(3).resolveValue(percentBase_hp, percentNext_hp, false);

		int value_shell_speed_current = bike.getCurrentSpeed();
		int value_shell_speed_level0 = bike.getSpeedAt(0);
		int value_shell_speed_level = bike.getSpeedAt(next_level);
		percentBase_hp = hpBarLevel(value_shell_speed_level0);
		percentNext_hp = hpBarLevel(value_shell_speed_level);
		getRow(1).setPercents(percentBase_hp, percentBase_hp);
		getRow(1).resolveValue(percentBase_hp, percentNext_hp, false);

		int value_control_current = (int) (bike.getCurrentCtrl() / (5.0f * RGame.SCALE_FACTOR));
		int value_control_level0 = (int) (bike.getCtrlAt(0) / (5.0f * RGame.SCALE_FACTOR));
		int value_control_level = (int) (bike.getCtrlAt(next_level) / (5.0f * RGame.SCALE_FACTOR));
		percentBase_hp = armorBarLevel(value_control_level0);
		percentNext_hp = armorBarLevel(value_control_level);
		getRow(2).setPercents(percentBase_hp, percentBase_hp);
		getRow(2).resolveValue(percentBase_hp, percentNext_hp, false);

		setPrimaryValue(SLOT_0, value_hp_current);
		setPrimaryValue(SLOT_1, value_shell_speed_current);
		setPrimaryValue(SLOT_2, value_control_current);
		setPrimaryValue(SLOT_3, value_accel_current);

		// The secondary number is the gain from the upgrade. For example, current hp 120 and
		// next-level hp 150 give 30; it can be negative if the current value exceeds the next
		// level's.
		setSecondaryValue(SLOT_0, value_hp_level - value_hp_current);
		setSecondaryValue(SLOT_3, value_accel_level - value_accel_current);
		setSecondaryValue(SLOT_1, value_shell_speed_level - value_shell_speed_current);
		setSecondaryValue(SLOT_2, value_control_level - value_control_current);
	}
}
