/* Stand-in for the AndEngine GLES2 engine: the steps a game activity goes through to build the engine and its first scene. */
package org.andengine.ui;

import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;

/**
 * Has none of the reload, pause, resume or destroy callbacks of AndEngine's interface.
 */
public interface IGameInterface
{
	public EngineOptions onCreateEngineOptions();

	public Engine onCreateEngine(EngineOptions pEngineOptions);

	public void onCreateResources(OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception;

	public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback) throws Exception;

	public void onPopulateScene(Scene pScene, OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception;

	public static interface OnCreateResourcesCallback
	{
		public void onCreateResourcesFinished();
	}

	public static interface OnCreateSceneCallback
	{
		public void onCreateSceneFinished(Scene pScene);
	}

	public static interface OnPopulateSceneCallback
	{
		public void onPopulateSceneFinished();
	}
}
