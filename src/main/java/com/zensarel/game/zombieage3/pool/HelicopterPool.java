/*
 * Pools helicopters tied to one parent and one shadow layer. spawn takes a helicopter, applies the
 * helicopter animation data with the given gun, and shows it inactive at z index 1000 before
 * adding it to active. free hides it, stops its updates, parks it off-screen and returns it.
 * freeAll also clears each helicopter's smoke before freeing it.
 */
package com.zensarel.game.zombieage3.pool;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SpriteCache;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.sprite.Helicopter;
import com.zensarel.game.zombieage3.sprite.SimpleSprite;
import com.zensarel.game.zombieage3.sprite.SortingSprite;

import org.andengine.entity.IEntity;

public class HelicopterPool
{
	private static HelicopterPool instance;
	private Array<Helicopter> active = new Array<Helicopter>();
	private Pool<Helicopter> pool;

	private HelicopterPool(final IEntity parent, final IEntity shadowLayer, final SortingSprite sorter)
	{
		pool = new Pool<Helicopter>()
		{
			@Override
			protected Helicopter newObject()
			{
				Helicopter obj = new Helicopter(sorter, parent, shadowLayer);
				obj.setFlippedHorizontal(true);
				obj.attachTo(parent);
				return obj;
			}
		};
	}

	public static HelicopterPool getInstance()
	{
		return instance;
	}

	public static HelicopterPool init(IEntity parent, IEntity shadowLayer, SortingSprite sorter)
	{
		instance = new HelicopterPool(parent, shadowLayer, sorter);
		return instance;
	}

	public void free(Helicopter entry)
	{
		// free unflips the entry and spawn flips it again, so every spawned helicopter comes out
		// flipped whatever state it was freed in.
		entry.setFlippedHorizontal(false);
		entry.setActive(false);
		entry.setVisible(false);
		entry.setPosition(-500, -500);
		entry.setIgnoreUpdate(true);
		// Only an entry found in active (by equals) returns to the pool, so a repeated free does
		// not add it twice.
		if (active.removeValue(entry, false))
		{
			pool.free(entry);
		}
	}

	public void freeAll()
	{
		int i, size = active.size;
		Logger.info("HelicopterPool::freeAll() size = ", size);
		// Backwards, as free removes the entry from active.
		for (i = size - 1; i >= 0; i--)
		{
			Helicopter entry = active.get(i);
			entry.clearSmoke();
			free(entry);
		}
	}

	public Array<Helicopter> getActive()
	{
		return active;
	}

	public Helicopter spawn(Gun armory)
	{
		Helicopter h = pool.obtain();
		h.applyAnimData((SimpleSprite) SpriteCache.getCached("gfx/game/helicopter.json"), armory);
		h.setVisible(true);
		h.clearEntityModifiers();
		h.setActive(false);
		h.setIgnoreUpdate(false);
		h.setFlippedHorizontal(true);
		h.setZIndex(1000);
		active.add(h);
		return h;
	}
}
