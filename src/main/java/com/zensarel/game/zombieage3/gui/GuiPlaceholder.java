/*
 * An empty class with no fields or methods.
 */
package com.zensarel.game.zombieage3.gui;

public class GuiPlaceholder {
}
