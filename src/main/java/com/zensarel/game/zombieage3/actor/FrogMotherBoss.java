/*
 * A boss actor that alternates between idling, roaming and attacking, and reacts to zombies that
 * come near it. Each frame the base update drives updateAiState and onManagedUpdate; both can
 * start the skill_1 ground slam (activateSkill3, which hits blockers in front of it) or an
 * "attack" animation that drains a close zombie (drainTarget) to heal the boss or refill its
 * shield. A boss callback set in reset starts activateSkill1, which at less than full health
 * pauses the mission handler for a few seconds. During that window onManagedUpdate spawns child
 * zombies on a timer. The field actionTimer2 is shared: it counts up as the spawn timer and down
 * as the slam cooldown.
 */
package com.zensarel.game.zombieage3.actor;

import android.graphics.Point;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.AnimationListener;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.SpriteAnimation;
import com.zensarel.game.zombieage3.sprite.SortingSprite;
import com.zensarel.game.zombieage3.utils.EffectManager;

import org.andengine.entity.IEntity;

public class FrogMotherBoss extends ZombieBoss {
    public static String skillOneName = "skill_1";
    public static String skillOneAnimation = "skill_1";

    /**
     * Shared timer: onManagedUpdate adds elapsed time to it while skillDuration runs, and the slam
     * checks subtract from it and reload it with a random delay after each slam.
     */
    private float actionTimer2;
    /**
     * Seconds between child spawns while skillDuration is running; picked again after each spawn.
     */
    private float actionInterval;
    /**
     * Seconds left in the paused spawning window started by activateSkill1; zero or below means no
     * window.
     */
    private float skillDuration;

    public FrogMotherBoss(SortingSprite entity, IEntity charSprite) {
        super(entity, charSprite);

        // Three search boxes, each a pair of x and y extents scaled to the screen: row 0 is the
        // wide box for pickZombieTarget, row 1 is the slam trigger and slam hit box, and row 2 is
        // the small box for the drain attack.
        searchOffsets = new float[][]{new float[]{1024 * RGame.SCALE_FACTOR, 240 * RGame.SCALE_FACTOR},
                new float[]{240 * RGame.SCALE_FACTOR, 42 * RGame.SCALE_FACTOR},
                new float[]{210 * RGame.SCALE_FACTOR, 39 * RGame.SCALE_FACTOR}};
    }

    /**
     * Takes a type 7 zombie from the pool at this boss's level and scale and attaches it to the
     * boss.
     */
    private void spawnEnemy() {
        Zombie child = ZombiePool.getInstance().spawnDefault(7, zombieData.getLevel2(), zombieData.getScaleIndex(), MissionManager.getInstance().getCurrentHandler().getSpawnType());
        child.attachTo(this);

        // Only once the boss has taken damage does the child get turned toward the boss. The rule
        // is the same one the boss uses for itself, where flipped means facing +x: a child at or
        // left of the boss (dX >= 0) is flipped.
        if (this.health < this.maxHealth) {
            float dX = getX() - child.getX();
            if (dX >= 0) {
                child.setFlippedHorizontal(true);
            } else {
                child.setFlippedHorizontal(false);
            }
        }
    }

