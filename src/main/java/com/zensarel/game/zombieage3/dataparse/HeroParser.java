/*
 * Turns the tab-separated hero table into hero objects and appends them to the given collection.
 * The first line maps each header name to its column position, so cells are found by column name
 * rather than by fixed position. Each non-blank data row becomes one hero through Gun.create and
 * applyData. Symbolic cells such as HeroId, male, meleeType and the skill types are resolved
 * through the shared IdTable, so that table must already be created and loaded when loadHeroes
 * runs.
 */
package com.zensarel.game.zombieage3.dataparse;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.AssetCipher;
import com.zensarel.game.fw.utils.AssetReader;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.data.GunCollection;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.data.SkillInfo;

import java.util.Hashtable;

import org.andengine.ui.activity.BaseGameActivity;

public class HeroParser {
	private static final int DEFAULT_INDEX = 0;

	public void loadHeroes(BaseGameActivity activity, String fileName, GunCollection guns) {
		Array<String> lines = AssetReader.readLines(RGame.getContext(), fileName, AssetCipher.getInstance()
				.getKey());
		int lineCount = lines.size;
		IdTable lookupTable = IdTable.getInstance();

		// Maps a header name to its column. If two headers share a name, the later column wins.
		// Every header the loop reads must be present, because a missing name yields null and
		// unboxing it as an array index throws.
		Hashtable<String, Integer> columnIndex = new Hashtable<String, Integer>();
		String[] headers = lines.get(DEFAULT_INDEX).split("\t");
		for (int i = 0; i < headers.length; i++) {
			columnIndex.put(headers[i], i);
		}

		// Starts at 1 because row 0 is the header row. Empty lines are skipped so that blank rows
		// in the asset produce no hero.
		for (int i = 1; i < lineCount; i++) {
			String line = lines.get(i);
			if (line.length() <= 0) {
				continue;
			}
			String[] token = line.split("\t");
			if(token.length>0){
				int id = lookupTable.lookupId(token[columnIndex.get("HeroId")]);
				// Flag cells are resolved to ids in the table, and any nonzero id counts as true;
				// the paidByCash flag is read the same way.
				boolean male = lookupTable.lookupId(token[columnIndex.get("male")]) !=0;
				int weaponTypeIndex = lookupTable.lookupId(token[columnIndex.get("meleeType")]);
				boolean paidByCash = lookupTable.lookupId(token[columnIndex.get("paidByCash")]) !=0;
				// costToBuy is parsed but heroes are always given a buy cost of 0
				ParseUtils.parseIntOrNull(token[columnIndex.get("costToBuy")]).intValue();
				int costToUnlock = ParseUtils.parseIntOrNull(token[columnIndex.get("costToUnlock")]);
				String name = ParseUtils.trimToNull(token[columnIndex.get("name")]);
				String meleeImage = ParseUtils.trimToNull(token[columnIndex.get("meleeImage")]);
				// Quote characters are stripped before the cell is split into trimmed names. A
				// null result is replaced by an empty array, so applyData never receives null
				// here.
				String[] assessories = ParseUtils.splitTrimmedStrings(ParseUtils.removePattern(
						token[columnIndex.get("assessories")], "\""));
				if (assessories == null) {
					assessories = new String[0];
				}
				// Each per-level column is parsed into an int array with a scale factor of 1.0f.
				// The hp and meleeDmg columns are read the same way.
				int[] dodge =  ParseUtils.parseScaledIntArrayAt(token, columnIndex.get("dodge"), 1.0f);
				int[] trainingTime = ParseUtils.parseScaledIntArrayAt(token, columnIndex.get("trainningTime"), 1.0f);
				int[] upgrade = ParseUtils.parseScaledIntArrayAt(token, columnIndex.get("upgrade"), 1.0f);
				int[] requireRank = ParseUtils.parseScaledIntArrayAt(token, columnIndex.get("requireRank"), 1.0f);
				int[] hpValue = ParseUtils.parseScaledIntArrayAt(token, columnIndex.get("hp"), 1.0f);
				int[] dmageValue = ParseUtils.parseScaledIntArrayAt(token, columnIndex.get("meleeDmg"), 1.0f);
				int preEquippedGun = ParseUtils.parseIntOrNull(token[columnIndex.get("preEquippedGun")]);
				int speed = ParseUtils.parseIntOrNull(token[columnIndex.get("speed")]);
				int skillType = lookupTable.lookupId(token[columnIndex.get("skill1Type")]);
				Array<SkillInfo> skills = new Array<>();
				// Up to three skill slots are read, in the order 1, 2, 3. A slot is added only
				// when its type cell resolves to an id other than -1, so the list can hold between
				// zero and three entries.
				if (skillType != -1) {
					int skillValue = ParseUtils.parseIntOrNull(token[columnIndex.get("skill1Value")]);
					int starNeed = ParseUtils.parseIntOrNull(token[columnIndex.get("skill1StarUnlock")]);
					int skillTargetIndex = lookupTable.lookupId(token[columnIndex.get("skill1Target")]);
					skills.add(new SkillInfo(skillType, skillValue, starNeed, skillTargetIndex));
				}

				skillType = lookupTable.lookupId(token[columnIndex.get("skill2Type")]);
				if (skillType != -1) {
					int skillValue = ParseUtils.parseIntOrNull(token[columnIndex.get("skill2Value")]);
					int starNeed = ParseUtils.parseIntOrNull(token[columnIndex.get("skill2StarUnlock")]);
					int skillTargetIndex = lookupTable.lookupId(token[columnIndex.get("skill2Target")]);
					skills.add(new SkillInfo(skillType, skillValue, starNeed, skillTargetIndex));
				}
				skillType = lookupTable.lookupId(token[columnIndex.get("skill3Type")]);
				if (skillType != -1) {
					int skillValue = ParseUtils.parseIntOrNull(token[columnIndex.get("skill3Value")]);
					int starNeed = ParseUtils.parseIntOrNull(token[columnIndex.get("skill3StarUnlock")]);
					int skillTargetIndex = lookupTable.lookupId(token[columnIndex.get("skill3Target")]);
					skills.add(new SkillInfo(skillType, skillValue, starNeed, skillTargetIndex));
				}
				int maxLevel = ParseUtils.parseIntOrNull(token[columnIndex.get("levelAtMaxStar")]);
				boolean visible = lookupTable.lookupId(token[columnIndex.get("visible")]) !=0;
				
				// The plain int arrays are converted to XorInt arrays before they are handed to
				// the hero; applyData receives only these converted arrays.
				XorInt[] upgrades = ParseUtils.toItemArray(upgrade);
				XorInt[] hpValues = ParseUtils.toItemArray(hpValue);
				XorInt[] dmgValues = ParseUtils.toItemArray(dmageValue);
				XorInt[] dogdeValues = ParseUtils.toItemArray(dodge);
				XorInt[] trainTimes = ParseUtils.toItemArray(trainingTime);
				XorInt[] requireRanks = ParseUtils.toItemArray(requireRank);
				
				// Only hero ids 26 and 12 get this flag set; for example, id 12 gives true and id
				// 13 gives false.
				boolean smasher = 26 == id || 12 == id;
				
				Gun hero = Gun.create(id);
				hero.applyData(male, weaponTypeIndex, paidByCash, 0, costToUnlock, name, meleeImage,
						assessories, hpValues, dmgValues, speed, preEquippedGun, dogdeValues, skills,
						trainTimes, upgrades, requireRanks, visible, maxLevel,smasher);
				guns.add(hero);
			}
		}
	}
}
