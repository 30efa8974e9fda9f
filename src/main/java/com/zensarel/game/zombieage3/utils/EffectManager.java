/*
 * Spawns short-lived gore and debris effects around a hit point. Every effect method first returns
 * when DebugFlags.isEffectsEnabled() is false, either itself or through the method it delegates
 * to. It then takes DebrisSprite pieces from the ZombiePiecePool singleton, gives each a random
 * scale and launches it with randomized spread and speed values scaled by RGame.SCALE_FACTOR, plus
 * the caller's groundY. Methods that throw body parts draw distinct row numbers from the shared
 * shufflePool list, look the rows up in one of the *_PART_PAIRS tables, and turn the stored
 * indices into texture regions through PARTICLE_REGIONS, which only the private constructor fills,
 * so getInstance or createInstance must run before any of them. The hit methods also play a
 * BloodEffectPool puddle that returns itself to the pool when its animation ends, and the ice and
 * helmet methods add an ExplosionPool effect.
 */
package com.zensarel.game.zombieage3.utils;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.TiledAnimatedSprite;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.pool.BloodEffectPool;
import com.zensarel.game.zombieage3.pool.ExplosionPool;
import com.zensarel.game.zombieage3.pool.ZombiePiecePool;
import com.zensarel.game.zombieage3.sprite.DebrisSprite;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import config.DebugFlags;

/**
 * Static effect methods plus a singleton whose only job at construction is to load
 * PARTICLE_REGIONS; methods that only throw plain blood or textured pieces do not read that array.
 */
public class EffectManager
{

    /**
     * Positions in PARTICLE_REGIONS. The constructor inserts each region at its constant and the
     * pair tables store these numbers, so the values must stay a gapless run from 0 in the order
     * the constructor inserts them.
     */
    public static final int BLOOD1_INDEX = 0;
    public static final int BLOOD2_INDEX = 1;
    public static final int BLOOD6_INDEX = 2;
    public static final int BRAIN1_INDEX = 3;
    public static final int BRAIN2_INDEX = 4;
    public static final int HEART1_INDEX = 5;
    public static final int HEART2_INDEX = 6;
    public static final int GAN1_INDEX = 7;
    public static final int GAN2_INDEX = 8;
    public static final int MEAT1_INDEX = 9;
    public static final int MEAT2_INDEX = 10;
    public static final int MEAT3_INDEX = 11;
    public static final int MEAT4_INDEX = 12;
    public static final int RANG1_INDEX = 13;
    public static final int RANG2_INDEX = 14;
    public static final int RANG3_INDEX = 15;
    public static final int RANG4_INDEX = 16;
    public static final int SMALL_BRAIN1_INDEX = 17;
    public static final int SMALL_BRAIN2_INDEX = 18;
    public static final int BIG_BRAIN1_INDEX = 19;
    public static final int BIG_BRAIN2_INDEX = 20;
    public static final int CAT1_INDEX = 21;
    public static final int CAT2_INDEX = 22;
    public static final int EYE1_INDEX = 23;
    public static final int EYE2_INDEX = 24;
    public static final int EAR1_INDEX = 25;
    public static final int EAR2_INDEX = 26;
    public static final int TENIS1_INDEX = 27;
    public static final int TENIS2_INDEX = 28;
    public static final int BOMB1_INDEX = 29;
    public static final int BOMB2_INDEX = 30;
    public static final int LONG1_INDEX = 31;
    public static final int LONG2_INDEX = 32;

    /**
     * The green set continues the same numbering at 33, right after LONG2_INDEX at 32, so both
     * colour sets live in one PARTICLE_REGIONS array.
     */
    public static final int BLOOD_GREEN1_INDEX = 33;
    public static final int BLOOD_GREEN2_INDEX = 34;
    public static final int BLOOD_GREEN6_INDEX = 35;
    public static final int BRAIN_GREEN1_INDEX = 36;
    public static final int BRAIN_GREEN2_INDEX = 37;
    public static final int HEART_GREEN1_INDEX = 38;
    public static final int HEART_GREEN2_INDEX = 39;
    public static final int GAN_GREEN1_INDEX = 40;
    public static final int GAN_GREEN2_INDEX = 41;
    public static final int MEAT_GREEN1_INDEX = 42;
    public static final int MEAT_GREEN2_INDEX = 43;

    /**
     * Each row is a pair of PARTICLE_REGIONS indices; a row's two entries are passed together as
     * the two regions of one splat piece.
     */
    public static int[][] PART_PAIRS =
    {
        {
            MEAT3_INDEX, MEAT4_INDEX
        },
        {
            GAN1_INDEX, GAN2_INDEX
        },
        {
            HEART1_INDEX, HEART2_INDEX
        },
        {
            BOMB1_INDEX, BOMB2_INDEX
        },
        {
            LONG1_INDEX, LONG2_INDEX
        },
        {
            RANG1_INDEX, RANG2_INDEX
        },
        {
            RANG3_INDEX, RANG4_INDEX
        },
        {
            SMALL_BRAIN1_INDEX, SMALL_BRAIN2_INDEX
        },
        {
            BIG_BRAIN1_INDEX, BIG_BRAIN2_INDEX
        },
        {
            CAT1_INDEX, CAT2_INDEX
        },
        {
            EYE1_INDEX, EYE2_INDEX
        },
        {
            EAR1_INDEX, EAR2_INDEX
        },
        {
            TENIS1_INDEX, TENIS2_INDEX
        },};
    /**
     * Read by spawnBloodGreen, which refills shufflePool with 0 to 3 and draws every row once, so
     * this table needs at least four rows.
     */
    public static int[][] GREEN_PART_PAIRS =
    {
        {
            BRAIN_GREEN1_INDEX, BRAIN_GREEN2_INDEX
        },
        {
            GAN_GREEN1_INDEX, GAN_GREEN2_INDEX
        },
        {
            HEART_GREEN1_INDEX, HEART_GREEN2_INDEX
        },
        {
            MEAT_GREEN1_INDEX, MEAT_GREEN2_INDEX
        },
    };

    /**
     * Read by spawnWedges, which only offers rows 0 to 6 as candidates, so the table must keep at
     * least seven rows.
     */
    public static int[][] WEDGE_PART_PAIRS =
    {
        {
            GAN1_INDEX, GAN2_INDEX
        },
        {
            BIG_BRAIN1_INDEX, BIG_BRAIN2_INDEX
        },
        {
            EYE1_INDEX, EYE2_INDEX
        },
        {
            EAR1_INDEX, EAR2_INDEX
        },
        {
            MEAT1_INDEX, MEAT2_INDEX
        },
        {
            RANG1_INDEX, RANG2_INDEX
        },
        {
            RANG3_INDEX, RANG4_INDEX
        },
        {
            SMALL_BRAIN1_INDEX, SMALL_BRAIN2_INDEX
        },};
    /**
     * Read by spawnSplashBurst, whose candidates are rows 0 to 4, so all five rows here can be
     * drawn.
     */
    public static int[][] SPLASH_PART_PAIRS =
    {
        {
            GAN1_INDEX, GAN2_INDEX
        },
        {
            BIG_BRAIN1_INDEX, BIG_BRAIN2_INDEX
        },
        {
            SMALL_BRAIN1_INDEX, SMALL_BRAIN2_INDEX
        },
        {
            EYE1_INDEX, EYE2_INDEX
        },
        {
            MEAT1_INDEX, MEAT2_INDEX
        },
    };
    /**
     * Read by spawnChunks, spawnChunksNoOffset, spawnShards, spawnDebrisOffset, spawnDebrisBurst
     * and spawnPuffs, each of which offers rows 0 to 10, so at least eleven rows must remain.
     */
    public static int[][] CHUNK_PART_PAIRS =
    {
        {
            HEART1_INDEX, HEART2_INDEX
        },
        {
            GAN1_INDEX, GAN2_INDEX
        },
        {
            MEAT1_INDEX, MEAT2_INDEX
        },
        {
            MEAT3_INDEX, MEAT4_INDEX
        },
        {
            RANG1_INDEX, RANG2_INDEX
        },
        {
            RANG3_INDEX, RANG4_INDEX
        },
        {
            SMALL_BRAIN1_INDEX, SMALL_BRAIN2_INDEX
        },
        {
            BIG_BRAIN1_INDEX, BIG_BRAIN2_INDEX
        },
        {
            CAT1_INDEX, CAT2_INDEX
        },
        {
            EYE1_INDEX, EYE2_INDEX
        },
        {
            EAR1_INDEX, EAR2_INDEX
        },
        {
            LONG1_INDEX, LONG2_INDEX
        },};
    /**
     * Read by spawnBloodBurst, spawnPuffsAlt, spawnBloodBurstAlt and spawnPuffsThird, each
     * offering rows 0 to 8, so all nine rows here are reachable.
     */
    public static int[][] PUFF_PART_PAIRS =
    {
        {
            HEART1_INDEX, HEART2_INDEX
        },
        {
            GAN1_INDEX, GAN2_INDEX
        },
        {
            MEAT1_INDEX, MEAT2_INDEX
        },
        {
            MEAT3_INDEX, MEAT4_INDEX
        },
        {
            SMALL_BRAIN1_INDEX, SMALL_BRAIN2_INDEX
        },
        {
            BIG_BRAIN1_INDEX, BIG_BRAIN2_INDEX
        },
        {
            CAT1_INDEX, CAT2_INDEX
        },
        {
            EYE1_INDEX, EYE2_INDEX
        },
        {
            LONG1_INDEX, LONG1_INDEX
        },};

    /**
     * Scratch list of candidate row numbers shared by every pair-drawing method. Each method
     * clears and refills it before drawing, so nothing carries over between calls, and removing
     * each drawn entry keeps a row from repeating within one call. Being a single static list, two
     * spawn calls must not use it at the same time.
     */
    private static Array<Integer> shufflePool = new Array<Integer>();

