/*
 * Gives callers one accessor to reach an object's FocusManager.
 */
package com.zensarel.game.controller.mapping;

public interface FocusManagerOwner {
	public FocusManager getFocusManager();
}
