/*
 * An animated pickup (coin, token or cash) whose setType swaps in the frames for its kind and
 * records the kind for popUp's sound. popUp plays a hop in place and scatter plays a drift along
 * an arc; both are modifier chains that end by freeing the sprite to the pool passed in. Each
 * chain first clears earlier modifiers, so reusing a pooled instance is safe. setVisible also
 * toggles ignore-update, which stops a hidden pickup's modifiers and animation from running.
 */
package com.zensarel.game.zombieage3.sprite;

import com.zensarel.game.fw.sprite.TiledAnimatedSprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.TextureCache;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuadIn;
import org.andengine.util.modifier.ease.EaseQuadOut;
import org.andengine.util.modifier.ease.EaseSineIn;
import org.andengine.util.modifier.ease.EaseSineOut;

public class CoinPickup extends TiledAnimatedSprite
{
    /**
     * TYPE_COIN and TYPE_OTHER both fall to the coin frames in setType. Only TYPE_COIN plays sound
     * 29 in popUp; every other type plays 14.
     */
    public static final int TYPE_COIN = 0;
    public static final int TYPE_TOKEN = 1;
    public static final int TYPE_OTHER = 2;
    public static final int TYPE_CASH = 3;

    private int value;

    /**
     * Read by popUp's listener when the peak is reached, not when popUp is called.
     */
    private int type;

    public CoinPickup(ITiledTextureRegion tiledTextureRegion, VertexBufferObjectManager vertexBufferObjectManager)
    {
        super(0, 0, tiledTextureRegion, vertexBufferObjectManager);
    }

    public void attachTo(IEntity entity)
    {
        entity.attachChild(CoinPickup.this);
    }

    public int getValue()
    {
        return value;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type, int duration)
    {
        this.type = type;
        if (type == TYPE_TOKEN)
        {
            // Each call builds a six-frame tiled region under a fixed key and swaps it in.
            ITiledTextureRegion areplaceable = TextureCache.createTiledRegion("red_token", new ITextureRegion[]
            { TextureCache.getRegion("red_token1.png"), TextureCache.getRegion("red_token2.png"), TextureCache.getRegion("red_token3.png"), TextureCache.getRegion("red_token4.png"), TextureCache.getRegion("red_token5.png"), TextureCache.getRegion("red_token6.png") });
            setTiledRegion(areplaceable);
        }
        else if (type == TYPE_CASH)
        {
            // Cash repeats one image in all six frames, so its look stays still while animating.
            ITiledTextureRegion areplaceable = TextureCache.createTiledRegion("effect_cash_tiled", new ITextureRegion[]
            { TextureCache.getRegion("i_cash1.png"), TextureCache.getRegion("i_cash1.png"), TextureCache.getRegion("i_cash1.png"), TextureCache.getRegion("i_cash1.png"), TextureCache.getRegion("i_cash1.png"), TextureCache.getRegion("i_cash1.png") });
            setTiledRegion(areplaceable);
        }
        else
        {
            ITiledTextureRegion areplaceable = TextureCache.createTiledRegion("coin", new ITextureRegion[]
            { TextureCache.getRegion("coin0.png"), TextureCache.getRegion("coin1.png"), TextureCache.getRegion("coin2.png"), TextureCache.getRegion("coin3.png"), TextureCache.getRegion("coin4.png"), TextureCache.getRegion("coin5.png") });
            setTiledRegion(areplaceable);
        }
    }

    public void setValue(int value)
    {
        this.value = value;
    }

