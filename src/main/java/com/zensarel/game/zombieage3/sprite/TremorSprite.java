/*
 * Shakes a sprite around its resting pose for a set time while a see-through ghost copy trails one
 * jitter step behind. shake saves the rest position on its first call and starts the timer;
 * onManagedUpdate re-jitters every 0.1 s and restores the rest pose when the time is up. attachTo
 * adds both sprites to a parent. Alpha, visibility and update-ignore calls are passed on to the
 * ghost.
 */
package com.zensarel.game.zombieage3.sprite;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class TremorSprite extends Sprite {

    private float originX;
    private float originY;
    private boolean shaking;
    private float shakeDuration;
    private float shakeTime;
    private float jitterTimer;
    private Sprite ghost;

    public TremorSprite(ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(0, 0, pTextureRegion, pVertexBufferObjectManager);
        // The ghost shares the texture region and uses standard alpha blending.
        ghost = new Sprite(0, 0, pTextureRegion, pVertexBufferObjectManager);
        ghost.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        ghost.setAlpha(0.4f);
    }

    /**
     * The ghost is attached first, so in attach order it renders beneath this sprite.
     */
    public void attachTo(IEntity entity) {
        entity.attachChild(ghost);
        entity.attachChild(this);
    }

    /**
     * A time of 0 stops at once and restores the rest pose, and any other value restarts the timer
     * at full length. The origin is saved only when not already shaking, so a repeated call never
     * stores a displaced position as the rest point.
     */
    public void shake(float time) {
        if (time == 0) {
            shaking = false;
            setPosition(originX, originY);
            ghost.setPosition(originX, originY);
            ghost.setRotation(0);
            ghost.setScale(1);
            setRotation(0);
            setScale(1);
        } else {
            if (!shaking) {
                originX = getX();
                originY = getY();
                shaking = true;
            }
            shakeDuration = time;
            shakeTime = 0;
            jitterTimer = 0;
        }
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {

        super.onManagedUpdate(pSecondsElapsed);
        if (shaking) {
            shakeTime += pSecondsElapsed;
            // The shake ends on the first frame past shakeDuration, resetting both sprites.
            if (shakeTime > shakeDuration) {
                shaking = false;
                shakeTime = 0;

                setPosition(originX, originY);
                ghost.setPosition(originX, originY);
                ghost.setPosition(originX, originY);
                ghost.setRotation(0);
                ghost.setScale(1);

                setRotation(0);
                setScale(1);
            } else {
                jitterTimer += pSecondsElapsed;
                // The ghost copies the current pose first, so it shows the previous jitter; then
                // the sprite jumps within 10 scaled px of the origin, with a whole-degree rotation
                // from -3 to 3 and a scale from 1 to 1.2.
                if (jitterTimer > 0.1f) {
                    ghost.setPosition(getX(), getY());
                    ghost.setRotation(getRotation());
                    ghost.setScale(getScaleX());

                    setPosition(originX + MathUtils.random(-10, 10) * RGame.SCALE_FACTOR,
                            originY + MathUtils.random(-10, 10) * RGame.SCALE_FACTOR);

                    setRotation(MathUtils.random(-3, 3));
                    setScale(MathUtils.random(1f, 1.2f));
                    jitterTimer = 0;
                }
            }
        }
    }

    @Override
    public void setAlpha(float pAlpha) {
        super.setAlpha(pAlpha);
        // The ghost keeps 40% of this sprite's alpha, the same ratio the constructor sets.
        ghost.setAlpha(pAlpha * 0.4f);
    }

    @Override
    public void setIgnoreUpdate(boolean pIgnoreUpdate) {
        super.setIgnoreUpdate(pIgnoreUpdate);
        ghost.setIgnoreUpdate(pIgnoreUpdate);
    }

    @Override
    public void setVisible(boolean pVisible) {
        super.setVisible(pVisible);
        ghost.setVisible(pVisible);
    }
}
