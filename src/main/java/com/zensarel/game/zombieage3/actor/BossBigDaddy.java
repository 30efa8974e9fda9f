/*
 * Drives a boss zombie that alternates a timed targeting loop (phases 1 and 2) with phase-0
 * skills. The skills are a spit or projectile sequence chained through animation listeners, a
 * chase toward the nearest blocker, and a skill2 animation that damages blockers in a box in front
 * of the boss. Skills start from the two BossCallback entries added in reset, from
 * onSpecialAction, from throwUp, or from onManagedUpdate when zombies are near or a chase target
 * is reached. The foot animation layer carries each listener while the body layer plays the same
 * clip in step. hitCount, projectileCount, lastTargetIndex and phase are shared with the callback
 * classes in this package, and dust puffs are emitted every frame while the boss is alive.
 */
package com.zensarel.game.zombieage3.actor;

import android.graphics.Point;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.PhysicsSprite;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.data.Zombie;
import com.zensarel.game.zombieage3.pool.BloodEffectPool;
import com.zensarel.game.zombieage3.pool.BloodPool;
import com.zensarel.game.zombieage3.pool.ExplosivePool;
import com.zensarel.game.zombieage3.pool.TextAlertPool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.sprite.BossBullet;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;
import com.zensarel.game.zombieage3.sprite.SortingSprite;
import com.zensarel.game.zombieage3.utils.EffectManager;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.RES;

import callbacks.Callbacks;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuadOut;
import config.DebugFlags;

public class BossBigDaddy extends ZombieBoss {
    /**
     * Clip names for the skill sequence, which plays skill1Start1, then skill1Start2, then skill1,
     * then skill1End in that order; skill2Anim is the separate clip played by playSkill2. They are
     * public static and not final, and the callback classes read them when they start each clip.
     */
    public static String skill1Start1 = "skill1_start1";
    public static String skill1Start2 = "skill1_start2";
    public static String skill1End = "skill1_end";
    public static String skill1Anim = "skill1";
    public static String skill2Anim = "skill2";

    /**
     * Counts completed loops of the skill1 clip in the current sequence and raises the per-frame
     * projectile chance by 5 in 100 per loop; LeapStartCallback and ThrowStartCallback zero it
     * before skill1Start2 plays.
     */
    int hitCount;
    /**
     * Projectiles launched in the current sequence; projectile mode stops launching once this
     * reaches three, and it is zeroed together with hitCount.
     */
    int projectileCount;
    /**
     * Set by chasePlayer when at least one blocker exists. Together with attacking being false, it
     * lets onManagedUpdate keep steering toward targetX/targetY while phase is 0 and
     * lastTargetIndex is 2.
     */
    private boolean targetFound = false;
    /**
     * Becomes true once the chase target enters the reach box, so the skill sequence starts only
     * once per chase; chasePlayer clears it at the start of each chase.
     */
    private boolean attacking = false;
    /**
     * Counts down only on frames in phase 1 or 2 where zombies are near; when it drops below zero
     * skill2 fires and the timer is redrawn between 2 and 5.
     */
    private float idleTimer;
    /**
     * Seconds until the next dust puff; starts at 0.15 and is redrawn from 0.15 to 0.3 after each
     * puff.
     */
    private float dustInterval = 0.15F;
    private float dustTimer;

    public BossBigDaddy(SortingSprite sortingSprite, IEntity iEntity) {
        super(sortingSprite, iEntity);
        // Row 0 sizes the nearby check in pickZombieTarget. Row 1 sizes the nearby check in phases
        // 1 and 2 as well as the skill2 damage box in showMissMessage. Row 2 holds the three
        // values passed to steerZombiesInRange. Every value is scaled by RGame.SCALE_FACTOR.
        searchOffsets = new float[][]{{480.0F * RGame.SCALE_FACTOR, 120.0F * RGame.SCALE_FACTOR}, {210.0F * RGame.SCALE_FACTOR, 39.0F * RGame.SCALE_FACTOR}, {720.0F * RGame.SCALE_FACTOR, 240.0F * RGame.SCALE_FACTOR, 240.0F * RGame.SCALE_FACTOR}};
    }

