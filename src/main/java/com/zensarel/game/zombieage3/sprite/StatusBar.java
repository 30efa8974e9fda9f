/*
 * Empty status bar class whose only member is an empty nested Handle type.
 */
package com.zensarel.game.zombieage3.sprite;

/**
 * Status bar over a hero; a Handle is what the hero keeps for its slot in the bar.
 */
public class StatusBar {

	public static class Handle {
	}
}
