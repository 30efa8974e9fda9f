/*
 * Parses comma-separated map assets into MapData and caches each result by file name, so repeated
 * loads return the same object. The first line lists names, and every later non-empty line becomes
 * one layer with five header fields followed by repeating five-field sprite frames.
 */
package com.zensarel.game.zombieage3.map;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.AssetReader;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.dataparse.ParseUtils;

import java.util.Hashtable;

public class MapLoader {
    private Hashtable<String, MapData> cache = new Hashtable<String, MapData>();

    private MapData parseData(Array<String> lines) {
        int i;
        String[] entries;
        MapData mapData = new MapData();
        // read names
        String s = lines.get(0);
        entries = s.split(",");
        // Field 0 of the header line is skipped; only the fields after it are names.
        for (i = 1; i < entries.length; i++) {
            mapData.getNames().add(entries[i]);
        }
        int column = 5;
        // for each line -> a layer
        int len = lines.size;
        // Starts at 1 so the names line is not read as a layer.
        for (i = 1; i < len; i++) {
            s = lines.get(i);
            if (s.length() > 0) {
                // parse properties
                entries = s.split(",");
                int count = entries.length;
                if (count > 0) {
                    MapLayer<SpriteFrame> layer = new MapLayer<SpriteFrame>();
                    // Integer.parseInt throws NumberFormatException on a non-numeric header field,
                    // which ends the whole parse.
                    layer.setTotal(Integer.parseInt(entries[0]));
                    layer.setState(Integer.parseInt(entries[1]));
                    layer.setActive(Integer.parseInt(entries[2]) != 0);
                    layer.setDelay(Float.parseFloat(entries[3]));
                    layer.setInterval(Float.parseFloat(entries[4]));
                    // read items
                    for (int j = column; j + 4 < count; j += 5) {
                        SpriteFrame item = new SpriteFrame();
                        item.setIndex(ParseUtils.parseIntOrNull(entries[j + 0]));
                        item.setX(ParseUtils.parseFloatOrNull(entries[j + 1]));
                        item.setY(ParseUtils.parseFloatOrNull(entries[j + 2]));
                        item.setWidth(ParseUtils.parseFloatOrNull(entries[j + 3]));
                        item.setHeight(ParseUtils.parseFloatOrNull(entries[j + 4]));
                        layer.getEntries().add(item);
                    }
                    mapData.getLayers().add(layer);
                }
            }
        }
        return mapData;
    }

    public MapData load(String fileName) {
        Logger.info("MapLoader::load() fileName", fileName);
        MapData mapData = cache.get(fileName);
        if (mapData != null) {
            return mapData;
        }
        Array<String> lines = AssetReader.readLines(RGame.getContext(), fileName);
        // Failed reads are not cached, so a later call for the same file tries the asset again.
        if (lines != null) {
            mapData = parseData(lines);
            // caching
            cache.put(fileName, mapData);
            return mapData;
        }
        return null;
    }
}
