/*
 * Dims the camera area around a target shape with four translucent black rectangles, leaving an
 * uncovered hole where the target sits. setTarget or setTargetSize records the hole size.
 * layoutBorders then places the rectangles and the target from the camera size and the given
 * insets. A size change has no visible effect until layoutBorders runs again.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.fw.activity.RGame;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class BorderFrame extends Entity {

	private final static int SIDE_BOTTOM = 0;
	private final static int SIDE_LEFT = 1;
	private final static int SIDE_TOP = 2;
	private final static int SIDE_RIGHT = 3;

	private RectangularShape target;
	private float targetWidth;
	private float targetHeight;
	/**
	 * Indexed by the SIDE_ constants; each rectangle starts at 1×1 and gets its real size in
	 * layoutBorders.
	 */
	private Rectangle[] borders;

	public BorderFrame() {
		final VertexBufferObjectManager vbo = RGame.vbo;

		borders = new Rectangle[4];
		for (int i = 0; i < borders.length; i++) {
			Rectangle fillRect = new Rectangle(0, 0, 1, 1, vbo);
			fillRect.setColor(0f, 0f, 0f);
			fillRect.setAlpha(0.65f);
			attachChild(fillRect);
			borders[i] = fillRect;
		}
	}

	/**
	 * Attaches the shape as a child and records its current size as the hole size.
	 */
	public void setTarget(RectangularShape target) {
		this.target = target;
		this.attachChild(this.target);
		setTargetSize(this.target.getWidth(), this.target.getHeight());
	}

	public void setTargetSize(float width, float height) {
		this.targetWidth = width;
		this.targetHeight = height;
	}

	/**
	 * borderWidth and borderHeight set the hole's corner. For example, camera 800×480, insets
	 * 100×50 and target 200×100 give strips of 800×50 at (0,0), 800×330 at (0,150), 100×100 at
	 * (0,50) and 500×100 at (300,50).
	 */
	public void layoutBorders(float borderWidth, float borderHeight) {
		final float width = RGame.CAMERA_WIDTH;
		final float height = RGame.CAMERA_HEIGHT;

		Rectangle bottom = borders[SIDE_BOTTOM];
		bottom.setPosition(0, 0);
		bottom.setWidth(width);
		bottom.setHeight(borderHeight);

		Rectangle left = borders[SIDE_LEFT];
		left.setPosition(0, borderHeight + targetHeight);
		left.setWidth(width);
		left.setHeight(height - borderHeight * 1 - targetHeight);

		Rectangle top = borders[SIDE_TOP];
		top.setPosition(0, borderHeight);
		top.setWidth(borderWidth);
		top.setHeight(targetHeight);

		Rectangle right = borders[SIDE_RIGHT];
		right.setPosition(borderWidth + targetWidth, borderHeight);
		right.setWidth(width - borderWidth * 1 - targetWidth);
		right.setHeight(targetHeight);

		// Without a target, the strips still use the stored size, which stays 0×0 if neither
		// setter has run.
		if (target != null) {
			target.setPosition(borderWidth, borderHeight);
		}
	}
}
