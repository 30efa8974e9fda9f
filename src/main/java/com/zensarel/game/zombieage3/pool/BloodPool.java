/*
 * Manages a capped pool of blood and particle sprites, each a BossBullet attached to one parent.
 * Each obtain variant takes an entry from the pool, makes it visible and updating, sets a type and
 * texture regions, adds it to active and raises inUse. All but obtainNamed return null once inUse
 * reaches capacity. free hides the entry, stops its updates and returns it. prefill creates
 * entries up front and then frees them, so later obtains reuse them.
 */
package com.zensarel.game.zombieage3.pool;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.sprite.BossBullet;
import com.zensarel.game.zombieage3.utils.EffectManager;

import org.andengine.entity.IEntity;

public class BloodPool
{
	private static BloodPool instance;
	/**
	 * Cap on entries in use at once: 30 when the game reference reports hints on, otherwise 20.
	 */
	private int capacity;
	private int inUse;
	/**
	 * Counts entries the pool has ever built; freeing does not lower it.
	 */
	private int created;
	private IEntity parent;
	private Array<BossBullet> active;
	private Pool<BossBullet> pool;

	private BloodPool(IEntity parent)
	{
		this.parent = parent;

		active = new Array<BossBullet>(false, 40);
		created = 0;
		capacity = RGame.getContext().getGameRef().isHints() ? 30 : 20;

		pool = new Pool<BossBullet>()
		{
			@Override
			protected BossBullet newObject()
			{
				BossBullet obj = new BossBullet(TextureCache.getRegion("p_blood_1.png"), RGame.vbo);
				obj.attachTo(BloodPool.this.parent);
				created++;
				return obj;
			}
		};
		inUse = 0;
	}

	public static BloodPool getInstance()
	{
		return instance;
	}

	public static BloodPool init(IEntity parent)
	{
		instance = new BloodPool(parent);
		return instance;
	}

	public void free(BossBullet entry)
	{
		entry.setTarget(null);
		entry.setScale(1);
		entry.setPosition(-500, -500);
		entry.setVisible(false);
		entry.setIgnoreUpdate(true);

		// inUse drops only when the entry was found in active, so freeing the same entry twice
		// lowers it just once.
		if (active.removeValue(entry, false))
		{
			pool.free(entry);
			inUse--;
		}
	}

	public void freeAll()
	{
		int i, size = active.size;
		// Backwards, as free removes from active during the loop.
		for (i = size - 1; i >= 0; i--)
		{
			free(active.get(i));
		}
	}

	public int getCreated()
	{
		return created;
	}

	public void prefill()
	{
		// Stops adding once inUse reaches capacity, so any entries already in use reduce how many
		// are made here; freeAll then returns them all to the pool.
		for (int i = 0; i < capacity; ++i)
		{
			obtain(0);
		}

		freeAll();
	}

	public BossBullet obtain(int type)
	{
		if (inUse < capacity)
		{
			BossBullet b = pool.obtain();
			b.setIgnoreUpdate(false);
			b.setVisible(true);
			b.setType(type);
			b.clearEntityModifiers();
			active.add(b);
			inUse++;
			return b;
		}
		return null;
	}

	public BossBullet obtainBlood()
	{
		if (inUse < capacity)
		{
			BossBullet b = pool.obtain();
			b.setVisible(true);
			b.setType(1);
			b.setScale(1);
			b.setIgnoreUpdate(false);
			b.clearEntityModifiers();
			b.setTextureRegion(EffectManager.PARTICLE_REGIONS.get(0));
			b.setSecondaryRegion(EffectManager.PARTICLE_REGIONS.get(2));
			// The blood region size scales with the screen; with SCALE_FACTOR 2 the value passed
			// is 24.
			b.setBloodRegion(EffectManager.PARTICLE_REGIONS.get(1), 12 * RGame.SCALE_FACTOR);
			active.add(b);
			inUse++;
			return b;
		}
		return null;
	}

	/**
	 * This skips the cap check, so it never returns null. It still raises inUse, so freeing such
	 * an entry brings inUse back to where it was before it was obtained.
	 */
	public BossBullet obtainNamed(String texRegion, String secondTexRegion)
	{
		BossBullet b = pool.obtain();
		b.setVisible(true);
		b.setType(2);
		b.setScale(1);
		b.setIgnoreUpdate(false);
		b.clearEntityModifiers();
		b.setTextureRegion(TextureCache.getRegion(texRegion));
		b.setPrimaryRegion(TextureCache.getRegion(secondTexRegion));
		b.setSecondaryRegion(TextureCache.getRegion("blood_green6.png"));
		active.add(b);
		inUse++;
		return b;// cannot be null
	}

	public BossBullet obtainFlagged(boolean flag)
	{
		if (inUse < capacity)
		{
			BossBullet b = pool.obtain();
			b.setVisible(true);
			b.setType(1);
			b.setScale(1);
			b.setIgnoreUpdate(false);
			b.clearEntityModifiers();
			b.setTextureRegion(EffectManager.PARTICLE_REGIONS.get(33));
			// Without the flag the secondary region is set to null, so a region left from an
			// earlier use of this reused entry does not carry over.
			if (flag)
			{
				b.setSecondaryRegion(EffectManager.PARTICLE_REGIONS.get(35));
			}
			else
			{
				b.setSecondaryRegion(null);
			}
			b.setBloodRegion(EffectManager.PARTICLE_REGIONS.get(34), 12 * RGame.SCALE_FACTOR);

			active.add(b);
			inUse++;
			return b;
		}
		return null;
	}

	public BossBullet obtainIndexed(int first, int secondary, boolean flag)
	{
		if (inUse < capacity)
		{
			BossBullet b = pool.obtain();
			b.setVisible(true);
			b.setType(2);
			b.setScale(1);
			b.setIgnoreUpdate(false);
			b.clearEntityModifiers();
			b.setTextureRegion(EffectManager.PARTICLE_REGIONS.get(first));
			b.setPrimaryRegion(EffectManager.PARTICLE_REGIONS.get(secondary));
			if (flag)
			{
				b.setSecondaryRegion(EffectManager.PARTICLE_REGIONS.get(35));
			}
			else
			{
				b.setSecondaryRegion(null);
			}
			active.add(b);
			inUse++;
			return b;
		}
		return null;
	}

	/**
	 * Same steps as obtainIndexed, except the secondary region is always index 2 and there is no
	 * flag.
	 */
	public BossBullet obtainPair(int fisrtIndex, int secondIndex)
	{
		if (inUse < capacity)
		{
			BossBullet b = pool.obtain();
			b.setVisible(true);
			b.setType(2);
			b.setScale(1);
			b.setIgnoreUpdate(false);
			b.clearEntityModifiers();
			b.setTextureRegion(EffectManager.PARTICLE_REGIONS.get(fisrtIndex));
			b.setPrimaryRegion(EffectManager.PARTICLE_REGIONS.get(secondIndex));
			b.setSecondaryRegion(EffectManager.PARTICLE_REGIONS.get(2));
			active.add(b);
			inUse++;
			return b;
		}
		return null;
	}
}
