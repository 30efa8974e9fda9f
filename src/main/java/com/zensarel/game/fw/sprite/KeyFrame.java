/*
 * A mutable value holder with all fields public. The fields are set by the constructor or copied
 * wholesale from another frame.
 */
package com.zensarel.game.fw.sprite;

/**
 * One node of an animation frame: which region (sprite) it moves, and where, turned, scaled and
 * faded.
 */
public class KeyFrame {
	public int regionId;
	public float x;
	public float y;
	public float rotation;
	public float scaleX;
	public float scaleY;
	public float alpha;

	public KeyFrame(int regionId, float x, float y, float rotation, float scaleX, float scaleY, float alpha) {
		this.regionId = regionId;
		this.x = x;
		this.y = y;
		this.rotation = rotation;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.alpha = alpha;
	}

	public void copyFrom(KeyFrame other) {
		// Copies every field, so a frame can be overwritten in place instead of replaced.
		regionId = other.regionId;
		x = other.x;
		y = other.y;
		rotation = other.rotation;
		scaleX = other.scaleX;
		scaleY = other.scaleY;
		alpha = other.alpha;
	}
}
