/*
 * An abstract escort survivor built from a body and a foot animation layer. It walks toward a
 * target, slides around obstacles, reacts to hits and poison, dies, heals, revives and can show a
 * short message above its head. Each frame, onManagedUpdate runs the base update, then
 * updateAction when the state is READY or REVIVE, which steers through updateMoveToTarget and
 * requestMove. It then runs resolveCollision, whose blockDir and speed scales shape the next
 * requestMove, and finally ticks damage over time. initScaleConstants must run before any bounds
 * are read, and initFromData must run before setData or requestMove, because both use the
 * animation layers.
 */
package com.zensarel.game.zombieage3.actor;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.FrameAnimationEntity;
import com.zensarel.game.fw.sprite.TextureSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.GunStats;
import com.zensarel.game.zombieage3.gui.HealthBar;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.pool.ExplosionPool;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.RectanglePool;
import com.zensarel.game.zombieage3.pool.TextAlertPool;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;
import com.zensarel.game.zombieage3.sprite.Obstacle;
import com.zensarel.game.zombieage3.sprite.SortingSprite;
import com.zensarel.game.zombieage3.sprite.SimpleSprite;
import com.zensarel.game.zombieage3.utils.EffectManager;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.ColorModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.util.GLState;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseExponentialOut;
import org.andengine.util.texturepack.TexturePackTextureRegionLibrary;
import config.DebugFlags;

public abstract class Survivor extends LayeredAnimatedSprite implements Actor {

    /**
     * Shared by every survivor and left at zero until initScaleConstants runs; getBounds and
     * collision snapping use it as half the foot box height.
     */
    protected static float halfHeight;

    /**
     * Values of blockDir, where 0 means no forced slide. requestMove turns DOWN into negative Y
     * speed and UP into positive Y speed.
     */
    protected static final int DIR_LEFT = 1;
    protected static final int DIR_RIGHT = 2;
    protected static final int DIR_DOWN = 3;
    protected static final int DIR_UP = 4;

    /**
     * Keys used by initFromData to look up the two animation layers.
     */
    public static String BODY_KEY = "BODY";
    public static String FOOT_KEY = "FOOT";

    /**
     * Idling around
     */
    public static final int STATE_IDLE3 = 0;
    /**
     * Fight!
     */
    public static final int STATE_READY = 1;
    /**
     * Dead man!
     */
    public static final int STATE_DEAD3 = 2;

    /**
     * setState2 also sets helicopterReady when this state is entered. onManagedUpdate drives
     * movement in this state as it does in READY.
     */
    public static final int STATE_REVIVE = 3;

    protected static float halfWidth;

    /**
     * Only READY and REVIVE run updateAction. DEAD3 makes applyDamage spawn effects only.
     */
    protected int state;

    protected SpriteAnimation footSprite;
    protected SpriteAnimation bodySprite;

    protected float maxSpeedX;
    protected float maxSpeedY;

    /**
     * Read through isRemovable. When true, it shifts getX and getFootX, stops movement and damage
     * over time, and blocks healing.
     */
    private boolean dead;
    protected int health;
    protected int maxHealth;

    protected GunnerActor manager;
    protected BackupHero squad;

    protected float readyDelay;

    private GunnerActor.HeroListener listener;

    /**
     * Set by resolveCollision and read by requestMove, which then forces full speed along one
     * axis. cooldownTimer keeps the last direction for 0.1 s after contact ends.
     */
    protected int blockDir;
    protected float cooldownTimer;

    /**
     * Poison state: dotDuration counts down, dotTickTime gathers time up to one second per tick,
     * and dotDamage is subtracted on each tick.
     */
    private boolean damageOverTime;
    private float dotDuration;
    private float dotTickTime;
    private int dotDamage;

    /**
     * While moving is true, updateMoveToTarget steers the foot position toward targetX and targetY
     * until it arrives.
     */
    protected boolean moving;
    protected float targetX;
    protected float targetY;

    /**
     * A single buffer that getBounds overwrites and returns on every call. Callers must read it
     * before the next call.
     */
    private float[] bounds = new float[4];

    /**
     * resolveCollision resets both scales to 1 each frame. They rise to 3 on the axis running
     * along an obstacle side, and setPosition raises the X scale at the walk area edge.
     */
    private float speedScaleX = 1.0f;
    private float speedScaleY = 1.0f;
    protected int sightRange = 50;
    /**
     * The looping poison tint. It is null when none is running, so repeated poisoning registers
     * only one loop.
     */
    private IEntityModifier flashModifier = null;

    /**
     * recoilTimer is 0.25 s after a damaging hit and quarters requested velocity in requestMove.
     * invincibleTimer comes from revive and blocks applyDamage and poison ticks while above zero.
     */
    protected float recoilTimer;
    private float invincibleTimer;
    protected boolean helicopterReady;

    /**
     * Grows while moving and calls onRetarget each time it passes 1.5 s.
     */
    private float idleTimer;

