/*
 * Shared backdrop for pause screens: an overlay, a full-width background strip at the top and a
 * foreground strip pinned to the camera's bottom edge. A pause icon is attached to the background
 * for subclasses to place. On every update the scene repositions itself to follow the camera, then
 * ticks its children with the game's frame time.
 */
package com.zensarel.game.zombieage3.scene;

import static com.zensarel.game.fw.activity.RGame.CAMERA_HEIGHT;
import static com.zensarel.game.fw.activity.RGame.CAMERA_WIDTH;
import static com.zensarel.game.fw.activity.RGame.vbo;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.data.GameData;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.sprite.UncoloredSprite;

public class PauseBackgroundScene extends BaseScene {

	protected UncoloredSprite backgroundSprite;
	protected UncoloredSprite foregroundSprite;
	
	protected RegionSprite pauseIconSprite; 
	
	public PauseBackgroundScene(int sceneId) {
		super(sceneId);
		setBackgroundEnabled(false); 

		BaseScene.createOverlay(this);
		
		// The strip is stretched to the camera width but keeps the texture's own height.
		backgroundSprite = new UncoloredSprite(0, 0, CAMERA_WIDTH, TextureCache.getRegion("bg_2.png").getHeight(),
				TextureCache.getRegion("bg_2.png"), vbo);
		attachChild(backgroundSprite);

		foregroundSprite = new UncoloredSprite(0, 0, CAMERA_WIDTH, TextureCache.getRegion("bg_22.png").getHeight(),
				TextureCache.getRegion("bg_22.png"), vbo);
		attachChild(foregroundSprite);
		// This places the strip's bottom edge on the bottom of the camera view.
		foregroundSprite.setPosition(0, CAMERA_HEIGHT - foregroundSprite.getHeight());
		
		pauseIconSprite = new RegionSprite(TextureCache.getRegion("h_gamepaused.png"),
				vbo);
		// The icon is attached to the background strip, so subclasses position it in that strip's
		// coordinates.
		backgroundSprite.attachChild(pauseIconSprite);
	}
	
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		Camera camera = RGame.getContext().getCamera();
		// Subtracting half the camera size from its center puts the scene origin at the camera's
		// top-left corner, so the backdrop follows camera scrolling.
		setPosition(camera.getCenterX() - CAMERA_WIDTH * 0.5f, camera.getCenterY() - CAMERA_HEIGHT*0.5f);
		// ticks with the game's own frame time, not the elapsed time passed in
		super.onManagedUpdate(GameData.deltaTime);
	}

}
