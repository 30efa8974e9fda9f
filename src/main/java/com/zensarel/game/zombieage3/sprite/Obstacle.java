/*
 * Models one destructible obstacle on the battlefield, such as a crate, barrel, barrier, gas tank
 * or lucky slot, as a pooled sprite with health, a health bar child and a sibling ground shadow.
 * setType prepares a recycled instance, deriving blast mode, damage and range, shadow scale and
 * lucky-slot piece offsets, while setBounds, setVariant and setMaxHealth supply geometry, art
 * choice and health. Hits arrive through applyHit, either directly or deferred by setPendingDamage
 * until onManagedUpdate, or through the simpler takeDamage and forced fireHit paths. Lethal hits
 * show blasts, call the listener and may drop rewards; spawnDestroyEffects then scatters debris
 * and hands the sprite back to ObstaclePool. All geometry derives from the mBounds ellipse, and
 * onManagedUpdate also counts down the repair cooldown and heals the obstacle while the tracked
 * actor stands near it.
 */
package com.zensarel.game.zombieage3.sprite;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.actor.DepthSortable;
import com.zensarel.game.zombieage3.actor.GunnerActor;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.data.TaggedValue;
import com.zensarel.game.zombieage3.gui.HealthBar;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.multiplayer.MessageDispatcher;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.multiplayer.message.IntQuadFlagMessage;
import com.zensarel.game.zombieage3.pool.AchievementPopupPool;
import com.zensarel.game.zombieage3.pool.ExplosionPool;
import com.zensarel.game.zombieage3.pool.HammerPool;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.SpawnPool;
import com.zensarel.game.zombieage3.pool.TextAlertPool;
import com.zensarel.game.zombieage3.pool.ZombiePiecePool;
import com.zensarel.game.zombieage3.utils.QuestTracker;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import balance.ItemLogic;
import balance.RewardCalc;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.UncoloredSprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

/**
 * Instances are recycled through ObstaclePool, so per-use state has to be reset by setType,
 * setMaxHealth and the other setters before each reuse. getDepth supplies the DepthSortable value
 * from mZSpeed.
 */
public class Obstacle extends RegionSprite implements DepthSortable
{
    /**
     * Type codes stored in mType and returned by getID. setType, applyHit and spawnDestroyEffects
     * branch on these exact values, and spawnDestroyEffects has no case for TYPE_HIDDEN.
     */
    public static final int   TYPE_CRATE                = 0;
    public static final int   TYPE_FENCE                = 1;
    public static final int   TYPE_TIRES                = 2;
    public static final int   TYPE_CAR                  = 3;
    public static final int   TYPE_BOX                  = 4;
    public static final int   TYPE_BOX_STACK            = 5;
    public static final int   TYPE_TRASH_CAN            = 6;
    public static final int   TYPE_EXPLOSIVE_BARREL     = 7;
    public static final int   TYPE_EXPLOSIVE_DRUM       = 8;
    public static final int   TYPE_FREEZE_BARREL        = 9;
    public static final int   TYPE_BURN_BARREL          = 10;
    public static final int   TYPE_BARRIER              = 11;
    public static final int   TYPE_GAS_TANK             = 12;
    public static final int   TYPE_LUCKY_SLOT           = 13;
    public static final int   TYPE_HIDDEN               = 14;
    /**
     * Effect chosen on a lethal hit. setType gives MODE_EXPLODE, MODE_FREEZE or MODE_BURN to the
     * barrel-like types and MODE_NONE to the rest, and applyHit picks the visual and the onExplode
     * arguments by mode.
     */
    public static final int   MODE_NONE                 = 0;
    public static final int   MODE_EXPLODE              = 1;
    public static final int   MODE_FREEZE               = 2;
    public static final int   MODE_BURN                 = 3;
    public static final int   VARIANT_TOP               = 0;
    public static final int   VARIANT_LEFT              = 1;
    public static final int   VARIANT_RIGHT             = 2;
    public static final int   VARIANT_GLOW              = 3;
    public static final float ANCHOR_RATIO     = 0.5f;
    /**
     * Ground Y of six lanes, filled by initLanes; LANE_X is not assigned in this class.
     */
    public static int[]       LANE_Y;
    public static int[]       LANE_X;
    public static final int   STATE_IDLE       = 0;
    public static final int   STATE_DAMAGED    = 1;
    public static final int   STATE_DESTROYED  = 2;
    /**
     * The default ellipse comes from the texture size at construction: centered horizontally,
     * ground point on the bottom edge, radius X half the width, radius Y zero, no flip shift.
     * setBounds replaces the whole array.
     */
    private float[]           mBounds          = { getWidth() * 0.5f, getHeight(), getWidth() * 0.5f, 0, 0 };
    // bounds[0], bounds[1] : center offset x, y
    // bounds[2], bounds[3] : radius x, y
    // bounds[4] : center x shift when flipped horizontally
    private float[]           mBoundsBuffer    = new float[4];
    /**
     * Extra X added to every center and hit-box calculation while flipped; setFlippedHorizontal
     * copies it from mBounds[4].
     */
    private float             mFlipXDiff       = 0;
    /**
     * Can drop below zero, because applyHit subtracts the full damage without clamping, so a
     * lethal hit leaves it negative.
     */
    private int               mHealth;
    private int               mMaxHealth;
    /**
     * A child of this sprite, hidden at first and reset to a full ratio by setType; updateTexture
     * feeds it the health ratio.
     */
    private HealthBar         mHealthBar       = new HealthBar(RGame.vbo);
    private int               mSpawnIndex;
    /**
     * Value that getDepth reports; update keeps it at the whole-second part of its argument, never
     * below 10.
     */
    private int               mZSpeed;
    /**
     * When a barrier dies, every barrier in ObstaclePool's barrier list with the same group is
     * activated, and those in later lanes have their z index moved.
     */
    private int               mGroup;
    private int               mLane;
    private boolean           mDestroyed;
    /**
     * fireHit and fireHitSilent zero health and show effects only when repairable or collidable is
     * set; applyHit rolls break rewards only for repairable obstacles.
     */
    private boolean           mRepairable;
    private boolean           mCollidable;
    /**
     * After setType this is false only for TYPE_HIDDEN; a destroyed barrier sets it to true on
     * every barrier of its group.
     */
    private boolean           mActive;
    private int               mType;
    private int               mVariant;
    /**
     * Sent as the first value of the multiplayer hit message in applyHit.
     */
    private int               mRewardId;
    /**
     * Hammer borrowed from HammerPool during proximity repair; each path that drops the reference
     * hands it back to the pool first.
     */
    private SwingSprite       mRepairIcon;
    /**
     * attachTo attaches the shadow to the parent as a sibling, not as a child, so setPosition has
     * to move it by hand.
     */
    private UncoloredSprite   mShadowSprite    = new UncoloredSprite(0, 0, TextureCache.getRegion("shadow3.png"), RGame.vbo);
    private int               mMode;
    /**
     * Blast damage and radius passed to the listener's onExplode; setType derives both from the
     * type and sets them to zero for plain obstacles.
     */
    private int               mDamageAmount;
    private int               mRange;
    /**
     * Seconds left after repair during which takeDamage ignores hits and applyHit drops them.
     * onManagedUpdate counts it down.
     */
    private float             mCooldownTime;
    /**
     * Seconds of standing near the obstacle for each health gain during bonus repair.
     */
    private float             mRepairInterval  = 0.5f;
    /**
     * Actor whose position and liveness drive bonus repair in onManagedUpdate.
     */
    private GunnerActor       mZombie;
    /**
     * Receives onExplode for blasts and onHitObstacle for gas tanks. When it is null, no blast
     * damage is dispatched, and gas tanks and lucky slots other than variant 5 show no explosion.
     */
    private RocketSprite.RocketListener mListener;
    /**
     * There are six fixed slots of coin drop offsets. setType writes one slot per piece, so
     * mPieceNumber must stay at six or below. The random range 3 to 6 fits; the stage-driven count
     * is capped at the slot count.
     */
    private float[][]         mPieceRects      = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
    /**
     * Collects seconds toward the next repair tick. It is not cleared on walking away, so a
     * partial interval carries over to the next visit.
     */
    private float             mTimerRepair;
    //LUCKY SLOT
    private int               mBreakPhase;
    /**
     * Next unused slot of mPieceRects; pieces are thrown in slot order, and the index never passes
     * mPieceNumber.
     */
    private int               mPieceIndex;
    /**
     * Count of lucky-slot pieces chosen by setType, from 2 to 6.
     */
    private int               mPieceNumber;

