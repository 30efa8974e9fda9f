/*
 * Hands out survivor actors of three kinds, with one pool per kind keyed by the TYPE constants,
 * and tracks all live ones in a single active list. A newly created actor gets the listener and is
 * attached to the parent once. obtainActor then applies the kind's sprite data, shows the actor,
 * gives it a debug indicator if needed and registers it as a zombie blocker. recycle reverses
 * these steps, so ZombiePool must be initialized before actors are obtained or recycled. In debug
 * builds RectanglePool must be initialized as well.
 */
package com.zensarel.game.zombieage3.pool;

import android.util.SparseArray;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.zensarel.game.fw.sprite.SpriteSheetData;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SpriteCache;
import com.zensarel.game.zombieage3.actor.BadBoyActor;
import com.zensarel.game.zombieage3.actor.GunnerActor.HeroListener;
import com.zensarel.game.zombieage3.actor.HotGirl;
import com.zensarel.game.zombieage3.actor.OldMan;
import com.zensarel.game.zombieage3.actor.Survivor;
import com.zensarel.game.zombieage3.sprite.SimpleSprite;
import com.zensarel.game.zombieage3.sprite.SortingSprite;
import config.DebugFlags;

import org.andengine.entity.IEntity;
import org.andengine.util.color.Color;

public class SurvivorPool {
	private static SurvivorPool instance;

	/**
	 * These values are the keys of pools and templates. Any other type makes pools.get return
	 * null, so obtainActor throws a NullPointerException.
	 */
	public static final int TYPE_OLD_MAN = 0;
	public static final int TYPE_BAD_BOY = 1;
	public static final int TYPE_HOT_GIRL = 2;

	private Array<Survivor> activeActors;

	private SparseArray<SpriteSheetData> templates;

	private SparseArray<Pool<Survivor>> pools;

	/**
	 * The constructor is public but does not set instance. Only a pool built through init is
	 * returned by getInstance.
	 */
	public SurvivorPool(final IEntity parent, final SortingSprite sortingSprite, final HeroListener listener) {
		activeActors = new Array<Survivor>();
		templates = new SparseArray<SpriteSheetData>();
		pools = new SparseArray<Pool<Survivor>>();

		pools.put(SurvivorPool.TYPE_OLD_MAN, new Pool<Survivor>() {
			@Override
			protected Survivor newObject() {
				Survivor actor = new OldMan(sortingSprite, parent);
				actor.setListener(listener);
				parent.attachChild(actor);
				return actor;
			}
		});

		pools.put(SurvivorPool.TYPE_BAD_BOY, new Pool<Survivor>() {
			@Override
			protected Survivor newObject() {
				Survivor actor = new BadBoyActor(sortingSprite, parent);
				actor.setListener(listener);
				parent.attachChild(actor);
				return actor;
			}
		});

		pools.put(SurvivorPool.TYPE_HOT_GIRL, new Pool<Survivor>() {
			@Override
			protected Survivor newObject() {
				Survivor actor = new HotGirl(sortingSprite, parent);
				actor.setListener(listener);
				parent.attachChild(actor);
				return actor;
			}
		});
	}

	// Loads all three sprite templates on the first lookup of a missing one.
	private SimpleSprite getTemplate(int type) {
		SpriteSheetData temp = templates.get(type);
		if (temp == null) {
			templates.put(SurvivorPool.TYPE_OLD_MAN, SpriteCache.getCached("gfx/game/oldman.json"));
			templates.put(SurvivorPool.TYPE_BAD_BOY, SpriteCache.getCached("gfx/game/badboy.json"));
			templates.put(SurvivorPool.TYPE_HOT_GIRL, SpriteCache.getCached("gfx/game/hotgirl.json"));
			temp = templates.get(type);
		}

		return (SimpleSprite) temp;
	}

	public static SurvivorPool getInstance() {
		return instance;
	}

	public static SurvivorPool init(final IEntity parent, final SortingSprite sortingSprite,
			final HeroListener listener) {
		instance = new SurvivorPool(parent, sortingSprite, listener);
		return instance;
	}

	/**
	 * Cleanup always runs, even for an actor that is not in the active list. Only an actor that
	 * was listed goes back to a pool, so no actor is pooled twice.
	 */
	public void recycle(Survivor actor) {
		actor.setAlpha(1.0f);
		ZombiePool.getInstance().removeBlocker(actor);
		actor.releaseIndicator();
		actor.setPosition(-10000, -10000);
		actor.setVelocity(0, 0);
		actor.setVisible(false);
		actor.reset();

		if (activeActors.removeValue(actor, false)) {
			// The pool is chosen by runtime class. Any Survivor that is neither an OldMan nor a
			// BadBoyActor is freed into the hot-girl pool.
			if (actor instanceof OldMan) {
				pools.get(SurvivorPool.TYPE_OLD_MAN).free(actor);
			} else if (actor instanceof BadBoyActor) {
				pools.get(SurvivorPool.TYPE_BAD_BOY).free(actor);
			} else {
				pools.get(SurvivorPool.TYPE_HOT_GIRL).free(actor);
			}
		}
	}

	public void freeAll() {
		// The size is captured before the loop because each recycle shrinks the list to zero by
		// the end.
		int count = activeActors.size;

		// Iterates backwards because recycle removes entries from activeActors.
		for (int i = activeActors.size - 1; i >= 0; i--) {
			recycle(activeActors.get(i));
		}

		Logger.info("SurvivorPool::freeAll() size = ", count);
	}

	public Array<Survivor> getActiveActors() {
		return activeActors;
	}

	public Survivor obtainActor(int type) {
		Survivor actor = pools.get(type).obtain();
		// The sprite data is reapplied on every obtain. The first call for a missing type loads
		// all three templates through getTemplate.
		actor.initFromData(getTemplate(type), null);
		actor.clearEntityModifiers();
		actor.setVisible(true);
		actor.setFlippedHorizontal(true);

		// Debug builds take a cyan rectangle from RectanglePool. Otherwise the indicator is set to
		// null, so a reused actor never keeps an old one.
		if (DebugFlags.isDebug()) {
			actor.setIndicator(RectanglePool.getInstance().obtain(Color.CYAN));
		} else {
			actor.setIndicator(null);
		}

		// Registers the actor as a blocker with ZombiePool; recycle removes it again.
		ZombiePool.getInstance().addBlocker(actor);

		activeActors.add(actor);

		return actor;
	}

}
