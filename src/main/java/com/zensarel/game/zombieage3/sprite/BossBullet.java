/*
 * A pooled projectile sprite thrown by launch, which sets its start point, arc, spin and ground
 * line on the BouncingSprite base using tuning that depends on type. While moving, onManagedUpdate
 * tests it each frame against live blockers from ZombiePool and then against barrier obstacles. On
 * a blocker hit it either deals remainingHits as damage or, when a target is set, asks that
 * blocker for an animation frame and frees itself. When the base reports that it has settled,
 * onSettled picks an ending by type, and every ending returns the sprite to BloodPool. Callers set
 * remainingHits and target; with neither set, no collision checks run.
 */
package com.zensarel.game.zombieage3.sprite;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.actor.Actor;
import com.zensarel.game.zombieage3.actor.GunnerActor;
import com.zensarel.game.zombieage3.pool.BloodEffectPool;
import com.zensarel.game.zombieage3.pool.BloodPool;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.ZombiePool;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;

public class BossBullet extends BouncingSprite
{

    /**
     * Passed as the last argument of applyDamage when a blocker is hit without a target.
     */
    private int damage;

    /**
     * The amount handed to the first blocker or barrier that is hit, after which it is zeroed.
     */
    private int remainingHits;
    /**
     * When non-null, a blocker hit calls getAnimationFrame with these coordinates instead of
     * dealing damage, and the barrier checks are skipped.
     */
    private Point2 target;

    public BossBullet(ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager)
    {
        super(pTextureRegion, pVertexBufferObjectManager);
    }

    /**
     * A mutable pair of ints used as the target coordinates.
     */
    public static class Point2
    {

        public int x;
        public int y;

        public Point2(int x, int y)
        {
            this.x = x;
            this.y = y;
        }
    }

    public static Point2 newPoint(int x, int y)
    {
        return new Point2(x, y);
    }

    @Override
    public void onSettled(float x, float currY, float rotation)
    {
        super.onSettled(x, currY, rotation);

        // The type field on the base selects the ending: 1 leaves only a blood effect, 2 leaves a
        // decal on the ground, and any other value fades out.
        int t = type;

        if (t == 1)
        {
            final float scaleX = getScaleX();

            if (secondaryRegion != null)
            {
                // The splash squashes with the settle angle. At rotation 0 the scales are (scaleX,
                // 0.5·scaleX), and at ±90 they are (0.5·scaleX, scaleX). It is flipped and its
                // angle mirrored when the sprite moves left.
                BloodEffectPool.getInstance().spawnBlood(secondaryRegion, RGame.SCALE_FACTOR * 12, getX() + getWidth() * 0.5f, getY() + getHeight() * 0.5f, scaleX * (1 - 0.5f * Math.abs(rotation) / 90), scaleX * (1 - 0.5f * (90 - Math.abs(rotation)) / 90), 3, !(velocityX > 0), velocityX > 0 ? rotation : -rotation);
            }

            // Free and return at once so that no later step touches a sprite that is back in the
            // pool.
            BloodPool.getInstance().free(BossBullet.this);
            return;
        }
        else if (t == 2)
        {
            final float scaleX = getScaleX();

            if (secondaryRegion != null)
            {
                // Same splash as type 1, but with the size argument 30 scaled units instead of 12.
                BloodEffectPool.getInstance().spawnBlood(secondaryRegion, RGame.SCALE_FACTOR * 30, getX() + getWidth() * 0.5f, getY() + getHeight() * 0.5f, scaleX * (1 - 0.5f * Math.abs(rotation) / 90), scaleX * (1 - 0.5f * (90 - Math.abs(rotation)) / 90), 3, !(velocityX > 0), velocityX > 0 ? rotation : -rotation);
            }

            if (primaryRegion != null)
            {
                // Swap to the decal image centred on the sprite. The Z index is taken from the
                // vertical centre so that decals lower on screen draw in front.
                setTextureRegion(primaryRegion);
                setRotationCenter(getWidth() * 0.5f, getHeight() * 0.5f);
                setScaleCenter(getWidth() * 0.5f, getHeight() * 0.5f);
                setRotation(velocityX > 0 ? rotation : -rotation);
                setFlippedHorizontal(!(velocityX > 0));
                setZIndex((int) (getY() + getHeight() * 0.5f));

                // kiem tra co vat can nao duoi vien dan khong!
                final Array<Obstacle> obss = ObstaclePool.getInstance().getAllSprites();
                final int totalObss = obss.size;

                // Half-extents of the decal for the overlap test. The full half-width is used, but
                // only a quarter of the height, so only obstacles near its ground line count.
                final float hw = 0.5f * getWidth();
                final float hh = 0.25f * getHeight();
                float[] bounds;

                for (int i = totalObss - 1; i >= 0; i--)
                {
                    Obstacle obs = obss.get(i);
                    if (!obs.isDestroyed())
                    {
                        bounds = obs.getBounds();
                        // bounds[0] and bounds[1] are compared with the settle point as a centre,
                        // and bounds[2] and bounds[3] are added to the decal's half-extents as the
                        // obstacle's own half-sizes.
                        if (Math.abs(x - bounds[0]) < bounds[2] + hw && Math.abs(currY - bounds[1]) < bounds[3] + hh)
                        {
                            // A decal that overlaps any live obstacle is freed at once rather than
                            // being left visible under it.
                            BloodPool.getInstance().free(this);
                            Logger.info("SBulletBoss::onGround() - remove piece under obstacle!!!!!!!!!!!!!!!!!!");
                            return;
                        }
                    }
                }

                // Squash the decal on landing: X goes 1→1.15 while Y goes 1.15→0.8 over 0.075 s,
                // and both return to 1 over 0.125 s. After a further 3 s delay the decal is freed.
                registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.075f, 1 * scaleX, 1.15f * scaleX, 1.15f * scaleX, 0.8f * scaleX), new ScaleModifier(0.125f, 1.15f * scaleX, 1 * scaleX, 0.8f * scaleX, 1 * scaleX), new DelayModifier(3, new IEntityModifier.IEntityModifierListener()
                {

                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
                    {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
                    {
                        BloodPool.getInstance().free(BossBullet.this);
                    }
                })));
            }

