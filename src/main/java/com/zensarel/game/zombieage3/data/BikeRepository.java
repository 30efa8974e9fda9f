/*
 * Loads every bike from the tab-separated asset bike.txt during construction and keeps the bikes
 * in file order. Each bike is also appended to a child group so that it sits with the repository's
 * stored data. The selected bike is stored as an id in selectedBikeId and resolved back through
 * getBikeById, while the public selectedBike field, when set, takes precedence in getActiveBike.
 * The other methods are linear scans that count, find or pick bikes by id, pack, required power,
 * star state or random choice. tickUpgrades resets starless bikes that are not unlocked at the
 * current level and have no base reward.
 */
package com.zensarel.game.zombieage3.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.fw.utils.AssetCipher;
import com.zensarel.game.fw.utils.AssetReader;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.dataparse.IdTable;
import com.zensarel.game.zombieage3.dataparse.ParseUtils;

import java.util.Hashtable;

public class BikeRepository extends DataGroup {
	private Array<Bike> bikes;
	private DataGroup bikeEvents;
	private SecureInt selectedBikeId;

	public Bike selectedBike;

	public BikeRepository(int id) {
		super(id);

		this.selectedBikeId = append(new SecureInt(0, -1));
		// Child group with id 1. addBike appends each bike here, so child 0, read by
		// getPreviewBike, is the first bike added.
		this.bikeEvents = append(new DataGroup(1));
		this.bikes = new Array<Bike>();

		// Loading runs in the constructor, so the list is already filled before any getter is
		// called.
		loadBikes();
	}

	private void loadBikes() {
		Array<String> src = AssetReader.readLines(RGame.getContext(), "bike.txt", AssetCipher.getInstance().getKey());
		int numLines = src.size;

		IdTable map = IdTable.getInstance();
		Hashtable<String, Integer> lookUp = new Hashtable<String, Integer>();

		// first line is header
		String[] nameSet = src.get(0).split("\t");
		// Maps each column name to its position so that rows are read by name. If a name appears
		// twice, the last position wins. A column missing from the header makes lookUp.get return
		// null, and unboxing that null throws.
		for (int i = 0; i < nameSet.length; ++i) {
			lookUp.put(nameSet[i], i);
		}

		Bike record;

		for (int i = 1; i < numLines; ++i) {
			String line = src.get(i);
			// Empty lines are skipped. A row with fewer fields than a header position throws when
			// that field is read.
			if (line.length() > 0) {
				String[] info = line.split("\t");
				if (info.length > 0) {
					int id = map.lookupId(info[lookUp.get("id")]);
					String displayName = ParseUtils.trimToNull(info[lookUp.get("name")]);
					boolean special = map.lookupId(info[lookUp.get("paidByCash")]) != 0;
					int bonus = ParseUtils.parseIntOrNull(info[lookUp.get("costToBuy")]);
					int bonus2 = ParseUtils.parseIntOrNull(info[lookUp.get("costToUnlock")]);
					String imageName = ParseUtils.trimToNull(info[lookUp.get("image")]);
					Logger.info("nameLookUp.get(accessories)", info[lookUp.get("accessories")]);
					String[] accessories = ParseUtils.splitTrimmedStrings(ParseUtils.removePattern(info[lookUp.get("accessories")], "\""));

					// Only acceleration and control are scaled by RGame.SCALE_FACTOR. The other
					// arrays use a factor of 1.
					float scaler = RGame.SCALE_FACTOR;
					int[] hps = ParseUtils.parseScaledIntArrayAt(info, lookUp.get("hps"), 1);
					int[] accels = ParseUtils.parseScaledIntArrayAt(info, lookUp.get("accel"), scaler);
					int[] speeds = ParseUtils.parseScaledIntArrayAt(info, lookUp.get("speed"), 1);
					int[] ctrls = ParseUtils.parseScaledIntArrayAt(info, lookUp.get("ctrl"), scaler);
					int[] upgradeTimes = ParseUtils.parseScaledIntArrayAt(info, lookUp.get("upgradeTime"), 1);
					int[] upgradeNeededs = ParseUtils.parseScaledIntArrayAt(info, lookUp.get("upgradeCost"), 1);
					int[] requirePower = ParseUtils.parseScaledIntArrayAt(info, lookUp.get("requireRanks"), 1);

					XorInt[] hpRec = ParseUtils.toItemArray(hps);
					XorInt[] accelRec = ParseUtils.toItemArray(accels);
					XorInt[] speedRec = ParseUtils.toItemArray(speeds);
					XorInt[] ctrlRec = ParseUtils.toItemArray(ctrls);
					XorInt[] upgradeTimeRec = ParseUtils.toItemArray(upgradeTimes);
					XorInt[] upgradeNeededRec = ParseUtils.toItemArray(upgradeNeededs);
					XorInt[] requireRec = ParseUtils.toItemArray(requirePower);
					boolean available = map.lookupId(info[lookUp.get("visibleInShop")]) != 0;
					int levelAtMaxStar = ParseUtils.parseIntOrNull(info[lookUp.get("levelAtMaxStar")]);
					int iapId = ParseUtils.parseIntOrNull(info[lookUp.get("iapId")]);
					int engineSoundId = map.lookupId(info[lookUp.get("engineSoundId")]);
					int type = map.lookupId(info[lookUp.get("unlockType")]);
					int quantity = ParseUtils.parseIntOrNull(info[lookUp.get("unlockRequestQuantity")]);
					
					record = Bike.create(id, special, bonus, bonus2, displayName, accessories, imageName, hpRec, accelRec, speedRec, ctrlRec, upgradeTimeRec,
							upgradeNeededRec, requireRec, available, levelAtMaxStar, iapId, engineSoundId);
					// The unlock type and quantity are not parameters of create, so they are set
					// on the new bike before it is added.
					record.configureTimer(type, quantity);
					addBike(record);
				}
			}

		}

	}