    /**
     * When enabled, proximity repair adds mBonusHealthConstant each interval; setBonusEnabled sets
     * both fields.
     */
    private boolean           mBonusEnabled;
    private int               mBonusHealthConstant;
    private float             mSoundTimer;
    /**
     * One deferred hit, applied on the next managed update. A second setPendingDamage call before
     * then replaces the stored hit rather than adding to it.
     */
    private int               mPendingDamage;
    /**
     * Passed to applyHit as its critical flag.
     */
    private boolean           mPendingIsServer;
    private int               mPendingHitSide;
    private boolean           mPendingSilent;
    /**
     * Neither the update nor setType clears it, but it is only read together with a positive
     * mPendingDamage.
     */
    private int               mPendingTargetId;

    /**
     * Starts at the origin. The health bar becomes a child here so it follows the sprite, while
     * the shadow waits for attachTo.
     */
    public Obstacle(ITextureRegion region)
    {
        super(0, 0, region, RGame.vbo);

        attachChild(mHealthBar);
        mHealthBar.setVisible(false);
    }

    /**
     * Launches numPieces plus up to two extra chunks from ZombiePiecePool, textured
     * piece_<barrelId><n>.png. The first numPieces chunks use n from 1 to numPieces, and the
     * extras reuse a random n from 1 to numPieces - 1; barrelId 10 with 5 pieces gives
     * piece_101.png to piece_105.png, then up to two repeats among 101 to 104. Null chunks are
     * skipped, and a chunk whose texture lookup is null is neither set up nor launched.
     */
    private void spawnDebris(int barrelId, int numPieces, int side, float rotationSpeed)
    {
        int numChunks = numPieces + MathUtils.random(0, 2);
        int direction = 1;
        float offsetX = 0;
        for (int i = 1; i <= numChunks; i++)
        {
            DebrisSprite chunk = ZombiePiecePool.getInstance().obtainPiece(0);
            if (chunk != null)
            {                
                // Positive side rolls a push of 100 to 250 and negative side the same negated,
                // rolled fresh for each chunk. Side zero leaves offsetX at 0, which selects the
                // first launch form below.
                if(side > 0)
                {
                    offsetX = MathUtils.random(100, 250);
                }
                else if(side < 0)
                {
                    offsetX = -MathUtils.random(100, 250);
                }
                ITextureRegion region = null;
                if(i <= numPieces)
                {
                     region = TextureCache
                            .getRegion(TextUtils.format("piece_%d%d.png", barrelId, i));
                }
                else
                {
                    region = TextureCache
                            .getRegion(TextUtils.format("piece_%d%d.png", barrelId, MathUtils.random(1, numPieces - 1)));
                }

                if (region != null)
                {
                    chunk.setTextureRegion(region);
                    chunk.setZIndex(mZIndex);
                    float centerX = getCenterX();
                    float startY = getY() + getHeight() * 0.4f;
                    // Distance from the launch height down to the obstacle's ground line. With y
                    // 0, height 100 and mBounds[1] 100, startY is 40 and targetY is 60.
                    float targetY = getY() + mBounds[1] - startY;
                    // The two launch calls differ only in the fifth argument: rotationSpeed plus
                    // either a random 0 to 350, or offsetX plus a random 0 to 250, signed by
                    // direction and scaled. The sixth argument rises by 50 per chunk index, with
                    // jitter of -25 to 75.
                    if (offsetX == 0)
                    {
                        chunk.launch(centerX, RGame.SCALE_FACTOR * 12, startY, RGame.SCALE_FACTOR * 12, rotationSpeed + RGame.SCALE_FACTOR * MathUtils.random(0, 350) * direction, RGame.SCALE_FACTOR * (400 + i * 50 + MathUtils.random(-25, 75)), 0, targetY);
                    }
                    else
                    {
                        chunk.launch(centerX, RGame.SCALE_FACTOR * 12, startY, RGame.SCALE_FACTOR * 12, rotationSpeed + RGame.SCALE_FACTOR * (offsetX + RGame.SCALE_FACTOR * MathUtils.random(0, 250) * direction), RGame.SCALE_FACTOR * (400 + i * 50 + MathUtils.random(-25, 75)), 0, targetY);
                    }
                    // Flips the sign of the random term for the next chunk; it only flips when
                    // this chunk was launched.
                    direction *= -1;
                }
            }
        }
    }

    /**
     * Works like spawnDebris without the spin term. Indexes 1 to 3 become type 2 chunks with a
     * piece_<id><n>_1.png texture and the plain texture as primary region, indexes above 3 use
     * only the plain texture, and extras reuse a random index from 1 to 3. Each launched chunk has
     * auto-recycle turned off.
     */
    private void spawnFragments(int barrelId, int numPieces, int side)
    {
        int numChunks = numPieces + MathUtils.random(0, 2);
        int pieceIndex;
        ITextureRegion region;
        
        int direction = 1;
        float offsetX = 0;
        float centerX = getCenterX();
                   
        for (int i = 1; i <= numChunks; i++)
        {
            DebrisSprite chunk = ZombiePiecePool.getInstance().obtainPiece(0);
            if (chunk != null)
            {
                if(side > 0)
                {
                    offsetX = MathUtils.random(100, 250);
                }
                else if(side < 0)
                {
                    offsetX = -MathUtils.random(100, 250);
                }
                pieceIndex = i <= numPieces ? i : MathUtils.random(1, 3);
                region = null;
                if (pieceIndex <= 3)
                {
                    chunk.setType(2);
                    region = TextureCache.getRegion(TextUtils.format("piece_%d%d_1.png", barrelId, pieceIndex));
                    chunk.setPrimaryRegion(TextureCache.getRegion(TextUtils.format("piece_%d%d.png", barrelId, pieceIndex)));
                }
                else
                {
                    region = TextureCache.getRegion(TextUtils.format("piece_%d%d.png", barrelId, pieceIndex));
                }

                if (region != null)
                {
                    chunk.setTextureRegion(region);
                    chunk.setZIndex(mZIndex);
                    
                    float startY = getY() + getHeight() * 0.4f;
                    float targetY = getY() + mBounds[1] - startY;
                    if (offsetX == 0)
                    {
                        chunk.launch(centerX, RGame.SCALE_FACTOR * 12, startY, RGame.SCALE_FACTOR * 12, RGame.SCALE_FACTOR * MathUtils.random(0, 350) * direction, RGame.SCALE_FACTOR * (400 + i * 50 + MathUtils.random(-25, 75)), 0, targetY);
                    }
                    else
                    {
                        chunk.launch(centerX, RGame.SCALE_FACTOR * 12, startY, RGame.SCALE_FACTOR * 12, RGame.SCALE_FACTOR * (offsetX + RGame.SCALE_FACTOR * MathUtils.random(0, 250) * direction), RGame.SCALE_FACTOR * (400 + i * 50 + MathUtils.random(-25, 75)), 0, targetY);
                    }
                    direction *= -1;
                    chunk.setAutoRecycle(false);
                }
            }
        }
    }

