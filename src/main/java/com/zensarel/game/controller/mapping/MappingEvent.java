/*
 * Gives each focus-system action one fixed Android key code through a static method, so other code
 * compares against action names instead of raw codes. The TV remote's centre key is turned into
 * confirm by ControllerInputHandler, not here.
 */
package com.zensarel.game.controller.mapping;

import android.view.KeyEvent;

/**
 * The key codes the focus system compares against: the gamepad's d-pad, face buttons, shoulders
 * and triggers (Android key codes).
 */
public class MappingEvent {

	public static int left() {
		return KeyEvent.KEYCODE_DPAD_LEFT;
	}

	public static int right() {
		return KeyEvent.KEYCODE_DPAD_RIGHT;
	}

	public static int up() {
		return KeyEvent.KEYCODE_DPAD_UP;
	}

	public static int down() {
		return KeyEvent.KEYCODE_DPAD_DOWN;
	}

	public static int confirm() {
		return KeyEvent.KEYCODE_BUTTON_A;
	}

	public static int cancel() {
		return KeyEvent.KEYCODE_BUTTON_B;
	}

	public static int focusCurrent() {
		return KeyEvent.KEYCODE_BUTTON_Y;
	}

	public static int previous() {
		return KeyEvent.KEYCODE_BUTTON_L1;
	}

	public static int next() {
		return KeyEvent.KEYCODE_BUTTON_R1;
	}

	public static int triggerLeft() {
		return KeyEvent.KEYCODE_BUTTON_L2;
	}

	public static int triggerRight() {
		return KeyEvent.KEYCODE_BUTTON_R2;
	}

	/**
	 * The flag passed with a key event is true for a fresh press or release and false for an
	 * auto-repeat, which the focus system ignores.
	 */
	public static boolean accepts(boolean fresh) {
		// Returns the flag as given; nothing else filters repeats in this class.
		return fresh;
	}
}