    @Override
    protected void updateAiState(float secondsElapsed) {
        if (phase == 0) {
            moving = false;
        } else if (phase == 1) {
            stateTimer -= secondsElapsed;

            if (stateTimer <= 0) {
                // When the wait ends, switch to the attack phase with a 4 to 6 second cooldown
                // before the next attack window.
                phase = 2;
                attackReady = false;
                cooldownTimer = MathUtils.random(4f, 6f);
            }

            // check if we need to find a new target
            if (needsRetarget) {
                final Actor newTarget = findTarget();
                if (newTarget == null) {
                    if (currentTarget != null) {
                        // Losing the target sets aim mode -1. A new target sets mode 0 for a
                        // BackupHero and 1 for anything else. The aim mode is left alone when the
                        // target stays the same.
                        setAimMode(-1);
                    }
                } else if (currentTarget == null || newTarget != currentTarget) {
                    if (newTarget instanceof BackupHero) {
                        setAimMode(0);
                    } else {
                        setAimMode(1);
                    }
                }
                currentTarget = newTarget;
            }

            if (currentTarget != null) {
                final float dX = currentTarget.getPosX() - this.getX();
                if (dX > 0) {
                    // Face the target: a target to the right (dX > 0) flips the sprite.
                    setFlippedHorizontal(true);
                } else {
                    setFlippedHorizontal(false);
                }
            }
        } else {
            if (cooldownTimer > 0) {
                cooldownTimer -= secondsElapsed;
                if (cooldownTimer <= 0) {
                    if (isEnraged()) {
                        // When enraged, the window range doubles from 1.25 to 2.5 seconds to 2.5
                        // to 5 seconds. stateDuration keeps the full length so progress can be
                        // measured against it.
                        stateTimer = MathUtils.random(1.25f * 2, 2.5f * 2);
                    } else {
                        stateTimer = MathUtils.random(1.25f, 2.5f);
                    }
                    stateDuration = stateTimer;
                    if (!attackReady) {
                        attackReady = true;
                    }
                }
            }

            // check if we need to find a new target
            if (needsRetarget) {
                final Actor newTarget = findTarget();
                if (newTarget == null) {
                    if (currentTarget != null) {
                        setAimMode(-1);
                    }
                } else if (currentTarget == null || newTarget != currentTarget) {
                    if (newTarget instanceof BackupHero) {
                        setAimMode(0);
                    } else {
                        setAimMode(1);
                    }
                }
                currentTarget = newTarget;
            }

            // Face target

            if (currentTarget != null) {
                final float dX = currentTarget.getPosX() - this.getX();
                // Set facing
                if (dX > 0) {
                    setFlippedHorizontal(true);
                } else {
                    setFlippedHorizontal(false);
                }
            }

            // Zombies inside box 1 take priority over attacking: the slam countdown runs, and the
            // method returns early so attack() is skipped on that frame.
            int side = this.steerNearbyZombies(this.searchOffsets[1][0], searchOffsets[1][1]);
            if (side != 0) {
                actionTimer2 -= secondsElapsed;
                if (actionTimer2 < 0) {
                    if (scaledSize > 0) {
                        final float thickness = this.getHeight() / 2;
                        final float ofsY = this.getY() - thickness;
                        EffectManager.expIceBreak(this.getX(), ofsY, thickness,
                                mZIndex + 1, flippedHorizontal ? -1 : 1,
                                true, 1.5f);
                        SoundManager.playSound(61);
                    }
                    // Before the slam, stop every kind of motion (charge, x/y/z velocity, scale
                    // growth) and drop to phase 0. If this is skipped, the boss would keep sliding
                    // while the slam plays.
                    this.velocityX = 0;
                    this.charging = false;
                    this.chargeX = 0;
                    this.velocityY = 0;
                    this.velocityZ = 0;
                    this.scaledSize = 0;

                    this.phase = 0;
                    this.moving = false;
                    this.actionReady = false;
                    this.actionTimer = 0;
                    setVelocity(0f, 0f);
                    // A side of 1 means the zombies are on the +x side, so the boss flips to face
                    // them.
                    if (side == 1) {
                        setFlippedHorizontal(true);
                    } else {
                        setFlippedHorizontal(false);
                    }
                    activateSkill3();
                    // The slam cooldown is 2 to 5 seconds here, compared with 1.5 to 3 seconds
                    // when chooseAction starts it.
                    actionTimer2 = MathUtils.random(2f, 5f);
                }
                return;
            }

            if (currentTarget != null) {
                this.attack(currentTarget);
                aimX = currentTarget.getPosX();
            } else if (!attackReady) {
                attackReady = true;
            }
        }
    }

