/*
 * Turns a centred arrow on a background sprite to face a point given in the sprite's local
 * coordinates, measured from the sprite's centre. pointAt finds the angle with atan2 and rotates
 * the arrow. With tweening, it reports the angle through onAngleChanged and fades the arrow out
 * when pointing starts again; without it, it stores the angle, calls onRotated and shows the
 * arrow. The two hooks are empty for subclasses to fill, and onManagedUpdate keeps calling
 * onRotated with the stored angle once the pointer has been idle for more than 0.1 s.
 */
package com.zensarel.game.zombieage3.gui;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.MiscUtils;

import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.UncoloredSprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class PointerSprite extends UncoloredSprite {
	private Sprite arrow;
	private float angle, pivotX, pivotY;
	private boolean wasPointing;

	private float elapsed;

	public PointerSprite(float pX, float pY, ITextureRegion pRegionBG, ITextureRegion pRegionPointer, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pRegionBG, pVertexBufferObjectManager);
		pivotX = mWidth * 0.5f;
		pivotY = mHeight * 0.5f;

		arrow = new Sprite(0, 0, pRegionPointer, RGame.vbo);

		arrow.setRotationCenter(arrow.getWidth() / 2f, arrow.getHeight() / 2f);
		MiscUtils.centerShape(arrow, mWidth, mHeight);

		attachChild(arrow);

		wasPointing = true;
	}

	public void pointAt(float value1, float value2, boolean pNeedTween, boolean pIsPointing) {
		value1 = value1 - pivotX;
		value2 = value2 - pivotY;

		if (value1 != 0 || value2 != 0) {
			// The result is in radians; a point 10 units right of and 10 below the centre gives
			// π/4, which the next line turns into 45 degrees for the arrow.
			float currentAngle = (float) MathUtils.atan2(value2, value1);

			arrow.setRotation(org.andengine.util.math.MathUtils.radToDeg(currentAngle));

			if (pNeedTween) {
				onAngleChanged(currentAngle);

				if (!wasPointing && pIsPointing) {
					// The fade runs from 1 to 0 over 0.3 s; it is only added on the switch from
					// not pointing to pointing.
					arrow.registerEntityModifier(new AlphaModifier(0.3f, 1f, 0f));
				}
			} else {
				angle = currentAngle;

				onRotated(currentAngle);
				showArrow();
			}

			wasPointing = pIsPointing;
		} else {
			// A point exactly at the centre gives no direction, so the arrow keeps its rotation
			// and the hook receives that value.
			onRotated(angle = arrow.getRotation());
		}
	}

	public void showArrow() {
		arrow.setAlpha(1f);
		arrow.clearEntityModifiers();
	}

	public void hideArrow() {
		arrow.setAlpha(0f);
	}

	public void resetAim() {
		// The right edge at centre height gives angle 0, so the arrow faces along +x, and pointing
		// is marked as stopped.
		pointAt(mWidth, pivotY, false, false);
	}

	public void onAngleChanged(float pCurrentAugle) {

	}

	public void onRotated(float pCurrentAugle) {

	}

	public void resetState() {
		wasPointing = true;
		elapsed = 0f;
	}

	public void pointToCenter() {
		pointAt(0, 0, true, true);
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);

		// elapsed is reset only by resetState, so after 0.1 s without pointing, onRotated fires on
		// every frame.
		if (!wasPointing) {
			elapsed += pSecondsElapsed;

			if (elapsed > 0.1f) {
				onRotated(angle);
			}
		}
	}

}
