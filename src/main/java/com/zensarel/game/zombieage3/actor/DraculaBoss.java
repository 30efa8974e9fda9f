/*
 * Runs a flying boss that hovers, flies to points near the player and uses two skills, which reset
 * registers as callbacks: a dash that latches onto a gunner and bites it, and a sleep that heals
 * while summoning zombies. The integer status picks the phase: 1 hovers on stateTimer, any other
 * non-zero value flies toward moveTargetX/Y chosen by chooseFlyTarget, and 0 is the skill phase,
 * where updateAiState does nothing and onManagedUpdate drives the skill timers. skillCooldown and
 * sleepTimer hold -1 when idle and a positive countdown while the drain or the sleep lasts, and
 * isSucking and isSleeping test exactly that. The hit and freeze overrides add incoming amounts to
 * suckDamage or sleepDamage and, past a share of maxHealth, free the victim or wake the boss, then
 * pass the hit to the base class. Three of them instead reject hits outright while the fly or
 * skill_1 animation plays. trueFace tracks which texture the b9_head2 part shows; onManagedUpdate
 * sets it and most interruptions clear it.
 */
package com.zensarel.game.zombieage3.actor;

import android.graphics.Point;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.FrameAnimationEntity;
import com.zensarel.game.fw.sprite.FrameAnimationEntity.FrameListener;
import com.zensarel.game.fw.sprite.TextureSprite;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.pool.ExplosionPool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.AnimationListener;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.SpriteAnimation;
import com.zensarel.game.zombieage3.sprite.SortingSprite;
import com.zensarel.game.zombieage3.utils.EffectManager;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.modifier.IModifier;

public class DraculaBoss extends ZombieBoss
{
    /**
     * Names of the dash (skill_1) and bite-loop (skill_2) animations. They are public non-final
     * statics, so assigning one changes it for every instance.
     */
    public static String skill1Name = "skill_1";
    public static String skill2Name = "skill_2";

    /**
     * Animation names played on both layerAnimation and mainAnimation. Several checks compare
     * mainAnimation.getCurrentName() against them to tell which phase is on screen.
     */
    public static final String sleepingAnim = "sleeping";
    public static final String wakeUpAnim = "wake_up";
    public static final String flyAnim = "fly";

    /**
     * Victim chosen by activateSkillOne. It is set before skillCooldown can turn positive, so the
     * drain branches of the hit handlers, which read it without a null check, only run once a
     * victim exists.
     */
    private GunnerActor target;

    /**
     * Remaining time of the sleep skill started by activateSleep. While it is positive
     * onManagedUpdate summons zombies, and the tick it reaches zero unpauses the mission handler.
     */
    private float skillTimer;
    /**
     * Seconds since the last summon, compared each frame with summonInterval.
     */
    private float summonElapsed;
    /**
     * Random gap between summons, redrawn after every summon attempt.
     */
    private float summonInterval;
    /**
     * True while the b9_head2 part carries the b9_head4.png texture. Every path that clears it
     * also puts b9_head2.png back on that part when the part is found.
     */
    private boolean trueFace;
    /**
     * Damage counted since the current drain began. Passing 20% of maxHealth frees the victim. It
     * is zeroed when a drain starts and in startRecovery.
     */
    private int suckDamage;
    /**
     * Damage counted while asleep. Passing a share of maxHealth wakes the boss. It is zeroed on
     * waking and in startRecovery.
     */
    private int sleepDamage;

    /**
     * Repeats of the fly animation since moveIfActive or clearTarget last started it. The head
     * swap waits until this exceeds two.
     */
    private int loopCount;

    /**
     * Builds on the base constructor, then sets searchOffsets to two x,y pairs scaled by
     * RGame.SCALE_FACTOR. pickZombieTarget reads the first pair.
     */
    public DraculaBoss(SortingSprite pRef, IEntity parent)
    {
        super(pRef, parent);
        searchOffsets = (new float[][]
        { new float[]
        { 480 * RGame.SCALE_FACTOR, 120 * RGame.SCALE_FACTOR }, new float[]
        { 360 * RGame.SCALE_FACTOR, 120 * RGame.SCALE_FACTOR } });
    }

    /**
     * Summons one zombie through the pool at this boss's level and scale index, using the current
     * mission's spawn type, and marks it as summoned. The caller in onManagedUpdate checks the
     * zombie cap first.
     */
    private void spawnEnemy()
    {
        ZombiePool.getInstance().spawnDefault(6, data.getLevel(), data.getScaleIndex(), MissionManager
                .getInstance().getCurrentHandler().getSpawnType()).setSummoned(true);
    }

