/*
 * Declares an empty public class with no fields or methods.
 */
package com.zensarel.game.zombieage3.gui;

public class PlaceholderPanel {
}
