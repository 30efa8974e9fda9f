/*
 * Drives a butcher-type zombie boss that wanders between picked points, throws a knife, swings
 * melee attacks at nearby blockers and dashes toward a chosen spot before a heavy swing. reset
 * adds two boss callbacks, one for the knife throw and one for the dash, and pickZombieTarget
 * reports which of them has zombies in range. Each frame, updateAiState cycles a waiting phase and
 * a moving phase. onManagedUpdate finishes a dash once the destination is close and fires the
 * short-range swing on a timer. The three skills share bossFlag, so each applies its effect
 * exactly once per animation, and each skill ends by returning to the default attack.
 */
package com.zensarel.game.zombieage3.actor;

import android.graphics.Point;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.data.Zombie;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.handler.mission.MissionDefense;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.pool.KnifePool;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.TextAlertPool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.sprite.KnifeSprite;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.AnimationListener;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.SpriteAnimation;
import com.zensarel.game.zombieage3.sprite.Obstacle;
import com.zensarel.game.zombieage3.sprite.SortingSprite;
import com.zensarel.game.zombieage3.utils.EffectManager;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.RES;
import config.DebugFlags;

import org.andengine.entity.IEntity;

public class ButcherBoss extends ZombieBoss
{
    /**
     * Animation keys that each skill plays on both the upper and the lower animation layer.
     */
    public static String SKILL_KEY_1 = "skill_1";
    public static String SKILL_KEY_2 = "skill_2";
    public static String SKILL_KEY_3 = "skill_3";
    /**
     * Set when the dash reaches its stopping window and the heavy swing starts, so onManagedUpdate
     * does not start it again; prepareDash clears it.
     */
    private boolean attacking = false;
    /**
     * Seconds left before the short-range swing may fire; onManagedUpdate counts it down only
     * while steerNearbyZombies reports a direction.
     */
    private float skillTimer;
    /**
     * Number of destinations chosen since reset; zero makes pickNextDestination use its first-move
     * rule.
     */
    private int skillCount;

    /**
     * True once prepareDash has chosen a dash destination; onManagedUpdate steers toward it only
     * while this holds.
     */
    private boolean hasTarget = false;

    /**
     * Row 0 of searchOffsets holds the melee reach and half-height (280, 39 before scaling), used
     * by applyHitDamage and steerNearbyZombies. Rows 1 and 2 each hold three scaled values passed
     * to steerZombiesInRange, and row 1's first value also goes to checkLeftBoundary.
     */
    public ButcherBoss(SortingSprite body, IEntity pHUDEntity)
    {
        super(body, pHUDEntity);

        searchOffsets = new float[][]
        {
                { 280 * RGame.SCALE_FACTOR, 39 * RGame.SCALE_FACTOR },
                { 800 * RGame.SCALE_FACTOR, 360 * RGame.SCALE_FACTOR, 60 * RGame.SCALE_FACTOR },
                { 720 * RGame.SCALE_FACTOR, 280 * RGame.SCALE_FACTOR, 240 * RGame.SCALE_FACTOR }, };
    }

    /**
     * Runs the base reset, then appends the two skill callbacks, copies the camera limits from the
     * player as horizontal bounds, and derives a vertical band 30 scaled units inside middleY and
     * topY. It ends by picking the first destination. That call runs after skillCount still holds
     * its old value, so the reset to zero only affects later calls.
     */
    @SuppressWarnings(value =
    { "unchecked" })
    @Override
    public void reset(Zombie pData, int pLane)
    {
        super.reset(pData, pLane);

        // First callback: marks mode 7 and throws a knife.
        callbacks.add(new BossCallback()
        {
            @Override
            public void trigger(int stage)
            {
                lastTargetIndex = 7;
                startSkill2();
            }
        });

        // Second callback: marks mode 8, which isSpecialMode and onManagedUpdate treat as dashing,
        // and starts the dash.
        callbacks.add(new BossCallback()
        {
            @Override
            public void trigger(int stage)
            {
                lastTargetIndex = 8;
                prepareDash();
            }
        });

        GunnerActor player = BackupPool.getInstance().getPlayer();
        maxX = player.getCameraMaxX();
        minX = player.getCameraMinX();
        minY = (CharacterActor.middleY + 30 * RGame.SCALE_FACTOR);
        maxY = (CharacterActor.topY - 30 * RGame.SCALE_FACTOR);

        // skillCount is not yet zeroed here, so a reused instance takes the later-move branch on
        // this first pick.
        pickNextDestination();

        // The first swing can fire only after 1.5 to 3 seconds with a zombie in reach.
        skillTimer = MathUtils.random(1.5f, 3f);

        skillCount = 0;
    }