    /**
     * Bomb hits follow three cases. During a drain in the skill phase, passing 20% of maxHealth
     * frees the victim at once. While asleep in the skill phase, passing 25% wakes the boss at
     * once. While asleep in any other phase, passing 2.5% wakes it on a coin flip. Example with
     * maxHealth 1000: the thresholds are 200, 250 and 25.
     */
    @Override
    public boolean getShotByBomb(int pDamage, float vx, float vy, int pZone, boolean pCritical,
            int pDirection)
    {
        // Skill phase with an active drain (skillCooldown > 0). Damage here counts toward breaking
        // the victim free.
        if (status == 0 && isSucking())
        {
            // A critical hit counts GameData.getCritStat() times its damage; other hits count
            // once.
            suckDamage += pDamage * (pCritical ? GameData.getCritStat() : 1);
            Logger.info("SBossDracula::getShotByBomb() - 1 pDamageTakenWhileSucking = ",
                    suckDamage);
            if (suckDamage > maxHealth * 0.20f)
            {
                if (trueFace)
                {
                    trueFace = false;

                    TextureSprite head = findPart("b9_head2");
                    if (head != null)
                    {
                        head.setTextureRegion(TextureCache.getRegion("b9_head2.png"));
                    }
                }

                // startRecovery stuns the boss and sets skillCooldown to -1. Without that,
                // onManagedUpdate would release and hurt the victim a second time when the drain
                // timer ran out.
                startRecovery(10f, 0f);
                // The freed victim then takes attackDamage through applyDamage, with a random 30
                // to 60 scaled amount and a direction taken from the boss's facing.
                target.setSucked(false);
                target.applyDamage(attackDamage, 0, 0, MathUtils.random(30, 60) * RGame.SCALE_FACTOR,
                        isFlippedHorizontal() ? 1 : -1);
                suckDamage = 0;
            }
        }
        else if (status == 0 && isSleeping())
        {
            sleepDamage += pDamage * (pCritical ? GameData.getCritStat() : 1);
            Logger.info("SBossDracula::getShotByBomb() - 2 mDamageTakenWhileSleeping = ",
                    sleepDamage);
            if (sleepDamage > maxHealth * 0.25f)
            {
                if (trueFace)
                {
                    trueFace = false;

                    TextureSprite head = findPart("b9_head2");
                    if (head != null)
                    {
                        head.setTextureRegion(TextureCache.getRegion("b9_head2.png"));
                    }
                }

                sleepDamage = 0;
                // wake_up starts at once, but the attack waits one second. It then starts only if
                // wake_up is still the current animation, so if anything replaced it meanwhile,
                // nothing more happens.
                layerAnimation.play("wake_up");
                mainAnimation.play("wake_up");
                registerEntityModifier(new DelayModifier(1f, new IEntityModifier.IEntityModifierListener()
                {

                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
                    {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
                    {
                        if (mainAnimation.getCurrentName().equals(wakeUpAnim))
                        {
                            spawnSmoke();
                            startDefaultAttack();
                        }
                    }
                }));
            }
        }
        else if (isSleeping())
        {
            // Asleep in a phase other than 0, for example after enterSleep while hovering. A much
            // smaller share of damage is enough to wake it.
            sleepDamage += pDamage * (pCritical ? GameData.getCritStat() : 1);
            Logger.info("SBossDracula::getShotWithoutDelay() 3 - mDamageTakenWhileSleeping = ",
                    sleepDamage, " -- ", maxHealth * 0.025f);
            // Example: maxHealth 1000 gives a threshold of 25. Even past it, each hit has only an
            // even chance of waking the boss.
            if (sleepDamage > maxHealth * 0.025f && MathUtils.randomBoolean())
            {
                if (trueFace)
                {
                    trueFace = false;

                    TextureSprite head = findPart("b9_head2");
                    if (head != null)
                    {
                        head.setTextureRegion(TextureCache.getRegion("b9_head2.png"));
                    }
                }

                sleepDamage = 0;
                layerAnimation.play("wake_up");
                mainAnimation.play("wake_up");
                registerEntityModifier(new DelayModifier(1f, new IEntityModifier.IEntityModifierListener()
                {

                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
                    {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
                    {
                        if (mainAnimation.getCurrentName().equals(wakeUpAnim))
                        {
                            spawnSmoke();
                            startDefaultAttack();
                        }
                    }
                }));
            }
        }
        // The hit is always forwarded to the base class and its result returned. The branches
        // above only add side effects.
        return super.getShotByBomb(pDamage, vx, vy, pZone, pCritical, pDirection);
    }

    /**
     * Same three cases and thresholds as getShotByBomb, including the one-second delayed wake.
     * Here every threshold also needs MathUtils.randomBoolean(), so past the threshold each
     * qualifying hit has an even chance to free the victim or wake the boss.
     */
    @Override
    public boolean getShotWithoutDelayFull(int pDamage, int pGunType, float pSlowRate,
            int pSlowTime, int pStunTime, int pStunRate, float vy, int pZone, boolean pCritical,
            int pGunCategory)
    {
        if (status == 0 && isSucking())
        {
            suckDamage += pDamage * (pCritical ? GameData.getCritStat() : 1);
            Logger.info("SBossDracula::getShotWithoutDelay() 1 - pDamageTakenWhileSucking = ",
                    suckDamage);
            if (suckDamage > maxHealth * 0.20f && MathUtils.randomBoolean())
            {
                if (trueFace)
                {
                    trueFace = false;

                    TextureSprite head = findPart("b9_head2");
                    if (head != null)
                    {
                        head.setTextureRegion(TextureCache.getRegion("b9_head2.png"));
                    }
                }
                startRecovery(10f, 0f);
                target.setSucked(false);
                target.applyDamage(attackDamage, 0, 0, MathUtils.random(30, 60) * RGame.SCALE_FACTOR,
                        isFlippedHorizontal() ? 1 : -1);
                suckDamage = 0;
            }
        }
        else if (status == 0 && isSleeping())
        {
            sleepDamage += pDamage * (pCritical ? GameData.getCritStat() : 1);
            Logger.info("SBossDracula::getShotWithoutDelay() 2 - mDamageTakenWhileSleeping = ",
                    sleepDamage);
            if (sleepDamage > maxHealth * 0.25f && MathUtils.randomBoolean())
            {
                if (trueFace)
                {
                    trueFace = false;

                    TextureSprite head = findPart("b9_head2");
                    if (head != null)
                    {
                        head.setTextureRegion(TextureCache.getRegion("b9_head2.png"));
                    }
                }

                sleepDamage = 0;
                layerAnimation.play("wake_up");
                mainAnimation.play("wake_up");
                registerEntityModifier(new DelayModifier(1f, new IEntityModifier.IEntityModifierListener()
                {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
                    {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
                    {
                        if (mainAnimation.getCurrentName().equals(wakeUpAnim))
                        {
                            spawnSmoke();
                            startDefaultAttack();
                        }
                    }
                }));
            }

        }
        else if (isSleeping())
        {
            sleepDamage += pDamage * (pCritical ? GameData.getCritStat() : 1);
            Logger.info("SBossDracula::getShotWithoutDelay() 3 - mDamageTakenWhileSleeping = ",
                    sleepDamage, " --- ", maxHealth * 0.025f);
            if (sleepDamage > maxHealth * 0.025f && MathUtils.randomBoolean())
            {
                if (trueFace)
                {
                    trueFace = false;

                    TextureSprite head = findPart("b9_head2");
                    if (head != null)
                    {
                        head.setTextureRegion(TextureCache.getRegion("b9_head2.png"));
                    }
                }

                sleepDamage = 0;
                layerAnimation.play("wake_up");
                mainAnimation.play("wake_up");
                registerEntityModifier(new DelayModifier(1f, new IEntityModifier.IEntityModifierListener()
                {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
                    {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
                    {
                        if (mainAnimation.getCurrentName().equals(wakeUpAnim))
                        {
                            spawnSmoke();
                            startDefaultAttack();
                        }
                    }
                }));
            }

        }
        return super.getShotWithoutDelayFull(pDamage, pGunType, pSlowRate, pSlowTime, pStunTime,
                pStunRate, vy, pZone, pCritical, pGunCategory);
    }

    /**
     * Per-tick AI for the non-skill phases. Status 0 is left to the skill code. Status 1 counts
     * its hover down and faces the current target. Any other status flies toward moveTargetX/Y and
     * drops back to hovering on arrival.
     */
    @Override
    protected void updateAiState(float pSecondElapsed)
    {
        if (status == 0)
        {
            return;
        }

        // Hover phase.
        if (status == 1)
        {
            stateTimer -= pSecondElapsed;
            // When the hover time runs out, the boss switches to flying and picks a new
            // destination in the same tick.
            if (stateTimer <= 0f)
            {
                status = 2;
                chooseFlyTarget();
            }

            // Target changes are reported as -1 when no target is left, 0 for a BackupHero and 1
            // for any other actor. They are reported only when the found target differs from
            // currentTarget.
            if (targetingEnabled)
            {
                Actor next = findTarget();
                if (next == null)
                {
                    if (currentTarget != null)
                    {
                        onTargetChanged(-1);
                    }
                }
                else if (currentTarget == null || next != currentTarget)
                {
                    if (next instanceof BackupHero)
                    {
                        onTargetChanged(0);
                    }
                    else
                    {
                        onTargetChanged(1);
                    }
                }
                currentTarget = next;
            }

            // The sprite is flipped when the target's body lies at a larger x. activateSkillOne
            // uses the same convention for a dash toward larger x.
            if (currentTarget != null)
            {
                if (currentTarget.getBodyX() - getX() > 0)
                {
                    setFlippedHorizontal(true);
                }
                else
                {
                    setFlippedHorizontal(false);
                }
            }
            return;
        }

        // Flight phase: runs only while a destination is pending.
        if (movingToTarget)
        {
            // While hurt the flight pauses, but the destination is kept.
            if (hurt)
            {
                return;
            }
            float dx = moveTargetX - getBodyX();
            float dy = moveTargetY - getBodyY();

            // Arrival means being within 20 scaled units on each axis. A new hover of 1.5 to 4.5 s
            // then starts, and stateDuration keeps its full length so pickZombieTarget can measure
            // elapsed hover time.
            if (Math.abs(dx) < 20f * RGame.SCALE_FACTOR && Math.abs(dy) < 20f * RGame.SCALE_FACTOR)
            {
                stateTimer = MathUtils.random(1.5f, 4.5f);
                stateDuration = stateTimer;
                movingToTarget = false;
                status = 1;

                clearTarget();
                return;
            }

            // The bearing is recomputed from the current body position every tick. tryTouch
            // receives the point computeEllipsePoint returns for that bearing and the two move
            // speeds.
            float angle = MathUtils.atan2(dy, dx);
            float[] ret = GameData.computeEllipsePoint(angle, moveSpeedX, moveSpeedY);
            tryTouch(ret[0], ret[1]);
        }
    }

    /**
     * After super.reset, places the health bar 10 scaled units above the body height and adds the
     * drain and sleep callbacks. It then takes flight bounds from the player's camera and the lane
     * constants, picks a first destination, and returns every skill timer to its idle value.
     */
    @Override
    public void reset(com.zensarel.game.zombieage3.data.Zombie pZombie, int pType)
    {
        super.reset(pZombie, pType);

        BossCallback cb = null;

        barOffsetX = 0f;
        barOffsetY = bodyHeight + RGame.SCALE_FACTOR * 10f;

        cb = new BossCallback()
        {
            @Override
            public void trigger(int pIndex)
            {
                lastTargetIndex = 19;
                activateSkillOne();
            }
        };

        // The drain callback is added before the sleep callback. Each records its own
        // lastTargetIndex before starting its skill.
        callbacks.add(cb);

        cb = new BossCallback()
        {
            @Override
            public void trigger(int pIndex)
            {
                lastTargetIndex = 20;
                activateSleep();
            }
        };

        callbacks.add(cb);

        GunnerActor player = BackupPool.getInstance().getPlayer();
        maxMoveX = player.getCameraMaxX();
        minMoveX = player.getCameraMinX();

        // The vertical flight range sits 45 scaled units inside CharacterActor.middleY and
        // CharacterActor.topY.
        minMoveY = CharacterActor.middleY + RGame.SCALE_FACTOR * 45f;
        maxMoveY = CharacterActor.topY - RGame.SCALE_FACTOR * 45f;

        // chooseFlyTarget clamps against the bounds set just above, so it must run after them.
        chooseFlyTarget();
        skillCooldown = -1f;
        sleepTimer = -1f;
        pendingTimer = -1f;
        // Random first summon gap; summonElapsed restarts from zero.
        summonInterval = MathUtils.random(.25f, .75f);
        skillTimer = 0f;
        summonElapsed = 0f;
    }

    /**
     * Restarts looping flight on both animation layers and plays sound 64 on start and on each
     * repeat. A dead boss is left untouched.
     */
    @Override
    public void moveIfActive()
    {
        if (dead)
        {
            return;
        }
        // Resetting here makes the head-swap loop count start over with each new flight.
        loopCount = 0;

        layerAnimation.playLooping(flyAnim, true);

        mainAnimation.playLoopingListener(flyAnim, true, new AnimationListener()
        {
            @Override
            public void onStart(SpriteAnimation pAnimation)
            {
                SoundManager.playSound(64);
            }

            @Override
            public void onRepeat(SpriteAnimation pAnimation, int pLoop)
            {
                loopCount++;
                SoundManager.playSound(64);

                // Drop the true face after a few flying loops once the skill has lasted long enough
                if (loopCount > 2 && trueFace && actionTimer > 2f)
                {
                    trueFace = false;

                    TextureSprite head = findPart("b9_head2");
                    if (head != null)
                    {
                        head.setTextureRegion(TextureCache.getRegion("b9_head2.png"));
                    }
                }
            }

            @Override
            public void onFrame(SpriteAnimation pAnimation, int pFrameIndex)
            {
            }

            @Override
            public void onFinished(SpriteAnimation pAnimation)
            {
            }
        });
    }

    /**
     * Offers a response to a blocked path only while hovering, and only after at least one second
     * of hover. The returned Point is used as a pair: x is the candidate index (0 for the first
     * searchOffsets row, 1 for the direct check) and y a direction of 1 or -1. With two candidates
     * one is picked at random; with none the result is null.
     */
    @Override
    protected Point pickZombieTarget()
    {
        if (status != 1)
        {
            Logger.info("SBossDracula::aiCastSkill() - dang bay ko cast skill - mStatus = ", status);
            return null;
        }

        // stateDuration minus stateTimer is the time spent hovering. Example: a 3 s hover with 2.5
        // s left has run 0.5 s, and 3 < 3.5 rejects it.
        if (stateDuration < stateTimer + 1.0f)
        {
            Logger.info("SBossDracula::aiCastSkill() - chua idle dc 1s ko cast skill - mStatus = ",
                    status);
            return null;
        }

        int indexLeft = 0;
        int indexAhead = 1;

        float[][] arr = searchOffsets;
        Array<Point> picked = new Array<Point>();
        // A result from the first offset counts only when its sign matches the facing: 1 when
        // flipped, -1 otherwise.
        int blocked = steerNearbyZombies(arr[indexLeft][0], arr[indexLeft][1]);
        if (blocked != 0)
        {
            if (isFlippedHorizontal() && blocked == 1)
            {
                picked.add(new Point(indexLeft, blocked));
            }
            else if (!isFlippedHorizontal() && blocked == -1)
            {
                picked.add(new Point(indexLeft, blocked));
            }
        }

        // Any non-zero blocking result at the boss itself adds the second candidate, with the
        // facing as its direction.
        blocked = checkZombieBlocking(0f, 0f);
        if (blocked != 0)
        {
            picked.add(new Point(indexAhead, isFlippedHorizontal() ? 1 : -1));
        }

        if (picked.size > 1)
        {
            int random = MathUtils.random(0, picked.size - 1);
            return picked.get(random);
        }
        else if (picked.size > 0)
        {
            return picked.get(0);
        }

        return null;
    }

    /**
     * The fly and skill_1 animations cannot be interrupted; any other animation can.
     */
    @Override
    public boolean isInterruptible()
    {
        return !mainAnimation.getCurrentName().equals(flyAnim) && !mainAnimation.getCurrentName().equals(skill1Name);
    }

    /**
     * Leaves both skills. With skillCooldown and sleepTimer at -1, isSucking and isSleeping turn
     * false and onManagedUpdate stops their countdowns.
     */
    @Override
    protected void startRecovery(float pStunNormal, float pStunFloat)
    {
        super.startRecovery(pStunNormal, pStunFloat);
        skillCooldown = -1f;
        sleepTimer = -1f;
        suckDamage = 0;
        sleepDamage = 0;
    }

    /**
     * The skill phase always answers true; other phases defer to the base class.
     */
    @Override
    protected boolean shouldFlee()
    {
        if (status == 0)
        {
            return true;
        }

        return super.shouldFlee();
    }

    /**
     * Puts the boss into its hover pose. It stops movement, resets the frame rate, and, unless a
     * get_hit animation is playing, plays fly with a listener. That listener counts loops and
     * drops the true face the same way moveIfActive does.
     */
    @Override
    public void clearTarget()
    {
        Logger.info("SZombie::idle()");

        if (dead)
        {
            return;
        }

        loopCount = 0;

        setVelocity(0, 0);
        // Enraged example: an animation at frame rate 12 plays at 15.
        if (enraged)
        {
            layerAnimation.setFps(layerAnimation.getFrameRate() * 1.25f);
            mainAnimation.setFps(mainAnimation.getFrameRate() * 1.25f);
        }
        else
        {
            layerAnimation.setFps(layerAnimation.getFrameRate());
            mainAnimation.setFps(mainAnimation.getFrameRate());
        }

        // A get_hit animation already playing is left running and the fly animation is not
        // started.
        if (!layerAnimation.getCurrentName().equals("get_hit1") && !layerAnimation.getCurrentName().equals("get_hit2"))
        {
            layerAnimation.play(flyAnim);
            mainAnimation.playWithListener(flyAnim, new AnimationListener()
            {
                @Override
                public void onStart(SpriteAnimation pAnimation)
                {
                    SoundManager.playSound(64);
                    // Each start also sets a random volume from 75 to 125 for sound 64.
                    SoundManager.setSoundVolume(64, MathUtils.random(75, 125));
                }

                @Override
                public void onRepeat(SpriteAnimation pAnimation, int pLoop)
                {
                    SoundManager.playSound(64);
                    loopCount++;
                    Logger.info("SBossDracula::idle1() - pLoop = ", pLoop, " - mTrueFace = ",
                            trueFace, " - mSecondsInSkill = ", actionTimer);

                    if (loopCount > 2 && trueFace && actionTimer > 2f)
                    {
                        trueFace = false;
                        TextureSprite head = findPart("b9_head2");
                        if (head != null)
                        {
                            head.setTextureRegion(TextureCache.getRegion("b9_head2.png"));
                        }
                    }
                }

                @Override
                public void onFrame(SpriteAnimation pAnimation, int pFrameIndex)
                {
                }

                @Override
                public void onFinished(SpriteAnimation pAnimation)
                {
                }
            });
        }
    }

    /**
     * Returns false without calling super while fly or skill_1 plays, so such hits have no effect.
     * Otherwise it uses the same three cases and thresholds as the full handler, each with a coin
     * flip. Waking here is immediate, though: smoke and the default attack start in this call,
     * with no wake_up animation or delay.
     */
    @Override
    public boolean getShotWithoutDelayNoMove(int pDamage, int pGunType, float pSlowRate,
            int pSlowTime, int pGunCategory, boolean pCritical)
    {
        if (mainAnimation.getCurrentName().equals(flyAnim) || mainAnimation.getCurrentName().equals(skill1Name))
        {
            return false;
        }

        if (status == 0 && isSucking())
        {
            suckDamage += pDamage * (pCritical ? GameData.getCritStat() : 1);

            Logger.info("SBossDracula::getShotWithoutDelay() 1 - pDamageTakenWhileSucking = ",
                    suckDamage);
            if (suckDamage > maxHealth * 0.20f && MathUtils.randomBoolean())
            {
                if (trueFace)
                {
                    trueFace = false;

                    TextureSprite head = findPart("b9_head2");
                    if (head != null)
                    {
                        head.setTextureRegion(TextureCache.getRegion("b9_head2.png"));
                    }
                }

                // This handler also puffs smoke when the victim is freed, which the bomb and full
                // handlers do not.
                spawnSmoke();
                startRecovery(10f, 0f);
                target.setSucked(false);
                target.applyDamage(attackDamage, 0, 0, MathUtils.random(30, 60) * RGame.SCALE_FACTOR,
                        isFlippedHorizontal() ? 1 : -1);
                suckDamage = 0;
            }
        }
        else if (status == 0 && isSleeping())
        {
            sleepDamage += pDamage * (pCritical ? GameData.getCritStat() : 1);
            Logger.info("SBossDracula::getShotWithoutDelay() 2 - mDamageTakenWhileSleeping = ",
                    sleepDamage);
            if (sleepDamage > maxHealth * 0.25f && MathUtils.randomBoolean())
            {

                if (trueFace)
                {
                    trueFace = false;

                    TextureSprite head = findPart("b9_head2");
                    if (head != null)
                    {
                        head.setTextureRegion(TextureCache.getRegion("b9_head2.png"));
                    }
                }

                sleepDamage = 0;
                spawnSmoke();
                startDefaultAttack();
            }

        }
        else if (isSleeping())
        {
            sleepDamage += pDamage * (pCritical ? GameData.getCritStat() : 1);
            Logger.info("SBossDracula::getShotWithoutDelay() 3 - mDamageTakenWhileSleeping = ",
                    sleepDamage, " --- ", maxHealth * 0.025f);
            if (sleepDamage > maxHealth * 0.025f && MathUtils.randomBoolean())
            {
                if (trueFace)
                {
                    trueFace = false;

                    TextureSprite head = findPart("b9_head2");
                    if (head != null)
                    {
                        head.setTextureRegion(TextureCache.getRegion("b9_head2.png"));
                    }
                }

                sleepDamage = 0;
                spawnSmoke();
                startDefaultAttack();
            }

        }
        return super.getShotWithoutDelayNoMove(pDamage, pGunType, pSlowRate, pSlowTime,
                pGunCategory, pCritical);
    }

    /**
     * Same rules and early rejection as getShotWithoutDelayNoMove, with the shorter parameter list
     * passed on to super.
     */
    @Override
    public boolean getShotWithoutDelayShort(int pDamage, int pGunType, int pGunCategory,
            boolean pCritical)
    {
        if (mainAnimation.getCurrentName().equals(flyAnim) || mainAnimation.getCurrentName().equals(skill1Name))
        {
            return false;
        }

        if (status == 0 && isSucking())
        {
            suckDamage += pDamage * (pCritical ? GameData.getCritStat() : 1);
            Logger.info("SBossDracula::getShotWithoutDelay() 1 - pDamageTakenWhileSucking = ",
                    suckDamage);
            if (suckDamage > maxHealth * 0.20f && MathUtils.randomBoolean())
            {
                if (trueFace)
                {
                    trueFace = false;

                    TextureSprite head = findPart("b9_head2");
                    if (head != null)
                    {
                        head.setTextureRegion(TextureCache.getRegion("b9_head2.png"));
                    }
                }

                spawnSmoke();
                startRecovery(10f, 0f);
                target.setSucked(false);
                target.applyDamage(attackDamage, 0, 0, MathUtils.random(30, 60) * RGame.SCALE_FACTOR,
                        isFlippedHorizontal() ? 1 : -1);
                suckDamage = 0;
            }
        }
        else if (status == 0 && isSleeping())
        {
            sleepDamage += pDamage * (pCritical ? GameData.getCritStat() : 1);
            Logger.info("SBossDracula::getShotWithoutDelay() 2 - mDamageTakenWhileSleeping = ",
                    sleepDamage);
            if (sleepDamage > maxHealth * 0.25f && MathUtils.randomBoolean())
            {

                if (trueFace)
                {
                    trueFace = false;

                    TextureSprite head = findPart("b9_head2");
                    if (head != null)
                    {
                        head.setTextureRegion(TextureCache.getRegion("b9_head2.png"));
                    }
                }

                sleepDamage = 0;
                spawnSmoke();
                startDefaultAttack();
            }

        }
        else if (isSleeping())
        {
            sleepDamage += pDamage * (pCritical ? GameData.getCritStat() : 1);
            Logger.info("SBossDracula::getShotWithoutDelay() 3 - mDamageTakenWhileSleeping = ",
                    sleepDamage, " --- ", maxHealth * 0.025f);
            if (sleepDamage > maxHealth * 0.025f && MathUtils.randomBoolean())
            {
                if (trueFace)
                {
                    trueFace = false;

                    TextureSprite head = findPart("b9_head2");
                    if (head != null)
                    {
                        head.setTextureRegion(TextureCache.getRegion("b9_head2.png"));
                    }
                }

                sleepDamage = 0;
                spawnSmoke();
                startDefaultAttack();
            }
        }

        return super.getShotWithoutDelayShort(pDamage, pGunType, pGunCategory, pCritical);
    }

    /**
     * Rejects freezes during fly or skill_1 like the no-move handler and uses the same thresholds.
     * The amount added to suckDamage and sleepDamage is pSlowRate scaled by the crit stat, not
     * pDamage. Waking clears freezeTime and starts the default attack without smoke.
     */
    @Override
    public boolean getFreeze(int pSlowRate, float pSlowTime, int pIceShard, int pZone,
            boolean pCritical, int pDamage)
    {
        if (mainAnimation.getCurrentName().equals(flyAnim) || mainAnimation.getCurrentName().equals(skill1Name))
        {
            return false;
        }

        if (status == 0 && isSucking())
        {
            suckDamage += pSlowRate * (pCritical ? GameData.getCritStat() : 1);

            Logger.info("SBossDracula::getFreeze() 1 - pDamageTakenWhileSucking = ", suckDamage);
            if (suckDamage > maxHealth * 0.20f && MathUtils.randomBoolean())
            {
                if (trueFace)
                {
                    trueFace = false;

                    TextureSprite head = findPart("b9_head2");
                    if (head != null)
                    {
                        head.setTextureRegion(TextureCache.getRegion("b9_head2.png"));
                    }
                }

                startRecovery(10f, 0f);
                target.setSucked(false);
                target.applyDamage(attackDamage, 0, 0, MathUtils.random(30, 60) * RGame.SCALE_FACTOR,
                        isFlippedHorizontal() ? 1 : -1);
                suckDamage = 0;
            }
        }
        else if (status == 0 && isSleeping())
        {
            sleepDamage += pSlowRate * (pCritical ? GameData.getCritStat() : 1);

            Logger.info("SBossDracula::getFreeze() 2 - mDamageTakenWhileSleeping = ", sleepDamage);
            if (sleepDamage > maxHealth * 0.25f && MathUtils.randomBoolean())
            {

                if (trueFace)
                {
                    trueFace = false;

                    TextureSprite head = findPart("b9_head2");
                    if (head != null)
                    {
                        head.setTextureRegion(TextureCache.getRegion("b9_head2.png"));
                    }
                }

                sleepDamage = 0;
                freezeTime = 0f;
                startDefaultAttack();
            }

        }
        else if (isSleeping())
        {
            sleepDamage += pSlowRate * (pCritical ? GameData.getCritStat() : 1);
            Logger.info("SBossDracula::getShotWithoutDelay() 3 - mDamageTakenWhileSleeping = ",
                    sleepDamage, " --- ", maxHealth * 0.025f);
            if (sleepDamage > maxHealth * 0.025f && MathUtils.randomBoolean())
            {
                if (trueFace)
                {
                    trueFace = false;

                    TextureSprite head = findPart("b9_head2");
                    if (head != null)
                    {
                        head.setTextureRegion(TextureCache.getRegion("b9_head2.png"));
                    }
                }

                sleepDamage = 0;
                freezeTime = 0f;
                startDefaultAttack();
            }

        }
        return super.getFreeze(pSlowRate, pSlowTime, pIceShard, pZone, pCritical, pDamage);
    }

    /**
     * Skill countdowns in seconds, with -1 meaning idle. skillCooldown times the drain and
     * sleepTimer the sleep.
     */
    float skillCooldown = -1f;
    float sleepTimer = -1f;
    float pendingTimer = -1f;

    /**
     * Starts the drain. It picks the nearest eligible gunner, dashes to it during skill_1 and
     * latches on when close. It then loops skill_2 bites until onManagedUpdate runs skillCooldown
     * out or a hit frees the victim. With no eligible gunner it falls back to the default attack.
     */
    protected void activateSkillOne()
    {
        Logger.info("SZombie::activeSkill9_1() - ");

        skillCooldown = -1f;

        bossFlag = false;

        // Candidates are the pool's blockers that are GunnerActor, not removable and not firing.
        // Distances are compared squared, and <= lets a later candidate at an equal distance win.
        Array<Actor> blockers = ZombiePool.getInstance().getBlockers();
        target = null;
        float minDistance = Float.MAX_VALUE;

        for (int i = 0; i < blockers.size; i++)
        {
            Actor actor = blockers.get(i);
            if (!(actor instanceof GunnerActor))
            {
                continue;
            }

            GunnerActor unit = (GunnerActor) actor;

            if (unit.isRemovable() || unit.isFiring())
            {
                continue;
            }

            float dx = unit.getX() - getBodyX();
            float dy = unit.getY() - getBodyY();

            float distance = dx * dx + dy * dy;
            if (distance <= minDistance)
            {
                minDistance = distance;
                target = unit;
            }
        }

        if (target == null)
        {
            startDefaultAttack();
            return;
        }
        // The destination is the victim's position at this moment; the dash does not follow later
        // movement.
        moveTargetX = target.getX();
        moveTargetY = target.getY();
        skillLanded = false;

        mainAnimation.setFps(mainAnimation.getFrameRate());
        layerAnimation.setFps(layerAnimation.getFrameRate());

        float dx = moveTargetX - getBodyX();
        float dy = moveTargetY - getBodyY();

        float angle = MathUtils.atan2(dy, dx);
        float[] ret = GameData.computeEllipsePoint(angle, moveSpeedX, moveSpeedY);

        // Dash toward the victim so the distance is covered during the skill animation
        float magn = (float) Math.sqrt(ret[0] * ret[0] + ret[1] * ret[1]);
        // Example: a victim 170 units away gives speed 240. The ellipse vector is normalized by
        // magn, so the velocity has magnitude 240 in that vector's direction.
        float speed = (float) Math.sqrt(dx * dx + dy * dy) * 24 / 17;
        setVelocity(speed * ret[0] / magn, speed * ret[1] / magn);

        setFlippedHorizontal(velocityX > 0);

        layerAnimation.playRepeat(skill1Name, 0);

        // Modifiers, tint and the hurt flag are cleared so nothing from before keeps acting during
        // the skill.
        clearEntityModifiers();
        setColor(1f, 1f, 1f);
        if (hurt)
        {
            hurt = false;
        }
        mainAnimation.playRepeatWith(skill1Name, 0, new AnimationListener()
        {
            @Override
            public void onStart(SpriteAnimation pAnimation)
            {
            }

            @Override
            public void onRepeat(SpriteAnimation pAnimation, int pLoop)
            {
            }

            @Override
            public void onFrame(SpriteAnimation pAnimation, int pFrameIndex)
            {
                // From frame index 17 on, the dash stops. The victim is latched only if it is
                // still live, unshielded and within 60 by 30 scaled units.
                if (pFrameIndex > 16)
                {
                    setVelocity(0, 0);
                    if (!target.isRemovable() && !target.isShielded())
                    {
                        float dx = target.getX() - getBodyX();
                        float dy = target.getY() - getBodyY();

                        if (Math.abs(dx) < 60f * RGame.SCALE_FACTOR
                                && Math.abs(dy) < 30f * RGame.SCALE_FACTOR)
                        {
                            target.setSucked(true);
                        }
                    }
                }
            }

            @Override
            public void onFinished(SpriteAnimation pAnimation)
            {
                // skillLanded marks the end of the dash, and suckDamage starts from zero for this
                // drain.
                skillLanded = true;
                suckDamage = 0;

                // Only a live, unshielded victim that has moved out of reach aborts the drain. A
                // removable or shielded one still leads into the bite loop, where a removable
                // victim is dropped on the first bite.
                if (!target.isRemovable() && !target.isShielded())
                {
                    float dx = target.getX() - getBodyX();
                    float dy = target.getY() - getBodyY();
                    if (Math.abs(dx) < 60f * RGame.SCALE_FACTOR && Math.abs(dy) < 30f * RGame.SCALE_FACTOR)
                    {
                        target.setSucked(true);
                    }
                    else
                    {
                        if (trueFace)
                        {
                            trueFace = false;
                            TextureSprite head = findPart("b9_head2");
                            if (head != null)
                            {
                                head.setTextureRegion(TextureCache.getRegion("b9_head2.png"));
                            }
                        }

                        startDefaultAttack();
                        return;
                    }
                }
                layerAnimation.playRepeat(skill2Name, -1);

                mainAnimation.playRepeatWith(skill2Name, -1, new AnimationListener()
                {
                    @Override
                    public void onStart(SpriteAnimation pAnimation)
                    {
                        bossFlag = false;
                    }

                    @Override
                    public void onRepeat(SpriteAnimation pAnimation, int pLoop)
                    {
                        bossFlag = false;
                    }

                    @Override
                    public void onFrame(SpriteAnimation pAnimation, int pFrameIndex)
                    {
                        // bossFlag is cleared on each start and repeat, so exactly one bite lands
                        // per loop, at frame 7 or later.
                        if (bossFlag == false && pFrameIndex >= 7)
                        {
                            bossFlag = true;
                            if (target != null)
                            {
                                // The victim takes half of attackDamage per bite, while the boss
                                // regains the full attackDamage below.
                                target.takeDamage(attackDamage / 2, 0, facingRight ? 1 : -1, false, true);

                                int rand = MathUtils.random(0, 2);

                                if (rand == 0)
                                {
                                    SoundManager.playSound(18);
                                }
                                else if (rand == 1)
                                {
                                    SoundManager.playSound(56);
                                }
                                else if (rand == 2)
                                {
                                    SoundManager.playSound(57);
                                }

                                // Each bite heals; once health is full the surplus goes to armor
                                if (armor > 0 || health == maxHealth)
                                {
                                    armor += attackDamage;
                                    if (armor > maxArmor)
                                    {
                                        armor = maxArmor;
                                    }
                                    // In armor mode the bar shows the armor ratio with health
                                    // drawn as full.
                                    healthBar.setRatios((armor * 1.0f) / maxArmor, 1.0f);
                                }
                                else
                                {
                                    health += attackDamage;

                                    // Example: maxHealth 1000, health 980, attackDamage 50. Health
                                    // reaches 1030, is cut to 1000 and onHealthFull fires; the
                                    // next bite goes to armor.
                                    if (health > maxHealth)
                                    {
                                        health = maxHealth;
                                        onHealthFull();
                                    }
                                    healthBar.setRatios(0, (health * 1.0f) / maxHealth);
                                }

                                // A victim that became removable is freed and the boss returns to
                                // its default attack.
                                if (target.isRemovable())
                                {
                                    target.setSucked(false);
                                    startDefaultAttack();
                                }
                            }
                        }
                        // Splatter is rolled on every frame callback, outside the once-per-loop
                        // guard.
                        if (MathUtils.randomBoolean())
                        {
                            float offset = MathUtils.random(120, 150) * RGame.SCALE_FACTOR;
                            EffectManager.spawnSplatter(mX, mY - offset, offset, mZIndex,
                                    facingRight ? 1 : -1);
                        }
                    }

                    @Override
                    public void onFinished(SpriteAnimation pAnimation)
                    {
                        bossFlag = false;
                    }
                });

                // The drain lasts 4 to 6 s from here. isSucking turns true only now, after the
                // dash has finished.
                skillCooldown = MathUtils.random(4f, 6f);
            }
        });
    }

    /**
     * Starts the sleep skill for 6 to 9 s. The mission handler is paused, and the boss stops in a
     * looping sleeping animation that heals a tenth of maxHealth once per loop. Meanwhile
     * onManagedUpdate spends the same time summoning zombies and then unpauses the mission.
     */
    protected void activateSleep()
    {
        // Both timers start equal. startRecovery can cut sleepTimer short, while skillTimer keeps
        // the summoning and the pause going until it runs out.
        sleepTimer = skillTimer = MathUtils.random(6f, 9f);

        // The handler stays paused until skillTimer crosses zero in onManagedUpdate.
        MissionManager.getInstance().getCurrentHandler().setPaused(true);

        bossFlag = false;

        spawnSmoke();

        setVelocity(0, 0);
        mainAnimation.setFps(mainAnimation.getFrameRate());
        layerAnimation.setFps(layerAnimation.getFrameRate());

        clearEntityModifiers();
        setColor(1f, 1f, 1f);
        if (hurt)
        {
            hurt = false;
        }

        layerAnimation.playRepeat(sleepingAnim, -1);

        mainAnimation.playRepeatWith(sleepingAnim, -1, new AnimationListener()
        {
            @Override
            public void onStart(SpriteAnimation pAnimation)
            {
                bossFlag = false;
            }

            @Override
            public void onRepeat(SpriteAnimation pAnimation, int pLoop)
            {
                bossFlag = false;
            }

            @Override
            public void onFrame(SpriteAnimation pAnimation, int pFrameIndex)
            {
                // The heal lands once per loop, from frame index 12 on. Example: maxHealth 1000
                // adds 100 per loop, to health first and to armor once health is full.
                if (pFrameIndex > 11)
                {
                    if (!bossFlag)
                    {
                        bossFlag = true;

                        if (armor > 0 || health == maxHealth)
                        {
                            armor += maxHealth / 10;
                            if (armor > maxArmor)
                            {
                                armor = maxArmor;
                            }
                            healthBar.setRatios((armor * 1.0f) / maxArmor, 1.0f);
                        }
                        else
                        {
                            health += maxHealth / 10;

                            if (health > maxHealth)
                            {
                                health = maxHealth;
                                onHealthFull();
                            }
                            healthBar.setRatios(0, (health * 1.0f) / maxHealth);
                        }
                    }
                }
            }

            @Override
            public void onFinished(SpriteAnimation pAnimation)
            {
                bossFlag = false;
            }
        });
    }

    /**
     * Runs after the base update each frame. It restores the true face and ticks the sleep skill's
     * summoning. In the skill phase it ends the drain or the sleep when their timers run out, and
     * in the hover phase it ticks a sleep started by enterSleep.
     */
    @Override
    protected void onManagedUpdate(float pSecondElapsed)
    {
        super.onManagedUpdate(pSecondElapsed);

        // The b9_head4.png face returns whenever actionTimer is under 2 and actionReady is false.
        if (!trueFace && actionTimer < 2 && !actionReady)
        {
            trueFace = true;
            TextureSprite head = findPart("b9_head2");
            if (head != null)
            {
                head.setTextureRegion(TextureCache.getRegion("b9_head4.png"));
            }
        }

        if (skillTimer > 0f)
        {
            skillTimer = skillTimer - pSecondElapsed;
            if (skillTimer <= 0)
            {
                // Unpauses the mission once, on the tick skillTimer crosses zero. After that the
                // outer check is false.
                MissionManager.getInstance().getCurrentHandler().setPaused(false);
            }

            // Example: with a 0.5 s interval and 0.2 s frames, the third frame brings
            // summonElapsed to 0.6 and triggers a summon. The extra 0.1 is dropped by the reset to
            // zero.
            summonElapsed += pSecondElapsed;
            if (summonElapsed > summonInterval)
            {
                summonElapsed = 0f;

                if (enraged)
                {
                    // An enraged boss draws shorter summon gaps.
                    summonInterval = MathUtils.random(.25f, .75f);
                }
                else
                {
                    summonInterval = MathUtils.random(.3f, .9f);
                }

                int count = ZombiePool.getInstance().getZombies().size();
                // No summon while the pool holds the mission's maximum. The timer has already
                // reset, so the next try waits a full new gap.
                boolean maxed = count >= MissionManager.getInstance().getCurrentHandler().getMaxZombies();
                if (!maxed)
                {
                    spawnEnemy();
                }
            }
        }

        // Skill phase: the drain and sleep timers are driven here, not in updateAiState.
        if (status == 0)
        {
            // An active drain takes precedence, so the sleep only counts down in frames with no
            // drain running.
            if (skillCooldown > 0f)
            {
                skillCooldown = skillCooldown - pSecondElapsed;
                if (skillCooldown <= 0f)
                {
                    // The drain ends by freeing the victim with attackDamage and a 45 to 90 scaled
                    // amount, wider than the 30 to 60 used when a hit breaks it.
                    if (target != null)
                    {
                        target.setSucked(false);
                        target.applyDamage(attackDamage, 0, 0,
                                MathUtils.random(45, 90) * RGame.SCALE_FACTOR,
                                isFlippedHorizontal() ? 1 : -1);
                    }

                    startDefaultAttack();
                }
            }
            else if (sleepTimer > 0f)
            {
                sleepTimer = sleepTimer - pSecondElapsed;

                // One second before the end, wake_up starts, but only while sleeping still plays
                // and the boss is not stunned, knocked back or frozen. Once wake_up replaces
                // sleeping this check no longer matches, so it starts only once.
                if (sleepTimer <= 1f && mainAnimation.getCurrentName().equals(sleepingAnim)
                        && stunTime <= 0 && knockbackTime <= 0 && freezeTime <= 0)
                {
                    layerAnimation.play(wakeUpAnim);
                    mainAnimation.play(wakeUpAnim);
                }

                if (sleepTimer <= 0f)
                {
                    // On waking the boss either shakes off stun or knockback with smoke, breaks
                    // out of ice, or just puffs smoke, then starts its default attack.
                    if (stunTime > 0 || knockbackTime > 0)
                    {
                        stunTime = 0;
                        knockbackTime = 0;
                        knockedBack = false;
                        knockbackSpeed = 0;
                        spawnSmoke();
                    }
                    else if (freezeTime > 0f)
                    {
                        freezeTime = 0f;
                        float y = getHeight() / 2f;
                        EffectManager.expIceBreak(getX(), getY() - y, y, mZIndex, facingRight ? -1 : 1,
                                true, 1.5f);
                    }
                    else
                    {
                        spawnSmoke();
                    }

                    startDefaultAttack();
                }
            }
        }

        if (status == 1)
        {
            // While hovering, a sleep counts down only while stateTimer is still positive.
            // enterSleep sets stateTimer to 10, so the hover outlasts its 3 to 4.5 s sleep.
            if (stateTimer > 0f && sleepTimer > 0f)
            {
                sleepTimer = sleepTimer - pSecondElapsed;

                if (sleepTimer <= 1f && mainAnimation.getCurrentName().equals(sleepingAnim)
                        && stunTime <= 0 && knockbackTime <= 0 && freezeTime <= 0)
                {
                    layerAnimation.play(wakeUpAnim);
                    mainAnimation.play(wakeUpAnim);
                }

                if (sleepTimer <= 0f)
                {
                    if (stunTime > 0 || knockbackTime > 0)
                    {
                        stunTime = 0;
                        knockbackTime = 0;
                        knockedBack = false;
                        knockbackSpeed = 0;
                        spawnSmoke();
                    }
                    else if (freezeTime > 0f)
                    {
                        freezeTime = 0f;
                        float y = getHeight() / 2f;
                        EffectManager.expIceBreak(getX(), getY() - y, y, mZIndex, facingRight ? -1 : 1,
                                true, 1.5f);
                    }
                    else
                    {
                        spawnSmoke();
                    }

                    startDefaultAttack();
                }
            }
        }
    }

    /**
     * Smoke comes from the pool and is freed in onAnimationFinished. Its lifetime is handled by the
     * pool and is not tracked here.
     */
    protected void spawnSmoke()
    {
        final FrameAnimationEntity explosion = ExplosionPool.getInstance().obtainAnimation(
                "gfx/game/smoke3.json");
        explosion.playTimesWithListener("explosion", 0, new FrameListener()
        {
            @Override
            public void onRepeatFinished(FrameAnimationEntity pAnimatedSprite, int pRemaining)
            {
            }

            @Override
            public void onFrameChanged(FrameAnimationEntity pAnimatedSprite, int pIndex)
            {
            }

            @Override
            public void onAnimationFinished(FrameAnimationEntity pAnimatedSprite)
            {
                ExplosionPool.getInstance().freeAnimation(pAnimatedSprite);
            }

            @Override
            public void onAnimationStarted(FrameAnimationEntity pAnimatedSprite)
            {
            }
        });
        explosion.setFlippedHorizontal(isFlippedHorizontal());
        explosion.setScale(MathUtils.random(1.25f, 1.5f));
        explosion.setPosition(getBodyX(), getBodyY());
        explosion.setAlpha(MathUtils.random(0.50f, 0.75f));
        // Drawn 5 scaled units above the boss's z-index, truncated to int.
        explosion.setZIndex((int) (getZIndex() + (5 * RGame.SCALE_FACTOR)));
        explosion.setVisible(true);
        // Removes any modifiers still attached to the pooled entity.
        explosion.clearEntityModifiers();
    }

    /**
     * A positive sleepTimer means asleep; idle is -1.
     */
    public boolean isSleeping()
    {
        return sleepTimer > 0f;
    }

    /**
     * A positive skillCooldown means a drain is running; idle is -1.
     */
    public boolean isSucking()
    {
        return skillCooldown > 0f;
    }

    /**
     * Puts the boss to sleep for 3 to 4.5 s without pausing the mission or summoning, since
     * skillTimer is untouched. The 10 s stateTimer keeps a hovering boss in hover long enough for
     * onManagedUpdate to count the sleep down.
     */
    public void enterSleep()
    {
        spawnSmoke();
        stateTimer = 10f;
        sleepTimer = MathUtils.random(3f, 4.5f);
        mainAnimation.playRepeat(sleepingAnim, -1);
        layerAnimation.playRepeat(sleepingAnim, -1);
    }

    /**
     * Picks the next flight destination and sets movingToTarget. With spawn type 3 the boss heads
     * 150 to 420 scaled units left of the camera's right edge. Otherwise it stays 300 to 450 units
     * from the player, on its current side unless that side has 450 units of camera room or less,
     * and the result is clamped to the move bounds.
     */
    @Override
    protected void chooseFlyTarget()
    {
        if (MissionManager.getInstance().getCurrentHandler().getSpawnType() == 3)
        {
            GunnerActor player = BackupPool.getInstance().getPlayer();

            movingToTarget = true;
            // Only the Y value is clamped in this branch.
            moveTargetX = player.getCameraMaxX() - MathUtils.random(150, 420) * RGame.SCALE_FACTOR;
            moveTargetY = MathUtils.random(minMoveY, maxMoveY);

            if (moveTargetY > maxMoveY)
            {
                moveTargetY = maxMoveY;
            }

            if (moveTargetY < minMoveY)
            {
                moveTargetY = minMoveY;
            }
        }
        else
        {
            GunnerActor player = BackupPool.getInstance().getPlayer();

            movingToTarget = true;

            player.getJumpHeight();

            if (getX() > player.getX())
            {
                // Example at scale 1 with cameraMaxX 2000 and the boss right of a player at 1000:
                // 1000 < 1550, so the target lands at 1300 to 1450. With the player at 1700 the
                // boss crosses to 1250 to 1400.
                if (player.getX() < player.getCameraMaxX() - 450 * RGame.SCALE_FACTOR)
                {
                    moveTargetX = player.getX() + MathUtils.random(300, 450) * RGame.SCALE_FACTOR;
                }
                else
                {
                    moveTargetX = player.getX() - MathUtils.random(300, 450) * RGame.SCALE_FACTOR;
                }
            }
            else
            {
                if (player.getX() > player.getCameraMinX() + 450 * RGame.SCALE_FACTOR)
                {
                    moveTargetX = player.getX() - MathUtils.random(300, 450) * RGame.SCALE_FACTOR;
                }
                else
                {
                    moveTargetX = player.getX() + MathUtils.random(300, 450) * RGame.SCALE_FACTOR;
                }
            }
            moveTargetY = MathUtils.random(minMoveY, maxMoveY);

            // Clamping to the camera-derived bounds from reset keeps the destination inside that
            // range.
            if (moveTargetX > maxMoveX)
            {
                moveTargetX = maxMoveX;
            }

            if (moveTargetX < minMoveX)
            {
                moveTargetX = minMoveX;
            }

            if (moveTargetY > maxMoveY)
            {
                moveTargetY = maxMoveY;
            }

            if (moveTargetY < minMoveY)
            {
                moveTargetY = minMoveY;
            }
        }
    }
}
