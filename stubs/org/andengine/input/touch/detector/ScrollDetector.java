/* Stand-in for the AndEngine GLES2 engine: reports a one-finger drag once it has moved past a small distance. */
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

public class ScrollDetector extends BaseDetector
{
	/** How far a finger must move before the scroll starts. */
	public static final float TRIGGER_SCROLL_MINIMUM_DISTANCE_DEFAULT = 10;

	private final IScrollDetectorListener mScrollDetectorListener;
	private int mPointerID = TouchEvent.INVALID_POINTER_ID;
	private boolean mTriggering;
	private float mLastX;
	private float mLastY;

	/**
	 * The trigger distance is always the default here, while AndEngine's detector can also be
	 * built with its own trigger distance and have it changed later.
	 */
	public ScrollDetector(final IScrollDetectorListener pScrollDetectorListener)
	{
		this.mScrollDetectorListener = pScrollDetectorListener;
	}

	/** Down takes the pointer; moves report the distance since the last report; up or cancel ends the scroll. */
	@Override
	protected boolean onManagedTouchEvent(final TouchEvent pTouchEvent)
	{
		final float x = pTouchEvent.getX();
		final float y = pTouchEvent.getY();
		if (pTouchEvent.isActionDown())
		{
			this.mPointerID = pTouchEvent.getPointerID();
			this.mLastX = x;
			this.mLastY = y;
			this.mTriggering = false;
			return true;
		}
		if (pTouchEvent.getPointerID() != this.mPointerID)
		{
			return false;
		}
		final float distanceX = x - this.mLastX;
		final float distanceY = y - this.mLastY;
		if (pTouchEvent.isActionMove())
		{
			if (this.mTriggering)
			{
				this.mScrollDetectorListener.onScroll(this, this.mPointerID, distanceX, distanceY);
			}
			else if (Math.abs(distanceX) > TRIGGER_SCROLL_MINIMUM_DISTANCE_DEFAULT || Math.abs(distanceY) > TRIGGER_SCROLL_MINIMUM_DISTANCE_DEFAULT)
			{
				this.mTriggering = true;
				this.mScrollDetectorListener.onScrollStarted(this, this.mPointerID, distanceX, distanceY);
			}
			else
			{
				return true;
			}
			this.mLastX = x;
			this.mLastY = y;
			return true;
		}
		if (pTouchEvent.isActionUp() || pTouchEvent.isActionCancel())
		{
			if (this.mTriggering)
			{
				this.mScrollDetectorListener.onScrollFinished(this, this.mPointerID, distanceX, distanceY);
			}
			this.mTriggering = false;
			this.mPointerID = TouchEvent.INVALID_POINTER_ID;
			return true;
		}
		return false;
	}

	public static interface IScrollDetectorListener
	{
		public void onScrollStarted(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY);

		public void onScroll(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY);

		public void onScrollFinished(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY);
	}
}
