/*
 * Pools dead-body actors that appear just past the right edge of the view. spawn picks a random
 * character from the zombie collection, places it ahead of the camera and adds it to active.
 * freeBehind releases bodies lying fully left of a given x. Actors are attached to the parent once
 * when the pool creates them, and free parks them and returns them to the pool.
 */
package com.zensarel.game.zombieage3.pool;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SpriteCache;
import com.zensarel.game.zombieage3.actor.CharacterActor;
import com.zensarel.game.zombieage3.actor.DeadActor;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.sprite.SimpleSprite;
import com.zensarel.game.zombieage3.sprite.SortingSprite;

import org.andengine.entity.IEntity;

public class DeadBodiesPool
{
	private static DeadBodiesPool instance;

	private Array<DeadActor> active = new Array<DeadActor>();
	private Pool<DeadActor> pool;

	public DeadBodiesPool(final IEntity parent, final SortingSprite sorter)
	{
		pool = new Pool<DeadActor>()
		{
			@Override
			protected DeadActor newObject()
			{
				DeadActor obj = new DeadActor(sorter);
				parent.attachChild(obj);
				return obj;
			}
		};
	}

	public static DeadBodiesPool getInstance()
	{
		return instance;
	}

	public static DeadBodiesPool init(IEntity parent, SortingSprite sorter)
	{
		instance = new DeadBodiesPool(parent, sorter);
		return instance;
	}

	public void freeBehind(float x)
	{
		// Backwards because free removes the body from active.
		for (int i = active.size - 1; i >= 0; i--)
		{
			DeadActor body = active.get(i);
			// A body goes only when its right edge is left of x; with x 100, a body at 40 and 50
			// wide ends at 90 and is freed.
			if (body.getX() + body.getWidth() < x)
			{
				free(body);
			}
		}
	}

	public void free(DeadActor entry)
	{
		entry.setPosition(-500, -500);
		entry.setVelocity(0, 0);
		entry.setVisible(false);
		entry.reset();
		int size = active.size;
		// Compared by identity; only a body still in active goes back to the pool.
		if (active.removeValue(entry, true))
		{
			pool.free(entry);
		}
		Logger.info("DeadBodiesPool::free() size = ", size, active.size);
	}

	public void freeAll()
	{
		int i, size = active.size;
		for (i = size - 1; i >= 0; i--)
		{
			DeadActor body = active.get(i);
			free(body);
		}
		Logger.info("DeadBodiesPool::freeAll() size = ", size);
	}

	public Array<DeadActor> getActive()
	{
		return active;
	}

	public DeadActor spawn()
	{
		DeadActor d = pool.obtain();
		d.clearEntityModifiers();
		Array<Gun> zArmory = GameData.getInstance().getZombieCollection().getAll();
		d.initFromCharacter(zArmory.get(MathUtils.random(zArmory.size - 1)),
				(SimpleSprite) SpriteCache.getCached("gfx/game/mc_deadbody.json"));
		d.setVisible(true);
		active.add(d);
		// Starts a full camera width right of the centre plus up to 50 scaled units; centre 400,
		// width 800, scale 1 and random 20 give 1220.
		float x = RGame.getContext().getCamera().getCenterX() + RGame.CAMERA_WIDTH + MathUtils.random(50)
				* RGame.SCALE_FACTOR;
		float y = MathUtils.random(CharacterActor.middleY + RGame.SCALE_FACTOR * 20, CharacterActor.topY
				- RGame.SCALE_FACTOR * 20);
		// The z index follows y, so sorting by z layers bodies by vertical position.
		d.setZIndex((int) y);
		d.setPosition(x, y);
		return d;
	}
}
