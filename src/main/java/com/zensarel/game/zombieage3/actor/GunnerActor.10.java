package com.zensarel.game.zombieage3.actor;

import static com.zensarel.game.fw.activity.RGame.CAMERA_WIDTH;
import static com.zensarel.game.fw.activity.RGame.SCALE_FACTOR;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.data.GameInput;
import com.zensarel.game.zombieage3.data.Hero;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.pool.BloodEffectPool;
import com.zensarel.game.zombieage3.pool.ExplosionPool;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.AnimationListener;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.SpriteAnimation;
import com.zensarel.game.zombieage3.sprite.Obstacle;
import com.zensarel.game.zombieage3.sprite.RocketSprite;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.UncoloredSprite;
import org.andengine.util.adt.list.SmartList;
import org.andengine.util.modifier.IModifier;

public class GunnerActor extends CharacterActor implements GameInput.GunChangeListener {

    protected static final String ANIM_GET_HIT3 = "get_hit3";
    protected static final String ANIM_WALK3 = "walk3";
    protected static final String ANIM_WALK = "walk";
    protected static final float[] FIRE_ANGLE_OFFSETS = new float[]{-12f, -6.0f, 0.0f, 6.0f, 12.0f};
    protected static final float[] spreadScales = new float[]{0.65f, 0.4f, 0.8f, 0.4f, 0.65f};
    protected static final float[] FIRE_SHAKE_STRENGTHS = new float[]{0.55f, 0.3f, 0.725f, 0.3f, 0.55f};
    public static int boundsHalfWidth;
    public static int boundsHalfHeight;
    protected float moveX;
    protected static float[] BOUNCE_X_OFFSETS;
    protected static float[] BOUNCE_Y_OFFSETS;
    protected float aimX;
    protected float aimSpeed;
    private float aimX2;
    protected Camera camera;
    protected float attackCooldown;
    private float attackPowerA;
    protected boolean boosted = false;
    private boolean burning;
    private boolean aimLocked = false;
    private boolean autoAim;
    private boolean ignoreHits;
    private boolean isDisabled = false;
    protected boolean controlLocked = false;
    private int hitTargetCount;
    private float[] boundsBuffer = new float[4];
    private boolean attackQueued = false;
    private float ageTimer;
    protected float fireTimer;
    protected int burstIndex;
    private float ammoRefillTimer;
    protected com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.SpriteAnimation bodyAnim;
    protected com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.SpriteAnimation legAnim;
    protected com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.SpriteAnimation armAnim;
    protected com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.SpriteAnimation gunAnim;
    private BikeRider stateMachine;
    private Rectangle aimLine;
    private float armorValue;
    private float baseX;
    private XorInt xorCounterA = new XorInt();
    private XorInt xorCounterB = new XorInt();
    private float lastY2;
    private float lastX2;
    private int[] burstDamageHigh = new int[5];
    private int[] burstDamageLow = new int[5];
    protected boolean attackLocked;
    protected Hero heroData;
    private RocketSprite.HitListener animListener;
    protected Gun gun;
    protected Gun secondaryGun;
    protected boolean grounded;
    protected float recoilOffset;
    protected boolean moving;
    protected boolean jumping;
    private boolean burstMode;
    protected boolean dead;
    protected Boolean facingRight;
    protected boolean shielded;
    protected int attackIndex;
    protected boolean reloading;
    protected boolean stunned;
    protected float[] muzzlePoint = new float[2];
    protected float healAmount = 0.0f;
    private boolean canFire = true;
    private boolean hitPending = false;
    private int attackCount = 0;

    private static float flameOffsetX;
    private static float glowOffsetX;