    /**
     * Called for each critical hit in applyHit; its only action is QuestTracker.onLevelUp.
     */
    private void playHitSound()
    {
        QuestTracker.onLevelUp();
    }

    /**
     * Must run after RGame.SCALE_FACTOR and CAMERA_HEIGHT are set. It scales six base lane heights
     * and then adds camera height minus 640 when the scale factor equals 1.33f exactly, or minus
     * 320 at any other scale. For example, scale 1 with camera height 480 gives a shift of 160, so
     * the first lane lands at 400.
     */
    public static void initLanes()
    {
        LANE_Y = new int[] { (int) (240 * RGame.SCALE_FACTOR), (int) (284 * RGame.SCALE_FACTOR), (int) (328 * RGame.SCALE_FACTOR), (int) (372 * RGame.SCALE_FACTOR), (int) (406 * RGame.SCALE_FACTOR), (int) (450 * RGame.SCALE_FACTOR) };

        int offsetY = (int) (RGame.CAMERA_HEIGHT - (RGame.SCALE_FACTOR == 1.33f ? 1 : 0.5f) * 640);
        for (int i = 0; i < LANE_Y.length; i++)
        {
            LANE_Y[i] += offsetY;
        }
    }

    @Override
    public void setTextureRegion(ITextureRegion pTextureRegion)
    {
        super.setTextureRegion(pTextureRegion);
    }

    /**
     * Adds the shadow to the parent before this sprite, as its sibling, and fixes the shadow's z
     * index at 10.
     */
    public void attachTo(IEntity entity)
    {
        entity.attachChild(mShadowSprite);
        mShadowSprite.setZIndex(10);
        entity.attachChild(this);

    }

    /**
     * Treats the obstacle as a vertical segment through its center, spanning center Y plus or
     * minus the larger of 20 scaled units and radius Y, extended by extraY at each end. It tests
     * that segment against the one from (lastXMin, lastYMin) to (lastXMax, lastYMax); radius Y 8
     * at scale 1 with extraY 5 spans 25 above and below the center.
     */
    public boolean hitsRect(float lastXMin, float lastYMin, float lastXMax, float lastYMax, float extraY)
    {
        float centerX = getCenterX();

        return TimeUtils.segmentsIntersect(lastXMin, lastYMin, lastXMax, lastYMax, centerX, getCenterY() - Math.max(RGame.SCALE_FACTOR * 20, mBounds[3]) - extraY, centerX, getCenterY() + Math.max(RGame.SCALE_FACTOR * 20, mBounds[3]) + extraY);
    }

    public int getSpawnIndex()
    {
        return mSpawnIndex;
    }

    public int getGroup()
    {
        return mGroup;
    }

    public int getLane()
    {
        return mLane;
    }

    /**
     * Returns the shared mBoundsBuffer holding world center X with the flip shift, center Y,
     * radius X and radius Y. The next getBounds or getHitBox call overwrites it, and getHitBox
     * writes a different layout into the same array, so copy the values first.
     */
    public float[] getBounds()
    {
        mBoundsBuffer[0] = (mBounds[0] + mX + mFlipXDiff);
        mBoundsBuffer[1] = (mBounds[1] + mY);
        mBoundsBuffer[2] = mBounds[2];
        mBoundsBuffer[3] = mBounds[3];
        return mBoundsBuffer;
    }

    public boolean isActive()
    {
        return mActive;
    }

    public int getMode()
    {
        return mMode;
    }

    public int getHealth()
    {
        return mHealth;
    }

    public float getRadiusY()
    {
        return mBounds[3];
    }

    /**
     * Ground Y of the hit ellipse in world space; unlike getCenterX it has no flip term.
     */
    public float getCenterY()
    {
        return (mBounds[1] + mY);
    }

    public float getRadiusX()
    {
        return mBounds[2];
    }

    /**
     * Forced destruction. Health is zeroed and a blast or smoke is shown only when the obstacle is
     * repairable or collidable, but spawnDestroyEffects runs either way, so each type it handles
     * goes back to the pool regardless. barrelId reaches onExplode as the target id, and the
     * result is always 0.
     */
    public int fireHit(float offset, int barrelId)
    {
        if (isRepairable() || isCollidable())
        {
            mHealth = 0;
            updateTexture(true);

            // Any non-zero mode with a listener gets a delayed blast and plain area damage; freeze
            // and burn modes are not told apart here as they are in applyHit.
            if (mMode != 0 && mListener != null)
            {
                ExplosionPool.getInstance().obtainDelayedExplosion(true, 1.25f, mX + mBounds[0], mY + mBounds[1], mZIndex + 1);
                mListener.onExplode(mDamageAmount, 0, getCenterX(), getCenterY(), mRange, 0, 0, true, barrelId, 3);
            }
            else
            {
                ExplosionPool.getInstance().obtainSmokeWithDefaultScale(0, 1, mX + mBounds[0], mY + mBounds[1], offset, mZIndex, false);
                SoundManager.playSound(42);
            }
        }
        spawnDestroyEffects(-1, offset);
        return 0;
    }

    /**
     * Takes the same steps as fireHit, effects and sound included; the only difference is that
     * onExplode receives a fixed 3 as the target id.
     */
    public int fireHitSilent(float offset)
    {
        if (isRepairable() || isCollidable())
        {
            mHealth = 0;
            updateTexture(true);

            if (mMode != 0 && mListener != null)
            {
                ExplosionPool.getInstance().obtainDelayedExplosion(true, 1.25f, mX + mBounds[0], mY + mBounds[1], mZIndex + 1);
                mListener.onExplode(mDamageAmount, 0, getCenterX(), getCenterY(), mRange, 0, 0, true, 3, 3);
            }
            else
            {
                ExplosionPool.getInstance().obtainSmokeWithDefaultScale(0, 1, mX + mBounds[0], mY + mBounds[1], offset, mZIndex, false);
                SoundManager.playSound(42);
            }
        }
        spawnDestroyEffects(-1, offset);
        return 0;
    }

    public float getCenterX()
    {
        return mBounds[0] + mX + mFlipXDiff;
    }

    public int getRewardId()
    {
        return mRewardId;
    }

    public int getMaxHealth()
    {
        return mMaxHealth;
    }

