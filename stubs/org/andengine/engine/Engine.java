/* Stand-in for the AndEngine GLES2 engine: holds the scene, camera, update handlers and managers. It runs no
 * thread: the launcher and the tests call onUpdate(long) to step it and hand it touches. */
package org.andengine.engine;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.controller.ITouchController;
import org.andengine.input.touch.controller.ITouchController.ITouchEventCallback;
import org.andengine.input.touch.controller.MultiTouchController;
import org.andengine.opengl.shader.ShaderProgramManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Engine implements ITouchEventCallback
{
	private final EngineOptions mEngineOptions;
	private final Camera mCamera;
	private Scene mScene;
	private ITouchController mTouchController;
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final ArrayList<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	private final TextureManager mTextureManager = new TextureManager();
	private final ShaderProgramManager mShaderProgramManager = new ShaderProgramManager();

	public Engine(final EngineOptions pEngineOptions)
	{
		this.mEngineOptions = pEngineOptions;
		this.mCamera = pEngineOptions.getCamera();
		this.setTouchController(new MultiTouchController());
	}

	public EngineOptions getEngineOptions()
	{
		return this.mEngineOptions;
	}

	public Camera getCamera()
	{
		return this.mCamera;
	}

	public Scene getScene()
	{
		return this.mScene;
	}

	public void setScene(final Scene pScene)
	{
		this.mScene = pScene;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager()
	{
		return this.mVertexBufferObjectManager;
	}

	public TextureManager getTextureManager()
	{
		return this.mTextureManager;
	}

	public ShaderProgramManager getShaderProgramManager()
	{
		return this.mShaderProgramManager;
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler)
	{
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler)
	{
		this.mUpdateHandlers.remove(pUpdateHandler);
	}

	/** Queues the runnable for the start of the next update step; safe from any thread. */
	public void runOnUpdateThread(final Runnable pRunnable)
	{
		synchronized (this.mUpdateThreadRunnables)
		{
			this.mUpdateThreadRunnables.add(pRunnable);
		}
	}

	/**
	 * One update step: the queued runnables, then the update handlers, the scene and the camera
	 * (with its HUD), each given the elapsed time in seconds.
	 */
	public void onUpdate(final long pNanosecondsElapsed)
	{
		final float secondsElapsed = pNanosecondsElapsed / 1000000000f;

		final ArrayList<Runnable> runnables;
		synchronized (this.mUpdateThreadRunnables)
		{
			runnables = new ArrayList<Runnable>(this.mUpdateThreadRunnables);
			this.mUpdateThreadRunnables.clear();
		}
		for (final Runnable runnable : runnables)
		{
			runnable.run();
		}

		for (final IUpdateHandler updateHandler : new ArrayList<IUpdateHandler>(this.mUpdateHandlers))
		{
			updateHandler.onUpdate(secondsElapsed);
		}

		if (this.mScene != null)
		{
			this.mScene.onUpdate(secondsElapsed);
		}
		this.mCamera.onUpdate(secondsElapsed);
	}

	public void setTouchController(final ITouchController pTouchController)
	{
		this.mTouchController = pTouchController;
		this.mTouchController.setTouchEventCallback(this);
	}

	/** An Android touch on the render surface, in surface pixels. */
	public boolean onTouch(final View pView, final MotionEvent pMotionEvent)
	{
		// Handles every touch; AndEngine's engine drops touches and returns false while it is not
		// running.
		this.mTouchController.onHandleMotionEvent(pMotionEvent);
		return true;
	}

	/** From the touch controller: surface pixels, scaled here to camera coordinates. */
	@Override
	public boolean onTouchEvent(final TouchEvent pSurfaceTouchEvent)
	{
		final Camera camera = this.mCamera;
		// Ignores camera rotation, which AndEngine's Camera applies when it maps a surface touch
		// to the scene.
		pSurfaceTouchEvent.set((pSurfaceTouchEvent.getX() - camera.getSurfaceX()) * camera.getWidth() / camera.getSurfaceWidth(),
				(pSurfaceTouchEvent.getY() - camera.getSurfaceY()) * camera.getHeight() / camera.getSurfaceHeight());
		return this.onCameraTouchEvent(pSurfaceTouchEvent);
	}

	/**
	 * A touch in camera coordinates (0..camera width, 0..camera height): the HUD gets it first, as
	 * it is; if the HUD does not take it, the scene gets it moved by the camera's position.
	 */
	public boolean onCameraTouchEvent(final TouchEvent pCameraTouchEvent)
	{
		final HUD hud = this.mCamera.getHUD();
		if (hud != null && hud.onSceneTouchEvent(pCameraTouchEvent))
		{
			return true;
		}
		if (this.mScene == null)
		{
			return false;
		}
		pCameraTouchEvent.offset(this.mCamera.getXMin(), this.mCamera.getYMin());
		return this.mScene.onSceneTouchEvent(pCameraTouchEvent);
	}
}
