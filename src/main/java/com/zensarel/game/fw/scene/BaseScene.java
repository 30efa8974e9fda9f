/*
 * Base for the game's scenes: it enables touch binding, keeps a scene id and a result code, and
 * offers empty lifecycle hooks for subclasses. Showing another scene reports a switch to
 * SceneManager under this scene's id, then tells the controller mapping and the show hooks that
 * this scene is shown. Finally it places this scene under the given one as that scene's child. The
 * overlay helpers add a dimming rectangle over the whole camera.
 */
package com.zensarel.game.fw.scene;

import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.SceneManager;
import app.math.TextureScale;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.util.call.Callback;

public class BaseScene extends Scene {
	public static final float DEFAULT_OVERLAY_ALPHA = 0.5F;
	protected float transitionTime;
	protected int sceneId;
	protected int resultCode;

	public BaseScene(int sceneId) {
		transitionTime = TextureScale.getScale();
		this.sceneId = sceneId;
		setOnSceneTouchListenerBindingOnActionDownEnabled(true);
		setTouchAreaBindingOnActionDownEnabled(true);
		setTouchAreaBindingOnActionMoveEnabled(true);
		// Binding keeps sending move and up events to the area or scene that got the down event,
		// and front-to-back traversal gives touches to the topmost area first.
		setOnAreaTouchTraversalFrontToBack();
	}
	
	public static Rectangle createOverlay(Entity entity) {
		return createOverlayWithAlpha(entity, DEFAULT_OVERLAY_ALPHA);
	}

	public static Rectangle createOverlayWithAlpha(Entity entity, float alpha) {
		// Full camera size and black, with the given alpha; DEFAULT_OVERLAY_ALPHA gives 50
		// percent.
		Rectangle rec = new Rectangle(0, 0, RGame.CAMERA_WIDTH, RGame.CAMERA_HEIGHT, RGame.vbo);
		rec.setColor(0, 0, 0);
		rec.setAlpha(alpha);
		entity.attachChild(rec);
		return rec;
	}

	public void onPrepare(final Callback<Void> callback) {

	}

	public void onShowAnimated(final Callback<Void> callback) {

	}

	public void onHide() {

	}

	public void onShownImmediately() {

	}

	public void onPause() {

	}

	public void onResume() {

	}

	public int getSceneId() {
		return sceneId;
	}

	public BaseScene setResultCode(int resultCode) {
		this.resultCode = resultCode;
		return this;
	}
	
	public int getResultCode() {
		return resultCode;
	}
	
	/**
	 * The scene this one is currently attached under as a child.
	 */
	public Scene getPreviousScene() {
		return mParentScene;
	}

	public void showSceneById(int sceneId) {
		showChildScene(SceneManager.getScene(sceneId), true);
	}
	
	public void showSceneByIdWithCallback(int sceneId, boolean animated, final Callback<Void> callback) {
		attachChildScene(SceneManager.getScene(sceneId), true, animated, callback);
	}
	
	public void showChildScene(final Scene childScene) {
		showChildScene(childScene, true);
	}
	
	public void showChildScene(final Scene childScene, boolean modalDraw) {
		attachChildScene(childScene, modalDraw, false, null);
	}

	public void showChildSceneWithCallback(final Scene childScene, boolean animated, final Callback<Void> callback) {
		attachChildScene(childScene, true, animated, callback);
	}
	
	public void attachChildScene(final Scene childScene, boolean modalDraw, boolean animated, final Callback<Void> callback) {
		SceneManager.notifySceneSwitch(getSceneId());

		notifyShow(animated, callback);

		// The given scene becomes this scene's parent. With AndEngine's argument order of child,
		// modal draw, modal update and modal touch, the parent keeps drawing, stops updating only
		// when modalDraw is false, and always stops taking touches.
		childScene.setChildScene(this, false, !modalDraw, true); 
	}

	@Override
	public void clearChildScene() {
		// Notifies only when a child is actually being cleared.
		if (this.hasChildScene()) {
			SceneManager.notifySceneSwitch(getSceneId());
		}
		super.clearChildScene();
	}

	public void notifyShow(boolean animated, final Callback<Void> callback) {
		ControllerMapManager controller = ControllerMapManager.getInstance();
		if (controller != null) {
			controller.onSceneShow(getSceneId());
		}
		if (animated) {
			// In the animated path the callback is passed on, while the immediate path calls it
			// directly.
			onShowAnimated(callback);
		} else {
			onShownImmediately();
			if (callback != null) {
				callback.onCallback(null);
			}
		}
	}
}
