/*
 * Fires the volley once skill_start2 finishes, passing the SkillCastListener's count, its indices
 * array and its spread and homing flags to fireSkillShot. The other callbacks do nothing.
 */
package com.zensarel.game.zombieage3.actor;

import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.AnimationListener;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.SpriteAnimation;

class SkillCastEndListener implements AnimationListener {

	final SkillCastListener listener;

	SkillCastEndListener(SkillCastListener o) {
		listener = o;
	}

	@Override
	public void onFinished(SpriteAnimation pAnim) {
		listener.owner.fireSkillShot(listener.frame, listener.indices, listener.spread, listener.homing);
	}

	@Override
	public void onRepeat(SpriteAnimation pAnim, int pRepeat) {
	}

	@Override
	public void onFrame(SpriteAnimation pAnim, int pFrame) {
	}

	@Override
	public void onStart(SpriteAnimation pAnim) {
	}

}
