/*
 * Drives a survivor that alternates between idling and moving, and that may stop to sleep and
 * regain health when hurt. updateAction counts readyDelay down. When it expires, the actor either
 * picks a move through onRetarget or starts a sleep by setting regenTime. While regenTime is
 * positive, the same method adds regenRate to health every half second. applyDamage cuts any sleep
 * short and sends the actor moving again. updateMoveToTarget steers toward the target that
 * onRetarget sets, then sets a new readyDelay, which closes the loop.
 */
package com.zensarel.game.zombieage3.actor;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.GunStats;
import com.zensarel.game.zombieage3.sprite.SortingSprite;

import balance.ItemLogic;

import org.andengine.entity.IEntity;

/**
 * Survivor that, when hurt, may stop to sleep and regenerate health.
 */
public class OldMan extends Survivor
{
    // oldMan can regenerating health
    protected boolean regenerating;
    /**
     * Health added on each half-second tick while sleeping; set from ItemLogic.calcSpinReward in
     * setData.
     */
    protected float regenRate;
    /**
     * Seconds of sleep left; it is positive only during a sleep.
     */
    protected float regenTime;
    /**
     * Builds up frame time until a 0.5 second regeneration tick is due.
     */
    protected float regenTimer;
    // timer to indicate move to next position
    protected float moveTimer;

    /**
     * Any moveState other than STATE_WANDER, including the initial -1, takes the approach branch
     * in onRetarget.
     */
    public static final int STATE_APPROACH = 0;
    public static final int STATE_WANDER = 1;
    
    /**
     * Expected seconds to reach the target; updateMoveToTarget checks moveTimer against it and
     * against double its value.
     */
    private float estimatedArrivalTime = 0;
    private int moveState = -1;

    public OldMan(SortingSprite bodyAnimation, IEntity footAnimation)
    {
        super(bodyAnimation, footAnimation);
    }

    @Override
    public void setOffset(float x, float y)
    {
        super.setOffset(x, y);

        // reset movement
        moving = false;
        // Wait 2 to 4 seconds before updateAction decides what to do next.
        readyDelay = MathUtils.random(2f, 4f);
        stopMoving();
    }

    public void goToSleep()
    {
        // Halts the actor and loops the sleep animation on both sprites; regeneration itself
        // happens in updateAction.
        setVelocity(0, 0);

        bodySprite.playLooping("sleep", true);
        footSprite.playLooping("sleep", true);
    }

    @Override
    public void updateAction(float pSecondsElapsed)
    {
        super.updateAction(pSecondsElapsed);

        // The regeneration branch runs only when readyDelay is not positive, so sleeping and the
        // idle countdown never advance in the same frame.
        if (readyDelay > 0)
        {
            readyDelay -= pSecondsElapsed;

            if (readyDelay <= 0f)
            {
                // When state is 3, onRetarget heads for the stored offset, whatever the health.
                if (state == 3)
                {
                    moveState = STATE_APPROACH;
                    onRetarget();
                    return;
                }
                else if (health >= maxHealth * 0.75f)
                {
                    Logger.info("SOldMan::onAction() It's time! Go baby!!!");

                    // ban co la qua gan ko
                    if (getX() - manager.getX() > 240 * RGame.SCALE_FACTOR)
                    {
                        moveState = STATE_WANDER;
                    }
                    else
                    {
                        moveState = STATE_APPROACH;
                    }
                    onRetarget();
                }
                else if (1 > MathUtils.random(0, 2))
                {
                    Logger.info("SOldMan::onAction() It's time for a rest baby!!!");
                    regenTime = MathUtils.random(4f, 8f);
                    goToSleep();
                }
                else
                {
                    Logger.info("SOldMan::onAction() I don't need a rest! GO!!!!");
                    if (getX() - manager.getX() > 240 * RGame.SCALE_FACTOR)
                    {
                        moveState = STATE_WANDER;
                    }
                    else
                    {
                        moveState = STATE_APPROACH;
                    }
                    onRetarget();
                    return;
                }
            }
        }
        else if (regenTime > 0)
        {
            regenTime -= pSecondsElapsed;
            regenTimer += pSecondsElapsed;
            // The remainder is kept rather than reset; for example, regenRate 5 over a 6 second
            // sleep gives about 12 ticks, or up to 60 health, capped at maxHealth.
            if (regenTimer > 0.5f)
            {
                regenTimer -= 0.5f;

                health += regenRate;
                if (health > maxHealth)
                {
                    health = maxHealth;
                }
                // Health is scaled by 1f so the ratio uses float division.
                healthBar.setRatios(0, health * 1f / maxHealth);
            }

            // Sleep over: choose wander or approach by the same 240 distance rule and start
            // moving.
            if (regenTime <= 0)
            {
                Logger.info("SOldMan::onAction() mRegenTime < 0 =>> find new pos");
                // ban co la qua gan ko
                if (getX() - manager.getX() > 240 * RGame.SCALE_FACTOR)
                {
                    moveState = STATE_WANDER;
                }
                else
                {
                    moveState = STATE_APPROACH;
                }
                onRetarget();
            }
        }
    }