    /**
     * Plays the skill1 clip repeatCount times and hands spawning to SpitStartCallback. direction
     * is +1 when flipped horizontally and -1 otherwise, and the origin is 100 scaled units toward
     * the facing side and arcHeight above getY(). These values are captured once here, so every
     * bullet of the sequence starts from this point even if the boss moves. LeapEndCallback calls
     * this after skill1Start2.
     */
    final void runProjectileSkill(int repeatCount, Array<Integer> indices, boolean projectileMode) {
        int direction = this.isFlippedHorizontal() ? 1 : -1;
        float arcHeight = 96.0F * RGame.SCALE_FACTOR;
        float originX = this.getX() + 100.0F * (float)(this.flippedHorizontal ? 1 : -1) * RGame.SCALE_FACTOR;
        float originY = this.getY() - arcHeight;
        this.bodyAnim.playRepeat(skill1Anim, repeatCount);
        this.bodyAnim.setPlayMode(1);
        // Only the foot layer gets a listener, so its frames and repeats drive spawning while the
        // body layer just plays the same clip.
        this.footAnim.playRepeatWith(skill1Anim, repeatCount, new SpitStartCallback(this, projectileMode, originX, originY, direction, arcHeight, indices));
        this.footAnim.setPlayMode(1);
    }

    /**
     * Picks the nearest blocker by squared distance and starts running toward its posX/posY; with
     * no blockers it falls back to startDefaultAttack. Because the test is <=, a tie goes to the
     * later blocker in the list. Only the first velocity is set here, and onManagedUpdate
     * re-steers every frame until the target is inside the reach box.
     */
    private void chasePlayer() {
        this.attacking = false;
        this.targetFound = false;
        Array blockers = ZombiePool.getInstance().getBlockers();
        float nearestDistance = Float.MAX_VALUE;

        for(int i = 0; i < blockers.size; ++i) {
            // The distance takes getCenterX against posX and getCenterY against posY. Any
            // change to the distance test has to keep or adjust this on purpose.
            float dx = ((Actor)blockers.get(i)).getCenterX() - this.getPosX();
            float dy = ((Actor)blockers.get(i)).getCenterY() - this.getPosY();
            float distance = dx * dx + dy * dy;
            if(distance <= nearestDistance) {
                Actor blocker = (Actor)blockers.get(i);
                this.targetX = blocker.getPosX();
                this.targetY = blocker.getPosY();
                this.targetFound = true;
                nearestDistance = distance;
            }
        }

        if(!this.targetFound) {
            this.startDefaultAttack();
        } else {
            // Clears leftover skill state before running: bossFlag, forward playback on both
            // layers, default frame rates, any running entity modifiers, the tint and a pending
            // flip.
            this.bossFlag = false;
            this.bodyAnim.setDirection(1);
            this.footAnim.setDirection(1);
            this.bodyAnim.setFps(this.bodyAnim.getFrameRate());
            this.footAnim.setFps(this.footAnim.getFrameRate());
            this.clearEntityModifiers();
            this.setColor(1.0F, 1.0F, 1.0F);
            if(this.flipPending) {
                this.flipPending = false;
            }

            this.currentAnimName = "run";
            // Speed is 3.5 to 4 times baseSpeed in fastMode and 3 to 3.5 times otherwise, and
            // duration is half the speed. With baseSpeed 2 and a draw of 3.25, speed is 6.5 and
            // duration 3.25. onManagedUpdate restores the base values once the target is reached.
            if(this.fastMode) {
                this.speed = MathUtils.random(3.5F, 4.0F) * this.baseSpeed;
            } else {
                this.speed = MathUtils.random(3.0F, 3.5F) * this.baseSpeed;
            }

            this.duration = 0.5F * this.speed;
            // Turns the angle from the boss to the target into a velocity through
            // GameData.computeEllipsePoint, then applies it with tryTouch.
            float[] velocity = GameData.computeEllipsePoint(MathUtils.atan2(this.targetY - this.getPosY(), this.targetX - this.getPosX()), this.speed, this.duration);
            super.tryTouch(velocity[0], velocity[1]);
            this.bodyAnim.play(this.currentAnimName);
            this.footAnim.play(this.currentAnimName);

            Logger.info("SBossBigDaddy::prepareSkill1_3() - mNextX = ", this.targetX, " mNextY = ", this.targetY);
        }
    }

