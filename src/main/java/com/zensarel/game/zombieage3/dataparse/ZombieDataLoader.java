/*
 * Builds Zombie records from the tab-separated asset "zombies.txt", read with the key from
 * AssetCipher. Each record goes into the caller's SparseArray under the id resolved through
 * IdTable. Row 0 is skipped as a header, and empty lines are ignored. The display name comes from
 * the localized "ZombieName_<id column>" resource when one exists, and otherwise from the name
 * column. Integer stats are multiplied by RGame.SCALE_FACTOR before Zombie.create, while speed and
 * the two float lists are passed as parsed.
 */
package com.zensarel.game.zombieage3.dataparse;

import android.util.SparseArray;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.AssetCipher;
import com.zensarel.game.fw.utils.AssetReader;
import com.zensarel.game.zombieage3.data.Zombie;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;

import org.andengine.ui.activity.BaseGameActivity;

public class ZombieDataLoader {
    /**
     * Column indices into each tab-split row; the first float list comes from column 3 and the
     * second from column 2.
     */
    private static final int COLUMN_7 = 7;
    private static final int COLUMN_5 = 5;
    private static final int COLUMN_6 = 6;
    private static final int COLUMN_8 = 8;
    private static final int COLUMN_4 = 4;
    private static final int COLUMN_9 = 9;
    private static final int NAME_COLUMN = 1;
    private static final int COLUMN_11 = 11;
    private static final int ID_COLUMN = 0;
    private static final int COLUMN_10 = 10;
    private static final int FIRST_FLOAT_LIST_COLUMN = 3;
    private static final int SECOND_FLOAT_LIST_COLUMN = 2;

    public void loadZombies(BaseGameActivity ac, SparseArray<Zombie> list) {
        Array<String> rawData = AssetReader.readLines(RGame.getContext(), "zombies.txt", AssetCipher.getInstance().getKey());
        int size = rawData.size;
        IdTable idTable = IdTable.getInstance();
        // row 0 is the header
        for (int i = 1; i < size; i++) {
            String line = rawData.get(i);
            if (line.length() > 0) {
                String[] cols = line.split("\t");
                if (cols.length > 0) {
                    int id = idTable.lookupId(cols[ID_COLUMN]);
                    String translatedName = MultiLanguageManager.getResString("ZombieName_" + cols[ID_COLUMN]);
                    // A null or whitespace-only translation falls back to the trimmed name column.
                    String name = (translatedName == null || translatedName.trim().length() <= 0) ? ParseUtils.trimToNull(cols[NAME_COLUMN]) : translatedName;
                    // Quotes are stripped so that a quoted cell such as "1,2" splits into separate
                    // floats.
                    float[] range = ParseUtils.parseFloatArray(ParseUtils.removePattern(cols[FIRST_FLOAT_LIST_COLUMN], "\""));
                    int bloodHp = ParseUtils.parseIntOrNull(cols[COLUMN_4]);
                    int initHp = ParseUtils.parseIntOrNull(cols[COLUMN_5]);
                    float speed = ParseUtils.parseFloatOrNull(cols[COLUMN_6]);
                    int expReward = ParseUtils.parseIntOrNull(cols[COLUMN_7]);
                    int damage = ParseUtils.parseIntOrNull(cols[COLUMN_8]);
                    int weight = ParseUtils.parseIntOrNull(cols[COLUMN_9]);
                    float[] specialRates = ParseUtils.parseFloatArray(ParseUtils.removePattern(cols[SECOND_FLOAT_LIST_COLUMN], "\""));
                    // Column 11 is resolved through the same IdTable lookup as the id column.
                    int spawnCount = idTable.lookupId(cols[COLUMN_11]);
                    String[] tags = ParseUtils.splitTrimmedStrings(cols[COLUMN_10]);
                    // An absent tag cell becomes an empty array, so setTags always receives a
                    // non-null value.
                    if (tags == null) {
                        tags = new String[0];
                    }
                    // SCALE_FACTOR multiplies only bloodHp, initHp, expReward, damage and weight.
                    Zombie zombie = Zombie.create(id, name, specialRates, range, bloodHp * RGame.SCALE_FACTOR, initHp * RGame.SCALE_FACTOR, speed, expReward * RGame.SCALE_FACTOR, damage * RGame.SCALE_FACTOR, weight * RGame.SCALE_FACTOR);
                    zombie.setTags(tags);
                    zombie.setSpawnCount(spawnCount);
                    // Entries are keyed by the looked-up id, not by their row position.
                    list.append(id, zombie);
                }
            }
        }
    }
}
