/*
 * Rocket projectile that moves by its velocity each frame and explodes through ExplosionPool and
 * the RocketListener. It explodes when it passes its target point or drops below
 * CharacterActor.topY, or, in the mode set by launchHorizontal, when it overlaps a live zombie or
 * a repairable barrier. Callers configure it with setup and then call launch or launchHorizontal;
 * setup clears the homing flag, so it has to come first. Every explosion clears active and returns
 * the sprite through ExplosivePool.freeThrowable. While the rocket is more than 10 scaled units
 * above its target y, each frame leaves a small puff that grows, shrinks and fades back into the
 * pool.
 */
package com.zensarel.game.zombieage3.sprite;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.PhysicsSprite;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.actor.CharacterActor;
import com.zensarel.game.zombieage3.actor.Zombie;
import com.zensarel.game.zombieage3.pool.ExplosionPool;
import com.zensarel.game.zombieage3.pool.ExplosivePool;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.ZombiePool;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuartIn;

public class RocketSprite extends RegionSprite {
	public static final int MODE_NORMAL = 0;
	public static final int MODE_HOMING = 1;

	private float velocityX;
	private float velocityY;
	/**
	 * End point of the flight; targetY is also where explosions are placed and, in homing mode,
	 * the row tested against enemies.
	 */
	private float targetX, targetY;

	private boolean homing;
	private int damage;
	private RocketListener listener;
	private int hitLimit;
	/**
	 * Cleared on explosion and on reset; onManagedUpdate does nothing while it is false.
	 */
	private boolean active;

	private int type;

	private float speed;

