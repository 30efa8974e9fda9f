/*
 * Spawns rising, fading smoke puffs from the pool at random intervals while emitting. While a
 * pending count is positive, it also passes that count and damage, on every frame, to each
 * non-removable blocker whose hit point lies inside an ellipse anchored on the sprite. start arms
 * both behaviours. Once the pool reports no live actors, the pending values clear, emission stops
 * and the sprite fades out. Each puff returns itself to the pool when its fade finishes.
 */
package com.zensarel.game.zombieage3.sprite;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.PhysicsSprite;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.zombieage3.actor.Actor;
import com.zensarel.game.zombieage3.pool.ExplosivePool;
import com.zensarel.game.zombieage3.pool.ZombiePool;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuadOut;
import org.andengine.util.modifier.ease.EaseQuartIn;

public class DustEmitter extends RegionSprite {
	private int pendingCount;
	private float pendingDamage;

	private boolean emitting;

	/**
	 * Seconds to wait before the next puff; after each puff it is re-drawn between 0.3 and 0.6.
	 */
	private float spawnInterval = 0.25f;
	/**
	 * Accumulates on every frame, even while not emitting, so the first puff after start can
	 * appear on the very next frame if the interval has already passed.
	 */
	private float spawnElapsed = 0;

	public DustEmitter(ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(0, 0, pTextureRegion, pVertexBufferObjectManager);
	}

	public void start(int count, float damage) {
		pendingCount = count;
		pendingDamage = damage;
		emitting = true;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);

		spawnElapsed += pSecondsElapsed;

		if (emitting && spawnElapsed > spawnInterval) {
			spawnElapsed = 0;
			spawnInterval = MathUtils.random(0.3f, 0.6f);

			PhysicsSprite smoke = ExplosivePool.getInstance().obtainSmoke();
			smoke.setAngularVelocity(MathUtils.random(30, 90));
			// Sorts the puff by the emitter's vertical midpoint plus a scaled jitter of -5 to 15.
			smoke.setZIndex((int) (getY() + getHeight() / 2f + MathUtils.random(-5, 15) * RGame.SCALE_FACTOR));
			smoke.setScale(MathUtils.random(0.5f, 0.75f));

			smoke.setAlpha(MathUtils.random(0.4f, 0.6f));
			// Centres the puff on a point within 40% of the width either side of the emitter's
			// centre, at a y that is 0.25 to 0.85 heights less than the sprite's y.
			smoke.setPosition((getX() + (getWidth() * 0.5f) + MathUtils.random(-getWidth() * 0.4f, getWidth() * 0.4f)) - smoke.getWidth() * 0.5f,
				(getY() - getHeight() * 0.25f) - MathUtils.random(0f, getHeight() * 0.6f));
			smoke.registerEntityModifier(new MoveYModifier(1.5f, smoke.getY(), smoke.getY() - MathUtils.random(50, 70) * RGame.SCALE_FACTOR, EaseQuadOut.getInstance()));
			float toScale = MathUtils.random(0.8f, 1f);
			smoke.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(MathUtils.random(0.6f, 0.7f), smoke.getScaleX(), toScale),
				new ScaleModifier(MathUtils.random(0.6f, 0.7f), toScale, MathUtils.random(0.3f, 0.5f))));

			// This fade is what ends the puff's life: its listener hands the puff back to the
			// pool, and no other modifier here frees it.
			smoke.registerEntityModifier(new AlphaModifier(MathUtils.random(1.2f, 1.4f), smoke.getAlpha(), 0, new IEntityModifier.IEntityModifierListener() {

				@Override
				public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {

				}

				@Override
				public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
					ExplosivePool.getInstance().freeEffect((PhysicsSprite) arg1);
				}
			}, EaseQuadOut.getInstance()));
		}

		if (pendingCount > 0) {
			for (Actor actor : ZombiePool.getInstance().getBlockers()) {
				if (actor.isRemovable()) {
					continue;
				}

				// The ellipse centre is offset 148 by 37 scaled units from the sprite's position,
				// with semi-axes 115 and 25 scaled by the sprite's scale; with both factors at 1,
				// dx 57.5 and dy 12.5 give 0.25 + 0.25 = 0.5, inside, while dx 115 and dy 0 gives
				// exactly 1, outside.
				float divX = actor.getHitX() - (getX() + 148 * RGame.SCALE_FACTOR);
				float divY = actor.getHitY() - (getY() + 37 * RGame.SCALE_FACTOR);

				float a = 115 * RGame.SCALE_FACTOR * getScaleX();
				float b = 25 * RGame.SCALE_FACTOR * getScaleY();

				float delta = (divX * divX) / (a * a) + (divY * divY) / (b * b);

				// The test repeats every frame while pendingCount stays positive, so an actor that
				// remains inside receives the call again and again.
				if (delta < 1) {
					actor.getAnimationFrame(pendingCount, (int) pendingDamage);
				}
			}

			// The stop is driven by live actors in the pool, not by whether anyone stood inside
			// the ellipse.
			if (ZombiePool.getInstance().getLiveActors().size == 0) {
				emitting = false;
				pendingCount = 0;
				pendingDamage = 0;

				registerEntityModifier(new AlphaModifier(1, getAlpha(), 0, EaseQuartIn.getInstance()));
			}

		}

	}

	@Override
	public void reset() {
		// Restores only the spawn timer; emitting and the pending values are left as they are.
		spawnInterval = 0.25f;
		spawnElapsed = 0;
	}

}