	public void onRefresh() {
	}

	public void addBike(Bike bike) {
		bikes.add(bike);
		bikeEvents.append(bike);
	}

	/**
	 * First collects the bikes without stars. Each of those that is neither unlocked at the
	 * current level nor has a positive base reward gets its progress reset and its level restored.
	 * Returns true if at least one bike was reset.
	 */
	public boolean tickUpgrades() {
		int level = GameData.getInstance().getLevel();
		Array<Bike> deferred = new Array<Bike>();
		for (int i = 0; i < bikes.size; i++) {
			Bike b = bikes.get(i);
			if (!b.hasStars()) {
				deferred.add(b);
			}
		}
		boolean changed = false;
		for (int i = 0, len = deferred.size; i < len; i++) {
			Bike b = deferred.get(i);
			if (b.isUnlockedAt(level) || b.getBaseRewardWithBonus() > 0) {
				continue;
			}
			b.resetProgress();
			b.restoreLevel();
			changed = true;
		}
		return changed;
	}

	public void applyBonus(int questId, int itemId, int amount) {
		// Applies only to missions that Mission.isBikeRacing accepts. Every bike then receives
		// onTapAt with the item and amount.
		if (Mission.isBikeRacing(questId)) {
			for (int i = 0; i < bikes.size; i++) {
				bikes.get(i).onTapAt(itemId, amount);
			}
		}
	}

	public int countAvailable() {
		Array<Bike> gunArray = bikes;
		int size = gunArray.size;
		int count = 0;
		StageProgress current = GameData.getInstance().getItemCollection().getSelectedBike();
		// With no selected bike, -1 stands in as the current id, so every bike with mission state
		// -1 is counted.
		int currentId = current != null ? current.getStageId() : -1;
		for (int i = 0; i < size; i++) {
			Bike gun = gunArray.get(i);
			if (gun != null && gun.getMissionState() == -1 && gun.getStageId() != currentId) {
				count++;
			}
		}
		return count;
	}

	public Array<Bike> getBikes() {
		return bikes;
	}

	public Bike getBikeById(int id) {
		for (int i = 0; i < bikes.size; ++i) {
			final Bike bike = bikes.get(i);
			if (bike.getId() == id) {
				return bike;
			}
		}
		return null;
	}

	public Bike getBikeByType(ComboPack type) {
		for (int i = 0; i < bikes.size; ++i) {
			final Bike bike = bikes.get(i);
			if (bike.getType() == type) {
				return bike;
			}
		}
		return null;
	}

