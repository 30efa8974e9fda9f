/*
 * Runs a layered animated helicopter that flies into a scene, hovers with a random shake, opens a
 * door marked by a pulsing boundary sprite pair, and flies back out. flyInTo, flyTo and enterScene
 * store a target, then either place the craft at once or move it with a MoveModifier whose finish
 * listener calls openDoor. openDoor scales the marker in and only then sets arrived, which gates
 * collidesWithActor and collidesWithTarget. setMode switches the shaking and engineOn flags that
 * onManagedUpdate reads each frame to jitter the body, emit pooled smoke puffs and play a
 * distance-scaled engine sound. attachTo must be called so the marker sprites join the scene
 * beside the body.
 */
package com.zensarel.game.zombieage3.sprite;

import android.opengl.GLES20;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.actor.CharacterActor;
import com.zensarel.game.zombieage3.actor.GunnerActor;
import com.zensarel.game.zombieage3.actor.Survivor;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.data.MissionWorld;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.multiplayer.MessageDispatcher;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.multiplayer.message.FloatPairFlagMessage;
import com.zensarel.game.zombieage3.pool.TutorialPointer;
import com.zensarel.game.zombieage3.utils.RES;
import callbacks.Callbacks;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuadIn;
import org.andengine.util.modifier.ease.EaseQuadOut;

public class Helicopter extends LayeredAnimatedSprite
{
    /**
     * Starts true; cleared by reset2 or an instant flyInTo, and set again by enterScene, flyInTo
     * and leave. It stays true after an animated landing.
     */
    private boolean busy = true;
    /**
     * One buffer is shared by computeBounds and getHitBounds and returned by reference, so each
     * call overwrites the values a caller got from the previous one.
     */
    private float[] bounds = new float[4];
    /**
     * Picks the "mc<animIndex+1>_" texture prefix in getTextureRegion; applyAnimData sets it from
     * the gun id, and 0 gives "mc1_".
     */
    private int animIndex = 0;
    /**
     * Keys in this list keep their plain name when textures are resolved.
     */
    private String[] partNames = new String[] { "h_body2", "h_pilot", "h_body1",
            "h_door", "h_wing4", "h_wing3", "h_wing2", "h_wing1" };

    /**
     * Slots 0 and 1 offset the hit centre from the position, 2 and 3 are the extents, and 4 is the
     * x shift used while flipped; setFlippedHorizontal reads slot 4, so any replacement array
     * needs at least five entries.
     */
    private float[] hitOffsets = new float[] { 0f, 0f, 95 * RGame.SCALE_FACTOR, 30 * RGame.SCALE_FACTOR, 0f };

    /**
     * While true, onManagedUpdate jitters the body and spawns smoke, and setPosition stops
     * dragging the boundary along, so the jitter never moves the marker.
     */
    private boolean shaking;
    /**
     * Rest point for the shake; when not in transit, each frame's jitter is clamped to within 5
     * units of it.
     */
    private float anchorX;
    private float anchorY;
    private float shakeRange;
    /**
     * Accumulates shake time; a puff is emitted once it passes 0.15 s, then it restarts at zero.
     */
    private float spawnTimer;
    /**
     * New puffs are attached to the centre entity when created, so freed ones stay attached,
     * hidden and frozen until obtained again.
     */
    private Pool<Sprite> smokePool;
    /**
     * Puffs currently animating, kept so clearSmoke can return them early.
     */
    private Array<Sprite> activeSmoke;
    /**
     * While true, the shake is not clamped to the anchor; setVisible sets it in both directions.
     */
    private boolean inTransit;
    private boolean engineOn;
    private int mode;
    private static final int MODE_NONE = 0;
    private static final int MODE_TRANSIT = 1;
    /**
     * Door marker that is scaled in, pulsed and hit-tested; its overrides copy every position and
     * scale change onto boundaryAlt, so the two always move together.
     */
    private Sprite boundary;
    private Sprite boundaryAlt;
    /**
     * Time since the engine sound last played; it is replayed every 0.9 s.
     */
    private float engineSoundTimer;
    /**
     * Becomes true only after the door scale-in finishes, and false again when leave's shrink ends
     * or setMode/reset2 run; both collision checks return false without it.
     */
    private boolean arrived;
    /**
     * hitOffsets[4] while flipped, otherwise 0; added to the marker x and to both hit boxes.
     */
    private float flipOffset;

