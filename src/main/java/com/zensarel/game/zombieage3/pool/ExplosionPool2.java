/*
 * Keeps a pool of explosion sprites attached to parent1 and tracks the ones in use, with at most
 * 150 active. spawnExplosion takes a sprite from the pool, resets its visibility, alpha, scale and
 * modifiers, and returns it for the caller to animate. recycleExplosion hides the sprite, moves it
 * off-screen, resets its motion and returns it to the pool. In spawnExplosion, only slot 2 picks a
 * random explosion texture.
 */
package com.zensarel.game.zombieage3.pool;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.sprite.TweenSprite;

import org.andengine.entity.IEntity;

public class ExplosionPool2
{
    private static ExplosionPool2 instance;

    private Pool<TweenSprite> explosionPool;
    private Array<TweenSprite> activeExplosions;

    private ExplosionPool2(final IEntity parent1, IEntity parent2)
    {
        activeExplosions = new Array<TweenSprite>();
        explosionPool = new Pool<TweenSprite>()
        {
            @Override
            protected TweenSprite newObject()
            {
                final TweenSprite explosion = new TweenSprite(TextureCache.getRegion("explosion9.png"), RGame.vbo);
                // Every sprite the pool creates starts with slot index 2 and the explosion9
                // texture.
                explosion.setSlotIndex(2);
                parent1.attachChild(explosion);
                return explosion;
            }
        };
    }

    public static ExplosionPool2 getInstance()
    {
        return instance;
    }

    public static ExplosionPool2 create(IEntity parent1, IEntity parent2)
    {
        return instance = new ExplosionPool2(parent1, parent2);
    }

    public void recycleExplosion(final TweenSprite explosion)
    {
        explosion.setVisible(false);
        explosion.setIgnoreUpdate(true);
        explosion.setPosition(-500.0f, -500.0f);
        explosion.resetMotion();

        final int slot = explosion.getSlotIndex();

        if (slot != 2)
        {
            // Only an explosion still listed as active is freed, so recycling it twice does not
            // put it into the pool twice.
            if (activeExplosions.removeValue(explosion, true))
            {
                explosionPool.free(explosion);
            }
        }
        else
        {
            if (activeExplosions.removeValue(explosion, true))
            {
                explosionPool.free(explosion);
            }
        }
    }

    public void recycleAll()
    {
        // Walks backwards because recycleExplosion removes the current element from
        // activeExplosions.
        for (int i = activeExplosions.size - 1; i >= 0; i--)
        {
            recycleExplosion(activeExplosions.get(i));
        }
    }

    public TweenSprite spawnExplosion(final int slot)
    {
        TweenSprite explosion;

        if (slot != 2)
        {
            // At 150 active explosions this returns null, and the caller must check for it.
            if (activeExplosions.size >= 150)
            {
                return null;
            }

            // Outside slot 2 the sprite keeps whatever texture it last had, which is explosion9
            // for a new sprite.
            explosion = explosionPool.obtain();
            activeExplosions.add(explosion);
        }
        else
        {
            if (activeExplosions.size >= 150)
            {
                return null;
            }

            explosion = explosionPool.obtain();
            // libGDX MathUtils.random(int, int) includes both ends, so this picks explosion9,
            // explosion10 or explosion11.
            explosion.setTextureRegion(TextureCache.getRegion("explosion" + MathUtils.random(9, 11) + ".png"));
            activeExplosions.add(explosion);
        }

        explosion.setVisible(true);
        explosion.setIgnoreUpdate(false);
        explosion.setAlpha(1.0f);
        explosion.setScale(1.0f);
        explosion.clearEntityModifiers();
        return explosion;
    }
}
