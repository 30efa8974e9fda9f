/*
 * Keeps one lazily created instance whose only state is the last focus target reported to it. Each
 * change is logged with its old and new target.
 */
package com.zensarel.game.controller.mapping;

import com.zensarel.game.fw.utils.Logger;

/**
 * Hears the focus changes of every focus map (ControllerMapManager installs it) and keeps the
 * target that has the focus.
 */
public class InputMapper {
	private static InputMapper instance;
	private FocusTarget focused;

	public static InputMapper getInstance() {
		if (instance == null) {
			instance = new InputMapper();
		}
		return instance;
	}

	public void onFocusChanged(FocusTarget target) {
		Logger.info("InputMapper::onFocusChanged() - from = ", focused, "to = ", target);
		focused = target;
	}
}
