/*
 * Keeps one shared pool of backup heroes. init builds the instance that getInstance returns. spawn
 * and spawnArmed take a hero from the pool, give it sprite data and guns, register it with
 * ZombiePool as a blocker and add it to the active list. free undoes the registration, hides the
 * hero and hands it back to the pool, and freeAll does that for every active hero. current points
 * at the hero spawned last, and player is only stored here for callers.
 */
package com.zensarel.game.zombieage3.pool;

import android.util.SparseArray;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.zensarel.game.fw.sprite.SpriteSheetData;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SpriteCache;
import com.zensarel.game.zombieage3.actor.BackupHero;
import com.zensarel.game.zombieage3.actor.GunnerActor;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.sprite.RocketSprite;
import com.zensarel.game.zombieage3.sprite.SimpleSprite;
import com.zensarel.game.zombieage3.sprite.SortingSprite;

import org.andengine.entity.IEntity;
import org.andengine.util.color.Color;

import config.DebugFlags;

public class BackupPool
{
	/**
	 * Set only by init, so getInstance returns null until init has run.
	 */
	private static BackupPool instance;
	private GunnerActor player;

	/**
	 * Last hero spawned; any call to free clears it, whichever hero is being freed.
	 */
	private BackupHero current;
	private Array<BackupHero> active = new Array<BackupHero>();

	private SparseArray<SpriteSheetData> textures;
	private Pool<BackupHero> pool;

	public BackupPool(final IEntity parent, final SortingSprite sorter, final RocketSprite.RocketListener rocketListener)
	{
		textures = new SparseArray<SpriteSheetData>();
		textures.put(0, SpriteCache.getCached("gfx/game/mc.json"));

		// The pool builds a hero only when none is free, so attaching to the parent and setting
		// the listener happen once per hero, not on each spawn.
		pool = new Pool<BackupHero>()
		{
			@Override
			protected BackupHero newObject()
			{
				BackupHero backup = new BackupHero(sorter, parent);
				backup.setAnimListener(rocketListener);
				parent.attachChild(backup);
				return backup;
			}
		};
	}

	public static BackupPool getInstance()
	{
		return instance;
	}

	public static BackupPool init(IEntity parent, SortingSprite sorter, RocketSprite.RocketListener rocketListener)
	{
		instance = new BackupPool(parent, sorter, rocketListener);
		return instance;
	}

	/**
	 * Parks the hero off-screen at -500,-500, stops its motion and removes it as a blocker before
	 * releasing it. pool.free runs only if the hero was found in active (compared with equals), so
	 * freeing it twice does not put it in the pool twice.
	 */
	public void free(BackupHero pBackup)
	{
		pBackup.setAlpha(1);
		pBackup.setPositionRaw(-500, -500);
		pBackup.setVelocity(0, 0);
		pBackup.setVisible(false);
		pBackup.reset();
		pBackup.resetAll();
		ZombiePool.getInstance().removeBlocker(pBackup);
		if (active.removeValue(pBackup, false))
		{
			pool.free(pBackup);
		}

		current = null;
	}

	public void freeAll()
	{
		int i, size = active.size;
		// Walks backwards because free removes each hero from active during the loop.
		for (i = size - 1; i >= 0; i--)
		{
			BackupHero b = active.get(i);
			free(b);
		}
		Logger.info("BackupPool::freeAll() size = ", size);
	}

	public GunnerActor getPlayer()
	{
		return player;
	}

	public BackupHero getCurrent()
	{
		return current;
	}

	public Array<BackupHero> getActive()
	{
		return active;
	}

	public boolean hasVisibleActive()
	{
		int size = active.size;
		if (size > 0)
		{
			for (int i = 0; i < size; i++)
			{
				BackupHero backup = active.get(i);
				// Only heroes that are shown and not flagged removable count.
				if (backup.isVisible() && !backup.isRemovable())
				{
					return true;
				}
			}
		}
		return false;
	}

	public BackupHero spawnArmed(int gunIdG, int starG, int weaponIdG, int weaponStarG, int type, int armType)
	{
		BackupHero b = pool.obtain();
		b.clearEntityModifiers();
		b.initFromData((SimpleSprite) textures.get(0), null);
		if (DebugFlags.isEnabled())
		{
			b.setAttachedEntity(RectanglePool.getInstance().obtain(Color.PINK));
		}
		else
		{
			b.setAttachedEntity(null);
		}

		Gun armory = Gun.findGunById(gunIdG);
		Gun sec = Gun.findGunById(armType);
		// With a gun found for armType, the base gun is combined through copyFrom. Otherwise the
		// base gun is duplicated before its star count is set.
		armory = sec != null ? armory.copyFrom(sec) : armory.duplicate();
		armory.setStarCount(starG);
		com.zensarel.game.zombieage3.data.gun.Gun gun = GameData.getInstance().getInventory().getGunById(weaponIdG)
				.copyWith(false);
		gun.setStarCount(weaponStarG);
		// armType is also stored as the hero's layer override.
		b.layerOverride = armType;
		b.initFromData(armory, gun, type);
		ZombiePool.getInstance().addBlocker(b);
		b.setVisible(true);
		active.add(b);
		current = b;
		return current;
	}

	public BackupHero spawn(int gunId, int star, int weaponId, int weaponStar)
	{
		BackupHero b = pool.obtain();
		b.clearEntityModifiers();
		b.initFromData((SimpleSprite) textures.get(0), null);
		Gun armory = Gun.findGunById(gunId).duplicate();
		armory.setStarCount(star);
		com.zensarel.game.zombieage3.data.gun.Gun gun = GameData.getInstance().getInventory().getGunById(weaponId)
				.copy();
		gun.setStarCount(weaponStar);
		b.initFromData(armory, gun, 0);
		ZombiePool.getInstance().addBlocker(b);
		b.setVisible(true);
		active.add(b);
		current = b;
		return current;
	}

	public void setPlayer(GunnerActor player)
	{
		this.player = player;
	}
}
