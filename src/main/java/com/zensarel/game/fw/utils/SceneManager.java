/*
 * Keeps every scene in one static list and tracks which one is showing. install must run first,
 * because showing a scene and getHUD both read the engine from the stored game. A switch always
 * runs the old scene's onHide, hands the new scene to the engine, reports its id to the optional
 * listener, and only then calls notifyShow. Lookups are linear scans in registration order, so
 * with duplicate ids or classes the earliest registered scene wins.
 */
package com.zensarel.game.fw.utils;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.scene.BaseScene;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.util.call.Callback;

import app.platform.PlatformListener;

/**
 * The registry of the game's scenes, looked up by id or class. Showing a scene makes it the
 * engine's scene and the current one; every switch is reported to the listener.
 */
public class SceneManager {

	/**
	 * The activity side of the scene flow: scene switches and back navigation, plus the platform
	 * setup and the loading step that RGame runs.
	 */
	public interface SceneListener {
		void onSceneSwitch(int sceneId);

		void onBackToScene(int sceneId);

		void setupPlatform();

		void setupServices();

		PlatformListener getPlatformListener();

		/** Runs off the UI thread, while the loading scene shows the progress. */
		void runLoading(Progressable progress);
	}

	private static RGame game;
	private static SceneListener listener;
	private static final Array<BaseScene> scenes = new Array<BaseScene>();
	private static BaseScene currentScene;

	public static void install(RGame pGame) {
		game = pGame;
		// A second install drops every scene from the earlier run, so the scenes must be
		// registered again after it.
		scenes.clear();
		currentScene = null;
	}

	public static void setListener(SceneListener pListener) {
		listener = pListener;
	}

	public static void registerScene(BaseScene scene) {
		scenes.add(scene);
	}

	/**
	 * Removes by list position, not by scene id. Positions follow registration order and shift
	 * down by one after each removal.
	 */
	public static void unregisterScene(int index) {
		scenes.removeIndex(index);
	}

	/**
	 * Returns the scene of exactly this class, else the first that is an instance of it, else
	 * null.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends BaseScene> T getSceneByClass(Class<T> sceneClass) {
		for (BaseScene scene : scenes) {
			if (scene.getClass() == sceneClass) {
				return (T) scene;
			}
		}
		// This second pass runs only when no exact class match exists. A subclass is therefore
		// returned only when no scene of exactly the asked class is registered.
		for (BaseScene scene : scenes) {
			if (sceneClass.isInstance(scene)) {
				return (T) scene;
			}
		}
		return null;
	}

	/**
	 * Returns the scene with this id, or null.
	 */
	public static BaseScene getScene(int sceneId) {
		for (BaseScene scene : scenes) {
			if (scene.getSceneId() == sceneId) {
				return scene;
			}
		}
		return null;
	}

	public static BaseScene getCurrentScene() {
		return currentScene;
	}

	public static void showScene(BaseScene scene) {
		showSceneWithCallback(scene, false, null);
	}

	public static void showSceneById(int sceneId) {
		showScene(getScene(sceneId));
	}

	public static void showSceneByIdWithCallback(int sceneId, boolean animated, Callback<Void> callback) {
		showSceneWithCallback(getScene(sceneId), animated, callback);
	}

	/**
	 * Runs the hook of the scene being left, makes the scene the engine's scene and the current
	 * one, reports the switch, then lets the scene show itself (animated or at once).
	 */
	public static void showSceneWithCallback(BaseScene scene, boolean animated, Callback<Void> callback) {
		if (currentScene != null) {
			currentScene.onHide();
		}
		// The scene must not be null. An unknown id from showSceneById arrives here as null and
		// throws at getSceneId, after onHide has already run and currentScene has become null.
		currentScene = scene;
		game.getEngine().setScene(scene);
		notifySceneSwitch(scene.getSceneId());
		scene.notifyShow(animated, callback);
	}

	public static void notifySceneSwitch(int sceneId) {
		if (listener != null) {
			listener.onSceneSwitch(sceneId);
		}
	}

	/**
	 * The camera's HUD, created on first use.
	 */
	public static HUD getHUD() {
		Camera camera = game.getEngine().getCamera();
		// The HUD is made on the first call and reused afterwards, so every caller attaches to the
		// same HUD object.
		if (camera.getHUD() == null) {
			camera.setHUD(new HUD());
		}
		return camera.getHUD();
	}
}
