/*
 * Final link of the throw-up opening: when skill1Start2 finishes, it calls runSpitSkill with the
 * stored loop count, indices, mode and receiver. The receiver is then notified after skill1End
 * instead of the boss choosing a next attack. Other events are ignored.
 */
package com.zensarel.game.zombieage3.actor;

import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;

class ThrowEndCallback implements LayeredAnimatedSprite.AnimationListener {
    final ThrowStartCallback owner;

    ThrowEndCallback(ThrowStartCallback owner) {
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
        owner.boss.runSpitSkill(owner.count2, owner.indices, owner.flag, owner.callback);
    }
}
