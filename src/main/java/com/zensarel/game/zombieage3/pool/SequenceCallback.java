/*
 * Holds one step of a tutorial text sequence; once its text has appeared, it keeps the dialog on
 * screen for half a second and then goes on with the remaining strings.
 */
package com.zensarel.game.zombieage3.pool;

class SequenceCallback implements TutorialPointer.Callback2 {
	final TutorialPointer owner;
	final float x;
	final float y;
	final TutorialPointer.Callback2 next;
	final String[] rest;

	SequenceCallback(TutorialPointer pointer3, float pX, float pY, TutorialPointer.Callback2 callback, String[] pContent) {
		owner = pointer3;
		x = pX;
		y = pY;
		next = callback;
		rest = pContent;
	}

	@Override
	public void onFinished() {
		owner.showDialogWithFlag(false, true, new ContinueCallback(this));
	}
}
