/*
 * A render surface view that gives a ControllerInputHandler the first chance at generic motion,
 * key down and key up events. An event reaches the normal view handling only when the handler
 * returns false. Size and window focus changes are also forwarded to the handler, and
 * setGameControllerListener simply installs the listener on it.
 */
package com.zensarel.game.controller;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.andengine.opengl.view.RenderSurfaceView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class GameControllerView extends RenderSurfaceView
{
	private ControllerInputHandler inputHandler;
	
	public GameControllerView(Context context)
	{
		super(context);
		initView();
	}
	
	public GameControllerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}
	
	private void initView()
	{
		// The view must be focusable, including in touch mode, for key events to be delivered to
		// it.
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Both constructors call initView, so inputHandler is never null once construction
		// finishes.
		inputHandler = new ControllerInputHandler(getContext());
	}
	
	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		if (inputHandler.handleMotionEvent(event))
		{
			return true;
		}
    	return super.onGenericMotionEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (inputHandler.handleKeyDown(keyCode, event))
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (inputHandler.handleKeyUp(keyCode, event))
		{
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		inputHandler.onViewSizeChanged();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		inputHandler.onWindowFocusChanged(hasWindowFocus);
		super.onWindowFocusChanged(hasWindowFocus);
	}
	
	public void setGameControllerListener(GameControllerListener listener)
	{
		inputHandler.setListener(listener);
	}
}
