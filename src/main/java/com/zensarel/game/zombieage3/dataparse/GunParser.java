/*
 * Reads the tab-separated gun table asset with the AssetCipher key and turns each data row into a
 * Gun, which it adds to the given WeaponBag. The first row is a header whose column names are
 * mapped to their positions, so each field is found by name rather than by a fixed index, and
 * columns may appear in any order. Symbolic cells go through IdTable and numbers through
 * ParseUtils, and list columns become XorInt arrays before Gun.initFromData receives them. Shell
 * and exp points, backoff and the attack ranges are multiplied by RGame.SCALE_FACTOR while
 * parsing.
 */
package com.zensarel.game.zombieage3.dataparse;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.AssetCipher;
import com.zensarel.game.fw.utils.AssetReader;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.data.WeaponBag;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;

import java.util.Hashtable;

import org.andengine.ui.activity.BaseGameActivity;

public class GunParser
{

	private static final int COL_INDEX_HEADER = 0;

	public void loadGuns(BaseGameActivity activity, WeaponBag weaponBag)
	{
		Array<String> lines = AssetReader.readLines(RGame.getContext(), "gun.txt", AssetCipher.getInstance().getKey());
		int total_line = lines.size;
		IdTable idTable = IdTable.getInstance();
		float shellScale = RGame.SCALE_FACTOR;

		Hashtable<String, Integer> indexMap = new Hashtable<String, Integer>();
		{
			// Every column name read below must appear in this header. For a name that is absent,
			// indexMap.get returns null, and unboxing that null for an array index throws a
			// NullPointerException.
			String[] words = lines.get(COL_INDEX_HEADER).split("\t");

			for (int k = 0; k < words.length; ++k)
			{
				// initialize map between token and its colunm offset
				indexMap.put(words[k], k);
			}
		}

		// Row 0 is the header, so data starts at row 1; empty rows are skipped and the loop goes
		// on.
		for (int i = 1; i < total_line; i++)
		{
			String row = lines.get(i);

			if (row.length() <= 0)
			{
				continue;
			}

			String[] gunProperties = row.split("\t");

			if (gunProperties.length <= 0)
			{
				continue;
			}

			// type and gunId are resolved through IdTable, while the display name is looked up by
			// the raw gunId text with the prefix GunName_.
			int typeId = idTable.lookupId(gunProperties[indexMap.get("type")]);
			int gunId = idTable.lookupId(gunProperties[indexMap.get("gunId")]);

			String gunName = MultiLanguageManager
					.getResString("GunName_" + gunProperties[indexMap.get("gunId")]);
			String fullName = ParseUtils.removePattern(gunProperties[indexMap.get("fullName")], "\"");
			int bagId = idTable.lookupId(gunProperties[indexMap.get("weaponBagId")]);
			// left, paidByCash, twoHand and gold count as true only for positive ids, whereas
			// disable and visible below count as true for any nonzero id.
			boolean left = idTable.lookupId(gunProperties[indexMap.get("left")]) > 0;
			String gunImage = ParseUtils.removePattern(gunProperties[indexMap.get("gunImage")], "\"");
			String iconImage = ParseUtils.removePattern(gunProperties[indexMap.get("gunIconImage")], "\"");
			float aiFireRate = ParseUtils.parseFloatOrNull(gunProperties[indexMap.get("aiFireRate")]);
			float fireRate = ParseUtils.parseFloatOrNull(gunProperties[indexMap.get("playerFireRate")]);
			boolean paid = idTable.lookupId(gunProperties[indexMap.get("paidByCash")]) > 0;
			boolean twoHand = idTable.lookupId(gunProperties[indexMap.get("twoHand")]) > 0;
			int unlockCost = ParseUtils.parseIntOrNull(gunProperties[indexMap.get("costToUnLock")]);
			int buyCost = ParseUtils.parseIntOrNull(gunProperties[indexMap.get("costToBuy")]);
			float speedPenalty = ParseUtils.parseFloatOrNull(gunProperties[indexMap.get("speedPenalty")]);
			float damageRatio = ParseUtils.parseFloatOrNull(gunProperties[indexMap.get("damageRatio")]);
			// These list columns are parsed with scale 1; only shellPoint and expPoint use the
			// screen scale.
			int[] dmgs = ParseUtils.parseScaledIntArrayAt(gunProperties, indexMap.get("dmgs"), 1f);
			int[] clips = ParseUtils.parseScaledIntArrayAt(gunProperties, indexMap.get("clips"), 1f);
			int accuracy = ParseUtils.parseIntOrNull(gunProperties[indexMap.get("accuracy")]);
			int[] upgrades = ParseUtils.parseScaledIntArrayAt(gunProperties, indexMap.get("upgrades"), 1f);
			int backoff = ParseUtils.parseIntOrNull(gunProperties[indexMap.get("backOff")]);
			int prob_backoff = ParseUtils.parseIntOrNull(gunProperties[indexMap.get("probabilityBackOff")]);
			int[] shell_points = ParseUtils.parseScaledIntArrayAt(gunProperties, indexMap.get("shellPoint"), shellScale);
			int[] exp_points = ParseUtils.parseScaledIntArrayAt(gunProperties, indexMap.get("expPoint"), shellScale);
			// attackRangeX may hold either a number or a symbolic name; when it does not parse as
			// an integer, its IdTable id is used instead.
			Integer rangeX = ParseUtils.parseIntOrNull(gunProperties[indexMap.get("attackRangeX")]);
			if(rangeX == null)
			{
				rangeX = idTable.lookupId(gunProperties[indexMap.get("attackRangeX")]);
			}
			int rangeY = ParseUtils.parseIntOrNull(gunProperties[indexMap.get("attackRangeY")]);
			float fireScale = ParseUtils.parseFloatOrNull(gunProperties[indexMap.get("fireScale")]);
			int[] critChance = ParseUtils.parseScaledIntArrayAt(gunProperties, indexMap.get("probabilityCrit"), 1f);
			boolean gold = idTable.lookupId(gunProperties[indexMap.get("gold")]) > 0;
			int defaultLevel = ParseUtils.parseIntOrNull(gunProperties[indexMap.get("defaultLevel")]);
			int damageType = idTable.lookupId(gunProperties[indexMap.get("damageType")]);
			int[] trainingTime = ParseUtils.parseScaledIntArrayAt(gunProperties, indexMap.get("trainningTime"), 1f);
			int[] requireRank = ParseUtils.parseScaledIntArrayAt(gunProperties, indexMap.get("requireRank"), 1f);
			int groupType = idTable.lookupId(gunProperties[indexMap.get("gunGroup")]);
			boolean disabled = idTable.lookupId(gunProperties[indexMap.get("disable")]) != 0;
			boolean visible = idTable.lookupId(gunProperties[indexMap.get("visible")]) != 0;
			int starLevel = ParseUtils.parseIntOrNull(gunProperties[indexMap.get("levelAtMaxStar")]);
			int soundId = idTable.lookupId(gunProperties[indexMap.get("soundId")]);
			
			// convert array into item array
			XorInt[] upgrade_items = ParseUtils.toItemArray(upgrades);
			XorInt[] dmgs_items = ParseUtils.toItemArray(dmgs);
			XorInt[] clip_items = ParseUtils.toItemArray(clips);
			
			// Clip sizes are cut to three quarters in place, on the same XorInt objects handed to
			// the gun. Multiplying before dividing keeps integer precision, so 30 becomes 90 / 4 =
			// 22 and 10 becomes 7.
			for(XorInt ammo : clip_items)
			{
				int value = ammo.getValue();
				value = value * 3 / 4;
				ammo.setValue(value);
			}
			
			XorInt[] crit_items = ParseUtils.toItemArray(critChance);
			XorInt[] train_items = ParseUtils.toItemArray(trainingTime);
			XorInt[] rank_items = ParseUtils.toItemArray(requireRank);
			
			Gun gunData;
			gunData = Gun.create(gunId);

			// backoff value must scale with screen scale.
			int backoff_scaled = (int)(backoff * shellScale);
			// The casts truncate: with a scale of 1.5, a range of 45 becomes 67 and a backoff of
			// 10 becomes 15.
			rangeX = (int) (rangeX * shellScale);

			// Arguments are passed by position; the literal 0 comes right after unlockCost, and
			// attackRangeY is scaled inline the same way as rangeX.
			gunData.initFromData(typeId, bagId, gunName, fullName, gunImage, iconImage, left, aiFireRate,
			fireRate, paid, twoHand, unlockCost, 0, speedPenalty, damageRatio, dmgs_items, clip_items,
			accuracy, upgrade_items, backoff_scaled, prob_backoff, shell_points, exp_points, rangeX,
			(int) (rangeY * shellScale), fireScale, crit_items, defaultLevel, gold, damageType, train_items, rank_items,
			groupType, disabled, visible, starLevel, soundId);

			weaponBag.addGun(gunData);
		}
	}

	/**
	 * Strips double quotes from the cell at index, then parses the cell as a list of floats.
	 */
	float[] parseFloats(String[] values, int index)
	{
		return ParseUtils.parseFloatArray(ParseUtils.removePattern(values[index], "\""));
	}

	/**
	 * Works like parseFloats, but parses integers and multiplies each one by scale.
	 */
	int[] parseInts(String[] values, int index, float scale)
	{
		return ParseUtils.parseScaledIntArray(ParseUtils.removePattern(values[index], "\""), scale);
	}
}
