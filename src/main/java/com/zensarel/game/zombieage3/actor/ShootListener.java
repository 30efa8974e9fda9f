/*
 * Spawns boss bullets frame by frame while the looping skill animation plays, then moves to
 * skill_end with a ShootEndListener. Its fields are fixed by fireSkillShot. It raises the owner's
 * hitCount and spawnCount, which SkillCastListener zeroes before each volley. The indices array is
 * the one passed down the whole cast chain and shrinks as part pairs are used.
 */
package com.zensarel.game.zombieage3.actor;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.zombieage3.pool.BloodPool;
import com.zensarel.game.zombieage3.sprite.BossBullet;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.AnimationListener;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.SpriteAnimation;
import com.zensarel.game.zombieage3.utils.EffectManager;

class ShootListener implements AnimationListener {

	final SkillBoss owner;
	final boolean homing;
	final float startX;
	final float startY;
	final int direction;
	final float offset;
	final Array indices;
	final boolean spread;

	ShootListener(SkillBoss o, boolean h, float sx, float sy, int dir, float off, Array idx, boolean sp) {
		owner = o;
		homing = h;
		startX = sx;
		startY = sy;
		direction = dir;
		offset = off;
		indices = idx;
		spread = sp;
	}

	@Override
	public void onFinished(SpriteAnimation pAnim) {
		owner.lowerAnim.playRepeat(SkillBoss.skillEndAnim, 0);
		owner.upperAnim.playRepeatWith(SkillBoss.skillEndAnim, 0, new ShootEndListener(this));
	}

	@Override
	public void onRepeat(SpriteAnimation pAnim, int pRepeat) {
		// Each completed loop raises hitCount, which lifts both the homing spawn chance and the
		// vertical launch value of later bullets.
		owner.hitCount++;
	}

	@Override
	public void onFrame(SpriteAnimation pAnim, int pFrame) {

		if (homing) {
			// Homing mode spawns at most three blood bullets per volley. Each frame the chance is
			// hitCount*5+pFrame out of 100; for example, hitCount 2 at frame 6 succeeds for r in
			// 0..15, a 16% chance.
			if (owner.spawnCount < 3) {
				if (owner.hitCount * 5 + pFrame > MathUtils.random(0, 99)) {
					BossBullet bullet = BloodPool.getInstance().obtainBlood();
					if (bullet != null) {
						owner.spawnCount++;
						bullet.setScale(MathUtils.random(1f, 1.25f));
						bullet.launch(startX, 30 * RGame.SCALE_FACTOR, startY, 30 * RGame.SCALE_FACTOR, MathUtils.random(300, 600) * direction
								* RGame.SCALE_FACTOR, MathUtils.random(75, 150) * RGame.SCALE_FACTOR, 0, offset);
						bullet.setZIndex(owner.getZIndex() + MathUtils.random(1, 5));
						bullet.setRemainingHits(0);
					}
				}
			}
		} else {
			int rand = MathUtils.random(2, 4);
			BossBullet bullet;
			for (int i = 0; i < rand; i++) {
				int size;
				// One bullet in five (random(4) yields 0..4) becomes a part pair while indices
				// remain. Its index is removed, so each pair flies once per chain. Part pairs get
				// middleY*2/3 remaining hits, while blood bullets get 0.
				if (1 > MathUtils.random(4) && (size = indices.size) > 0) {
					int idx = MathUtils.random(0, size - 1);
					int num = (Integer) indices.removeIndex(idx);
					bullet = BloodPool.getInstance().obtainPair(EffectManager.PART_PAIRS[num][0], EffectManager.PART_PAIRS[num][1]);
					if (bullet != null) {
						bullet.setScale(MathUtils.random(1f, 1.25f));
						bullet.launch(startX, 30 * RGame.SCALE_FACTOR, startY, 20 * RGame.SCALE_FACTOR, MathUtils.random(600, 900) * direction
								* RGame.SCALE_FACTOR, owner.hitCount * 50 + MathUtils.random(75, 150) * RGame.SCALE_FACTOR, 0, offset);
						bullet.setZIndex(owner.getZIndex() + MathUtils.random(1, 5));
						bullet.setRemainingHits(owner.middleY * 2 / 3);
					}
				} else {
					bullet = BloodPool.getInstance().obtainBlood();
					if (bullet != null) {
						bullet.setScale(MathUtils.random(1f, 1.25f));
						bullet.launch(startX, 30 * RGame.SCALE_FACTOR, startY, 30 * RGame.SCALE_FACTOR, MathUtils.random(450, 1050) * direction
								* RGame.SCALE_FACTOR, owner.hitCount * 50 + MathUtils.random(75, 150) * RGame.SCALE_FACTOR, 0, offset);
						bullet.setZIndex(owner.getZIndex() + MathUtils.random(1, 5));
						bullet.setRemainingHits(0);
					}
				}
			}
		}
	}

	@Override
	public void onStart(SpriteAnimation pAnim) {

	}

}
