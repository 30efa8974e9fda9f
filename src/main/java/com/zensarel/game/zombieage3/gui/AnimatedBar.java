/*
 * Shows a horizontal bar whose clipped fill sprite either jumps to a ratio or eases toward it
 * frame by frame. setProgress picks the target and the starting speed. onManagedUpdate then moves
 * value toward target, accelerating until it crosses the target and snaps to it.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.fw.sprite.ClippedSprite;

import org.andengine.entity.sprite.UncoloredSprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedBar extends UncoloredSprite {

	/**
	 * value is the ratio currently drawn and target is the ratio being moved toward, both kept
	 * within 0..1.
	 */
	private float value;
	private float target;

	private boolean animating;

	/**
	 * Signed ratio change per second; its sign gives the direction of travel.
	 */
	private float speed;

	private ClippedSprite fill;


	public AnimatedBar(float x, float y, ITextureRegion pTextureRegion,
			ITextureRegion fillRegion, VertexBufferObjectManager pVertexBufferObjectManager) {

		super(x, y, pTextureRegion, pVertexBufferObjectManager);

		fill = new ClippedSprite(0f, 0f, fillRegion,
				2, 0,
				pVertexBufferObjectManager) {

			@Override
			public void setPercent(float percent) {
				super.setPercent(percent);
				// Shifts the fill by its clipped share of width, e.g. percent 0.25 on a 100-wide
				// fill gives x 75.
				fill.setX((1f - percent) * fill.getWidth());
			}
		};
		attachChild(fill);

	}

	/**
	 * Fills the bar completely and stops any animation in progress.
	 */
	public void resetBar() {
		animating = false;
		fill.setPercent(1f);
		value = 1f;
		target = 1f;
	}

	/**
	 * The rate is clamped to the range 0..1. A jump also sets the value field, so a later
	 * animation starts from the jumped-to value.
	 */
	public void setProgress(float rate, boolean animated) {
		setVisible(true);
		setAlpha(1f);

		if (rate < 0) {
			rate = 0;
		}

		if (rate > 1) {
			rate = 1;
		}

		animating = false;

		if (!animated) {
			fill.setPercent(rate);
			value = rate;
			target = rate;
		} else {
			animating = true;
			target = rate;
			// Starts at a tenth of the gap per second, e.g. moving from 1 to 0.5 gives -0.05.
			speed = (target - value) / 10f;
		}
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);

		// When target equals value the speed is 0, neither branch below runs, and the fill stays
		// where it is.
		if (animating) {
			value += speed * pSecondsElapsed;
			fill.setPercent(value);
			if (speed > 0) {
				// Speed grows by 2 per second each second in the direction of travel, so long
				// moves speed up; crossing the target snaps to it and stops.
				speed += pSecondsElapsed * 2f;
				if (value >= target) {
					value = target;
					animating = false;
					fill.setPercent(value);
				}
			} else if (speed < 0) {
				speed -= pSecondsElapsed * 2f;
				if (value <= target) {
					value = target;
					animating = false;
					fill.setPercent(value);
				}
			}
		}

	}

}
