/*
 * Drives a Survivor subclass that alternates between a waiting phase and an attack phase against
 * zombies from ZombiePool, all timed by elapsed seconds. setData resets stats and timers, and
 * initFromData resolves the sprite layers and starts in standby mode. setRotation is the timed
 * step: while readyDelay is positive it idles and then calls onRetarget, and while rageTimer is
 * positive it runs actAttack, picks targets and swings through attack. onRetarget chooses a
 * destination and an arrival estimate, which updateMoveToTarget then steers toward, ending in a
 * new ready delay or a rage phase. Most methods share target, moving, mode, moveDirection,
 * idleCounter and the timers.
 */
package com.zensarel.game.zombieage3.actor;

import android.util.SparseArray;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.GunStats;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;
import com.zensarel.game.zombieage3.sprite.SimpleSprite;
import com.zensarel.game.zombieage3.sprite.SortingSprite;

import balance.ItemLogic;

import org.andengine.entity.IEntity;
import org.andengine.util.texturepack.TexturePackTextureRegionLibrary;

public class BadBoyActor extends Survivor
{
    /**
     * Collects elapsed seconds during the rage phase; a swing starts once it reaches
     * attackInterval, and it goes back to 0 after each attack() call.
     */
    protected float attackTimer;
    /**
     * Limits actAttack to one decision every 0.5 s; leftover time past 0.5 is dropped when it is
     * reset to 0.
     */
    protected float decisionTimer;
    /**
     * Timer for updateIdle: each time it passes 0.5 s it resets and adds one to idleCounter.
     */
    protected float idleTimer2;
    /**
     * Seconds since onRetarget began the current move; updateMoveToTarget compares it with
     * estimatedArriveTime and twice that value.
     */
    protected float moveElapsed;

    /**
     * Counts 0.5 s ticks without activity, shared by updateIdle and actAttack. A non-zero
     * requestMove, an attack, or the retarget it triggers resets it to 0.
     */
    private int idleCounter;

    /**
     * Layer index from indexOfSprite, shown only in STATE_ATTACK2 by switchMode.
     */
    private int meleeSpriteId;
    /**
     * Layer index shown only in STATE_STANDBY, hidden in attack mode.
     */
    private int candySpriteId;

    /**
     * Zombie currently engaged; actAttack clears it once it leaves range, and the rage branch
     * replaces it when it is null or dead.
     */
    private Zombie target;

    /**
     * Set in setData from ItemLogic; each hit in attackAllInRange scales it by a random 0.75 to
     * 1.25, so 100 gives 75 to 125 after truncation.
     */
    private int baseDamage;
    /**
     * Horizontal reach, 150 * SCALE_FACTOR from setData; canHitTarget adds half of
     * GunnerActor.OBSTACLE_GAP to it.
     */
    private int attackRangeX;
    /**
     * Vertical tolerance, 30 * SCALE_FACTOR, compared with the getRotation() difference.
     */
    private int attackRangeY;
    /**
     * Seconds needed to reach targetX/targetY, computed from the speed components for the travel
     * angle; a value of 0 or less makes updateMoveToTarget stop, and passing twice this value
     * forces onRetarget.
     */
    private float estimatedArriveTime = 0;

    /**
     * Either STATE_STANDBY or STATE_ATTACK2, written only by switchMode.
     */
    private int mode;

    /**
     * Redrawn after each swing as ATTACK_INTERVAL_BASE times 0.75 to 1.25, which gives 0.3 to 0.5
     * s.
     */
    private float attackInterval;

    /**
     * Seconds left in the attack phase; set to 4 to 8 s on arrival or when hit, and extended by 1
     * to 2 s while a hittable zombie remains.
     */
    private float rageTimer;
    /**
     * Reach used to size the push in attackAllInRange: 150 units scaled, plus half the zombie body
     * width, minus the actual distance.
     */
    private int spawnOffset = (int) (150 * RGame.SCALE_FACTOR);
    /**
     * Passed unchanged to Zombie.takeHit for every hit.
     */
    private int knockback = 75;

    public static final int DIR_LEFT2 = 0;
    public static final int DIR_RIGHT2 = 1;
    /**
     * Starts at -1, which is neither constant, until setData sets DIR_RIGHT2. In onRetarget,
     * DIR_RIGHT2 means stay or wander nearby, and DIR_LEFT2 means advance 320 to 640 units toward
     * greater x.
     */
    private int moveDirection = -1;

    public static final float ATTACK_INTERVAL_BASE = 0.4f;

