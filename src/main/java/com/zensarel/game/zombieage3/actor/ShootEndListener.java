/*
 * Decides the boss's next action once a volley's skill_end animation finishes, reading the spread,
 * homing and remaining-index state of the ShootListener that fired the volley.
 */
package com.zensarel.game.zombieage3.actor;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.AnimationListener;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.SpriteAnimation;

class ShootEndListener implements AnimationListener {

	final ShootListener listener;

	ShootEndListener(ShootListener o) {
		listener = o;
	}

	@Override
	public void onFinished(SpriteAnimation pAnim) {
		// While spread is on and part indices remain, a homing volley whose attackTimer or
		// midRange has run out either attacks or returns to phase 1 for 4.5 s, at even odds.
		// Otherwise a coin flip recasts with the same shrinking indices and spread off, so that
		// recast ends here in startDefaultAttack.
		if (listener.spread && listener.indices.size > 0) {
			if (listener.homing) {
				if (listener.owner.attackTimer <= 0 || listener.owner.midRange <= 0) {
					if (MathUtils.randomBoolean()) {
						listener.owner.startDefaultAttack();
						return;
					}
					listener.owner.actionTimer = MathUtils.random(2, 4);
					listener.owner.skipSearch = true;
					listener.owner.phase = 1;
					listener.owner.stateTimer = 4.5f;
					listener.owner.moveIfActive();
					return;
				}
			}
			if (MathUtils.randomBoolean()) {
				listener.owner.playSkillCast(MathUtils.random(1, 2), MathUtils.random(1, 2), listener.indices, false, false);
			} else {
				listener.owner.startDefaultAttack();
			}
		} else {
			listener.owner.startDefaultAttack();
		}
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