    /**
     * Reports dash mode, which is true while the last triggered callback was the second one.
     */
    @Override
    protected boolean isSpecialMode()
    {
        return lastTargetIndex == 8;
    }

    /**
     * Short-range swing. bossFlag is cleared first so that the frame listener deals damage once,
     * at frame 19. Integer math gives 15 damage when baseDamage is 10, and 16 when it is 11.
     */
    private void startSkill1()
    {
        Logger.info("SBossButcher::activeSkill3_1() - ");

        bossFlag = false;

        upperAnim.playRepeat(SKILL_KEY_1, 0);

        lowerAnim.playRepeatWith(SKILL_KEY_1, 0, new AnimationListener()
        {
            @Override
            public void onStart(SpriteAnimation animation)
            {
            }

            @Override
            public void onRepeat(SpriteAnimation animation, int repeatCount)
            {
            }

            @Override
            public void onFrame(SpriteAnimation animation, int currentFrameIndex)
            {
                if (bossFlag)
                {
                    return;
                }

                // The check uses >= rather than ==, so the hit still lands if frame 19 is skipped
                // by a long frame step.
                if (currentFrameIndex >= 19)
                {
                    bossFlag = true;

                    applyHitDamage(baseDamage * 3 / 2);
                }
            }

            @Override
            public void onFinished(SpriteAnimation animation)
            {
                // Covers an animation that ends before frame 19 is reported, so the swing never
                // finishes without dealing damage.
                if (!bossFlag)
                {
                    bossFlag = true;

                    applyHitDamage(baseDamage * 3 / 2);
                }

                // Hands control back to the default attack after every swing.
                startDefaultAttack();
            }
        });
    }

    /**
     * Knife throw, with the same once-only guard as the swing; the knife spawns at frame 19, or on
     * finish if that frame was never reported.
     */
    private void startSkill2()
    {
        bossFlag = false;

        upperAnim.playRepeat(SKILL_KEY_2, 0);

        lowerAnim.playRepeatWith(SKILL_KEY_2, 0, new AnimationListener()
        {
            @Override
            public void onStart(SpriteAnimation animation)
            {
            }

            @Override
            public void onRepeat(SpriteAnimation animation, int repeatCount)
            {
            }

            @Override
            public void onFrame(SpriteAnimation animation, int currentFrameIndex)
            {
                if (bossFlag)
                {
                    return;
                }

                if (currentFrameIndex >= 19)
                {
                    bossFlag = true;

                    spawnProjectile();

                }
            }

            @Override
            public void onFinished(SpriteAnimation animation)
            {
                if (!bossFlag)
                {
                    bossFlag = true;

                    spawnProjectile();
                }

                startDefaultAttack();
            }
        });
    }

    /**
     * Heavy swing that ends a dash. It hits earlier, at frame 13, for 4.5 times baseDamage; 10
     * gives 45 and 11 gives 49 after integer division.
     */
    private void startSkill3()
    {
        Logger.info("SBossButcher::activeSkill3_1() - ");

        bossFlag = false;

        upperAnim.playRepeat(SKILL_KEY_3, 0);

        lowerAnim.playRepeatWith(SKILL_KEY_3, 0, new AnimationListener()
        {
            @Override
            public void onStart(SpriteAnimation animation)
            {
            }

            @Override
            public void onRepeat(SpriteAnimation animation, int repeatCount)
            {
            }

            @Override
            public void onFrame(SpriteAnimation animation, int currentFrameIndex)
            {
                if (bossFlag)
                {
                    return;
                }

                if (currentFrameIndex >= 13)
                {
                    bossFlag = true;

                    applyHitDamage(baseDamage * 9 / 2);
                }
            }

            @Override
            public void onFinished(SpriteAnimation animation)
            {
                // prepareDash enlarges radiusX and radiusY for the dash, so they are restored here
                // to the fast or normal values to match the current running state.
                if (running)
                {
                    radiusX = fastRadiusX;
                    radiusY = fastRadiusY;
                }
                else
                {
                    radiusX = normalRadiusX;
                    radiusY = normalRadiusY;
                }

                if (!bossFlag)
                {
                    bossFlag = true;

                    applyHitDamage(baseDamage * 9 / 2);
                }

                startDefaultAttack();
            }
        });
    }