    public static final int STATE_STANDBY = 0;
    public static final int STATE_ATTACK2 = 1;

    /**
     * Layer indices of those lookupNames entries that indexOfSprite found; switchMode toggles them
     * together.
     */
    private Array<Integer> attackSpriteIds = new Array<Integer>();

    /**
     * Layer names looked up in initFromData; any name returning -1 is left out of attackSpriteIds.
     */
    private final String[] lookupNames = new String[] {
            "b_mom",
            "b_ma",
            "b_candy2"
    };

    public BadBoyActor(SortingSprite sp, IEntity entity)
    {
        super(sp, entity);
    }

    /**
     * Runs at most once per 0.5 s. The first tick in standby only switches to attack mode. Later
     * ticks keep the target while it is in range, otherwise search for a new one and step toward
     * it, and count idle ticks toward a retarget.
     */
    private void actAttack(float pSecondsElapsed)
    {
        if ((decisionTimer += pSecondsElapsed) > 0.5f)
        {
            decisionTimer = 0;

            if (mode == STATE_STANDBY)
            {
                switchMode(STATE_ATTACK2, true);
            }
            else
            {
                if (target != null && target.isAlive())
                {
                    // A target that drifts out of range is dropped here, so the next tick starts a
                    // fresh search through the else branch below.
                    if (isInAttackRange(target))
                    {
                        // requestMove(0, 0) zeroes the movement request so the actor stands
                        // still while a target is in range.
                        requestMove(0, 0);

                        // Facing changes only when no swing is playing; canHitTarget then uses
                        // this facing to reject zombies behind the actor.
                        if (!isAttacking())
                        {
                            // update the flip flag
                            if (target.getScale() - mX > 0)
                            {
                                super.setFlippedHorizontal(true);
                            }
                            else
                            {
                                super.setFlippedHorizontal(false);
                            }
                        }
                    }
                    else
                    {
                        target = null;
                    }
                }
                else
                {
                    // kiem moi
                    if (!isAttacking())
                    {
                        Zombie newTarget = findNearestTarget();

                        if (newTarget != null)
                        {
                            Logger.info("SBadBoy::actToProtectMySelf() - yeah! find a target!!!!!!!!!!!!");

                            if (isInAttackRange(newTarget))
                            {
                                Logger.info("SBadBoy::actToProtectMySelf() - in range!!!!!!!!!! i'm ready to attack!!!!");

                                target = newTarget;

                                requestMove(0, 0);

                                // update the flip flag
                                if (newTarget.getScale() - mX > 0)
                                {
                                    super.setFlippedHorizontal(true);
                                }
                                else
                                {
                                    super.setFlippedHorizontal(false);
                                }
                            }
                            else
                            {
                                // Approach step. With SCALE_FACTOR 1, diffx = 300 gives newX a
                                // random value of 60 to 120. A |diffx| below 100 gives newX = 0,
                                // so the angle becomes π/2 whenever diffy is non-zero and the move
                                // is almost purely vertical.
                                float diffx = newTarget.getX() - mX;
                                float diffy = newTarget.getY() - mY;
                                float newX = 0;

                                // Cant move in X direction because objectX too
                                // close.
                                if (Math.abs(diffx) < 100 * RGame.SCALE_FACTOR)
                                {
                                    newX = 0;
                                }
                                // Object is right point.
                                else if (diffx > 0)
                                {
                                    newX = MathUtils.random(0.2f * diffx, 0.4f * diffx);
                                }
                                // Object is left point.
                                else if (diffx < 0)
                                {
                                    newX = MathUtils.random(0.2f * diffx, 0.4f * diffx);
                                }

                                // The magnitude of newX matters only through its sign and its
                                // ratio to 2*|diffy| in the angle below. The final components are
                                // rebuilt from maxSpeedX and maxSpeedY.
                                newX = newX * RGame.SCALE_FACTOR;

                                // Doubling |diffy| tilts the angle toward vertical, so the request
                                // below favours closing the gap on the y axis.
                                final float angle = MathUtils.atan2(2 * Math.abs(diffy), Math.abs(newX));
                                float newY = maxSpeedY * (diffy > 0 ? 1 : -1) * MathUtils.sin(angle);
                                newX = maxSpeedX * (newX > 0 ? 1 : -1) * MathUtils.cos(angle);

                                requestMove(newX, newY);

                                // No target
                                target = null;
                            }
                        }
                        else
                        {
                            Logger.info("SBadBoy::actToProtectMySelf() - Shit!!! find nothing!!!!");
                            // No target
                            target = null;

                            // stop drifting when no move order is active
                            if (!moving && (velocityX != 0 || velocityY != 0))
                            {
                                requestMove(0, 0);
                            }
                        }
                    }
                }

                // Only a fully idle actor with no target counts toward retargeting; any movement
                // request other than zero resets idleCounter through requestMove.
                if (velocityX == 0 && velocityY == 0 && target == null)
                {
                    // The threshold is redrawn on every tick, so a retarget comes on the 4th to
                    // 7th consecutive idle decision tick, which is 2 to 3.5 s.
                    if (++idleCounter > MathUtils.random(3, 6))
                    {
                        Logger.info("SBadBoy::actToProtectMySelf() - No target!!!!, let's do something!!!");
                        idleCounter = 0;
                        onRetarget();
                    }
                }
            }
        }
    }

