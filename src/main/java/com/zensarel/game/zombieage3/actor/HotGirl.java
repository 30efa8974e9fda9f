/*
 * Drives a survivor that idles on a timer, then either wanders or steps forward ahead of the
 * manager, and runs to the manager when damaged. updateAction counts readyDelay down and, when it
 * expires, picks moveState and calls onRetarget. onRetarget sets targetX/targetY and
 * estimatedArrivalTime. updateMoveToTarget then steers toward the target each frame until it is
 * close, and sets a fresh readyDelay, which closes the loop. applyDamage can switch to
 * STATE_ESCAPE at any time, with odds that rise as health falls. setData sets the speeds and
 * health that the movement and damage code read.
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
 * Survivor that moves around the hero and, when hit, may run to the hero.
 */
public class HotGirl extends Survivor
{
    protected boolean initialized;
    protected float idleTimer3;
    // timer to indicate move to next position
    protected float moveTimer;

    /**
     * Values for moveState; onRetarget handles any value other than STATE_WANDER or STATE_APPROACH
     * in its escape branch.
     */
    public static final int STATE_APPROACH = 0;
    public static final int STATE_WANDER = 1;
    public static final int STATE_ESCAPE = 2;

    /**
     * Seconds expected to reach the current target; updateMoveToTarget compares moveTimer with it
     * and with twice its value.
     */
    private float estimatedArrivalTime = 0;
    /**
     * Stays -1 until setData sets STATE_WANDER.
     */
    private int moveState = -1;

    public HotGirl(SortingSprite footAnimation, IEntity body)
    {
        super(footAnimation, body);
    }

    @Override
    public void setOffset(float x, float y)
    {
        super.setOffset(x, y);
        // reset movement
        moving = false;
        // Idle for 2 to 4 seconds before updateAction picks the next move.
        readyDelay = MathUtils.random(2f, 4f);
        stopMoving();
    }