    /**
     * Starts the leap chain. skill1Start1 plays once, then LeapStartCallback plays skill1Start2
     * startRepeats times, then LeapEndCallback runs runProjectileSkill for skillRepeats loops, and
     * SpitEndCallback picks the next action after skill1End. Spit frames remove entries from
     * indices, so each call needs its own freshly built list.
     */
    public void playSkillSequence(int startRepeats, int skillRepeats, Array<Integer> indices, boolean projectileMode) {
        this.footAnim.setFps(this.footAnim.getFrameRate());
        this.bodyAnim.setFps(this.bodyAnim.getFrameRate());
        this.bodyAnim.playRepeat(skill1Start1, 0);
        this.footAnim.playRepeatWith(skill1Start1, 0, new LeapStartCallback(this, startRepeats, skillRepeats, indices, projectileMode));
    }

    /**
     * Same opening as playSkillSequence but through ThrowStartCallback and ThrowEndCallback. These
     * end in runSpitSkill, so the receiver is told when the sequence is over instead of the boss
     * choosing a new action.
     */
    private void playThrowUpStart(int startRepeats, int skillRepeats, Array<Integer> indices, boolean projectileMode, Callbacks.Receiver receiver) {
        this.footAnim.setFps(this.footAnim.getFrameRate());
        this.bodyAnim.setFps(this.bodyAnim.getFrameRate());
        this.bodyAnim.playRepeat(skill1Start1, 0);
        this.footAnim.playRepeatWith(skill1Start1, 0, new ThrowStartCallback(this, startRepeats, skillRepeats, indices, projectileMode, receiver));
    }