    /**
     * Scans only the moving zombies. It keeps the one with the smallest dx² + 4·dy² that is below
     * (320·SCALE_FACTOR)². With scale 1, dx 200 and dy 100 give 80000, which is under 102400 and
     * accepted; dy 150 gives 130000, which is rejected. It returns null for an empty list, and on
     * a tie the earlier zombie wins.
     */
    private Zombie findNearestTarget()
    {
        // squared search radius of 320 * RGame.SCALE_FACTOR,
        // vertical distance weighted by 4
        float currentBestDis = 320 * RGame.SCALE_FACTOR;
        currentBestDis = currentBestDis * currentBestDis;
        float dx = 0, dy = 0;
        float distanceSq;

        Array<Zombie> zombies = ZombiePool.getInstance().getMovingZombies();
        Zombie target = null;
        Zombie z;
        int size = zombies.size;
        for (int i = 0; i < size; i++)
        {
            z = zombies.get(i);
            dx = mX - z.getX();
            dy = mY - z.getY();
            distanceSq = dx * dx + dy * dy * 4;
            if (currentBestDis > distanceSq)
            {
                currentBestDis = distanceSq;
                target = z;
            }
        }

        return target;
    }

    /**
     * Range check used when choosing a target. It compares getScale()/getBlockerX() and getRotation() values
     * (not getX()/getY()) against attackRangeX and attackRangeY.
     */
    private boolean isInAttackRange(Zombie tar)
    {
        if (tar == null || !tar.isAlive() || tar.isDying())
        {
            return false;
        }

        // Unlike canHitTarget, this check ignores facing and does not subtract the obstacle gap,
        // so a zombie can pass here and still fail canHitTarget.
        float disX = Math.abs(tar.getScale() - getBlockerX());

        // Target too far from me.
        if (Math.abs(tar.getRotation() - getRotation()) > attackRangeY)
        {
            return false;
        }

        // No targets reachable.
        if (disX > attackRangeX)
        {
            return false;
        }

        return true;
    }

    /**
     * Same axes as isInAttackRange, plus a facing test. A zombie at exactly the same x passes the
     * facing test in both directions because the difference is not negative.
     */
    private boolean canHitTarget(Zombie tar)
    {
        if (tar == null || !tar.isAlive() || tar.isDying())
        {
            return false;
        }

        if (flippedHorizontal)
        {
            // bad boy facing right but the zombie is on other side
            if (tar.getX() - mX < 0)
            {
                return false;
            }
        }
        else
        {
            // bad boy facing left but the zombie is on other side
            if (mX - tar.getX() < 0)
            {
                return false;
            }
        }

        float disX = Math.abs(tar.getScale() - getBlockerX());

        // Subtracting half the gap lets a zombie up to attackRangeX + OBSTACLE_GAP/2 away still
        // count as hittable.
        disX -= (GunnerActor.OBSTACLE_GAP * 0.5f);

        // Target too far from me.
        if (Math.abs(tar.getRotation() - getRotation()) > attackRangeY)
        {
            return false;
        }

        // No targets reachable.
        if (disX > attackRangeX)
        {
            return false;
        }

        return true;
    }

