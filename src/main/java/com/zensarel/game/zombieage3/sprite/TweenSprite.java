/*
 * Sprite with hand-rolled timed tweens for scale, rotation, alpha and a plain delay, moved by a
 * PhysicsHandler. Each tween stores a timer and a per-second rate of (to - from) / duration.
 * onManagedUpdate adds rate times elapsed time while the timer is positive. When a timer runs out
 * with its remove flag set, the sprite passes itself to ExplosionPool2's recycleExplosion.
 * setTextureRegion and resetMotion prepare a sprite for reuse, and hiding it stops updates.
 */
package com.zensarel.game.zombieage3.sprite;

import android.opengl.GLES20;

import org.andengine.engine.handler.physics.PhysicsHandler;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.zombieage3.pool.ExplosionPool2;

public class TweenSprite extends RegionSprite {

	public final static int SYMBOL_0 = 0;
	public final static int SYMBOL_1 = 1;
	public final static int SYMBOL_2 = 2;
	public final static int SYMBOL_3 = 3;
	public final static int SYMBOL_4 = 4;
	public final static int SYMBOL_5 = 5;
	public final static int SYMBOL_6 = 6;
	public final static int SYMBOL_7 = 7;
	public final static int SYMBOL_8 = 8;
	public final static int SYMBOL_9 = 9;

	private int slotIndex;

	private float accelerationX;
	private float accelerationY;

	private float velocityX;
	private float velocityY;

	/**
	 * Seconds since the X velocity ramp restarted; setVelocity and setVelocityX zero it while
	 * accelerating, and setAcceleration always does.
	 */
	private float accelTime;

	private float scaleTime;
	private float scaleFromX;
	private float scaleToX;
	private float scaleFromY;
	private float scaleToY;
	private float scaleRateX;
	private float scaleRateY;
	private boolean removeAfterScale;

	private float rotateTime;
	private float rotateFrom;
	private float rotateTo;
	private float rotateRate;
	private boolean removeAfterRotate;

	private float delayTime;
	private boolean removeAfterDelay;

	private float fadeTime;
	private float fadeStartAlpha;
	private float fadeEndAlpha;
	private float fadeStep;
	/**
	 * Alpha kept by the fade tween itself, so each frame adds fadeStep to this value rather than
	 * reading getAlpha.
	 */
	private float currentAlpha;
	private boolean removeAfterFade;

	private PhysicsHandler physics;
	private boolean accelerating;

	public TweenSprite(ITextureRegion pRegion, VertexBufferObjectManager vbo) {
		super(-500, -500, pRegion, vbo);
		physics = new PhysicsHandler(this);
		accelerating = false;
		setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// Registered as an update handler so its velocity, acceleration and angular velocity move
		// the sprite on each update.
		registerUpdateHandler(physics);
	}

	@Override
	public void setTextureRegion(ITextureRegion pTextureRegion) {
		// Clears modifiers and resets alpha, rotation, centers, motion and scale, so a sprite
		// given a new region starts plain; tween timers are left to resetMotion.
		super.setTextureRegion(pTextureRegion);
		clearEntityModifiers();
		setAlpha(1f);
		setRotation(0);
		setScaleCenter(getWidth() * 0.5f, getHeight() * 0.5f);
		setRotationCenter(getWidth() * 0.5f, getHeight() * 0.5f);
		setVelocity(0, 0);
		setAcceleration(0, 0);
		setScale(1f);
	}

	/**
	 * Zeroing the four timers stops every tween without firing its recycle.
	 */
	public void resetMotion() {
		physics.setVelocity(0);
		physics.setAcceleration(0);
		physics.setAngularVelocity(0);
		velocityX = 0;
		velocityY = 0;
		accelerationX = 0;
		accelerationY = 0;
		accelerating = false;
		scaleTime = 0;
		rotateTime = 0;
		delayTime = 0;
		fadeTime = 0;
	}

	public int getSlotIndex() {
		return slotIndex;
	}

	public float getCenterX() {
		return mX + mWidth * 0.5f;
	}

	public void setVelocity(float x, float y) {
		velocityX = x;
		velocityY = y;
		// While ramping, a new base velocity also restarts the ramp clock, so the added
		// acceleration starts from zero.
		if (accelerating) {
			physics.setVelocity(x, y);
			accelTime = 0;
		}
		else {
			physics.setVelocity(x, y);
		}
	}

	public float getCenterY() {
		return mY + mHeight * 0.5f;
	}

	public void setAcceleration(float x, float y) {
		accelerationX = x;
		accelerationY = y;
		accelTime = 0;
		physics.setAcceleration(x, y);
	}

	public void setAngularVelocity(float vel) {
		physics.setAngularVelocity(vel);
	}

	public void setSlotIndex(int pIndex) {
		slotIndex = pIndex;
	}

