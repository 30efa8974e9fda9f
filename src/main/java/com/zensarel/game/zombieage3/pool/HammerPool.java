/*
 * Recycles hammer sprites drawn from hammer.png and attached once to the entity passed to init.
 * obtainHammer shows a sprite, lets it update and records it as active. freeHammer hides it, parks
 * it at (-500, -500), stops updates and turns swinging off before returning it. Unlike the other
 * pools, this one keeps no count of created sprites, and freeAll logs the active count before
 * releasing.
 */
package com.zensarel.game.zombieage3.pool;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.sprite.SwingSprite;

import org.andengine.entity.IEntity;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class HammerPool {

	private static HammerPool instance;
	
	private Array<SwingSprite> activeHammers = new Array<SwingSprite>();
	
	private Pool<SwingSprite> hammerPool;

	private HammerPool(final IEntity entity) {
		
		final VertexBufferObjectManager vbo = RGame.vbo;
		
		hammerPool = new Pool<SwingSprite>() {

			@Override
			protected SwingSprite newObject() {
				// New hammers start at (0, 0) and remain children of the parent while pooled.
				SwingSprite grenade = new SwingSprite(0, 0, TextureCache.getRegion("hammer.png"), vbo);
				entity.attachChild(grenade);
				return grenade;
			}
		};
	}

	public static HammerPool getInstance() {
		return instance;
	}

	public static HammerPool init(final IEntity entity) {
		instance = new HammerPool(entity);
		return instance;
	}

	public void freeHammer(SwingSprite pHammer) {
		pHammer.setVisible(false);
		pHammer.setPosition(-500, -500);
		pHammer.setIgnoreUpdate(true);
		pHammer.setSwinging(false);
		// Returns the sprite only if it was active, so freeing it twice does not put it in the
		// pool twice.
		if (activeHammers.removeValue(pHammer, false)) {
			hammerPool.free(pHammer);
		}
	}

	public void freeAll() {
		int size = activeHammers.size;
		Logger.info("SHammerPool::freeAll() size = ", size);
		// Backwards because freeHammer removes the entry at the current index.
		for (int i = size - 1; i >= 0; i--) {
			freeHammer(activeHammers.get(i));
		}
	}

	public SwingSprite obtainHammer() {
		SwingSprite pHammer = hammerPool.obtain();
		pHammer.setVisible(true);
		pHammer.setIgnoreUpdate(false);
		pHammer.clearEntityModifiers();
		activeHammers.add(pHammer);
		return pHammer;
	}
}
