/*
 * Shape contract FocusTarget uses for visibility, centre offsets and selection highlighting.
 */
package com.zensarel.game.controller.mapping;

import org.andengine.entity.shape.IShape;

public interface Focusable extends IShape {
	public boolean isFocusable();
	public float getHeight();
	public float getWidth();
	public void setSelected(boolean selected);
}