	public RocketSprite(ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pTextureRegion, pVertexBufferObjectManager);
	}

	public void explode() {
		// The explosion is placed at the rocket's horizontal centre but at targetY rather than its
		// current y, one z-layer above the rocket.
		ExplosionPool.getInstance().obtainDelayedExplosion(true, 1.2f, mX + getWidth() * 0.5f, targetY, mZIndex + 1);
		if (listener != null) {
			// Reports zero velocity, no headshot and damage type 3.
			listener.onExplode(damage, hitLimit, mX + getWidth() * 0.5f, targetY, speed, 0, 0, false, type, 3);
		}
	}

	public void launchHorizontal(float x, float y, float speed) {
		// Turns on the per-frame zombie and barrier checks; velocityY of zero keeps the flight
		// level.
		homing = true;

		velocityX = speed;
		setRotation(0f);
		velocityY = 0;

		// The target is one full width left of x, so a rightward rocket stops when its left edge
		// reaches x minus its width.
		targetX = x - getWidth();
		targetY = y;

		active = true;
	}

	public void launch(float x, float y, float vx, float vy) {
		homing = false;

		Logger.info("SRocket::releaseXY() - smoke size = ", ExplosivePool.getInstance().getActiveEffectCount());

		velocityX = vx;
		velocityY = vy;
		// 57.295776 converts radians to degrees so the sprite points along (vx, vy); vx = vy = 1
		// gives 45 degrees.
		setRotation(MathUtils.atan2(vy, vx) * 57.295776f);

		// Stored as the top-left position that centres the sprite on (x, y).
		targetX = x - getWidth() * 0.5f;
		targetY = y - getHeight() * 0.5f;

		active = true;
	}

	public void setup(int damage, float speed, int hitLimit, int type) {
		this.damage = damage;
		this.hitLimit = hitLimit;
		this.type = type;

		// Leaves homing off, so launchHorizontal must come after setup to turn it on.
		homing = false;
		this.speed = speed;
	}

	public void setup(int damage, int hitLimit, int type) {
		// Default speed of 420 scaled units; within this class speed is only forwarded to
		// onExplode, and movement uses the velocities.
		setup(damage, RGame.SCALE_FACTOR * 420, hitLimit, type);
	}

	public void setListener(RocketListener listener) {
		this.listener = listener;
	}

	public void setVelocityX(float speed) {
		velocityX = speed;
	}

	@Override
	public void reset() {
		active = false;
		velocityX = 0f;
		super.reset();
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);

		if (!active) {
			return;
		}

		if (homing) {// homing mode

			Array<Zombie> zombies = ZombiePool.getInstance().getLiveZombies();

			final int zoms = zombies.size;

			Zombie zombie;

			float rocketX = getX() + getWidth() * 0.5f;
			// Tests with targetY rather than the current y as the rocket's row.
			float rocketY = targetY;
			float zombieX0, zombieX1, zombieY0, zombieY1;

			for (int idx = 0; idx < zoms; idx++) {
				zombie = zombies.get(idx);

				if (!zombie.isAlive()) {
					continue;
				}

				// The zombie box is its half extents around the hit point, padded 45 scaled units
				// vertically; the strict comparisons exclude its edges.
				zombieX0 = zombie.getHitX() - zombie.getHalfWidth();
				zombieY0 = zombie.getHitY() - zombie.getHalfHeight() - 45 * RGame.SCALE_FACTOR;

				zombieX1 = zombie.getHitX() + zombie.getHalfWidth();
				zombieY1 = zombie.getHitY() + zombie.getHalfHeight() + 45 * RGame.SCALE_FACTOR;

				if (rocketX > zombieX0 && rocketX < zombieX1 && rocketY > zombieY0 && rocketY < zombieY1) {
					explode();
					active = false;
					ExplosivePool.getInstance().freeThrowable(this);
					return;
				}
			}

			// check barrier
			final Array<Obstacle> barriers = ObstaclePool.getInstance().getAllSprites();
			final int slots = barriers.size;

			Obstacle barrier;
			float barX, barY, halfWidth, halfHeight;
			float[] pointRect;

			for (int idx = 0; idx < slots; idx++) {
				barrier = barriers.get(idx);

				// Only barriers reporting isRepairable can stop the rocket here.
				if (!barrier.isRepairable()) {
					continue;
				}

				pointRect = barrier.getBounds();

				barX = pointRect[0];
				barY = pointRect[1];

				halfWidth = pointRect[2];
				halfHeight = pointRect[3];

				// Barrier bounds give the centre at 0 and 1 and the half extents at 2 and 3; the
				// vertical range is padded by 30 scaled units.
				if (rocketX > barX - halfWidth && rocketX < barX + halfWidth && rocketY > barY - halfHeight - 30 * RGame.SCALE_FACTOR && rocketY < barY + halfHeight + 30 * RGame.SCALE_FACTOR) {
					explode();
					active = false;
					ExplosivePool.getInstance().freeThrowable(this);
					return;
				}
			}
		}
		// ------------------MOVE

		float toX = mX + velocityX * pSecondsElapsed;
		float toY = mY + velocityY * pSecondsElapsed;

		// Crossing CharacterActor.topY ends the flight before the position is applied.
		if (toY > CharacterActor.topY) {
			explode();
			active = false;
			ExplosivePool.getInstance().freeThrowable(this);
			return;
		}

		setPosition(toX, toY);

		if (velocityX > 0) {
			// Rightward rockets also end on reaching targetY; leftward ones end only on x, and a
			// rocket with zero velocityX ends only through the topY check or a homing hit.
			if (toX >= targetX || toY >= targetY) {
				explode();
				active = false;
				ExplosivePool.getInstance().freeThrowable(this);
			}

		} else if (velocityX < 0) {
			if (toX <= targetX) {
				explode();
				active = false;
				ExplosivePool.getInstance().freeThrowable(this);
			}
		}

		// Spawns one smoke puff per frame while the rocket's y is more than 10 scaled units less
		// than targetY.
		if (toY < targetY - 10 * RGame.SCALE_FACTOR) {
			final PhysicsSprite puff = ExplosivePool.getInstance().obtainExplosion();
			puff.setZIndex(getZIndex() - 1);
			puff.setPosition(mX + getWidth() * 0.5f - puff.getWidth() * .5f + MathUtils.random(-6, 6) * RGame.SCALE_FACTOR, mY + getHeight() * 0.5f - puff.getHeight() * .5f
				+ MathUtils.random(-12, 12) * RGame.SCALE_FACTOR);
			puff.setVisible(false);
			puff.setScale(MathUtils.random(0.3f, 0.5f));
			puff.setAlpha(1f);
			// The puff stays hidden for 0.01 s; it then fades from 1 to 0.25 over 0.2–0.4 s and is
			// freed, while its scale grows 1.5 to 2 times within 0.1 s and then shrinks to zero
			// over 0.25–0.4 s.
			puff.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.01f, new IEntityModifier.IEntityModifierListener() {

				@Override
				public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {

				}

				@Override
				public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
					puff.setVisible(true);

					puff.registerEntityModifier(new AlphaModifier(MathUtils.random(0.2f, 0.4f), 1, 0.25f, new IEntityModifier.IEntityModifierListener() {

						@Override
						public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {

						}

						@Override
						public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
							ExplosivePool.getInstance().freeEffect((PhysicsSprite) arg1);
						}
					}, EaseQuartIn.getInstance()));

					float toScale = MathUtils.random(1.5f, 2f);

					puff.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(MathUtils.random(0.05f, 0.1f), puff.getScaleX(), puff.getScaleX() * toScale),
						new ScaleModifier(MathUtils.random(0.25f, 0.4f), puff.getScaleX() * toScale, 0)));

				}
			})));
		}
	}

	/**
	 * Of these callbacks, this class itself calls only onExplode.
	 */
	public interface RocketListener {
		void onMiss();

		void onExpired();

		void onExplode(int damage, int pHitLimit, float x, float y, float speed, float velX, float velY, boolean headshot, int type, int damageType);

		void onHitObstacle(Obstacle obstacle);
	}

}