    /**
     * Launches one pooled knife from in front of the boss and moving in its facing direction. Its
     * damage is three times baseDamage, so 10 gives 30.
     */
    private void spawnProjectile()
    {
        SoundManager.playSound(28);

        KnifeSprite knife = KnifePool.getInstance().obtainBlueKnife();
        // A z-index five below the boss's.
        knife.setZIndex(mZIndex - 5);

        if (target != null)
        {
            float targetX = target.getPosX();

            // the range is read here but the result is not used
            if (isFlippedHorizontal())
            {
                if (targetX > mX + getRangeX())
                {
                    getRangeX();
                }
            }
            else
            {
                if (targetX < mX - getRangeX())
                {
                    getRangeX();
                }
            }
        }

        // Spawn point is 180 scaled units ahead of the boss on the side chosen by flipped, and 150
        // units up; with SCALE_FACTOR 1 and the boss at (400, 300) facing left, the knife starts
        // at (220, 150).
        float x = mX + ((flipped ? 180 : -180) * RGame.SCALE_FACTOR);
        float y = mY - 150 * RGame.SCALE_FACTOR;

        // The main horizontal speed carries the facing sign, while vx and vy are positive
        // magnitudes; vx is random between 90 and 120 scaled units per throw.
        float v = flipped ? 540 : -540;
        v *= RGame.SCALE_FACTOR;

        float vx = MathUtils.random(90, 120) * RGame.SCALE_FACTOR;
        float vy = 180 * RGame.SCALE_FACTOR;

        knife.launch(x, 0, y, 0, v, vx, 0, vy);

        knife.setTarget(this);
        knife.setDamage(baseDamage * 3);
    }

    /**
     * Bike-racing missions use the scripted path only. Otherwise, phase 0 just clears engaged,
     * since onManagedUpdate owns it. Phase 1 waits on stateTimer while retargeting and facing the
     * target. Any other phase walks toward (nextX, nextY) while moving is set.
     */
    @Override
    protected void updateAiState(float dt)
    {
        if (Mission.isBikeRacing(missionType))
        {
            updateScripted(dt);

            return;
        }

        if (phase == 0)
        {
            engaged = false;
        }
        else if (phase == 1)
        {
            // When the wait runs out, the boss moves to phase 2. pickNextDestination then sets
            // moving, which the walking branch needs.
            if ((stateTimer -= dt) <= 0)
            {
                phase = 2;

                pickNextDestination();
            }

            if (retarget)
            {
                Actor newTarget = findTarget();

                if (newTarget == null)
                {
                    if (target != null)
                    {
                        // The target kind is reported only on a change: -1 when a target is lost,
                        // 0 for a BackupHero and 1 for any other actor. A target that stays the
                        // same reports nothing.
                        setTargetKind(-1);
                    }
                }
                else
                {
                    if (target == null || newTarget != target)
                    {
                        if (newTarget instanceof BackupHero)
                        {
                            setTargetKind(0);
                        }
                        else
                        {
                            setTargetKind(1);
                        }
                    }
                }

                target = newTarget;
            }

            if (target != null)
            {
                // Horizontal flip is set when the target lies to the right, so the flipped state
                // means facing right throughout this class.
                int dir = target.getPosX() - getX() > 0 ? 1 : -1;

                {
                    if (dir == 1)
                    {
                        setFlippedHorizontal(true);
                    }
                    else
                    {
                        setFlippedHorizontal(false);
                    }
                }
            }
        }
        else if (moving)
        {
            if (stopped)
            {
                return;
            }

            // Arrival uses a square box rather than a circle: with SCALE_FACTOR 1, dx 15 and dy
            // -19 count as arrived, while dx 21 and dy 0 does not. On arrival the boss returns to
            // phase 1 for a new 1.5 to 3 second wait.
            float dx = nextX - getPosX();
            float dy = nextY - getPosY();

            // destination reached: wait a moment before picking the next one
            if (Math.abs(dx) < RGame.SCALE_FACTOR * 20 && Math.abs(dy) < RGame.SCALE_FACTOR * 20)
            {
                stateTimer = MathUtils.random(1.5f, 3f);
                moving = false;
                phase = 1;
                stopMoving();

                return;
            }

            // Each frame, a point on an ellipse with radii radiusX and radiusY, in the direction
            // of the destination, is passed to tryTouch as the steering input.
            float[] coords = GameData.computeEllipsePoint(MathUtils.atan2(dy, dx), radiusX, radiusY);

            tryTouch(coords[0], coords[1]);
        }

    }

