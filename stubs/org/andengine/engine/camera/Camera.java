/* Stand-in for the AndEngine GLES2 engine: the visible rectangle of the scene, the surface it is shown on, and its HUD. */
package org.andengine.engine.camera;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.opengl.util.GLState;

public class Camera
{
	private float mXMin;
	private float mXMax;
	private float mYMin;
	private float mYMax;
	private int mSurfaceX;
	private int mSurfaceY;
	private int mSurfaceWidth;
	private int mSurfaceHeight;
	private HUD mHUD;

	public Camera(final float pX, final float pY, final float pWidth, final float pHeight)
	{
		this.set(pX, pY, pX + pWidth, pY + pHeight);
		this.mSurfaceWidth = (int) pWidth;
		this.mSurfaceHeight = (int) pHeight;
	}

	public void set(final float pXMin, final float pYMin, final float pXMax, final float pYMax)
	{
		this.mXMin = pXMin;
		this.mYMin = pYMin;
		this.mXMax = pXMax;
		this.mYMax = pYMax;
	}

	public float getXMin()
	{
		return this.mXMin;
	}

	public float getXMax()
	{
		return this.mXMax;
	}

	public float getYMin()
	{
		return this.mYMin;
	}

	public float getYMax()
	{
		return this.mYMax;
	}

	public float getWidth()
	{
		return this.mXMax - this.mXMin;
	}

	public float getHeight()
	{
		return this.mYMax - this.mYMin;
	}

	public float getCenterX()
	{
		return (this.mXMin + this.mXMax) * 0.5f;
	}

	public float getCenterY()
	{
		return (this.mYMin + this.mYMax) * 0.5f;
	}

	/** Moves the camera, keeping its size, so that its centre is at the given point. */
	public void setCenter(final float pCenterX, final float pCenterY)
	{
		final float dX = pCenterX - this.getCenterX();
		final float dY = pCenterY - this.getCenterY();
		this.set(this.mXMin + dX, this.mYMin + dY, this.mXMax + dX, this.mYMax + dY);
	}

	public void setSurfaceSize(final int pSurfaceX, final int pSurfaceY, final int pSurfaceWidth, final int pSurfaceHeight)
	{
		this.mSurfaceX = pSurfaceX;
		this.mSurfaceY = pSurfaceY;
		this.mSurfaceWidth = pSurfaceWidth;
		this.mSurfaceHeight = pSurfaceHeight;
	}

	public int getSurfaceX()
	{
		return this.mSurfaceX;
	}

	public int getSurfaceY()
	{
		return this.mSurfaceY;
	}

	public int getSurfaceWidth()
	{
		return this.mSurfaceWidth;
	}

	public int getSurfaceHeight()
	{
		return this.mSurfaceHeight;
	}

	public HUD getHUD()
	{
		return this.mHUD;
	}

	/** The HUD is drawn and touched above the scene; the engine hands it touches in camera coordinates. */
	public void setHUD(final HUD pHUD)
	{
		this.mHUD = pHUD;
	}

	/**
	 * Only the HUD is stepped here; AndEngine's Camera also recentres on its chase entity during
	 * this update.
	 */
	public void onUpdate(final float pSecondsElapsed)
	{
		if (this.mHUD != null)
		{
			this.mHUD.onUpdate(pSecondsElapsed);
		}
	}

	/**
	 * Empty in this stub; AndEngine's Camera loads into the GLState an orthographic projection of
	 * the camera's width and height, which the camera scene and HUD are drawn with.
	 */
	public void onApplyCameraSceneMatrix(final GLState pGLState)
	{
	}
}
