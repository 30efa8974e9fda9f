/*
 * Moves a sprite along a ballistic arc, one frame at a time, once a subclass's launch has set its
 * state. Each frame computes position from the launch point, velocities, gravity and total elapsed
 * time. Plain and slow types spin at spinSpeed. The fast type instead points along its current
 * velocity and stretches an attached blood sprite with its speed. When the sprite drops below
 * groundY past nextBounceX, fast and slow types stop and report a clamped landing angle, while the
 * plain type starts a smaller arc until it reaches maxBounces.
 */
package com.zensarel.game.zombieage3.sprite;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.utils.TextureCache;

import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public abstract class BouncingSprite extends RegionSprite
{
	/**
	 * Unscaled pixels per second squared; the constructor and setType multiply it by
	 * RGame.SCALE_FACTOR.
	 */
	public static final int DEFAULT_GRAVITY = 1600;
	public static final int TYPE_PLAIN = 0;
	public static final int TYPE_FAST = 1;

	public static final int TYPE_SLOW = 2;

	/**
	 * Called when a landing ends the flight; this base version only clears moving, which makes
	 * onManagedUpdate return early from then on. Overrides get the sprite's centre point and
	 * landing angle in degrees.
	 */
	public void onSettled(float pX, float pY, float pAngle)
	{
		moving = false;
	}

	protected ITextureRegion primaryRegion;
	protected ITextureRegion secondaryRegion;
	protected float velocityX;
	protected float velocityY;
	protected float launchX;
	/**
	 * y where the current arc began; reset to groundY on each plain bounce, since the arc formula
	 * measures from it.
	 */
	protected float bounceY;
	/**
	 * x the sprite must pass, in its direction of travel, before a landing counts.
	 */
	protected float nextBounceX;

	protected float spinSpeed;

	protected float gravity;
	protected float elapsed;
	protected float angle;
	protected boolean moving;

	protected float groundY;
	/**
	 * Feeds the landing-angle calculation, and is added to groundY on each plain bounce, so later
	 * bounces land lower.
	 */
	protected float bounceSpeed;
	protected int maxBounces;
	protected int bounceCount;
	protected RegionSprite bloodSprite;

	protected int type;

	public BouncingSprite(ITextureRegion pTextureRegion,
			VertexBufferObjectManager pVbo)
	{
		super(pTextureRegion, pVbo);

		// Hidden blood trail, shown only for the fast type; its rotation and scale pivot sits 12
		// scaled pixels down so it stretches from that point.
		bloodSprite = new RegionSprite(TextureCache.getRegion("p_blood_2.png"),
				RGame.vbo);
		attachChild(bloodSprite);
		bloodSprite
				.setRotationCenterY(RGame.SCALE_FACTOR * 12f);
		bloodSprite
				.setScaleCenterY(RGame.SCALE_FACTOR * 12f);
		bloodSprite.setVisible(false);
		gravity = DEFAULT_GRAVITY * RGame.SCALE_FACTOR;
	}

	public int getType()
	{
		return type;
	}

	public boolean isMoving()
	{
		return moving;
	}

	public void setGravity(float pGravity)
	{
		gravity = pGravity;
	}

	public void setPrimaryRegion(ITextureRegion pRegion)
	{
		this.primaryRegion = pRegion;
	}

	public void setSecondaryRegion(ITextureRegion pRegion)
	{
		this.secondaryRegion = pRegion;
	}

	public abstract void launch(float pX, float pY, float pVelocityX,
			float pVelocityY, float pSpinSpeed, float pAngle, float pGroundY,
			float pBounceLimit);

	/**
	 * Also resets gravity to the scaled default, so a setGravity call made before this one is
	 * lost.
	 */
	public void setType(int pType)
	{
		type = pType;
		if (type == TYPE_FAST)
		{
			bloodSprite.setVisible(true);
		} else if (type == TYPE_PLAIN)
		{
			bloodSprite.setVisible(false);
		} else
		{
			bloodSprite.setVisible(false);
		}

		gravity = DEFAULT_GRAVITY * RGame.SCALE_FACTOR;
	}

	public void setBloodRegion(ITextureRegion pTextureRegion, float pScale)
	{
		bloodSprite.setTextureRegion(pTextureRegion);
		bloodSprite
				.setRotationCenterY(RGame.SCALE_FACTOR * 12f);
		bloodSprite
				.setScaleCenterY(RGame.SCALE_FACTOR * 12f);
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed)
	{
		super.onManagedUpdate(pSecondsElapsed);

		if (!moving)
		{
			return;
		}

		// y grows downward: with scale 1, gravity 1600 and velocityY 800, elapsed 0.5 gives y =
		// bounceY - 400 + 200, which is the top of the arc.
		elapsed += pSecondsElapsed;
		float x = launchX + velocityX * elapsed;
		float y = bounceY - velocityY * elapsed + gravity * elapsed * elapsed
				* 0.5f;
		if (type == TYPE_PLAIN || type == TYPE_SLOW)
		{
			angle -= spinSpeed * pSecondsElapsed;
		} else
		{
			// falling angle
			angle = MathUtils.atan2(elapsed * gravity - velocityY, velocityX)
					* 57.295776f + 90;

			// Speed over 450 scaled pixels becomes the blood trail's y scale, so 225 px/s at scale
			// 1 gives 0.5; the clamps keep it within 0.2 to 0.7.
			float f = (float) Math.sqrt(velocityX * velocityX
					+ (elapsed * gravity - velocityY)
					* (elapsed * gravity - velocityY))
					/ (450 * RGame.SCALE_FACTOR);
			if (f < 0.2f)
			{
				f = 0.2f;
			}
			if (f > 0.7f)
			{
				f = 0.7f;
			}
			if (bloodSprite != null)
			{
				bloodSprite.setScaleY(f);
			}
		}
		setRotation(angle);
		setPosition(x, y);

		// Requiring both conditions stops a landing from firing while the sprite is below the
		// ground line but still short of nextBounceX.
		if (y > groundY
				&& ((x >= nextBounceX && velocityX > 0) || (x <= nextBounceX && velocityX < 0)))
		{
			if (type == TYPE_FAST)
			{
				// A landing angle comes from bounceSpeed against twice the horizontal distance
				// travelled: bounceSpeed 100 and distance 50 give atan2(100, 100) = 45 degrees,
				// the clamp limit.
				moving = false;
				float distance = Math.abs(getX() - launchX);
				float fallX = 2 * distance;
				float angle = 57.295776f * MathUtils.atan2(bounceSpeed, fallX);

				if (angle > 45)
				{
					angle = 45;
				} else if (angle < -45)
				{
					angle = -45;
				}
				onSettled(getX() + getWidth() * 0.5f, getY() + getHeight()
						* 0.5f, angle);
			} else if (type == TYPE_SLOW)
			{
				moving = false;
				float distance = Math.abs(getX() - launchX);
				// The slow type uses four times the distance and clamps to 20 degrees, so it lands
				// flatter than the fast type.
				float fallX = 4 * distance;
				float angle = 57.295776f * MathUtils.atan2(bounceSpeed, fallX);

				if (angle > 20)
				{
					angle = 20;
				} else if (angle < -20)
				{
					angle = -20;
				}
				onSettled(getX() + getWidth() * 0.5f, getY() + getHeight()
						* 0.5f, angle);
			} else
			{
				// Plain type: after onSettled, the code below still sets up the next arc.
				bounceCount++;
				if (bounceCount >= maxBounces)
				{
					onSettled(getX() + getWidth() * 0.5f, getY() + getHeight()
							* 0.5f, 0);
				}
				// The next arc starts from the ground line with bounceSpeed divided by 2.25 and
				// both velocities by 1.5. The ground then drops by the new bounceSpeed, and the
				// z-index follows it.
				bounceY = groundY;
				setY(bounceY);
				bounceSpeed /= 2.25f;
				velocityX /= 1.5f;
				velocityY /= 1.5f;
				groundY += bounceSpeed;
				setZIndex((int) groundY);

				spinSpeed /= MathUtils.random(1f, 2f);

				elapsed = 0;
				launchX = x;
				// vy * vx / g is the horizontal distance to the top of the new arc: vx 150, vy 300
				// and g 1600 give 28.1 pixels past launchX.
				nextBounceX = launchX + (velocityY * velocityX / gravity);
			}
		}
	}

	@Override
	public void setVisible(boolean pVisible)
	{
		super.setVisible(pVisible);
		// Hiding zeroes the velocities and stops updates; showing clears modifiers, restores full
		// alpha and shows the blood trail for the fast type only.
		if (!pVisible)
		{
			velocityX = 0;
			velocityY = 0;
			setRotation(0);
			moving = false;
		} else
		{
			clearEntityModifiers();
			setAlpha(1);
			if (type == TYPE_FAST)
			{
				bloodSprite.setVisible(true);
			} else if (type == TYPE_PLAIN)
			{
				bloodSprite.setVisible(false);
			} else
			{
				bloodSprite.setVisible(false);
			}
		}
	}
}
