/*
 * Stores a setup as a semicolon-separated text of five integers (major, level, tier, bike index,
 * color index) in stored string fields, and keeps the parsed numbers in plain fields. setSetupWith
 * resolves incoming text against the zombie collection and the inventory, stores it as the current
 * and last setup, and parses it. readFromStore reparses the last setup after loading. purchase
 * reapplies the current setup and starts a product counter whose length comes from
 * getUpgradeSeconds, and getRecord caches that counter after the first lookup.
 */
package com.zensarel.game.zombieage3.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.data.fun.BooleanData;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.StringData;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.utils.TimeCounter;
import com.zensarel.game.zombieage3.utils.TimedProgress;
import balance.LevelConstants;

public class CarSetup extends DataGroup {
	public int targetBikeId;

	private StringData setupText;
	private StringData lastSetup;
	private StringData displayName;
	private StringData currentSetup;
	private StringData previousSetup;
	private BooleanData locked;

	private static final String SEPARATOR = ";";

	private static final int INDEX_MAJOR = 0;

	private static final int INDEX_LEVEL = 1;
	private static final int INDEX_TIER = 2;

	private static final int INDEX_BIKE = 3;

	private static final int INDEX_COLOR = 4;
	private static final int INDEX_LOCKED = 5;

	private int major;

	private int level;
	private int tier;
	private int bikeIndex;
	private int colorIndex;

	private TimedProgress cachedRecord;

	private CarSetup(int id) {
		super(id);
		// Stays -1 until pickRandomTarget finds a candidate.
		this.targetBikeId = -1;

		// ids follow append order starting from 0
		this.setupText = append(new StringData(0));
		this.lastSetup = append(new StringData(1));
		this.displayName = append(new StringData(2));
		this.currentSetup = append(new StringData(3));
		this.previousSetup = append(new StringData(4));

		this.locked = append(new BooleanData(5));
	}

	public static CarSetup create(int id) {
		return new CarSetup(id);
	}

	public static boolean isValidSetup(String setupText) {
		if (setupText == null) {
			return false;
		}
		// At least five parts are needed and every part must parse as an int, so "1;2;3;4;5;6"
		// passes, while "1;;3;4;5" fails on the empty part.
		final String[] parts = setupText.split(SEPARATOR);
		if (parts.length < 5) {
			return false;
		}
		for (int i = 0; i < parts.length; ++i) {
			try {
				Integer.parseInt(parts[i]);
			} catch (Exception ignored) {
				return false;
			}
		}
		return true;
	}

	private void applySetup(String setupText, String displayName) {
		// The display name is changed only when one is given. The text is resolved against the
		// current setup before parsing, and invalid text parses to zeros.
		if (displayName != null) {
			this.displayName.setValue(displayName);
		}
		String resolved = resolveSetup(setupText, currentSetup.getValue());
		SetupValues parsed = new SetupValues().parse(resolved);
		this.major = parsed.major;
		this.level = parsed.level;
		this.tier = parsed.tier;
		this.bikeIndex = parsed.bikeIndex;
		this.colorIndex = parsed.colorIndex;
	}

	// replaces parts that no longer exist or exceed their limits with fallbacks
	private String resolveSetup(String setupText, String currentText) {
		SetupValues incoming = new SetupValues().parse(setupText);
		int resolvedMajor = incoming.major;
		int resolvedLevel = incoming.level;
		int resolvedTier = incoming.tier;
		int resolvedBike = incoming.bikeIndex;
		int resolvedColor = incoming.colorIndex;
		// The current setup serves as a fallback only when it is not empty.
		SetupValues lastResolved = currentText != null && currentText.length() > 0 ? new SetupValues().parse(currentText) : null;
		boolean replaced = false;
		// Major is capped at the level cap.
		if (resolvedMajor > GameData.getLevelCapStat()) {
			resolvedMajor = GameData.getLevelCapStat();
			replaced = true;
		}
		GunCollection zombieCollection = GameData.getInstance().getZombieCollection();
		// If the level is not a stage in the zombie collection, the current setup's level and tier
		// are tried next, then the first owned stage, and the tier is capped at that stage's max
		// level. For example, with current "5;7;3;2;1", the result is level 7 and tier 3.
		StageProgress gun = zombieCollection.findById(resolvedLevel);
		if (gun == null) {
			if (lastResolved != null) {
				gun = zombieCollection.findById(lastResolved.level);
				resolvedTier = lastResolved.tier;
			}
			if (gun == null) {
				gun = zombieCollection.getFirstOwned();
			}
			resolvedLevel = gun.getStageId();
			if (resolvedTier > gun.getMaxLevel()) {
				resolvedTier = gun.getMaxLevel();
			}
			replaced = true;
		}
		WeaponBag inventory = GameData.getInstance().getInventory();
		// Works the same way for the bike: the current setup's bike and color are tried, then the
		// first paid gun in the inventory, and the color is capped at its max level.
		StageProgress bike = inventory.getGunById(resolvedBike);
		if (bike == null) {
			if (lastResolved != null) {
				bike = inventory.getGunById(lastResolved.bikeIndex);
				resolvedColor = lastResolved.colorIndex;
			}
			if (bike == null) {
				bike = inventory.getFirstPaidGun();
			}
			resolvedBike = bike.getStageId();
			if (resolvedColor > bike.getMaxLevel()) {
				resolvedColor = bike.getMaxLevel();
			}
			replaced = true;
		}
		// When nothing was replaced, the text is returned as it came, so any extra parts are kept.
		// Otherwise it is rebuilt with exactly five parts.
		return replaced ? formatSetup(resolvedMajor, resolvedLevel, resolvedTier, resolvedBike, resolvedColor) : setupText;
	}