    @Override
    public void reset(com.zensarel.game.zombieage3.data.Zombie data, int zLevel) {
        super.reset(data, zLevel);
        // Set event handlers
        callbacks.add(new BossCallback() {
            @Override
            public void trigger(int index) {
                FrogMotherBoss.this.lastTargetIndex = 16;
                FrogMotherBoss.this.activateSkill1();
            }
        });

        actionInterval = MathUtils.random(0.25f, 0.75f);
        actionTimer2 = 0;
        skillDuration = 0;
        attackReady = false;
    }

    @Override
    protected Point pickZombieTarget() {
        Array<Point> mTempArray = new Array<Point>();

        final int side;

        // nearby
        side = this.steerNearbyZombies(this.searchOffsets[0][0], this.searchOffsets[0][1]);
        if (side != 0) {
            mTempArray.add(new Point(0, side));
        }

        final int size = mTempArray.size;
        Point target = null;
        if (size > 0) {
            target = mTempArray.get(MathUtils.random(0, size - 1));
        }

        return target;
    }

    /**
     * At full health this only starts the default attack. Below full health it also opens a 3 to 6
     * second window and pauses the mission handler; onManagedUpdate unpauses it and spawns
     * children while that window lasts.
     */
    protected void activateSkill1() {
        Logger.info("SBoss::activeSkill8_1()");

        if (this.health == this.maxHealth) {
            startDefaultAttack();
        } else {
            bossFlag = false;
            skillDuration = MathUtils.random(3f, 6f);
            MissionManager.getInstance().getCurrentHandler().setPaused(true);
            startDefaultAttack();
        }
    }

    protected void activateSkill3() {
        Logger.info("SBossFrogMother::activeSkill8_3() - ");
        lastTargetIndex = 17;
        bossFlag = false;
        // Clears leftover tint, colour and speed changes so the slam plays at the normal frame
        // rate and colour.
        clearEntityModifiers();
        setColor(1, 1, 1);
        if (tinted) {
            tinted = false;
        }
        bodyAnim.setFps(bodyAnim.getFrameRate());
        fxAnim.setFps(fxAnim.getFrameRate());

        bodyAnim.playRepeat(skillOneAnimation, 0);
        fxAnim.playRepeatWith(skillOneAnimation, 0, new AnimationListener() {
            @Override
            public void onFrame(SpriteAnimation pAnimation, int pNewFrameIndex) {
                // bossFlag makes the hit land once per play, on the first frame callback at or
                // after frame 20. The hit plays one of three sounds chosen at random.
                if (!bossFlag && pNewFrameIndex >= 20) {
                    int rndSound = MathUtils.random(0, 2);
                    if (rndSound == 0) {
                        SoundManager.playSound(18);
                    } else if (rndSound == 1) {
                        SoundManager.playSound(56);
                    } else if (rndSound == 2) {
                        SoundManager.playSound(57);
                    }
                    bossFlag = true;
                    damageNearby();
                }
            }

            @Override
            public void onFinished(SpriteAnimation pAnimation) {
                // Recovery lasts actionTimer plus 2.5 to 5 seconds, or a flat 10 seconds once
                // actionTimer passes 7.5. Callers set actionTimer to 0 before the slam, so the
                // usual result is 2.5 to 5 seconds.
                if (actionTimer > 7.5f) {
                    startRecovery(10f, 1.0f);
                } else {
                    startRecovery(actionTimer + MathUtils.random(2.5f, 5f), 1.0f);
                }
            }

            @Override
            public void onStart(SpriteAnimation pAnimation) {
            }

            @Override
            public void onRepeat(SpriteAnimation pAnimation, int pLoopCount) {
            }
        });
    }

