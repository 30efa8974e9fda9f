/*
 * Pools knife sprites attached to a single parent entity and hands them out with a blue or a green
 * pair of textures. Both obtain methods take a sprite from the pool, clear its old modifiers, set
 * the primary and secondary regions and record it as active. recycleKnife lets the sprite reset
 * itself and returns it to the pool only if it was active. getInstance returns null until create
 * has run.
 */
package com.zensarel.game.zombieage3.pool;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.sprite.KnifeSprite;

import org.andengine.entity.IEntity;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class KnifePool
{
    private static KnifePool instance;
    private Pool<KnifeSprite> knifePool;
    private Array<KnifeSprite> activeKnives;

    private KnifePool(final IEntity entity)
    {
        activeKnives = new Array<KnifeSprite>();
        // Read once, so every knife the pool creates uses the vbo that was current at
        // construction.
        final VertexBufferObjectManager vbo = RGame.vbo;
        knifePool = new Pool<KnifeSprite>()
        {
            @Override
            protected KnifeSprite newObject()
            {
                // New knives start with the green primary texture, and both obtain methods
                // overwrite it anyway.
                KnifeSprite knife = new KnifeSprite(TextureCache.getRegion("z4_knife1.png"), vbo);
                knife.attachTo(entity);
                return knife;
            }
        };
    }

    public static KnifePool getInstance()
    {
        return instance;
    }

    public static KnifePool create(IEntity entity)
    {
        return instance = new KnifePool(entity);
    }

    public void recycleKnife(KnifeSprite sprite)
    {
        sprite.recycle();

        // The removal uses equals rather than identity, and only a knife found in activeKnives is
        // freed.
        if (activeKnives.removeValue(sprite, false))
        {
            knifePool.free(sprite);
        }
    }

    public void recycleAll()
    {
        // Walks backwards because recycleKnife removes the current element from activeKnives.
        for (int i = activeKnives.size - 1; i >= 0; i--)
        {
            recycleKnife(activeKnives.get(i));
        }
    }

    public KnifeSprite obtainBlueKnife()
    {
        KnifeSprite knife = knifePool.obtain();
        knife.setVisible(true);
        knife.clearEntityModifiers();
        knife.setTextureRegion(TextureCache.getRegion("b3_knife1.png"));
        knife.setSecondaryRegion(TextureCache.getRegion("b3_knife2.png"));
        knife.setIgnoreUpdate(false);
        activeKnives.add(knife);
        return knife;
    }

    public KnifeSprite obtainGreenKnife()
    {
        KnifeSprite knife = knifePool.obtain();
        knife.setVisible(true);
        knife.clearEntityModifiers();
        knife.setTextureRegion(TextureCache.getRegion("z4_knife1.png"));
        knife.setSecondaryRegion(TextureCache.getRegion("z4_knife3.png"));
        knife.setIgnoreUpdate(false);
        activeKnives.add(knife);
        return knife;
    }
}