    /**
     * Gathers every zombie in the full pool, not just the moving list, that passes canHitTarget,
     * then hits each one. The plain target list is built completely before any takeHit runs.
     */
    private void attackAllInRange()
    {
        SparseArray<Zombie> allZombies = ZombiePool.getInstance().getZombies();
        int size = allZombies.size();
        Array<Zombie> targets = new Array<Zombie>();

        Zombie target;
        for (int i = 0; i < size; i++)
        {
            target = allZombies.valueAt(i);

            if (target.isAlive() && canHitTarget(target))
            {
                targets.add(target);
            }
        }

        size = targets.size;
        for (int i = 0; i < size; i++)
        {
            int hitType = 0;

            // MathUtils.random(0, 99) is inclusive, so 25 of the 100 values make this a type-1
            // hit.
            if (MathUtils.random(0, 99) < 25)
            {
                hitType = 1;
            }

            int rand_damage = (int) (baseDamage * MathUtils.random(0.75f, 1.25f));

            target = targets.get(i);
            // Push distance example with scale 1: spawnOffset 150 and body width 40 give 170 -
            // |dx|. At dx 100 that is 70; at dx 30 it is 140, which is clamped to 110; beyond 170
            // it is clamped to 0.
            float diff = Math.abs(target.getX() - getX());
            diff = spawnOffset + target.getBodyWidth() * 0.5f - diff;

            if (diff < 0)
            {
                diff = 0;
            }
            else if (diff > 110 * RGame.SCALE_FACTOR)
            {
                diff = 110 * RGame.SCALE_FACTOR;
            }
            // The direction argument is 1 when the zombie is at greater x than this actor and -1
            // otherwise. The other literals are passed as they stand.
            target.takeHit(rand_damage, diff, 4 ,getX() < target.getX() ? 1 : -1, knockback, 0, 4, hitType == 1, -1);
        }

        // Plays one of two sound ids, depending on whether this swing hit anything.
        if (size == 0)
        {
            SoundManager.playSound(28);
        }
        else
        {
            SoundManager.playSound(55);
        }
    }

    /**
     * Called only during the readyDelay phase. It leaves attack mode once no swing is playing, and
     * every 0.5 s tick adds to idleCounter. A retarget fires when the count exceeds a fresh random
     * 4 to 8, which is after 5 to 9 ticks.
     */
    private void updateIdle(float pSecondsElapsed)
    {
        idleTimer2 += pSecondsElapsed;

        if (!isAttacking() && mode == STATE_ATTACK2)
        {
            Logger.info("SBadBoy::standBy() standby thi phai cam keo!!!!!!!!");
            switchMode(STATE_STANDBY, true);
        }

        if (idleTimer2 > 0.5f)
        {
            idleTimer2 = 0f;
            idleCounter++;

            float rand = MathUtils.random(4, 8);

            if (idleCounter > rand)
            {
                idleCounter = 0;

                Logger.info("SBadBoy::idle() - Tired of IDLE, do something!!!");
                onRetarget();
            }
        }
    }

    /**
     * After storing the offset, it stops movement and starts a 2 to 4 s ready delay. onRetarget
     * later uses offsetX/offsetY as the destination when state is 3.
     */
    @Override
    public void setOffset(float pX, float pY)
    {
        super.setOffset(pX, pY);

        Logger.info("SBadBoy::setPositionTarget() - mState == STATE_WIN");
        moving = false;
        readyDelay = MathUtils.random(2f, 4f);
        dispose();

    }

    /**
     * Must run before any switchMode call, because switchMode reads the three sprite ids resolved
     * here. attackSpriteIds is cleared first, so repeated calls do not collect duplicate ids.
     */
    @Override
    public void initFromData(SimpleSprite data, TexturePackTextureRegionLibrary pPackLibrary)
    {
        super.initFromData(data, pPackLibrary);

        meleeSpriteId = indexOfSprite("b_melee");
        candySpriteId = indexOfSprite("b_candy1");

        int spriteId;
        attackSpriteIds.clear();
        for (String lookupName : lookupNames)
        {
            spriteId = indexOfSprite(lookupName);
            if (spriteId != -1)
            {
                attackSpriteIds.add(spriteId);
            }
        }

        switchMode(STATE_STANDBY, false);
    }