    @Override
    public int applyDamage(int pValue, int pBonus, int pPierce, float pKnockBack, int pScore)
    {
        int result = super.applyDamage(pValue, pBonus, pPierce, pKnockBack, pScore);

        // neu dang regen ma bi tung -> huy regen di vot cho ra cho~
        if (regenTime > 0)
        {
            regenTime = 0;
            Logger.info("SOldMan::getHit() dang regen bi an don thi di tiep!!!");
            // ban co la qua gan ko  
            if (getX() - manager.getX() > 240 * RGame.SCALE_FACTOR)
            {
                moveState = STATE_WANDER;
            }
            else
            {
                moveState = STATE_APPROACH;
            }
            onRetarget();
        }

        return result;
    }

    @Override
    protected void onRetarget()
    {
        // moving is set first; only the wander "stay" branch clears it, and that skips the
        // estimate at the end.
        moving = true;
        moveTimer = 0;
        
        // When state is 3 the target is the stored offset, used without the Y clamp.
        if (state == 3)
        {
            targetX = offsetX;
            targetY = offsetY;

            float dx = targetX - getBlockerX();
            float dy = targetY - getPositionY();

            // Angle to the desired position
            float angle = MathUtils.atan2(dy, dx);

            float[] point = GameData.computeEllipsePoint(angle, maxSpeedX, maxSpeedY);

            if (dx != 0)
            {
                // For example, dx 240 at an x speed of 120 gives 2 seconds; dy is used only when
                // dx is exactly zero.
                estimatedArrivalTime = Math.abs(dx / point[0]);
            }
            else
            {
                estimatedArrivalTime = Math.abs(dy / point[1]);
            }

            Logger.info("SOldMan::findNextPosition() mEsimatedTimeToArriveNextPos = ",
                    estimatedArrivalTime);

            return;
        }

        if (moveState == STATE_WANDER)
        {
            // Half of wander turns just flip the sprite and wait another 2 to 4 seconds.
            if (MathUtils.randomBoolean())
            {
                Logger.info("SOldMan::findNextPosition() -  MOVING_ARROUND" + "I'm stay!!!!!!!!!!");
                moving = false;
                setFlippedHorizontal(!isFlippedHorizontal());
                readyDelay = MathUtils.random(2f, 4f);
            }
            else
            {
                Logger.info("SOldMan::findNextPosition() -  MOVING_ARROUND" + " I move a bit!!!!!!!!!!!!");

                // neu hero qua xa -> tien gan hon
                float dist = getX() - manager.getX();
                // dist is positive when ahead of the manager; steps bias back toward the manager
                // beyond 480 ahead or 120 behind.
                if (dist > 480 * RGame.SCALE_FACTOR)
                {
                    targetX = getX()
                            + MathUtils.random(-120, 0)
                            * RGame.SCALE_FACTOR;
                }
                else if (dist < -120 * RGame.SCALE_FACTOR)
                {
                    targetX = getX()
                            + MathUtils.random(0, 120)
                            * RGame.SCALE_FACTOR;
                }
                else
                {
                    targetX = getX()
                            + MathUtils.random(-120, 120)
                            * RGame.SCALE_FACTOR;
                }

                // neu y qua gan ranh gioi -> di chuyen xa lai 1 chut
                float cY = getY() - CharacterActor.centerY;
                // Y steps are biased back toward centerY once more than 60 from it.
                if (cY > 60 * RGame.SCALE_FACTOR)
                {
                    targetY = getY() + MathUtils.random(-60, 0) * RGame.SCALE_FACTOR;
                }
                else if (cY < -60 * RGame.SCALE_FACTOR)
                {
                    targetY = getY() + MathUtils.random(0, 60) * RGame.SCALE_FACTOR;
                }
                else
                {
                    targetY = getY() + MathUtils.random(-60, 60) * RGame.SCALE_FACTOR;
                }
            }
        }
        else
        {
            // Approach aims 240 to 480 ahead on x, within 60 of centerY on y.
            targetX = getX()
                    + MathUtils.random(240, 480)
                    * RGame.SCALE_FACTOR;
            targetY = CharacterActor.centerY
                    + MathUtils.random(-60, 60)
                    * RGame.SCALE_FACTOR;

            if (manager != null)
            {
                float dist = getX() - manager.getX();
                // Too far ahead: switch to wander and retarget; this recurses only once because
                // the wander branch does not call onRetarget.
                if (dist > 480 * RGame.SCALE_FACTOR)
                {
                    Logger.info("SOldMan::findNextPosition() - too far from hero");
                    moveState = STATE_WANDER;
                    onRetarget();
                    return;
                }
            }
        }

        // Keeps targetY between middleY and topY.
        if (moving)
        {
            // fix rang buoc dia hinh
            if (targetY < CharacterActor.middleY)
            {
                targetY = CharacterActor.middleY;
            }
            else if (targetY > CharacterActor.topY)
            {
                targetY = CharacterActor.topY;
            }

            // Compute direction vector
            float dx = targetX - getBlockerX();
            float dy = targetY - getPositionY();
            // Angle to the desired position
            float angle = MathUtils.atan2(dy, dx);

            float[] point = GameData.computeEllipsePoint(angle, maxSpeedX, maxSpeedY);

            if (dx != 0)
            {
                estimatedArrivalTime = Math.abs(dx / point[0]);
            }
            else
            {
                estimatedArrivalTime = Math.abs(dy / point[1]);
            }

            Logger.info("SOldMan::findNextPosition() mEsimatedTimeToArriveNextPos = ",
                    estimatedArrivalTime);
        }
    }

