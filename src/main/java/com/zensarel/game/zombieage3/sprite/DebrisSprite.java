package com.zensarel.game.zombieage3.sprite;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.zombieage3.pool.BloodEffectPool;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.ZombiePiecePool;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;

/**
 * A thrown piece that is launched along an arc by {@link #launch} and handled
 * on landing according to its type:
 * <ul>
 *   <li>1 – spawns a blood effect and is recycled at once.</li>
 *   <li>2 – optionally spawns a blood effect, then switches to its primary
 *       texture and stays on the ground for a short while, unless it landed
 *       on an obstacle or has no primary texture.</li>
 *   <li>any other type – fades out, then is recycled.</li>
 * </ul>
 */
public class DebrisSprite extends BouncingSprite {

    /** When {@code true}, a type 2 piece spawns a blood effect on landing (default). */
    private boolean autoRecycle = true;

    public DebrisSprite(ITextureRegion pRegion,
                        VertexBufferObjectManager pVBOM) {
        super(pRegion, pVBOM);
    }

    @Override
    public void onSettled(float bounceX, float bounceY, final float angle) {
        super.onSettled(bounceX, bounceY, angle);
        if (type == 1) {
            float random = MathUtils.random(1f, 1.2f);
            if (secondaryRegion != null) {
                BloodEffectPool bep = BloodEffectPool.getInstance();
                float s = 12f * RGame.SCALE_FACTOR;
                float cx = getX() + getWidth() * 0.5f;
                float cy = getY() + getHeight() * 0.5f;
                // Scales the splat by landing angle: 0 degrees gives sx = random and sy = random *
                // 0.5, 90 degrees gives sx = random * 0.5 and sy = random, so a flat piece leaves
                // a wide, low mark.
                float sx = random * (1f - (Math.abs(angle) * 0.5f / 90f));
                float sy = random * (1f - ((90f - Math.abs(angle)) * 0.5f / 90f));
                // Pieces moving left or standing still are flipped and get the negated angle, so
                // the splat mirrors the travel direction.
                bep.spawnBlood(secondaryRegion, s, cx, cy, sx, sy, 3f, !(velocityX > 0), !(velocityX > 0) ? -angle : angle);
            } else {
                BloodEffectPool bep2 = BloodEffectPool.getInstance();
                float cx = getX() + getWidth() * 0.5f;
                float cy = getY() + getHeight() * 0.5f;
                float sx = (1f - (Math.abs(angle) * 0.5f / 90f)) * random;
                float sy = (1f - ((90f - Math.abs(angle)) * 0.5f / 90f)) * random;
                bep2.spawnBloodSpray(type, cx, cy, sx, sy, 1.5f, !(velocityX > 0), !(velocityX > 0) ? -angle : angle);
            }
            // A type 1 piece never stays on the ground; it goes back to the pool right after its
            // blood effect.
            ZombiePiecePool.getInstance().recycle(this);
        } else if (type == 2) {
            float random = MathUtils.random(1f, 1.2f);
            // With autoRecycle false only the blood is skipped; the piece still lies on the ground
            // and is recycled as usual.
            if (autoRecycle) {
                if (secondaryRegion != null) {
                    BloodEffectPool bep = BloodEffectPool.getInstance();
                    float s = 30f * RGame.SCALE_FACTOR;
                    float cx = getX() + getWidth() * 0.5f;
                    float cy = getY() + getHeight() * 0.5f;
                    float sx = random * (1f - (Math.abs(angle) * 0.5f / 90f));
                    float sy = random * (1f - ((90f - Math.abs(angle)) * 0.5f / 90f));
                    // Same angle mirroring as type 1, written the other way round: moving right
                    // keeps the angle, otherwise it is negated.
                    bep.spawnBlood(secondaryRegion, s, cx, cy, sx, sy, 3f, !(velocityX > 0), velocityX > 0 ? angle : -angle);
                } else {
                    BloodEffectPool bep2 = BloodEffectPool.getInstance();
                    float cx = getX() + getWidth() * 0.5f;
                    float cy = getY() + getHeight() * 0.5f;
                    float sx = random * (1f - (Math.abs(angle) * 0.5f / 90f));
                    float sy = random * (1f - ((90f - Math.abs(angle)) * 0.5f / 90f));
                    bep2.spawnBloodSpray(type, cx, cy, sx, sy, 1.5f, !(velocityX > 0), velocityX > 0 ? angle : -angle);
                }
            }

            // Switch to the primary texture and lie on the ground; without one the piece is recycled.
            if (primaryRegion != null) {
                setTextureRegion(primaryRegion);
                setRotationCenter(getWidth() * 0.5f, getHeight() * 0.5f);
                setScaleCenter(getWidth() * 0.5f, getHeight() * 0.5f);

                // Mirror rotation and flip to the travel direction
                final float finalRot = velocityX > 0 ? angle : -angle;
                setRotation(finalRot);
                setFlippedHorizontal(!(velocityX > 0));
                setZIndex((int) (getY() + getHeight() * 0.5f)); // sort by centre-y so lower-on-screen
                                                                // entities get higher z

                // Check for landing on an obstacle
                final float dropScaleX = getWidth() * 0.5f;
                final float dropScaleY = getHeight() * 0.25f;

                Array<Obstacle> obstacles = ObstaclePool.getInstance().getAllSprites();
                // The test is an axis-aligned overlap of centres, comparing distance with summed
                // half-extents, so b[0..1] are taken as a centre and b[2..3] as half-sizes.
                // Destroyed obstacles are ignored.
                for (int i = obstacles.size - 1; i >= 0; i--) {
                    Obstacle o = obstacles.get(i);
                    if (o.isDestroyed()) continue;
                    float[] b = o.getBounds();
                    if (Math.abs(bounceX - b[0]) < dropScaleX + b[2] && Math.abs(bounceY - b[1]) < dropScaleY + b[3]) {
                        // drop, the piece has landed on an obstacle
                        ZombiePiecePool.getInstance().recycle(this);
                        // Return at once so no landing animation is registered on a sprite already
                        // back in the pool.
                        return;
                    }
                }

                // Landing impact pop, then recycle after a delay
                ScaleModifier popUp   = new ScaleModifier(0.075f, 1f, 1.15f, 1.15f, 0.8f);
                ScaleModifier settle  = new ScaleModifier(0.15f, 1.15f, 1f, 0.8f, 1f);
                DelayModifier wait    = new DelayModifier(1.5f ,new IEntityModifier.IEntityModifierListener() {

                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        ZombiePiecePool.getInstance().recycle(DebrisSprite.this);
                    }
                });
                registerEntityModifier(new SequenceEntityModifier(popUp, settle, wait));
            } else {
                ZombiePiecePool.getInstance().recycle(DebrisSprite.this);
            }
        } else {
            // Fade out, then recycle
            registerEntityModifier(new AlphaModifier(0.1f, 1f, 0f, new IEntityModifier.IEntityModifierListener() {
                @Override
                public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
                }

                @Override
                public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
                    ZombiePiecePool.getInstance().recycle(DebrisSprite.this);
                }
            }));
        }
    }

    // =========================================================================
    // Launch configuration
    // =========================================================================

    /**
     * Launch this sprite along an arc.
     *
     * @param startX           world-X of the throw point; the sprite is centred on it.
     * @param heightY          bound (absolute value) of the random horizontal jitter of the spawn point.
     * @param groundY          world-Y of the throw point; the sprite is centred on it.
     * @param survivalY        depth offset, scaled by the random bounce speed and added to spawn and ground Y.
     * @param velocityX        horizontal speed; its sign gives the direction.
     * @param velocityY        vertical speed.
     * @param spinSpeed        rotation speed in degrees/sec; replaced by a random one for types 0 and 2.
     * @param offsetFromGround distance from the spawn Y to the landing Y.
     */
    public void launch(float startX,
                       float heightY,
                       float groundY,
                       float survivalY,
                       float velocityX,
                       float velocityY,
                       float spinSpeed,
                       float offsetFromGround) {
        // Reset on every launch because pooled sprites are reused; a caller must call
        // setAutoRecycle after launch to disable blood.
        autoRecycle = true;
        this.moving = true;
        this.elapsed = 0;

        // AndEngine positions sprites by their top-left corner, so centre the sprite on the throw point.
        this.launchX = startX - getWidth() * 0.5f;
        this.bounceY = groundY - getHeight() * 0.5f;

        heightY = Math.abs(heightY);
        float minH = 0f;
        float maxH = 0f;
        if (velocityX > 0) {
            // Jitter grows with speed: velocityX 200 gives up to 4 units forward, capped by
            // heightY. Zero velocity gives no jitter.
            maxH = (velocityX / 50f);
            if (maxH > heightY) {
                maxH = heightY;
            }
        } else if (velocityX < 0) {
            minH = (velocityX / 50f); // negative
            if (minH < -heightY) {
                minH = -heightY;
            }
        }

        // Random horizontal jitter towards the travel direction, bounded by heightY.
        this.launchX += MathUtils.random(minH, maxH);

        this.velocityX   = velocityX;
        this.velocityY   = velocityY;
        this.spinSpeed   = spinSpeed;
        this.groundY = bounceY + offsetFromGround;

        setVisible(true);
        setAlpha(1f);
        setRotation(0f);
        setFlippedHorizontal(false);

        if (type == 1) {
            // Type 1 pivots 12 scaled units below its top edge, not at its centre.
            setRotationCenter(getWidth() * 0.5f, 12 * RGame.SCALE_FACTOR);
            setScaleCenter(getWidth() * 0.5f, 12 * RGame.SCALE_FACTOR);
        } else {
            setRotationCenter(getWidth() * 0.5f, getHeight() * 0.5f);
            setScaleCenter(getWidth() * 0.5f, getHeight() * 0.5f);
        }

        this.angle = 0f;
        if (type == 0) {
            this.bounceCount = 0;
            // The faster the piece travels, the narrower the random bounce speed range
            if (Math.abs(velocityX) < 60f * RGame.SCALE_FACTOR) {
                this.bounceSpeed    = MathUtils.random(-60, 60) * RGame.SCALE_FACTOR;
            } else if (Math.abs(velocityX) < 120f * RGame.SCALE_FACTOR) {
                this.bounceSpeed    = MathUtils.random(-50, 50) * RGame.SCALE_FACTOR;
            } else if (Math.abs(velocityX) < 180f * RGame.SCALE_FACTOR) {
                this.bounceSpeed    = MathUtils.random(-40, 40) * RGame.SCALE_FACTOR;
            } else {
                this.bounceSpeed    = MathUtils.random(-30, 30) * RGame.SCALE_FACTOR;
            }
            // Slow bounces may end after 2 bounces; faster ones always take 3.
            if (Math.abs(bounceSpeed) < 20f * RGame.SCALE_FACTOR) {
                this.maxBounces = MathUtils.random(2, 3);
            } else {
                this.maxBounces = 3;
            }
            if (velocityX <= 0) {
                this.spinSpeed = MathUtils.random(360, 720);
            } else {
                this.spinSpeed = -MathUtils.random(360, 720);
            }

            // shift spawn and ground by the depth offset
            float delta = bounceSpeed * Math.abs(survivalY) / (60f * RGame.SCALE_FACTOR);
            this.bounceY += delta;
            bounceSpeed += delta;
            this.groundY += bounceSpeed + delta;
        } else if (type == 1) {
            // no spin; rotate along the launch direction
            float dx = this.velocityX;
            float dy = -this.velocityY;
            // 57.295776 converts radians to degrees; +90 turns the sprite so its long axis points
            // along the launch direction.
            angle = MathUtils.atan2(dy, dx) * 57.295776f + 90;
            setRotation(angle);
            this.bounceCount = 0;
            this.maxBounces = 0;
            this.bounceSpeed = MathUtils.random(-30, 30) * RGame.SCALE_FACTOR;

            // shift spawn and ground by the depth offset
            float delta = bounceSpeed * Math.abs(survivalY) / (30f * RGame.SCALE_FACTOR);
            this.bounceY += delta;
            bounceSpeed += delta;
            this.groundY += bounceSpeed + delta;
        } else {
            this.bounceCount = 0;
            this.maxBounces = 0;
            this.bounceSpeed = MathUtils.random(-30, 30) * RGame.SCALE_FACTOR;
            // shift spawn and ground by the depth offset
            float delta = bounceSpeed * Math.abs(survivalY) / (30f * RGame.SCALE_FACTOR);
            this.bounceY += delta;
            bounceSpeed += delta;
            this.groundY += bounceSpeed + delta;
            if (this.velocityX <= 0) {
                this.spinSpeed = MathUtils.random(360, 720);
            } else {
                this.spinSpeed = -MathUtils.random(360, 720);
            }
        }

        setPosition(launchX, bounceY);
        // X reached after velocityY / gravity seconds of flight
        this.nextBounceX = launchX - this.velocityY * this.velocityX / gravity;

        // depth sorting
        setZIndex((int) this.groundY);
    }

    public void setAutoRecycle(boolean pAutoRecycle) {
        autoRecycle = pAutoRecycle;
    }

}