    protected void damageNearby() {
        // The hit box spans searchOffsets[1][0] only on the side the boss faces: to the right when
        // flipped, to the left otherwise. Vertically it spans plus or minus searchOffsets[1][1].
        final float left;
        final float right;
        if (isFlippedHorizontal()) {
            left = getX();
            right = getX() + searchOffsets[1][0];
        } else {
            left = getX() - searchOffsets[1][0];
            right = getX();
        }

        final float bottom = getY() - searchOffsets[1][1];
        final float top = getY() + searchOffsets[1][1];

        Array<Actor> targets = ZombiePool.getInstance().getBlockers();
        // visit all available targets
        for (int i = targets.size - 1; i >= 0; i--) {
            Actor enemy = targets.get(i);
            float targetX = enemy.getPosX();
            float targetY = enemy.getPosY();
            if (targetX > left && targetX < right && targetY > bottom && targetY < top) {
                // hit
                enemy.applyDamage((int) (damage * MathUtils.random(1.5f, 2.5f)), 0, 0, 0f, 1);
            }
        }
    }

    /**
     * Calls refresh on the drained zombie and turns one tenth of the boss's damage value into
     * healing. When health is 0 or below and the shield is not full, the amount goes to the shield
     * instead and the method returns without healing.
     */
    public void drainTarget(Zombie enemy) {
        enemy.refresh();
        if (this.health <= 0) {
            if (this.shield != this.maxShield) {
                this.shield += zombieData.getDamage() / 10;
                // The shield is capped at maxShield, and onShieldFull fires when the cap is
                // reached. The bar then shows no health and the shield ratio.
                if (this.shield >= this.maxShield) {
                    this.shield = this.maxShield;
                    this.onShieldFull();
                }
                this.healthBar.setRatios(0, (this.shield * 1.0f) / this.maxShield);
                return;
            }
        }

        // Heals and clamps. For example, with maxHealth 1000, health 990 and a drain of 25, health
        // becomes 1000 and the bar shows a ratio of 1.0.
        this.health += zombieData.getDamage() / 10;
        if (this.health > this.maxHealth) {
            this.health = this.maxHealth;
        }
        this.healthBar.setRatios((this.health * 1.0f) / this.maxHealth, 1.0f);
    }

    /**
     * Returns the first ready zombie, in pool order, whose position lies inside plus or minus
     * distX and distY around the boss, or null if none does. The locals named coreY and coreX hold
     * the zombie's x and y; each is compared against the matching box edges.
     */
    protected Zombie findNearbyTarget(float distX, float distY) {
        this.getX();

        final float bottom = this.getY() - distY;
        final float left = this.getX() - distX;
        final float right = this.getX() + distX;
        final float top = this.getY() + distY;

        Zombie enemy;

        Array<Zombie> coreTags = ZombiePool.getInstance().getReadyZombies();

        final int size = coreTags.size;

        float coreY, coreX;

        // visit all targets available
        for (int i = 0; i < size; i++) {
            enemy = coreTags.get(i);
            coreY = enemy.getX();
            coreX = enemy.getY();
            if (coreX < bottom || coreX > top || coreY < left || coreY > right) {
                continue;
            }
            return enemy;
        }
        return null;
    }