    public void strikeTarget(int attackId, String gunName) {
        float charX = getX();
        float charY = getY();

        float targetX = movingRight
                ? charX + CAMERA_WIDTH
                : charX - CAMERA_WIDTH;

        // Accuracy-based Y spread
        int accuracyStat = heroData.getTalentSum(0)
                + gun.getShots();
        if (accuracyStat > 100) {
            accuracyStat = 100;
        }
        // Accuracy is capped at 100, so the spread is 15 + (100 - accuracy) / 2 units either way,
        // in integer division. At accuracy 100 it is ±15, at 40 it is ±45, and at 0 it is ±65,
        // before scaling by SCALE_FACTOR.
        int spreadRange = 15 + (100 - accuracyStat) / 2;

        int randomOffset = MathUtils.random(-spreadRange, spreadRange);
        float targetY = charY + randomOffset * SCALE_FACTOR;

        // Calculate angle to target
        float angle = MathUtils.atan2(targetY - charY, CAMERA_WIDTH);
        // 57.295776 is 180/π, so this converts radians to degrees. An offset of +CAMERA_WIDTH in Y
        // would give 45 degrees.
        angle = 57.295776f * angle;
        if (!movingRight) {
            // Mirroring about the vertical axis makes the shot point left. A shot 10 degrees up to
            // the right becomes 170 degrees.
            angle = 180f - angle;
        }

        // Convert muzzle local coords to scene coords
        if (boosted) {
            muzzlePoint[0] = -3.0f;
            muzzlePoint[1] = 32.0f;
        } else {
            int[] gunCosts = gun.getCostsByLevel();
            muzzlePoint[0] = gunCosts[0];
            muzzlePoint[1] = gunCosts[1];
        }
        // The point is transformed in place. muzzlePoint is a shared buffer, so it must be read
        // immediately after this call.
        getSpriteByName(gunName).getLocalToSceneTransformation().transform(muzzlePoint);
        float muzzleX = muzzlePoint[0];
        float muzzleY = muzzlePoint[1];

        // Detect nearest target
        int collisionZ = -1;
        float collisionDist = 0.0f;
        float explosionX = 0.0f;

        final float explosionOffsetX = 20.0f * SCALE_FACTOR;
        SmartList<DepthSortable> nearby = collectTargetsAll(charX, charY, targetX, targetY);

        // Only the first entry of the collected list is treated as the hit target. Any other kind
        // of entry leaves the distance at 0 and spawns no explosion.
        if (nearby.size() > 0) {
            DepthSortable nearest = nearby.get(0);
            if (nearest instanceof Zombie) {
                Zombie zombie = (Zombie) nearest;
                if (movingRight) {
                    // The distance is measured from a point 20 scaled units ahead of the actor.
                    // The explosion sits 20 units in front of the zombie, on the shooter's side.
                    collisionDist = Math.abs(zombie.getX() - (getX() + explosionOffsetX));
                    explosionX = zombie.getX() - explosionOffsetX;
                } else {
                    collisionDist = Math.abs(zombie.getX() - (getX() - explosionOffsetX));
                    explosionX = zombie.getX() + explosionOffsetX;
                }
                // The effect is drawn one layer above the struck target, so the tracer is not
                // hidden behind it.
                collisionZ = zombie.getZIndex() + 1;
            } else if (nearest instanceof Obstacle) {
                Obstacle obstacle = (Obstacle) nearest;
                if (movingRight) {
                    collisionDist = Math.abs(obstacle.getX() - getX());
                    explosionX = obstacle.getCenterX() - explosionOffsetX;
                } else {
                    // When facing left, the obstacle's right edge (x + width) is the near face.
                    collisionDist = Math.abs(obstacle.getX() + obstacle.getWidth() - getX());
                    explosionX = obstacle.getCenterX() + explosionOffsetX;
                }
                collisionZ = obstacle.getZIndex() + 1;
            }
        }

        // Trigger explosion
        if (explosionX > 0.0f) {
            ExplosionPool.getInstance().spawn(explosionX, mY, mZIndex, !movingRight);
            if (animListener != null) {
                animListener.onExplosion(
                        getState(),
                        explosionType,
                        explosionX,
                        mY,
                        360.0f * SCALE_FACTOR,
                        gun.getGlobalBonus(),
                        0.0f,
                        false,
                        attackIndex,
                        gun.getAttachmentCount());
            }
        }

        // A collision distance of 0 (no target) makes spawnHitEffect run its fixed-length
        // flying-streak branch. A nonzero distance sizes a stretched streak to the target instead.
        spawnHitEffect(Math.abs(collisionDist), angle, muzzleX, muzzleY, 1.0f, collisionZ);
    }

    public void resetCooldown() {
        ageTimer = 0.0f;
    }

    public int getState3() {
        return state;
    }