    protected float offsetX;
    protected float offsetY;
    protected Obstacle blocker = null;
    /**
     * Heal animations that setPosition moves with the survivor. Each one removes itself when it
     * finishes.
     */
    protected Array<FrameAnimationEntity> effects;
    protected HealthBar healthBar;
    /**
     * Placed at quarter scale by updateIndicatorPosition and returned to RectanglePool by
     * releaseIndicator.
     */
    Entity indicator;

    /**
     * Pushes the foot box out of the first overlapping obstacle it handles, scanning the obstacle
     * array from last to first. An obstacle counts as a contact side only when the survivor moves
     * into it and has gone no deeper than reach. When cooldownTimer is not running, it also picks
     * a slide direction. During cooldown it only snaps the position and keeps blockDir fixed.
     */
    private void resolveCollision(final float pSecondsElapsed) {
        Array<Obstacle> sprites = ObstaclePool.getInstance().getAllSprites();
        int len = sprites.size;
        float[] bounds;
        float reach;
        Obstacle entity;
        int preDir;
        speedScaleX = 1.0f;
        speedScaleY = 1.0f;
        bounds = getBounds();
        // Largest overlap that still counts as touching a side; deeper overlaps on that axis are
        // ignored. With SCALE_FACTOR 1 this is 20 px.
        reach = 20 * RGame.SCALE_FACTOR;
        if (cooldownTimer <= 0) {
            // The previous slide direction is remembered so the survivor keeps sliding the same
            // way instead of flipping between frames.
            preDir = blockDir;
            blockDir = 0;
            for (int i = len - 1; i >= 0; i--) {
                entity = sprites.get(i);

                if (entity.isDestroyed()) {
                    continue;
                }

                float[] rectBounds = entity.getHitBox();

                // Each d is a gap along one axis between this box [left, right, lowY, highY] and
                // the hit box. For example, d1 = own left − obstacle right: left 95 and right 100
                // give d1 = −5, a 5 px overlap.
                float d1 = bounds[0] - rectBounds[1];
                float d2 = rectBounds[0] - bounds[1];
                float d3 = bounds[2] - rectBounds[3];
                float d4 = rectBounds[2] - bounds[3];

                // A positive gap on any side means the boxes are apart, so there is no contact.
                if (d1 > 0 || d2 > 0 || d3 > 0 || d4 > 0) {
                } else {
                    // Cleared for every overlapping obstacle, so after the loop it holds the
                    // obstacle that was handled, or null.
                    blocker = null;
                    if (velocityX < 0 && d1 <= 0 && d1 >= -reach) {
                        blocker = entity;
                        // Puts the left edge exactly on the obstacle's right edge.
                        setX(rectBounds[1] + halfWidth);
                        // Triples vertical speed while pinned on a side so the survivor slides off
                        // the obstacle quickly; requestMove still clamps it to maxSpeedY.
                        speedScaleY = 3.0f;

                        // For IDs other than 14, a previous vertical slide is kept. Otherwise the
                        // direction follows the current vertical velocity: positive velocityY
                        // gives DIR_UP, which requestMove turns into +maxSpeedY.
                        if (entity.getID() != 14) {

                            if (preDir == DIR_DOWN || preDir == DIR_UP) {
                                blockDir = preDir;
                                break;
                            }

                            if (velocityY > 0) {
                                blockDir = DIR_UP;
                            } else {
                                blockDir = DIR_DOWN;
                            }
                            break;
                        }

                        // For ID 14, only active obstacles set a direction: lane 0 gives UP, lane
                        // 2 gives DOWN, and otherwise spawn index 0 gives DOWN and anything else
                        // gives UP. Inactive ones leave blockDir at 0.
                        if (entity.isActive()) {
                            if (entity.getLane() == 0) {
                                blockDir = DIR_UP;
                                break;
                            }
                            if (entity.getLane() == 2) {
                                blockDir = DIR_DOWN;
                                break;
                            }
                            if (entity.getSpawnIndex() == 0) {
                                blockDir = DIR_DOWN;
                                break;
                            }
                            blockDir = DIR_UP;
                        }

                        break;
                    }

                    // Mirror of the left case for motion to the right: the right edge snaps onto
                    // the obstacle's left edge.
                    if (velocityX > 0 && d2 <= 0 && d2 >= -reach) {
                        blocker = entity;
                        setX(rectBounds[0] - halfWidth);
                        speedScaleY = 3.0f;

                        if (entity.getID() != 14) {

                            if (preDir == DIR_DOWN || preDir == DIR_UP) {
                                blockDir = preDir;
                                break;
                            }

                            if (velocityY > 0) {
                                blockDir = DIR_UP;
                            } else {
                                blockDir = DIR_DOWN;
                            }
                            break;
                        }

                        if (entity.isActive()) {
                            if (entity.getLane() == 0) {
                                blockDir = DIR_UP;
                                break;
                            }
                            if (entity.getLane() == 2) {
                                blockDir = DIR_DOWN;
                                break;
                            }
                            if (entity.getSpawnIndex() == 0) {
                                blockDir = DIR_DOWN;
                                break;
                            }
                            blockDir = DIR_UP;
                        }

                        break;
                    }

                    // Moving toward lower Y into the obstacle's high-Y side. The survivor snaps
                    // out, horizontal speed is tripled, and it slides sideways, keeping a previous
                    // horizontal slide or otherwise following velocityX.
                    if (velocityY < 0 && d3 <= 0 && d3 >= -reach) {
                        blocker = entity;
                        setY(rectBounds[3] + halfHeight);
                        speedScaleX = 3.0f;

                        if (preDir != DIR_RIGHT && preDir != DIR_LEFT) {
                            if (velocityX > 0) {
                                blockDir = DIR_RIGHT;
                            } else {
                                blockDir = DIR_LEFT;
                            }
                        } else {
                            blockDir = preDir;
                        }

                        break;
                    }

                    // Mirror case for motion toward higher Y into the obstacle's low-Y side.
                    if (velocityY > 0 && d4 <= 0 && d4 >= -reach) {
                        blocker = entity;
                        setY(rectBounds[2] - halfHeight);
                        speedScaleX = 3.0f;

                        if (preDir != DIR_RIGHT && preDir != DIR_LEFT) {
                            if (velocityX > 0) {
                                blockDir = DIR_RIGHT;
                            } else {
                                blockDir = DIR_LEFT;
                            }
                        } else {
                            blockDir = preDir;
                        }

                        break;
                    }
                }
            }

            // Contact ended this frame while a slide was active. The slide is kept for another 0.1
            // s so the survivor clears the corner before control returns.
            if (blockDir == 0 && preDir > 0) {
                cooldownTimer = 0.1f;
                blockDir = preDir;
            }

        } else {
            // Cooldown pass: only positions are corrected. blocker is not reset here, so the Y
            // checks run only while no blocker is remembered.
            for (int i = len - 1; i >= 0; i--) {
                entity = sprites.get(i);

                if (entity.isDestroyed()) {
                    continue;
                }

                float[] rectBounds = entity.getHitBox();

                float d1 = bounds[0] - rectBounds[1];
                float d2 = rectBounds[0] - bounds[1];
                float d3 = bounds[2] - rectBounds[3];
                float d4 = rectBounds[2] - bounds[3];

                if (d1 > 0 || d2 > 0 || d3 > 0 || d4 > 0) {
                } else {
                    if (velocityX < 0 && d1 <= 0 && d1 >= -reach) {
                        blocker = entity;
                        setX(rectBounds[1] + halfWidth);
                        speedScaleY = 3.0f;
                        break;
                    }

                    if (velocityX > 0 && d2 <= 0 && d2 >= -reach) {
                        blocker = entity;
                        setX(rectBounds[0] - halfWidth);
                        speedScaleY = 3.0f;
                        break;
                    }

                    if (blocker == null && velocityY < 0 && d3 <= 0 && d3 >= -reach) {
                        blocker = entity;
                        setY(rectBounds[3] + halfHeight);
                        speedScaleX = 3.0f;
                        break;
                    }

                    if (blocker == null && velocityY > 0 && d4 <= 0 && d4 >= -reach) {
                        blocker = entity;
                        setY(rectBounds[2] - halfHeight);
                        speedScaleX = 3.0f;
                        break;
                    }
                }
            }
        }

        // Runs after the tests. When the cooldown expires, blockDir clears, so the next frame
        // starts the first branch with preDir 0.
        if (cooldownTimer > 0) {
            cooldownTimer -= pSecondsElapsed;
            if (cooldownTimer <= 0) {
                blockDir = 0;
            }
        }
    }