    @Override
    public void updateAction(float pSecondsElapsed)
    {
        super.updateAction(pSecondsElapsed);

        // A positive readyDelay is a pending idle countdown; zero or below means no decision is
        // queued.
        if (readyDelay > 0)
        {
            readyDelay -= pSecondsElapsed;
            if (readyDelay <= 0f)
            {
                // When state is 3 the choice is forced to approach, and onRetarget then heads for
                // the stored offset instead.
                if (state == 3)
                {
                    moveState = STATE_APPROACH;
                    onRetarget();
                }
                else
                {
                    Logger.info("SHotGirl::onAction() It's time! what should i do?");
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
    }

    @Override
    public int applyDamage(int pValue, int pBonus, int pPierce, float pKnockBack, int pScore)
    {
        int result = super.applyDamage(pValue, pBonus, pPierce, pKnockBack, pScore);

        // MathUtils.random(int, int) includes both ends, so 1 > r only when r is 0: escape odds
        // are 1 in 4 above 80% health, 1 in 3 above 60%, 1 in 2 above 40%, and certain at or below
        // 40%.
        if (health > maxHealth * 0.8f)
        {
            if (moveState != STATE_ESCAPE)
            {
                if (1 > MathUtils.random(0, 3))
                {
                    moveState = STATE_ESCAPE;
                    // Zeroing readyDelay cancels any pending idle countdown, so updateAction
                    // cannot overwrite the escape state on a later frame.
                    readyDelay = 0;
                    onRetarget();
                }
            }
        }
        else if (health > maxHealth * 0.6f)
        {
            if (moveState != STATE_ESCAPE)
            {
                if (1 > MathUtils.random(0, 2))
                {
                    moveState = STATE_ESCAPE;
                    readyDelay = 0;
                    onRetarget();
                }
            }
        }
        else if (health > maxHealth * 0.4f)
        {
            if (moveState != STATE_ESCAPE)
            {
                if (1 > MathUtils.random(0, 1))
                {
                    moveState = STATE_ESCAPE;
                    readyDelay = 0;
                    onRetarget();
                }
            }
        }
        else
        {
            if (moveState != STATE_ESCAPE)
            {
                moveState = STATE_ESCAPE;
                readyDelay = 0;
                onRetarget();
            }
        }

        return result;
    }

    @Override
    protected void onRetarget()
    {
        // moving is set before branching; only the wander "stay" branch clears it, which skips the
        // arrival estimate at the end.
        moving = true;
        moveTimer = 0;

        // When state is 3 the target is the stored offset, taken without the Y clamp and without
        // looking at moveState.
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
                // Time is distance over speed on the x axis, for example dx 200 at an x speed of
                // 100 gives 2 seconds; y is used only when dx is exactly zero.
                estimatedArrivalTime = Math.abs(dx / point[0]);
            }
            else
            {
                estimatedArrivalTime = Math.abs(dy / point[1]);
            }

            Logger.info("SHotGirl::findNextPosition() mEsimatedTimeToArriveNextPos = ",
                    estimatedArrivalTime);
            return;
        }

        if (moveState == STATE_WANDER)
        {
            // Half the time the actor stays put, turns around and waits another 2 to 4 seconds.
            if (MathUtils.randomBoolean())
            {
                Logger.info("SHotGirl::findNextPosition() - MOVING_ARROUND I'm stay!!!!!!!!!!");
                moving = false;
                readyDelay = MathUtils.random(2f, 4f);
                setFlippedHorizontal(!isFlippedHorizontal());
            }
            else
            {
                Logger.info("SHotGirl::findNextPosition() - MOVING_ARROUND I move a bit!!!!!!!!!!!!");

                // neu hero qua xa -> tien gan hon
                float dist = getX() - manager.getX();
                // dist is positive when ahead of the manager: far ahead steps back up to 120, far
                // behind steps forward up to 120, otherwise a step of up to 120 either way.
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
        else if (moveState == STATE_APPROACH)
        {
            // Approach aims 240 to 480 ahead on x, near the centre line on y.
            targetX = getX()
                    + MathUtils.random(240, 480)
                    * RGame.SCALE_FACTOR;
            targetY = CharacterActor.centerY
                    + MathUtils.random(-60, 60)
                    * RGame.SCALE_FACTOR;

            if (manager != null)
            {
                float dist = getX() - manager.getX();
                // Falling back to wander recurses only once, because the wander branch never calls
                // onRetarget.
                if (dist > 480 * RGame.SCALE_FACTOR)
                {
                    Logger.info("SBadBoy::findNextPosition() - too far from hero");
                    moveState = STATE_WANDER;
                    onRetarget();
                    return;
                }
            }
        }
        else
        {
            // tim hero ne
            targetX = manager.getX()
                    + MathUtils.random(-120, 120)
                    * RGame.SCALE_FACTOR;
            // Escape aims within 120 of the manager's x, near the centre line on y; it reads
            // manager without a null check.
            targetY = CharacterActor.centerY
                    + MathUtils.random(-60, 60)
                    * RGame.SCALE_FACTOR;

            Logger.info("SHotGirl::findNextPosition() - Nguy hiem qua! tim hero gap!");
        }

        // Keeps targetY between middleY and topY before the travel time is estimated.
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

            Logger.info("SHotGirl::findNextPosition() mEsimatedTimeToArriveNextPos = ",
                    estimatedArrivalTime);
        }
    }

    @Override
    public void setData(GunStats pData)
    {
        super.setData(pData);

        // The vertical speed is half the horizontal one, so the speed from computeEllipsePoint
        // varies with the heading angle.
        maxSpeedX = 100 * RGame.SCALE_FACTOR;
        maxSpeedY = 50 * RGame.SCALE_FACTOR;

        maxHealth = ItemLogic.calcTreasureDamage();
        health = maxHealth;
        initialized = true;
        readyDelay = 0;
        idleTimer3 = 0;
        moveState = STATE_WANDER;
    }

    @Override
    public void updateMoveToTarget(float pSecondsElapsed)
    {
        // Nothing to do while idle or once removable.
        if (!moving || isRemovable())
        {
            return;
        }

        // An estimate of zero means the target was already at the current position, so the actor
        // stops at once.
        if (estimatedArrivalTime <= 0)
        {
            moving = false;
            stopMoving();
            return;
        }
        
        moveTimer += pSecondsElapsed;

        // Only after the expected travel time has passed is the target checked against the
        // blocker.
        if (moveTimer > estimatedArrivalTime)
        {
            // check co vat can o vi tri ke tiep khong
            if (blocker != null)
            {
                float dw = halfWidth * 2f;
                float dh = halfHeight * 2f;
                float[] rect = blocker.getBounds();
                // Overlap test: the target lies within rect[2]+dw of rect[0] on x and within
                // rect[3]+dh of rect[1] on y.
                if (Math.abs(targetX - rect[0]) < rect[2] + dw && Math.abs(targetY - rect[1]) < rect[3] + dh)
                {
                    Logger.info("SHotGirl::moveToNextPos() - there is an obstacle in next pos -> try to avoid!!!");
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
                    
                    Logger.info("SHotGirl::moveToNextPos() mEsimatedTimeToArriveNextPos = ",
                            estimatedArrivalTime);
                    
                    // Restarting moveTimer gives the detour its own full time window.
                    moveTimer = 0;
                    return;
                }
                
            }
        }
        // Timeout: with an estimate of 2 seconds, a new target is chosen after 4 seconds of not
        // arriving.
        if (moveTimer > 2 * estimatedArrivalTime)
        {
            Logger.info("SHotGirl::moveToNextPos() - > 2 * mEsimatedTimeToArriveNextPos -> WTF -> I move to other pos anyway!");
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

        // Velocity is recomputed every frame from the current angle, so the path bends as the
        // actor drifts.
        requestMove(point[0], point[1]);

        float dX = maxSpeedX * 1.5f;
        float dY = maxSpeedY * 1.5f;
        // neu no sap den noi -> kick nhanh
        if (Math.abs(dx) < dX * pSecondsElapsed && Math.abs(dy) < dY * pSecondsElapsed)
        {
            readyDelay = MathUtils.random(2f, 4f);
            moving = false;
            stopMoving();
        }
    }
}
