/*
 * Spawns short-lived blood splat sprites on one parent entity and returns each to a pool when its
 * fade-out ends. spawnBlood takes a sprite from the pool, picks one of two splat textures in a red
 * or green variant, and randomises rotation, alpha and scale. It then registers a grow, hold and
 * fade chain whose finish listener calls recycleBlood. activeBlood holds the sprites currently
 * showing, so spawnBlood can enforce the caller's cap and recycleAll can return them all at once.
 * getInstance returns null until create has run.
 */
package com.zensarel.game.zombieage3.pool;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.TextureCache;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;

public class BloodPool2
{
    private static BloodPool2 instance;

    private Array<RegionSprite> activeBlood;
    private Pool<RegionSprite> bloodPool;

    /**
     * Counts sprites ever constructed by the pool, not the number currently in use.
     */
    private int createdCount = 0;

    private BloodPool2(final IEntity parent, VertexBufferObjectManager vbo)
    {
        activeBlood = new Array<RegionSprite>();
        bloodPool = new Pool<RegionSprite>()
        {
            @Override
            protected RegionSprite newObject()
            {
                // Every new sprite starts with the red texture and is attached to the parent once.
                // spawnBlood replaces the texture on each use.
                RegionSprite mBlood = new RegionSprite(0, 0, TextureCache.getRegion("blood1.png"), RGame.vbo);
                parent.attachChild(mBlood);
                createdCount++;
                return mBlood;
            }
        };
    }

    public static BloodPool2 getInstance()
    {
        return instance;
    }

    public static void create(IEntity parent, VertexBufferObjectManager vbo)
    {
        instance = new BloodPool2(parent, vbo);
    }

    public void recycleBlood(RegionSprite blood)
    {
        blood.setVisible(false);
        blood.setIgnoreUpdate(true);
        // The sprite goes back to the pool whether or not it is still listed in activeBlood.
        bloodPool.free(blood);
        activeBlood.removeValue(blood, true);
    }

    public void recycleAll()
    {
        // The size is read before the loop, so the log reports how many sprites were active.
        int size = activeBlood.size;

        // Walks backwards because recycleBlood removes the current element from activeBlood.
        for (int i = size - 1; i >= 0; i--)
        {
            recycleBlood(activeBlood.get(i));
        }

        Logger.info("PoolBlood::freeAll() size = ", size);
    }

    public int getCreatedCount()
    {
        return createdCount;
    }

    public RegionSprite spawnBlood(float posX, float posY, int maxBlood, boolean green)
    {

        // Returns null, which callers must handle, once more than maxBlood splats are active. With
        // maxBlood 10, a spawn at 10 active still succeeds and makes 11, and the next spawn
        // returns null.
        if (activeBlood.size > maxBlood)
        {
            return null;
        }

        final RegionSprite blood = bloodPool.obtain();
        // Each of the two splat shapes has an even chance.
        if (MathUtils.randomBoolean())
        {
            if (green)
            {
                blood.setTextureRegion(TextureCache.getRegion("blood1_green.png"));
            }
            else
            {
                blood.setTextureRegion(TextureCache.getRegion("blood1.png"));
            }
        }
        else
        {
            if (green)
            {
                blood.setTextureRegion(TextureCache.getRegion("blood2_green.png"));
            }
            else
            {
                blood.setTextureRegion(TextureCache.getRegion("blood2.png"));
            }
        }

        // The scale centre is set after the texture change, so scaling grows around the new
        // region's middle. setPosition below also subtracts half the size, which places the
        // splat's centre at (posX, posY).
        blood.setScaleCenter(blood.getWidth() * 0.5f, blood.getHeight() * 0.5f);
        blood.setVisible(true);
        blood.setIgnoreUpdate(false);
        // Drops any modifier left from the sprite's previous use, so an old fade cannot recycle it
        // in the middle of this animation.
        blood.clearEntityModifiers();
       
        blood.setRotation(MathUtils.random(0, 180));
        blood.setAlpha(MathUtils.random(0.5f, 0.75f));
        blood.setPosition(posX - blood.getWidth() * 0.5f, posY - blood.getHeight() * 0.5f);

        final float scaleAppear = MathUtils.random(0.3f, 0.5f);
        float scaleFinish = MathUtils.random(0.6f, 0.9f);

        blood.setScale(scaleAppear);
        // The sequence scales from scaleAppear to scaleFinish over 0.1–0.2 s, holds for 0.5–1 s,
        // then fades from the current alpha to 0 over 0.5–1 s, about 1.1–2.2 s in all. The
        // DelayModifier runs alongside the sequence.
        blood.registerEntityModifier(new ParallelEntityModifier(new DelayModifier(MathUtils.random(0.0f, 0.2f)), new SequenceEntityModifier(
                new ScaleModifier(MathUtils.random(0.1f, 0.2f), scaleAppear, scaleFinish), new DelayModifier(MathUtils.random(0.5f, 1.0f)),
                new AlphaModifier(MathUtils.random(0.5f, 1.0f), blood.getAlpha(), 0.0f, new IEntityModifier.IEntityModifierListener()
                {

                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
                    {

                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
                    {
                        // When the fade ends, the splat returns itself to the pool.
                        recycleBlood(blood);
                    }
                }))));

        activeBlood.add(blood);

        return blood;
    }
}