            else
            {
                // With no decal image, type 2 is simply freed.
                BloodPool.getInstance().free(BossBullet.this);
            }
        }

        else
        {
            // Other types fade alpha from 1 to 0 over 0.1 s and are then freed.
            registerEntityModifier(new AlphaModifier(0.1f, 1, 0, new IEntityModifier.IEntityModifierListener()
            {

                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
                {

                }

                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
                {
                    BloodPool.getInstance().free(BossBullet.this);
                }
            }));
        }
    }

    @Override
    public void launch(final float x, final float y, float currentY, final float t, float bounceWidth, final float bounceHeight, final float radius, final float deltaY)
    {
        moving = true;
        elapsed = 0;

        // Turn the centre x and currentY into the sprite's top-left position.
        launchX = x - 0.5f * getWidth();
        this.bounceY = currentY - getHeight() * 0.5f;

        float maxBXImp = 0;
        float minBXImp = 0;

        float distance = Math.abs(y);

        // Horizontal jitter lies between 0 and bounceWidth/30 on the side of travel, capped by
        // |y|. For example, bounceWidth 600 and y 10 give 20, capped to 10, so the result is
        // random(0, 10). With bounceWidth 0 there is no jitter.
        if (bounceWidth > 0)
        {
            float dif1 = bounceWidth / 30;
            if (dif1 > distance)
                dif1 = distance;

            minBXImp = dif1;
            maxBXImp = 0;
        }
        else if (bounceWidth < 0)
        {
            float dif1 = bounceWidth / 30;
            if (dif1 < -distance)
                dif1 = -distance;

            minBXImp = 0;
            maxBXImp = dif1;
        }

        launchX += MathUtils.random(maxBXImp, minBXImp);

        // bounceWidth and bounceHeight become the initial velocities, and radius becomes the
        // default spin, which types 0 and other override below.
        velocityX = bounceWidth;
        velocityY = bounceHeight;

        spinSpeed = radius;

        groundY = bounceY + deltaY;

        // Reset the look left over from the sprite's last use, since instances are reused from the
        // pool.
        setVisible(true);
        setAlpha(1);
        setRotation(0);
        setFlippedHorizontal(false);
        if (type == 1)
        {
            // Type 1 pivots 12 scaled units below its top edge rather than at its centre.
            setRotationCenter(getWidth() * 0.5f, RGame.SCALE_FACTOR * 12);
            setScaleCenter(getWidth() * 0.5f, RGame.SCALE_FACTOR * 12);
        }
        else
        {
            setRotationCenter(getWidth() * 0.5f, getHeight() * 0.5f);
            setScaleCenter(getWidth() * 0.5f, getHeight() * 0.5f);
        }

        angle = 0;

        if (type == 0)
        {
            bounceCount = 0;

            // Type 0 draws a random drift in [-30, 30] scaled units. Drifts under 20 units get 2
            // or 3 bounces; larger ones get 3.
            bounceSpeed = MathUtils.random(-30, 30) * RGame.SCALE_FACTOR;
            if (Math.abs(bounceSpeed) < RGame.SCALE_FACTOR * 20)
            {
                maxBounces = MathUtils.random(2, 3);
            }
            else
            {
                maxBounces = 3;
            }

            // Shift the bounce and ground lines by a fix that is proportional to |t|. For example,
            // bounceSpeed 20S with |t| = 30S gives a fix of 10S, so bounceY grows by 10S,
            // bounceSpeed becomes 30S and groundY grows by 40S.
            float bounceFix = bounceSpeed * Math.abs(t) / (RGame.SCALE_FACTOR * 60);
            bounceY += bounceFix;
            bounceSpeed += bounceFix;
            groundY += bounceSpeed + bounceFix;

            // Spin at 360–720 degrees per unit of time, in the direction opposite to horizontal
            // travel.
            if (velocityX <= 0)
            {
                spinSpeed = MathUtils.random(360, 720);
            }
            else
            {
                spinSpeed = -MathUtils.random(360, 720);
            }
        }
        else if (type == 1)
        {
            // Convert the velocity direction to degrees; the extra 90 turns the sprite so that it
            // points along its path.
            angle = MathUtils.atan2(-velocityY, velocityX) * 57.295776f;
            angle += 90;
            setRotation(angle);

            bounceCount = 0;
            maxBounces = 0;

            final float absVelX = Math.abs(bounceWidth);
            // The drift range widens by 6 scaled units for each 200-unit step of horizontal speed,
            // up to ±30 at 1000 or more.
            if (absVelX < 400 * RGame.SCALE_FACTOR)
            {
                bounceSpeed = MathUtils.random(-6, 6) * RGame.SCALE_FACTOR;
            }
            else if (absVelX < 600 * RGame.SCALE_FACTOR)
            {
                bounceSpeed = MathUtils.random(-12, 12) * RGame.SCALE_FACTOR;
            }
            else if (absVelX < 800 * RGame.SCALE_FACTOR)
            {
                bounceSpeed = MathUtils.random(-18, 18) * RGame.SCALE_FACTOR;
            }
            else if (absVelX < 1000 * RGame.SCALE_FACTOR)
            {
                bounceSpeed = MathUtils.random(-24, 24) * RGame.SCALE_FACTOR;
            }
            else
            {
                bounceSpeed = MathUtils.random(-30, 30) * RGame.SCALE_FACTOR;
            }

            // The same shift as type 0, but divided by 30S, so the effect of |t| is twice as
            // strong.
            float bounceFix = bounceSpeed * Math.abs(t) / (RGame.SCALE_FACTOR * 30);
            bounceY += bounceFix;
            bounceSpeed += bounceFix;
            groundY += bounceSpeed + bounceFix;
        }
        else
        {
            bounceCount = 0;
            maxBounces = 0;

            final float absVelX = Math.abs(bounceWidth);
            if (absVelX < 400 * RGame.SCALE_FACTOR)
            {
                // Other types use smaller drift steps of 4 units, up to ±20, and a divisor of 20S.
                bounceSpeed = MathUtils.random(-4, 4) * RGame.SCALE_FACTOR;
            }
            else if (absVelX < 600 * RGame.SCALE_FACTOR)
            {
                bounceSpeed = MathUtils.random(-8, 8) * RGame.SCALE_FACTOR;
            }
            else if (absVelX < 800 * RGame.SCALE_FACTOR)
            {
                bounceSpeed = MathUtils.random(-12, 12) * RGame.SCALE_FACTOR;
            }
            else if (absVelX < 1000 * RGame.SCALE_FACTOR)
            {
                bounceSpeed = MathUtils.random(-16, 16) * RGame.SCALE_FACTOR;
            }
            else
            {
                bounceSpeed = MathUtils.random(-20, 20) * RGame.SCALE_FACTOR;
            }

            float bounceFix = bounceSpeed * Math.abs(t) / (RGame.SCALE_FACTOR * 20);
            bounceY += bounceFix;
            bounceSpeed += bounceFix;
            groundY += bounceSpeed + bounceFix;

            if (velocityX <= 0)
            {
                spinSpeed = MathUtils.random(360, 720);
            }
            else
            {
                spinSpeed = -MathUtils.random(360, 720);
            }
        }

        setPosition(launchX, bounceY);
        // Predicted x of the first landing from the velocities and the base's gravity. For
        // example, vx 300, vy −400 and gravity 1000 give launchX + 120.
        nextBounceX = launchX - velocityY * velocityX / gravity;
    }

    public void attachTo(IEntity entity)
    {
        entity.attachChild(BossBullet.this);
    }

    public void setRemainingHits(int remainingHits)
    {
        this.remainingHits = remainingHits;
    }

    public void setTarget(Point2 target)
    {
        this.target = target;

    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed)
    {
        super.onManagedUpdate(pSecondsElapsed);

        if (!moving)
            return;

        // Once the damage is spent and there is no target, the sprite only moves.
        if (remainingHits <= 0 && target == null)
            return;

        // kiem tra va cham voi MC
        final Array<Actor> mcs = ZombiePool.getInstance().getBlockers();
        // The hit window spans 0.75 widths either side of the sprite's left x, taken at the
        // bullet's ground line, not at its drawn height.
        final float l = getX() - getWidth() * 0.75f;
        final float yP = groundY + getHeight() * 0.5f;
        final float r = getX() + getWidth() * 0.75f;

        float lM, tM, rM;
        for (Actor mc : mcs)
        {
            if (mc.isRemovable())
                continue;

            // Each blocker's getBlockerX() and getGroundY() are read as its x position and its y position
            // here; the vertical window is widened by 2.5 times SAFE_MARGIN on each side.
            lM = mc.getBlockerX();
            tM = mc.getGroundY() - GunnerActor.SAFE_MARGIN * 2.5f;
            rM = mc.getGroundY() + GunnerActor.SAFE_MARGIN * 2.5f;

            // The blocker's x must fall inside [l, r] and the bullet's ground line inside the
            // blocker's widened band.
            if (l <= lM && r >= lM && tM <= yP && rM >= yP)
            {
                Logger.info("SBulletBoss::onManagedUpdate() - hit MC!!!!!");
                // phat hien ra mc
                if (target == null)
                {
                    // All remaining damage goes to this blocker, and the count is zeroed so that
                    // the next frames return early.
                    mc.applyDamage(remainingHits, 0, 2, 0, damage);
                    remainingHits = 0;
                    continue;
                }
                else
                {
                    // With a target, the first blocker hit ends the bullet: it is freed and the
                    // update stops.
                    mc.getAnimationFrame(target.x, target.y);
                    BloodPool.getInstance().free(this);
                    return;
                }
            }
        }

        if (target != null)
        {
            return;
        }

        float lBs;
        float bBs;
        float tBs;
        for (Obstacle os : ObstaclePool.getInstance().getBarrierSprites())
        {
            if (os.isDestroyed())
                continue;

            // A barrier is hit when its centre x lies in [l, r] and the ground line lies within
            // its centre y ± radiusY.
            lBs = os.getCenterX();
            bBs = os.getCenterY() - os.getRadiusY();
            tBs = os.getCenterY() + os.getRadiusY();

            if (l <= lBs && r >= lBs && bBs <= yP && tBs >= yP)
            {
                // The direction is 1 when the barrier lies to the right of the sprite's left x and
                // −1 otherwise.
                os.applyHit(remainingHits, false, os.getCenterX() - getX() > 0 ? 1 : -1, false, 3);
                remainingHits = 0;
            }
        }
    }
}