	public void fadeAlpha(float pDuration, float pFrom, float pTo,
			boolean removeAfter) {
		fadeTime = pDuration;
		fadeStartAlpha = pFrom;
		fadeEndAlpha = pTo;

		removeAfterFade = removeAfter;
		// For example, fadeAlpha(0.5f, 1f, 0f, true) gives fadeStep -2, so alpha falls by 2 per
		// second and the sprite is recycled after half a second. A zero duration leaves fadeTime
		// at 0, so only the start alpha is applied.
		fadeStep = (pTo - pFrom) / pDuration;

		setAlpha(currentAlpha = pFrom);
	}

	public void setRemoveDelay(float pDuration, boolean remove) {
		delayTime = pDuration;
		removeAfterDelay = remove;
	}

	public void rotateOver(float pDuration, float pFrom, float pTo,
			boolean remove) {
		rotateTime = pDuration;

		rotateFrom = pFrom;
		rotateTo = pTo;
		removeAfterRotate = remove;
		rotateRate = (pTo - pFrom) / pDuration;

		// The start angle goes straight into the field, and each frame then adds rotateRate times
		// the elapsed time.
		mRotation = pFrom;
	}

	public void scaleOver(float pDuration, float pFromX, float pToX,
			float pFromY, float pToY, boolean removeAfter) {
		scaleTime = pDuration;

		scaleFromX = pFromX;
		scaleToX = pToX;
		scaleFromY = pFromY;
		scaleToY = pToY;
		removeAfterScale = removeAfter;
		scaleRateX = (pToX - pFromX) / pDuration;
		scaleRateY = (pToY - pFromY) / pDuration;
		// Scaling pivots on the sprite's middle and starts at the from values.
		mScaleCenterX = mWidth * 0.5f;
		mScaleCenterY = mHeight * 0.5f;
		mScaleX = pFromX;
		mScaleY = pFromY;
	}

	public void scaleUniformOver(float pDuration, float pFrom, float pTo,
			boolean remove) {
		scaleOver(pDuration, pFrom, pTo, pFrom, pTo, remove);
	}

	public void setAccelerating(boolean accelerating) {
		this.accelerating = accelerating;
	}

	public void setVelocityX(float x) {
		velocityX = x;
		if (accelerating) {
			accelTime = 0;
			physics.setVelocityX(x);
		}
		else {
			physics.setVelocityX(x);
		}
	}

	public void setVelocityY(float y) {
		velocityY = y;
		// Only X is ramped, so setting Y never touches accelTime.
		physics.setVelocityY(y);
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);

		if (accelerating) {
			if (accelerating) {
				// accelTime grows before the multiply; with velocityX 100 and accelerationX 50,
				// the X velocity is 200 after 2 s.
				physics.setVelocityX(velocityX + (accelTime += pSecondsElapsed)
						* accelerationX);
			}
		}

		if (scaleTime > 0) {
			scaleTime -= pSecondsElapsed;
			mScaleX += scaleRateX * pSecondsElapsed;
			mScaleY += scaleRateY * pSecondsElapsed;
			// Recycling happens only on the frame the timer drops to zero or below, and only when
			// removeAfterScale is set.
			if (scaleTime <= 0 && removeAfterScale) {
				ExplosionPool2.getInstance().recycleExplosion(this);
			}
		}

		if (rotateTime > 0) {
			rotateTime -= pSecondsElapsed;
			mRotation += rotateRate * pSecondsElapsed;
			if (rotateTime <= 0 && removeAfterRotate) {
				ExplosionPool2.getInstance().recycleExplosion(this);
			}
		}

		// A delay only counts down; with its remove flag set, it recycles the sprite after
		// pDuration seconds.
		if (delayTime > 0) {
			delayTime -= pSecondsElapsed;
			if (delayTime <= 0 && removeAfterDelay) {
				ExplosionPool2.getInstance().recycleExplosion(this);
			}
		}

		if (fadeTime > 0) {
			fadeTime -= pSecondsElapsed;
			setAlpha((currentAlpha += (fadeStep * pSecondsElapsed)));
			if (fadeTime <= 0 && removeAfterFade) {
				ExplosionPool2.getInstance().recycleExplosion(this);
			}
		}
	}

	@Override
	public void setVisible(boolean pVisible) {
		// hidden sprites stop updating and lose their motion
		if (pVisible) {
			// Tween timers survive hiding and resume once updates are allowed again.
			setIgnoreUpdate(false);
			super.setVisible(true);
		}
		else {
			setIgnoreUpdate(true);
			super.setVisible(false);
			physics.setVelocity(0);
			physics.setAngularVelocity(0);
			accelerating = false;
			velocityX = 0;
			velocityY = 0;
			accelerationX = 0;
			accelerationY = 0;
		}
	}

}
