/*
 * Recycles boomerang sprites through a libGDX Pool so each throw reuses an existing sprite instead
 * of allocating one. init builds the single instance with the parent entity that every new sprite
 * is attached to, and getInstance returns null until init has run. obtainBoomerang revives a
 * sprite and records it in activeBoomerangs. freeBoomerang stops the sprite and hands it back only
 * if it is still recorded, and freeAll releases every recorded sprite.
 */
package com.zensarel.game.zombieage3.pool;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.sprite.BoomerangSprite;

import org.andengine.entity.IEntity;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class BoomerangPool {

	private static BoomerangPool instance;
	
	private Pool<BoomerangSprite> boomerangPool;
	private Array<BoomerangSprite> activeBoomerangs = new Array<BoomerangSprite>();
	
	private int createdCount  = 0;
	
	private BoomerangPool(final IEntity entity) {
		final VertexBufferObjectManager vbo = RGame.vbo;
		
		boomerangPool = new Pool<BoomerangSprite>() {

			@Override
			protected BoomerangSprite newObject() {
				
				// Runs only when the pool has no free sprite. The sprite is attached to the parent
				// once and stays a child while pooled, and createdCount counts these creations.
				BoomerangSprite sprite = new BoomerangSprite(TextureCache.getRegion("boomerang.png"), vbo);
				entity.attachChild(sprite);
				createdCount++;
				return sprite;
			}
		};
	}

	public static BoomerangPool getInstance() {
		return instance;
	}
	
	public static BoomerangPool init(final IEntity entity) {
		instance = new BoomerangPool(entity);
		return instance;
	}
	
	public void freeBoomerang(BoomerangSprite  pBoomerang) {
		pBoomerang.stop();
		// The removal check keeps a sprite that is freed twice from entering the pool twice, which
		// would let two obtain calls return the same sprite.
		if(activeBoomerangs.removeValue(pBoomerang, false)) {
			boomerangPool.free(pBoomerang);
		}
	}
	
	public void freeAll() {
		int size = activeBoomerangs.size;
		// Walks backwards because each freeBoomerang call removes the current entry. The logged
		// size is the count before freeing.
		for (int i = size - 1; i >= 0; i--) {
			freeBoomerang(activeBoomerangs.get(i));
		}
		Logger.info("SBoomerangPool::freeAll() size = ", size);
	}
	
	public int getCreatedCount() {
		return createdCount;
	}
	
	public BoomerangSprite obtainBoomerang() {
		BoomerangSprite pBoomerang = boomerangPool.obtain();
		pBoomerang.clearEntityModifiers();
		pBoomerang.setVisible(true);
		pBoomerang.setIgnoreUpdate(false);
		pBoomerang.reset();
		activeBoomerangs.add(pBoomerang);
		return pBoomerang;
	}
	
}