    @Override
    protected void updateIdle(float dt)
    {
        updateMovement(dt);
    }

    /**
     * Runs the base update first, then handles two things: ending a dash, and firing the timed
     * short-range swing. The swing check runs after the dash check, so both can act in the same
     * frame.
     */
    @Override
    protected void onManagedUpdate(float dt)
    {
        super.onManagedUpdate(dt);

        if (Mission.isBikeRacing(missionType))
        {
            return;
        }

        if (phase == 0)
        {
            // A dash is in progress only in phase 0 with mode 8, a chosen destination, and no
            // heavy swing started yet.
            if (lastTargetIndex == 8 && !attacking && hasTarget)
            {
                if (missionType == 3)
                {
                    // For mission type 3, only x is checked: the dash ends once the destination
                    // lies strictly between 210 scaled units to the left of the boss and the boss
                    // itself.
                    float tx = getX() - 210 * RGame.SCALE_FACTOR;
                    float tx2 = getX();
                    Logger.info("SBossButcher::onManagedUpdate() - x1 = ", tx, " x2 = ", tx2, "mNextX = ", nextX, " - mNextY = ", nextY);

                    if (nextX > tx && nextX < tx2)
                    {

                        setVelocity(0, 0);

                        if (running)
                        {
                            animName = "run";
                        }
                        else
                        {
                            animName = "walk";
                        }

                        // attacking is set before the swing starts, so later frames skip this
                        // block until prepareDash runs again.
                        attacking = true;

                        startSkill3();
                    }
                    else
                    {
                        // Otherwise the boss keeps steering with the enlarged dash radii.
                        float[] coords = GameData.computeEllipsePoint(MathUtils.atan2(nextY - getPosY(), nextX - getPosX()), radiusX, radiusY);

                        super.tryTouch(coords[0], coords[1]);
                    }
                }
                else
                {
                    // The stopping window is 210 scaled units deep ahead of the boss and ±30 units
                    // in y. When facing left the bounds are swapped so that tx stays below tx2.
                    // For example, at x 500 with SCALE_FACTOR 1 facing left, the window is 290 to
                    // 500.
                    float tx = getX();
                    float ty = getY() - 30 * RGame.SCALE_FACTOR;

                    float tx2;

                    if (isFlippedHorizontal())
                    {
                        tx2 = getX() + 210 * RGame.SCALE_FACTOR;
                    }
                    else
                    {
                        tx2 = getX() - 210 * RGame.SCALE_FACTOR;

                        float t = tx;
                        tx = tx2;
                        tx2 = t;
                    }

                    float ty2 = getY() + 30 * RGame.SCALE_FACTOR;

                    if (nextX > tx && nextX < tx2 && nextY > ty && nextY < ty2)
                    {
                        setVelocity(0, 0);

                        if (running)
                        {
                            animName = "run";
                        }
                        else
                        {
                            animName = "walk";
                        }

                        attacking = true;

                        startSkill3();
                    }
                    else
                    {
                        float[] coords = GameData.computeEllipsePoint(MathUtils.atan2(nextY - getPosY(), nextX - getPosX()), radiusX, radiusY);

                        super.tryTouch(coords[0], coords[1]);
                    }
                }
            }
        }

        // The timed swing is skipped for spawn type 3 and runs only while waiting or walking.
        if (MissionManager.getInstance().getCurrentHandler().getSpawnType() != 3)
        {
            if (phase == 1 || phase == 2)
            {
                float[] zombieArea = searchOffsets[0];

                // row 0 reach and half-height define the swing zone; a non-zero result is the side
                // (1 right, otherwise left) where a zombie stands.
                int dir = steerNearbyZombies(zombieArea[0], zombieArea[1]);

                if (dir != 0)
                {
                    // The timer is decremented only inside this check, so time without a zombie in
                    // reach does not count toward the next swing.
                    if ((skillTimer -= dt) < 0)
                    {
                        if (bloodLevel > 0.0f)
                        {
                            final float hh = getHeight() / 2.0f;

                            EffectManager.expIceBreak(
                                    getX(),
                                    getY() - hh,
                                    hh,
                                    mZIndex + 1,
                                    flipped ? -1 : 1,
                                    true, 1.5f);

                            SoundManager.playSound(61);
                        }

                        // Cancels any dash and movement state and enters phase 0, so neither the
                        // walking branch nor this check interrupts the swing. The ice-break effect
                        // and sound above play only if bloodLevel was positive before it is zeroed
                        // here.
                        speed = 0f;
                        dash = false;
                        dashAccum = dashTime = dashDist = 0;
                        bloodLevel = 0.0f;

                        phase = 0;

                        engaged = false;
                        readyAttack = false;
                        attackAccum = 0;

                        setVelocity(0, 0);

                        if (dir == 1)
                        {
                            setFlippedHorizontal(true);
                        }
                        else
                        {
                            setFlippedHorizontal(false);
                        }

                        // The boss turns to the side reported by steerNearbyZombies before
                        // swinging, so applyHitDamage's box covers that side.
                        startSkill1();

                        // The next swing cannot come sooner than 2 to 5 seconds of zombie contact.
                        skillTimer = (MathUtils.random(2.0f, 5.0f));
                    }
                }
            }
        }
    }

