/*
 * Sprite that can be shaken for a set time. startShake records the resting position and vertical
 * flip the first time, toggles the flip on every call and restarts the timer. The update restores
 * the resting position and the original flip once elapsed time exceeds the duration. Moves during
 * a shake go through setShakePosition, which shifts the resting point and applies a new random
 * offset of up to 5 scaled units on each call.
 */
package com.zensarel.game.zombieage3.sprite;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ShakeSprite extends Sprite {
	private float baseX, baseY;
	private boolean shaking;
	private float shakeDuration;
	private float shakeElapsed;
	private boolean baseFlippedVertical;

	public ShakeSprite(ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(0, 0, pTextureRegion, pVertexBufferObjectManager);

	}

	public void setShakePosition(float x, float y) {
		baseX = x;
		baseY = y;

		if (shaking) {
			setPosition(baseX + MathUtils.random(-5, 5) * RGame.SCALE_FACTOR, baseY + MathUtils.random(-5, 5) * RGame.SCALE_FACTOR);

		} else {
			setPosition(baseX, baseY);
		}
	}

	public void startShake(float duration) {
		if (!shaking) {
			baseX = getX();
			baseY = getY();
			baseFlippedVertical = isFlippedVertical();
			shaking = true;
		}

		// Each call toggles the flip, but the restore uses the flip saved at the first call:
		// starting unflipped, two calls flip and then unflip, and the timer end restores
		// unflipped.
		setFlippedVertical(!isFlippedVertical());

		shakeDuration = duration;
		shakeElapsed = 0;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);

		if (shaking) {
			shakeElapsed += pSecondsElapsed;

			if (shakeElapsed > shakeDuration) {
				shaking = false;
				shakeElapsed = 0;
				setPosition(baseX, baseY);
				setFlippedVertical(baseFlippedVertical);
			}
		}
	}

}
