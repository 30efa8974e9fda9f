/*
 * Loads item definitions from the items asset into the quick slots, reading columns by fixed
 * position rather than by header name. Each non-blank row after the header is logged, its id cell
 * is resolved through IdTable, and its display name and description are looked up through
 * MultiLanguageManager. The row is then turned into an ItemData that is handed to slots.addItem.
 * IdTable must be loaded before this runs.
 */
package com.zensarel.game.zombieage3.dataparse;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.AssetCipher;
import com.zensarel.game.fw.utils.AssetReader;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.data.QuickSlots;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;

import org.andengine.ui.activity.BaseGameActivity;

public class ItemParser {
	/**
	 * Column 1 holds the fallback display name, which is used when no localized name exists.
	 */
	private static final int ITEM_COL_A = 1; // name
	private static final int ITEM_COL_B = 0; // itemID
	private static final int ITEM_COL_C = 1;
	private static final int ITEM_COL_D = 2;
	private static final int ITEM_COL_E = 3;
	
	private static final int ITEM_COL_F = 4;
	private static final int ITEM_COL_G = 5;
	private static final int ITEM_COL_H = 6;
	private static final int ITEM_COL_I = 7;
	private static final int ITEM_COL_J = 8;
	private static final int ITEM_COL_K = 9;
	private static final int ITEM_COL_L = 10;
	private static final int ITEM_COL_M = 11;
	
	private static final int ITEM_COL_N = 12;
	private static final int ITEM_COL_O = 13;
	private static final int ITEM_COL_P = 14;
	private static final int ITEM_COL_Q = 15;
	private static final int ITEM_COL_R = 16;
	private static final int ITEM_COL_S = 17;
	private static final int ITEM_COL_T = 18;
	
	private static final int ITEM_COL_U = 19;
	private static final int ITEM_COL_V = 20;
	private static final int ITEM_COL_W = 21;
	private static final int ITEM_COL_X = 22;
	private static final int ITEM_COL_Y = 23; 
	private static final int ITEM_COL_Z = 24;
	
	public void loadItems(BaseGameActivity activity, QuickSlots slots) {
		Array<String> lines = AssetReader.readLines(RGame.getContext(), "items.txt", AssetCipher.getInstance()
				.getKey());
		int lineCount = lines.size;
		IdTable lookupTable = IdTable.getInstance();

		for (int i = 1; i < lineCount; i++) {
			String line = lines.get(i);
			if (line.length() <= 0) {
				continue;
			}
			String[] token = line.split("\t");
			// The raw line is logged before any cell is converted, so a row that fails to parse
			// appears in the log just before the failure.
			Logger.info("ItemParse::parse() - line = ", line);
			if(token.length > 0){
				int id = lookupTable.lookupId(token[ITEM_COL_B]);
				// The localization keys are built from the untrimmed id cell. lookupId trims that
				// same cell, so stray spaces affect the localized text lookup but not the id.
				String name = MultiLanguageManager.getResString("ItemName_" + token[ITEM_COL_B]);
				if (name == null || name.length()<=0) {
					name = ParseUtils.trimToNull(token[ITEM_COL_A]);
				}
				
				String description = MultiLanguageManager.getResString("ItemDes_" + token[ITEM_COL_B]);
				
				// The arguments follow the column order E through Z. Columns E and Y become
				// booleans that are true for any nonzero id. Column Z is passed on as the
				// looked-up Integer. Each of the other columns is parsed as a float or an int
				// according to its position.
				ItemData item = ItemData.create(id, name, description,
						lookupTable.lookupId(token[ITEM_COL_E]) != 0,
						ParseUtils.parseFloatOrNull(token[ITEM_COL_F]), ParseUtils.parseFloatOrNull(token[ITEM_COL_G]),
						ParseUtils.parseIntOrNull(token[ITEM_COL_H]), ParseUtils.parseIntOrNull(token[ITEM_COL_I]),
						ParseUtils.parseFloatOrNull(token[ITEM_COL_J]), ParseUtils.parseIntOrNull(token[ITEM_COL_K]),
						ParseUtils.parseIntOrNull(token[ITEM_COL_L]), ParseUtils.parseFloatOrNull(token[ITEM_COL_M]),
						ParseUtils.parseIntOrNull(token[ITEM_COL_N]), ParseUtils.parseFloatOrNull(token[ITEM_COL_O]),
						ParseUtils.parseIntOrNull(token[ITEM_COL_P]), ParseUtils.parseFloatOrNull(token[ITEM_COL_Q]),
						ParseUtils.parseFloatOrNull(token[ITEM_COL_R]), ParseUtils.parseIntOrNull(token[ITEM_COL_S]),
						ParseUtils.parseIntOrNull(token[ITEM_COL_T]), ParseUtils.parseIntOrNull(token[ITEM_COL_U]),
						ParseUtils.parseIntOrNull(token[ITEM_COL_V]), ParseUtils.parseIntOrNull(token[ITEM_COL_W]),
						ParseUtils.parseIntOrNull(token[ITEM_COL_X]),
						lookupTable.lookupId(token[ITEM_COL_Y]) != 0,
						lookupTable.lookupId(token[ITEM_COL_Z]));
				slots.addItem(item);
			}
		}

	}
}
