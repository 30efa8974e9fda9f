/*
 * Empty class with no fields or methods, carrying no scene behavior.
 */
package com.zensarel.game.zombieage3.scene;

public class PlaceholderScene {}
