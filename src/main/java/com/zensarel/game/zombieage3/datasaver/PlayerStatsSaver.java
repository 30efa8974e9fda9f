/*
 * Holds the player's main balances and records (coins, gems, energy, level, experience, kills and
 * a best distance stage), plus a nested energy group and the sound setting, all registered through
 * append with numeric ids. Balance changes add to the stored value and are mostly written at once
 * with flush, and the two timed values only ever move forward. The sound setting is pushed to
 * NotificationCenter both when the group is built and after every readFromStore, so the notifier
 * follows the stored value.
 */
package com.zensarel.game.zombieage3.datasaver;

import com.zensarel.game.fw.data.fun.BooleanData;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.fw.data.fun.SecureLong;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.utils.NotificationCenter;

public class PlayerStatsSaver extends DataGroup {

	private static final int ID_TYPE_ZERO 	= 0;
	private static final int ID_TYPE_ONE 	= 1;
	private static final int ID_TYPE_TWO 	= 2;
	private static final int ID_TYPE_THREE 	= 3;
	private static final int ID_TYPE_FOUR 	= 4;
	private static final int ID_TYPE_SIX 	= 6;
	private static final int ID_TYPE_SEVEN 	= 7;
	private static final int ID_TYPE_EIGHT 	= 8;
	private static final int ID_TYPE_NINE 	= 9;

	/**
	 * The nested group takes id 5, the gap between the ids used by the values below.
	 */
	private GameEnergyGroup record = append(new GameEnergyGroup(5));
	private SecureInt coins    = append(new SecureInt(ID_TYPE_ZERO, GameData.getDefaultCoins()));
	private SecureInt gems     = append(new SecureInt(ID_TYPE_ONE, GameData.getDefaultGems()));
	private SecureInt energy   = append(new SecureInt(ID_TYPE_TWO));
	private SecureInt level    = append(new SecureInt(ID_TYPE_THREE));
	private BooleanData rewardBonus    = append(new BooleanData(ID_TYPE_FOUR, true));
	private SecureLong purchaseTime   = append(new SecureLong(ID_TYPE_SIX));
	private SecureLong timeLeft = append(new SecureLong(ID_TYPE_EIGHT));
	private BooleanData soundEnabled   = append(new BooleanData(ID_TYPE_NINE, true));
	private SecureInt experience = append(new SecureInt(ID_TYPE_SEVEN));
	private SecureInt kills    = append(new SecureInt(10));
	private SecureInt heads    = append(new SecureInt(11));
	private SecureInt best     = append(new SecureInt(12));

	public PlayerStatsSaver(int id) {
		super(id);
		// Applies the value known at construction; readFromStore repeats this once stored data is
		// loaded.
		NotificationCenter.setEnabled(soundEnabled.getValue());
	}

	private long getPurchaseTime() {
		return purchaseTime.getValue();
	}

	public int addGems(int gemsAmount) {
		// The gem sum is written back and flushed, and the new total is returned.
		setGems(gems.add(gemsAmount).getValue());
		return gems.getValue();
	}

	public int addCoins(int coinAmount, boolean save) {
		// The sum is taken in memory first, and it is written with flush through setCoins only
		// when save is true.
		int value = coins.add(coinAmount).getValue();
		if (save) {
			setCoins(value);
		}
		return value;
	}

	public int addEnergy(int energyAmount) {
		setEnergy(energy.add(energyAmount).getValue());
		return getEnergy();
	}

	public long getTimeLeft() {
		return timeLeft.getValue();
	}

	public String getGemsText() {
		// Returns the value's store key, not a number to show.
		return gems.getKey();
	}

	public String getCoinsText() {
		return coins.getKey();
	}

	public int getLevel() {
		return level.getValue();
	}

	/** Store key of the rank value, read back from cloud data like the coin and gem keys. */
	public String getRankKey() {
		return level.getKey();
	}

	public GameEnergyGroup getRecord() {
		return record;
	}

	public int getEnergy() {
		return energy.getValue();
	}

	public boolean isSoundEnabled() {
		return soundEnabled.getValue();
	}

	public void setGems(int gemsAmount) {
		gems.setValue(gemsAmount);
		gems.flush();
	}

	public void setCoins(int coinsAmount) {
		coins.setValue(coinsAmount);
		coins.flush();
	}

	public void setLevel(int levelId) {
		level.setValue(levelId);
		level.flush();
	}

	public void setSoundEnabled(boolean enable) {
		soundEnabled.setValue(enable);
		soundEnabled.save();
		NotificationCenter.setEnabled(enable);
	}

	public void setEnergy(int enegyAmount) {
		energy.setValue(enegyAmount);
		energy.flush();
	}

	public int getCoinsCap() {
		return 867725562;
	}

	public int getGemsCap() {
		return 867725562;
	}

	public boolean resetTimeLeft(long newTimeLeft) {
		long oldTimeLeft = getTimeLeft();
		// Only a later time replaces the stored one: 500 stored and a new 300 leaves 500 and
		// returns false.
		if (oldTimeLeft < newTimeLeft) {
			timeLeft.setValue(newTimeLeft);
			timeLeft.save();
			return true;
		}
		return false;
	}

	public long extendPurchaseTime(long timeInMs) {
		// Keeps the larger time and returns whatever is stored after the check, so an earlier time
		// returns the old value.
		if (getPurchaseTime() < timeInMs) {
			purchaseTime.setValue(timeInMs);
			purchaseTime.save();
		}
		return getPurchaseTime();
	}

	/** Cash is the gem balance; returns the new total (GameData compares it to detect tampering). */
	public int addCash(int amount) {
		// Same steps as addGems: the add result is written back and flushed, then the total is
		// read again.
		setGems(gems.add(amount).getValue());
		return gems.getValue();
	}

	public int getCash() {
		return gems.getValue();
	}

	public int getCoins() {
		return coins.getValue();
	}

	public int getExperience() {
		return experience.getValue();
	}

	public void setExperience(int value) {
		experience.setValue(value);
		experience.flush();
	}

	/** Adds to the kill total and returns the new total. */
	public int addKills(int amount) {
		// add changes the value in memory, and flush then writes it before the new total is read.
		kills.add(amount);
		kills.flush();
		return kills.getValue();
	}

	public void setKillCount(int value) {
		kills.setValue(value);
		kills.flush();
	}

	public int getHeads() {
		return heads.getValue();
	}

	/** The best distance stage so far; 0 before any record. */
	public int getBest() {
		return best.getValue();
	}

	/** Keeps the larger distance stage; true when value beats the stored best. */
	public boolean submitBest(int value) {
		// Ties count as no record: with a best of 5, a value of 5 returns false, while 7 stores 7
		// and returns true.
		if (value <= best.getValue()) {
			return false;
		}
		best.setValue(value);
		best.flush();
		return true;
	}

	@Override
	public void readFromStore() {
		super.readFromStore();
		// Runs after the stored values are loaded, so the notifier follows the loaded sound
		// setting rather than the constructor's.
		NotificationCenter.setEnabled(soundEnabled.getValue());
	}
}