    /**
     * Shows the attack layers and hides the candy layer in STATE_ATTACK2, and does the reverse in
     * STATE_STANDBY. Entering attack mode also forces moveDirection to DIR_RIGHT2. With
     * withTransition set, it plays "switch_melee" on the body, and onFinished restarts the body
     * from the foot sprite's current animation and frame.
     */
    public void switchMode(int state, boolean withTransition)
    {
        mode = state;

        if (mode == STATE_ATTACK2)
        {
            moveDirection = DIR_RIGHT2;

            for (int attackSpriteId : attackSpriteIds)
            {
                getSprite(attackSpriteId).active = true;
                getSprite(attackSpriteId).setVisible(true);
            }

            getSprite(meleeSpriteId).active = true;
            getSprite(meleeSpriteId).setVisible(true);

            getSprite(candySpriteId).active = false;
            getSprite(candySpriteId).setVisible(false);
        }
        else if (mode == STATE_STANDBY)
        {
            for (int attackSpriteId : attackSpriteIds)
            {
                getSprite(attackSpriteId).active = false;
                getSprite(attackSpriteId).setVisible(false);
            }

            getSprite(meleeSpriteId).active = false;
            getSprite(meleeSpriteId).setVisible(false);

            getSprite(candySpriteId).active = true;
            getSprite(candySpriteId).setVisible(true);
        }

        if (withTransition)
        {
            bodySprite.playRepeatWith("switch_melee", 0, new LayeredAnimatedSprite.AnimationListener()
            {
                @Override
                public void onStart(LayeredAnimatedSprite.SpriteAnimation animation)
                {
                }

                @Override
                public void onRepeat(LayeredAnimatedSprite.SpriteAnimation animation, int repeatCount)
                {
                }

                @Override
                public void onFinished(LayeredAnimatedSprite.SpriteAnimation animation)
                {
                    // resume the body animation in sync with the feet
                    bodySprite.playFrom(footSprite.getCurrentName(), footSprite.getFrameIndex(), -1);
                }

                @Override
                public void onFrame(LayeredAnimatedSprite.SpriteAnimation animation, int currentFrameIndex)
                {
                }
            });
        }
    }

    /**
     * Advances the timers by pSecondsElapsed. The readyDelay phase takes precedence, so the rage
     * branch runs only when readyDelay is 0 or less. When the delay runs out, state 3 picks
     * DIR_LEFT2. Otherwise the actor picks DIR_RIGHT2 if it is more than 320 scaled units past
     * manager, and DIR_LEFT2 if not, then retargets.
     */
    @Override
    public void setRotation(float pSecondsElapsed)
    {
        super.setRotation(pSecondsElapsed);

        Zombie target;

        if (readyDelay > 0)
        {
            updateIdle(pSecondsElapsed);

            readyDelay -= pSecondsElapsed;
            if (readyDelay <= 0)
            {
                if (state == 3)
                {
                    moveDirection = DIR_LEFT2;
                    onRetarget();

                }
                else
                {
                    Logger.info("SBadboy::onAction() It's time! Go baby!!!");

                    if (getX() - manager.getX() > 320 * RGame.SCALE_FACTOR)
                    {
                        moveDirection = DIR_RIGHT2;
                    }
                    else
                    {
                        moveDirection = DIR_LEFT2;
                    }

                    onRetarget();
                }
            }
        }
        else if (rageTimer > 0)
        {
            rageTimer -= pSecondsElapsed;
            attackTimer += pSecondsElapsed;

            if (mode == STATE_ATTACK2)
            {
                target = this.target;

                // A live target is kept here even if it is out of range; a replacement is taken
                // only when it is also within isInAttackRange.
                if (target == null || !target.isAlive())
                {
                    Zombie newTarget = findNearestTarget();

                    if (newTarget != null && isInAttackRange(newTarget))
                    {
                        this.target = newTarget;

                        requestMove(0, 0);

                        if (!isAttacking())
                        {
                            // update the flip flag
                            if (newTarget.getScale() - mX > 0)
                            {
                                super.setFlippedHorizontal(true);
                            }
                            else
                            {
                                super.setFlippedHorizontal(false);
                            }
                        }
                    }
                }

                // A swing needs both the elapsed interval and a hittable this.target; canHitTarget
                // returns false for null, so no swing starts without a target.
                if (attackTimer >= attackInterval && canHitTarget(this.target))
                {
                    attack();
                    attackInterval = MathUtils.random(0.75f, 1.25f) * ATTACK_INTERVAL_BASE;
                    attackTimer = 0f;
                }
            }

            // Runs even in standby mode, and its first decision tick moves the actor into attack
            // mode.
            actAttack(pSecondsElapsed);

            // out of time => choose other position
            if (rageTimer <= 0)
            {
                target = findNearestTarget();
                this.target = target;

                if (target == null || !canHitTarget(target))
                {
                    // ko keo nua
                    if (!isAttacking())
                    {
                        Logger.info("SBadBoy::onAction() het viec -> tim vi tri moi");

                        if (getX() - manager.getX() > 320 * RGame.SCALE_FACTOR)
                        {
                            moveDirection = DIR_RIGHT2;
                        }
                        else
                        {
                            moveDirection = DIR_LEFT2;
                        }

                        switchMode(STATE_STANDBY, true);

                        onRetarget();
                    }
                    // doi ti
                    else
                    {
                        Logger.info("SBadBoy::onAction() het viec -> van dang tan cong -> doi ti");
                        readyDelay = MathUtils.random(1f, 2f);
                        dispose();
                    }
                }
                else
                {
                    moveDirection = DIR_RIGHT2;
                    rageTimer = MathUtils.random(1f, 2f);
                }
            }
        }
    }

