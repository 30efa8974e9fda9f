/*
 * Drives bullet spawning during the skill1 loops of the leap chain, using the origin, facing
 * direction and arc height captured when runProjectileSkill started. Spit mode opens with a poison
 * cloud and then launches 0 to 2 bullets per frame, some carrying a part pair drawn without repeat
 * from indices. Projectile mode launches at most three flagged bullets, with a chance that grows
 * with each loop. When the loops end it plays skill1End and hands off to SpitEndCallback.
 */
package com.zensarel.game.zombieage3.actor;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.pool.BloodEffectPool;
import com.zensarel.game.zombieage3.pool.BloodPool;
import com.zensarel.game.zombieage3.sprite.BossBullet;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;
import com.zensarel.game.zombieage3.utils.EffectManager;

class SpitStartCallback implements LayeredAnimatedSprite.AnimationListener {
    final boolean projectileMode;
    final float originX;
    final float originY;
    final int direction;
    final float arcHeight;
    final Array indices;
    final BossBigDaddy boss;

    SpitStartCallback(BossBigDaddy boss, boolean projectileMode, float originX, float originY, int dir, float arcHeight, Array indices) {
        this.boss = boss;
        this.projectileMode = projectileMode;
        this.originX = originX;
        this.originY = originY;
        this.direction = dir;
        this.arcHeight = arcHeight;
        this.indices = indices;
    }

    @Override
    public void onRepeat(LayeredAnimatedSprite.SpriteAnimation animation, int currentLoop) {
        // Each completed loop adds 5 in 100 to the projectile chance used in onFrame.
        boss.hitCount = boss.hitCount + 1;
    }

    @Override
    public void onStart(LayeredAnimatedSprite.SpriteAnimation animation) {
        // The poison cloud appears 150 scaled units toward the facing side. start receives half of
        // baseDamage by integer division, so 25 gives 12, along with GameData.getSpawnRate().
        if (!projectileMode) {
            BloodEffectPool pool = BloodEffectPool.getInstance();
            float poisonX = boss.getX() + (boss.isFlippedHorizontal() ? 150.0F : -150.0F) * RGame.SCALE_FACTOR;
            float poisonY = boss.getY() + 6.0F * RGame.SCALE_FACTOR;
            float duration = MathUtils.random(1.25F, 1.5F);
            float px = 30.0F;
            pool.spawnPoison(poisonX, poisonY, duration, px).start(boss.baseDamage / 2, GameData.getSpawnRate());
        }
    }

    @Override
    public void onFrame(LayeredAnimatedSprite.SpriteAnimation animation, int currentFrameIndex) {
        BossBullet bullet;
        if (!projectileMode) {
            // Spit mode: 0 to 2 bullets on each frame.
            int count = MathUtils.random(0, 2);

            for (int i = 0; i < count; ++i) {
                // random(4) gives 0 to 4, so one draw in five takes a part pair while any remain,
                // and removeIndex keeps each pair to one launch per sequence. Part-pair bullets
                // get setRemainingHits(baseDamage), while plain bullets get 0.
                if (1 > MathUtils.random(4) && this.indices.size > 0) {
                    int idx = this.indices.size - 1;
                    int idx1 = MathUtils.random(0, idx);
                    idx1 = (Integer) this.indices.removeIndex(idx1);
                    BloodPool pool = BloodPool.getInstance();
                    int[] regionPair = EffectManager.PART_PAIRS[idx1];
                    bullet = pool.obtainIndexed(regionPair[0], regionPair[1], false);
                    if (bullet != null) {
                        bullet.setScale(MathUtils.random(1.0F, 1.25F));
                        bullet.launch(this.originX, 30.0F * RGame.SCALE_FACTOR, this.originY - 10.0F * RGame.SCALE_FACTOR, 10.0F * RGame.SCALE_FACTOR, (float) (MathUtils.random(50, 300) * this.direction) * RGame.SCALE_FACTOR, (float) MathUtils.random(-75, 0) * RGame.SCALE_FACTOR, 0.0F, this.arcHeight);
                        bullet.setZIndex(boss.getZIndex() + MathUtils.random(1, 5));
                        bullet.setRemainingHits(boss.baseDamage);
                    }
                } else {
                    bullet = BloodPool.getInstance().obtainFlagged(false);
                    if (bullet != null) {
                        bullet.setScale(MathUtils.random(1.0F, 1.25F));
                        bullet.launch(this.originX, 30.0F * RGame.SCALE_FACTOR, this.originY, 30.0F * RGame.SCALE_FACTOR, (float) (MathUtils.random(150, 350) * this.direction) * RGame.SCALE_FACTOR, (float) MathUtils.random(-50, 0) * RGame.SCALE_FACTOR, 0.0F, this.arcHeight);
                        bullet.setZIndex(boss.getZIndex() + MathUtils.random(1, 5));
                        bullet.setRemainingHits(0);
                    }
                }
            }
        } else if (boss.projectileCount < 3 && boss.hitCount * 5 + currentFrameIndex > MathUtils.random(0, 99)) {
            // Projectile mode: the chance is (hitCount * 5 + frame index) out of 100 because
            // random(0, 99) is inclusive, so hitCount 3 at frame 5 gives 20 in 100.
            // projectileCount rises only when the pool returned a bullet.
            bullet = BloodPool.getInstance().obtainFlagged(true);
            if (bullet != null) {
                boss.projectileCount = boss.projectileCount + 1;
                bullet.setScale(MathUtils.random(1.0F, 1.25F));
                bullet.launch(this.originX, 30.0F * RGame.SCALE_FACTOR, this.originY, 20.0F * RGame.SCALE_FACTOR, (float) (MathUtils.random(100, 300) * this.direction) * RGame.SCALE_FACTOR, (float) MathUtils.random(-50, 0) * RGame.SCALE_FACTOR, 0.0F, this.arcHeight);
                bullet.setZIndex(boss.getZIndex() + MathUtils.random(1, 5));
                bullet.setRemainingHits(0);
            }
        }

    }

    @Override
    public void onFinished(LayeredAnimatedSprite.SpriteAnimation animation) {
        // Only the foot layer carries SpitEndCallback for skill1End, which plays once.
        boss.bodyAnim.playRepeat(BossBigDaddy.skill1End, 0);
        boss.footAnim.playRepeatWith(BossBigDaddy.skill1End, 0, new SpitEndCallback(this));
    }
}
