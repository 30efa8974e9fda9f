/*
 * Filters gamepad and remote input down to the keys the focus system knows. It forwards them to
 * the current focus map from ControllerMapManager, and a true return means the event was consumed.
 * Key events pass straight through. Hat motion is turned into press and release pairs using
 * hatKey, the direction currently held.
 */
package com.zensarel.game.controller;

import android.content.Context;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.MappingEvent;

/**
 * Turns the gamepad's keys and d-pad hat into key events for the focus map of the shown scene.
 * Input is ignored while the window has no focus.
 */
public class ControllerInputHandler {
	private GameControllerListener listener;
	private boolean windowFocused = true;
	/**
	 * The hat direction last sent as pressed, or -1 when the hat is centred.
	 */
	private int hatKey = -1;

	public ControllerInputHandler(Context context) {
	}

	public void setListener(GameControllerListener listener) {
		this.listener = listener;
	}

	public void onViewSizeChanged() {
		// Forgets the held direction without sending a release, so the next hat event counts as a
		// fresh press.
		hatKey = -1;
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		windowFocused = hasFocus;
	}

	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		keyCode = fromRemote(keyCode);
		FocusManager map = currentMap(keyCode);
		if (map == null) {
			return false;
		}
		// A repeat count above zero marks an auto-repeat, which the map receives as not fresh.
		map.onKeyDown(keyCode, event.getRepeatCount() == 0);
		return true;
	}

	public boolean handleKeyUp(int keyCode, KeyEvent event) {
		keyCode = fromRemote(keyCode);
		FocusManager map = currentMap(keyCode);
		if (map == null) {
			return false;
		}
		// Releases always count as fresh.
		map.onKeyUp(keyCode, true);
		return true;
	}

	/**
	 * The d-pad hat of a joystick: a new direction is a key press, the release of the previous
	 * one a key release.
	 */
	public boolean handleMotionEvent(MotionEvent event) {
		if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK) {
			return false;
		}
		float x = event.getAxisValue(MotionEvent.AXIS_HAT_X);
		float y = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
		// X is checked before Y, and the dead zone is half the axis. So a diagonal of (-1, -1)
		// reads as left, and (0.3, 0.8) reads as down.
		int key = x < -0.5f ? MappingEvent.left() : x > 0.5f ? MappingEvent.right()
				: y < -0.5f ? MappingEvent.up() : y > 0.5f ? MappingEvent.down() : -1;
		if (key == hatKey) {
			return false;
		}
		// On release the new key is -1, which is not a mapped key, so the map is looked up with
		// the old direction.
		FocusManager map = currentMap(key != -1 ? key : hatKey);
		if (map != null) {
			if (hatKey != -1) {
				map.onKeyUp(hatKey, true);
			}
			if (key != -1) {
				map.onKeyDown(key, true);
			}
		}
		// Updated even when no map took the event.
		hatKey = key;
		return map != null;
	}

	/** A TV remote's select key confirms like the gamepad's A button. */
	private static int fromRemote(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_DPAD_CENTER ? MappingEvent.confirm() : keyCode;
	}

	/** The focus map of the shown scene, when the key is one the focus system uses. */
	private FocusManager currentMap(int keyCode) {
		if (!windowFocused || ControllerMapManager.getInstance() == null || !isMappedKey(keyCode)) {
			return null;
		}
		return ControllerMapManager.getInstance().getCurrentMap();
	}

	private static boolean isMappedKey(int keyCode) {
		return keyCode == MappingEvent.left() || keyCode == MappingEvent.right() || keyCode == MappingEvent.up()
				|| keyCode == MappingEvent.down() || keyCode == MappingEvent.confirm()
				|| keyCode == MappingEvent.cancel() || keyCode == MappingEvent.focusCurrent()
				|| keyCode == MappingEvent.previous() || keyCode == MappingEvent.next()
				|| keyCode == MappingEvent.triggerLeft() || keyCode == MappingEvent.triggerRight()
				|| keyCode == KeyEvent.KEYCODE_BUTTON_X;
	}
}