    /**
     * Stops the actor and plays "attack" on the foot and body layers. hitTriggered is reset in
     * onStart, so damage lands once per play, at the first callback on frame 6 or later.
     * onFinished returns both layers to idle. If rage has ended, it also leaves attack mode,
     * cancels any pending readyDelay, chooses a direction from the distance to manager, and
     * retargets.
     */
    public void attack()
    {
        requestMove(0, 0);
        idleCounter = 0;

        footSprite.playRepeat("attack", 0);

        bodySprite.playRepeatWith("attack", 0, new LayeredAnimatedSprite.AnimationListener()
        {
            @Override
            public void onStart(LayeredAnimatedSprite.SpriteAnimation animation)
            {
                hitTriggered = false;
            }

            boolean hitTriggered = false;

            @Override
            public void onRepeat(LayeredAnimatedSprite.SpriteAnimation animation, int repeatCount)
            {
            }

            @Override
            public void onFinished(LayeredAnimatedSprite.SpriteAnimation animation)
            {
                footSprite.play("idle");
                bodySprite.play("idle");

                if (rageTimer <= 0)
                {
                    Logger.info("SBadBoy::attack() Vua xong thi het time! => switch ve keo + cut!");

                    if (mode == STATE_ATTACK2)
                    {
                        switchMode(STATE_STANDBY, true);
                    }

                    if (readyDelay > 0)
                    {
                        readyDelay = 0;
                    }

                    if (getX() - manager.getX() > 320 * RGame.SCALE_FACTOR)
                    {
                        moveDirection = DIR_RIGHT2;
                    }
                    else
                    {
                        moveDirection = DIR_LEFT2;
                    }
                    onRetarget();
                }
            }

            @Override
            public void onFrame(LayeredAnimatedSprite.SpriteAnimation animation, int currentFrameIndex)
            {
                // deal damage once per swing
                if (currentFrameIndex >= 6 && !hitTriggered)
                {
                    hitTriggered = true;
                    attackAllInRange();
                }
            }
        });
    }

    /**
     * Any non-zero request counts as activity and clears idleCounter; a zero request leaves the
     * counter untouched.
     */
    @Override
    public boolean requestMove(float pX, float pY)
    {
        if (pX != 0 || pY != 0)
        {
            idleCounter = 0;
        }
        return super.requestMove(pX, pY);

    }

    /**
     * After the base damage is applied, an actor still waiting in readyDelay has a 1 in 4 chance
     * (random 0 to 3 returns 0) of entering a 4 to 8 s rage. Clearing readyDelay makes the next
     * setRotation call take the rage branch.
     */
    @Override
    public int applyDamage(int damage, int aviodPercentage, int debuff, float chance, int duration)
    {
        final int superApplyDamage = super.applyDamage(damage, aviodPercentage, debuff, chance, duration);
        if (!isRemovable())
        {
            if (readyDelay > 0)
            {
                if (1 > MathUtils.random(0, 3))
                {
                    Logger.info("SBadBoy::getHit() - you drives me crazy!!!!!!!!!!!!!!!!");
                    rageTimer = MathUtils.random(4f, 8f);
                    readyDelay = 0;
                }
            }
        }
        return superApplyDamage;
    }

