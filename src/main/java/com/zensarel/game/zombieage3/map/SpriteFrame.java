/*
 * Plain holder for a frame index, a position and a size; copyFrom overwrites all five fields from
 * another frame.
 */
package com.zensarel.game.zombieage3.map;

public class SpriteFrame {

	private int index;

	private float x, y;
	private float width, height;

	/**
	 * Reads through the source's getters, so source must not be null.
	 */
	public void copyFrom(final SpriteFrame source) {
		index = source.getIndex();

		x = source.getX();
		y = source.getY();

		width = source.getWidth();
		height = source.getHeight();
	}

	public int getIndex() {
		return index;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
	
	/**
	 * Only the position is scaled. For example, scale 2 turns (10, 5) into (20, 10), and width and
	 * height stay unchanged.
	 */
	public void scalePosition (final float scale) {
		x *= scale;
		y *= scale;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

}
