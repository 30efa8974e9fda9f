/* Stand-in for the AndEngine GLES2 engine: turns Android motion events into engine touch events. */
package org.andengine.input.touch.controller;

import org.andengine.input.touch.TouchEvent;

import android.view.MotionEvent;

public interface ITouchController
{
	public void setTouchEventCallback(ITouchEventCallback pTouchEventCallback);

	public void onHandleMotionEvent(MotionEvent pMotionEvent);

	public void reset();

	public static interface ITouchEventCallback
	{
		public boolean onTouchEvent(TouchEvent pTouchEvent);
	}
}