    /**
     * Marks the actor as moving and resets moveElapsed, then picks targetX/targetY. State 3 heads
     * for offsetX/offsetY with no Y clamp. DIR_RIGHT2 either stays put or wanders nearby, and
     * DIR_LEFT2 advances. The estimate is recomputed only while moving is still true.
     */
    @Override
    protected void onRetarget()
    {
        moving = true;
        moveElapsed = 0;

        if (state == 3)
        {
            Logger.info("SBadBoy::findNextPosition() - mState == STATE_WIN");
            // ony move to hide position
            targetX = offsetX;
            targetY = offsetY;

            float diffX = targetX - this.getBlockerX();
            float diffY = targetY - this.getRotation();

            final float angle = MathUtils.atan2(diffY, diffX);
            float[] tempXY = GameData.computeEllipsePoint(angle, maxSpeedX, maxSpeedY);

            if (diffX != 0)
            {
                estimatedArriveTime = Math.abs(diffX / tempXY[0]);
            }
            else
            {
                estimatedArriveTime = Math.abs(diffY / tempXY[1]);
            }

            Logger.info("SBadBoy::findNextPosition() mEsimatedTimeToArriveNextPos = ", estimatedArriveTime);
        }
        else
        {
            float diffX;
            float diffY;

            if (moveDirection == DIR_RIGHT2)
            {
                // The "stay" half clears moving even if a swing is playing. The facing flip and
                // the new 2 to 4 s readyDelay happen only when not swinging and not raging.
                if (MathUtils.randomBoolean())
                {
                    Logger.info("SBadBoy::findNextPosition() - MOVING_ARROUND I'm stay!!!!!!!!!!");

                    moving = false;

                    if (!isAttacking())
                    {
                        dispose();
                        super.setFlippedHorizontal(!isFlippedHorizontal());

                        if (rageTimer <= 0)
                        {
                            readyDelay = MathUtils.random(2f, 4f);
                        }
                    }

                }
                else
                {
                    Logger.info("SBadBoy::findNextPosition() -  MOVING_ARROUND I move a bit!!!!!!!!!!!!");

                    // Keeps wandering near manager. More than 640 scaled units ahead allows only
                    // backward steps of 0 to 180. More than 180 behind allows only forward steps.
                    // Anywhere else allows ±180.
                    diffX = getX() - manager.getX();
                    if (diffX > 640 * RGame.SCALE_FACTOR)
                    {
                        targetX = getX() + MathUtils.random(-180, 0) * RGame.SCALE_FACTOR;
                    }
                    else if (diffX < -180 * RGame.SCALE_FACTOR)
                    {
                        targetX = getX() + MathUtils.random(0, 180) * RGame.SCALE_FACTOR;
                    }
                    else
                    {
                        targetX = getX() + MathUtils.random(-180, 180) * RGame.SCALE_FACTOR;
                    }

                    // Same idea on y around CharacterActor.centerY, using a ±90 band.
                    diffY = getY() - CharacterActor.centerY;
                    if (diffY > 90 * RGame.SCALE_FACTOR)
                    {
                        targetY = getY() + MathUtils.random(-90, 0) * RGame.SCALE_FACTOR;
                    }
                    else if (diffY < -90 * RGame.SCALE_FACTOR)
                    {
                        targetY = getY() + MathUtils.random(0, 90) * RGame.SCALE_FACTOR;
                    }
                    else
                    {
                        targetY = getY() + MathUtils.random(-90, 90) * RGame.SCALE_FACTOR;
                    }
                }
            }
            else
            {
                targetX = getX() + MathUtils.random(320, 640) * RGame.SCALE_FACTOR;
                targetY = CharacterActor.centerY + MathUtils.random(-90, 90) * RGame.SCALE_FACTOR;

                // The recursive call switches to DIR_RIGHT2, whose branch does not recurse again,
                // so this nests at most one level.
                if (manager != null)
                {
                    // CAN NOT MOVE TO GET TOO FAR FROM HERO
                    if (getX() - manager.getX() > 640 * RGame.SCALE_FACTOR)
                    {
                        Logger.info("SBadBoy::findNextPosition() - too far from hero");
                        moveDirection = DIR_RIGHT2;
                        onRetarget();
                        return;
                    }

                }
            }

            // Clamps targetY to between middleY and topY, then divides the x distance by the x
            // speed component for that angle. It uses y only when diffX is exactly 0, which avoids
            // dividing by an x component of zero.
            if (moving)
            {
                // CAN NOT GO FAR FROM CENTER -> LIMIT Y
                if (targetY < CharacterActor.middleY)
                {
                    targetY = CharacterActor.middleY;
                }
                else if (targetY > CharacterActor.topY)
                {
                    targetY = CharacterActor.topY;
                }

                diffX = targetX - this.getBlockerX();
                diffY = targetY - this.getRotation();

                final float angle = MathUtils.atan2(diffY, diffX);
                float[] tempXY = GameData.computeEllipsePoint(angle, maxSpeedX, maxSpeedY);

                if (diffX != 0)
                {
                    estimatedArriveTime = Math.abs(diffX / tempXY[0]);
                }
                else
                {
                    estimatedArriveTime = Math.abs(diffY / tempXY[1]);
                }

                Logger.info("SBadBoy::findNextPosition() mEsimatedTimeToArriveNextPos = ", estimatedArriveTime);
            }
        }
    }

