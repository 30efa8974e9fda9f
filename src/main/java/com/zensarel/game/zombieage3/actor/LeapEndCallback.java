/*
 * Final link of the leap opening: when skill1Start2 finishes on the foot layer, it starts
 * runProjectileSkill with the owner's loop count, part-pair indices and projectile flag, which
 * hands spawning to SpitStartCallback. Every other event is ignored.
 */
package com.zensarel.game.zombieage3.actor;

import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;

class LeapEndCallback implements LayeredAnimatedSprite.AnimationListener {
    final LeapStartCallback owner;

    LeapEndCallback(LeapStartCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onRepeat(LayeredAnimatedSprite.SpriteAnimation spriteAnimation, int i) {
    }

    @Override
    public void onStart(LayeredAnimatedSprite.SpriteAnimation spriteAnimation) {
    }

    @Override
    public void onFrame(LayeredAnimatedSprite.SpriteAnimation spriteAnimation, int i) {
    }

    @Override
    public void onFinished(LayeredAnimatedSprite.SpriteAnimation spriteAnimation) {
        owner.boss.runProjectileSkill(owner.count2, owner.indices, owner.flag);
    }
}
