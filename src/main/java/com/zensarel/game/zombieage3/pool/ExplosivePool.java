/*
 * Pools four kinds of sprite: mines, rockets, air-strike bombs, and one shared set of effect
 * sprites that serves explosions, smoke and freeze. Each obtain method takes a sprite from its
 * pool, makes it visible and updating, and records it in the matching active array. Each free
 * method hides the sprite, stops its updates, parks it at (-500, -500) and returns it to its pool
 * only if it was recorded. init must run before getInstance returns anything but null. The parent
 * entity and rocket listener passed to init are bound into every sprite created later, and
 * createdCount is shared by all four pools.
 */
package com.zensarel.game.zombieage3.pool;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.PhysicsSprite;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.sprite.AirStrikeSprite;
import com.zensarel.game.zombieage3.sprite.MineSprite;
import com.zensarel.game.zombieage3.sprite.RocketSprite;

import org.andengine.entity.IEntity;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ExplosivePool {

	private static ExplosivePool instance;

	private Array<MineSprite> activeProjectiles = new Array<MineSprite>();
	private Array<RocketSprite> activeThrowables = new Array<RocketSprite>();
	private Array<PhysicsSprite> activeEffects = new Array<PhysicsSprite>();
	private Array<AirStrikeSprite> activeBombs = new Array<AirStrikeSprite>();
	
	private Pool<MineSprite> projectilePool;
	private Pool<RocketSprite> throwablePool;
	private Pool<AirStrikeSprite> bombPool;
	private Pool<PhysicsSprite> effectPool;
	
	private int createdCount = 0;

	private ExplosivePool(final IEntity entity, final RocketSprite.RocketListener pListener) {

		final VertexBufferObjectManager vbo = RGame.vbo;

		// Mines receive the rocket listener through setTarget when created, so every mine reports
		// to the listener given to init.
		projectilePool = new Pool<MineSprite>() {

			@Override
			protected MineSprite newObject() {
				
				MineSprite p = new MineSprite(TextureCache.getRegion("w6.png"), vbo);
				entity.attachChild(p);
				p.setTarget(pListener);
				createdCount++;
				return p;
			}
		};

		// Rockets get the same listener through setListener, once, at creation.
		throwablePool = new Pool<RocketSprite>() {

			@Override
			protected RocketSprite newObject() {

				RocketSprite p = new RocketSprite(TextureCache.getRegion("w22_1.png"), vbo);
				entity.attachChild(p);
				p.setListener(pListener);
				createdCount++;
				return p;
			}
		};

		// Bombs and effect sprites are created with no listener.
		bombPool = new Pool<AirStrikeSprite>() {

			@Override
			protected AirStrikeSprite newObject() {

				AirStrikeSprite p = new AirStrikeSprite(TextureCache.getRegion("b5_bomb1.png"), vbo);
				entity.attachChild(p);
				createdCount++;
				return p;
			}
		};

		// Effect sprites start with the explosion9 texture, but each effect obtain method sets its
		// own texture before returning the sprite.
		effectPool = new Pool<PhysicsSprite>() {

			@Override
			protected PhysicsSprite newObject() {
				PhysicsSprite p = new PhysicsSprite(
						TextureCache.getRegion("explosion9.png"), vbo);
				entity.attachChild(p);
				createdCount++;
				return p;
			}
		};
	}

	public static ExplosivePool getInstance() {
		return instance;
	}

	public static ExplosivePool init(final IEntity entity,
			RocketSprite.RocketListener pListener) {
		instance = new ExplosivePool(entity, pListener);
		return instance;
	}

	public void freeEffect(PhysicsSprite pEffect) {

		pEffect.setIgnoreUpdate(true);
		pEffect.setVisible(false);
		pEffect.setPosition(-500, -500);

		// Explosion, smoke and freeze sprites all share effectPool, so any of them is released
		// here. The removal check keeps a double free from pooling a sprite twice.
		if (activeEffects.removeValue(pEffect, false)) {
			effectPool.free(pEffect);
		}
	}

	public void freeProjectile(MineSprite pProjectile) {

		pProjectile.setIgnoreUpdate(true);
		pProjectile.setVisible(false);
		pProjectile.setPosition(-500, -500);
		if (activeProjectiles.removeValue(pProjectile, false)) {
			projectilePool.free(pProjectile);
		}
	}

	public void freeThrowable(RocketSprite pGrenade) {

		pGrenade.setIgnoreUpdate(true);
		// Throwables and bombs are also reset before parking, which mines and effects are not.
		pGrenade.reset();
		pGrenade.setVisible(false);
		pGrenade.setPosition(-500, -500);
		if (activeThrowables.removeValue(pGrenade, false)) {
			throwablePool.free(pGrenade);
		}
	}

	public void freeBomb(AirStrikeSprite pBomb) {
		pBomb.setIgnoreUpdate(true);
		pBomb.reset();
		pBomb.setVisible(false);
		pBomb.setPosition(-500, -500);

		if (activeBombs.removeValue(pBomb, false)) {
			bombPool.free(pBomb);
		}
	}

	public void freeAll() {
		int size;
		size = activeThrowables.size;

		// Each loop runs backwards because the free call removes the current entry. size
		// accumulates across the arrays, so the log reports the total number freed. For example, 2
		// rockets, 1 mine, 3 effects and 0 bombs log 6.
		for (int i = size - 1; i >= 0; i--) {
			freeThrowable(activeThrowables.get(i));
		}

		size += activeProjectiles.size;
		for (int i = activeProjectiles.size - 1; i >= 0; i--) {
			freeProjectile(activeProjectiles.get(i));
		}

		size += activeEffects.size;
		for (int i = activeEffects.size - 1; i >= 0; i--) {
			freeEffect(activeEffects.get(i));
		}

		size += activeBombs.size;
		for (int i = activeBombs.size - 1; i >= 0; i--) {
			freeBomb(activeBombs.get(i));
		}

		Logger.info("SExplosivePool::freeAll() size = ", size);
	}

	public int getCreatedCount() {
		return createdCount;
	}
	
	/**
	 * Counts explosion, smoke, freeze and low-smoke sprites together, since they share one array.
	 */
	public int getActiveEffectCount() {
		return activeEffects.size;
	}

	public MineSprite obtainProjectile() {
		MineSprite pProjectile = projectilePool.obtain();
		pProjectile.setVisible(true);
		pProjectile.clearEntityModifiers();
		pProjectile.setIgnoreUpdate(false);
		activeProjectiles.add(pProjectile);
		return pProjectile;
	}

	public RocketSprite obtainThrowable() {
		RocketSprite pRocket = throwablePool.obtain();
		pRocket.clearEntityModifiers();
		pRocket.setVisible(true);
		pRocket.setIgnoreUpdate(false);
		activeThrowables.add(pRocket);
		// Restores the rocket texture on every obtain, whatever region the sprite last showed.
		pRocket.setTextureRegion(TextureCache.getRegion("w22_1.png"));
		return pRocket;
	}

	public AirStrikeSprite obtainBomb() {
		AirStrikeSprite pBomb = bombPool.obtain();
		pBomb.clearEntityModifiers();
		pBomb.setVisible(true);
		pBomb.setIgnoreUpdate(false);
		activeBombs.add(pBomb);
		
		pBomb.setTextureRegion(TextureCache.getRegion("b5_bomb1.png"));
		return pBomb;
	}

	public PhysicsSprite obtainExplosion() {
		PhysicsSprite sprite = effectPool.obtain();

		// MathUtils.random(int, int) includes both ends, so this picks explosion9, explosion10 or
		// explosion11 with equal odds.
		sprite.setTextureRegion(TextureCache.getRegion("explosion" + MathUtils.random(9, 11) + ".png"));

		sprite.clearEntityModifiers();
		sprite.setIgnoreUpdate(false);
		sprite.setVisible(true);
		activeEffects.add(sprite);
		return sprite;
	}

	public PhysicsSprite obtainSmoke() {
		PhysicsSprite sprite = effectPool.obtain();

		// Picks smoke4, smoke5 or smoke6. obtainLowSmoke uses the smoke1 to smoke3 range from the
		// same sprite pool.
		sprite.setTextureRegion(TextureCache.getRegion("smoke" + MathUtils.random(4, 6) + ".png"));

		sprite.clearEntityModifiers();
		sprite.setIgnoreUpdate(false);
		sprite.setVisible(true);
		activeEffects.add(sprite);
		return sprite;
	}

	public PhysicsSprite obtainFreeze() {
		PhysicsSprite sprite = effectPool.obtain();

		// Picks freeze1, freeze2 or freeze3.
		sprite.setTextureRegion(TextureCache.getRegion("freeze" + MathUtils.random(1, 3) + ".png"));

		sprite.clearEntityModifiers();
		sprite.setIgnoreUpdate(false);
		sprite.setVisible(true);
		activeEffects.add(sprite);
		return sprite;
	}

	public PhysicsSprite obtainLowSmoke() {
		PhysicsSprite sprite = effectPool.obtain();

		sprite.setTextureRegion(TextureCache.getRegion("smoke" + MathUtils.random(1, 3) + ".png"));
		sprite.clearEntityModifiers();
		sprite.setIgnoreUpdate(false);
		sprite.setVisible(true);
		activeEffects.add(sprite);
		return sprite;
	}

}
