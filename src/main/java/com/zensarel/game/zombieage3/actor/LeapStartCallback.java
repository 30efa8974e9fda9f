/*
 * Listens to the skill1Start1 clip started by playSkillSequence and keeps that call's arguments.
 * When the clip ends it zeroes the boss's hitCount and projectileCount so the new sequence starts
 * fresh. It then plays skill1Start2 count1 times with play mode 1 on both layers and chains
 * LeapEndCallback.
 */
package com.zensarel.game.zombieage3.actor;

import com.badlogic.gdx.utils.Array;

import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;

class LeapStartCallback implements LayeredAnimatedSprite.AnimationListener {
    /**
     * count1 is the skill1Start2 repeat count and count2 the skill1 loop count for
     * runProjectileSkill; indices is the shared part-pair list and flag selects projectile mode.
     */
    final int count1;
    final int count2;
    final Array indices;
    final boolean flag;

    final BossBigDaddy boss;

    LeapStartCallback(BossBigDaddy boss, int c1, int c2, Array indices, boolean flag) {
        this.boss = boss;
        this.count1 = c1;
        this.count2 = c2;
        this.indices = indices;
        this.flag = flag;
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
        boss.hitCount = 0;
        boss.projectileCount = 0;
        boss.bodyAnim.playRepeat(BossBigDaddy.skill1Start2, count1);
        boss.bodyAnim.setPlayMode(1);
        boss.footAnim.playRepeatWith(BossBigDaddy.skill1Start2, count1, new LeapEndCallback(this));
        boss.footAnim.setPlayMode(1);
    }
}
