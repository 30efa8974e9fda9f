/*
 * Thrown mine that arcs and bounces under its parent's motion, then goes off when it comes to rest
 * or, after its first bounce, when a living zombie's center X falls inside the strip it has
 * crossed. Callers set the target and source before launch, and launch resets all motion state.
 * Every detonation path calls explode and then returns the sprite to ExplosivePool.
 */
package com.zensarel.game.zombieage3.sprite;

import android.util.SparseArray;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.zombieage3.actor.Zombie;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.pool.ExplosionPool;
import com.zensarel.game.zombieage3.pool.ExplosivePool;
import com.zensarel.game.zombieage3.pool.ZombiePool;

import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class MineSprite extends BouncingSprite {
	/**
	 * Listener told of each detonation; when null, only the visual explosion is spawned.
	 */
	private RocketSprite.RocketListener target;
	private int offsetX, offsetY;
	private int damage;
	/**
	 * Left edge at launch, kept so the hit check covers the whole horizontal span travelled, not
	 * just the current frame.
	 */
	private float startX;

	public MineSprite(ITextureRegion mActiveTextureRegion,
			VertexBufferObjectManager vertexVBOManager) {
		super(mActiveTextureRegion, vertexVBOManager);
		type = 0;
		gravity = RGame.SCALE_FACTOR * 1200f;
	}

	@Override
	public void onSettled(float x, float y, float footY) {
		// The super call runs first, and the sprite is freed only after explode, so explode still
		// reads this mine's final position.
		super.onSettled(x, y, footY);
		explode();
		ExplosivePool.getInstance().freeProjectile(this);
	}

	public void launch(float x, float footX, float y, float footY,
			float velocityX, float velocityY, float spinSpeed,
			float validHeight) {
		moving = true;
		elapsed = 0;
		launchX = x - getWidth() * 0.5f;
		bounceY = y - getHeight() * 0.5f;
		startX = launchX;
		this.velocityX = velocityX;
		this.velocityY = velocityY;
		this.spinSpeed = spinSpeed;
		// groundY is where the top edge lands: with y 100, validHeight 50 and height 20 it is 130,
		// so the bottom rests at y + validHeight = 150.
		groundY = y + validHeight - getHeight();
		setVisible(true);
		setAlpha(1f);
		setRotation(0);
		if (velocityX > 0) {
			setFlippedHorizontal(true);
		} else {
			setFlippedHorizontal(false);
		}
		setRotationCenter(getWidth() * 0.5f, getHeight() * 0.5f);
		setScaleCenter(getWidth() * 0.5f, getHeight() * 0.5f);
		angle = 0;
		bounceCount = 0;
		bounceSpeed = 0;
		// Two or three bounces, chosen anew per launch.
		maxBounces = MathUtils.random(2, 3);
		// Spin sign is opposite the horizontal direction: a mine moving left or straight up gets
		// 540 to 900, one moving right gets -540 to -900, replacing the spinSpeed argument.
		if (this.velocityX <= 0) {
			this.spinSpeed = MathUtils.random(540, 900);
		} else {
			this.spinSpeed = -MathUtils.random(540, 900);
		}
		setPosition(launchX, bounceY);
		// With velocityY 600, velocityX 300 and gravity 1200, the first bounce point is 150 to the
		// right of launchX.
		nextBounceX = this.launchX
				+ this.velocityY * this.velocityX / this.gravity;
	}

	public void explode() {
		// The explosion is centered horizontally at the mine's bottom edge, one z layer above it,
		// with a random 1.25 to 1.5 argument.
		ExplosionPool.getInstance().obtainDelayedExplosion(true, MathUtils
				.random(1.25f, 1.5f), mX + getWidth() * 0.5f, mY
				+ getHeight(), mZIndex + 1);
		if (target != null) {
			target.onExplode(offsetX, offsetY, mX + mWidth * 0.5f, mY
					+ mHeight, RGame.SCALE_FACTOR * 800f, 0, 0, false, damage,
					3);
		}
		// Outside event spawn types, each detonation adds 3 seconds of delay to the current
		// mission handler.
		if (!com.zensarel.game.zombieage3.utils.GameEventManager.isEventType(MissionManager.getInstance()
				.getCurrentHandler().getSpawnType())) {
			MissionManager.getInstance().getCurrentHandler().addDelay(3f);
		}
	}

	/**
	 * Keeps the offsets and damage handed to the target on detonation; velocityX is not stored.
	 */
	public void setSource(int x, int y, float velocityX, int damage) {
		offsetX = x;
		offsetY = y;
		this.damage = damage;
	}

	public void setTarget(RocketSprite.RocketListener target) {
		this.target = target;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		// Collision starts only once bounceCount is above zero, which launch resets, so the first
		// flight cannot trigger the mine.
		if (moving && bounceCount > 0) {
			float xL = Math.min(startX, getX());
			// The foot line stays at groundY + height, that is y + validHeight from launch,
			// whatever the current bounce height.
			float footY = groundY + getHeight();
			float xR = Math.max(startX, getX()) + getWidth();

			SparseArray<Zombie> zombies = ZombiePool.getInstance().getZombies();
			Zombie curZombie;
			int len = zombies.size();
			for (int i = 0; i < len; i++) {
				curZombie = zombies.valueAt(i);
				if (!curZombie.isAlive()) {
					continue;
				}

				float bodyX = curZombie.getCenterX();
				// The vertical span reaches four half-heights each side of center: centerY 100 and
				// halfHeight 10 give 60 to 140.
				float bodyY1 = curZombie.getCenterY() - curZombie.getHalfHeight() * 4f;
				float bodyY2 = curZombie.getCenterY() + curZombie.getHalfHeight() * 4f;

				if (xL <= bodyX && xR >= bodyX && bodyY1 <= footY && bodyY2 >= footY) {
					// Return right after freeing so no further zombies are checked and explode
					// runs at most once per frame.
					explode();
					ExplosivePool.getInstance().freeProjectile(this);
					return;
				}
			}
		}
	}
}
