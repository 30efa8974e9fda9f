/*
 * Shared int codes for tile types, with -1 meaning no type.
 */
package com.zensarel.game.zombieage3.map;

public interface TileKind {
    int TYPE_NONE = -1;
    int TYPE_EMPTY = 0;
    int TYPE_WALL = 1;
    int TYPE_DOOR = 2;
    int TYPE_STAIRS = 3;
    int TYPE_ITEM = 4;
    int TYPE_EXIT = 5;
}
