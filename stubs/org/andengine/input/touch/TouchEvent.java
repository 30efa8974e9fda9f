/* Stand-in for the AndEngine GLES2 engine: one pointer's touch, in the coordinates of whoever receives it. */
package org.andengine.input.touch;

import android.view.MotionEvent;

public class TouchEvent
{
	public static final int INVALID_POINTER_ID = -1;

	public static final int ACTION_DOWN = MotionEvent.ACTION_DOWN;
	public static final int ACTION_UP = MotionEvent.ACTION_UP;
	public static final int ACTION_MOVE = MotionEvent.ACTION_MOVE;
	public static final int ACTION_CANCEL = MotionEvent.ACTION_CANCEL;
	public static final int ACTION_OUTSIDE = MotionEvent.ACTION_OUTSIDE;

	private float mX;
	private float mY;
	private int mAction;
	private int mPointerID;
	private MotionEvent mMotionEvent;

	public static TouchEvent obtain(final float pX, final float pY, final int pAction, final int pPointerID, final MotionEvent pMotionEvent)
	{
		// Makes a new TouchEvent on every call in this stub, unlike AndEngine, which takes one
		// from a shared pool that recycle() later returns it to.
		final TouchEvent touchEvent = new TouchEvent();
		touchEvent.set(pX, pY, pAction, pPointerID, pMotionEvent);
		return touchEvent;
	}

	public void set(final float pX, final float pY, final int pAction, final int pPointerID, final MotionEvent pMotionEvent)
	{
		this.mX = pX;
		this.mY = pY;
		this.mAction = pAction;
		this.mPointerID = pPointerID;
		this.mMotionEvent = pMotionEvent;
	}

	public void set(final float pX, final float pY)
	{
		this.mX = pX;
		this.mY = pY;
	}

	public void offset(final float pDeltaX, final float pDeltaY)
	{
		this.mX += pDeltaX;
		this.mY += pDeltaY;
	}

	public float getX()
	{
		return this.mX;
	}

	public float getY()
	{
		return this.mY;
	}

	public int getPointerID()
	{
		return this.mPointerID;
	}

	/** The Android event this touch came from. */
	public MotionEvent getMotionEvent()
	{
		return this.mMotionEvent;
	}

	public boolean isActionDown()
	{
		return this.mAction == ACTION_DOWN;
	}

	public boolean isActionUp()
	{
		return this.mAction == ACTION_UP;
	}

	public boolean isActionMove()
	{
		return this.mAction == ACTION_MOVE;
	}

	public boolean isActionCancel()
	{
		return this.mAction == ACTION_CANCEL;
	}

	public boolean isActionOutside()
	{
		return this.mAction == ACTION_OUTSIDE;
	}
}
