/*
 * Holds one cast's parameters from playSkillCast. When skill_start1 finishes, it plays
 * skill_start2 with startFrame as the repeat argument and attaches a SkillCastEndListener that
 * carries the rest forward.
 */
package com.zensarel.game.zombieage3.actor;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.AnimationListener;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.SpriteAnimation;

class SkillCastListener implements AnimationListener {

	final SkillBoss owner;
	final int startFrame;
	final int frame;
	final Array indices;
	final boolean spread;
	final boolean homing;

	SkillCastListener(SkillBoss o, int sf, int fr, Array i, boolean sp, boolean h) {
		owner = o;
		startFrame = sf;
		frame = fr;
		indices = i;
		spread = sp;
		homing = h;
	}

	@Override
	public void onFinished(SpriteAnimation pAnim) {
		// Zeroing these owner counters starts each volley with hitCount 0 and a fresh allowance of
		// three homing bullets.
		owner.hitCount = 0;
		owner.spawnCount = 0;
		owner.lowerAnim.playRepeat(SkillBoss.skillStart2Anim, startFrame);
		owner.lowerAnim.setPlayMode(1);
		owner.upperAnim.playRepeatWith(SkillBoss.skillStart2Anim, startFrame, new SkillCastEndListener(this));
		owner.upperAnim.setPlayMode(1);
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