	public Bike getBikeByRank(int requiredPower) {
		for (int i = 0; i < bikes.size; ++i) {
			final Bike bike = bikes.get(i);
			// Returns the first bike that is not disabled and whose required power matches
			// exactly.
			if (!bike.disabled && bike.getRequiredPower() == requiredPower) {
				return bike;
			}
		}
		return null;
	}

	public void selectBike(Bike bike) {
		// The id is set and then flushed, so the selection is stored at once.
		this.selectedBikeId.setValue(bike.getStageId());
		this.selectedBikeId.flush();
	}

	public Bike getSelectedBike() {
		return getBikeById(this.selectedBikeId.getValue());
	}

	/** Shown when no bike is selected yet: the first one of the list. */
	public Bike getDefaultBike() {
		return bikes.size > 0 ? bikes.first() : null;
	}

	/** Bikes listed in the shop: all but the disabled ones. */
	public int getVisibleCount() {
		int count = 0;
		for (int i = 0; i < bikes.size; i++) {
			if (!bikes.get(i).disabled) {
				count++;
			}
		}
		return count;
	}

	public Bike getPreviewBike() {
		return bikeEvents.getTypedChild(0, Bike.class);
	}

	public int getLowestRank() {
		// Starts from the first bike, so an empty list throws here.
		int lowestRank = bikes.get(0).getRequiredPower();
		for (int i = 0; i < bikes.size; ++i) {
			int rank = bikes.get(i).getRequiredPower();
			if (rank < lowestRank) {
				lowestRank = rank;
			}
		}
		return lowestRank;
	}

	public Bike getActiveBike() {
		if (selectedBike != null) {
			return selectedBike;
		} else {
			return getSelectedBike();
		}
	}

	public Bike pickRandomBike() {
		// MathUtils.random(int) includes its upper bound, so any index from 0 to size-1 can be
		// picked.
		return bikes.get(MathUtils.random(bikes.size - 1));
	}

	public Bike pickUpgradeTarget() {
		// Reads indexes 1 to 4, so at least five bikes are needed. Bike 0 is never a candidate.
		Bike target = bikes.get(1);
		Bike second = bikes.get(2);
		Bike third = bikes.get(3);
		Bike fourth = bikes.get(4);

		// If bike 3 has stars, bike 4 is chosen; otherwise bike 3. When both have stars, bike 4 is
		// chosen and the final check returns null.
		if (third.hasStars() || fourth.hasStars()) {
			target = third.hasStars() ? fourth : third;
		} else if (target.hasStars() || second.hasStars()) {
			// If bike 1 has stars, bike 2 is chosen. If that one also has stars, a coin flip picks
			// bike 3 or 4.
			target = target.hasStars() ? second : target;
			target = target.hasStars() ? (MathUtils.randomBoolean() ? third : fourth) : target;
		} else {
			// When none of bikes 1 to 4 has stars, a random one of them is picked, with both
			// bounds included.
			target = bikes.get(MathUtils.random(1, 4));
		}

		if (target == null) {
			return null;
		}

		// The result is null whenever the chosen bike already has stars.
		return target.hasStars() ? null : target;
	}

	public int getBikeCount() {
		return bikes.size;
	}

	public int countReadyWithin(int regularCap, int specialCap) {
		int count = 0;
		for (int i = 0; i < bikes.size; i++) {
			Bike b = bikes.get(i);
			if (b.hasStars()) {
				continue;
			}
			int bonus = b.getBaseRewardWithBonus();
			// Selects regularCap for a non-special bike and specialCap for a special one. For a
			// non-special bike this is 1*regularCap + 0*specialCap.
			int limit = (!b.isSpecial() ? 1 : 0) * regularCap + (1 - (!b.isSpecial() ? 1 : 0)) * specialCap;
			if (bonus <= limit) {
				count++;
			}
		}
		return count;
	}

	public int countLocked() {
		int count = 0;
		int total = bikes.size;
		for (int i = 0; i < total; i++) {
			// Counts the bikes for which hasStars is true.
			if (bikes.get(i).hasStars()) {
				count++;
			}
		}
		return count;
	}

	public void setSelectedRank(int selectedRank) {
		Bike bike = getSelectedBike();
		// Nothing happens when no bike is selected. Otherwise selectedRank is added to that bike's
		// upgrade counter.
		if (bike != null) {
			bike.addUpgrade(selectedRank);
		}
	}
}
