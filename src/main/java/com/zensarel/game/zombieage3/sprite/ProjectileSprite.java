/*
 * Animated projectile or effect sprite moved by a PhysicsHandler with base plus extra velocity,
 * which every 0.1 seconds applies damage to live zombies between its origin and its center. Pooled
 * callers call reset first, then set velocity and range, and optionally setScaleLife. Because
 * reset zeroes lifeTime, setScaleLife must come after it. While lifeTime runs, the sprite scales,
 * fades in its last 0.1 seconds and is then handed back to BloodEffectPool.
 */
package com.zensarel.game.zombieage3.sprite;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.zombieage3.actor.Zombie;
import com.zensarel.game.zombieage3.pool.BloodEffectPool;
import com.zensarel.game.zombieage3.pool.ZombiePool;

import org.andengine.engine.handler.physics.PhysicsHandler;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ProjectileSprite extends AnimatedSprite {

	/**
	 * Registered on this sprite in the constructor, so each frame it moves the sprite by the
	 * combined velocity and the acceleration.
	 */
	protected PhysicsHandler physicsHandler;
	/**
	 * Current X velocity
	 */
	protected float velocityX, velocityY;
	/**
	 * X acceleration
	 */
	protected float accelerationX, accelerationY;
	/**
	 * Bonus velocity
	 */
	private float extraVelocityX, extraVelocityY;
	/**
	 * Damage and hit effect
	 */
	private int damage, effect;
	/**
	 * Passed unchanged to applyHit along with knockback.
	 */
	private int hitType;
	private float knockback;

	/**
	 * The valid flying distance, measured from originX; a negative value
	 * disables hits
	 */
	private float reach;

	/**
	 * Scale relative variables
	 */
	private float startScale, endScale, scaleStep, alpha, alphaStep;
	/**
	 * 1 and 2: released as blood sprite, otherwise released as limited sprite
	 */
	protected int endMode;
	/**
	 * Time since the last hit scan
	 */
	protected float scanTimer;

	/**
	 * When true, hit scanning stops but scaling, fading and release still run.
	 */
	protected boolean stopped;

	/**
	 * Seconds left of the scale and fade life; at zero or below, that branch of the update is
	 * skipped.
	 */
	private float lifeTime;

	/**
	 * Percent chance out of 100 that a hit is critical; zero or less never crits.
	 */
	private int critChance;

	/**
	 * X from which reach is measured; it also decides the knockback direction.
	 */
	private float originX;

	public ProjectileSprite(ITiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexSpriteBufferBuffer) {
		super(0, 0, pTiledTextureRegion, pVertexSpriteBufferBuffer);
		this.registerUpdateHandler(physicsHandler = new PhysicsHandler(this));
		animate(100);
	}

	/**
	 * Orders the two x values so isInRange always gets the lower one first, with a tolerance of 20
	 * times SCALE_FACTOR.
	 */
	private boolean canHit(Zombie zombie) {
		if (reach < 0) {
			return false;
		} else {
			float targetX = getX() + getWidth() * 0.5f;
			float startX = originX;

			return (startX < targetX) ? zombie.isInRange(startX, targetX,
					reach, RGame.SCALE_FACTOR * 20f) : zombie.isInRange(
					targetX, startX, reach, RGame.SCALE_FACTOR * 20f);
		}
	}

	/**
	 * Scales the sprite around its center from startScale to endScale over
	 * lifeTime, then releases it according to endMode
	 */
	public void setScaleLife(float lifeTime, float startScale, float endScale,
			int endMode) {
		this.endMode = endMode;
		this.lifeTime = lifeTime;
		this.startScale = startScale;
		this.endScale = endScale;
		// Per-second scale change: start 1, end 2 and lifeTime 0.5 give 2 per second, so the
		// sprite reaches double size as life ends.
		scaleStep = (endScale - startScale) / this.lifeTime;
		mScaleCenterX = mWidth * 0.5f;
		mScaleCenterY = mHeight * 0.5f;
		mScaleX = startScale;
		mScaleY = startScale;
		// A fade rate of 10 per second takes alpha from 1 to 0 over the final 0.1 seconds.
		this.alphaStep = -10f;
		this.alpha = 1f;
		setAlpha(alpha);
	}

	public void setAcceleration(float x, float y) {
		this.accelerationX = x;
		this.accelerationY = y;
		physicsHandler.setAcceleration(accelerationX, accelerationY);
	}

	public void reset(int damage, float knockback, int hitType, int effect,
			int critChange) {
		this.damage = damage;
		this.knockback = knockback;
		this.hitType = hitType;
		this.velocityX = 0;
		this.velocityY = 0;
		this.extraVelocityX = 0;
		this.extraVelocityY = 0;
		this.stopped = false;
		this.effect = effect;
		this.critChance = critChange;

		// Clearing lifeTime turns off scaling and release, so a reused sprite gets them again only
		// through a later setScaleLife.
		this.lifeTime = 0;
	}

	public void setBaseVelocity(float x, float y) {
		this.velocityX = x;
		this.velocityY = y;
		// The handler always receives base plus extra velocity, so changing either part keeps the
		// other.
		physicsHandler.setVelocity(getVelocityX(), getVelocityY());
	}

	public float getVelocityX() {
		return velocityX + extraVelocityX;
	}

	public float getVelocityY() {
		return velocityY + extraVelocityY;
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	/**
	 * Empty hook for subclasses; this class never calls it.
	 */
	public void onHit(int hitCount) {
	}

	/**
	 * Adds an extra velocity on top of the base velocity
	 */
	public void setExtraVelocity(float x, float y) {
		this.extraVelocityX = x;
		this.extraVelocityY = y;
		physicsHandler.setVelocity(getVelocityX(), getVelocityY());
	}

	// Hits are only checked between originX and the sprite center, within range
	public void setRange(float originX, float range) {
		this.reach = range;
		this.originX = originX;
	}

	public boolean isStopped() {
		return stopped;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);

		if (lifeTime > 0) {
			lifeTime -= pSecondsElapsed;
			mScaleX = mScaleX + scaleStep * pSecondsElapsed;
			mScaleY = mScaleY + scaleStep * pSecondsElapsed;
			// Release happens on the frame lifeTime crosses zero, after that frame's scale step
			// has been applied.
			if (lifeTime <= 0) {
				switch (endMode) {
				case 1:
					BloodEffectPool.getInstance().releaseSprite(this, false);
					break;
				case 2:
					BloodEffectPool.getInstance().releaseSprite(this, true);
					break;
				default:
					BloodEffectPool.getInstance().releaseLimitedSprite(this);
					break;
				}
			} else if (lifeTime <= 0.1f) {
				alpha += alphaStep * pSecondsElapsed;
				if (alpha < 0) {
					alpha = 0;
				}
				setAlpha(alpha);
			} else {
				// Before the last 0.1 seconds, alpha is held at 1, which also restores full
				// opacity on a reused sprite.
				alpha = 1f;
				setAlpha(alpha);
			}
		}

		if (stopped) {
			return;
		}

		// Scan for hits every 0.1 seconds
		scanTimer += pSecondsElapsed;
		if (scanTimer > 0.1f) {
			// The timer resets to zero instead of subtracting 0.1, so leftover time is dropped and
			// scans fall slightly more than 0.1 seconds apart.
			scanTimer = 0f;

			Zombie curZombie;
			Array<Zombie> zombies = ZombiePool.getInstance().getLiveZombies();
			int len = zombies.size;
			for (int i = 0; i < len; i++) {
				curZombie = zombies.get(i);
				if (!curZombie.isAlive() || curZombie.isDead()) {
					continue;
				}
				if (canHit(curZombie)) {
					// A zombie left of the origin gives a positive delta and direction -1; one to
					// the right gives +1.
					float delta = originX - curZombie.getX();

					// random(0, 99) includes both ends, giving 100 values, so a critChance of 25
					// crits a quarter of hits.
					boolean crit = critChance > 0
							&& (MathUtils.random(0, 99) < critChance);
					// The same zombie can be hit again on every scan while it stays in range.
					curZombie.applyHit(damage, hitType, knockback, delta > 0 ? -1
							: 1, effect, crit);
				}
			}
		}
	}
}
