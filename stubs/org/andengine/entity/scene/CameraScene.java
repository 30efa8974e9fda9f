/* Stand-in for the AndEngine GLES2 engine: a scene laid out in camera coordinates (it stays put when the camera moves). */
package org.andengine.entity.scene;

import org.andengine.engine.camera.Camera;
import org.andengine.input.touch.TouchEvent;

public class CameraScene extends Scene
{
	protected Camera mCamera;

	public CameraScene()
	{
		this(null);
	}

	public CameraScene(final Camera pCamera)
	{
		this.mCamera = pCamera;
	}

	/** The count is not used (the engine draws no layers). */
	public CameraScene(final int pLayerCount, final Camera pCamera)
	{
		this(pCamera);
	}

	public Camera getCamera()
	{
		return this.mCamera;
	}

	public void setCamera(final Camera pCamera)
	{
		this.mCamera = pCamera;
	}

	/** Takes a touch in scene coordinates and hands it on in camera coordinates (restored afterwards). */
	@Override
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent)
	{
		// Here a null camera passes the touch on unchanged, where AndEngine returns false.
		if (this.mCamera == null)
		{
			return super.onSceneTouchEvent(pSceneTouchEvent);
		}
		final float offsetX = this.mCamera.getXMin();
		final float offsetY = this.mCamera.getYMin();
		pSceneTouchEvent.offset(-offsetX, -offsetY);
		try
		{
			return super.onSceneTouchEvent(pSceneTouchEvent);
		}
		finally
		{
			pSceneTouchEvent.offset(offsetX, offsetY);
		}
	}
}
