/*
 * Card bounds: size, point hit-testing, and binding a data object.
 */
package com.zensarel.game.zombieage3.card;

public interface BoundedTarget {
	public boolean contains(float x, float y);
	public float getHeight();
	public float getWidth();
	
	public void bindQuest(Object obj);
}
