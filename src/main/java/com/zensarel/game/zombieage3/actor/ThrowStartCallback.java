/*
 * Listens to skill1Start1 on the throw-up path started by playThrowUpStart, keeping that call's
 * arguments and its receiver. On finish it zeroes hitCount and projectileCount, plays skill1Start2
 * count1 times with play mode 1 on both layers, and chains ThrowEndCallback.
 */
package com.zensarel.game.zombieage3.actor;

import com.badlogic.gdx.utils.Array;

import callbacks.Callbacks;

import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;

class ThrowStartCallback implements LayeredAnimatedSprite.AnimationListener {
    /**
     * count1 is the skill1Start2 repeat count and count2 the skill1 loop count for runSpitSkill.
     * callback may be null, which runSpitSkill checks before notifying.
     */
    final int count1;
    final int count2;
    final Array indices;
    final boolean flag;
    final Callbacks.Receiver callback;
    final BossBigDaddy boss;

    ThrowStartCallback(BossBigDaddy boss, int c1, int c2, Array indices, boolean flag, Callbacks.Receiver receiver) {
        this.boss = boss;
        this.count1 = c1;
        this.count2 = c2;
        this.indices = indices;
        this.flag = flag;
        this.callback = receiver;
    }

    @Override
    public void onFrame(LayeredAnimatedSprite.SpriteAnimation spriteAnimation, int i) {
    }

    @Override
    public void onRepeat(LayeredAnimatedSprite.SpriteAnimation spriteAnimation, int i) {
    }

    @Override
    public void onStart(LayeredAnimatedSprite.SpriteAnimation spriteAnimation) {
    }

    @Override
    public void onFinished(LayeredAnimatedSprite.SpriteAnimation spriteAnimation) {
        boss.hitCount = 0;
        boss.projectileCount = 0;
        boss.bodyAnim.playRepeat(BossBigDaddy.skill1Start2, this.count1);
        boss.bodyAnim.setPlayMode(1);
        boss.footAnim.playRepeatWith(BossBigDaddy.skill1Start2, this.count1, new ThrowEndCallback(this));
        boss.footAnim.setPlayMode(1);
    }
}