    public void popUp(float x, float yP, float delay, final Pool<CoinPickup> pool)
    {
        setPosition(x, yP);
        setVisible(true);
        // Start hidden, because d1's listener shows the sprite and starts the animation only once
        // the delay ends.
        setAlpha(0);

        // The rise starts 10 scaled units above the given position. This jump is not seen, since
        // alpha is still 0.
        float y = getY() - 10 * RGame.SCALE_FACTOR;

        float maxA = getY();
        // The hop height is 50–80 scaled units, and its duration grows with it: 50 gives 0.2 +
        // 20·0.005 = 0.3 s, and 80 gives 0.45 s. The fall takes the same time.
        float maxB = MathUtils.random(50, 80);
        float newY = getY() - maxB * RGame.SCALE_FACTOR;

        float upDuration = 0.2f + (maxB - 30f) * 0.005f;
        float downDuration = upDuration;

        // Drop any chain still running from an earlier use before starting a new one.
        clearEntityModifiers();

        // Scale around a point three quarters of the way down, so the stretch and squash look
        // anchored near the base.
        setScaleCenter(getWidth() * 0.5f, getHeight() * 0.75f);

        // A negative delay means a random start within 0.15 s, which staggers pickups that pop
        // together.
        if (delay < 0)
        {
            delay = MathUtils.random(0f, 0.15f);
        }

        DelayModifier d1 = new DelayModifier(delay, new IEntityModifier.IEntityModifierListener()
        {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
            {
            };

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
            {
                setAlpha(1f);
                // Frame time is a random 125–150 ms.
                animate(MathUtils.random(125, 150));
            };
        });

        MoveYModifier m1 = new MoveYModifier(upDuration, y, newY, new IEntityModifier.IEntityModifierListener()
        {

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
            {
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
            {
                // The sound plays when the rise reaches its peak.
                if (type == TYPE_COIN)
                {
                    SoundManager.playSound(29);
                }
                else
                {
                    SoundManager.playSound(14);
                }
            }
        }, EaseQuadOut.getInstance());

        // On the way up, X narrows to 0.85 while Y stretches to 1.2.
        ScaleModifier s1 = new ScaleModifier(upDuration, 1f, 0.85f, 1f, 1.2f, EaseQuadOut.getInstance());
        ParallelEntityModifier pm1 = new ParallelEntityModifier(m1, s1);

        MoveYModifier m2 = new MoveYModifier(downDuration, newY, maxA, EaseQuadIn.getInstance());

        // On the way down the sprite squashes to 1.2 × 0.8, taking 0.05 s longer than the fall,
        // and then recovers to 1 × 1 over 0.15 s.
        ScaleModifier s2 = new ScaleModifier(downDuration + 0.05f, 0.85f, 1.2f, 1.2f, 0.8f, EaseQuadIn.getInstance());
        ScaleModifier s3 = new ScaleModifier(0.15f, 1.2f, 1, 0.8f, 1f, EaseQuadOut.getInstance());
        SequenceEntityModifier sm2 = new SequenceEntityModifier(s2, s3);

        ParallelEntityModifier pm2 = new ParallelEntityModifier(m2, sm2);

        AlphaModifier a3 = new AlphaModifier(0.25f, 1f, 0f);

        // The order is: wait, rise, fall, fade over 0.25 s, and then return to the pool.
        SequenceEntityModifier s = new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener()
        {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
            {
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
            {
                pool.free(CoinPickup.this);
            }
        }, d1, pm1, pm2, a3);

        registerEntityModifier(s);
    }

    public void scatter(float x, float yP, float delayDown, final Pool<CoinPickup> pool, final int dir)
    {
        clearEntityModifiers();

        setPosition(x, yP);
        setVisible(true);
        setAlpha(0f);

        animate(MathUtils.random(125, 150));
        // dir picks the side: the drift is up to 90 scaled units multiplied by dir. For example,
        // with x = 100 and an offset of 50, the sprite starts at 105, peaks at 127.5 and ends at
        // 150.
        final float offsetX = MathUtils.random(0, 90) * dir * RGame.SCALE_FACTOR;
        final float fullX = x + offsetX;
        final float startX = x + offsetX * 0.1f;
        final float midX = (fullX + startX) * 0.5f;
        final float offsetY = MathUtils.random(90, 180) * RGame.SCALE_FACTOR;
        // The arc starts 10% of the height above yP, rises to fullY at midX and falls back to midY
        // at fullX.
        final float fullY = yP - offsetY;
        final float midY = yP - offsetY * 0.1f;

        // The sprite animates but stays invisible during delayDown.
        DelayModifier d = new DelayModifier(delayDown);

        AlphaModifier a1 = new AlphaModifier(0.25f, 0f, 1f);
        MoveYModifier my1 = new MoveYModifier(0.5f, midY, fullY, EaseSineOut.getInstance());
        MoveXModifier mx1 = new MoveXModifier(0.5f, startX, midX);
        ParallelEntityModifier pm1 = new ParallelEntityModifier(a1, my1, mx1);

        MoveYModifier my2 = new MoveYModifier(0.5f, fullY, midY, EaseSineIn.getInstance());
        MoveXModifier mx2 = new MoveXModifier(0.5f, midX, fullX);
        // The fade-out lasts 0.2–0.4 s, shorter than the 0.5 s fall, so the sprite disappears
        // before the fall ends.
        AlphaModifier a2 = new AlphaModifier(MathUtils.random(0.2f, 0.4f), 1f, 0f);
        ParallelEntityModifier pm2 = new ParallelEntityModifier(my2, a2, mx2);

        SequenceEntityModifier sm = new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener()
        {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
            {
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
            {
                pool.free(CoinPickup.this);

            }
        }, d, pm1, pm2);

        registerEntityModifier(sm);
    }

    @Override
    public void setVisible(boolean pVisible)
    {
        super.setVisible(pVisible);
        // Hidden pickups skip updates, which pauses their animation and any modifiers.
        setIgnoreUpdate(!pVisible);
    }
}
