/*
 * Resumes a tutorial text sequence by showing the remaining strings once the pause ends.
 */
package com.zensarel.game.zombieage3.pool;

class ContinueCallback implements TutorialPointer.Callback2 {
	final SequenceCallback root;

	ContinueCallback(SequenceCallback r) {
		root = r;
	}

	@Override
	public void onFinished() {
		root.owner.showSequence(root.x, root.y, root.next, root.rest);
	}
}
