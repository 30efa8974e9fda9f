/* Stand-in for the AndEngine GLES2 engine: a touch controller that reports every pointer (the changed one on
 * down/up, all of them on move and cancel). Coordinates stay in surface pixels. */
package org.andengine.input.touch.controller;

import org.andengine.input.touch.TouchEvent;

import android.view.MotionEvent;

public class MultiTouchController implements ITouchController
{
	protected ITouchEventCallback mTouchEventCallback;

	@Override
	public void setTouchEventCallback(final ITouchEventCallback pTouchEventCallback)
	{
		this.mTouchEventCallback = pTouchEventCallback;
	}

	@Override
	public void reset()
	{
	}

	@Override
	public void onHandleMotionEvent(final MotionEvent pMotionEvent)
	{
		final int action = pMotionEvent.getActionMasked();
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				this.fire(pMotionEvent, pMotionEvent.getActionIndex(), TouchEvent.ACTION_DOWN);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				this.fire(pMotionEvent, pMotionEvent.getActionIndex(), TouchEvent.ACTION_UP);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				for (int i = 0; i < pMotionEvent.getPointerCount(); i++)
				{
					this.fire(pMotionEvent, i, action);
				}
				break;
			default:
				break;
		}
	}

	protected void fire(final MotionEvent pMotionEvent, final int pPointerIndex, final int pAction)
	{
		if (this.mTouchEventCallback != null)
		{
			this.mTouchEventCallback.onTouchEvent(TouchEvent.obtain(pMotionEvent.getX(pPointerIndex), pMotionEvent.getY(pPointerIndex),
					pAction, pMotionEvent.getPointerId(pPointerIndex), pMotionEvent));
		}
	}
}
