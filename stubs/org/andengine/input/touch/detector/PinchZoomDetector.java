/* Stand-in for the AndEngine GLES2 engine: reports a two-finger pinch as the ratio of the fingers' distance to their
 * distance when the second finger went down. */
package org.andengine.input.touch.detector;

import java.util.LinkedHashMap;

import org.andengine.input.touch.TouchEvent;

public class PinchZoomDetector extends BaseDetector
{
	private final IPinchZoomDetectorListener mPinchZoomDetectorListener;
	/** Pointer id to its last x, y (at most two pointers are followed). */
	private final LinkedHashMap<Integer, float[]> mPointers = new LinkedHashMap<Integer, float[]>();
	private boolean mZooming;
	private float mInitialDistance;
	private float mZoomFactor = 1;

	public PinchZoomDetector(final IPinchZoomDetectorListener pPinchZoomDetectorListener)
	{
		this.mPinchZoomDetectorListener = pPinchZoomDetectorListener;
	}

	public boolean isZooming()
	{
		return this.mZooming;
	}

	@Override
	protected boolean onManagedTouchEvent(final TouchEvent pTouchEvent)
	{
		final Integer pointerID = pTouchEvent.getPointerID();
		if (pTouchEvent.isActionDown())
		{
			if (this.mPointers.size() < 2)
			{
				this.mPointers.put(pointerID, new float[] { pTouchEvent.getX(), pTouchEvent.getY() });
				// Starts the pinch as soon as a second pointer is down, however close the fingers
				// are, unlike AndEngine, which starts only once the two fingers are farther apart
				// than a set minimum distance.
				if (this.mPointers.size() == 2)
				{
					this.mInitialDistance = this.distance();
					this.mZoomFactor = 1;
					this.mZooming = true;
					this.mPinchZoomDetectorListener.onPinchZoomStarted(this, pTouchEvent);
				}
			}
			return true;
		}
		final float[] point = this.mPointers.get(pointerID);
		if (point == null)
		{
			return false;
		}
		point[0] = pTouchEvent.getX();
		point[1] = pTouchEvent.getY();
		if (pTouchEvent.isActionMove())
		{
			if (this.mZooming && this.mInitialDistance > 0)
			{
				this.mZoomFactor = this.distance() / this.mInitialDistance;
				this.mPinchZoomDetectorListener.onPinchZoom(this, pTouchEvent, this.mZoomFactor);
			}
			return true;
		}
		if (pTouchEvent.isActionUp() || pTouchEvent.isActionCancel())
		{
			this.mPointers.remove(pointerID);
			if (this.mZooming)
			{
				this.mZooming = false;
				this.mPinchZoomDetectorListener.onPinchZoomFinished(this, pTouchEvent, this.mZoomFactor);
			}
			return true;
		}
		return false;
	}

	private float distance()
	{
		final float[][] points = this.mPointers.values().toArray(new float[0][]);
		final float dX = points[1][0] - points[0][0];
		final float dY = points[1][1] - points[0][1];
		return (float) Math.sqrt(dX * dX + dY * dY);
	}

	public static interface IPinchZoomDetectorListener
	{
		public void onPinchZoomStarted(PinchZoomDetector pPinchZoomDetector, TouchEvent pTouchEvent);

		public void onPinchZoom(PinchZoomDetector pPinchZoomDetector, TouchEvent pTouchEvent, float pZoomFactor);

		public void onPinchZoomFinished(PinchZoomDetector pPinchZoomDetector, TouchEvent pTouchEvent, float pZoomFactor);
	}
}