    protected void attack2() {
        float scaledRange;
        float speedScale;

        if (!controlLocked) {
            if (ammoRefillTimer > 0.0f) {
                setFlippedHorizontal(true);
            } else if (ammoRefillTimer < 0.0f) {
                setFlippedHorizontal(false);
            }
        }

        // This ratio shrinks as the hero's scaled range grows. It feeds the animation speed factor
        // below.
        scaledRange = (nearRange - heroData.getScaledRange() * 1.25f * SCALE_FACTOR) / nearRange;
        if (attackLocked) {
            // While attacks are locked, a slowdown of up to 0.2 is added. Talent 10 reduces it,
            // and a talent of 100 removes it entirely.
            speedScale = scaledRange + 0.2f * (1.0f - heroData.getTalentSum(10) * 1.0f / 100.0f);
        } else {
            speedScale = scaledRange;
        }

        float speedFactor = speedScale - healAmount;
        // The factor is clamped to [-0.4, 0.5], so the fps ends up between 0.5x and 1.4x the base
        // frame rate.
        if (speedFactor < -0.4f) {
            speedFactor = -0.4f;
        } else if (speedFactor > 0.5f) {
            speedFactor = 0.5f;
        }

        float lastFrameRate = bodyAnim.getFrameRate();
        float fps;
        if (!boosted) {
            fps = lastFrameRate * (1.0f - speedFactor);
        } else {
            float penalty = -healAmount;
            fps = bodyAnim.getFrameRate() * (1.0f - penalty);
            // In the boosted state, only healAmount changes the speed, and the range and talent
            // terms are ignored.
            Logger.info("SHero::attack() - speedPenalty = ", penalty, " - fps = ", fps);
        }

        // All four layers get the same fps so the body parts stay in frame lockstep.
        bodyAnim.setFps(fps);
        legAnim.setFps(fps);
        gunAnim.setFps(fps);
        armAnim.setFps(fps);

        canFire = false;
        // attackCount selects the clip fire_melee_1, _2, _3. Nothing here resets it, so it is
        // expected to be cleared elsewhere between combos.
        attackCount++;

        AnimationListener combatListener = new AnimationListener() {
            @Override
            public void onFinished(SpriteAnimation animation) {
                // A queued press chains the next melee clip, but never past the third. The third
                // always ends the combo.
                if (attackQueued && attackCount != 3) {
                    attack2();
                    return;
                }
                onAttackFinished();
            }

            @Override
            public void onRepeat(SpriteAnimation animation, int repeatCount) {
            }

            @Override
            public void onFrame(SpriteAnimation animation, int currentFrame) {
                if (attackCount < 3) {
                    // hitFlag ensures one damage roll per clip. Hits 1–2 land on frame 6, and the
                    // third, longer clip lands on frame 8.
                    if (currentFrame >= 6 && !hitFlag) {
                        hitFlag = true;
                        attackNearbyTargets(rollDamage());
                        return;
                    }
                    // Before the hit frame, the facing may still follow the sign of the move
                    // input. A zero value keeps the current facing.
                    if (currentFrame < 4 && !controlLocked) {
                        if (ammoRefillTimer > 0.0f) {
                            setFlippedHorizontal(true);
                        } else if (ammoRefillTimer < 0.0f) {
                            setFlippedHorizontal(false);
                        }
                    }
                } else {
                    if (currentFrame >= 8 && !hitFlag) {
                        hitFlag = true;
                        attackNearbyTargets(rollDamage());
                        return;
                    }
                    if (currentFrame < 6 && !controlLocked) {
                        if (ammoRefillTimer > 0.0f) {
                            setFlippedHorizontal(true);
                        } else if (ammoRefillTimer < 0.0f) {
                            setFlippedHorizontal(false);
                        }
                    }
                }
            }

            @Override
            public void onStart(SpriteAnimation animation) {
                hitFlag = false;
            }
        };

        String clipName = "fire_melee_" + attackCount;

        // Only the gun layer carries the listener, so its clip drives hit timing and chaining for
        // all layers.
        gunAnim.playLoopingWith(clipName, true, 0, combatListener);
        armAnim.playLoopingRepeat(clipName, true, 0);
        bodyAnim.playLoopingRepeat(clipName, true, 0);
        legAnim.playLoopingRepeat(clipName, true, 0);

        // The queued flag is cleared after starting the clip, so a press during this clip queues
        // the next one.
        attackQueued = false;
    }

    // Fills the shared buffer with {minX, maxX, minY, maxY} around the given point
    public float[] getCameraPos(float x, float y) {
        float[] out = boundsBuffer;
        out[0] = x - boundsHalfWidth;
        out[1] = x + boundsHalfWidth;
        out[2] = y - boundsHalfHeight;
        out[3] = y + boundsHalfHeight;
        return out;
    }

    public void setTrapBlocked(boolean isBlocked) {
        BikeRider machine = stateMachine;
        // Pausing only applies in burst mode, and only when a state machine exists.
        if (machine != null && burstMode) {
            machine.setPaused(isBlocked);
        }
    }

    public float getSpeedX() {
        return moveX;
    }

    public float getSpeedY() {
        return aimSpeed;
    }

