/*
 * Pairs an engine font with an optional shadow offset. The one-argument constructor marks the
 * style as unshadowed with both offsets at zero. The three-argument one sets hasSize and stores dx
 * in width and dy in height. Both constructors are package-private.
 */
package com.zensarel.game.fw.utils;

import org.andengine.opengl.font.IFont;

/**
 * A text style: an engine font plus an optional shadow offset (width = dx, height = dy).
 */
public class SizedFont {
	private final IFont font;
	private final boolean sized;
	private final float width;
	private final float height;

	SizedFont(IFont font) {
		this.font = font;
		this.sized = false;
		this.width = 0;
		this.height = 0;
	}

	SizedFont(IFont font, float shadowDx, float shadowDy) {
		this.font = font;
		this.sized = true;
		this.width = shadowDx;
		this.height = shadowDy;
	}

	public IFont getFont() {
		return font;
	}

	/** True when the style has a shadow offset. */
	public boolean hasSize() {
		return sized;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
