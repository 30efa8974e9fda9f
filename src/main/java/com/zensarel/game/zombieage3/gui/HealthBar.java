/*
 * Draws a health bar from four sprites (background, red bar, green bar and frame). attachTo places
 * these sprites into another entity rather than under this one, so the overrides of position,
 * alpha, colour, z-index and visibility forward each change to them. Each bar is a clipped sprite
 * shifted by the frame width times its unfilled share. setRatios shows the bar and restarts a
 * timer, and onManagedUpdate fades and hides it about 1.75 s later unless it is locked.
 */
package com.zensarel.game.zombieage3.gui;

import javax.microedition.khronos.opengles.GL10;

import com.zensarel.game.fw.sprite.ClippedSprite;
import com.zensarel.game.fw.utils.TextureCache;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class HealthBar extends Entity {

	protected Sprite background;
	private ClippedSprite redBar;
	private ClippedSprite greenBar;
	protected Sprite frame;
	/**
	 * Clamped 0..1 ratios are kept so that any later move can recompute each bar's offset.
	 */
	private float redRatio;
	private float greenRatio;
	/**
	 * Seconds since the bar was last shown or set; reset by setRatios and on hide.
	 */
	private float hideTimer;

	/**
	 * While locked, the bar never fades or hides on its own.
	 */
	private boolean locked;
	private boolean autoHide = true;

	public HealthBar(VertexBufferObjectManager pVertexBufferObjectManager) {
		background = new Sprite(0, 0, TextureCache.getRegion("hp_bg.png"),
				pVertexBufferObjectManager);

		redBar = new ClippedSprite(0, 0, TextureCache.getRegion("hp_red.png"),
				2, 0,
				pVertexBufferObjectManager);

		greenBar = new ClippedSprite(0, 0,
				TextureCache.getRegion("hp_green.png"),
				2, 0,
				pVertexBufferObjectManager);

		frame = new Sprite(0, 0, TextureCache.getRegion("hp_frame.png"),
				pVertexBufferObjectManager);

		// Starts with both bars full and visible; nothing is drawn until attachTo places the
		// sprites.
		setRatios(1, 1);
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * setVisible runs before the flag changes. So turning auto-hide off first hides the four
	 * sprites, and turning it on re-applies the current visibility under the old mode.
	 */
	public void setAutoHide(boolean autoHide) {
		if (!autoHide) {
			setVisible(false);
		} else {
			setVisible(isVisible());
		}
		this.autoHide = autoHide;
	}

	public void attachTo(IEntity entity) {
		entity.attachChild(background);
		entity.attachChild(redBar);
		entity.attachChild(greenBar);
		entity.attachChild(frame);
	}

	/**
	 * Directly set the position of the health bar
	 */
	public void setPositionDirect(float x, float y) {
		// Goes to the base Entity implementation, skipping the override below that moves the four
		// sprites.
		super.setPosition(x, y);
	}

	public void setRatios(float green, float red) {
		setVisible(true);
		setAlpha(1f);
		hideTimer = 0;

		if (green < 0) {
			green = 0;
		}
		if (green > 1) {
			green = 1;
		}

		if (red < 0) {
			red = 0;
		}
		if (red > 1) {
			red = 1;
		}

		redRatio = red;
		redBar.setPercent(red);
		// Offset by the unfilled share, e.g. a frame at x 10 that is 60 wide, with ratio 0.5, puts
		// the bar at x 40.
		redBar.setX(frame.getX() + frame.getWidth() * (1f - redRatio));

		greenRatio = green;
		greenBar.setPercent(green);
		greenBar.setX(frame.getX() + frame.getWidth() * (1f - greenRatio));

	}

	public float getHeight() {
		return frame.getHeight();
	}

	public float getWidth() {
		return frame.getWidth();
	}

	@Override
	public void onManagedUpdate(float pSecondsElapsed) {

		if (isVisible() && !locked) {
			// Past 1.5 s, alpha is multiplied by 0.8 each frame; at 60 frames per second that is
			// about 15 frames, leaving roughly 0.035. The bar hides at 1.75 s.
			hideTimer += pSecondsElapsed;

			if (hideTimer > 1.5f) {
				setAlpha(getAlpha() * 0.8f);
			}

			if (hideTimer >= 1.75f) {
				hideTimer = 0;
				setVisible(false);
			}
		}
	}

	@Override
	public void reset() {
		// Restores standard source-alpha blending on all four sprites after the base reset.
		super.reset();

		background.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		frame.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		redBar.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		greenBar.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	// ===========================================================
	// Override Methods
	// ===========================================================

	@Override
	public void setAlpha(final float pAlpha) {
		// Negative alpha is clamped to 0; values above 1 pass through unchanged.
		final float alpha = pAlpha < 0f ? 0f : pAlpha;
		super.setAlpha(alpha);

		background.setAlpha(alpha);
		redBar.setAlpha(alpha);
		frame.setAlpha(alpha);
		greenBar.setAlpha(alpha);
	}

	@Override
	public void setColor(final float pRed, final float pGreen,
			final float pBlue) {

		super.setColor(pRed, pGreen, pBlue);
		background.setColor(pRed, pGreen, pBlue);
		redBar.setColor(pRed, pGreen, pBlue);
		greenBar.setColor(pRed, pGreen, pBlue);
		frame.setColor(pRed, pGreen, pBlue);
	}

	@Override
	public void setPosition(float pX, float pY) {
		// The base setPosition is not called, so the entity's own coordinates stay put and only
		// the sprites move.
		background.setPosition(pX, pY);
		frame.setPosition(pX, pY);
		redBar.setPosition(pX + frame.getWidth() * (1f - redRatio), pY);
		greenBar.setPosition(pX + frame.getWidth() * (1f - greenRatio), pY);
	}

	@Override
	public void setVisible(boolean pVisible) {
		// With auto-hide off, only this entity's own flag changes; the sprites, attached
		// elsewhere, keep their state.
		if (!autoHide) {
			super.setVisible(pVisible);
			return;
		}

		background.setVisible(pVisible);
		background.setIgnoreUpdate(!pVisible);

		frame.setVisible(pVisible);
		frame.setIgnoreUpdate(!pVisible);

		redBar.setVisible(pVisible);
		redBar.setIgnoreUpdate(!pVisible);

		greenBar.setVisible(pVisible);
		greenBar.setIgnoreUpdate(!pVisible);

		// Hiding also zeroes alpha and the timer and stops this entity's updates, so
		// onManagedUpdate does not run again until the bar is shown.
		if (pVisible) {
			setIgnoreUpdate(false);
			super.setVisible(true);
			setAlpha(1f);
		} else {
			hideTimer = 0;
			super.setVisible(false);
			setAlpha(0f);
			setIgnoreUpdate(true);
		}
	}

	@Override
	public void setX(float pX) {
		background.setX(pX);
		frame.setX(pX);
		redBar.setX(pX + frame.getWidth() * (1f - redRatio));
		greenBar.setX(pX + frame.getWidth() * (1f - greenRatio));
	}

	@Override
	public void setY(float pY) {
		background.setY(pY);
		frame.setY(pY);
		redBar.setY(pY);
		greenBar.setY(pY);
	}

	/**
	 * The four sprites share one z-index; the entity's own index is left as it was.
	 */
	@Override
	public void setZIndex(int pZIndex) {
		background.setZIndex(pZIndex);
		redBar.setZIndex(pZIndex);
		greenBar.setZIndex(pZIndex);
		frame.setZIndex(pZIndex);
	}

}