    /**
     * Truncated to whole pixels. With SCALE_FACTOR 1.5, halfWidth is 60 and halfHeight is 15.
     */
    public static void initScaleConstants() {
        halfWidth = (int) (40 * RGame.SCALE_FACTOR);
        halfHeight = (int) (10 * RGame.SCALE_FACTOR);
    }

    public void setDead(boolean dead) {
        this.dead = dead;
    }

    public void setListener(GunnerActor.HeroListener listener) {
        this.listener = listener;
    }

    public void setOffset(float x, float y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public Survivor(SortingSprite entity, IEntity parent) {
        super(entity);
        setState2(STATE_IDLE3);
        effects = new Array<>();
        healthBar = new HealthBar(RGame.vbo);
        healthBar.setLocked(true);
        healthBar.attachTo(entity.getParentEntity());
        attachChild(healthBar);

        // Drawn only when alpha is above 0.1. Alpha is forwarded to the text so fades on the frame
        // also fade the message. The null check is needed because toastText is assigned after the
        // frame exists.
        toastFrame = new Sprite(0, 0, EntityHelper.loadRegion("ability_info_frame2.png"), RGame.vbo) {
            @Override
            protected void onManagedDraw(GLState pGLState, Camera pCamera) {
                if (getAlpha() > 0.1f) {
                    super.onManagedDraw(pGLState, pCamera);
                }
            }

            @Override
            public void setAlpha(float pAlpha) {
                super.setAlpha(pAlpha);
                if (toastText != null) {
                    toastText.setAlpha(pAlpha);
                }
            }
        };
        attachChild(toastFrame);

        // Centres the frame horizontally on the survivor's origin.
        toastFrame.setX(-toastFrame.getWidth() * 0.5f);

        // Initial message; showToast replaces it and recentres it.
        toastText = EntityHelper.createTextFull("Protecte Me!", 150, FontManager.getFont("font40.fnt"), toastFrame, 0, new TextOptions(HorizontalAlign.CENTER));

        toastFrame.setVisible(false);
    }

    /**
     * After the base class builds the layers, this raises every part whose name contains "shadow",
     * caches the body and foot animations and starts both looping idle. requestMove, setData and
     * the animation-name checks all need the cached layers.
     */
    @Override
    public void initFromData(SimpleSprite definition, TexturePackTextureRegionLibrary library) {
        super.initFromData(definition, library);
        // shadows are drawn above the other parts
        for (int i = 0; i < sprites.size; i++) {
            TextureSprite part = (TextureSprite) sprites.get(i);
            if (part != null && part.getName().contains("shadow")) {
                part.setZIndex(10);
            }
        }
        bodySprite = getAnimation(BODY_KEY);
        footSprite = getAnimation(FOOT_KEY);
        bodySprite.playLooping("idle", true);
        footSprite.playLooping("idle", true);
    }

    /**
     * When dead, the reported X is moved 40 scaled px toward the facing side. With SCALE_FACTOR 1,
     * mX 200 and flipped, it returns 240. Knockback and text alerts read this value.
     */
    @Override
    public float getX() {
        if (isRemovable()) {
            return super.getX() + (flippedHorizontal ? 1 : -1) * 40 * RGame.SCALE_FACTOR;
        }
        return super.getX();
    }

    @Override
    public float getFootX() {
        // Same dead-state shift as getX, applied to the raw mX.
        if (isRemovable()) {
            return mX + (flippedHorizontal ? 1 : -1) * 40 * RGame.SCALE_FACTOR;
        }
        return mX;
    }

    @Override
    public float getFootY() {
        return mY;
    }

    /**
     * getCenterY is derived from mY and height, getCenterX from mX; the bosses' distance tests
     * read them that way.
     */
    @Override
    public float getCenterY() {
        return mY - height / 2f;
    }

    @Override
    public float getCenterX() {
        return mX;
    }

    /**
     * Both timers only decrease and may drop below zero; every check compares them with zero.
     */
    @Override
    public void updateAction(float pSecondsElapsed) {
        if (invincibleTimer > 0) {
            invincibleTimer -= pSecondsElapsed;
        }
        if (recoilTimer > 0) {
            recoilTimer -= pSecondsElapsed;
        }

        updateMoveToTarget(pSecondsElapsed);
    }

    @Override
    public void setAlpha2(float pAlpha) {
    }

    @Override
    public void setScale2(float pRotation) {
    }

    @Override
    public void cleanUp() {
    }

    /**
     * Returns false and leaves velocity unchanged while attacking. Otherwise it scales the input,
     * lets blockDir override one axis, clamps to the max speeds, updates walk and idle animations
     * and sets velocity. Example: speedScaleX 3 and velX 30 give 90, clamped to a maxSpeedX of 50.
     */
    @Override
    public boolean requestMove(float velX, float velY) {
        if (isAttacking()) {
            return false;
        }

        float speedX = velX * speedScaleX;
        float speedY = velY * speedScaleY;

        // A forced slide replaces the requested speed on its axis with full speed, whatever the
        // input was.
        if (blockDir > 0) {
            if (blockDir == DIR_DOWN) {
                speedY = -maxSpeedY;
            } else if (blockDir == DIR_UP) {
                speedY = maxSpeedY;
            } else if (blockDir == DIR_RIGHT) {
                speedX = maxSpeedX;
            } else if (blockDir == DIR_LEFT) {
                speedX = -maxSpeedX;
            }
        }

        if (speedX > maxSpeedX) {
            speedX = maxSpeedX;
        } else if (speedX < -maxSpeedX) {
            speedX = -maxSpeedX;
        }
        if (speedY > maxSpeedY) {
            speedY = maxSpeedY;
        } else if (speedY < -maxSpeedY) {
            speedY = -maxSpeedY;
        }

        // Animations change only when stopping from motion, so repeated stop requests do not
        // restart walk_end.
        if (speedX == 0 && speedY == 0) {
            if (velocityX != 0 || velocityY != 0) {
                bodySprite.setFps(bodySprite.getFrameRate());
                footSprite.setFps(footSprite.getFrameRate());
                footSprite.transitionSequence("idle", "walk_end");
                footSprite.setCurrentName("idle");
                // The body layer is left alone while hit, attacking or switching to melee, so
                // those animations play to the end.
                if (!isHit() && !isAttacking() && !isSwitchingMelee()) {
                    bodySprite.transitionSequence("idle", "walk_end");
                    bodySprite.setCurrentName("idle");
                }
            }
            setVelocity(0, 0);
            return true;
        }

        if (velocityX == 0 && velocityY == 0) {
            // start walking
            if (footSprite.getCurrentName() == "idle" && !footSprite.isQueued()) {
                footSprite.transitionSequence("walk", "walk_start");
            } else {
                footSprite.playLooping("walk", true);
            }

            footSprite.setCurrentName("walk");
            if (!isHit() && !isAttacking() && !isSwitchingMelee()) {
                if (bodySprite.getCurrentName() == "idle" && !bodySprite.isQueued()) {
                    bodySprite.transitionSequence("walk", "walk_start");
                } else {
                    // The body joins the walk at the foot's current frame, so torso and legs stay
                    // in step.
                    bodySprite.playLoopingRange("walk", true, footSprite.getFrameIndex(), -1);
                }
                bodySprite.setCurrentName("walk");
            }
        }

        // Facing uses the raw velX: positive means flipped, and zero or negative means not
        // flipped.
        boolean isFlip = velX > 0;
        if (isFlip != flippedHorizontal) {
            setFlippedHorizontal(isFlip);
        }

        // During recoil, the raw input is quartered and the scales, slides and clamps are skipped.
        // velX 40 gives 10.
        if (recoilTimer > 0) {
            setVelocity(velX / 4, velY / 4);
        } else {
            setVelocity(speedX, speedY);
        }
        return true;
    }

    @Override
    public void stopMoving() {
        requestMove(0f, 0f); // let it still this frame.
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public boolean isAlive() {
        return true;
    }

    /**
     * Always returns 0. Checks run in order: invincible, dead state, health already used up, and
     * otherwise the hit is applied. A hit then updates the bar, may start poison and knockback,
     * and ends in either death or a blood burst with a hit reaction.
     */
    @Override
    public int applyDamage(int damage, int pAdditionalDamage, int pHitDir, float pKnockBackForce, int indicator) {
        if (invincibleTimer > 0) {
            return 0;
        }

        if (state == STATE_DEAD3) {
            // Burst size is 1.4 to 1.8 thirds of the height, raised above the feet by its own
            // size. A height of 90 gives 42 to 54.
            float scale = getHeight() * MathUtils.random(1.4f, 1.8f) / 3f;
            float particleY = mY - scale;
            EffectManager.spawnBurst(mX + RGame.SCALE_FACTOR * MathUtils.random(-15, 15), particleY, scale, mZIndex + 5, indicator);
            return 0;
        }

        if (health <= 0) {
            // With health used up but the state not DEAD3, half of the hits show a smaller burst
            // 30 to 60 scaled px toward the facing side.
            if (MathUtils.randomBoolean()) {
                float scale = getHeight() * MathUtils.random(1f, 1.2f) / 3f;
                float particleY = mY - scale;
                if (flippedHorizontal) {
                    EffectManager.spawnBurst(mX + RGame.SCALE_FACTOR * MathUtils.random(30, 60), particleY, scale, mZIndex + 5, indicator);
                } else {
                    EffectManager.spawnBurst(mX - RGame.SCALE_FACTOR * MathUtils.random(30, 60), particleY, scale, mZIndex + 5, indicator);
                }
            }
            return 0;
        }

        // update health bar
        health -= damage;
        if (DebugFlags.isGodMode()) {
            if (health <= 0) {
                health = 1;
            }
        }
        healthBar.setRatios(0, health * 1.0f / maxHealth);

        if (pAdditionalDamage > 0) {
            // damage over time
            damageOverTime = true;
            dotTickTime = 0;
            // Restarting resets the tick timer, so the first poison tick comes a full second
            // later.
            dotDuration = GameData.getPoisonDuration();
            dotDamage = pAdditionalDamage;

            if (flashModifier == null) {
                // Fades from white to a green tint over 0.7 s, then back over 1 s, looping without
                // end.
                registerEntityModifier(flashModifier = new LoopEntityModifier(new SequenceEntityModifier(new ColorModifier(0.7f, 1f, 16f / 255f, 1f, 192f / 255f, 1f, 0f), new ColorModifier(1f, 16f / 255f, 1f, 192f / 255f, 1f, 0f, 1f)), -1));
            }
        }

        // Duration is |force| / 960 × SCALE_FACTOR + 0.13 s, and the end X is start + indicator ×
        // force, so indicator carries the sign of the push. Force 480 at scale 1 gives 0.63 s over
        // 480 px.
        if (pKnockBackForce > 0) {
            setVelocity(0, 0);
            float startknockBackForce = getX();
            float speed = Math.abs(pKnockBackForce) / (60f * 16f);
            speed *= RGame.SCALE_FACTOR;
            speed += 0.13f;
            registerEntityModifier(new MoveXModifier(speed, startknockBackForce, startknockBackForce + indicator * pKnockBackForce, new IEntityModifier.IEntityModifierListener() {

                @Override
                public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
                }

                @Override
                public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
                }
            }, EaseExponentialOut.getInstance()));
        }

        // Death: the bar is hidden, both layers play "dead", the survivor is marked dead in state
        // DEAD3 and stopped, and the listener receives 2.
        if (health <= 0) {
            healthBar.setVisible(false);
            bodySprite.playRepeatWith("dead", 0, new AnimationListener() {
                @Override
                public void onStart(SpriteAnimation animation) {
                }

                @Override
                public void onFrame(SpriteAnimation animation, int index) {
                }

                @Override
                public void onRepeat(SpriteAnimation animation, int index) {
                }

                @Override
                public void onFinished(SpriteAnimation animation) {
                }
            });
            footSprite.playRepeat("dead", 0);
            dead = true;
            setState2(STATE_DEAD3);
            setVelocity(0, 0);
            if (listener != null) {
                listener.onStatusChanged(2);
            }

            return 0;
        }

        float scale = getHeight() * MathUtils.random(1.4f, 1.8f) / 3f;
        float particleY = mY - scale;
        EffectManager.spawnBurst(mX + RGame.SCALE_FACTOR * MathUtils.random(-15, 15), particleY, scale, mZIndex + 5, indicator);

        // No hit reaction while attacking or switching to melee.
        if (!isAttacking() && !isSwitchingMelee()) {

            // A get_hit still in its first five frames is not restarted, and recoil is not
            // renewed.
            if (bodySprite.getCurrentName().equals("get_hit")   //
                    && bodySprite.getFrameIndex() < 5) {
                return 0;
            }

            if (damage > 0) {
                recoilTimer = 0.25f;
            }

            bodySprite.playRepeatWith("get_hit", 0, new AnimationListener() {

                @Override
                public void onStart(SpriteAnimation animation) {
                }

                @Override
                public void onFrame(SpriteAnimation animation, int index) {
                }

                @Override
                public void onRepeat(SpriteAnimation animation, int index) {
                }

                @Override
                public void onFinished(SpriteAnimation animation) {
                    // When the hit ends, the body resumes the foot layer's current animation at
                    // the foot's frame, keeping the layers in sync.
                    bodySprite.playFrom(footSprite.getCurrentName(), footSprite.getFrameIndex(), -1);
                }
            });
        }
        return 0;
    }

