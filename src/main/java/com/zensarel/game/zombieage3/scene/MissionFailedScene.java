/*
 * Full-screen overlay of a blood background and a mission-failed title. It follows the camera
 * every frame and ignores back requests.
 */
package com.zensarel.game.zombieage3.scene;

import android.opengl.GLES20;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.utils.TextureCache;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.sprite.Sprite;

/**
 * Overlay shown when a mission fails.
 */
public class MissionFailedScene extends BaseScene implements SceneEventListener {
    /** VIEWs */

    private Sprite backgroundSprite;

    private RegionSprite titleSprite;

    public MissionFailedScene(int callbackId)
    {
        super(15);
        // Background clearing is off so the scene underneath stays visible through the overlay.
        setBackgroundEnabled(false);

        backgroundSprite = new Sprite(0, 0, RGame.CAMERA_WIDTH, RGame.CAMERA_HEIGHT,
                TextureCache.getRegion("game/bg_blood.png"), RGame.vbo);
        // Standard alpha blending lets the texture's transparency show the game behind it.
        backgroundSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        attachChild(backgroundSprite);

        titleSprite = new RegionSprite(TextureCache.getRegion("t_mission_failed.png"), RGame.vbo);
        attachChild(titleSprite);
    }

    /**
     * not allow user to back
     */
    @Override
    public void back()
    {
        return;
    }

    public MissionFailedScene withStage(int stage)
    {
        return this;
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed)
    {
        Camera camera = RGame.getContext().getCamera();
        // Every frame the scene's top-left corner is set to the camera center minus half the
        // camera size, so the overlay stays fixed on screen while the camera moves; this runs
        // before super so the children update at the new position.
        setPosition(camera.getCenterX() - RGame.CAMERA_WIDTH * 0.5f, camera.getCenterY() - RGame.CAMERA_HEIGHT * 0.5f);

        super.onManagedUpdate(pSecondsElapsed);
    }

}
