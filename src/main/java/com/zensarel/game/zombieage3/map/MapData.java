/*
 * Holds a parsed map's name list and its layers; both getters return the live arrays, which
 * MapLoader fills in place.
 */
package com.zensarel.game.zombieage3.map;

import com.badlogic.gdx.utils.Array;

public class MapData {
    private Array<MapLayer<SpriteFrame>> layers = new Array<MapLayer<SpriteFrame>>();
    private Array<String> names = new Array<String>();

    public Array<String> getNames() {
        return names;
    }

    public Array<MapLayer<SpriteFrame>> getLayers() {
        return layers;
    }
}
