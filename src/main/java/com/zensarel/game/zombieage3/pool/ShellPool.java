/*
 * Recycles spent-shell sprites. New shells use the texture region given to init, but obtainShell
 * replaces it on every call with one chosen by weapon type, so one pooled shell can serve any
 * weapon. freeShell stops, hides and parks a shell at (-500, -500), and returns it to the pool
 * only if it was recorded as active. getActiveCount reports how many shells are out.
 */
package com.zensarel.game.zombieage3.pool;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.sprite.BouncingSprite2;

import org.andengine.entity.IEntity;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ShellPool {

	private static ShellPool instance;
	
	/**
	 * Copied from RGame.vbo in the constructor and read by newObject for every shell created.
	 */
	private VertexBufferObjectManager vertexBufferObjectManager;
	private Pool<BouncingSprite2> shellPool;
	private Array<BouncingSprite2> activeShells = new Array<BouncingSprite2>();

	private ShellPool(final IEntity entity, final ITextureRegion region) {
		vertexBufferObjectManager = RGame.vbo; 
		shellPool = new Pool<BouncingSprite2>() {

			@Override
			protected BouncingSprite2 newObject() {
				BouncingSprite2 shell = new BouncingSprite2(region, vertexBufferObjectManager);
				entity.attachChild(shell);
				return shell;
			}
		};
	}

	public static ShellPool getInstance() {
		return instance;
	}

	public static ShellPool init(final IEntity entity, final ITextureRegion region) {
		instance = new ShellPool(entity, region);
		return instance;
	}

	public void freeShell(BouncingSprite2 pShell) {
		pShell.setIgnoreUpdate(true);
		pShell.stop();
		pShell.setVisible(false);
		pShell.setPosition(-500, -500);
		// The removal check keeps a shell that is freed twice from being pooled twice.
		if (activeShells.removeValue(pShell, false)) {
			shellPool.free(pShell);
		}
	}

	public void freeAll() {
		int size = activeShells.size;
		// Backwards because freeShell removes the entry at the current index. The log shows the
		// count before freeing.
		for (int i = size - 1; i >= 0; i--) {
			freeShell(activeShells.get(i));
		}
		Logger.info("ShellPool::freeAll() size = ", size);
	}

	public int getActiveCount() {
		return activeShells.size;
	}

	public BouncingSprite2 obtainShell(int type) {
		BouncingSprite2 pShell = shellPool.obtain();
		pShell.setVisible(true);
		pShell.clearEntityModifiers();

		// shell texture depends on the weapon type
		switch (type) {
		// Mapping: 0 pistol, 1 smg, 2 shotgun, 3 riffle, 4 sniper, 6 grenade_launcher.
		case 0:
			pShell.setTextureRegion(TextureCache.getRegion("pistol.png"));
			break;

		case 3:
			pShell.setTextureRegion(TextureCache.getRegion("riffle.png"));
			break;

		case 6:
			pShell.setTextureRegion(TextureCache.getRegion("grenade_launcher.png"));
			break;

		case 1:
			pShell.setTextureRegion(TextureCache.getRegion("smg.png"));
			break;

		case 4:
			pShell.setTextureRegion(TextureCache.getRegion("sniper.png"));
			break;

		case 2:
			pShell.setTextureRegion(TextureCache.getRegion("shotgun.png"));
			break;

		// Any type without a case, for example 5 or -1, gets the pistol shell.
		default:
			pShell.setTextureRegion(TextureCache.getRegion("pistol.png"));
			break;
		}
		pShell.setIgnoreUpdate(false);
		// Recording the shell lets freeShell and freeAll find it later.
		activeShells.add(pShell);
		return pShell;
	}
}