    /**
     * The simpler lethal path. It is ignored during the repair cooldown or once health is zero or
     * below. Unlike applyHit it sends no network message, rolls no reward, throws no lucky-slot
     * pieces and never calls the listener, so its blasts are visual only.
     */
    public void takeDamage(int amount, int damageAmount, int hitSide, boolean ignoreSideEffect, int spawnIndex)
    {
        if (mCooldownTime > 0)
            return;

        if (mHealth <= 0)
            return;

        mHealth -= amount;
        updateTexture(true);

        if (mHealth <= 0)
        {
            mDestroyed = true;
            // Gas tanks, and lucky slots other than variant 5, show a delayed blast only when a
            // listener is set. Variant 5 shows poison smoke with the flip flag true when hitSide
            // is zero or negative, and barriers explode unless ignoreSideEffect is set.
            if (mType == TYPE_GAS_TANK || mType == TYPE_LUCKY_SLOT || mType == TYPE_BARRIER)
            {
                if (mType == TYPE_GAS_TANK)
                {
                    if (mListener != null)
                    {
                        ExplosionPool.getInstance().obtainDelayedExplosion(true, 1.5f, mX + mBounds[0], mY + mBounds[1], mZIndex + 1);
                    }
                }
                else if (mType == TYPE_LUCKY_SLOT)
                {
                    if (mVariant == 5)
                    {
                        ExplosionPool.getInstance().obtainPoisonSmokeScaled(mX + mBounds[0], mY + mBounds[1], mZIndex, hitSide <= 0);
                    }
                    else
                    {
                        if (mListener != null)
                        {
                            ExplosionPool.getInstance().obtainDelayedExplosion(true, 1.25f, mX + mBounds[0], mY + mBounds[1], mZIndex + 1);
                        }
                    }
                }
                else
                {
                    if (!ignoreSideEffect)
                    {
                        ExplosionPool.getInstance().obtainExplosionAtDefaultScale(0, mX + mBounds[0], mY + mBounds[1], mZIndex, hitSide <= 0);
                    }
                    SoundManager.playSound(42);
                }
            }
            else
            {
                if (mMode != 0 && mListener != null)
                {
                    ExplosionPool.getInstance().obtainDelayedExplosion(true, 1.25f, mX + mBounds[0], mY + mBounds[1], mZIndex + 1);
                }
                else
                {
                    if (!ignoreSideEffect)
                    {
                        ExplosionPool.getInstance().obtainExplosionAtDefaultScale(0, mX + mBounds[0], mY + mBounds[1], mZIndex, hitSide <= 0);
                    }
                    SoundManager.playSound(42);
                }
            }

            // For every type except TYPE_HIDDEN this frees the sprite to ObstaclePool, so nothing
            // after it should use the obstacle.
            onDestroyed(hitSide);
        }
    }

    /**
     * Stores a hit for the next onManagedUpdate, which applies it with applyHit after the repair
     * step; critical becomes applyHit's critical flag, and only damage above zero is applied.
     */
    public void setPendingDamage(int damage, boolean critical, int hitSide, boolean silent, int targetId)
    {
        mPendingDamage = damage;
        mPendingIsServer = critical;
        mPendingHitSide = hitSide;
        mPendingSilent = silent;
        mPendingTargetId = targetId;
    }