    @Override
    public void setData(GunStats pData)
    {
        super.setData(pData);

        // Health and regenRate come from ItemLogic; health starts full and no sleep is pending.
        maxHealth = ItemLogic.calcBarrelReward();
        regenRate = ItemLogic.calcSpinReward();

        health = maxHealth;
        regenerating = true;
        regenTime = 0;
        readyDelay = 0;
        regenTimer = 0;
        moveState = STATE_WANDER;
    }

    @Override
    public void updateMoveToTarget(float pSecondsElapsed)
    {
        // Nothing to do while idle, sleeping with moving cleared, or once removable.
        if (!moving || isRemovable())
        {
            return;
        }

        // A zero estimate means the target equals the current position, so the actor stops.
        if (estimatedArrivalTime <= 0)
        {
            moving = false;
            stopMoving();
            return;
        }
        
        moveTimer += pSecondsElapsed;
        
        // Check the blocker only once the expected travel time has run out.
        if (moveTimer > estimatedArrivalTime)
        {
            // check co vat can o vi tri ke tiep khong
            if (blocker != null)
            {
                float dw = halfWidth * 2f;
                float dh = halfHeight * 2f;
                float[] rect = blocker.getBounds();
                // Overlap when the target lies within rect[2]+dw of rect[0] on x and within
                // rect[3]+dh of rect[1] on y.
                if (Math.abs(targetX - rect[0]) < rect[2] + dw && Math.abs(targetY - rect[1]) < rect[3] + dh)
                {
                    Logger.info("SOldMan::moveToNextPos() - there is an obstacle in next pos -> try to avoid!!!");
                    // chow no ve truoc
                    if (moveState == STATE_APPROACH)
                    {
                        targetX = rect[0] + dw + rect[2];
                    }
                    else
                    {
                        if (targetX >= rect[0])
                        {
                            targetX = rect[0] + dw + rect[2];
                        }
                        else
                        {
                            targetX = rect[0] - dw - rect[2];
                        }
                    }
                    
                    // target
                    float dx = targetX - getBlockerX();
                    float dy = targetY - getPositionY();
                    // Angle to the desired position
                    float angle = MathUtils.atan2(dy, dx);

                    float[] point = GameData.computeEllipsePoint(angle, maxSpeedX, maxSpeedY);
                    
                    if (dx != 0)
                    {
                        estimatedArrivalTime = Math.abs(dx / point[0]);
                    }
                    else
                    {
                        estimatedArrivalTime = Math.abs(dy / point[1]);
                    }
                    
                    Logger.info("SOldMan::moveToNextPos() mEsimatedTimeToArriveNextPos = ",
                            estimatedArrivalTime);
                    
                    // Restarting the timer gives the detour a full new time window.
                    moveTimer = 0;

                    return;
                }
                
            }
        }
        // Timeout: after twice the estimate, for example 6 seconds for an estimate of 3, a new
        // target is chosen.
        if (moveTimer > 2 * estimatedArrivalTime)
        {
            Logger.info("SOldMan::moveToNextPos() - > 2 * mEsimatedTimeToArriveNextPos -> WTF -> I move to other pos anyway!");
            // danh phai chay vo vi tri ke tiep dai da
            onRetarget();
            return;
        }

        // Move towards the target

        // target
        float dx = targetX - getBlockerX();
        float dy = targetY - getPositionY();
        // Angle to the desired position
        float angle = MathUtils.atan2(dy, dx);

        float[] point = GameData.computeEllipsePoint(angle, maxSpeedX, maxSpeedY);

        // The velocity follows the current angle, so it is corrected every frame.
        requestMove(point[0], point[1]);

        float dX = maxSpeedX * 1.5f;
        float dY = maxSpeedY * 1.5f;
        // neu no sap den noi -> kick nhanh
        if (Math.abs(dx) < dX * pSecondsElapsed && Math.abs(dy) < dY * pSecondsElapsed)
        {
            readyDelay = MathUtils.random(3f, 6f);
            moving = false;
            stopMoving();
        }
    }

}