    public void onMoveStep(float x, float y)
    {
    }

    /**
     * Hides both markers and stops their pulse, and clears busy, shaking and arrived; position,
     * mode and engineOn are left unchanged.
     */
    public void reset2()
    {
        boundary.clearEntityModifiers();
        boundary.setVisible(false);
        boundaryAlt.setVisible(false);
        busy = false;
        shaking = false;
        arrived = false;
    }

    public boolean isReady()
    {
        return ready;
    }

    public boolean isBusy()
    {
        return busy;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setReady(boolean ready)
    {
        this.ready = ready;
    }

    /**
     * ready and active are only stored and returned by their accessors; nothing in this class acts
     * on them.
     */
    private boolean ready;

    private boolean active;

    public void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * Captures the current position as the anchor, so the clamp in onManagedUpdate centres the
     * jitter where the shake began.
     */
    private void startShake(float amount)
    {
        shaking = true;
        shakeRange = amount;
        anchorX = getX();
        anchorY = getY();
    }

    /**
     * MODE_NONE stops the engine animation, sound and shake; MODE_TRANSIT starts them with a
     * 1-unit shake and resets the sound timer, so the first engine sound plays 0.9 s later. Any
     * other value only stores the mode. Every call clears arrived, which disables collisions until
     * the door opens again.
     */
    public void setMode(int mode)
    {
        this.mode = mode;

        if (mode == MODE_NONE)
        {
            getAnimation("BODY").play("engine_off");
            engineOn = false;
            shaking = false;
        }
        else if (mode == MODE_TRANSIT)
        {
            getAnimation("BODY").play("engine_on1");
            startShake(1f);
            engineOn = true;
            engineSoundTimer = 0f;
        }

        arrived = false;
    }

    /**
     * Smoke puffs are parented to center; the two markers stay detached until attachTo is called.
     */
    public Helicopter(SortingSprite s, IEntity parent, IEntity center)
    {
        super(s);

        boundary = new Sprite(-500 * RGame.SCALE_FACTOR, -500
                * RGame.SCALE_FACTOR, TextureCache
                .getRegion("item_boundary.png"), RGame.vbo)
        {
            /* 
             * Keep the second boundary sprite in sync with this one.
             */
            @Override
            public void setAlpha(float pAlpha)
            {
                super.setAlpha(pAlpha);
                boundaryAlt.setAlpha(pAlpha);
            }

            @Override
            public void setPosition(float pX, float pY)
            {
                super.setPosition(pX, pY);
                boundaryAlt.setPosition(pX, pY);
            }

            @Override
            public void setScale(float pScale)
            {
                super.setScale(pScale);
                boundaryAlt.setScale(pScale);
            }

            @Override
            public void setScaleCenter(float pScaleCenterX, float pScaleCenterY)
            {
                super.setScaleCenter(pScaleCenterX, pScaleCenterY);
                boundaryAlt.setScaleCenter(pScaleCenterX, pScaleCenterY);
            }

            @Override
            public void setScaleCenterX(float pScaleCenterX)
            {
                super.setScaleCenterX(pScaleCenterX);
                boundaryAlt.setScaleCenterX(pScaleCenterX);
            }

            @Override
            public void setScaleCenterY(float pScaleCenterY)
            {
                super.setScaleCenterY(pScaleCenterY);
                boundaryAlt.setScaleCenterY(pScaleCenterY);
            }

            @Override
            public void setX(float pX)
            {
                super.setX(pX);
                boundaryAlt.setX(pX);
            }

            @Override
            public void setY(float pY)
            {
                super.setY(pY);
                boundaryAlt.setY(pY);
            }

            @Override
            public void setScale(float pScaleX, float pScaleY)
            {
                super.setScale(pScaleX, pScaleY);
                boundaryAlt.setScale(pScaleX, pScaleY);
            }
        };

        boundaryAlt = new Sprite(-500, -500, TextureCache
                .getRegion("item_boundary1.png"), RGame.vbo);

        // boundaryAlt gets a fixed z index of 2, while the main marker's z index is recomputed in
        // openDoor from its y.
        boundaryAlt.setZIndex(2);

        // Each new puff uses standard alpha blending and z index 100 so it draws above the other
        // children of the centre entity.
        smokePool = new Pool<Sprite>()
        {
            @Override
            protected Sprite newObject()
            {
                Sprite smoke = new Sprite(0f, 0f, TextureCache
                        .getRegion("helicopter_6.png"), RGame.vbo);
                smoke.setBlendFunction(GLES20.GL_SRC_ALPHA,
                        GLES20.GL_ONE_MINUS_SRC_ALPHA);
                center.attachChild(smoke);
                smoke.setZIndex(100);
                return smoke;
            }
        };

        activeSmoke = new Array<Sprite>();

        arrived = false;
    }

    /**
     * Places the marker centred on targetX (plus flipOffset) with its top at targetY minus 90% of
     * its height, so only its lower tenth extends below the target. It then grows horizontally
     * from 0 to 0.85 over 0.25 s, shows the pointer arrow, sets arrived and starts an endless
     * pulse.
     */
    private void openDoor()
    {
        boundary.setPosition(targetX - boundary.getWidth() * 0.5f + flipOffset,
                targetY - boundary.getHeight() * 0.9f);
        boundary.setVisible(true);
        boundaryAlt.setVisible(true);

        // The scale centre is the marker's horizontal middle at 125 scaled units down, so the
        // zero-to-0.85 x scale opens outward from the middle.
        boundary.setScaleCenter(boundary.getWidth() * 0.5f, 125
                * RGame.SCALE_FACTOR);
        boundary.setScaleX(0f);

        boundary.setScaleCenter(boundary.getWidth() * 0.5f, 125
                * RGame.SCALE_FACTOR);
        boundary.setScaleX(0f);
        // X goes from 0 to 0.85 while y stays at 0.85, so the marker ends at the same size the
        // pulse starts from.
        boundary.registerEntityModifier(new ScaleModifier(0.25f, 0f, 0.85f,
                0.85f, 0.85f, new IEntityModifier.IEntityModifierListener()
                {

                    @Override
                    public void onModifierStarted(
                            IModifier<IEntity> pModifier, IEntity pItem)
                    {
                    }

                    @Override
                    public void onModifierFinished(
                            IModifier<IEntity> pModifier, IEntity pItem)
                    {
                        // The plain arrow is shown when the tutorial is done and either the
                        // handler mode is not 3 or the mission index is at least 15; otherwise
                        // tutorial text entry 5 is shown as well, and its completion opens the
                        // dialog.
                        if (GameData.getInstance().isTutorialDone()
                                && (MissionManager
                                        .getInstance().getCurrentHandler()
                                        .getMode() != 3 || MissionWorld
                                        .getInstance().getCurrentMission().getIndex() >= 15))
                        {
                            TutorialPointer
                                    .getInstance()
                                    .getArrowSprite()
                                    .setZIndex(boundary.getZIndex());
                            // Centres the arrow over the marker and places it so its bottom sits
                            // 50 scaled units above the marker's bottom edge; the arrow's z index
                            // was set to the marker's so both sort together.
                            TutorialPointer
                                    .getInstance()
                                    .showArrowAt(
                                            false,
                                            90,
                                            false,
                                            boundary.getX()
                                                    + boundary.getWidth() / 2
                                                    - TutorialPointer
                                                            .getInstance()
                                                            .getArrowWidth()
                                                    / 2,
                                            boundary.getY()
                                                    + boundary.getHeight()
                                                    - TutorialPointer
                                                            .getInstance()
                                                            .getArrowHeight()
                                                    - 50 * RGame.SCALE_FACTOR,
                                            boundary.getParent());
                        }
                        else
                        {
                            TutorialPointer
                                    .getInstance()
                                    .getArrowSprite()
                                    .setZIndex(boundary.getZIndex());
                            TutorialPointer
                                    .getInstance()
                                    .showTextOffset(
                                            true,
                                            1,
                                            RES.tutorial_text_part2[5],
                                            TutorialPointer.getInstance()
                                                    .getHintGui(),
                                            4,
                                            new TutorialPointer.Callback2()
                                            {

                                                @Override
                                                public void onFinished()
                                                {
                                                    TutorialPointer
                                                            .getInstance()
                                                            .showDialog(true);

                                                }
                                            });
                            TutorialPointer
                                    .getInstance()
                                    .showArrowAt(
                                            false,
                                            90,
                                            false,
                                            boundary.getX()
                                                    + boundary.getWidth() / 2
                                                    - TutorialPointer
                                                            .getInstance()
                                                            .getArrowWidth()
                                                    / 2,
                                            boundary.getY()
                                                    + boundary.getHeight()
                                                    - TutorialPointer
                                                            .getInstance()
                                                            .getArrowHeight()
                                                    - 50 * RGame.SCALE_FACTOR,
                                            boundary.getParent());
                        }

                        // Handler mode 3 disables the hint GUI controls in either branch.
                        if (MissionManager.getInstance().getCurrentHandler()
                                .getMode() == 3)
                        {
                            TutorialPointer.getInstance().getHintGui()
                                    .setControlsEnabled(false);
                        }

                        // arrived is set here, after the scale-in, so collisions cannot fire while
                        // the door is still opening.
                        arrived = true;
                        // Endless pulse: 0.85 to 1 in 0.4 s eased out, then back in 0.6 s eased
                        // in, one cycle per second.
                        boundary.registerEntityModifier(new LoopEntityModifier(
                                new SequenceEntityModifier(
                                        new ScaleModifier(0.4f, 0.85f, 1f,
                                                0.85f, 1f, EaseQuadOut
                                                        .getInstance()),
                                        new ScaleModifier(0.6f, 1f, 0.85f,
                                                1f, 0.85f, EaseQuadIn
                                                        .getInstance()))));

                    }
                }, EaseQuadOut.getInstance()));

        // Runs when openDoor is called, not when the animation ends, so enemy spawning resumes 3 s
        // after the door starts to open.
        if (GameData.getInstance().isTutorialDone())
        {
            MissionManager.getInstance().getCurrentHandler().enableSpawnAfter(3f);
        }

        // The z index follows the marker y just set plus 130 scaled units, so the marker
        // depth-sorts near the landing point rather than at its top edge.
        boundary.setZIndex((int) (boundary.getY() + 130 * RGame.SCALE_FACTOR));
    }

    /**
     * Descends straight down from the current y to 130 scaled units over 2 s with no easing, then
     * opens the door at the target stored by the last flyInTo and notifies the callback with null.
     */
    public void enterScene(final Callbacks.Receiver callback)
    {
        setMode(MODE_TRANSIT);
        busy = true;
        inTransit = true;
        clearEntityModifiers();

        registerEntityModifier(new MoveModifier(2f, mX, mX, getY(), 130
                * RGame.SCALE_FACTOR, new IEntityModifier.IEntityModifierListener()
        {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                    IEntity pItem)
            {
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                    IEntity pItem)
            {
                getAnimation("BODY").transitionFrom("engine_on", "door_open",
                        0, -1);
                openDoor();
                if (callback != null)
                {
                    callback.onData(null);
                }
                inTransit = false;
                // The anchor y is the exact end height, not getY, because the shake keeps running
                // during descent and may have offset the body.
                anchorX = getX();
                anchorY = 130 * RGame.SCALE_FACTOR;
            }
        }));
    }