    protected void updateMoveAnimation() {
        // When there is no velocity, only the upper layers go idle. The legs are left as they are.
        if (getVelocityX() == 0.0f && getVelocityY2() == 0.0f) {
            gunAnim.playLoopingRepeat("idle", true, -1);
            armAnim.playLoopingRepeat("idle", true, -1);
            bodyAnim.playLoopingRepeat("idle", true, -1);
            return;
        }

        boolean legWalking = legAnim.isPlaying(ANIM_WALK)
                || legAnim.isPlaying("walk2")
                || legAnim.isPlaying("walk3");
        boolean legBusy = legAnim.isQueued();

        // If the legs are mid-walk and nothing is queued, the upper layers resume the walk at the
        // legs' frame instead of restarting. This avoids a visible snap.
        if (legWalking && !legBusy) {
            // Legs are already walking: continue the walk loop from the legs' current frame
            int m = legAnim.getFrameIndex();
            gunAnim.playLoopingRange(ANIM_WALK, true, m, -1);
            armAnim.playLoopingRange(ANIM_WALK, true, m, -1);
            bodyAnim.playLoopingRange(ANIM_WALK, true, m, -1);
        } else {
            // Transition through walk_start, keeping parts in lockstep at the same phase
            int phase = Math.max(legAnim.getFrameIndex(), 0);
            phase = Math.min(phase, legAnim.getCurrentFrameCount());
            gunAnim.transitionDelayed(ANIM_WALK, "walk_start", phase);
            armAnim.transitionDelayed(ANIM_WALK, "walk_start", phase);
            bodyAnim.transitionDelayed(ANIM_WALK, "walk_start", phase);
            // Only the body's current name is forced to walk, so later isPlaying checks on the
            // body see walk during the transition.
            bodyAnim.setCurrentName(ANIM_WALK);
        }
        applyPush();
    }

    public float getMoveDirX() {
        return ammoRefillTimer;
    }

    public float getAimX() {
        return aimX2;
    }

    public Gun getGun() {
        return gun;
    }

    protected void spawnSlash(float length, float rotation, float spawnX, float spawnY, float scale) {
        spawnHitEffect(length, rotation, spawnX, spawnY, scale, -10);
    }

    @Override
    public void onAttackPressed() {
        // A removable, aim-locked, disabled or burst-mode actor ignores attack presses entirely.
        if (isRemovable() || aimLocked || isDisabled || burstMode) {
            return;
        }
        attackQueued = true;
        int t = gun.getTypeId();
        // Gun types 11 and 13 do not fire directly. While alive, they only mark a hit target.
        // Otherwise the secondary gun is swapped in and firing continues.
        boolean skipGate = t == 11 || t == 13;
        if (skipGate) {
            if (!dead) {
                hitTargetCount = 1;
                return;
            }
            gun = secondaryGun;
        }
        sendShotMessage(3);
        if (boosted) {
            // When boosted, the gate is attackPowerA instead of attackCooldown, and the state
            // change to 1 is skipped.
            if (fireTimer < attackPowerA) {
                return;
            }
            if (busy) {
                return;
            }
            fireTimer = 0.0f;
            canFire = false;
            busy = true;
            setVelocity(0.0f, 0.0f);
            stopMoving();
            attack2();
            return;
        }
        // The first press only switches into attack state. If nothing is in range, it plays a draw
        // sound and returns without attacking. Later presses are gated by the cooldown.
        if (state != 1) {
            state = 1;
            if (hasTargetInRange(0.0f)) {
                resetActorState(false);
                fireTimer = 0.0f;
                busy = true;
                setVelocity(0.0f, 0.0f);
                stopMoving();
                canFire = false;
                attack2();
                return;
            }
            busy = true;
            stopped = false;
            // Gun types 1 and 2 use a different draw sound from all other types.
            if (heroData.getGunType() == 1 || heroData.getGunType() == 2) {
                SoundManager.playSound(28);
            } else {
                SoundManager.playSound(31);
            }
            resetActorState(true);
            return;
        }
        if (fireTimer < attackCooldown) {
            return;
        }
        if (busy) {
            return;
        }
        fireTimer = 0.0f;
        canFire = false;
        busy = true;
        setVelocity(0.0f, 0.0f);
        stopMoving();
        attack2();
    }

    public float getCameraMaxX() {
        return burning ? lastX2 : lastY2;
    }