    /**
     * Inline twin of runProjectileSkill for the throw-up path: same origin, direction and spawning
     * rules, but once skill1End finishes it calls receiver.onData(null) rather than choosing the
     * next attack. Unlike SpitStartCallback, its poison cloud is started with 0 and 0.0 and its
     * part-pair bullets get setRemainingHits(0).
     */
    final void runSpitSkill(int repeatCount, Array<Integer> indices, boolean projectileMode, Callbacks.Receiver receiver) {
        int direction = this.isFlippedHorizontal() ? 1 : -1;
        float arcHeight = 96.0F * RGame.SCALE_FACTOR;
        float originX = this.getX() + 100.0F * (float)(this.flippedHorizontal ? 1 : -1) * RGame.SCALE_FACTOR;
        float originY = this.getY() - arcHeight;
        this.bodyAnim.playRepeat(skill1Anim, repeatCount);
        this.bodyAnim.setPlayMode(1);

        this.footAnim.playRepeatWith(skill1Anim, repeatCount, new LayeredAnimatedSprite.AnimationListener() {
            @Override
            public void onFrame(LayeredAnimatedSprite.SpriteAnimation spriteAnimation, int i) {
                // Projectile mode launches at most three bullets per sequence. On each frame the
                // chance is (hitCount * 5 + frame index) out of 100, since random(0, 99) is
                // inclusive. After two loops at frame 10 that is 20 in 100. projectileCount only
                // rises when the pool returned a bullet.
                if(projectileMode) {
                    if(projectileCount < 3 && hitCount * 5 + i > MathUtils.random(0, 99)) {
                        BossBullet bullet = BloodPool.getInstance().obtainFlagged(true);
                        if(bullet != null) {
                            projectileCount = projectileCount + 1;
                            bullet.setScale(MathUtils.random(1.0F, 1.25F));
                            bullet.launch(originX, 30.0F * RGame.SCALE_FACTOR, originY, 20.0F * RGame.SCALE_FACTOR, (float)(MathUtils.random(100, 300) * direction) * RGame.SCALE_FACTOR, (float)MathUtils.random(-50, 0) * RGame.SCALE_FACTOR, 0.0F, arcHeight);
                            bullet.setZIndex(getZIndex() + MathUtils.random(1, 5));
                            bullet.setRemainingHits(0);
                        }
                    }
                } else {
                    // Spit mode emits 0 to 2 bullets on every frame of every loop.
                    int count = MathUtils.random(0, 2);

                    for(int idx = 0; idx < count; ++idx) {
                        int index;
                        // random(4) returns 0 to 4, so one draw in five takes a part pair while
                        // any remain. removeIndex takes the chosen row out of indices, so each
                        // pair is launched at most once per sequence.
                        if(1 > MathUtils.random(4) && indices.size > 0) {
                            index = indices.size - 1;
                            index = MathUtils.random(0, index);
                            index = (Integer)indices.removeIndex(index);
                            BloodPool pool = BloodPool.getInstance();
                            // The PART_PAIRS row supplies both values passed to obtainIndexed;
                            // indices only holds rows below the last one, as the callers build it.
                            int[] regionPair = EffectManager.PART_PAIRS[index];
                            BossBullet b = pool.obtainIndexed(regionPair[0], regionPair[1], false);
                            if(b != null) {
                                b.setScale(MathUtils.random(1.0F, 1.25F));
                                b.launch(originX, 30.0F * RGame.SCALE_FACTOR, originY - 10.0F * RGame.SCALE_FACTOR, 10.0F * RGame.SCALE_FACTOR, (float)(MathUtils.random(50, 300) * direction) * RGame.SCALE_FACTOR, (float)MathUtils.random(-75, 0) * RGame.SCALE_FACTOR, 0.0F, arcHeight);
                                b.setZIndex(getZIndex() + MathUtils.random(1, 5));
                                b.setRemainingHits(0);
                            }
                        } else {
                            // Otherwise a plain bullet from obtainFlagged(false) is launched, with
                            // the fifth launch value drawn from 150 to 350 times direction rather
                            // than 50 to 300.
                            BossBullet bullet = BloodPool.getInstance().obtainFlagged(false);
                            if(bullet != null) {
                                bullet.setScale(MathUtils.random(1.0F, 1.25F));
                                bullet.launch(originX, 30.0F * RGame.SCALE_FACTOR, originY, 30.0F * RGame.SCALE_FACTOR, (float)(MathUtils.random(150, 350) * direction) * RGame.SCALE_FACTOR, (float)MathUtils.random(-50, 0) * RGame.SCALE_FACTOR, 0.0F, arcHeight);
                                bullet.setZIndex(getZIndex() + MathUtils.random(1, 5));
                                bullet.setRemainingHits(0);
                            }
                        }
                    }
                }

            }

            @Override
            public void onStart(LayeredAnimatedSprite.SpriteAnimation spriteAnimation) {
                // Spit mode opens the clip with a poison cloud 150 scaled units toward the facing
                // side and 6 units further along y, lasting 1.25 to 1.5.
                if(!projectileMode) {
                    BloodEffectPool pool = BloodEffectPool.getInstance();
                    float poisonX = getX() + (flippedHorizontal ? 150.0F : -150.0F) * RGame.SCALE_FACTOR;
                    float poisonY = getY() + 6.0F * RGame.SCALE_FACTOR;
                    float poisonDuration = MathUtils.random(1.25F, 1.5F);
                    float px = 30.0F;
                    pool.spawnPoison(poisonX, poisonY, poisonDuration, px).start(0, 0.0F);
                }

            }

            @Override
            public void onFinished(LayeredAnimatedSprite.SpriteAnimation spriteAnimation) {
                // When the skill1 loops end, skill1End plays once, and only its end notifies the
                // receiver; a null receiver is skipped.
                bodyAnim.playRepeat(BossBigDaddy.skill1End, 0);
                footAnim.playRepeatWith(BossBigDaddy.skill1End, 0, new LayeredAnimatedSprite.AnimationListener() {
                    @Override
                    public void onFrame(LayeredAnimatedSprite.SpriteAnimation spriteAnimation, int i) {
                    }

                    @Override
                    public void onRepeat(LayeredAnimatedSprite.SpriteAnimation spriteAnimation, int i) {
                    }

                    @Override
                    public void onStart(LayeredAnimatedSprite.SpriteAnimation spriteAnimation) {
                    }

                    @Override
                    public void onFinished(LayeredAnimatedSprite.SpriteAnimation spriteAnimation) {
                        if(receiver != null) {
                            receiver.onData(null);
                        }

                    }
                });
            }

            @Override
            public void onRepeat(LayeredAnimatedSprite.SpriteAnimation spriteAnimation, int i) {
                // Each completed loop of skill1 adds 5 in 100 to the projectile chance on later
                // frames.
                ++hitCount;
            }
        });
        this.footAnim.setPlayMode(1);
    }