    /**
     * Walks backward because removeValue shrinks the array; each puff is hidden and frozen, so its
     * fade listener cannot fire, and then returned to the pool.
     */
    public void clearSmoke()
    {
        for (int i = activeSmoke.size - 1; i >= 0; i--)
        {
            Sprite smoke = activeSmoke.get(i);
            smoke.setVisible(false);
            smoke.setIgnoreUpdate(true);
            activeSmoke.removeValue(smoke, true);
            smokePool.free(smoke);
        }
    }

    /**
     * Returns [left x, top y, hitOffsets[2], hitOffsets[3]]; with default offsets at scale 1 and
     * position (200, 100) this gives [200, 100, 95, 30].
     */
    public float[] computeBounds()
    {
        bounds[0] = hitOffsets[0] + mX + flipOffset;
        bounds[1] = hitOffsets[1] + mY;
        bounds[2] = hitOffsets[2];
        bounds[3] = hitOffsets[3];
        return bounds;
    }

    private float targetX;
    private float targetY;

    /**
     * Animated arrival that opens the door on landing.
     */
    public void flyTo(float x, float y)
    {
        flyInTo(x, y, true, true);
    }

    /**
     * When the multiplayer target flag is 1, the same four arguments go out as message type 23
     * before local handling. t chooses between an animated flight and an instant placement;
     * isOpenDoor decides whether openDoor runs.
     */
    public void flyInTo(float x, float y, boolean t, boolean isOpenDoor)
    {
        if (MultiplayerConstants.sendTarget == 1)
        {
            FloatPairFlagMessage message = (FloatPairFlagMessage) MessageDispatcher
                    .getInstance().createMessage((byte) 23);
            message.setValues(x, y, t, isOpenDoor);
            MessageDispatcher.getInstance().sendMessage(message);
        }

        targetX = x;
        targetY = y;
        busy = true;
        // setVisible(true) also cancels running modifiers, shows the markers and sets inTransit;
        // the next lines hide the markers again until the door opens.
        setVisible(true);
        boundary.setVisible(false);
        boundaryAlt.setVisible(false);
        boundary.clearEntityModifiers();
        // Shaking is cleared so the setPosition calls below still move the marker;
        // setMode(MODE_TRANSIT) turns the shake back on.
        shaking = false;

        // Instant branch: the craft sits at (x, y) with z index y and the engine off, and it is
        // immediately not busy.
        if (!t)
        {
            setZIndex((int) y);
            setPosition(x, y);
            setMode(MODE_NONE);

            if (isOpenDoor)
                openDoor();

            busy = false;
            inTransit = false;
            anchorX = getX();
            anchorY = getY();
            return;
        }

        // Starts just above the top of the world, y equal to minus its own height, at the same x
        // as the target.
        setPosition(x, -getHeight());
        // During flight the z index is fixed at 260 scaled units, so it sorts as one layer
        // regardless of height.
        setZIndex((int) (260 * RGame.SCALE_FACTOR));
        setMode(MODE_TRANSIT);
        inTransit = true;

        // Eases out over 3 s to 130 scaled units above the target; for example, targetY 500 at
        // scale 1 ends at y 370.
        registerEntityModifier(new MoveModifier(3f, mX, mX, mY, targetY
                - 130 * RGame.SCALE_FACTOR, new IEntityModifier.IEntityModifierListener()
        {

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                    IEntity pItem)
            {
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                    IEntity pItem)
            {
                if (isOpenDoor)
                    openDoor();

                inTransit = false;
                anchorX = getX();
                anchorY = getY();
                getAnimation("BODY").transitionFrom("engine_on", "door_open",
                        0, -1);
            }
        }, EaseQuadOut.getInstance()));
    }

    public float getTargetX()
    {
        return targetX;
    }

    public float getTargetY()
    {
        return targetY;
    }

    /**
     * Each axis moves by a random amount in [0, shakeRange) with a random sign, added to the
     * current position. The shake is a random walk that only the ±5 clamp holds in place after
     * landing. The engine block runs independently of the shake.
     */
    @Override
    protected void onManagedUpdate(float pSecondsElapsed)
    {
        super.onManagedUpdate(pSecondsElapsed);
        if (shaking)
        {
            double value = Math.random();
            int sign1 = value < 0.5 ? -1 : 1;
            value = Math.random();
            int sign2 = value < 0.5 ? -1 : 1;
            float x = (float) (getX() + Math.random() * shakeRange * sign1);
            float y = (float) (getY() + Math.random() * shakeRange * sign2);

            if (!inTransit)
            {
                x = Math.min(Math.max(x, anchorX - 5), anchorX + 5);
                y = Math.min(Math.max(y, anchorY - 5), anchorY + 5);
            }

            setPosition(x, y);
            spawnTimer += pSecondsElapsed;

            if (spawnTimer > 0.15f)
            {
                spawnTimer = 0f;
                final Sprite smoke = smokePool.obtain();
                activeSmoke.add(smoke);
                smoke.setVisible(true);
                smoke.setIgnoreUpdate(false);
                smoke.clearEntityModifiers();
                smoke.setAlpha(1f);

                // Vertical distance to the target in unscaled units, clamped to 100..400; a closer
                // craft gives bigger, longer puffs.
                float height = (targetY - mY) / RGame.SCALE_FACTOR;

                if (height > 400)
                {
                    height = 400;
                }
                else if (height < 100)
                {
                    height = 100;
                }

                // At height 400 the puff grows from 0.05–0.1 to 0.4–0.8; at height 100 the start
                // gains 0.15 and the end gains 1.5, giving 0.2–0.25 to 1.9–2.3.
                float startStrength = MathUtils.random(0.05f, 0.1f);
                startStrength += (400 - height) / 2000f;
                float endStrength = MathUtils.random(0.4f, 0.8f);
                endStrength += (400 - height) / 200f;

                // Duration scales with the growth: start 0.075 and end 0.6 give 0.0525 s, while
                // start 0.225 and end 2.1 give 0.1875 s.
                float duration = (endStrength - startStrength) / 10f;

                // Centred on the target, with x jitter of up to ±10 scaled units and y jitter of
                // ±5 unscaled units.
                smoke.setPosition(targetX - smoke.getWidth() * 0.5f
                        + MathUtils.random(-10, 10) * RGame.SCALE_FACTOR,
                        targetY - smoke.getHeight() * 0.5f
                                + MathUtils.random(-5, 5));
                // Scale and fade run for the same time; the fade ends at a random alpha of 0 to
                // 0.2, and its finish returns the puff to the pool.
                smoke.registerEntityModifier(new ParallelEntityModifier(
                        new ScaleModifier(duration, startStrength, endStrength,
                                EaseQuadOut.getInstance()),
                        new AlphaModifier(duration, 1f, MathUtils.random(0f,
                                0.2f), new IEntityModifier.IEntityModifierListener()
                        {
                            @Override
                            public void onModifierStarted(
                                    IModifier<IEntity> pModifier, IEntity pItem)
                            {

                            }

                            @Override
                            public void onModifierFinished(
                                    IModifier<IEntity> pModifier, IEntity pItem)
                            {

                                smoke.setVisible(false);
                                smoke.setIgnoreUpdate(true);
                                activeSmoke.removeValue(smoke, true);
                                smokePool.free(smoke);
                            }
                        }, EaseQuadOut.getInstance())));
            }
        }

        if (engineOn)
        {
            // The same clamped height sets the volume: 400 gives 0, 250 gives 0.5, and 100 gives
            // 1.
            float height = (targetY - mY) / RGame.SCALE_FACTOR;

            if (height > 400)
            {
                height = 400;
            }
            else if (height < 100)
            {
                height = 100;
            }

            SoundManager.setSoundVolume(16,
                    (400 - height) / 300f);

            engineSoundTimer += pSecondsElapsed;

            // Sound 16 replays every 0.9 s while the engine is on.
            if (engineSoundTimer >= 0.9f)
            {
                engineSoundTimer = 0f;
                SoundManager.playSound(16);
            }
        }
    }

    /**
     * Stores the array itself; flipOffset keeps its old value until setFlippedHorizontal is called
     * again.
     */
    public void setHitOffsets(float[] s)
    {
        hitOffsets = s;
    }

    @Override
    public void setFlippedHorizontal(boolean pFlippedHorizontal)
    {
        // flipOffset is updated before the superclass flip so that later position and bounds
        // calculations use the new side.
        if (pFlippedHorizontal)
        {
            flipOffset = hitOffsets[4];
        }
        else
        {
            flipOffset = 0f;
        }

        super.setFlippedHorizontal(pFlippedHorizontal);
    }

    @Override
    public void setPosition(float pX, float pY)
    {
        // The marker follows only when not shaking: it is centred on pX plus flipOffset and sits
        // 30% of its height below pY.
        if (!shaking)
            boundary.setPosition(pX - boundary.getWidth() * 0.5f + flipOffset,
                    boundary.getHeight() * 0.3f + pY);
        super.setPosition(pX, pY);
    }

    @Override
    public void setVisible(boolean pVisible)
    {
        // Markers follow the body's visibility, and inTransit becomes true either way. Showing
        // cancels any flight in progress, and hiding parks the body at (-500, -500).
        super.setVisible(pVisible);
        boundary.setVisible(pVisible);
        boundaryAlt.setVisible(pVisible);
        inTransit = true;

        if (pVisible)
        {
            clearEntityModifiers();
        }
        else
        {
            setPosition(-500, -500);
        }
    }

    @Override
    public void setZIndex(int pZIndex)
    {
        super.setZIndex(pZIndex);
    }

    /**
     * Adds the body and both markers to the same parent, so they share its z sorting.
     */
    public void attachTo(IEntity entity)
    {
        entity.attachChild(this);
        entity.attachChild(boundary);
        entity.attachChild(boundaryAlt);
    }

    // Keys outside the shared part lists get the variant prefix
    @Override
    protected ITextureRegion getTextureRegion(String key)
    {
        // Keys starting with "w" also keep their plain name; any other unlisted key with animIndex
        // 2, such as "k", becomes "mc3_k".
        if (LayeredAnimatedSprite.findNameIndex(key, CharacterActor.ALL_PARTS) == -1
                && LayeredAnimatedSprite.findNameIndex(key, partNames) == -1
                && !key.startsWith("w"))
        {
            return super.getTextureRegion("mc" + (animIndex + 1) + "_" + key);
        }
        else
        {
            return super.getTextureRegion(key);
        }
    }

    @Override
    protected ITextureRegion loadTextureRegion(String key)
    {
        // Uses the same naming rule as getTextureRegion so loading and lookup resolve identical
        // names.
        if (LayeredAnimatedSprite.findNameIndex(key, CharacterActor.ALL_PARTS) == -1
                && LayeredAnimatedSprite.findNameIndex(key, partNames) == -1
                && !key.startsWith("w"))
        {
            return super.loadTextureRegion("mc" + (animIndex + 1) + "_" + key);
        }
        else
        {
            return super.loadTextureRegion(key);
        }
    }

    public float[] getHitBounds()
    {
        // bounds in order: left, right, min y, max y
        bounds[0] = hitOffsets[0] + mX - hitOffsets[2] + flipOffset;
        // With default offsets at scale 1 and position (200, 100): left 105, right 295, min y 70,
        // max y 130.
        bounds[1] = hitOffsets[0] + mX + hitOffsets[2] + flipOffset;
        bounds[2] = hitOffsets[1] + mY - hitOffsets[3];
        bounds[3] = hitOffsets[1] + mY + hitOffsets[3];
        return bounds;
    }

    /**
     * animIndex is set before initFromData so that texture lookups during initialisation use the
     * gun's "mc" prefix. Without a gun, the index stays 0 and no sprite is toggled.
     */
    public void applyAnimData(SimpleSprite x, Gun gun)
    {
        animIndex = 0;

        if (gun != null)
        {
            animIndex = gun.getId();
        }

        super.initFromData(x, null);

        if (gun != null)
        {
            Gun copy = (Gun) gun.copy();

            Logger.error("SHelicopter::changeAnimData", copy, gun);

            String[] names = copy.getSounds();

            int index = 0;

            // Each name from getSounds is resolved to its sprite index and written back with its
            // position into the copy.
            for (int i = 0; i < names.length; i++)
            {
                index = indexOfSprite(names[i]);
                copy.setAmmoCount(names[i], index, i);
            }

            int[] _sprites = copy.getAmmoCounts();

            // Sprites listed in getAmmoCounts are switched off first and those in getTalentValues
            // switched on after, so an index in both lists ends active; -1 entries and missing
            // sprites are skipped.
            for (int i = 0; i < _sprites.length; i++)
            {
                if (_sprites[i] != -1 && sprites.get(_sprites[i]) != null)
                {
                    sprites.get(_sprites[i]).active = false;
                }
            }

            int[] _sprites2 = copy.getTalentValues();

            for (int i = 0; i < _sprites2.length; i++)
            {
                if (_sprites2[i] != -1 && sprites.get(_sprites2[i]) != null)
                {
                    sprites.get(_sprites2[i]).active = true;
                }
            }
        }
    }

    /**
     * Tests an axis-aligned overlap between the actor's [left, right, minY, maxY] and a strip
     * inset 40 scaled units from each side of the marker, 115 to 135 scaled units below its top.
     * Touching edges count as a hit. At scale 1, with the marker at x 100 and width 200, the strip
     * spans x 140..260.
     */
    public boolean collidesWithActor(GunnerActor actor)
    {
        if (boundary.isVisible() && arrived)
        {
            float[] bounds = actor.getBounds();
            float left = boundary.getX() + 40 * RGame.SCALE_FACTOR;
            float right = boundary.getX() + boundary.getWidth() - 40
                    * RGame.SCALE_FACTOR;

            float down = boundary.getY() + 115 * RGame.SCALE_FACTOR;
            float top = boundary.getY() + 135 * RGame.SCALE_FACTOR;

            if (left > bounds[1] || right < bounds[0] || down > bounds[3]
                    || top < bounds[2])
            {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * The same overlap test as collidesWithActor, applied to a survivor's bounds.
     */
    public boolean collidesWithTarget(Survivor target)
    {
        if (boundary.isVisible() && arrived)
        {
            float[] bounds = target.getBounds();
            float left = boundary.getX() + 40 * RGame.SCALE_FACTOR;
            float right = boundary.getX() + boundary.getWidth() - 40
                    * RGame.SCALE_FACTOR;

            float down = boundary.getY() + 115 * RGame.SCALE_FACTOR;
            float top = boundary.getY() + 135 * RGame.SCALE_FACTOR;

            if (left > bounds[1] || right < bounds[0] || down > bounds[3]
                    || top < bounds[2])
            {
                return false;
            }

            return true;
        }

        return false;
    }

    public void hideAndReset()
    {
        // setVisible(false) parks the body off-screen, then any modifiers still running are
        // dropped.
        setVisible(false);
        clearEntityModifiers();
    }

    public void leave(final Callbacks.Receiver callback)
    {
        // Flag 7 is cleared only while the tutorial is not done. The pointer is hidden either way.
        if (!GameData.getInstance().isTutorialDone())
        {
            GameData.getInstance().getPlayerStats().setSlotEnabled(7, false);
            // The first-run tutorial ends here; the saved state keeps it done on later runs.
            GameData.getInstance().getPlayerProfile().getProgressSaver().setTutorialState(1);
            TutorialPointer.getInstance().hide();
        }
        else
        {
            TutorialPointer.getInstance().hide();
        }

        // The door-close animation starts at once; the marker shrinks in parallel.
        getAnimation("BODY").transitionFrom("engine_on2", "door_close",
                0, -1);

        inTransit = true;
        busy = true;

        clearEntityModifiers();
        boundary.clearEntityModifiers();
        // The marker collapses horizontally from 1 to 0 over 0.2 s; arrived stays true until this
        // ends, so collisions can still register during the shrink.
        boundary.registerEntityModifier(new ScaleModifier(0.2f, 1f, 0f, 1f,
                1f, new IEntityModifier.IEntityModifierListener()
                {

                    @Override
                    public void onModifierStarted(
                            IModifier<IEntity> pModifier, IEntity pItem)
                    {
                    }

                    @Override
                    public void onModifierFinished(
                            IModifier<IEntity> pModifier, IEntity pItem)
                    {
                        boundary.setVisible(false);
                        boundaryAlt.setVisible(false);
                        arrived = false;
                    }
                }, EaseQuadIn.getInstance()));

        // After a 0.25 s pause the craft rises straight up for 1.75 s until its bottom is at the
        // top edge of the camera, then hides and calls back with null.
        registerEntityModifier(new SequenceEntityModifier(new DelayModifier(
                0.25f), new MoveModifier(1.75f, mX, mX, getY(), RGame
                .getContext().getCamera().getCenterY()
                - RGame.CAMERA_HALF_HEIGHT - getHeight(),
                new IEntityModifier.IEntityModifierListener()
                {
                    @Override
                    public void onModifierStarted(
                            IModifier<IEntity> pModifier, IEntity pItem)
                    {
                    }

                    @Override
                    public void onModifierFinished(
                            IModifier<IEntity> pModifier, IEntity pItem)
                    {
                        setVisible(false);
                        if (callback != null)
                        {
                            callback.onData(null);
                        }
                    }
                }, EaseQuadIn.getInstance())));
    }
}
