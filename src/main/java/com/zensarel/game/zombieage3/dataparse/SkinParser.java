/*
 * Attaches skin entries to heroes and to guns, taking each from a separate tab-separated asset
 * that uses the same fixed column layout. In that layout, column 1 is the skin id, column 3 names
 * the owner and is resolved through IdTable, column 4 is the level, column 5 is the durability,
 * and column 6 is the unlock value. Every skin gets tier 3. Hero skins go into the hero's upgrade
 * set, and gun skins go into the gun's inventory. Rows whose owner cannot be found are skipped
 * without any error.
 */
package com.zensarel.game.zombieage3.dataparse;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.AssetCipher;
import com.zensarel.game.fw.utils.AssetReader;
import com.zensarel.game.zombieage3.data.GunCollection;
import com.zensarel.game.zombieage3.data.ItemInfo;
import com.zensarel.game.zombieage3.data.WeaponBag;
import com.zensarel.game.zombieage3.data.gun.Gun;

import org.andengine.ui.activity.BaseGameActivity;

public class SkinParser {
	private static final int SKIN_COL_A = 1;
	private static final int SKIN_COL_B = 0;
	private static final int SKIN_COL_C = 1;
	private static final int SKIN_COL_D = 2;
	private static final int SKIN_COL_E = 3;
	private static final int SKIN_COL_F = 4;
	private static final int SKIN_COL_G = 5;
	
	public static void loadSkins(BaseGameActivity activity, GunCollection guns) {

		Array<String> skinTable = AssetReader.readLines(RGame.getContext(), "skins.txt", AssetCipher.getInstance()
				.getKey());
		
		int lineCount = skinTable.size;
		IdTable lookupTable = IdTable.getInstance();

		for (int i = 1; i < lineCount; i++) {
			String line = skinTable.get(i);
			if (line.length() <= 0) {
				continue;
			}

			String[] token = line.split("\t");
			if (token.length > 0) {
				int id = ParseUtils.parseIntOrNull(token[SKIN_COL_A]);
				int gunId = lookupTable.lookupId(token[SKIN_COL_D]);
				int level = ParseUtils.parseIntOrNull(token[SKIN_COL_E]);
				int durability = ParseUtils.parseIntOrNull(token[SKIN_COL_F]);

				// Only positive values unlock the skin; for example, 1 gives true, while 0 or -1
				// gives false.
				boolean unlock = ParseUtils.parseIntOrNull(token[SKIN_COL_G]) > 0;

				// find hero
				com.zensarel.game.zombieage3.data.Gun hero = guns.findById(gunId);
				if (hero != null) {
					ItemInfo skinInfo = new ItemInfo(id, level, durability, unlock);
					skinInfo.tier = 3;
					hero.getUpgradeSet().addNode(skinInfo);
				}
			}
		}

	}

	public static void loadGunSkins(BaseGameActivity activity, WeaponBag guns) {

		Array<String> skinTable = AssetReader.readLines(RGame.getContext(), "skins_gun.txt", AssetCipher.getInstance()
				.getKey());
		
		int lineCount = skinTable.size;
		IdTable lookupTable = IdTable.getInstance();

		for (int i = 1; i < lineCount; i++) {
			String line = skinTable.get(i);
			if (line.length() <= 0) {
				continue;
			}

			String[] token = line.split("\t");
			if (token.length > 0) {
				int id = ParseUtils.parseIntOrNull(token[SKIN_COL_A]);
				int gunId = lookupTable.lookupId(token[SKIN_COL_D]);
				int level = ParseUtils.parseIntOrNull(token[SKIN_COL_E]);
				int durability = ParseUtils.parseIntOrNull(token[SKIN_COL_F]);

				boolean unlock = ParseUtils.parseIntOrNull(token[SKIN_COL_G]) > 0;
				// find gun
				Gun gun = guns.getGunById(gunId);
				if (gun != null) {
					ItemInfo skinInfo = new ItemInfo(id, level, durability, unlock);
					skinInfo.tier = 3;
					gun.getInventory().addNode(skinInfo);
				}
			}
		}
	}
}
