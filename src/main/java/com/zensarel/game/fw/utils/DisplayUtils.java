/*
 * Static flags that initUiMode sets and the rest of the app reads. Until initUiMode runs, every
 * flag is false. Once off, tvMode only turns back on if initUiMode runs again.
 */
package com.zensarel.game.fw.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

/**
 * The TV/controller UI mode. It is on when the device is a television, until a real touch turns
 * it off; the simulated touches of the controller mapping are sent under a lock and leave it on.
 */
public class DisplayUtils {
	private static boolean television;
	private static boolean tvMode;
	private static boolean tvModeLocked;

	public static void initUiMode(Context context) {
		UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		// A missing UiModeManager counts as not a television.
		television = uiModeManager != null
				&& uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
		tvMode = television;
	}

	public static boolean isTelevision() {
		return television;
	}

	public static boolean isTvModeEnabled() {
		return tvMode;
	}

	public static void setTvModeLocked(boolean locked) {
		tvModeLocked = locked;
	}

	/** A touch reached the engine: unless it is a simulated one, TV mode ends. */
	static void onTouch() {
		// While the lock is on, real touches also leave TV mode on.
		if (!tvModeLocked) {
			tvMode = false;
		}
	}
}