    // returns the damage left over after the obstacle's health, or -1 when this hit destroyed it
    public int applyHit(int damage, boolean critical, int hitSide, boolean silent, int targetId)
    {
        // During repair cooldown the hit is dropped entirely: no message, flash or damage. The
        // result is the negative of current health rather than an overflow.
        if (mCooldownTime > 0)
            return -mHealth;

        // Mirrors the hit to the other peer when sendTarget is non-zero, carrying the damage
        // before any critical multiplier and the health from before this hit.
        if (damage > 0 && MultiplayerConstants.sendTarget != 0)
        {
            IntQuadFlagMessage message = (IntQuadFlagMessage) MessageDispatcher.getInstance().createMessage((byte) 15);
            message.setValues(mRewardId, damage, mHealth, hitSide, silent);
            MessageDispatcher.getInstance().sendMessage(message);
        }

        // Critical hits multiply damage by GameData.getCritStat before the overflow and health
        // change. The multiplied number is shown in red above the obstacle, so 40 damage with a
        // crit stat of 3 shows and deals 120.
        if (critical)
        {
            damage = GameData.getCritStat() * damage;
            TextAlertPool.getInstance().obtainText(2, TimeUtils.formatWithCommas(damage), mX + mBounds[0], mY - RGame.SCALE_FACTOR * 9).setColor(1f, 0f, 0f);
            playHitSound();
        }

        // Overflow is the damage beyond current health, floored at zero: 50 damage on 30 health
        // gives 20, and 20 on 30 gives 0. A lethal hit still returns -1 instead of this value.
        int overflow = damage - mHealth;
        if (overflow <= 0)
        {
            overflow = 0;
        }
        mHealth -= damage;
        updateTexture(true);

        // Zero or negative damage skips all destruction and lucky-slot logic but still flashes and
        // pulses below.
        if (damage > 0)
        {
            if (mHealth <= 0)
            {
                // QuestTracker gets a flag that marks gas tanks. The branches below split plain
                // obstacles (including barrels), gas tanks, lucky slots and barriers, and only the
                // plain branch rolls rewards.
                QuestTracker.onObstacleDestroyed(mType == TYPE_GAS_TANK);
                mDestroyed = true;
                if (mType != TYPE_GAS_TANK && mType != TYPE_LUCKY_SLOT && mType != TYPE_BARRIER)
                {
                    // Rewards drop only from repairable obstacles outside no-drop missions. A null
                    // roll can still drop a frame-2 sprite, two times in three, when the current
                    // handler's ID is 101.
                    if (mRepairable && !Mission.isNoDropMode(MissionManager.getInstance().getCurrentHandler().getStage()))
                    {
                        TaggedValue reward = RewardCalc.rollBreakReward();
                        if (reward != null)
                        {
                            // Reward id 2 scatters ground sprites instead of calling spawnCoin
                            // once.
                            if (reward.getId() == 2)
                            {
                                // Drops sit on a flattened ring, with Y halved, whose radius grows
                                // with the count: up to 1 uses 0 to 15, up to 3 uses 30 to 60, up
                                // to 5 uses 45 to 90, and more uses 45 to 105, all scaled. Each
                                // drop advances 360/count degrees from a random start with ±10
                                // degrees of jitter.
                                float count = ItemLogic.calcCoinDropCount();
                                float angleStep = 360.0f / count;
                                float angle = MathUtils.random(0, 360);
                                float originX = mX + mBounds[0];
                                float originY = mY + mBounds[1];
                                float minRadius;
                                float maxRadius;
                                if (count <= 1)
                                {
                                    minRadius = 0;
                                    maxRadius = 15;
                                }
                                else if (count <= 3)
                                {
                                    minRadius = 30;
                                    maxRadius = 60;
                                }
                                else
                                {
                                    maxRadius = count <= 5 ? 90 : 105;
                                    minRadius = 45;
                                }
                                // Two to five drops all go on the ring. Exactly one, or six and
                                // more, put count - 1 on the ring and the last one near the
                                // origin; 4 drops land about 90 degrees apart, while 1 drop skips
                                // the loop and lands within 15 by 7.5 scaled units of the origin.
                                if (count != 1 && !(count >= 6))
                                {
                                    for (int i = 0; i < count; i++)
                                    {
                                        float radius = MathUtils.random(minRadius, maxRadius) * RGame.SCALE_FACTOR;
                                        float dropAngle = MathUtils.random(-10, 10) + angle;
                                        float dropX = originX + MathUtils.cosDeg(dropAngle) * radius;
                                        float dropY = radius * MathUtils.sinDeg(dropAngle) * 0.5f + originY;
                                        angle += angleStep;
                                        SpawnPool.getInstance().spawnGroundSprite(dropX, dropY, MathUtils.random(0f, 0.2f));
                                    }
                                }
                                else
                                {
                                    for (int i = 1; i < count; i++)
                                    {
                                        float radius = MathUtils.random(minRadius, maxRadius) * RGame.SCALE_FACTOR;
                                        float dropAngle = MathUtils.random(-10, 10) + angle;
                                        float dropX = MathUtils.cosDeg(dropAngle) * radius + originX;
                                        float dropY = radius * MathUtils.sinDeg(dropAngle) * 0.5f + originY;
                                        angle += angleStep;
                                        SpawnPool.getInstance().spawnGroundSprite(dropX, dropY, MathUtils.random(0f, 0.2f));
                                    }
                                    float dropX = originX + MathUtils.random(0f, RGame.SCALE_FACTOR * 15);
                                    float dropY = originY + MathUtils.random(0f, RGame.SCALE_FACTOR * 7.5f);
                                    SpawnPool.getInstance().spawnGroundSprite(dropX, dropY, MathUtils.random(0f, 0.2f));
                                }
                            }
                            else if (reward.getData() != null)
                            {
                                SpawnPool spawnPool = SpawnPool.getInstance();
                                int rewardType = reward.getId();
                                Object value = reward.getData();
                                spawnPool.spawnCoin(rewardType, value, mX + mBounds[0], mY + mBounds[1]);
                            }
                            else
                            {
                                SpawnPool spawnPool = SpawnPool.getInstance();
                                int rewardType = reward.getId();
                                Integer value = reward.getCount();
                                spawnPool.spawnCoin(rewardType, value, mX + mBounds[0], mY + mBounds[1]);
                            }
                        }
                        else if (MissionManager.getInstance().getCurrentHandler().getID() == 101 && MathUtils.random(0, 2) > 0)
                        {
                            SpawnPool.getInstance().spawnSpriteWithFrame(2, mX + mBounds[0], mY + mBounds[1], MathUtils.random(0.1f, 0.2f)).setZIndex((int) (mY + mBounds[1]));
                        }
                    }

                    // Freeze and burn barrels pass GameData's freeze duration or burn damage into
                    // onExplode along with mDamageAmount and mRange, and burn uses poison smoke
                    // instead of the delayed blast. These effects take a z index one above the
                    // ground Y.
                    if (mMode != 0 && mListener != null)
                    {
                        if (mMode == MODE_FREEZE)
                        {
                            ExplosionPool.getInstance().obtainDelayedExplosion(true, 1.25f, mX + mBounds[0], mY + mBounds[1], (int) (getCenterY() + 1));
                            mListener.onExplode(mDamageAmount, 0, getCenterX(), getCenterY(), mRange, 0, GameData.getFreezeDuration(), true, targetId, 3);
                        }
                        else if (mMode == MODE_BURN)
                        {
                            ExplosionPool.getInstance().obtainPoisonSmokeScaled(mX + mBounds[0], mY + mBounds[1], (int) (getCenterY() + 1), hitSide <= 0);
                            mListener.onExplode(mDamageAmount, 0, getCenterX(), getCenterY(), mRange, GameData.getBurnDamage(), 0, true, targetId, 3);
                        }
                        else
                        {
                            ExplosionPool.getInstance().obtainDelayedExplosion(true, 1.25f, mX + mBounds[0], mY + mBounds[1], (int) (getCenterY() + 1));
                            mListener.onExplode(mDamageAmount, 0, getCenterX(), getCenterY(), mRange, 0, 0, true, targetId, 3);
                        }
                    }
                    else
                    {
                        // Without a mode or a listener, silent suppresses only the explosion; the
                        // sound still plays.
                        if (!silent)
                        {
                            ExplosionPool.getInstance().obtainExplosionAtDefaultScale(0, mX + mBounds[0], mY + mBounds[1], mZIndex, hitSide <= 0);
                        }
                        SoundManager.playSound(42);
                    }
                }
                else if (mType == TYPE_GAS_TANK)
                {
                    // Gas tanks also report onHitObstacle, but only when a listener is set;
                    // without one they show nothing here.
                    if (mListener != null)
                    {
                        Logger.info("SObstacles::getShotWithoutDelay() - mZIndex + 1 = ", mZIndex + 1);
                        ExplosionPool.getInstance().obtainDelayedExplosion(true, 1.5f, mX + mBounds[0], mY + mBounds[1], (int) (getCenterY() + 1));
                        mListener.onExplode(mDamageAmount, 0, getCenterX(), getCenterY(), mRange, 0, 0, true, targetId, 3);
                        mListener.onHitObstacle(this);
                    }
                }
                else if (mType == TYPE_LUCKY_SLOT)
                {
                    if (mVariant == 5)
                    {
                        ExplosionPool.getInstance().obtainPoisonSmokeScaled(getCenterX(), getCenterY(), (int) (getCenterY() + 1), hitSide <= 0);
                    }
                    else if (mListener != null)
                    {
                        ExplosionPool.getInstance().obtainDelayedExplosion(true, 1.25f, mX + mBounds[0], mY + mBounds[1], (int) (getCenterY() + 1));
                        mListener.onExplode(mDamageAmount, 0, getCenterX(), getCenterY(), mRange, 0, 0, true, targetId, 3);
                    }
                    // Unless sendTarget is -1, each piece not yet thrown is spawned now, so the
                    // slot releases all mPieceNumber pieces over its life.
                    if (MultiplayerConstants.sendTarget != -1)
                    {
                        int remaining = mPieceNumber - mPieceIndex;
                        for (int i = 0; i < remaining; i++)
                        {
                            float[] pieceOffset = mPieceRects[mPieceIndex];
                            SpawnPool.getInstance().spawnSprite(2, 1, mX + mBounds[0], mY + mBounds[1], pieceOffset[0], pieceOffset[1]);
                            mPieceIndex++;
                        }
                    }
                }
                else
                {
                    if (!silent)
                    {
                        ExplosionPool.getInstance().obtainExplosionAtDefaultScale(0, mX + mBounds[0], mY + mBounds[1], (int) (getCenterY() + 1), hitSide <= 0);
                    }
                    SoundManager.playSound(42);
                }
                // Goes through spawnDestroyEffects, which frees the sprite; returning here skips
                // the flash and pulse below.
                onDestroyed(hitSide);
                return -1;
            }

            // mBreakPhase starts at 1, so the first threshold is two thirds of max health and the
            // second is one third. With max 90, falling below 60 and then below 30 each allow one
            // roll. Only one phase advances per hit, and the mPieceIndex guard always keeps the
            // last piece for destruction.
            if (mType == TYPE_LUCKY_SLOT)
            {
                // each lost third of the health may throw out one piece
                if (mHealth < mMaxHealth * (3 - mBreakPhase) / 3 && mPieceIndex < mPieceNumber - 1)
                {
                    mBreakPhase++;
                    // Succeeds when random(0, 2) returns 0 or 1, two times in three; a failed roll
                    // still uses up the phase.
                    if (2 > MathUtils.random(0, 2))
                    {
                        float[] pieceOffset = mPieceRects[mPieceIndex];
                        SpawnPool.getInstance().spawnSprite(2, 1, mX + mBounds[0], mY + mBounds[1], pieceOffset[0], pieceOffset[1]);
                        mPieceIndex++;
                    }
                }
            }
        }

        // Hit flash: tint red, then a 0.1 s delay restores white. Clearing modifiers first cancels
        // any running flash or pulse, so rapid hits restart them instead of stacking.
        setColor(new Color(Color.RED));
        clearEntityModifiers();

        registerEntityModifier(new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener()
        {

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
            {

            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
            {
                setColor(1f, 1f, 1f);
            }
        }));

        // The squash pulse pivots on the ground point (half width, mBounds[1]). Gas tanks and
        // lucky slots wobble 5 percent and the others 10 percent, returning to scale 1 over 0.2 s.
        setScaleCenter(getWidth() * 0.5f, mBounds[1]);
        if (getID() == TYPE_GAS_TANK || getID() == TYPE_LUCKY_SLOT)
        {
            registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.1f, 1.05f, 0.95f, 0.975f, 1.025f), new ScaleModifier(0.1f, 0.95f, 1, 1.025f, 1)));
        }
        else
        {
            registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.1f, 1.1f, 0.9f, 0.95f, 1.05f), new ScaleModifier(0.1f, 0.9f, 1, 1.05f, 1)));
        }
        return overflow;
    }

    public boolean isDestroyed()
    {
        return mDestroyed;
    }

    public boolean isRepairable()
    {
        return mRepairable;
    }

    public boolean isCollidable()
    {
        return mCollidable;
    }

    /**
     * Destruction effects with no spin offset; direction is the side that pushes the debris.
     */
    public void onDestroyed(int direction)
    {
        spawnDestroyEffects(direction, 0);
    }

    /**
     * Hands any hammer back to HammerPool, then by type throws debris from a texture set and frees
     * this sprite to ObstaclePool. TYPE_HIDDEN has no case, so it gets neither debris nor freeing.
     * Lucky slots of variant 4, or of a variant above 5, get no debris but are still freed. offset
     * reaches spawnDebris as extra spin.
     */
    public void spawnDestroyEffects(int side, float offset)
    {
        if (mRepairIcon != null)
        {
            HammerPool.getInstance().freeHammer(mRepairIcon);
            mRepairIcon = null;
        }
        switch (getID())
        {
            case TYPE_BURN_BARREL:
            case TYPE_EXPLOSIVE_DRUM:
                spawnDebris(10, 5, side, offset);
                ObstaclePool.getInstance().freeSprite(this);
                break;
            case TYPE_FREEZE_BARREL:
                spawnDebris(8, 5, side, offset);
                ObstaclePool.getInstance().freeSprite(this);
                break;
            case TYPE_CRATE:
                spawnDebris(0, 4, side, offset);
                ObstaclePool.getInstance().freeSprite(this);
                break;
            case TYPE_FENCE:
                spawnDebris(1, 5, side, offset);
                ObstaclePool.getInstance().freeSprite(this);
                break;
            case TYPE_EXPLOSIVE_BARREL:
                spawnDebris(7, 5, side, offset);
                ObstaclePool.getInstance().freeSprite(this);
                break;
            case TYPE_BOX:
                spawnDebris(4, 5, side, offset);
                ObstaclePool.getInstance().freeSprite(this);
                break;
            case TYPE_CAR:
                spawnDebris(3, 4, side, offset);
                ObstaclePool.getInstance().freeSprite(this);
                break;
            case TYPE_BOX_STACK:
                spawnDebris(4, 5, side, offset);
                ObstaclePool.getInstance().freeSprite(this);
                break;
            // A destroyed barrier activates each barrier of its group. Those in later lanes get
            // their Y plus the lane distance minus one, passed through the overriding setZIndex,
            // which adds their own bounds offset; mLane 2 and another barrier in lane 4 gives Y +
            // 1 before that offset.
            case TYPE_BARRIER:
                spawnDebris(1, 5, side, offset);
                ObstaclePool.getInstance().freeSprite(this);
                Array<Obstacle> obstacleArray = ObstaclePool.getInstance().getBarrierSprites();
                int count = obstacleArray.size;
                for (int l = 0; l < count; l++)
                {
                    Obstacle obstacle = obstacleArray.get(l);
                    if (obstacle.getGroup() == mGroup)
                    {
                        int zDepth = obstacle.getLane() - (mLane + 1);
                        if (zDepth >= 0)
                        {
                            obstacle.setZIndex((int) obstacle.getY() + zDepth);
                        }
                        obstacle.setActive(true);
                    }
                }
                break;
            case TYPE_TIRES:
                spawnDebris(2, 5, side, offset);
                ObstaclePool.getInstance().freeSprite(this);
                break;
            case TYPE_TRASH_CAN:
                spawnDebris(6, 4, side, offset);
                ObstaclePool.getInstance().freeSprite(this);
                break;
            case TYPE_GAS_TANK:
                if (mVariant == 0)
                {
                    spawnDebris(11, 7, side, offset);
                }
                else if (mVariant == 1)
                {
                    spawnDebris(12, 7, side, offset);
                }
                else if (mVariant == 2)
                {
                    spawnDebris(13, 7, side, offset);
                }
                else
                {
                    spawnDebris(17, 6, side, offset);
                }
                ObstaclePool.getInstance().freeSprite(this);
                break;
            case TYPE_LUCKY_SLOT:
                Logger.info("SObstacles::onExploseEffect() - LUCKYSLOT mTargetId = ", mVariant, 5);
                if (mVariant == 0 || mVariant == 1)
                {
                    spawnDebris(9, 6, side, offset);
                }
                else if (mVariant == 2)
                {
                    spawnDebris(14, 7, side, offset);
                }
                else if (mVariant == 3)
                {
                    spawnDebris(15, 7, side, offset);
                }
                else if (mVariant == 5)
                {
                    spawnFragments(17, 10, side);
                }
                ObstaclePool.getInstance().freeSprite(this);

                break;
        }
    }

    /**
     * Restores half of max health, rounded down and capped at max, then starts the cooldown that
     * blocks damage. With max 100, health 30 becomes 80 and health 70 becomes 100; mBonusEnabled
     * is not required.
     */
    public void repair()
    {
        mHealth = Math.min(mMaxHealth, mHealth + mMaxHealth / 2);
        updateTexture(true);
        mCooldownTime = GameData.getRepairCooldown();
    }

    public void setSpawnIndex(int spawnIndex)
    {
        mSpawnIndex = spawnIndex;
    }

    public void setGroup(int group)
    {
        mGroup = group;
    }

    public void setLane(int lane)
    {
        mLane = lane;
    }

    /**
     * Keeps the caller's array itself, so later writes to it move the hit area. The array needs
     * five entries because setFlippedHorizontal reads index 4, and it should be set before
     * setType, which scales the shadow from mBounds[2].
     */
    public void setBounds(float[] bounds)
    {
        mBounds = bounds;
    }

    /**
     * Returns the obstacle type; spawnDestroyEffects and applyHit's pulse switch on it.
     */
    public int getID()
    {
        return mType;
    }

    public void setDestroyed(boolean destroyed)
    {
        mDestroyed = destroyed;
    }

    public void setActive(boolean active)
    {
        mActive = active;
    }

    /**
     * Sets mZSpeed, the value getDepth reports, to the whole seconds of pSecondsElapsed, so any
     * value under 10 seconds yields 10.
     */
    @Override
    public void update(float pSecondsElapsed)
    {
        mZSpeed = (int) pSecondsElapsed;
        if (mZSpeed < 10)
            mZSpeed = 10;

    }

    public void setDamageAmount(int amount)
    {
        mDamageAmount = amount;
    }

    /**
     * Enabling fixes the repair amount per tick at ItemLogic.calcBarrelMinDamage as of this call;
     * disabling sets it to zero.
     */
    public void setBonusEnabled(boolean pEnable)
    {
        mBonusEnabled = pEnable;
        if (pEnable)
        {
            mBonusHealthConstant = ItemLogic.calcBarrelMinDamage();
        }
        else
        {
            mBonusHealthConstant = 0;

        }
    }

    public void attachProgressBar(IEntity entity)
    {
        mHealthBar.attachTo(entity);
    }

    /**
     * Also refills current health. setType leaves health alone, so a reused obstacle needs this
     * call as well.
     */
    public void setMaxHealth(int health)
    {
        mMaxHealth = health;
        mHealth = health;
    }

    public void setRepairIcon(SwingSprite icon)
    {
        mRepairIcon = icon;
    }

    public void setZombie(GunnerActor zombie)
    {
        mZombie = zombie;
    }

    /**
     * Each frame this counts down the repair cooldown, runs proximity repair, then applies any
     * pending hit. That hit can destroy the obstacle and free it to the pool within this same
     * call.
     */
    @Override
    protected void onManagedUpdate(float pSecondsElapsed)
    {
        super.onManagedUpdate(pSecondsElapsed);
        if (mCooldownTime > 0)
        {
            mCooldownTime -= pSecondsElapsed;
        }
        if (mBonusEnabled)
        {
            // Repair needs a live actor within 130 scaled units of center X horizontally and
            // closer than radius Y to the ground point vertically, with health below max. A radius
            // Y of 0 therefore never matches.
            if (mZombie != null && !mZombie.isDead())
            {
                // the player repairs the obstacle while standing close to it
                if (mHealth < mMaxHealth && Math.abs(mZombie.getX() - getCenterX()) < RGame.SCALE_FACTOR * 130 && Math.abs(mZombie.getY() - getCenterY()) < mBounds[3])
                {
                    // Each frame in range adds to both timers; the hammer sound repeats once more
                    // than 3 seconds have passed.
                    mTimerRepair += pSecondsElapsed;
                    mSoundTimer += pSecondsElapsed;
                    SwingSprite icon = mRepairIcon;
                    if (icon == null && mHealth < mMaxHealth)
                    {
                        // repairNotified is static and every setType sets it back to true, so the
                        // repair popup shows at most once between setType calls, from whichever
                        // obstacle first shows a hammer.
                        if (repairNotified)
                        {
                            repairNotified = false;
                            AchievementPopupPool.getInstance().show(RES.notification_repair_the_barriers, false);
                        }
                        mRepairIcon = HammerPool.getInstance().obtainHammer();
                        // The hammer sits 5 scaled units in from the left edge with its bottom at
                        // mid-height, two z levels above the obstacle.
                        mRepairIcon.setPosition(getX() + RGame.SCALE_FACTOR * 5, getY() + getHeight() * 0.5f - mRepairIcon.getHeight());
                        mRepairIcon.setZIndex(mZIndex + 2);
                        mRepairIcon.setSwinging(true);
                        SoundManager.playSound(21);
                    }
                    else if (mHealth >= mMaxHealth && icon != null)
                    {
                        HammerPool.getInstance().freeHammer(mRepairIcon);
                        mRepairIcon = null;
                    }
                    if (mHealth < mMaxHealth && mSoundTimer > 3)
                    {
                        SoundManager.playSound(21);
                        mSoundTimer = 0;
                    }
                    // One tick per interval, capped at max: a constant of 25 on 80 of 100 heals to
                    // 100 on the first tick. Resetting the timer to zero drops any excess, so
                    // there are at most two ticks per second at 0.5 s.
                    if (mTimerRepair >= mRepairInterval)
                    {
                        mHealth += mBonusHealthConstant;
                        if (mHealth >= mMaxHealth)
                        {
                            mHealth = mMaxHealth;
                        }
                        updateTexture(true);
                        mTimerRepair = 0;
                    }
                }
                else if (mRepairIcon != null)
                {
                    HammerPool.getInstance().freeHammer(mRepairIcon);
                    mRepairIcon = null;
                }
            }
        }
        // Applied after repair, so a deferred hit lands on the repaired health; the target id
        // field is left as it is.
        if (mPendingDamage > 0)
        {
            applyHit(mPendingDamage, mPendingIsServer, mPendingHitSide, mPendingSilent, mPendingTargetId);
            mPendingDamage = 0;
            mPendingIsServer = false;
            mPendingHitSide = 0;
            mPendingSilent = false;
        }
    }

    public void setRepairable(boolean l)
    {
        mRepairable = l;
    }

    /**
     * Shared by all obstacles and read in onManagedUpdate.
     */
    public static boolean repairNotified;

    /**
     * Prepares a pooled obstacle for a new type. It clears modifiers and tint and resets the
     * health bar, lucky-slot pieces, activity, pending hit, mode, blast values, shadow and
     * cooldown. It reads mBounds and mVariant for the shadow, so setBounds and setVariant should
     * come first, and it leaves health to setMaxHealth.
     */
    public void setType(int type)
    {
        mType = type;
        mDestroyed = false;

        clearEntityModifiers();

        setColor(1f, 1f, 1f);
        mHealthBar.setRatios(1f, 0);
        mHealthBar.setVisible(false);
        
        // Lucky slots pick 3 to 6 pieces at random. The exception is a type-3 stage below 100
        // percent progress, where the count is the ceiling of total duration minus kill progress,
        // clamped between 2 and the six offset slots; total 10 and progress 6.5 give 4.
        if(mType == TYPE_LUCKY_SLOT)
        {
            int numChunks ;
            ZombieSpawnHandler handler = MissionManager.getInstance().getCurrentHandler();
            if(handler.getID() == 101)
            {
                numChunks =  MathUtils.random(3, 6);
            }
            else if (handler.getStage().getType() == 3 && handler.getProgressPercent() < 100)
            {
                float destroyTime  = handler.getKillProgress();
                int destroyPieces = MathUtils.ceil(handler.getTotalDuration() - destroyTime);
                if(destroyPieces < 2) 
                {
                    numChunks =  2;
                }else
                {
                    numChunks =  Math.min(destroyPieces, mPieceRects.length);
                }
            }
            else
            {
                numChunks =  MathUtils.random(3, 6);
            }
                   
            // Offsets spread evenly round a flattened ring of radius 60 to 150 scaled units, with
            // Y halved, starting at a random angle with ±10 degrees of jitter; 4 pieces sit about
            // 90 degrees apart.
            mPieceNumber = numChunks;
            float angle = 360.0f / mPieceNumber;
            float currentAngle = MathUtils.random(0, 360);
            for (int i = 0; i < mPieceNumber; i++)
            {
                float radius = MathUtils.random(60f, 150f) * RGame.SCALE_FACTOR;
                float angleStatic = MathUtils.random(-10, 10);
                float x = MathUtils.cosDeg(currentAngle + angleStatic) * radius;
                float y = radius * MathUtils.sinDeg(currentAngle + angleStatic) * 0.5f;
                currentAngle += angle;
                mPieceRects[i][0] = x;
                mPieceRects[i][1] = y;
            }

        }
        // mBreakPhase starts at 1, so applyHit's first lucky-slot threshold is two thirds of max
        // health.
        mPieceIndex = 0;
        mBreakPhase = 1;
        if (mType == TYPE_HIDDEN)
        {
            mActive = false;
        }
        else
        {
            mActive = true;
        }
        // Re-arms the shared repair popup.
        repairNotified = true;
        
        mPendingDamage = 0;
        mPendingIsServer = false;
        mPendingHitSide = 0;
        mPendingSilent = false;
        
        
        // With calcBadBoyMinDamage(0) at 1200, barrels and drums deal 300 over 480 scaled units,
        // lucky slots 600 over 640, gas tanks 1200 over 800, freeze barrels 100 over 640 and burn
        // barrels 200 over 640. Every other type gets no mode and no blast.
        if (mType == TYPE_EXPLOSIVE_BARREL)
        {
            mRange = (int) (480 * RGame.SCALE_FACTOR);
            mDamageAmount = ItemLogic.calcBadBoyMinDamage(0) / 4;
            mMode = MODE_EXPLODE;
        }
        else if (mType == TYPE_EXPLOSIVE_DRUM)
        {
            mRange = (int) (480 * RGame.SCALE_FACTOR);
            mDamageAmount = ItemLogic.calcBadBoyMinDamage(0) / 4;
            mMode = MODE_EXPLODE;

        }
        else if (mType == TYPE_LUCKY_SLOT)
        {
            mRange = (int) (640 * RGame.SCALE_FACTOR);
            mDamageAmount = ItemLogic.calcBadBoyMinDamage(0) / 2;
            mMode = MODE_EXPLODE;
        }
        else if (mType == TYPE_GAS_TANK)
        {
            mRange = (int) (800 * RGame.SCALE_FACTOR);
            mDamageAmount = ItemLogic.calcBadBoyMinDamage(0);
            mMode = MODE_EXPLODE;
        }
        else if (mType == TYPE_FREEZE_BARREL)
        {
            mRange = (int) (640 * RGame.SCALE_FACTOR);
            mDamageAmount = ItemLogic.calcBadBoyMinDamage(0) / 12;
            mMode = MODE_FREEZE;
        }
        else if (mType == TYPE_BURN_BARREL)
        {
            mRange = (int) (640 * RGame.SCALE_FACTOR);
            mDamageAmount = ItemLogic.calcBadBoyMinDamage(0) / 6;
            mMode = MODE_BURN;
        }
        else
        {
            mRange = 0;
            mDamageAmount = 0;
            mMode = MODE_NONE;
        }

        // Shadow width is the hit width plus 12 scaled units, relative to the shadow texture's
        // width: radius X 40 on a 100-wide shadow at scale 1 gives 0.92. Gas tanks of variant 0
        // use the bare hit width, fences, boxes and cars get their own Y scale, and other types
        // scale uniformly.
        if (mType == TYPE_BARRIER || mType == TYPE_HIDDEN)
        {
            mShadowSprite.setVisible(false);
        }
        else
        {
            mShadowSprite.setVisible(true);
            mShadowSprite.setScaleCenter(mShadowSprite.getWidth() * 0.5f, mShadowSprite.getHeight() * 0.5f);
            if((mType == TYPE_GAS_TANK) && mVariant == 0)
            {
                mShadowSprite.setScale((2 * mBounds[2])/mShadowSprite.getWidth(), 1.3f);
            }
            else if(mType == TYPE_FENCE)
            {
                mShadowSprite.setScale((2 * mBounds[2] + RGame.SCALE_FACTOR * 12)/mShadowSprite.getWidth(), 0.8f);
            }
            else if(mType == TYPE_BOX || mType == TYPE_CAR)
            {
                mShadowSprite.setScale((2 * mBounds[2] + RGame.SCALE_FACTOR * 12)/mShadowSprite.getWidth(), 1.15f);
            }
            else
            {
                mShadowSprite.setScale((2 * mBounds[2] + RGame.SCALE_FACTOR * 12)/mShadowSprite.getWidth());
            }
            
        }

        mCooldownTime = 0;
    }

    /**
     * DepthSortable value, taken from mZSpeed as update sets it.
     */
    @Override
    public int getDepth()
    {
        return mZSpeed;
    }

    public void setRewardId(int id)
    {
        mRewardId = id;
    }

    public void setListener(RocketSprite.RocketListener listener)
    {
        mListener = listener;
    }

    /**
     * Flipping moves the logical center by mBounds[4], so centers, bounds and hit box follow the
     * mirrored art. A later setBounds does not refresh this shift.
     */
    @Override
    public void setFlippedHorizontal(boolean pFlippedHorizontal)
    {
        if (pFlippedHorizontal)
        {
            mFlipXDiff = mBounds[4];
        }
        else
        {
            mFlipXDiff = 0;
        }
        super.setFlippedHorizontal(pFlippedHorizontal);
    }

    /**
     * Keeps the health bar centered just above the sprite's top edge and centers the shadow on the
     * ground point (mBounds[0], mBounds[1]); the shadow uses the unflipped offset.
     */
    @Override
    public void setPosition(float pX, float pY)
    {
        super.setPosition(pX, pY);
        mHealthBar.setPosition(mX + getWidth() * 0.5f - mHealthBar.getWidth() * 0.5f, mY - mHealthBar.getHeight());
        mShadowSprite.setPosition(pX + mBounds[0] - mShadowSprite.getWidth() * 0.5f, pY + mBounds[1] - mShadowSprite.getHeight() * 0.5f);
    }

    /**
     * Shifts the given index by mBounds[1] - mBounds[3], the ground offset minus radius Y, so
     * bounds of 100 and 20 turn 300 into 380. setZIndexDirect skips the shift, and both copy the
     * result to the health bar.
     */
    @Override
    public void setZIndex(int pZIndex)
    {
        super.setZIndex((int) (pZIndex + mBounds[1] - mBounds[3]));

        mHealthBar.setZIndex(mZIndex);

    }

    public void setZIndexDirect(int pZIndex)
    {
        super.setZIndex(pZIndex);

        mHealthBar.setZIndex(mZIndex);
    }

    public void setVariant(int variant)
    {
        mVariant = variant;

    }

    /**
     * Writes min X, max X, min Y and max Y of the ellipse's bounding box into the same buffer
     * getBounds uses; center X 150 with radius X 40 gives 110 and 190.
     */
    public float[] getHitBox()
    {
        mBoundsBuffer[0] = mBounds[0] + mX - mBounds[2] + mFlipXDiff;
        mBoundsBuffer[1] = mBounds[0] + mX + mBounds[2] + mFlipXDiff;
        mBoundsBuffer[2] = mBounds[1] + mY - mBounds[3];
        mBoundsBuffer[3] = mBounds[1] + mY + mBounds[3];

        return mBoundsBuffer;
    }

    public void setCollidable(boolean k1)
    {
        mCollidable = k1;
    }

    /**
     * setMaxHealth must run first, since a max of zero makes the ratio non-finite. Only barriers
     * swap art: up to 0.3 of health uses barie_3, under 0.7 uses barie_2 and the rest barie_1, so
     * 50 of 100 gives barie_2, and negative health after a lethal hit falls into the first band.
     */
    public void updateTexture(boolean updateBar)
    {
        float percent = mHealth * 1.0f / mMaxHealth;
        if (updateBar)
        {
            mHealthBar.setRatios(percent, 0);
        }

        if (mType == TYPE_BARRIER)
        {
            if (percent <= 0.3f)
            {
                setTextureRegion(TextureCache.getRegion("barie_3.png"));
            }
            else if (percent < 0.7f)
            {
                setTextureRegion(TextureCache.getRegion("barie_2.png"));
            }
            else if (percent >= 0.7f)
            {
                setTextureRegion(TextureCache.getRegion("barie_1.png"));

            }
        }       
    }
}