	public static String formatSetup(int major, int level, int tier, int bikeIndex, int colorIndex) {
		return TextUtils.format("%d;%d;%d;%d;%d", major, level, tier, bikeIndex, colorIndex);
	}

	public void refresh() {
		// readFromStore also reapplies the last setup before the product counter is ensured.
		readFromStore();
		GameData.getInstance().getPlayerProfile().getOptions().ensureProductCounter(this);
	}

	/** The backup offered before a mission shows as a hero reward (type 4) of its level. */
	public final int rewardType = 4;

	public int getRewardAmount() {
		return getLevel();
	}

	public int getLevel() {
		return level;
	}

	public int getTier() {
		return tier;
	}

	public int getMajor() {
		return major;
	}

	public int getSortKey() {
		// For example, major 2, level 15 and bike 3 give 21503. A level or bike index of 100 or
		// more runs into the next field.
		return getMajor() * 10000 + getLevel() * 100 + getBikeIndex();
	}

	public TimedProgress getRecord() {
		if (cachedRecord == null) {
			cachedRecord = GameData.getInstance().getPlayerProfile().getOptions().getProductCounter(this);
		}
		return cachedRecord;
	}

	public String getSetupText() {
		return setupText.getValue();
	}

	public int getUpgradeSeconds() {
		StageProgress bikeTier = GameData.getInstance().getInventory().getGunById(getBikeIndex());
		// Takes the largest of the level stage's required power, the bike's required power and
		// major, and multiplies its LevelConstants fixed value by 60. For example, powers 12 and 8
		// with major 10 give getFixedValue(12) * 60.
		return LevelConstants.getFixedValue(Math.max(Math.max(GameData.getInstance().getZombieCollection().findById(getLevel()).getRequiredPower(), bikeTier.getRequiredPower()), major))
				* 60;
	}

	public String getName() {
		return displayName.getValue();
	}

	public long getRecordTime() {
		TimeCounter record = getRecord();
		if (record != null) {
			return record.getRemainingMillis();
		}
		return 0;
	}

	public int getRecordCount() {
		TimedProgress record = getRecord();
		if (record != null) {
			return record.getProgress();
		}
		return 0;
	}

	public int getBikeIndex() {
		return bikeIndex;
	}

	public int getColorIndex() {
		return colorIndex;
	}

	public boolean isLocked() {
		return locked.getValue();
	}

	public boolean hasRecord() {
		TimeCounter record = getRecord();
		if (record != null) {
			return record.isRunning();
		}
		return false;
	}

	public void saveRecord() {
		getRecord().finish();
	}

	public void pickRandomTarget() {
		// The window runs from the current level to 20 above it and is shifted down at the cap, so
		// level 90 with a cap of 100 gives 80 to 100.
		int minLevel = GameData.getInstance().getLevel();
		int maxLevel = minLevel + 20;
		if (maxLevel > GameData.getLevelCapStat()) {
			maxLevel = GameData.getLevelCapStat();
			minLevel = maxLevel - 20;
		}
		Array<Gun> available = new Array<Gun>();
		Array<Gun> list = GameData.getInstance().getZombieCollection().getAll();
		for (int i = 0; i < list.size; i++) {
			Gun item = list.get(i);
			if (item != null && item.isReadyToPlay() && item.getRequiredPower() >= minLevel && item.getRequiredPower() <= maxLevel) {
				available.add(item);
			}
		}
		int availableCount = available.size;
		// targetBikeId is left unchanged when no stage is ready in range.
		if (availableCount > 0) {
			targetBikeId = available.get(MathUtils.random(0, availableCount - 1)).getStageId();
		}
	}

	public CarSetup setLocked(boolean locked) {
		this.locked.setValue(locked);
		return this;
	}

	public CarSetup setSetupText(String text) {
		this.setupText.setValue(text);
		return this;
	}

	public void purchase() {
		// The previous setup is passed as the display name. Copying the current setup into the
		// last setup lets readFromStore reload this setup later, and the counter then starts
		// before save.
		applySetup(currentSetup.getValue(), previousSetup.getValue());
		lastSetup.setValue(currentSetup.getValue());
		int upgradeSeconds = getUpgradeSeconds();
		GameData.getInstance().getPlayerProfile().getOptions().startProductCounter(this, upgradeSeconds);
		save();
	}

	public void setSetupWith(String setupText, String fallbackName) {
		// The text is resolved before it is stored, and applySetup resolves it again against the
		// value just stored.
		String resolved = resolveSetup(setupText, currentSetup.getValue());
		currentSetup.setValue(resolved);
		previousSetup.setValue(fallbackName);
		lastSetup.setValue(currentSetup.getValue());
		applySetup(currentSetup.getValue(), fallbackName);
		save();
	}

	@Override
	public void readFromStore() {
		super.readFromStore();
		// Parsing after the base read keeps the plain fields in step with the stored last setup.
		applySetup(lastSetup.getValue(), displayName.getValue());
	}

	class SetupValues {
		public int major, level, tier, bikeIndex, colorIndex;

		public SetupValues parse(String setup) {
			// Invalid text sets all five fields to 0.
			if (CarSetup.isValidSetup(setup)) {
				final String[] parts = setup.split(SEPARATOR);
				major = Integer.parseInt(parts[INDEX_MAJOR]);
				level = Integer.parseInt(parts[INDEX_LEVEL]);
				tier = Integer.parseInt(parts[INDEX_TIER]);
				bikeIndex = Integer.parseInt(parts[INDEX_BIKE]);
				colorIndex = Integer.parseInt(parts[INDEX_COLOR]);
			} else {
				major = level = tier = bikeIndex = colorIndex = 0;
			}
			return this;
		}
	}
}
