/*
 * Sends every motion event to DisplayUtils.onTouch before the multi-touch handling, so the TV-mode
 * exit runs whatever the engine then does with the event.
 */
package com.zensarel.game.fw.utils;

import android.view.MotionEvent;

import org.andengine.input.touch.controller.MultiTouchController;

/**
 * The engine's multi-touch controller; a real touch also ends the TV mode (see DisplayUtils).
 */
public class TouchController extends MultiTouchController {

	@Override
	public void onHandleMotionEvent(MotionEvent pMotionEvent) {
		DisplayUtils.onTouch();
		super.onHandleMotionEvent(pMotionEvent);
	}
}
