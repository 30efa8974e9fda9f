/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.zensarel.game.zombieage3.gui;

public class Placeholder {
}
