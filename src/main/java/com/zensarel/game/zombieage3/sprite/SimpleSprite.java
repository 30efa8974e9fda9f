/*
 * Declares a sprite-sheet data type that adds no members to its parent.
 */
package com.zensarel.game.zombieage3.sprite;

import com.zensarel.game.fw.sprite.SpriteSheetData;

public class SimpleSprite extends SpriteSheetData {

}