    /**
     * Collects candidate skills as points, where x is 0 or 1 and y is the direction reported for
     * that skill's range, then returns one chosen uniformly at random. It returns null when no
     * range reports anything.
     */
    @Override
    protected Point pickZombieTarget()
    {
        float[][] ranges = searchOffsets;

        Array<Point> targets = new Array();

        if (MissionManager.getInstance().getCurrentHandler().getSpawnType() == 3)
        {
            // For spawn type 3, only one boundary check is made, using row 1's first value, and a
            // hit makes both candidates eligible with the same direction.
            int direction = checkLeftBoundary(ranges[1][0]);

            if (direction != 0)
            {
                targets.add(new Point(0, direction));
                targets.add(new Point(1, direction));
            }
        }
        else
        {
            // Otherwise each candidate is tested against its own row of searchOffsets, so either,
            // both or neither may be added.
            int direction = steerZombiesInRange(ranges[1][0], ranges[1][1], ranges[1][2]);

            if (direction != 0)
            {
                targets.add(new Point(0, direction));
            }

            direction = steerZombiesInRange(ranges[2][0], ranges[2][1], ranges[2][2]);

            if (direction != 0)
            {
                targets.add(new Point(1, direction));
            }
        }

        int total = targets.size;

        Point ret = null;

        if (total > 0)
        {
            // MathUtils.random(int, int) includes both ends, so with two candidates each has half
            // the chance.
            ret = targets.get(MathUtils.random(0, total - 1));
        }

        return ret;
    }

