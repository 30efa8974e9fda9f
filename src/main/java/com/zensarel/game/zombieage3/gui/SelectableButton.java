/*
 * A text button that scales up while touched and fires a tap, with a sound, when a touch that
 * began on it is released without leaving its bounds. Touches reach it only after registerTouch
 * adds it to a scene's touch areas. setEnabled(false) or hiding it makes it ignore every event.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.fw.ui.ColoredText;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.SoundManager;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class SelectableButton extends ColoredText {
    public interface OnTapListener {
        void onTap(SelectableButton btn);
    }

    protected boolean enabled = true;
    protected float unselectedScale = 1.0f;
    protected float selectedScale = 1.1f;
    protected boolean pressed;
    protected boolean touchActive;
    protected OnTapListener listener;

    /**
     * Shared by all buttons and used whenever a button's own sound index is negative, which is the
     * -1 the constructors set.
     */
    private static int defaultSoundId;

    private int soundIndex;

    public static void setDefaultSoundId(int defaultSoundId1) {
        SelectableButton.defaultSoundId = defaultSoundId1;
    }

    public void attachAndRegister(IEntity target, Scene scene) {
        attachTo(target);
        registerTouch(scene);
    }

    public void attachTo(IEntity target) {
        target.attachChild(this);
    }

    public OnTapListener getListener() {
        return listener;
    }

    /**
     * Bounds use the scaled size, so a 100-wide button at scale 1.1 counts local x up to 110 as
     * inside.
     */
    protected boolean isOutside(float x, float y) {
        return x < 0 || x > getWidthScaled() || y < 0 || y > getHeightScaled();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void registerTouch(Scene scene) {
        scene.registerTouchArea(this);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setListener(OnTapListener listener) {
        this.listener = listener;
    }

    public void setSoundId(int soundId) {
        this.soundIndex = soundId;
    }

    public void unregisterTouch(Scene scene) {
        scene.unregisterTouchArea(this);
    }

    public SelectableButton(float x, float y, SizedFont font, CharSequence text, VertexBufferObjectManager vbo) {
        super(x, y, font, text, vbo);

        onUnselected();
        touchActive = false;
        soundIndex = -1;
    }

    public SelectableButton(float x, float y, SizedFont font, CharSequence text, int color, VertexBufferObjectManager vbo) {
        super(x, y, font, text, color, vbo);

        onUnselected();
        touchActive = false;
        soundIndex = -1;
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        if (!isVisible() || !enabled) {
            return false;
        }

        if (pSceneTouchEvent.isActionDown()) {
            onSelected();
            pressed = true;
            touchActive = true;
        } else if (pSceneTouchEvent.isActionUp()) {
            if (!touchActive) {
                return false;
            }
            onUnselected();
            if (!pressed) {
                return true;
            }
            // Disarms before the sound and listener, so a repeated up event is ignored.
            touchActive = false;

            if (soundIndex >= 0) {
                SoundManager.playSound(soundIndex);
            } else {
                SoundManager.playSound(defaultSoundId);
            }

            // Notify listener
            if (listener != null) {
                listener.onTap(this);
            } else {
                return false;
            }

        } else if (pSceneTouchEvent.isActionMove()) {
            if (!touchActive) {
                return false;
            }
            if (isOutside(pTouchAreaLocalX, pTouchAreaLocalY)) {
                onUnselected();
                pressed = false;
                touchActive = false;
            } else {
                onSelected();
                pressed = true;
            }
        }
        return true;
    }

    protected void onSelected() {
        this.setScale(selectedScale);
    }

    protected void onUnselected() {
        this.setScale(unselectedScale);
    }

    @Override
    protected void preDraw(GLState pGLState, Camera pCamera) {
        pGLState.enableDither();
        super.preDraw(pGLState, pCamera);
    }
}