    @Override
    public boolean isBlocked() {
        return false;
    }

    @Override
    public boolean isMoving() {
        return false;
    }

    @Override
    public boolean isRemovable() {
        return dead;
    }

    /**
     * resolveCollision runs after movement, and even when not ready, so snaps and slide choices
     * affect the next requestMove. A dead survivor skips poison and the indicator.
     */
    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);

        if (state == STATE_READY || state == STATE_REVIVE) {
            updateAction(pSecondsElapsed);
        }

        resolveCollision(pSecondsElapsed);

        if (isRemovable()) {
            return;
        }

        // Poison pauses while invincible. A tick fires each time a full second has gathered, and
        // any leftover fraction is dropped. A 5 s poison gives about five ticks.
        if (damageOverTime && !(invincibleTimer > 0)) {
            dotDuration -= pSecondsElapsed;
            dotTickTime += pSecondsElapsed;

            if (dotTickTime >= 1) {
                dotTickTime = 0;
                // Shows the tick damage as a green number near the top of the sprite.
                TextAlertPool.getInstance().obtainText(2, "" + dotDamage, getX(), getY() - getHeight() + 15 * RGame.SCALE_FACTOR) //
                        .setColor(16f / 255f, 192f / 255f, 0f);

                health -= dotDamage;
                healthBar.setRatios(0, health * 1.0f / maxHealth);
                if (health <= 0) {
                    healthBar.setVisible(false);
                    bodySprite.playRepeatWith("dead", 0, new AnimationListener() {
                        @Override
                        public void onStart(SpriteAnimation animation) {
                        }

                        @Override
                        public void onFrame(SpriteAnimation animation, int index) {
                        }

                        @Override
                        public void onRepeat(SpriteAnimation animation, int index) {
                        }

                        @Override
                        public void onFinished(SpriteAnimation animation) {
                        }
                    });
                    footSprite.playRepeat("dead", 0);
                    dead = true;
                    setState2(STATE_DEAD3);
                    setVelocity(0, 0);
                    if (listener != null) {
                        listener.onStatusChanged(2);
                    }
                }
            }

            // On expiry, the tint loop stops and the color returns to opaque white (ARGB -1 has
            // all bits set).
            if (dotDuration <= 0) {
                dotDuration = 0;
                damageOverTime = false;
                if (flashModifier != null) {
                    unregisterEntityModifier(flashModifier);
                    flashModifier = null;
                }
                setColorArgb(-1);
            }
        }

        updateIndicatorPosition();
    }

    /**
     * Casts to Rectangle, so the indicator must be one handed out by RectanglePool.
     */
    public void releaseIndicator() {
        if (indicator != null) {
            RectanglePool.getInstance().recycle((Rectangle) indicator);
        }
    }

    public int getHealth() {
        return health;
    }

    public int getMaxHealth() {
        return maxHealth;
    }

    /**
     * pIncHp is a fraction of maxHealth: 0.25 of 200 adds 50, capped at maxHealth, and the
     * compound assignment truncates to int. Healing also cures poison and plays a heal effect that
     * follows the survivor until it is returned to ExplosionPool.
     */
    public void heal(float pIncHp) {
        if (isRemovable() || state == STATE_DEAD3) {
            return;
        }

        health += pIncHp * maxHealth;
        if (health >= maxHealth) {
            health = maxHealth;
        }

        if (damageOverTime) {
            damageOverTime = false;
            dotDuration = 0f;
            dotTickTime = 0f;
            if (flashModifier != null) {
                unregisterEntityModifier(flashModifier);
                flashModifier = null;
            }
            setColorArgb(-1);
        }

        healthBar.setRatios(0, health * 1.0f / maxHealth);
        final FrameAnimationEntity effect = ExplosionPool.getInstance().obtainHealEffect(3);
        effects.add(effect);
        effect.setPosition(mX, mY);
        effect.playTimesWithListener("active", 0, new FrameAnimationEntity.FrameListener() {

            @Override
            public void onFrameChanged(FrameAnimationEntity entity, int frameIndex) {
            }

            @Override
            public void onAnimationFinished(FrameAnimationEntity entity) {
                ExplosionPool.getInstance().freeAnimation(effect);
                effects.removeValue(effect, false);
            }

            @Override
            public void onAnimationStarted(FrameAnimationEntity entity) {
            }

            @Override
            public void onRepeatFinished(FrameAnimationEntity entity, int repeatCount) {
            }
        });
    }

    /**
     * Y is clamped to the walk area, and horizontal speed is tripled so the survivor slides along
     * the edge. resolveCollision resets the scale next frame. The Z index follows Y, so lower
     * survivors draw over higher ones.
     */
    @Override
    public void setPosition(final float pX, final float pY) {
        float ty = pY;
        float tx = pX;

        if (ty < WalkArea.minY) {
            speedScaleX = 3.0f;
            ty = WalkArea.minY;
        } else if (ty > WalkArea.maxY) {
            speedScaleX = 3.0f;
            ty = WalkArea.maxY;
        }
        super.setPosition(tx, ty);

        healthBar.setPosition(mX - healthBar.getWidth() / 2, mY - height);
        setZIndex((int) ty);

        for (int i = 0, len = effects.size; i < len; i++) {
            // Effects receive the clamped Y and the unclamped X.
            effects.get(i).setPosition(tx, ty);
        }
    }

    @Override
    public void setVisible(boolean pVisible) {
        healthBar.setVisible(pVisible);
        super.setVisible(pVisible);
    }

    /**
     * Skips the walk-area clamp. resolveCollision uses it to snap. The bar and Z index still
     * follow the new Y.
     */
    @Override
    public void setY(float mY) {
        super.setY(mY);

        healthBar.setY(this.mY - height);
        setZIndex((int) mY);
    }

    @Override
    public void setZIndex(int mZIndex) {
        healthBar.setZIndex(mZIndex);
        super.setZIndex(mZIndex);
    }

    @Override
    public GunStats getData() {
        return null;
    }

    /**
     * Ignores its argument and resets per-spawn state: timers, poison, tint, modifiers, the dead
     * flag, the bar, facing and sliding. Health is not set here. Vertical max speed is half the
     * horizontal.
     */
    @Override
    public void setData(GunStats data) {
        invincibleTimer = 0;
        sightRange = 30;
        maxSpeedX = 50 * RGame.SCALE_FACTOR;
        maxSpeedY = 25 * RGame.SCALE_FACTOR;
        dotTickTime = 0;
        damageOverTime = false;
        setColor(1f, 1f, 1f);
        flashModifier = null;
        clearEntityModifiers();
        dead = false;
        healthBar.setRatios(0, 1f);
        healthBar.setVisible(true);
        healthBar.setPosition(mX - healthBar.getWidth() / 2, mY - height);
        setFlippedHorizontal(true);
        blockDir = 0;
        cooldownTimer = 0;
        moving = false;
        // Sets the animations to idle and zeroes velocity; this needs initFromData to have run first.
        requestMove(0, 0);
        // Links the survivor to the pool's player and current backup hero.
        manager = BackupPool.getInstance().getPlayer();
        squad = BackupPool.getInstance().getCurrent();
        offsetX = offsetY = 0;
        helicopterReady = false;
    }

    /**
     * These checks read the body layer's current animation name.
     */
    public boolean isAttacking() {
        return bodySprite.getCurrentName().equals("attack");
    }

    public boolean isHit() {
        return bodySprite.getCurrentName().equals("get_hit");
    }

    /**
     * A box 2·halfWidth wide and 2·halfHeight tall, centred on the foot point. With halves 40 and
     * 10 at (100, 300), it gives [60, 140, 290, 310].
     */
    @Override
    public float[] getBounds() {
        bounds[0] = mX - halfWidth;
        bounds[1] = mX + halfWidth;
        bounds[2] = mY - halfHeight;
        bounds[3] = mY + halfHeight;
        return bounds;
    }

    /**
     * Called every 1.5 s while moving, so a subclass can pick a new target.
     */
    protected abstract void onRetarget();

    public boolean isSwitchingMelee() {
        return bodySprite.getCurrentName().equals("switch_melee");
    }

    /**
     * Starts or refreshes the damage-over-time effect; pDirX becomes its remaining duration.
     */
    @Override
    public int getAnimationFrame(int pAdditionalDamage, int pDirX) {
        // If already poisoned, only the duration is refreshed, with no new hit and no tick reset.
        // Otherwise, applyDamage with zero direct damage starts the poison, and the duration is
        // then overridden. pDirX 4 gives 4 s.
        if (damageOverTime) {
            dotDuration = pDirX;
            return 0;
        }

        int ret = applyDamage(0, pAdditionalDamage, 1, 0, 0);
        dotDuration = pDirX;
        return ret;
    }

    public void updateMoveToTarget(float pSecondsElapsed) {
        if (moving && !isRemovable()) {
            idleTimer += pSecondsElapsed;
            if (idleTimer > 1.5f) {
                idleTimer = 0;
                onRetarget();
            }

            // Measured from the foot point, which is the point the target is compared against.
            float dx = targetX - getFootX();
            float dy = targetY - getFootY();
            float angleRad = MathUtils.atan2(dy, dx);

            // The maximum speeds are passed in as the ellipse radii. After the survivor stops,
            // velocity is 0, and the arrival test needs movement to pass.
            float[] xy = GameData.computeEllipsePoint(angleRad, maxSpeedX, maxSpeedY);
            requestMove(xy[0], xy[1]);

            // Arrival happens when both remaining gaps are under 1.5 frames of current motion. At
            // velocityX 50 and 1/60 s, that is 1.25 px.
            if (Math.abs(dx) < Math.abs(velocityX) * 1.5f * pSecondsElapsed //
                    && Math.abs(dy) < Math.abs(velocityY) * 1.5f * pSecondsElapsed) {
                moving = false;
                stopMoving();
            }
        }
    }

    /**
     * Grants invincibility even when not dead. A dead survivor returns to REVIVE if
     * helicopterReady is set, and otherwise becomes ready for battle with movement cleared. Health
     * is not restored here.
     */
    public void revive() {
        Logger.info("SSurvivor::revive() - mHelicopterReady = ", helicopterReady, " -- mDead = ", dead);
        invincibleTimer = GameData.getReviveInvincibleDuration();
        if (dead) {
            dead = false;
            if (helicopterReady) {
                bodySprite.playLooping("idle", true);
                footSprite.playLooping("idle", true);
                setState2(STATE_REVIVE);
            } else {
                moving = false;
                bodySprite.playLooping("idle", true);
                footSprite.playLooping("idle", true);
                setReadyForBattle(true);
            }
        }
    }

    public void setManagers(GunnerActor manager, BackupHero backupHero) {
        this.manager = manager;
        this.squad = backupHero;
    }

    public void setIndicator(Entity indicator) {
        this.indicator = indicator;
    }

    /**
     * Ready gets a random readyDelay of 2 to 3 s. Not ready stops movement and goes idle.
     */
    public void setReadyForBattle(boolean pReadyForBattle) {
        Logger.info("SSurvivor::setReadyForBattle() - pReadyForBattle = ", pReadyForBattle);
        if (pReadyForBattle) {
            setState2(STATE_READY);
            readyDelay = MathUtils.random(2f, 3f);
        } else {
            requestMove(0, 0);
            setState2(STATE_IDLE3);
        }
    }

    /**
     * helicopterReady is set on entering REVIVE and is cleared only by setData.
     */
    public void setState2(int pState) {
        this.state = pState;
        Logger.info("SSurvivor::setState() - pState = ", pState);
        if (state == STATE_REVIVE) {
            helicopterReady = true;
        }
    }

    private Sprite toastFrame;
    private Text toastText;

    /**
     * Starts 250 scaled px above the survivor, fades in over 0.25 s while rising 12 px, holds for
     * 3 s, fades out over 0.25 s and then hides. Clearing modifiers first lets a new message
     * restart the sequence.
     */
    public void showToast(String pMessage) {
        Logger.error(getClass().getName() + "::toast() - pMessage = ", pMessage);
        toastFrame.setVisible(true);
        toastText.setText(pMessage);
        EntityHelper.centerIn(toastText, toastFrame.getWidth(), toastFrame.getHeight());

        toastFrame.setAlpha(0f);
        toastFrame.setY(-250f * RGame.SCALE_FACTOR);
        toastFrame.clearEntityModifiers();
        toastFrame.registerEntityModifier(new SequenceEntityModifier(//
                new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        toastFrame.setVisible(false);
                    }
                }, new ParallelEntityModifier(//
                        new AlphaModifier(0.25f, 0f, 1f), new MoveYModifier(0.25f, toastFrame.getY(), toastFrame.getY() - 12 * RGame.SCALE_FACTOR)),//
                new DelayModifier(3f), //
                new AlphaModifier(0.25f, 1f, 0f)) //
        );
    }

    /**
     * Converts world position to screen position using the camera's left and top edges, then
     * scales it to a quarter. With camera centre 640 and width 1280, the left edge is 0, so X 400
     * maps to 100.
     */
    public void updateIndicatorPosition() {
        if (DebugFlags.isIndicatorEnabled() && indicator != null) {
            Camera camera = RGame.getContext().getCamera();
            float l = camera.getCenterX() - RGame.CAMERA_WIDTH * 0.5f;
            float t = camera.getCenterY() - RGame.CAMERA_HEIGHT * 0.5f;
            indicator.setPosition((getX() - l) / 4f, (getY() - t) / 4f);
        }
    }
}