    /**
     * Damages every blocker whose position lies strictly inside a box in front of the boss. In
     * mission type 3 it also damages collidable obstacles behind it on the left. It then plays a
     * hit sound if something was struck and not evaded, or the other sound otherwise.
     */
    protected void applyHitDamage(int pDamage)
    {
        float x1 = getX();
        // Box depth is the row-0 reach plus 90, that is 370 scaled units, extending right when
        // flipped and left otherwise. Its half-height is 39.
        float x2 = getX() + searchOffsets[0][0] + 90f * RGame.SCALE_FACTOR;
        if (!isFlippedHorizontal())
        {
            x2 = getX() - searchOffsets[0][0] - 90f * RGame.SCALE_FACTOR;
        }
        float y1 = getY() - searchOffsets[0][1];
        float y2 = getY() + searchOffsets[0][1];

        Array<Actor> blockers = ZombiePool.getInstance().getBlockers();
        boolean hasUnits = false;
        boolean miss = false;

        Actor blocker;
        float centerX;
        float centerY;
        float r;

        // Walks the list from the end, and blockers outside the box hit continue, so they leave
        // hasUnits unchanged.
        for (int i = blockers.size - 1; i >= 0; i--)
        {
            blocker = blockers.get(i);

            centerX = blocker.getPosX();
            centerY = blocker.getPosY();

            if (isFlippedHorizontal())
            {
                if ((centerX > x1) && (centerX < x2) && (centerY > y1) && (centerY < y2))
                {
                    // This value shrinks with distance: reach 280 minus a random 15 to 60 minus
                    // the horizontal gap, clamped to the range 0 to 120. With SCALE_FACTOR 1, a
                    // gap of 100 and a roll of 30 gives 150, clamped to 120; a gap of 250 gives 0.
                    r = searchOffsets[0][0] - MathUtils.random(15, 60) * RGame.SCALE_FACTOR - Math.abs(blocker.getPosX() - getX());

                    if (r < 0)
                    {
                        r = 0;
                    }
                    else if (r > 120f * RGame.SCALE_FACTOR)
                    {
                        r = 120f * RGame.SCALE_FACTOR;
                    }

                    // A blocker counts as a miss only when applyDamage returns a positive value
                    // while the blocker is evading. One such blocker flags the whole swing.
                    if (blocker.applyDamage(pDamage, 0, 0, r, 1) > 0 && blocker.isEvading())
                    {
                        miss = true;
                    }
                }
                else
                {
                    continue;
                }
            }
            else
            {
                if ((centerX < x1) && (centerX > x2) && (centerY > y1) && (centerY < y2))
                {
                    r = searchOffsets[0][0] - MathUtils.random(15, 60) * RGame.SCALE_FACTOR - Math.abs(blocker.getPosX() - getX());

                    if (r < 0)
                    {
                        r = 0;
                    }
                    else if (r > 120f * RGame.SCALE_FACTOR)
                    {
                        r = 120f * RGame.SCALE_FACTOR;
                    }

                    if (blocker.applyDamage(pDamage, 0, 0, r, -1) > 0 && blocker.isEvading())
                    {
                        miss = true;
                    }
                }
                else
                {
                    continue;
                }

            }

            // Reached only for blockers inside the box, as the else branches continue past it.
            hasUnits = true;
        }

        // Obstacle checks always use a strip from 250 scaled units left of the boss to its x,
        // whatever the facing, at the boss's own y.
        if (missionType == 3)
        {
            boolean hit;
            float tx;
            Array<Obstacle> obstacles = ObstaclePool.getInstance().getBarrierSprites();
            Obstacle obstacle;

            for (int j = obstacles.size - 1; j >= 0; j--)
            {
                obstacle = obstacles.get(j);

                if (!obstacle.isCollidable())
                {
                    continue;
                }

                hit = false;

                tx = getX() - searchOffsets[0][0] + 30 * RGame.SCALE_FACTOR;

                x1 = tx;

                x2 = getX();

                y1 = getY();

                float[] bounds = obstacle.getBounds();

                centerX = bounds[0];

                centerY = bounds[1];

                r = bounds[3];

                // An obstacle is hit when its bounds[0] lies in the strip and the boss's y is
                // within bounds[1] plus or minus bounds[3].
                if (x1 <= centerX && x2 >= centerX)
                {
                    if (centerY - r <= y1 && centerY + r >= y1)
                    {
                        hit = true;
                    }
                }

                if (hit)
                {
                    // The hit direction comes from the sign of velocityX, not from facing. Any
                    // obstacle hit clears an earlier miss, so the hit sound plays.
                    obstacle.applyHit(pDamage, false, velocityX > 0 ? 1 : -1, false, 3);

                    hasUnits = true;

                    miss = false;
                }
            }
        }

        // Also plays the second sound when nothing was in range.
        if (hasUnits && !miss)
        {
            SoundManager.playSound(55);
        }
        else
        {
            SoundManager.playSound(28);
        }

        if (DebugFlags.isEnabled())
        {
            if (miss)
            {
                // The miss label appears only with debug flags on. Vietnamese lifts it 21 scaled
                // units above the head, and every other language lifts it 9.
                final int language = RGame.getContext().getGameRef().getLanguage().getIndex();

                if (language == MultiLanguageManager.Language.TH.getIndex())
                {
                    TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, getX(), getY() - getHeight() - 9 * RGame.SCALE_FACTOR)
                            .setColor(1.0f, 1.0f, 1.0f);
                }
                else if (language == MultiLanguageManager.Language.VI.getIndex())
                {
                    TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, getX(), getY() - getHeight() - 21 * RGame.SCALE_FACTOR)
                            .setColor(1.0f, 1.0f, 1.0f);
                }
                else if (language == MultiLanguageManager.Language.RU.getIndex())
                {
                    TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, getX(), getY() - getHeight() - 9 * RGame.SCALE_FACTOR)
                            .setColor(1.0f, 1.0f, 1.0f);
                }
                else
                {
                    TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, getX(), getY() - getHeight() - 9 * RGame.SCALE_FACTOR)
                            .setColor(1.0f, 1.0f, 1.0f);
                }
            }
        }
    }

    /**
     * Chooses a dash destination and, if one exists, starts running toward it with an enlarged
     * steering ellipse. With no destination it falls back to the default attack. The dash is
     * completed by onManagedUpdate.
     */
    protected void prepareDash()
    {
        Logger.info("SBossButcher::prepareSkill3_3() - ");

        // Both flags are cleared first, so an earlier dash cannot satisfy onManagedUpdate's
        // checks.
        attacking = false;
        hasTarget = false;

        float minDis = Float.MAX_VALUE;
        float d;
        int missionType = MissionManager.getInstance().getCurrentHandler().getSpawnType();

        // The local missionType here comes from the spawn type and hides the inherited field of
        // the same name.
        if (missionType == 3)
        {
            nextX = MissionDefense.defenseZoneWidth;

            // For spawn type 3, x is fixed at the defense zone width. A coin flip then picks
            // either a y within 45 scaled units of the boss, clamped to the band, or the y of the
            // nearest blocker.
            if (MathUtils.randomBoolean())
            {
                nextY = getY() + MathUtils.random(-45, 45) * RGame.SCALE_FACTOR;

                hasTarget = true;

                if (nextY > maxY)
                {
                    nextY = maxY;
                }
                if (nextY < minY)
                {
                    nextY = minY;
                }
            }
            else
            {
                ZombiePool zombiePool;
                zombiePool = ZombiePool.getInstance();
                Array<Actor> targets = zombiePool.getBlockers();

                // Nearest-blocker search uses squared distance from each blocker's centre to the
                // boss position. Because the test is <=, a tie goes to the later blocker. An empty
                // list leaves hasTarget false.
                for (int i = 0; i < targets.size; i++)
                {
                    d = (targets.get(i)).getCenterX() - getPosX();
                    float f2 = (targets.get(i)).getCenterY() - getPosY();
                    d = d * d + f2 * f2;
                    if (d <= minDis)
                    {
                        nextY = (targets.get(i)).getPosY();

                        hasTarget = true;
                        minDis = d;
                    }
                }

            }
        }
        else
        {
            ZombiePool zombiePool;
            zombiePool = ZombiePool.getInstance();
            Array<Actor> targets = zombiePool.getBlockers();

            for (int i = 0; i < targets.size; i++)
            {
                d = (targets.get(i)).getCenterX() - getPosX();
                float f2 = (targets.get(i)).getCenterY() - getPosY();
                d = d * d + f2 * f2;
                if (d <= minDis)
                {
                    nextX = (targets.get(i)).getPosX();
                    nextY = (targets.get(i)).getPosY();

                    hasTarget = true;
                    minDis = d;
                }

            }

        }

        // Reached with hasTarget false only when there are no blockers and the coin flip did not
        // choose a random y.
        if (!hasTarget)
        {
            startDefaultAttack();
        }
        else
        {
            // Resets animation direction, frame rate, colour, modifiers and the stopped flag,
            // undoing leftover effects before the run animation plays.
            bossFlag = false;

            upperAnim.setDirection(1);
            lowerAnim.setDirection(1);

            upperAnim.setFps(upperAnim.getFrameRate());
            lowerAnim.setFps(lowerAnim.getFrameRate());

            clearEntityModifiers();
            setColor(1f, 1f, 1f);

            if (stopped)
            {
                stopped = false;
            }

            animName = "run";

            // The dash ellipse is 4.5 to 5 times the normal width when running and 4 to 4.5 times
            // otherwise. Its height is half its width, so a normal radius of 10 can give, for
            // example, 45 by 22.5.
            if (running)
            {
                radiusX = normalRadiusX * MathUtils.random(4.5f, 5f);
            }
            else
            {
                radiusX = normalRadiusX * MathUtils.random(4f, 4.5f);
            }

            radiusY = radiusX * 0.5f;

            float tx = nextX - getPosX();

            float[] coords = GameData.computeEllipsePoint(MathUtils.atan2(nextY - getPosY(), tx), radiusX, radiusY);

            // One steering input is sent right away, and onManagedUpdate keeps steering on later
            // frames.
            super.tryTouch(coords[0], coords[1]);

            upperAnim.play(animName);

            lowerAnim.play(animName);
        }
    }

    /**
     * Sets moving and picks the next walk target. For spawn type 3, x is 150 to 420 scaled units
     * inside the camera's right edge, with any y in the band. Otherwise the target is placed
     * relative to the player and clamped to the camera bounds saved by reset.
     */
    @Override
    protected void pickNextDestination()
    {
        int missionType = MissionManager.getInstance().getCurrentHandler().getSpawnType();

        if (missionType == 3)
        {
            GunnerActor player = BackupPool.getInstance().getPlayer();

            moving = true;

            nextX = player.getCameraMaxX() - MathUtils.random(150, 420) * RGame.SCALE_FACTOR;
            nextY = MathUtils.random(minY, maxY);

            if (nextY > maxY)
            {
                nextY = maxY;
            }
            if (nextY < minY)
            {
                nextY = minY;
            }
        }
        else
        {
            GunnerActor player = BackupPool.getInstance().getPlayer();

            moving = true;

            player.getJumpHeight();

            // On the first pick after skillCount is zeroed, a zombie already in reach triggers the
            // short-range swing. That path returns before skillCount is incremented, so the next
            // call is still treated as a first pick.
            if (skillCount == 0)
            {
                float[] widthAttackZone = searchOffsets[0];

                // Same swing sequence as in onManagedUpdate, except that it ignores skillTimer.
                int dir = steerNearbyZombies(widthAttackZone[0], widthAttackZone[1]);

                if (dir != 0)
                {
                    if (bloodLevel > 0.0f)
                    {
                        final float hh = getHeight() / 2.0f;

                        EffectManager.expIceBreak(
                                getX(),
                                getY() - hh,
                                hh,
                                mZIndex + 1,
                                flipped ? -1 : 1,
                                true, 1.5f);

                        SoundManager.playSound(61);
                    }

                    speed = 0f;
                    dash = false;
                    dashAccum = dashTime = dashDist = 0;
                    bloodLevel = 0.0f;

                    phase = 0;

                    engaged = false;
                    readyAttack = false;
                    attackAccum = 0;

                    setVelocity(0, 0);

                    if (dir == 1)
                    {
                        setFlippedHorizontal(true);
                    }
                    else
                    {
                        setFlippedHorizontal(false);
                    }

                    startSkill1();

                    skillTimer = (MathUtils.random(2.0f, 5.0f));

                    // moving has already been set true, but nextX and nextY keep their previous
                    // values on this path.
                    return;
                }
                else
                {
                    // The boss stays on its side of the player, 150 to 210 scaled units away,
                    // unless the player is within 210 of that camera edge, in which case it
                    // crosses over. Example with SCALE_FACTOR 1: boss at 900, player at 600,
                    // camera max 1000 gives 600 < 790, so nextX is 750 to 810.
                    if (this.getX() > player.getX())
                    {
                        if (player.getX() < player.getCameraMaxX() - 210f * RGame.SCALE_FACTOR)
                        {
                            nextX = player.getX() + MathUtils.random(150, 210) * RGame.SCALE_FACTOR;
                        }
                        else
                        {
                            nextX = player.getX() - MathUtils.random(150, 210) * RGame.SCALE_FACTOR;
                        }
                    }
                    else
                    {
                        if (player.getX() > player.getCameraMinX() + 210f * RGame.SCALE_FACTOR)
                        {
                            nextX = player.getX() - MathUtils.random(150, 210) * RGame.SCALE_FACTOR;
                        }
                        else
                        {
                            nextX = player.getX() + MathUtils.random(150, 210) * RGame.SCALE_FACTOR;
                        }
                    }

                    // The first move changes y by at most 45 scaled units; later moves may go
                    // anywhere in the band.
                    nextY = getY() + MathUtils.random(-45, 45) * RGame.SCALE_FACTOR;
                }
            }
            else
            {
                // Later moves use the same side rule with a wider 150 to 450 range and a 450-unit
                // edge margin.
                if (this.getX() > player.getX())
                {
                    if (player.getX() < player.getCameraMaxX() - 450f * RGame.SCALE_FACTOR)
                    {
                        nextX = player.getX() + MathUtils.random(150, 450) * RGame.SCALE_FACTOR;
                    }
                    else
                    {
                        nextX = player.getX() - MathUtils.random(150, 450) * RGame.SCALE_FACTOR;
                    }
                }
                else
                {
                    if (player.getX() > player.getCameraMinX() + 450f * RGame.SCALE_FACTOR)
                    {
                        nextX = player.getX() - MathUtils.random(150, 450) * RGame.SCALE_FACTOR;
                    }
                    else
                    {
                        nextX = player.getX() + MathUtils.random(150, 450) * RGame.SCALE_FACTOR;
                    }
                }

                nextY = MathUtils.random(minY, maxY);
            }

            skillCount++;

            // Clamps are applied last, so an offset that crosses the camera limits saved at reset
            // stops at the limit.
            if (nextX > maxX)
            {
                nextX = maxX;
            }
            if (nextX < minX)
            {
                nextX = minX;
            }
            if (nextY > maxY)
            {
                nextY = maxY;
            }
            if (nextY < minY)
            {
                nextY = minY;
            }
        }
    }
}
