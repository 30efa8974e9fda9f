/*
 * Global road limits that movement code reads statically; init must run before any read, otherwise
 * all three values stay 0.
 */
package com.zensarel.game.zombieage3.actor;

/**
 * Vertical limits of the walkable road, set with CharacterActor's constants by
 * CharacterActor.initScaleConstants(): minY is the upper edge (CharacterActor.middleY), maxY the
 * lower edge (CharacterActor.topY), baseY the middle of the road.
 */
public class WalkArea {
	public static float minY;
	public static float maxY;
	public static float baseY;

	static void init(float top, float bottom) {
		minY = top;
		maxY = bottom;
		// For example, top 200 and bottom 400 give baseY 300.
		baseY = (top + bottom) * 0.5f;
	}
}
