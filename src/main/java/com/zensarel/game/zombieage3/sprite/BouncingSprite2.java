/*
 * Moves a launched sprite along repeated, shrinking bounce arcs until it is handed back to
 * ShellPool. launch sets a random speed, angle, spin and bounce limit, and onManagedUpdate
 * recomputes the position each frame from the time since the last bounce. Each time the sprite
 * passes groundY, it either bounces again at half its speed or, once past maxBounces, is freed to
 * the pool.
 */
package com.zensarel.game.zombieage3.sprite;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.zombieage3.pool.ShellPool;

import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class BouncingSprite2 extends RegionSprite {

    public static final int TYPE_ZERO = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_FIVE = 5;
    public static final int TYPE_SIX = 6;

    private float velocityX;
    private float velocityY;
    private float speed;
    private float launchAngle;

    private float startX;
    private float startY;
    private float groundY;

    private float elapsedTime;
    private int direction;
    private int bounceCount;
    private int maxBounces;
    private float spinSpeed;

    public BouncingSprite2(ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(0, 0, pTextureRegion, pVertexBufferObjectManager);
    }

    /**
     * onManagedUpdate skips all motion and spin while velocityX is zero, so this freezes the
     * sprite in place.
     */
    public void stop() {
        velocityX = 0;
    }

    /**
     * pY is raised by half the height first, so startY and groundY are both measured from that
     * raised point.
     */
    public void launch(float pX, float pY, boolean pIsGoingLeft, float pGroundOffset) {
        pY -= getHeight() / 2f;
        setPosition(pX, pY);
        startX = pX;
        startY = pY;
        setRotation(0);

        direction = pIsGoingLeft ? -1 : 1;

        // speed carries the sign of direction; cosDeg is even and sinDeg is odd, so with direction
        // -1, speed -350 and angle -60 the velocities come out as velocityX -175 and velocityY
        // about 303.
        speed = MathUtils.random(300, 400) * direction * RGame.SCALE_FACTOR;
        launchAngle = MathUtils.random(50, 70) * direction;
        velocityX = speed * MathUtils.cosDeg(launchAngle);
        velocityY = speed * MathUtils.sinDeg(launchAngle);

        groundY = pY + pGroundOffset - getHeight() / 2f;

        spinSpeed = -direction * MathUtils.random(360, 720);
        elapsedTime = 0;
        bounceCount = 0;
        // A value of 2 or 3 gives 3 or 4 landings before the sprite is freed.
        maxBounces = MathUtils.random(2, 3);
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);

        if (velocityX == 0) {
            return;
        }

        setRotation(mRotation + spinSpeed * pSecondsElapsed);

        elapsedTime += pSecondsElapsed;
        // Position comes from the last bounce point and the time since it; the t² term pulls Y
        // downward, so the sprite rises and then falls.
        float newX = startX - velocityX * elapsedTime;
        float newY = startY - velocityY * elapsedTime + 400 * RGame.SCALE_FACTOR * elapsedTime * elapsedTime;
        setPosition(newX, newY);

        if (newY > groundY) {
            setZIndex((int) (groundY + getHeight()));

            bounceCount++;
            if (bounceCount > maxBounces) {
                ShellPool.getInstance().freeShell(this);
            } else {
                // The launch angle is kept while speed halves, e.g. 400, 200, 100, so each arc is
                // smaller.
                speed /= 2;
                velocityX = speed * MathUtils.cosDeg(launchAngle);
                velocityY = speed * MathUtils.sinDeg(launchAngle);
                elapsedTime = 0;

                startX = newX;
                // Restarting at groundY instead of newY drops this frame's overshoot below the
                // ground.
                startY = groundY;
                setY(startY);

                if (bounceCount == 1) {
                    if (MathUtils.randomBoolean()) {
                        SoundManager.playSound(37);
                    } else {
                        SoundManager.playSound(38);
                    }
                }
            }
        }
    }

}
