/*
 * Keeps a single shared table that maps names in the data files to integer ids, and the other
 * parsers use it to resolve symbolic cells. getInstance returns null until newInstance has run,
 * and lookupId needs loadIds to have filled the map first.
 */
package com.zensarel.game.zombieage3.dataparse;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.AssetCipher;
import com.zensarel.game.fw.utils.AssetReader;

import java.util.Hashtable;

public class IdTable {
	private static IdTable instance;

	private Hashtable<String, Integer> ids;

	public static IdTable getInstance() {
		return instance;
	}

	public static IdTable newInstance() {
		instance = new IdTable();
		return instance;
	}

	/**
	 * Returns null for null or empty input and for names that are not in the map. The key is
	 * trimmed before the lookup.
	 */
	public Integer lookupId(String s) {
		if (s == null || s.length()<=0) {
			return null;
		}
		
		return ids.get(s.trim());
		
	}

	public void loadIds() {
		ids = new Hashtable<String, Integer>();

		Array<String> table = AssetReader.readLines(RGame.getContext(), "ids.txt", AssetCipher.getInstance().getKey());
		
		for(int i = 1; i<table.size; i++) {
			String line = table.get(i);
			if(line.length() <= 0) {
				continue;
			}
			String[] token = line.split("\t");
			if(token.length > 0) {
				// Each row holds repeated groups of three cells: a name, its value, and a third
				// cell that is skipped. For example, "A\t5\t\tB\t7" maps A to 5 and B to 7. A
				// repeated name overwrites the earlier value.
				for (int k = 0; k < token.length; k=k + 3) {
					if(token[k].length() > 0) {
						ids.put(token[k].trim(), ParseUtils.parseIntOrNull(token[k + 1]));
					}
				}
			}
		}
	}
}