    /**
     * Region lookup indexed by the *_INDEX constants; it stays null until the constructor runs and
     * is rebuilt each time a new instance is made.
     */
    public static Array<ITextureRegion> PARTICLE_REGIONS;

    /**
     * Delegates with a zero offset, giving 0 to 2 red pieces and the tilted puddle from
     * spawnAnimatedHit.
     */
    public static void spawnBurst(float x, float y, float groundY, int z, int direction)
    {
        spawnAnimatedHit(x, y, groundY, 0, z, direction);
    }

    /**
     * Throws zero to two red blood pieces; a positive direction gives a positive spread, and any
     * other direction, including 0, gives the negative one.
     */
    public static void spawnSplatter(final float x, final float y, final float groundY, final int z, final int direction)
    {
        // Same early exit every effect method uses; with effects off nothing is taken from any
        // pool.
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        final ZombiePiecePool pool = ZombiePiecePool.getInstance();
        float randomSpreadX;
        // libGDX's integer MathUtils.random includes both ends, so the count is 0, 1 or 2, and a
        // roll of 0 spawns nothing.
        final int tempSoundTypes = MathUtils.random(0, 2);
        // Unlike the other methods, which start the alternating jitter at +1, this one picks the
        // starting side at random.
        int sign = -1;
        if (MathUtils.randomBoolean())
        {
            sign = 1;
        }
        for (int i = 0; i < tempSoundTypes; i++)
        {
            // Example: direction 1 and a roll of 200 give 200, and the scale line below turns that
            // into 300 when SCALE_FACTOR is 1.5.
            if (direction > 0)
            {
                randomSpreadX = MathUtils.random(120, 240);
            }
            else
            {
                randomSpreadX = -MathUtils.random(120, 240);
            }
            randomSpreadX *= RGame.SCALE_FACTOR;

            // The pool may return null; that piece is skipped and sign is not flipped, so
            // alternation continues with the next piece that is actually launched.
            final DebrisSprite spr = pool.obtainRedBloodPiece();
            if (spr != null)
            {
                // Width and height scales are rolled separately, stretching each drop a little
                // differently on each axis.
                spr.setScale(MathUtils.random(0.9f, 1.2f), MathUtils.random(1f, 1.25f));
                // The start x is nudged 0 to 9 scaled units toward the current side, and a 0 to
                // 300 jitter on the same side is added to the directional spread, so consecutive
                // pieces fall on alternating sides of it.
                spr.launch(x + MathUtils.random(0, 9) * sign * RGame.SCALE_FACTOR,
                        12f * RGame.SCALE_FACTOR, y, 12 * RGame.SCALE_FACTOR, randomSpreadX
                                + MathUtils.random(0, 300) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(300, 600) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }
        }
    }

    /**
     * Ice break with the explosion enabled at scale 1.
     */
    public static void expIceBreakSimple(float x, float y, float groundY, int depth, int direction)
    {
        expIceBreak(x, y, groundY, depth, direction, true, 1);
    }

    /**
     * Throws 2 to 5 textured pieces with random rotation, then always asks ExplosionPool for the
     * ice-break effect, whether or not any piece was obtained.
     */
    public static void expIceBreak(float x, float y, float groundY, int depth, int direction, boolean hasExplosion, float explosionScale)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        // Logged on every call once effects are enabled, before any piece is requested.
        Logger.info("EffectManager::expIceBreak()");
        float randomSpreadX;
        final int tempSoundType = MathUtils.random(2, 5);
        final ZombiePiecePool pool = ZombiePiecePool.getInstance();
        // Sign starts at +1 here, so the first launched piece's jitter is positive.
        int sign = 1;
        for (int i = 0; i < tempSoundType; i++)
        {
            // Reset on each pass so direction 0 keeps a spread of zero, leaving only the jitter to
            // move the piece sideways.
            randomSpreadX = 0f;
            if (direction > 0)
            {
                // The int cast drops the fraction after scaling: a roll of 151 with SCALE_FACTOR
                // 1.5 gives 226.5, stored as 226.
                randomSpreadX = (int) (MathUtils.random(150, 300) * RGame.SCALE_FACTOR);
            }
            else if (direction < 0)
            {
                randomSpreadX = (int) (-MathUtils.random(150, 300) * RGame.SCALE_FACTOR);
            }
            // Texture id is drawn from 12 to 16 inclusive and passed with a second argument of 0;
            // which piece that yields is up to the pool.
            final DebrisSprite spr = pool.obtainPieceByTexture(MathUtils.random(12, 16), 0);
            if (spr != null)
            {
                spr.setScale(MathUtils.random(1f, 1.2f));
                // Unlike the blood throws, which pass 0, the seventh launch argument here is a
                // random value from -180 to 180.
                spr.launch(x, 30f * RGame.SCALE_FACTOR, y, 60f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 300) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(350, 700) * RGame.SCALE_FACTOR), MathUtils.random(-180, 180),
                        groundY);
                sign = -sign;
            }
        }

        final ExplosionPool expPool = ExplosionPool.getInstance();
        // The effect is placed at y + groundY, and the boolean is true for any direction of 0 or
        // below.
        expPool.obtainIceBreakWithScale(x, y + groundY, depth, direction <= 0, hasExplosion, explosionScale);

    }

    /**
     * Throws zero, one or two textured pieces with ids 3 to 7, each placed on layer z before
     * launch.
     */
    public static void spawnDebris(final float x, final float y, final float groundY, final int z, final int direction)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        float randomSpreadX;
        // The 0 to 4 roll sets the count in the branch below: 0 or 1 gives none, 2 or 3 gives one,
        // 4 gives two, so out of five outcomes two throw nothing, two throw one piece and one
        // throws two.
        final int tempSoundType = MathUtils.random(0, 4);
        // The result is discarded; the call only advances the random generator.
        MathUtils.random(0, 2);
        int hitType = 2;
        if (tempSoundType < 2)
        {
            hitType = 0;
        }
        else if (tempSoundType < 4)
        {
            hitType = 1;
        }

        // Counts from 1 to hitType inclusive, so the number of attempts equals hitType.
        for (int i = 1; i <= hitType; i++)
        {
            final ZombiePiecePool pool = ZombiePiecePool.getInstance();

            final DebrisSprite spr = pool.obtainPieceByTexture(MathUtils.random(3, 7), 0);
            if (spr != null)
            {
                // Reset on each pass so direction 0 gives no directional spread, only the
                // symmetric jitter.
                randomSpreadX = 0f;
                if (direction > 0)
                {
                    randomSpreadX = MathUtils.random(150, 300);
                }
                else if (direction < 0)
                {
                    randomSpreadX = -MathUtils.random(150, 300);
                }
                randomSpreadX *= RGame.SCALE_FACTOR;
                // Pieces from this method are drawn on the caller's layer, below a puddle placed
                // at z + 1 elsewhere.
                spr.setZIndex(z);
                spr.setScale(MathUtils.random(0.8f, 1f));
                // Jitter here is a symmetric -300 to 300 roll rather than an alternating side, so
                // sign is not needed.
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 24f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(-300, 300) * RGame.SCALE_FACTOR,
                        (MathUtils.random(350, 700) * RGame.SCALE_FACTOR), 0, groundY);
            }

        }
    }

    /**
     * Blood spray and puddle for a hit. type 13 throws no pieces and plays no puddle; isReal picks
     * red over green for both the pieces and the puddle.
     */
    public static void spawnHitFlash(final int type, final float x, final float y, final float groundY, final int z, final int direction, final boolean isReal)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        float randomSpreadX;
        final ZombiePiecePool pool = ZombiePiecePool.getInstance();

        // Pieces start from the hit point itself; these two variables are reassigned later to
        // place the puddle.
        float hitFaceX = x;
        float hitFaceY = y;
        // Same 0 to 4 roll and mapping as spawnDebris: none two times in five, one piece two times
        // in five, two pieces one time in five.
        final int tempSoundType = MathUtils.random(0, 4);
        MathUtils.random(0, 2);
        // Default of 2 stays only when the roll is 4.
        int hitType = 2;
        if (tempSoundType < 2)
        {
            hitType = 0;
        }
        else if (tempSoundType < 4)
        {
            hitType = 1;
        }
        // Loops from 0 while i < hitType, giving the same count as spawnDebris's 1-based loop.
        for (int i = 0; i < hitType; i++)
        {
            if (direction > 0)
            {
                randomSpreadX = MathUtils.random(200, 300);
            }
            else
            {
                randomSpreadX = -MathUtils.random(200, 300);
            }
            randomSpreadX *= RGame.SCALE_FACTOR;
            DebrisSprite spr;
            // type 13 spawns no blood
            if (type == 13)
            {
                // With type 13 the loop still rolls spreads, but spr stays null, so the null check
                // below skips every launch.
                spr = null;
            }
            else if (isReal)
            {
                // Real targets bleed red pieces; the else branch uses green pieces for the rest.
                spr = pool.obtainRedBloodPiece();
            }
            else
            {
                spr = pool.obtainGreenBloodPiece();
            }

            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.2f), MathUtils.random(1f, 1.25f));
                spr.launch(hitFaceX, 6f * RGame.SCALE_FACTOR, hitFaceY, 12f * RGame.SCALE_FACTOR,
                        randomSpreadX + MathUtils.random(-150, 150) * RGame.SCALE_FACTOR,
                        MathUtils.random(300, 600) * RGame.SCALE_FACTOR, 0, groundY);
                // Layer is set after launch here, while spawnDebris sets it before.
                spr.setZIndex(z);
            }

        }

        // type 13 also leaves before a puddle is requested, so that type produces no visible blood
        // at all.
        if (type == 13)
        {
            return;
        }
        TiledAnimatedSprite blood;
        // The puddle colour follows isReal, the same way the pieces above do.
        if (isReal)
        {
            blood = BloodEffectPool.getInstance().obtainBloodPuddle();
        }
        else
        {

            blood = BloodEffectPool.getInstance().obtainGreenBloodPuddle();
        }
        // Scale must be set before getHeightScaled is read below, because the vertical centring
        // uses the scaled height.
        blood.setScale(MathUtils.random(1.1f, 1.3f));
        // Integer roll from -10 to 10, giving a slight random tilt.
        blood.setRotation(MathUtils.random(-10, 10));
        // A negative direction flips the puddle and keeps x as is; any other direction, including
        // 0, leaves it unflipped and moves it 80 scaled units toward negative x.
        if (direction < 0)
        {
            blood.setFlippedHorizontal(true);
            hitFaceX = x - (0 * RGame.SCALE_FACTOR);
        }
        else
        {
            blood.setFlippedHorizontal(false);
            hitFaceX = x - (80 * RGame.SCALE_FACTOR);
        }
        // Subtracts half the scaled height from y: a scaled height of 60 gives y - 30 before
        // jitter.
        hitFaceY = y - (0) - (blood.getHeightScaled() * 0.5f);
        // Adds an independent -10 to 10 scaled jitter on each axis so repeated hits do not stack
        // exactly.
        blood.setPosition(hitFaceX + MathUtils.random(-10, 10) * RGame.SCALE_FACTOR, hitFaceY
                + MathUtils.random(-10, 10) * RGame.SCALE_FACTOR);

        // Plays once at 100 ms per frame without looping. The finish callback is the only place
        // this puddle goes back to BloodEffectPool, so a looping animation would keep it out of
        // the pool.
        blood.animate(100, false, new AnimatedSprite.IAnimationListener()
        {
            @Override
            public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount)
            {
            }

            @Override
            public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount)
            {
            }

            @Override
            public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex)
            {
            }

            @Override
            public void onAnimationFinished(AnimatedSprite pAnimatedSprite)
            {
                // The cast holds because this listener is only attached to the TiledAnimatedSprite
                // puddle obtained above.
                BloodEffectPool.getInstance().releasePuddle((TiledAnimatedSprite) pAnimatedSprite);
            }
        });
        // z + 1 draws the puddle one layer above pieces set to z.
        blood.setZIndex(z + 1);

    }

    /**
     * Holds the most recent instance; createInstance replaces it.
     */
    private static EffectManager instance;

    /**
     * Builds PARTICLE_REGIONS from TextureCache on every construction. Array.insert accepts an
     * index only up to the current size, so the inserts must stay in ascending index order with no
     * gaps; done that way each one acts as an append and the slot numbers match the *_INDEX
     * constants.
     */
    private EffectManager()
    {
        PARTICLE_REGIONS = new Array<ITextureRegion>();
        PARTICLE_REGIONS.insert(BLOOD1_INDEX, TextureCache.getRegion("p_blood_1.png"));
        PARTICLE_REGIONS.insert(BLOOD2_INDEX, TextureCache.getRegion("p_blood_2.png"));
        PARTICLE_REGIONS.insert(BLOOD6_INDEX, TextureCache.getRegion("blood6.png"));
        PARTICLE_REGIONS.insert(BRAIN1_INDEX, TextureCache.getRegion("p_brain1.png"));
        PARTICLE_REGIONS.insert(BRAIN2_INDEX, TextureCache.getRegion("p_brain2.png"));
        PARTICLE_REGIONS.insert(HEART1_INDEX, TextureCache.getRegion("p_heart1.png"));
        PARTICLE_REGIONS.insert(HEART2_INDEX, TextureCache.getRegion("p_heart2.png"));
        PARTICLE_REGIONS.insert(GAN1_INDEX, TextureCache.getRegion("p_gan1.png"));
        PARTICLE_REGIONS.insert(GAN2_INDEX, TextureCache.getRegion("p_gan2.png"));
        PARTICLE_REGIONS.insert(MEAT1_INDEX, TextureCache.getRegion("p_meat1.png"));
        PARTICLE_REGIONS.insert(MEAT2_INDEX, TextureCache.getRegion("p_meat2.png"));
        PARTICLE_REGIONS.insert(MEAT3_INDEX, TextureCache.getRegion("p_meat3.png"));
        PARTICLE_REGIONS.insert(MEAT4_INDEX, TextureCache.getRegion("p_meat4.png"));
        PARTICLE_REGIONS.insert(RANG1_INDEX, TextureCache.getRegion("p_rang1.png"));
        PARTICLE_REGIONS.insert(RANG2_INDEX, TextureCache.getRegion("p_rang2.png"));
        PARTICLE_REGIONS.insert(RANG3_INDEX, TextureCache.getRegion("p_rang3.png"));
        PARTICLE_REGIONS.insert(RANG4_INDEX, TextureCache.getRegion("p_rang4.png"));
        PARTICLE_REGIONS.insert(SMALL_BRAIN1_INDEX, TextureCache.getRegion("p_small_brain1.png"));
        PARTICLE_REGIONS.insert(SMALL_BRAIN2_INDEX, TextureCache.getRegion("p_small_brain2.png"));
        PARTICLE_REGIONS.insert(BIG_BRAIN1_INDEX, TextureCache.getRegion("p_big_brain1.png"));
        PARTICLE_REGIONS.insert(BIG_BRAIN2_INDEX, TextureCache.getRegion("p_big_brain2.png"));
        PARTICLE_REGIONS.insert(CAT1_INDEX, TextureCache.getRegion("p_cat1.png"));
        PARTICLE_REGIONS.insert(CAT2_INDEX, TextureCache.getRegion("p_cat2.png"));
        PARTICLE_REGIONS.insert(EYE1_INDEX, TextureCache.getRegion("p_eye1.png"));
        PARTICLE_REGIONS.insert(EYE2_INDEX, TextureCache.getRegion("p_eye2.png"));
        PARTICLE_REGIONS.insert(EAR1_INDEX, TextureCache.getRegion("p_ear1.png"));
        PARTICLE_REGIONS.insert(EAR2_INDEX, TextureCache.getRegion("p_ear2.png"));
        PARTICLE_REGIONS.insert(TENIS1_INDEX, TextureCache.getRegion("p_tenis1.png"));
        PARTICLE_REGIONS.insert(TENIS2_INDEX, TextureCache.getRegion("p_tenis2.png"));
        PARTICLE_REGIONS.insert(BOMB1_INDEX, TextureCache.getRegion("p_bomb1.png"));
        PARTICLE_REGIONS.insert(BOMB2_INDEX, TextureCache.getRegion("p_bomb2.png"));
        PARTICLE_REGIONS.insert(LONG1_INDEX, TextureCache.getRegion("p_long1.png"));
        PARTICLE_REGIONS.insert(LONG2_INDEX, TextureCache.getRegion("p_long2.png"));

        // for green blood
        PARTICLE_REGIONS.insert(BLOOD_GREEN1_INDEX, TextureCache.getRegion("p_blood_green_1.png"));
        // The green regions follow directly at 33 onward, keeping the run of indices gapless.
        PARTICLE_REGIONS.insert(BLOOD_GREEN2_INDEX, TextureCache.getRegion("p_blood_green_2.png"));
        PARTICLE_REGIONS.insert(BLOOD_GREEN6_INDEX, TextureCache.getRegion("blood_green6.png"));
        PARTICLE_REGIONS.insert(BRAIN_GREEN1_INDEX, TextureCache.getRegion("p_brain_green1.png"));
        PARTICLE_REGIONS.insert(BRAIN_GREEN2_INDEX, TextureCache.getRegion("p_brain_green2.png"));
        PARTICLE_REGIONS.insert(HEART_GREEN1_INDEX, TextureCache.getRegion("p_heart_green1.png"));
        PARTICLE_REGIONS.insert(HEART_GREEN2_INDEX, TextureCache.getRegion("p_heart_green2.png"));
        PARTICLE_REGIONS.insert(GAN_GREEN1_INDEX, TextureCache.getRegion("p_gan_green1.png"));
        PARTICLE_REGIONS.insert(GAN_GREEN2_INDEX, TextureCache.getRegion("p_gan_green2.png"));
        PARTICLE_REGIONS.insert(MEAT_GREEN1_INDEX, TextureCache.getRegion("p_meat_green1.png"));
        PARTICLE_REGIONS.insert(MEAT_GREEN2_INDEX, TextureCache.getRegion("p_meat_green2.png"));
    }

    /**
     * Lazily builds the instance, and with it PARTICLE_REGIONS, on the first call; later calls
     * return the stored object.
     */
    public static EffectManager getInstance()
    {
        if (instance == null)
        {
            return EffectManager.createInstance();
        }
        return instance;
    }

    /**
     * Always builds a new instance, replacing any earlier one and reloading every region from
     * TextureCache.
     */
    public static EffectManager createInstance()
    {
        instance = new EffectManager();
        return instance;
    }

    /**
     * Throws 5 to 10 red pieces with a wide directional spread; direction 0 keeps the spread at
     * zero, so those pieces scatter only by the alternating 0 to 200 jitter.
     */
    public static void spawnGush(float x, float y, float groundY, int z, int direction)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        float randomSpreadX;
        final ZombiePiecePool pool = ZombiePiecePool.getInstance();

        int sign = 1;
        // The result is discarded; the call only advances the random generator.
        MathUtils.random(1, 3);
        final int num = MathUtils.random(5, 10);
        for (int i = 0; i < num; i++)
        {
            randomSpreadX = 0f;
            if (direction > 0)
            {
                randomSpreadX = (int) (MathUtils.random(300, 450) * RGame.SCALE_FACTOR);
            }
            else if (direction < 0)
            {
                randomSpreadX = (int) (-MathUtils.random(300, 450) * RGame.SCALE_FACTOR);
            }

            final DebrisSprite spr = pool.obtainRedBloodPiece();
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.2f), MathUtils.random(1f, 1.25f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 24f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 200) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(300, 600) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }

        }
    }

    /**
     * Red spray followed by 4 to 6 distinct body-part splats from CHUNK_PART_PAIRS. Direction is
     * not a parameter here: the spread is a scaled roll plus randomOffsetX, so a negative offset
     * pushes the whole burst toward negative x.
     */
    public static void spawnChunks(final float x, final float y, final float groundY, final float randomOffsetX, final int z)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        float randomSpreadX;
        final ZombiePiecePool pool = ZombiePiecePool.getInstance();

        // Blood piece count, 8 to 16 inclusive.
        final int tempSoundType = MathUtils.random(8, 16);
        int sign = 1;
        for (int i = 0; i < tempSoundType; i++)
        {
            randomSpreadX = MathUtils.random(0, 240) * RGame.SCALE_FACTOR;
            // Example: a roll of 100 with SCALE_FACTOR 1.5 and an offset of -200 gives 150 - 200 =
            // -50.
            randomSpreadX += randomOffsetX;
            final DebrisSprite spr = pool.obtainRedBloodPiece();
            if (spr != null)
            {
                spr.setScale(MathUtils.random(1f, 1.25f), MathUtils.random(1f, 1.25f));
                spr.launch(x, 30f * RGame.SCALE_FACTOR, y, 40 * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 300) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(400, 700) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }

        }
        // Refilled with rows 0 to 10 so each call starts from the full candidate set, whatever an
        // earlier call left behind.
        shufflePool.clear();
        shufflePool.add(0);
        shufflePool.add(1);
        shufflePool.add(2);
        shufflePool.add(3);
        shufflePool.add(4);
        shufflePool.add(5);
        shufflePool.add(6);
        shufflePool.add(7);
        shufflePool.add(8);
        shufflePool.add(9);
        shufflePool.add(10);
        // 4 to 6 draws from 11 candidates, so the list never runs empty. sign carries on from the
        // blood loop instead of restarting at +1.
        final int tempSoundTypes = MathUtils.random(4, 6);
        for (int i = 0; i < tempSoundTypes; i++)
        {
            randomSpreadX = MathUtils.random(0, 120) * RGame.SCALE_FACTOR;
            randomSpreadX += randomOffsetX;
            // Picks a random remaining row and removes it, so no row repeats within the call.
            // Example: with 11 entries and a roll of 3, the fourth entry is returned and 10
            // remain.
            final int index = shufflePool.removeIndex(MathUtils.random(0, shufflePool.size - 1));
            // Both regions of the drawn row go to one splat piece; PARTICLE_REGIONS must already
            // be built by getInstance or createInstance at this point.
            final DebrisSprite spr = pool.obtainRedSplatPiece(PARTICLE_REGIONS.get(CHUNK_PART_PAIRS[index][0]),
                    PARTICLE_REGIONS.get(CHUNK_PART_PAIRS[index][1]));
            if (spr != null)
            {
                spr.setScale(MathUtils.random(1f, 1.25f));
                spr.launch(x, 30f * RGame.SCALE_FACTOR, y, 30 * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 300) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(400, 700) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }
        }

    }

    /**
     * Same two-stage burst as spawnChunks, but with no offset and no direction: each horizontal
     * value is only a 0 to 300 scaled roll on the alternating side, so pieces split evenly to both
     * sides of x.
     */
    public static void spawnChunksNoOffset(final float x, final float y, final float groundY, final int z)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        final ZombiePiecePool pool = ZombiePiecePool.getInstance();

        // Blood piece count, 8 to 16 inclusive.
        final int tempSoundType = MathUtils.random(8, 16);
        int sign = 1;
        for (int i = 0; i < tempSoundType; i++)
        {
            final DebrisSprite spr = pool.obtainRedBloodPiece();
            if (spr != null)
            {
                spr.setScale(MathUtils.random(1f, 1.25f), MathUtils.random(1f, 1.25f));
                spr.launch(x, 30f * RGame.SCALE_FACTOR, y, 40 * RGame.SCALE_FACTOR, MathUtils.random(0, 300)
                        * sign * RGame.SCALE_FACTOR, (MathUtils.random(400, 700) * RGame.SCALE_FACTOR), 0,
                        groundY);
                sign = -sign;
            }

        }
        shufflePool.clear();
        shufflePool.add(0);
        shufflePool.add(1);
        shufflePool.add(2);
        shufflePool.add(3);
        shufflePool.add(4);
        shufflePool.add(5);
        shufflePool.add(6);
        shufflePool.add(7);
        shufflePool.add(8);
        shufflePool.add(9);
        shufflePool.add(10);
        // 4 to 6 draws without repeats from rows 0 to 10 of CHUNK_PART_PAIRS.
        final int tempSoundTypes = MathUtils.random(4, 6);
        for (int i = 0; i < tempSoundTypes; i++)
        {
            final int index = shufflePool.removeIndex(MathUtils.random(0, shufflePool.size - 1));
            final DebrisSprite spr = pool.obtainRedSplatPiece(PARTICLE_REGIONS.get(CHUNK_PART_PAIRS[index][0]),
                    PARTICLE_REGIONS.get(CHUNK_PART_PAIRS[index][1]));
            if (spr != null)
            {
                spr.setScale(MathUtils.random(1f, 1.25f));
                spr.launch(x, 30f * RGame.SCALE_FACTOR, y, 30 * RGame.SCALE_FACTOR, MathUtils.random(0, 300)
                        * sign * RGame.SCALE_FACTOR, (MathUtils.random(400, 700) * RGame.SCALE_FACTOR), 0,
                        groundY);
                sign = -sign;
            }

        }
    }

    /**
     * Breaks a helmet into its numbered piece textures and adds a smoke trail. helmetId counts
     * from zero, while the texture names use helmetId + 1.
     */
    public static void spawnHelmetPieces(final int helmetId, final float x, final float y, final float groundY, final float randomOffsetX, final int z, final int direction)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        // The smoke starts 45 scaled units away from y and is requested whether or not any piece
        // textures are found; its boolean is true for direction 0 or below.
        ExplosionPool.getInstance().obtainSmokeTrail(x, y + RGame.SCALE_FACTOR * 45f, randomOffsetX, z, direction <= 0);
        float randomSpreadX;

        final ZombiePiecePool pool = ZombiePiecePool.getInstance();

        // Sign starts at +1, so the first piece's 150 to 450 jitter is positive.
        int sign = 1;
        ITextureRegion region;
        int pieceCount = 1;
        // A new list on each call; regions are removed as they are used, so each piece texture is
        // thrown at most once.
        Array<ITextureRegion> parts = new Array<ITextureRegion>();
        // collect numbered piece regions until one is missing
        while ((region = TextureCache.getRegion(TextUtils.format("helmet_pieces%d_%d.png", (helmetId + 1), pieceCount))) != null)
        {
            // pieceCount starts at 1, so names run _1, _2 and so on, and the first missing number
            // ends the scan; a gap in the numbering hides every texture after it.
            pieceCount++;
            parts.add(region);
        }

        // Count ranges from max(0, size - 3) to size - 1: with 5 regions it is random(2, 4), with
        // 1 region random(0, 0) so nothing is thrown. Taking at most size - 1 keeps at least one
        // region in parts, so the removeIndex below never works on an empty list. At least one
        // piece texture must exist for the helmet, since none would make the range random(0, -1).
        final int howMany = MathUtils.random(parts.size - 1 - 2 < 0 ? 0 : parts.size - 1 - 2, parts.size - 1);
        for (int i = 0; i < howMany; i++)
        {
            randomSpreadX = 0f;
            if (direction > 0)
            {
                randomSpreadX = MathUtils.random(150, 300);
            }
            else if (direction < 0)
            {
                randomSpreadX = -MathUtils.random(150, 300);
            }
            randomSpreadX *= RGame.SCALE_FACTOR;
            // A positive offset replaces the directional spread with a 0 to 120 scaled roll plus
            // the offset; a zero or negative offset keeps the directional value.
            if (randomOffsetX > 0)
            {
                randomSpreadX = MathUtils.random(0, 120) * RGame.SCALE_FACTOR;
                randomSpreadX += randomOffsetX;
            }
            // Picks and removes a random region, so no piece texture is thrown twice in one call.
            final DebrisSprite spr = pool.obtainPieceWithRegion(parts.removeIndex(MathUtils.random(0, parts.size - 1)), 0);

            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.1f));
                // The jitter here is 150 to 450 on the alternating side, larger than the blood
                // throws use, and the seventh argument is a random value from -180 to 180.
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 24f * RGame.SCALE_FACTOR, (randomSpreadX
                        + MathUtils.random(150, 450) * sign * RGame.SCALE_FACTOR),
                        (MathUtils.random(350, 700) * RGame.SCALE_FACTOR), MathUtils.random(-180, 180),
                        groundY);
                sign = -sign;
            }
        }

    }

    /**
     * Passes an offset of 0, so the pieces always follow direction.
     */
    public static void spawnHelmetPiecesAt(final int helmetId, final float x, final float y, final float groundY, final int z, final int direction)
    {
        spawnHelmetPieces(helmetId, x, y, groundY, 0, z, direction);
    }

    /**
     * Throws 5 to 10 red pieces, then 3 to 5 CHUNK_PART_PAIRS splats, both with directional
     * spread. Direction 0 is not reset to zero here; it falls into the else branch and gets the
     * negative spread.
     */
    public static void spawnShards(final float x, final float y, final float groundY, final int z, final int direction)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        float randomSpreadX;
        final ZombiePiecePool pool = ZombiePiecePool.getInstance();

        final int tempSoundType = MathUtils.random(5, 10);
        int sign = 1;
        for (int i = 0; i < tempSoundType; i++)
        {
            if (direction > 0)
            {
                randomSpreadX = MathUtils.random(300, 450);
            }
            else
            {
                randomSpreadX = -MathUtils.random(300, 450);
            }
            randomSpreadX *= RGame.SCALE_FACTOR;

            final DebrisSprite spr = pool.obtainRedBloodPiece();
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.2f), MathUtils.random(1f, 1.25f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 46f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 250) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(400, 600) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }
        }
        // Rows 0 to 10 again; the 3 to 5 draws below never exhaust them.
        shufflePool.clear();
        shufflePool.add(0);
        shufflePool.add(1);
        shufflePool.add(2);
        shufflePool.add(3);
        shufflePool.add(4);
        shufflePool.add(5);
        shufflePool.add(6);
        shufflePool.add(7);
        shufflePool.add(8);
        shufflePool.add(9);
        shufflePool.add(10);
        // Splats use a 200 to 350 spread, narrower than the 300 to 450 of the blood above.
        final int tempSoundTypes = MathUtils.random(3, 5);
        for (int i = 0; i < tempSoundTypes; i++)
        {
            if (direction > 0)
            {
                randomSpreadX = MathUtils.random(200, 350);
            }
            else
            {
                randomSpreadX = -MathUtils.random(200, 350);
            }
            randomSpreadX *= RGame.SCALE_FACTOR;

            final int index = shufflePool.removeIndex(MathUtils.random(0, shufflePool.size - 1));
            final DebrisSprite spr = pool.obtainRedSplatPiece(PARTICLE_REGIONS.get(CHUNK_PART_PAIRS[index][0]),
                    PARTICLE_REGIONS.get(CHUNK_PART_PAIRS[index][1]));
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.1f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 24f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 250) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(400, 700) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }
        }

    }

    /**
     * Same structure as spawnChunks, with smaller scales and counts (5 to 10 blood pieces, then 3
     * to 5 splats). Direction is never read; the spread comes from randomOffsetX alone.
     */
    public static void spawnDebrisOffset(final float x, final float y, final float groundY, final float randomOffsetX, final int z, final int direction)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        float randomSpreadX;
        final ZombiePiecePool pool = ZombiePiecePool.getInstance();

        final int tempSoundType = MathUtils.random(5, 10);
        int sign = 1;
        for (int i = 0; i < tempSoundType; i++)
        {
            // Example: a roll of 240 at SCALE_FACTOR 1 with an offset of 60 gives 300 before the
            // alternating jitter is added.
            randomSpreadX = MathUtils.random(0, 240) * RGame.SCALE_FACTOR;
            randomSpreadX += randomOffsetX;
            final DebrisSprite spr = pool.obtainRedBloodPiece();
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.2f), MathUtils.random(1f, 1.25f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 48 * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 250) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(400, 700) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }

        }

        shufflePool.clear();
        shufflePool.add(0);
        shufflePool.add(1);
        shufflePool.add(2);
        shufflePool.add(3);
        shufflePool.add(4);
        shufflePool.add(5);
        shufflePool.add(6);
        shufflePool.add(7);
        shufflePool.add(8);
        shufflePool.add(9);
        shufflePool.add(10);
        // 3 to 5 draws from rows 0 to 10 of CHUNK_PART_PAIRS.
        final int tempSoundTypes = MathUtils.random(3, 5);
        for (int i = 0; i < tempSoundTypes; i++)
        {
            randomSpreadX = MathUtils.random(0, 120) * RGame.SCALE_FACTOR;
            randomSpreadX += randomOffsetX;
            final int index = shufflePool.removeIndex(MathUtils.random(0, shufflePool.size - 1));
            final DebrisSprite spr = pool.obtainRedSplatPiece(PARTICLE_REGIONS.get(CHUNK_PART_PAIRS[index][0]),
                    PARTICLE_REGIONS.get(CHUNK_PART_PAIRS[index][1]));
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.1f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 24f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 250) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(400, 700) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }

        }
    }

    /**
     * Throws 4 to 7 textured pieces with ids 3 to 7 on layer z. Each gets directional spread plus
     * a symmetric -300 to 300 jitter; no alternating sign is used.
     */
    public static void spawnSparkBurst(float x, float y, float groundY, int z, int direction)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        final int tempSoundType = MathUtils.random(4, 7);
        float randomSpreadX;
        // Counts from 1 to the rolled value inclusive, giving exactly that many attempts.
        for (int i = 1; i <= tempSoundType; i++)
        {
            final ZombiePiecePool pool = ZombiePiecePool.getInstance();

            final DebrisSprite spr = pool.obtainPieceByTexture(MathUtils.random(3, 7), 0);
            if (spr != null)
            {
                randomSpreadX = 0f;
                if (direction > 0)
                {
                    randomSpreadX = MathUtils.random(150, 300);
                }
                else if (direction < 0)
                {
                    randomSpreadX = -MathUtils.random(150, 300);
                }
                randomSpreadX *= RGame.SCALE_FACTOR;
                spr.setZIndex(z);
                spr.setScale(MathUtils.random(0.8f, 1f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 24f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(-300, 300) * RGame.SCALE_FACTOR,
                        (MathUtils.random(350, 700) * RGame.SCALE_FACTOR), 0, groundY);
            }

        }

    }

    /**
     * Red spray of 5 to 10 pieces, then 3 to 5 CHUNK splats. In the first loop direction 0 gives
     * zero spread, but in the second loop it falls into the else branch and gets the negative 250
     * to 350 spread.
     */
    public static void spawnDebrisBurst(final float x, final float y, final float groundY, final int z, final int direction)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        float randomSpreadX;
        final ZombiePiecePool pool = ZombiePiecePool.getInstance();

        final int tempSoundType = MathUtils.random(5, 10);
        int sign = 1;
        for (int i = 0; i < tempSoundType; i++)
        {
            // Reset on each pass so direction 0 keeps no directional spread in this loop.
            randomSpreadX = 0f;
            if (direction > 0)
            {
                randomSpreadX = (int) (MathUtils.random(300, 450) * RGame.SCALE_FACTOR);
            }
            else if (direction < 0)
            {
                randomSpreadX = (int) (-MathUtils.random(300, 450) * RGame.SCALE_FACTOR);
            }
            final DebrisSprite spr = pool.obtainRedBloodPiece();
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.2f), MathUtils.random(1f, 1.25f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 48 * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 250) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(400, 700) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }

        }
        // Rows 0 to 10 of CHUNK_PART_PAIRS are the candidates.
        shufflePool.clear();
        shufflePool.add(0);
        shufflePool.add(1);
        shufflePool.add(2);
        shufflePool.add(3);
        shufflePool.add(4);
        shufflePool.add(5);
        shufflePool.add(6);
        shufflePool.add(7);
        shufflePool.add(8);
        shufflePool.add(9);
        shufflePool.add(10);
        final int tempSoundTypes = MathUtils.random(3, 5);
        for (int i = 0; i < tempSoundTypes; i++)
        {
            // No zero case here: only a positive direction gives a positive spread.
            if (direction > 0)
            {
                randomSpreadX = MathUtils.random(250, 350);
            }
            else
            {
                randomSpreadX = -MathUtils.random(250, 350);
            }
            randomSpreadX *= RGame.SCALE_FACTOR;
            final int index = shufflePool.removeIndex(MathUtils.random(0, shufflePool.size - 1));
            final DebrisSprite spr = pool.obtainRedSplatPiece(PARTICLE_REGIONS.get(CHUNK_PART_PAIRS[index][0]),
                    PARTICLE_REGIONS.get(CHUNK_PART_PAIRS[index][1]));
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.1f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 24f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 250) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(400, 700) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }
        }
    }

    /**
     * Throws 3 to 6 textured pieces with ids 3 to 7 and random rotation, then 3 to 5 red blood
     * pieces. sign keeps alternating across both loops.
     */
    public static void spawnMixedBurst(float x, float y, float groundY, int z, int direction)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        float randomSpreadX;
        final ZombiePiecePool pool = ZombiePiecePool.getInstance();

        final int tempSoundType = MathUtils.random(3, 6);
        int sign = 1;
        for (int i = 0; i < tempSoundType; i++)
        {
            randomSpreadX = 0f;
            if (direction > 0)
            {
                randomSpreadX = (int) (MathUtils.random(150, 300) * RGame.SCALE_FACTOR);
            }
            else if (direction < 0)
            {
                randomSpreadX = (int) (-MathUtils.random(150, 300) * RGame.SCALE_FACTOR);
            }

            final DebrisSprite spr = pool.obtainPieceByTexture(MathUtils.random(3, 7), 0);
            if (spr != null)
            {
                spr.setScale(MathUtils.random(1f, 1.2f));
                // The 0 to 500 jitter gives these pieces a wider spread than the 0 to 200 used for
                // the blood below.
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 24f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 500) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(350, 700) * RGame.SCALE_FACTOR), MathUtils.random(-180, 180),
                        groundY);
                sign = -sign;
            }

        }
        // Second stage, with no shufflePool use: plain blood pieces need no distinct rows.
        final int tempSoundTypes = MathUtils.random(3, 5);
        for (int i = 0; i < tempSoundTypes; i++)
        {
            randomSpreadX = 0f;
            if (direction > 0)
            {
                randomSpreadX = (int) (MathUtils.random(300, 450) * RGame.SCALE_FACTOR);
            }
            else if (direction < 0)
            {
                randomSpreadX = (int) (-MathUtils.random(300, 450) * RGame.SCALE_FACTOR);
            }

            final DebrisSprite spr = pool.obtainRedBloodPiece();
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.2f), MathUtils.random(1f, 1.25f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 24f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 200) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(300, 600) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }

        }
    }

    /**
     * Same steps as spawnMixedBurst, except that the textured pieces use ids 12 to 16.
     */
    public static void spawnMixedBurstAlt(float x, float y, float groundY, int z, int direction)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        float randomSpreadX;
        final ZombiePiecePool pool = ZombiePiecePool.getInstance();

        final int tempSoundType = MathUtils.random(3, 6);
        int sign = 1;
        for (int i = 0; i < tempSoundType; i++)
        {
            randomSpreadX = 0f;
            if (direction > 0)
            {
                randomSpreadX = (int) (MathUtils.random(150, 300) * RGame.SCALE_FACTOR);
            }
            else if (direction < 0)
            {
                randomSpreadX = (int) (-MathUtils.random(150, 300) * RGame.SCALE_FACTOR);
            }

            // Same id range that expIceBreak uses.
            final DebrisSprite spr = pool.obtainPieceByTexture(MathUtils.random(12, 16), 0);
            if (spr != null)
            {
                spr.setScale(MathUtils.random(1f, 1.2f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 24f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 500) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(350, 700) * RGame.SCALE_FACTOR), MathUtils.random(-180, 180),
                        groundY);
                sign = -sign;
            }

        }
        final int tempSoundTypes = MathUtils.random(3, 5);
        for (int i = 0; i < tempSoundTypes; i++)
        {
            randomSpreadX = 0f;
            if (direction > 0)
            {
                randomSpreadX = (int) (MathUtils.random(300, 450) * RGame.SCALE_FACTOR);
            }
            else if (direction < 0)
            {
                randomSpreadX = (int) (-MathUtils.random(300, 450) * RGame.SCALE_FACTOR);
            }

            final DebrisSprite spr = pool.obtainRedBloodPiece();
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.2f), MathUtils.random(1f, 1.25f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 24f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 200) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(300, 600) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }

        }
    }

    /**
     * Throws 4 to 6 red pieces, then 2 to 4 WEDGE_PART_PAIRS splats, both with a 200 to 300
     * directional spread; direction 0 gets the negative value.
     */
    public static void spawnWedges(float x, float y, float groundY, int z, int direction)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        float randomSpreadX;
        final ZombiePiecePool pool = ZombiePiecePool.getInstance();

        final int tempSoundType = MathUtils.random(4, 6);
        int sign = 1;
        for (int i = 0; i < tempSoundType; i++)
        {
            if (direction > 0)
            {
                randomSpreadX = MathUtils.random(200, 300);
            }
            else
            {
                randomSpreadX = -MathUtils.random(200, 300);
            }
            randomSpreadX *= RGame.SCALE_FACTOR;
            final DebrisSprite spr = pool.obtainRedBloodPiece();
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.2f), MathUtils.random(1f, 1.25f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 24f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 250) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(400, 700) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }

        }
        // Only rows 0 to 6 are candidates; 2 to 4 draws never exhaust them.
        shufflePool.clear();
        shufflePool.add(0);
        shufflePool.add(1);
        shufflePool.add(2);
        shufflePool.add(3);
        shufflePool.add(4);
        shufflePool.add(5);
        shufflePool.add(6);
        final int tempSoundTypes = MathUtils.random(2, 4);
        for (int i = 0; i < tempSoundTypes; i++)
        {
            if (direction > 0)
            {
                randomSpreadX = MathUtils.random(200, 300);
            }
            else
            {
                randomSpreadX = -MathUtils.random(200, 300);
            }
            randomSpreadX *= RGame.SCALE_FACTOR;

            final int index = shufflePool.removeIndex(MathUtils.random(0, shufflePool.size - 1));
            final DebrisSprite spr = pool.obtainRedSplatPiece(PARTICLE_REGIONS.get(WEDGE_PART_PAIRS[index][0]),
                    PARTICLE_REGIONS.get(WEDGE_PART_PAIRS[index][1]));
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.1f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 24f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 250) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(400, 700) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }
        }

    }

    /**
     * Throws 3 to 5 red pieces with small launch offsets and a 200 to 300 directional spread;
     * direction 0 gets the negative value.
     */
    public static void spawnSmallPuffs(float x, float y, float groundY, int z, int direction)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        float randomSpreadX;
        final ZombiePiecePool pool = ZombiePiecePool.getInstance();

        int sign = 1;
        // The result is discarded; the call only advances the random generator.
        MathUtils.random(1, 3);
        final int num = MathUtils.random(3, 5);
        for (int i = 0; i < num; i++)
        {
            if (direction > 0)
            {
                randomSpreadX = (int) (MathUtils.random(200, 300) * RGame.SCALE_FACTOR);
            }
            else
            {
                randomSpreadX = (int) (-MathUtils.random(200, 300) * RGame.SCALE_FACTOR);
            }

            final DebrisSprite spr = pool.obtainRedBloodPiece();
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.2f), MathUtils.random(1f, 1.25f));
                // At 6 times SCALE_FACTOR, these second and fourth launch arguments are the
                // smallest used for any throw in this class.
                spr.launch(x, 6f * RGame.SCALE_FACTOR, y, 6f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 150) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(300, 600) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }

        }
    }

    /**
     * Performs the same steps as spawnDebrisOffset: an offset-driven spread, 5 to 10 red pieces,
     * then 3 to 5 CHUNK splats. z is accepted but does not affect the pieces.
     */
    public static void spawnPuffs(float x, float y, float groundY, float randomOffsetX, int z)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        float randomSpreadX;
        final ZombiePiecePool pool = ZombiePiecePool.getInstance();

        final int tempSoundType = MathUtils.random(5, 10);
        int sign = 1;
        for (int i = 0; i < tempSoundType; i++)
        {
            randomSpreadX = MathUtils.random(0, 240) * RGame.SCALE_FACTOR;
            randomSpreadX += randomOffsetX;
            final DebrisSprite spr = pool.obtainRedBloodPiece();
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.2f), MathUtils.random(1f, 1.25f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 48 * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 250) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(400, 700) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }

        }
        shufflePool.clear();
        shufflePool.add(0);
        shufflePool.add(1);
        shufflePool.add(2);
        shufflePool.add(3);
        shufflePool.add(4);
        shufflePool.add(5);
        shufflePool.add(6);
        shufflePool.add(7);
        shufflePool.add(8);
        shufflePool.add(9);
        shufflePool.add(10);
        final int tempSoundTypes = MathUtils.random(3, 5);
        for (int i = 0; i < tempSoundTypes; i++)
        {
            randomSpreadX = MathUtils.random(0, 120) * RGame.SCALE_FACTOR;
            randomSpreadX += randomOffsetX;
            final int index = shufflePool.removeIndex(MathUtils.random(0, shufflePool.size - 1));
            final DebrisSprite spr = pool.obtainRedSplatPiece(PARTICLE_REGIONS.get(CHUNK_PART_PAIRS[index][0]),
                    PARTICLE_REGIONS.get(CHUNK_PART_PAIRS[index][1]));
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.1f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 24f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 250) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(400, 700) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }
        }

    }

    /**
     * Same steps as spawnSmallPuffs: 3 to 5 red pieces with 6-unit launch offsets.
     */
    public static void spawnSmallPuffsAlt(float x, float y, float groundY, int z, int direction)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        float randomSpreadX;
        final ZombiePiecePool pool = ZombiePiecePool.getInstance();

        int sign = 1;
        MathUtils.random(1, 3);
        final int num = MathUtils.random(3, 5);
        for (int i = 0; i < num; i++)
        {
            if (direction > 0)
            {
                randomSpreadX = (int) (MathUtils.random(200, 300) * RGame.SCALE_FACTOR);
            }
            else
            {
                randomSpreadX = (int) (-MathUtils.random(200, 300) * RGame.SCALE_FACTOR);
            }

            final DebrisSprite spr = pool.obtainRedBloodPiece();
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.2f), MathUtils.random(1f, 1.25f));
                spr.launch(x, 6f * RGame.SCALE_FACTOR, y, 6f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 150) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(300, 600) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }

        }
    }

    /**
     * Throws 5 to 10 red pieces, then 3 to 5 PUFF_PART_PAIRS splats. Direction 0 gets the negative
     * spread in both loops.
     */
    public static void spawnBloodBurst(float x, float y, float groundY, int z, int direction)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        float randomSpreadX;
        final ZombiePiecePool pool = ZombiePiecePool.getInstance();

        final int tempSoundType = MathUtils.random(5, 10);
        int sign = 1;
        for (int i = 0; i < tempSoundType; i++)
        {
            if (direction > 0)
            {
                randomSpreadX = MathUtils.random(300, 450);
            }
            else
            {
                randomSpreadX = -MathUtils.random(300, 450);
            }
            randomSpreadX *= RGame.SCALE_FACTOR;
            final DebrisSprite spr = pool.obtainRedBloodPiece();
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.2f), MathUtils.random(1f, 1.25f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 46f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 250) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(400, 600) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }

        }
        // Rows 0 to 8 cover the whole PUFF_PART_PAIRS table.
        shufflePool.clear();
        shufflePool.add(0);
        shufflePool.add(1);
        shufflePool.add(2);
        shufflePool.add(3);
        shufflePool.add(4);
        shufflePool.add(5);
        shufflePool.add(6);
        shufflePool.add(7);
        shufflePool.add(8);
        final int tempSoundTypes = MathUtils.random(3, 5);
        for (int i = 0; i < tempSoundTypes; i++)
        {
            if (direction > 0)
            {
                randomSpreadX = MathUtils.random(200, 350);
            }
            else
            {
                randomSpreadX = -MathUtils.random(200, 350);
            }
            randomSpreadX *= RGame.SCALE_FACTOR;

            final int index = shufflePool.removeIndex(MathUtils.random(0, shufflePool.size - 1));
            final DebrisSprite spr = pool.obtainRedSplatPiece(PARTICLE_REGIONS.get(PUFF_PART_PAIRS[index][0]),
                    PARTICLE_REGIONS.get(PUFF_PART_PAIRS[index][1]));
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.1f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 24f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 250) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(400, 700) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }
        }
    }

    /**
     * Offset-driven like spawnPuffs, but the splats come from PUFF_PART_PAIRS rows 0 to 8;
     * direction is not read.
     */
    public static void spawnPuffsAlt(float x, float y, float groundY, float randomOffsetX, int z, int direction)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        float randomSpreadX;
        final ZombiePiecePool pool = ZombiePiecePool.getInstance();

        final int tempSoundType = MathUtils.random(5, 10);
        int sign = 1;
        for (int i = 0; i < tempSoundType; i++)
        {
            randomSpreadX = MathUtils.random(0, 240) * RGame.SCALE_FACTOR;
            randomSpreadX += randomOffsetX;
            final DebrisSprite spr = pool.obtainRedBloodPiece();
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.2f), MathUtils.random(1f, 1.25f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 48 * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 250) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(400, 700) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }

        }
        shufflePool.clear();
        shufflePool.add(0);
        shufflePool.add(1);
        shufflePool.add(2);
        shufflePool.add(3);
        shufflePool.add(4);
        shufflePool.add(5);
        shufflePool.add(6);
        shufflePool.add(7);
        shufflePool.add(8);
        // 3 to 5 of 9 candidates, so the list never runs empty.
        final int tempSoundTypes = MathUtils.random(3, 5);
        for (int i = 0; i < tempSoundTypes; i++)
        {
            randomSpreadX = MathUtils.random(0, 120) * RGame.SCALE_FACTOR;
            randomSpreadX += randomOffsetX;
            final int index = shufflePool.removeIndex(MathUtils.random(0, shufflePool.size - 1));
            final DebrisSprite spr = pool.obtainRedSplatPiece(PARTICLE_REGIONS.get(PUFF_PART_PAIRS[index][0]),
                    PARTICLE_REGIONS.get(PUFF_PART_PAIRS[index][1]));
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.1f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 24f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 250) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(400, 700) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }

        }
    }

    /**
     * Like spawnDebrisBurst, but the splats come from PUFF_PART_PAIRS. The first loop keeps zero
     * spread for direction 0; the second gives it the negative 250 to 350 spread.
     */
    public static void spawnBloodBurstAlt(float x, float y, float groundY, int z, int direction)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        float randomSpreadX;
        final ZombiePiecePool pool = ZombiePiecePool.getInstance();

        final int tempSoundType = MathUtils.random(5, 10);
        int sign = 1;
        for (int i = 0; i < tempSoundType; i++)
        {
            randomSpreadX = 0f;
            if (direction > 0)
            {
                randomSpreadX = (int) (MathUtils.random(300, 450) * RGame.SCALE_FACTOR);
            }
            else if (direction < 0)
            {
                randomSpreadX = (int) (-MathUtils.random(300, 450) * RGame.SCALE_FACTOR);
            }
            final DebrisSprite spr = pool.obtainRedBloodPiece();
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.2f), MathUtils.random(1f, 1.25f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 48 * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 250) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(400, 700) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }

        }
        // Rows 0 to 8 of PUFF_PART_PAIRS.
        shufflePool.clear();
        shufflePool.add(0);
        shufflePool.add(1);
        shufflePool.add(2);
        shufflePool.add(3);
        shufflePool.add(4);
        shufflePool.add(5);
        shufflePool.add(6);
        shufflePool.add(7);
        shufflePool.add(8);
        final int tempSoundTypes = MathUtils.random(3, 5);
        for (int i = 0; i < tempSoundTypes; i++)
        {
            if (direction > 0)
            {
                randomSpreadX = MathUtils.random(250, 350);
            }
            else
            {
                randomSpreadX = -MathUtils.random(250, 350);
            }
            randomSpreadX *= RGame.SCALE_FACTOR;
            final int index = shufflePool.removeIndex(MathUtils.random(0, shufflePool.size - 1));
            final DebrisSprite spr = pool.obtainRedSplatPiece(PARTICLE_REGIONS.get(PUFF_PART_PAIRS[index][0]),
                    PARTICLE_REGIONS.get(PUFF_PART_PAIRS[index][1]));
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.1f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 24f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 250) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(400, 700) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }
        }
    }

    /**
     * Throws 4 to 6 red pieces, then 2 to 4 SPLASH splats. Each spread starts from direction, and
     * a positive randomOffsetX replaces it with a roll plus the offset: 0 to 240 scaled for blood,
     * 0 to 120 for splats.
     */
    public static void spawnSplashBurst(float x, float y, float groundY, float randomOffsetX, int z, int direction)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        float randomSpreadX;
        final ZombiePiecePool pool = ZombiePiecePool.getInstance();

        final int tempSoundType = MathUtils.random(4, 6);
        int sign = 1;
        for (int i = 0; i < tempSoundType; i++)
        {
            if (direction > 0)
            {
                randomSpreadX = MathUtils.random(200, 300);
            }
            else
            {
                randomSpreadX = -MathUtils.random(200, 300);
            }
            randomSpreadX *= RGame.SCALE_FACTOR;
            // Example: an offset of 50 with a roll of 100 at SCALE_FACTOR 1 gives 150 whatever the
            // direction; an offset of 0 keeps the 200 to 300 directional value.
            if (randomOffsetX > 0)
            {
                randomSpreadX = MathUtils.random(0, 240) * RGame.SCALE_FACTOR;
                randomSpreadX += randomOffsetX;
            }

            final DebrisSprite spr = pool.obtainRedBloodPiece();
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.2f), MathUtils.random(1f, 1.25f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 24f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 250) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(400, 700) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }

        }
        // Rows 0 to 4 cover the whole SPLASH table, and at most four are drawn.
        shufflePool.clear();
        shufflePool.add(0);
        shufflePool.add(1);
        shufflePool.add(2);
        shufflePool.add(3);
        shufflePool.add(4);
        final int tempSoundTypes = MathUtils.random(2, 4);
        for (int i = 0; i < tempSoundTypes; i++)
        {
            if (direction > 0)
            {
                randomSpreadX = MathUtils.random(200, 300);
            }
            else
            {
                randomSpreadX = -MathUtils.random(200, 300);
            }
            randomSpreadX *= RGame.SCALE_FACTOR;
            if (randomOffsetX > 0)
            {
                randomSpreadX = MathUtils.random(0, 120) * RGame.SCALE_FACTOR;
                randomSpreadX += randomOffsetX;
            }

            // The drawn row indexes SPLASH_PART_PAIRS, not CHUNK_PART_PAIRS.
            final int index = shufflePool.removeIndex(MathUtils.random(0, shufflePool.size - 1));
            final DebrisSprite spr = pool.obtainRedSplatPiece(PARTICLE_REGIONS.get(SPLASH_PART_PAIRS[index][0]),
                    PARTICLE_REGIONS.get(SPLASH_PART_PAIRS[index][1]));
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.1f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 24f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 250) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(400, 700) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }
        }
    }

    /**
     * Passes an offset of 0, so both loops use the directional spread.
     */
    public static void spawnSplashBurstDefault(float x, float y, float groundY, int z, int direction)
    {
        spawnSplashBurst(x, y, groundY, 0, z, direction);
    }

    /**
     * Same steps as spawnPuffsAlt, without the direction parameter: red spray, then PUFF splats,
     * all shifted by randomOffsetX.
     */
    public static void spawnPuffsThird(float x, float y, float groundY, float randomOffsetX, int z)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        float randomSpreadX;
        final ZombiePiecePool pool = ZombiePiecePool.getInstance();

        final int tempSoundType = MathUtils.random(5, 10);
        int sign = 1;
        for (int i = 0; i < tempSoundType; i++)
        {
            randomSpreadX = MathUtils.random(0, 240) * RGame.SCALE_FACTOR;
            randomSpreadX += randomOffsetX;
            final DebrisSprite spr = pool.obtainRedBloodPiece();
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.2f), MathUtils.random(1f, 1.25f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 48 * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 250) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(400, 700) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }

        }
        shufflePool.clear();
        shufflePool.add(0);
        shufflePool.add(1);
        shufflePool.add(2);
        shufflePool.add(3);
        shufflePool.add(4);
        shufflePool.add(5);
        shufflePool.add(6);
        shufflePool.add(7);
        shufflePool.add(8);
        final int tempSoundTypes = MathUtils.random(3, 5);
        for (int i = 0; i < tempSoundTypes; i++)
        {
            randomSpreadX = MathUtils.random(0, 120) * RGame.SCALE_FACTOR;
            randomSpreadX += randomOffsetX;
            final int index = shufflePool.removeIndex(MathUtils.random(0, shufflePool.size - 1));
            final DebrisSprite spr = pool.obtainRedSplatPiece(PARTICLE_REGIONS.get(PUFF_PART_PAIRS[index][0]),
                    PARTICLE_REGIONS.get(PUFF_PART_PAIRS[index][1]));
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.1f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 24f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 250) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(400, 700) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }
        }
    }

    /**
     * Like spawnMixedBurstAlt, but the second loop throws green blood pieces instead of red.
     */
    public static void spawnMixedBurstThird(float x, float y, float groundY, int z, int direction)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        float randomSpreadX;
        final ZombiePiecePool pool = ZombiePiecePool.getInstance();

        final int tempSoundType = MathUtils.random(3, 6);
        int sign = 1;
        for (int i = 0; i < tempSoundType; i++)
        {
            randomSpreadX = 0f;
            if (direction > 0)
            {
                randomSpreadX = (int) (MathUtils.random(150, 300) * RGame.SCALE_FACTOR);
            }
            else if (direction < 0)
            {
                randomSpreadX = (int) (-MathUtils.random(150, 300) * RGame.SCALE_FACTOR);
            }

            final DebrisSprite spr = pool.obtainPieceByTexture(MathUtils.random(12, 16), 0);
            if (spr != null)
            {
                spr.setScale(MathUtils.random(1f, 1.2f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 24f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 500) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(350, 700) * RGame.SCALE_FACTOR), MathUtils.random(-180, 180),
                        groundY);
                sign = -sign;
            }

        }
        final int tempSoundTypes = MathUtils.random(3, 5);
        for (int i = 0; i < tempSoundTypes; i++)
        {
            randomSpreadX = 0f;
            if (direction > 0)
            {
                randomSpreadX = (int) (MathUtils.random(300, 450) * RGame.SCALE_FACTOR);
            }
            else if (direction < 0)
            {
                randomSpreadX = (int) (-MathUtils.random(300, 450) * RGame.SCALE_FACTOR);
            }

            // The green pool is the only difference from spawnMixedBurstAlt's second loop.
            final DebrisSprite spr = pool.obtainGreenBloodPiece();
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.2f), MathUtils.random(1f, 1.25f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 24f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 200) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(300, 600) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }

        }
    }

    /**
     * Throws 5 to 10 green pieces with the same spread, jitter and speed ranges as spawnGush,
     * minus its discarded roll.
     */
    public static void spawnPuffsGreen(float x, float y, float groundY, int z, int direction)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        float randomSpreadX;
        final ZombiePiecePool pool = ZombiePiecePool.getInstance();

        int sign = 1;
        final int num = MathUtils.random(5, 10);
        for (int i = 0; i < num; i++)
        {
            randomSpreadX = 0f;
            if (direction > 0)
            {
                randomSpreadX = (int) (MathUtils.random(300, 450) * RGame.SCALE_FACTOR);
            }
            else if (direction < 0)
            {
                randomSpreadX = (int) (-MathUtils.random(300, 450) * RGame.SCALE_FACTOR);
            }

            final DebrisSprite spr = pool.obtainGreenBloodPiece();
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.2f), MathUtils.random(1f, 1.25f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 24f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 200) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(300, 600) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }

        }
    }

    /**
     * Green counterpart of spawnChunksNoOffset: 8 to 16 green pieces, then every GREEN_PART_PAIRS
     * row once in random order, with no directional spread.
     */
    public static void spawnBloodGreen(final float x, final float y, final float groundY, final int z)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        final ZombiePiecePool pool = ZombiePiecePool.getInstance();

        final int tempSoundType = MathUtils.random(8, 16);
        int sign = 1;
        for (int i = 0; i < tempSoundType; i++)
        {
            final DebrisSprite spr = pool.obtainGreenBloodPiece();
            if (spr != null)
            {
                spr.setScale(MathUtils.random(1f, 1.25f), MathUtils.random(1f, 1.25f));
                spr.launch(x, 30f * RGame.SCALE_FACTOR, y, 40 * RGame.SCALE_FACTOR, MathUtils.random(0, 300)
                        * sign * RGame.SCALE_FACTOR, (MathUtils.random(400, 700) * RGame.SCALE_FACTOR), 0,
                        groundY);
                sign = -sign;
            }

        }

        // Four candidates, one for each row of GREEN_PART_PAIRS.
        shufflePool.clear();
        shufflePool.add(0);
        shufflePool.add(1);
        shufflePool.add(2);
        shufflePool.add(3);
        // Size is captured first because removeIndex shrinks the list; testing i against the live
        // size would stop after two draws (i 0 with size 4, i 1 with size 3, then 2 < 2 fails).
        final int count = shufflePool.size;
        for (int i = 0; i < count; i++)
        {
            // When one row is left the roll is random(0, 0), so the last draw is fixed.
            final int index = shufflePool.removeIndex(MathUtils.random(0, shufflePool.size - 1));
            final DebrisSprite spr = pool.obtainGreenSplatPiece(PARTICLE_REGIONS.get(GREEN_PART_PAIRS[index][0]),
                    PARTICLE_REGIONS.get(GREEN_PART_PAIRS[index][1]));
            if (spr != null)
            {
                spr.setScale(MathUtils.random(1f, 1.25f));
                spr.launch(x, 30f * RGame.SCALE_FACTOR, y, 30 * RGame.SCALE_FACTOR, MathUtils.random(0, 300)
                        * sign * RGame.SCALE_FACTOR, (MathUtils.random(400, 700) * RGame.SCALE_FACTOR), 0,
                        groundY);
                sign = -sign;
            }

        }
    }

    /**
     * Throws 4 to 6 red pieces with a 200 to 300 directional spread (direction 0 gets the negative
     * value) after a discarded roll.
     */
    public static void spawnPuffsFourth(float x, float y, float groundY, int z, int direction)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        float randomSpreadX;
        final ZombiePiecePool pool = ZombiePiecePool.getInstance();

        int sign = 1;
        // The result is discarded; the call only advances the random generator.
        MathUtils.random(1, 3);
        final int num = MathUtils.random(4, 6);
        for (int i = 0; i < num; i++)
        {
            if (direction > 0)
            {
                randomSpreadX = MathUtils.random(200, 300);
            }
            else
            {
                randomSpreadX = -MathUtils.random(200, 300);
            }
            randomSpreadX *= RGame.SCALE_FACTOR;

            final DebrisSprite spr = pool.obtainRedBloodPiece();
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.2f), MathUtils.random(1f, 1.25f));
                spr.launch(x, 24f * RGame.SCALE_FACTOR, y, 24f * RGame.SCALE_FACTOR, randomSpreadX
                        + MathUtils.random(0, 150) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(300, 600) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }

        }
    }

    /**
     * Red spray plus a strongly tilted red puddle. randomOffsetX raises the piece count and is
     * also added to every piece's horizontal value.
     */
    public static void spawnAnimatedHit(float x, float y, float groundY, float randomOffsetX, int z, int direction)
    {
        if (!DebugFlags.isEffectsEnabled())
        {
            return;
        }
        float randomSpreadX;
        final ZombiePiecePool pool = ZombiePiecePool.getInstance();

        // 0 to 2 pieces normally; a positive offset changes it to 1 to 3, so at least one piece is
        // attempted.
        int tempSoundTypes = MathUtils.random(0, 2);
        if (randomOffsetX > 0)
        {
            tempSoundTypes = MathUtils.random(1, 3);
        }
        int sign = 1;
        for (int i = 0; i < tempSoundTypes; i++)
        {
            if (direction > 0)
            {
                randomSpreadX = MathUtils.random(200, 300);
            }
            else
            {
                randomSpreadX = -MathUtils.random(200, 300);
            }
            randomSpreadX *= RGame.SCALE_FACTOR;

            final DebrisSprite spr = pool.obtainRedBloodPiece();
            if (spr != null)
            {
                spr.setScale(MathUtils.random(0.9f, 1.2f), MathUtils.random(1f, 1.25f));
                // The offset is added on top of the directional spread here, whereas
                // spawnSplashBurst and spawnHelmetPieces replace the spread with it.
                spr.launch(x, 12f * RGame.SCALE_FACTOR, y, 12f * RGame.SCALE_FACTOR, randomOffsetX
                        + randomSpreadX + MathUtils.random(0, 150) * sign * RGame.SCALE_FACTOR,
                        (MathUtils.random(300, 600) * RGame.SCALE_FACTOR), 0, groundY);
                sign = -sign;
            }

        }
        TiledAnimatedSprite blood;
        float hitFaceX;
        final float hitFaceY;

        // Always the red puddle; this method has no green branch.
        blood = BloodEffectPool.getInstance().obtainBloodPuddle();

        // Set before getHeightScaled is read below, because the vertical centring depends on the
        // scaled height.
        blood.setScale(MathUtils.random(1.25f, 1.5f));

        // Tilt of 30 to 60 degrees, negative with the flip for a negative direction and positive
        // otherwise, so the puddle leans toward the throw.
        if (direction < 0)
        {
            blood.setRotation(-MathUtils.random(30, 60));
            blood.setFlippedHorizontal(true);
            // The shift here is a plain 10 units, not multiplied by SCALE_FACTOR, while the other
            // branch shifts by 70 scaled units.
            hitFaceX = x - (10f);
        }
        else
        {
            blood.setRotation(MathUtils.random(30, 60));
            blood.setFlippedHorizontal(false);
            hitFaceX = x - (70f * RGame.SCALE_FACTOR);
        }
        // Example: a scaled height of 80 puts the puddle at y - 40 before jitter.
        hitFaceY = y - (blood.getHeightScaled() * 0.5f);
        // The jitter here is -20 to 20 scaled units per axis, twice the range spawnHitFlash uses.
        blood.setPosition(hitFaceX + MathUtils.random(-20, 20) * RGame.SCALE_FACTOR, hitFaceY
                + MathUtils.random(-20, 20) * RGame.SCALE_FACTOR);

        // Played once at 100 ms per frame; the finish callback is what returns the puddle to
        // BloodEffectPool.
        blood.animate(100, false, new AnimatedSprite.IAnimationListener()
        {
            @Override
            public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount)
            {
            }

            @Override
            public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount)
            {
            }

            @Override
            public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex)
            {
            }

            @Override
            public void onAnimationFinished(AnimatedSprite pAnimatedSprite)
            {
                BloodEffectPool.getInstance().releasePuddle((TiledAnimatedSprite) pAnimatedSprite);
            }
        });
        // z + 1 keeps the puddle one layer above pieces on z.
        blood.setZIndex(z + 1);

    }
}
