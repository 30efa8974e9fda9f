/*
 * Holds one bike's per-star stat tables (hp, acceleration, speed, control, upgrade time, upgrade
 * cost) and its shop data, on top of StageProgress for star and level tracking. Instances come
 * only from create, which runs init to fill the tables and set thresholds, required power, max
 * level and max stars. The current-stat getters read the table entry for the present star count.
 * Upgrade timing is handed to the player options' coin counter, and getRecord caches that counter
 * after the first lookup.
 */
package com.zensarel.game.zombieage3.data;

import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.utils.TimedProgress;

public class Bike extends StageProgress {
	/**
	 * Per-star tables. Hp, accel, speed and ctrl are indexed through clampIndex. Upgrade time and
	 * upgrade cost are indexed by the star count itself.
	 */
	private XorInt[] hpValues;
	private XorInt[] accelValues;
	private XorInt[] speedValues;
	private XorInt[] ctrlValues;
	private XorInt[] upgradeTimeValues;
	private XorInt[] upgradeCostValues;
	private String[] accessories;

	private String imageName;

	private String displayName;

	/**
	 * Pack found by iapId on the first getType call. Only a non-null result is kept, so a failed
	 * lookup is retried on every call.
	 */
	private ComboPack cachedType;

	private int iapId;
	private int engineSoundId;
	private SecureInt upgradeCounter;

	private Bike(int id) {
		super(id);
		// The upgrade counter is appended to the inherited bonusState group, so it is stored
		// together with that group's values.
		upgradeCounter = bonusState.append(new SecureInt(0));
	}

	public static Bike create(int id, boolean special, int bonus, int bonus2, String displayName, String[] accessories, String imageName, XorInt[] hps,
			XorInt[] accels, XorInt[] speeds, XorInt[] ctrls, XorInt[] upgradeTimes, XorInt[] upgradeNeededs, XorInt[] requirePower, boolean available,
			int levelAtMaxStar, int iapId, int engineSoundId) {
		Bike bike = new Bike(id);
		bike.init(special, bonus, bonus2, displayName, imageName, accessories, hps, accels, speeds, ctrls, upgradeTimes, upgradeNeededs, requirePower,
				available, levelAtMaxStar, iapId, engineSoundId);
		return bike;
	}

	/**
	 * Maps a 1-based star count to a 0-based table index with a floor of 0. Star 0 and star 1 both
	 * give 0, and star 3 gives 2.
	 */
	private int clampIndex(int i) {
		int idx = i - 1;
		return idx < 0 ? 0 : idx;
	}

	@Override
	public int getStageCount() {
		// Returns 0 at max level. With no stars it returns the base reward with bonus. Otherwise
		// it returns the cost of the next star, so 2 stars reads upgradeCostValues[2].
		return isAtMaxLevel() ? 0 : (getStarCount() <= 0 ? getBaseRewardWithBonus() : upgradeCostValues[getStarCount()].decode());
	}

	@Override
	public int getLevelReward(int id) {
		return getExtraReward();
	}

	public void addUpgrade(int add) {
		upgradeCounter.add(add);
	}

	public int getCurrentAccel() {
		return getAccelAt(getStarCount());
	}

	public int getAccelAt(int i) {
		return accelValues[clampIndex(i)].getValue();
	}

	public String[] getAccessories() {
		return accessories;
	}

	public ComboPack getType() {
		if (cachedType == null) {
			cachedType = GameData.getInstance().getPlayerProfile().getInventorySaver().getPackById(iapId);
		}
		return cachedType;
	}

	public String getName() {
		return displayName;
	}

	public int getCurrentCtrl() {
		return getCtrlAt(getStarCount());
	}

	public int getCtrlAt(int i) {
		return ctrlValues[clampIndex(i)].getValue();
	}

	public int getCurrentHp() {
		return getHpAt(getStarCount());
	}

	public int getHpAt(int i) {
		return hpValues[clampIndex(i)].getValue();
	}

	public int getUpgradeCount() {
		return upgradeCounter.getValue();
	}

	public int getEngineSoundId() {
		return engineSoundId;
	}

	public int getCurrentSpeed() {
		return getSpeedAt(getStarCount());
	}

	public int getSpeedAt(int i) {
		return speedValues[clampIndex(i)].getValue();
	}

	public int getCurrentUpgradeTime() {
		// Returns 0 at max level, so scheduleUpgrade then starts a counter of zero length.
		return isAtMaxLevel() ? 0 : getUpgradeTimeAt(getStarCount());
	}

	public int getUpgradeTimeAt(int i) {
		// A star count of 0 or less reads entry 0. Any higher count is used directly as the index,
		// without the minus one that the stat getters apply.
		if (i <= 0) {
			return upgradeTimeValues[0].getValue();
		} else {
			return upgradeTimeValues[i].getValue();
		}
	}

	public boolean hasType() {
		return getType() != null;
	}

	public void init(boolean special, int bonus, int bonus2, String displayName, String imageName, String[] accessories, XorInt[] hps, XorInt[] accels,
			XorInt[] speeds, XorInt[] ctrls, XorInt[] upgradeTimes, XorInt[] upgradeNeededs, XorInt[] requirePower, boolean available, int levelAtMaxStar,
			int iapId, int engineSoundId) {
		setSpecial(special);
		addBonus(bonus);
		addExtraBonus(bonus2);

		this.displayName = displayName;
		this.imageName = imageName;
		this.accessories = MiscUtils.copyStrings(accessories);

		this.hpValues = MiscUtils.copyXorInts(hps);
		this.accelValues = MiscUtils.copyXorInts(accels);
		this.speedValues = MiscUtils.copyXorInts(speeds);
		this.ctrlValues = MiscUtils.copyXorInts(ctrls);
		this.upgradeTimeValues = MiscUtils.copyXorInts(upgradeTimes);
		this.upgradeCostValues = MiscUtils.copyXorInts(upgradeNeededs);
		this.thresholds = MiscUtils.copyXorInts(requirePower);

		this.available = available;

		this.iapId = iapId;

		// A bike with an iapId of zero or more has every threshold raised to the level cap plus
		// 10. For example, a cap of 100 gives 110, which is above any reachable level.
		if (this.iapId >= 0) {
			for (int i = 0; i < this.thresholds.length; ++i) {
				this.thresholds[i].withValue(GameData.getLevelCapStat() + 10);
			}
		}

		this.engineSoundId = engineSoundId;

		// This runs after the override above, so those bikes take the raised first threshold. The
		// max level is the number of upgrade-cost entries.
		setRequiredPower(this.thresholds[0].getValue());
		setMaxLevel(this.upgradeCostValues.length);
		setMaxStars(levelAtMaxStar);
		// A bike with no base reward and a required power of at most 1 starts with one star.
		if (getBaseRewardWithBonus() <= 0 && getRequiredPower() <= 1) {
			setStarCount(1);
		}
	}

	public void scheduleUpgrade() {
		GameData.getInstance().getPlayerProfile().getOptions().startCoinCounter(this, getCurrentUpgradeTime());
	}

	@Override
	public TimedProgress getRecord() {
		if (rewardInfo == null) {
			rewardInfo = GameData.getInstance().getPlayerProfile().getOptions().getCoinCounter(this);
		}
		return rewardInfo;
	}
}