    /**
     * Resets the actor for a new run: speeds of 120 and 60 scaled units, ranges, timers, direction
     * and target. Both health and maxHealth take ItemLogic.calcBarrelDamage().
     */
    @Override
    public void setData(GunStats stats)
    {
        super.setData(stats);

        maxSpeedX = 120 * RGame.SCALE_FACTOR;
        maxSpeedY = 60 * RGame.SCALE_FACTOR;

        target = null;

        baseDamage = ItemLogic.calcBadBoyDamage();

        health = ItemLogic.calcBarrelDamage();
        maxHealth = health;

        attackRangeX = (int) (150 * RGame.SCALE_FACTOR);
        attackRangeY = (int) (30 * RGame.SCALE_FACTOR);

        readyDelay = 0;
        rageTimer = 0;
        attackTimer = 0;

        moveDirection = DIR_RIGHT2;

        idleCounter = 0;

        attackInterval = MathUtils.random(0.75f, 1.25f) * ATTACK_INTERVAL_BASE;
    }

    /**
     * Returns early when the actor is not moving or is removable.
     */
    @Override
    public void updateMoveToTarget(float pSecondsElapsed)
    {
        if (!moving || isRemovable())
        {
            return;
        }

        if (estimatedArriveTime <= 0)
        {
            moving = false;
            dispose();
            return;
        }

        moveElapsed += pSecondsElapsed;

        // Between one and two times the estimate, a blocker whose bounds overlap the destination
        // (entries 0 and 1 as position, 2 and 3 as extents, padded by a full survivor size) shifts
        // targetX past it. DIR_LEFT2 always moves to the greater-x side. The estimate and
        // moveElapsed restart, and no move is requested in this call.
        if (moveElapsed > estimatedArriveTime && moveElapsed <= 2 * estimatedArriveTime)
        {
            if (blocker != null)
            {
                // assume we collide with an obstacle
                float deltaX = Survivor.halfWidth * 2;
                float deltaY = Survivor.halfHeight * 2;

                // last information about obstacle
                float[] tempXY_1 = blocker.getBounds();

                if (Math.abs(targetX - tempXY_1[0]) < tempXY_1[2] + deltaX && Math.abs(targetY - tempXY_1[1]) < tempXY_1[3] + deltaY)
                {
                    Logger.info("SBadBoy::moveToNextPos() - there is an obstacle in next pos -> try to avoid!!!");

                    if (moveDirection == DIR_LEFT2)
                    {
                        this.targetX = tempXY_1[0] + deltaX + tempXY_1[2];
                    }
                    else
                    {
                        if (targetX < tempXY_1[0])
                        {
                            this.targetX = tempXY_1[0] - deltaX - tempXY_1[2];
                        }
                        else
                        {
                            this.targetX = tempXY_1[0] + deltaX + tempXY_1[2];
                        }
                    }

                    float diffX = targetX - this.getBlockerX();
                    float diffY = targetY - this.getRotation();

                    final float angle = MathUtils.atan2(diffY, diffX);
                    float[] tempXY2 = GameData.computeEllipsePoint(angle, maxSpeedX, maxSpeedY);

                    if (diffX != 0)
                    {
                        estimatedArriveTime = Math.abs(diffX / tempXY2[0]);
                    }
                    else
                    {
                        estimatedArriveTime = Math.abs(diffY / tempXY2[1]);
                    }

                    Logger.info("SBadBoy::moveToNextPos() mEsimatedTimeToArriveNextPos = ", estimatedArriveTime);

                    moveElapsed = 0;
                    return;
                }
            }
        }
        else if (moveElapsed > 2 * estimatedArriveTime)
        {
            Logger.info("SBadBoy::moveToNextPos() - > 2 * mEsimatedTimeToArriveNextPos -> WTF -> I move to other pos anyway!");
            onRetarget();
            return;
        }

        float diffX = targetX - this.getBlockerX();
        float diffY = targetY - this.getRotation();

        final float angle = MathUtils.atan2(diffY, diffX);
        float[] tempXY = GameData.computeEllipsePoint(angle, maxSpeedX, maxSpeedY);
        float newX = tempXY[0];
        float newY = tempXY[1];

        requestMove(newX, newY);

        // close enough to the target position this frame
        if (Math.abs(diffX) < 1.5f * maxSpeedX * pSecondsElapsed && Math.abs(diffY) < 1.5f * maxSpeedY * pSecondsElapsed)
        {
            if (1 > MathUtils.random(0, 3))
            {
                rageTimer = MathUtils.random(4f, 8f);
            }
            else
            {
                readyDelay = MathUtils.random(2f, 4f);
            }
            moving = false;
            dispose();
        }
    }
}
