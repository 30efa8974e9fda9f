/*
 * Chooses the boss's next action once skill1End of the leap chain finishes.
 */
package com.zensarel.game.zombieage3.actor;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;

class SpitEndCallback implements LayeredAnimatedSprite.AnimationListener {
    final SpitStartCallback owner;

    SpitEndCallback(SpitStartCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onRepeat(LayeredAnimatedSprite.SpriteAnimation animation, int currentLoop) {

    }

    @Override
    public void onStart(LayeredAnimatedSprite.SpriteAnimation animation) {

    }

    @Override
    public void onFrame(LayeredAnimatedSprite.SpriteAnimation animation, int currentFrameIndex) {

    }

    @Override
    public void onFinished(LayeredAnimatedSprite.SpriteAnimation animation) {
        // In projectile mode, when fireTimer or knockTimer is not positive, a coin flip either
        // starts the default attack or sends the boss to phase 1 for 4.5 with skipSearch set and
        // actionTimer 2, 3 or 4, since random(2, 4) is an integer draw. Every other case starts
        // the default attack.
        if (owner.projectileMode && (owner.boss.fireTimer <= 0.0F || owner.boss.knockTimer <= 0.0F)) {
            if (MathUtils.randomBoolean()) {
                owner.boss.startDefaultAttack();
                return;
            }
            owner.boss.actionTimer = MathUtils.random(2, 4);
            owner.boss.skipSearch = true;
            owner.boss.phase = 1;
            owner.boss.stateTimer = 4.5F;
            owner.boss.moveIfActive();
            return;
        }
        owner.boss.startDefaultAttack();
    }
}
