/*
 * Loads map entries from an encrypted tab-separated asset into a static list with matching screen
 * points, keeps the last row apart as the final map, and picks maps at random while skipping given
 * ids. Each entry carries a value that can be overridden and reset, weights for a weighted roll, a
 * name and a scaled speed. load must run before findById, pickRandom or points are used.
 */
package com.zensarel.game.zombieage3.map;

import android.graphics.PointF;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.AssetCipher;
import com.zensarel.game.fw.utils.AssetReader;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.dataparse.IdTable;
import com.zensarel.game.zombieage3.dataparse.ParseUtils;

import org.andengine.ui.activity.BaseGameActivity;

public class MapInfo {
    private static int stage = 0;
    public final static int KIND_1 = 1;
    public final static int KIND_2 = 2;
    public final static int KIND_3 = 3;
    public final static int KIND_4 = 4;
    public final static int KIND_5 = 5;
    public final static int KIND_6 = 6;
    public final static int KIND_7 = 7;
    public final static int KIND_8 = 8;
    private static Array<MapInfo> mapList;
    public static MapInfo finalMap;
    /**
     * Parallel to mapList: points.get(i) is the position of mapList.get(i).
     */
    public static Array<PointF> points;
    public static PointF finalPoint;
    /**
     * Reusable scratch array for pickRandomExcluding, cleared on every call.
     */
    private static Array<MapInfo> candidates = new Array<MapInfo>();
    private String name;
    private int value;
    private int defaultValue;
    private int id;
    private int[] weights;
    private float speed;

    private MapInfo() {
    }

    private static boolean contains(int[] ids, int toFind) {
        for (int id : ids) {
            if (id == toFind) return true;
        }
        return false;
    }

    public static final MapInfo create(int id, int value, int[] weights, String name, float speed) {
        MapInfo part = new MapInfo();
        part.id = id;
        part.value = value;
        part.defaultValue = value;
        part.weights = weights;
        part.name = name;
        part.speed = speed;
        return part;
    }

    public static MapInfo findById(int id) {
        for (int i = 0; i < mapList.size; i++) {
            if (mapList.get(i).getId() == id) {
                return mapList.get(i);
            }
        }
        // Ids not found in mapList resolve to finalMap, which load keeps out of that list.
        return finalMap;
    }

    public static int getStage() {
        return stage;
    }

    public static void load(BaseGameActivity ga) {
        points = new Array<PointF>();
        mapList = new Array<MapInfo>();

        Array<String> lines = AssetReader.readLines(RGame.getContext(), "mapinfo.txt", AssetCipher.getInstance().getKey());
        int len = lines.size;
        // Rows 0 and 1 are skipped; each later row holds the id key, the value, two weight fields,
        // x, y, the name and the speed. A row with fewer than three fields stops loading, leaving
        // later rows, including the final one, unread.
        for (int i = 2; i < len; i++) {
            if (lines.get(i).length() < 0) return;
            String s = lines.get(i);
            String[] entries = s.split("\\t");
            if (entries.length < 3) return;
            int id = IdTable.getInstance().lookupId(entries[0]);
            // read attributes
            int value = ParseUtils.parseIntOrNull(entries[1]);
            int[] weights = ParseUtils.parseIntArray(entries[2], entries[3]);
            // Coordinates, and the speed below, are multiplied by RGame.SCALE_FACTOR; for example,
            // x 100 with a factor of 1.5 becomes 150.
            PointF point = new PointF(ParseUtils.parseFloatOrNull(entries[4]) * RGame.SCALE_FACTOR, ParseUtils.parseFloatOrNull(entries[5])
                    * RGame.SCALE_FACTOR);
            // After scaling, id 3 is moved 12 scaled units up and id 6 is moved 12 scaled units
            // left.
            if (id == 3) {
                point.y -= 12 * RGame.SCALE_FACTOR;
            } else if (id == 6) {
                point.x -= 12 * RGame.SCALE_FACTOR;
            }
            MapInfo mi = create(id, value, weights, entries[6],
                    ParseUtils.parseIntOrNull(entries[7]) * RGame.SCALE_FACTOR);
            Logger.info("MapInfo::parse() - id = ", id);
            // the last line describes the final map
            if (i < len - 1) {
                points.add(point);
                mapList.add(mi);
            } else {
                finalMap = mi;
                finalPoint = point;
            }
        }
    }

    public static MapInfo pickRandomExcluding(Array<MapInfo> ons, int... toIgnore) {
        candidates.clear();

        int minNumber = 0;

        int size = ons.size;
        for (int i = 0; i < size; i++) {
            MapInfo part = ons.get(i);
            // Example: ids {1,2,3} with toIgnore 2 leave {1,3}, and one of those two is returned
            // at random.
            if (!contains(toIgnore, part.getId())) {
                candidates.add(part);
            }
        }
        size = candidates.size;
        if (size > minNumber + 1) {
            return candidates.get(MathUtils.random(minNumber, size - 1));
        } else if (size == 1) {
            return candidates.get(0);
        }
        // When every entry is excluded, the exclusions are dropped and any entry of ons may be
        // returned.
        size = ons.size;
        if (size > minNumber + 1) {
            return ons.get(MathUtils.random(minNumber, size - 1));
        } else if (size == 1) {
            return ons.get(0);
        }
        // Reached only when ons is empty; it picks from mapList starting at index 1, so the first
        // loaded map is never chosen here.
        return mapList.get(MathUtils.random(minNumber + 1, mapList.size - 1));
    }

    public static MapInfo pickRandom(int... toIgnore) {
        return pickRandomExcluding(mapList, toIgnore);
    }

    public static void setStage(int stage) {
        MapInfo.stage = stage;
    }

    public int getValue() {
        return value;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getSpeed() {
        return speed;
    }

    public int rollWeighted(int def) {
        // A non-negative def is a forced result and skips the roll.
        if (def > -1) return def;

        int rand = MathUtils.random(0, 99);
        int numb = 0;
        // weights[0] is not a bucket, and bucket i maps to result i - 2. With {x,50,50}, a roll of
        // 70 misses bucket 1 (0..49), hits bucket 2 (50..99) and returns 0. If the weights sum to
        // no more than the roll, the caller's def is returned unchanged.
        for (int i = 1; i < weights.length; i++) {
            int weight = weights[i];

            // The first bucket the roll falls under wins. With weights {x,50,50} and a roll of 30,
            // the first bucket matches and the result is -1.
            if (rand < numb + weight) {
                def = i - 2;
                break;
            }
            numb += weight;
        }

        return def;
    }

    public void resetValue() {
        this.value = defaultValue;
    }

    /**
     * Changes this shared instance and returns it for chaining; resetValue restores the value
     * given to create.
     */
    public MapInfo withValue(int value) {
        this.value = value;
        return this;
    }
}