    /**
     * Picks an action in priority order: the slam if zombies are inside box 1, else a drain attack
     * on a ready zombie inside box 2, else phase 1 with a 1.5 to 3 second wait, a cleared target
     * and a 50% chance of a sound.
     */
    protected void chooseAction() {
        final int side = this.steerNearbyZombies(this.searchOffsets[1][0], this.searchOffsets[1][1]);
        if (side != 0) {
            if (scaledSize > 0) {
                final float thickness = this.getHeight() / 2;
                final float ofsY = this.getY() - thickness;
                EffectManager.expIceBreak(this.getX(), ofsY, thickness,
                        mZIndex + 1, flippedHorizontal ? -1 : 1,
                        true, 1.5f);
                SoundManager.playSound(61);
            }
            this.velocityX = 0;
            this.charging = false;
            this.chargeX = 0;
            this.velocityY = 0;
            this.velocityZ = 0;
            this.scaledSize = 0;

            this.phase = 0;
            this.moving = false;
            this.actionReady = false;
            this.actionTimer = 0;
            setVelocity(0f, 0f);
            if (side == 1) {
                setFlippedHorizontal(true);
            } else {
                setFlippedHorizontal(false);
            }
            activateSkill3();
            // After a slam chosen here, the next automatic slam can come sooner (1.5 to 3 seconds)
            // than after one started from the update loops.
            actionTimer2 = MathUtils.random(1.5f, 3f);
        } else {
            Zombie target = this.findNearbyTarget(searchOffsets[2][0], searchOffsets[2][1]);

            if (target != null) {
                phase = 0;
                moving = false;
                actionReady = false;
                actionTimer = 0;
                setVelocity(0f, 0f);

                // set facing
                if (target.getX() > this.getX()) {
                    setFlippedHorizontal(true);
                } else {
                    setFlippedHorizontal(false);
                }

                bossFlag = false;

                // play attack animation
                bodyAnim.playRepeat("attack", 0);
                fxAnim.playRepeatWith("attack", 0, new AnimationListener() {
                    @Override
                    public void onFrame(SpriteAnimation pAnimation, int pNewFrameIndex) {
                        if (!bossFlag && pNewFrameIndex >= 5) {
                            bossFlag = true;
                            drainTarget(target);
                        }
                    }

                    @Override
                    public void onFinished(SpriteAnimation pAnimation) {
                        if (actionTimer > 7.5f) {
                            startRecovery(10f, 1.0f);
                        } else {
                            startRecovery(actionTimer + MathUtils.random(2.5f, 5.0f), 1.0f);
                        }
                    }

                    @Override
                    public void onStart(SpriteAnimation pAnimation) {
                    }

                    @Override
                    public void onRepeat(SpriteAnimation pAnimation, int pLoopCount) {
                    }
                });
            } else {
                stateTimer = MathUtils.random(1.5f, 3.0f);
                aiming = false;
                phase = 1;
                clearTarget();
                if (MathUtils.randomBoolean()) {
                    SoundManager.playSound(63);
                }
            }
        }
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        // After the base update, this decides whether to call zombies, runs the paused spawning
        // window, and in phases 1 and 2 checks for the slam or the drain attack.
        super.onManagedUpdate(pSecondsElapsed);

        if (!zombiesCalled) {
            // The call happens when actionTimer is below a limit that grows as health falls. For
            // example, with maxHealth 1000 and health 600 the 50% band applies, so the call
            // happens once actionTimer < 10. At health 0 or below it always happens.
            if (this.health > this.maxHealth * 0.75f) {
                if (this.actionTimer < 7.5f) {
                    zombiesCalled = true;
                }
            } else if (this.health > this.maxHealth * 0.5f) {
                if (this.actionTimer < 10) {
                    zombiesCalled = true;
                }
            } else if (this.health > this.maxHealth * 0.25f) {
                if (this.actionTimer < 12.5f) {
                    zombiesCalled = true;
                }
            } else if (this.health > 0) {
                if (this.actionTimer < 15.0f) {
                    zombiesCalled = true;
                }
            } else {
                zombiesCalled = true;
            }
            if (zombiesCalled) {
                callZombies();
            }
        }

        if (skillDuration > 0) {
            skillDuration -= pSecondsElapsed;

            // When the window closes, the mission handler is unpaused. If the boss is still alive,
            // zombiesCalled is cleared and the called zombies are dismissed, so the call logic
            // above can fire again.
            if (skillDuration <= 0) {
                MissionManager mMissionManager = MissionManager.getInstance();
                mMissionManager.getCurrentHandler().setPaused(false);

                // the boss is still living
                if (this.health > 0) {
                    zombiesCalled = false;
                    dismissZombies();
                }
            }
            // The spawn timer still runs on the frame the window closes, because it sits inside
            // the same skillDuration > 0 block.
            actionTimer2 += pSecondsElapsed;
            if (actionTimer2 > actionInterval) {
                actionTimer2 = 0;
                if (enraged) {
                    // Enraged bosses spawn faster: every 0.45 to 0.9 seconds instead of 0.6 to 1.2
                    // seconds.
                    actionInterval = MathUtils.random(0.45f, 0.9f);
                } else {
                    actionInterval = MathUtils.random(0.6f, 1.2f);
                }

                // spawn an enemy
                boolean spawnLimit = ZombiePool.getInstance().getZombies().size() >= MissionManager.getInstance().getCurrentHandler().getMaxZombies();
                // No spawn happens once the pool holds the handler's maximum number of zombies;
                // that interval is simply used up.
                if (!spawnLimit) {
                    spawnEnemy();
                }
            }
        }

        if (phase == 1 || phase == 2) {
            // The same slam trigger as updateAiState, so the countdown can be reduced from both
            // methods within one frame. The early return skips the drain check.
            final int side = this.steerNearbyZombies(this.searchOffsets[1][0], this.searchOffsets[1][1]);
            if (side != 0) {
                actionTimer2 -= pSecondsElapsed;
                if (actionTimer2 < 0) {
                    if (scaledSize > 0) {
                        final float thickness = this.getHeight() / 2;
                        final float ofsY = this.getY() - thickness;
                        EffectManager.expIceBreak(this.getX(), ofsY, thickness,
                                mZIndex + 1, flippedHorizontal ? -1 : 1,
                                true, 1.5f);
                        SoundManager.playSound(61);
                    }
                    this.velocityX = 0;
                    this.charging = false;
                    this.chargeX = 0;
                    this.velocityY = 0;
                    this.velocityZ = 0;
                    this.scaledSize = 0;

                    this.phase = 0;
                    this.moving = false;
                    this.actionReady = false;
                    this.actionTimer = 0;
                    setVelocity(0f, 0f);
                    if (side == 1) {
                        setFlippedHorizontal(true);
                    } else {
                        setFlippedHorizontal(false);
                    }
                    activateSkill3();
                    actionTimer2 = MathUtils.random(2f, 5f);
                }
                return;
            }

            Zombie target = this.findNearbyTarget(searchOffsets[2][0], searchOffsets[2][1]);

            if (target != null) {
                phase = 0;
                moving = false;
                actionReady = false;
                actionTimer = 0;
                setVelocity(0f, 0f);
                bossFlag = false;

                // set facing
                if (target.getX() > this.getX()) {
                    setFlippedHorizontal(true);
                } else {
                    setFlippedHorizontal(false);
                }

                // play attack animation
                bodyAnim.playRepeat("attack", 0);
                // The zombie is copied into a final local so the animation listener can reach it
                // when frame 5 arrives.
                final Zombie fTarget = target;
                fxAnim.playRepeatWith("attack", 0, new AnimationListener() {
                    @Override
                    public void onFrame(SpriteAnimation pAnimation, int pNewFrameIndex) {
                        if (!bossFlag && pNewFrameIndex >= 5) {
                            bossFlag = true;
                            drainTarget(fTarget);
                        }
                    }

                    @Override
                    public void onFinished(SpriteAnimation pAnimation) {
                        if (actionTimer > 7.5f) {
                            startRecovery(10f, 1.0f);
                        } else {
                            startRecovery(actionTimer + MathUtils.random(2.5f, 5.0f), 1.0f);
                        }
                    }

                    @Override
                    public void onStart(SpriteAnimation pAnimation) {
                    }

                    @Override
                    public void onRepeat(SpriteAnimation pAnimation, int pLoopCount) {
                    }
                });
            }
        }
    }

}