    @Override
    public void reset(Zombie entity, int zombieEvent) {
        super.reset(entity, zombieEvent);
        this.callbacks.add(new BossCallback() {
            @Override
            public void trigger(int index) {
                lastTargetIndex = 0;
                // Lists the PART_PAIRS rows from 0 to length minus 2, leaving the last row out. A
                // fresh list is built each time because spitting removes entries from it.
                Array<Integer> indices = new Array<>();

                for(int i = 0; i < EffectManager.PART_PAIRS.length - 1; ++i) {
                    indices.add(i);
                }

                // random(0, 9) is 0 one time in ten. That case picks projectile mode with 4 to 6
                // skill1Start2 repeats and 2 to 4 skill loops. Otherwise spit mode runs with 2 to
                // 4 and 3 to 5.
                if(1 > MathUtils.random(0, 9)) {
                    playSkillSequence(MathUtils.random(4, 6), MathUtils.random(2, 4), indices, true);
                } else {
                    playSkillSequence(MathUtils.random(2, 4), MathUtils.random(3, 5), indices, false);
                }
            }
        });
        this.callbacks.add(new BossCallback() {
            @Override
            public void trigger(int index) {
                lastTargetIndex = 2;
                chasePlayer();
            }
        });
        this.idleTimer = MathUtils.random(1.5F, 3.0F);
    }

    @Override
    protected void updateAiState(float delta) {
        if(Mission.isBikeRacing(eventType)) {
            tickEvent(delta);
        } else {
            switch(phase) {
                case 0:
                    aiEnabled = false;
                    return;
                case 1:
                    // When stateTimer runs out, the phase becomes 2 with a cooldown of 4 to 6, but
                    // the retarget and facing below still run on this same frame.
                    stateTimer -= delta;
                    if(stateTimer <= 0.0F) {
                        phase = 2;
                        cooldownTimer = MathUtils.random(4.0F, 6.0F);
                    }
                    if(retargetable) {
                        // Losing a target sets type -1, a new BackupHero sets 0 and any other new
                        // target sets 1; an unchanged target keeps its type.
                        Actor best = findTarget();
                        if(best == null) {
                            if(target != null) {
                                setTargetType(-1);
                            }
                        } else if(target == null || best != target) {
                            if(best instanceof BackupHero) {
                                setTargetType(0);
                            } else {
                                setTargetType(1);
                            }
                        }
                        target = best;
                    }
                    if(target != null) {
                        // Flipped means facing right, so a target with greater x than the boss
                        // turns it that way.
                        if(target.getPosX() - getX() > 0.0F) {
                            setFlippedHorizontal(true);
                        } else {
                            setFlippedHorizontal(false);
                        }
                    }
                    return;
                case 2:
                    // The cooldown only ticks while positive. On reaching zero, the phase returns
                    // to 1 with stateTimer drawn from 2.5 to 5 when hasBurst is true and from 1.25
                    // to 2.5 otherwise, and that value is copied to stateDuration.
                    if(cooldownTimer > 0.0F) {
                        cooldownTimer -= delta;
                        if(cooldownTimer <= 0.0F) {
                            if(hasBurst()) {
                                stateTimer = MathUtils.random(2.5F, 5.0F);
                            } else {
                                stateTimer = MathUtils.random(1.25F, 2.5F);
                            }
                            stateDuration = stateTimer;
                            phase = 1;
                            clearTarget();
                            return;
                        }
                    }
                    if(retargetable) {
                        Actor next = findTarget();
                        if(next == null) {
                            if(target != null) {
                                setTargetType(-1);
                            }
                        } else if(target == null || next != target) {
                            if(next instanceof BackupHero) {
                                setTargetType(0);
                            } else {
                                setTargetType(1);
                            }
                        }
                        target = next;
                    }
                    if(target == null) {
                        clearTarget();
                    } else {
                        // A target in range ends phase 2 early in the same way, so attack is only
                        // called while the target is out of range.
                        if(inAttackRange(target)) {
                            if(hasBurst()) {
                                stateTimer = MathUtils.random(2.5F, 5.0F);
                            } else {
                                stateTimer = MathUtils.random(1.25F, 2.5F);
                            }
                            stateDuration = stateTimer;
                            phase = 1;
                            clearTarget();
                            return;
                        }

                        if(target.getPosX() - getX() > 0.0F) {
                            setFlippedHorizontal(true);
                        } else {
                            setFlippedHorizontal(false);
                        }
                        attack(target);
                    }
            }
        }
    }

    @Override
    protected void onSpecialAction() {
        this.phase = 0;
        this.setVelocity(0.0F, 0.0F);
        Array<Integer> indices = new Array<>();

        for(int i = 0; i < EffectManager.PART_PAIRS.length - 1; ++i) {
            indices.add(i);
        }

        playSkillSequence(0, MathUtils.random(3, 5), indices, false);
    }

    @Override
    protected boolean isSpecialMode() {
        return this.lastTargetIndex == 2;
    }