    protected void spawnHitEffect(float length, float rotation, float spawnX, float spawnY, float scale, int zIndex) {
        final UncoloredSprite shatterBlood = BloodEffectPool.getInstance().obtainUncoloredSprite();

        // A negative zIndex means no target layer, so the effect goes 10 scaled units in front of
        // or behind the actor depending on facing. Otherwise it is raised to at least the target's
        // layer.
        if (zIndex < 0) {
            if (boosted) {
                int boostOffset = (int) (getZIndex() + SCALE_FACTOR * 10.0f);
                shatterBlood.setZIndex(boostOffset);
            } else {
                int q = (int) (getZIndex() + (facingRight.booleanValue() ? 10 : -10) * SCALE_FACTOR);
                shatterBlood.setZIndex(q);
            }
        } else {
            int baseZ;
            if (boosted) {
                baseZ = (int) (getZIndex() + SCALE_FACTOR * 10.0f);
            } else {
                baseZ = (int) (getZIndex() + (facingRight.booleanValue() ? 10 : -10) * SCALE_FACTOR);
            }
            int maxZ = Math.max(baseZ, zIndex);
            shatterBlood.setZIndex(maxZ);
        }

        // This is the miss case: a fixed-size streak flies 450 scaled units along its rotation in
        // 0.06 s and returns to the pool when the move ends.
        if (length == 0.0f) {
            shatterBlood.setWidth(shatterBlood.getTextureRegion().getWidth() * scale);
            // A scale below 1 also randomizes the height between scale and full height, so smaller
            // shots vary in thickness.
            if (scale < 1.0f) {
                shatterBlood.setHeight(shatterBlood.getTextureRegion().getHeight() * MathUtils.random(scale, 1.0f));
            } else {
                shatterBlood.setHeight(shatterBlood.getTextureRegion().getHeight());
            }

            // Pivot the shatter so it fans outward from its local anchor
            shatterBlood.setRotationCenter(0.0f, shatterBlood.getHeight() * 0.5f);
            shatterBlood.setRotation(rotation);
            shatterBlood.setPosition(spawnX, spawnY - shatterBlood.getHeight() * 0.5f);

            IEntityModifier.IEntityModifierListener moveFinished = new IEntityModifier.IEntityModifierListener() {
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                }

                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    BloodEffectPool.getInstance().releaseUncoloredSprite(shatterBlood);
                }
            };

            shatterBlood.registerEntityModifier(new SequenceEntityModifier(
                    new IEntityModifier[]{
                            new DelayModifier(0.01f),
                            new ParallelEntityModifier(
                                    new IEntityModifier[]{
                                            new MoveModifier(0.06f,
                                                    shatterBlood.getX(), shatterBlood.getX()
                                                            + scale * 450.0f * SCALE_FACTOR * MathUtils.cosDeg(shatterBlood.getRotation()),
                                                    shatterBlood.getY(), shatterBlood.getY()
                                                            + scale * SCALE_FACTOR * 450.0f * MathUtils.sinDeg(shatterBlood.getRotation()),
                                                    moveFinished)
                                    }),
                            new ScaleModifier(0.6f, 1.0f, 1.0f, 1.0f, 0.6f)
                    }));
            return;
        }

        // 70 scaled units are trimmed from the muzzle distance. Streaks of 150 units or shorter
        // after trimming are not drawn.
        length -= SCALE_FACTOR * 70.0f;
        if (Math.abs(length) > SCALE_FACTOR * 150.0f) {
            // Width is capped at the texture width. A negative length passes the abs check and
            // uses its magnitude.
            if (length > shatterBlood.getTextureRegion().getWidth()) {
                length = shatterBlood.getTextureRegion().getWidth();
            }

            shatterBlood.setWidth(Math.abs(length));
            // The height keeps the texture's aspect ratio for the chosen width.
            shatterBlood.setHeight(Math.abs(length) * shatterBlood.getTextureRegion().getHeight() / shatterBlood.getTextureRegion().getWidth());

            // Pivot so the shatter spans its full length from the start anchor
            shatterBlood.setRotationCenter(0.0f, shatterBlood.getHeight() * 0.5f);
            shatterBlood.setRotation(rotation);
            shatterBlood.setPosition(spawnX, spawnY - shatterBlood.getHeight() * 0.5f);

            IEntityModifier.IEntityModifierListener fadeDelay = new IEntityModifier.IEntityModifierListener() {
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                }

                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    BloodEffectPool.getInstance().releaseUncoloredSprite(shatterBlood);
                }
            };

            // The stretched streak is shown for only 0.05 s and is then returned to the pool.
            shatterBlood.registerEntityModifier(new DelayModifier(0.05f, fadeDelay));
            return;
        }

        // Short hits are released immediately, so every obtained sprite always goes back to the
        // pool.
        BloodEffectPool.getInstance().releaseUncoloredSprite(shatterBlood);
    }


}
