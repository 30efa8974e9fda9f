/* Stand-in for the AndEngine GLES2 engine: what the activity asks of the engine. */
package org.andengine.engine.options;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.resolutionpolicy.IResolutionPolicy;

public class EngineOptions
{
	private final boolean mFullscreen;
	private final ScreenOrientation mScreenOrientation;
	private final IResolutionPolicy mResolutionPolicy;
	private final Camera mCamera;
	private final AudioOptions mAudioOptions = new AudioOptions();
	private final TouchOptions mTouchOptions = new TouchOptions();
	private int mUpdateThreadPriority;

	public EngineOptions(final boolean pFullscreen, final ScreenOrientation pScreenOrientation, final IResolutionPolicy pResolutionPolicy, final Camera pCamera)
	{
		this.mFullscreen = pFullscreen;
		this.mScreenOrientation = pScreenOrientation;
		this.mResolutionPolicy = pResolutionPolicy;
		this.mCamera = pCamera;
	}

	public boolean isFullscreen()
	{
		return this.mFullscreen;
	}

	public ScreenOrientation getScreenOrientation()
	{
		return this.mScreenOrientation;
	}

	public IResolutionPolicy getResolutionPolicy()
	{
		return this.mResolutionPolicy;
	}

	public Camera getCamera()
	{
		return this.mCamera;
	}

	public AudioOptions getAudioOptions()
	{
		return this.mAudioOptions;
	}

	public TouchOptions getTouchOptions()
	{
		return this.mTouchOptions;
	}

	public int getUpdateThreadPriority()
	{
		return this.mUpdateThreadPriority;
	}

	public void setUpdateThreadPriority(final int pUpdateThreadPriority)
	{
		this.mUpdateThreadPriority = pUpdateThreadPriority;
	}
}