    @Override
    protected Point pickZombieTarget() {
        Array candidates = new Array();
        int nearbySide = steerNearbyZombies(searchOffsets[0][0], searchOffsets[0][1]);
        if(nearbySide != 0) {
            candidates.add(new Point(0, nearbySide));
        }

        int rangeSide = steerZombiesInRange(searchOffsets[2][0], searchOffsets[2][1], searchOffsets[2][2]);
        if(rangeSide != 0) {
            candidates.add(new Point(1, rangeSide));
        }

        if(candidates.size > 0) {
            return (Point)candidates.get(MathUtils.random(0, candidates.size - 1));
        }

        return null;
    }

    /**
     * Plays skill2 once after clearing leftover state. The bossFlag guard lets showMissMessage run
     * only at the first frame numbered 20 or more. On finish, recovery starts with 10 when
     * actionTimer is above 7.5, and otherwise with actionTimer plus 2.5 to 5; actionTimer 2 with a
     * draw of 3 gives 5.
     */
    protected void playSkill2() {
        this.lastTargetIndex = 1;
        this.bossFlag = false;
        this.clearEntityModifiers();
        this.setColor(1.0F, 1.0F, 1.0F);
        if(this.flipPending) {
            this.flipPending = false;
        }

        this.bodyAnim.setFps(this.bodyAnim.getFrameRate());
        this.footAnim.setFps(this.footAnim.getFrameRate());
        this.bodyAnim.playRepeat(skill2Anim, 0);
        this.footAnim.playRepeatWith(skill2Anim, 0, new LayeredAnimatedSprite.AnimationListener() {
            @Override
            public void onFrame(LayeredAnimatedSprite.SpriteAnimation spriteAnimation, int i) {
                if(!bossFlag && i >= 20) {
                    bossFlag = true;
                    showMissMessage();
                }

            }

            @Override
            public void onStart(LayeredAnimatedSprite.SpriteAnimation spriteAnimation) {
            }

            @Override
            public void onFinished(LayeredAnimatedSprite.SpriteAnimation spriteAnimation) {
                if(actionTimer > 7.5F) {
                    startRecovery(10.0F, 1.0F);
                } else {
                    startRecovery(actionTimer + MathUtils.random(2.5F, 5.0F), 1.0F);
                }
            }

            @Override
            public void onRepeat(LayeredAnimatedSprite.SpriteAnimation spriteAnimation, int i) {
            }
        });
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        if(!this.dead) {
            // A puff spawns each time dustTimer passes the current interval. The timer restarts at
            // zero and a new interval of 0.15 to 0.3 is drawn, so the puff rate varies.
            this.dustTimer += pSecondsElapsed;
            if(this.dustTimer > this.dustInterval) {
                this.dustTimer = 0.0F;
                this.dustInterval = MathUtils.random(0.15F, 0.3F);
                PhysicsSprite smoke = ExplosivePool.getInstance().obtainSmoke();
                smoke.setAngularVelocity(MathUtils.random(30, 90));
                smoke.setZIndex(this.getZIndex() + (int)(MathUtils.random(-5, 15) * RGame.SCALE_FACTOR));
                smoke.setScale(MathUtils.random(0.5F, 0.75F));
                smoke.setAlpha(MathUtils.random(0.4F, 0.6F));
                // Placed within 40% of the width either side of mX, centred by half the scaled
                // puff width, and from a quarter to 85% of the height above mY.
                smoke.setPosition(this.mX + MathUtils.random(-this.getWidth() * 0.4F, this.getWidth() * 0.4F) - smoke.getWidthScaled() * 0.5F, this.mY - this.getHeight() * 0.25F - MathUtils.random(0.0F, this.getHeight() * 0.6F));
                smoke.registerEntityModifier(new MoveYModifier(1.5F, smoke.getY(), smoke.getY() - MathUtils.random(50, 70) * RGame.SCALE_FACTOR, EaseQuadOut.getInstance()));
                float peakScale = MathUtils.random(0.8F, 1.0F);
                smoke.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(MathUtils.random(0.6F, 0.7F), smoke.getScaleX(), peakScale), new ScaleModifier(MathUtils.random(0.6F, 0.7F), peakScale, MathUtils.random(0.3F, 0.5F))));
                // The fade lasts 1.2 to 1.4 and returns the puff to ExplosivePool when it ends.
                // The two scale steps also total 1.2 to 1.4, while the rise lasts 1.5, so the puff
                // is freed on fade end before the rise completes.
                smoke.registerEntityModifier(new AlphaModifier(MathUtils.random(1.2F, 1.4F), smoke.getAlpha(), 0.0F, new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> iModifier, IEntity iEntity) {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> iModifier, IEntity iEntity) {
                        ExplosivePool.getInstance().freeEffect((PhysicsSprite)iEntity);
                    }
                }, EaseQuadOut.getInstance()));
            }
        }

        super.onManagedUpdate(pSecondsElapsed);
        if(!Mission.isBikeRacing(this.eventType)) {
            if(this.phase == 0) {
                // A chase is active when the chase callback set lastTargetIndex to 2, a blocker
                // was found, and the skill has not started yet.
                if(this.lastTargetIndex == 2 && !this.attacking && this.targetFound) {
                    // The reach box extends 150 units toward the facing side and 21 up and down.
                    // With scale 1, a boss at x 500 facing right holds a target at x 600 and its
                    // own y, because 500 < 600 < 650.
                    float reach = 150.0F * RGame.SCALE_FACTOR;
                    float halfDepth = 21.0F * RGame.SCALE_FACTOR;
                    float minX = this.getX();
                    float minY = this.getY() - halfDepth;
                    float maxX = this.getX() + reach;
                    if(!this.isFlippedHorizontal()) {
                        minX = this.getX() - reach;
                        maxX = this.getX();
                    }

                    float maxY = this.getY() + halfDepth;
                    if(this.targetX > minX && this.targetX < maxX && this.targetY > minY && this.targetY < maxY) {
                        // Reaching the target stops the boss and restores the base or fast speed
                        // and duration. It also sets attacking so this runs once, and starts a
                        // sequence that uses projectile mode one draw in ten.
                        this.setVelocity(0.0F, 0.0F);
                        if(this.fastMode) {
                            this.currentAnimName = "run";
                        } else {
                            this.currentAnimName = "walk";
                        }

                        this.attacking = true;
                        if(this.fastMode) {
                            this.speed = this.fastSpeed;
                            this.duration = this.fastDuration;
                        } else {
                            this.speed = this.baseSpeed;
                            this.duration = this.baseDuration;
                        }

                        Array<Integer> indices = new Array<>();

                        for(int i = 0; i < EffectManager.PART_PAIRS.length - 1; ++i) {
                            indices.add(i);
                        }

                        if(1 > MathUtils.random(0, 9)) {
                            this.playSkillSequence(MathUtils.random(2, 3), MathUtils.random(2, 4), indices, true);
                        } else {
                            this.playSkillSequence(MathUtils.random(1, 2), MathUtils.random(3, 5), indices, false);
                        }

                        return;
                    }

                    // Target not reached yet, so the velocity toward it is recomputed every frame
                    // with the chase speed and duration.
                    float dy = this.targetY - this.getPosY();
                    float dx = this.targetX - this.getPosX();
                    float[] velocity = GameData.computeEllipsePoint(MathUtils.atan2(dy, dx), this.speed, this.duration);
                    Logger.info("SBossBigDaddy::onManagedUpdate() - ", velocity[0], velocity[1], this.speed, this.duration);
                    super.tryTouch(velocity[0], velocity[1]);
                }
            } else if(this.phase == 1 || this.phase == 2) {
                // idleTimer only counts down on frames where steerNearbyZombies with
                // searchOffsets[1] reports a side, because the && stops before the decrement
                // otherwise.
                float[] searchOffset = this.searchOffsets[1];
                int side = this.steerNearbyZombies(searchOffset[0], searchOffset[1]);
                if(side != 0 && (this.idleTimer -= pSecondsElapsed) < 0.0F) {
                    // Any stored explosion charge is released as an ice-break effect with a sound
                    // before it is cleared below.
                    if(this.explosionCharge > 0.0F) {
                        float halfHeight = this.getHeight() / 2.0F;
                        EffectManager.expIceBreak(this.getX(), this.getY() - halfHeight, halfHeight, this.mZIndex + 1, this.flippedHorizontal ? -1 : 1, true, 1.5F);
                        SoundManager.playSound(61);
                    }

                    // Clears every status timer and the charge and stops the AI so skill2 plays on
                    // its own. Side 1 faces the boss right (flipped), and any other nonzero side
                    // faces it left.
                    this.fireTimer = 0.0F;
                    this.burning = false;
                    this.knockTimer = 0.0F;
                    this.slowTimer = 0.0F;
                    this.freezeTimer = 0.0F;
                    this.explosionCharge = 0.0F;
                    this.phase = 0;
                    this.aiEnabled = false;
                    this.actionReady = false;
                    this.actionTimer = 0.0F;
                    this.setVelocity(0.0F, 0.0F);
                    if(side == 1) {
                        this.setFlippedHorizontal(true);
                    } else {
                        this.setFlippedHorizontal(false);
                    }

                    this.playSkill2();
                    this.idleTimer = MathUtils.random(2.0F, 5.0F);
                }
            }
        }
    }

    /**
     * Damages blockers in a box in front of the boss. The box runs from its x out to
     * searchOffsets[1][0] plus 60 scaled units toward the facing side, and searchOffsets[1][1] up
     * and down. Each blocker inside takes twice baseDamage in the facing direction, and hit is set
     * when the returned damage is positive and the blocker reports isBlocked. One of three sounds
     * plays on every call.
     */
    protected void showMissMessage() {
        float margin = 60.0F * RGame.SCALE_FACTOR;
        float minX = this.getX();
        float maxX = this.getX() + this.searchOffsets[1][0] + margin;
        if(!this.isFlippedHorizontal()) {
            minX = this.getX() - this.searchOffsets[1][0] - margin;
            maxX = this.getX();
        }

        float minY = this.getY() - this.searchOffsets[1][1];
        float maxY = this.getY() + this.searchOffsets[1][1];
        boolean hit = false;
        Array blockers = ZombiePool.getInstance().getBlockers();

        // Walks blockers from the end. The box test comes first in the condition, so applyDamage
        // is only called for blockers inside the box.
        for(int i = blockers.size - 1; i >= 0; --i) {
            Actor blocker = (Actor)blockers.get(i);
            float blockerX = blocker.getPosX();
            float blockerY = blocker.getPosY();
            if(blockerX > minX && blockerX < maxX && blockerY > minY && blockerY < maxY && blocker.applyDamage(this.baseDamage * 2, 0, 0, 0.0F, this.isFlippedHorizontal() ? 1 : -1) > 0 && blocker.isBlocked()) {
                hit = true;
            }
        }

        int sound = MathUtils.random(0, 2);
        if(sound == 0) {
            SoundManager.playSound(18);
        } else if(sound == 1) {
            SoundManager.playSound(56);
        } else if(sound == 2) {
            SoundManager.playSound(57);
        }

        // The miss text only shows when DebugFlags is enabled and something was hit. It sits 21
        // scaled units above the head for VI and 9 for every other language.
        if(DebugFlags.isEnabled() && hit) {
            int languageIndex = RGame.getContext().getGameRef().getLanguage().getIndex();
            if(languageIndex == MultiLanguageManager.Language.TH.getIndex()) {
                TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, this.getX(), this.getY() - this.getHeight() - RGame.SCALE_FACTOR * 9.0F).setColor(1.0F, 1.0F, 1.0F);
            } else if(languageIndex == MultiLanguageManager.Language.VI.getIndex()) {
                TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, this.getX(), this.getY() - this.getHeight() - RGame.SCALE_FACTOR * 21.0F).setColor(1.0F, 1.0F, 1.0F);
            } else if(languageIndex == MultiLanguageManager.Language.RU.getIndex()) {
                TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, this.getX(), this.getY() - this.getHeight() - RGame.SCALE_FACTOR * 9.0F).setColor(1.0F, 1.0F, 1.0F);
            } else {
                TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, this.getX(), this.getY() - this.getHeight() - RGame.SCALE_FACTOR * 9.0F).setColor(1.0F, 1.0F, 1.0F);
            }
        }

    }

    /**
     * Starts a throw-up sequence with 1 to 2 skill1Start2 repeats. One draw in ten uses projectile
     * mode with 2 to 4 loops, otherwise spit mode with 3 to 5. The receiver is told once skill1End
     * finishes.
     */
    public void throwUp(Callbacks.Receiver receiver) {
        Logger.info("SZombie::throwUp() --- ");
        Array<Integer> indices = new Array<>();

        for(int i = 0; i < EffectManager.PART_PAIRS.length - 1; ++i) {
            indices.add(i);
        }

        if(1 > MathUtils.random(0, 9)) {
            this.playThrowUpStart(MathUtils.random(1, 2), MathUtils.random(2, 4), indices, true, receiver);
        } else {
            this.playThrowUpStart(MathUtils.random(1, 2), MathUtils.random(3, 5), indices, false, receiver);
        }

    }
}
