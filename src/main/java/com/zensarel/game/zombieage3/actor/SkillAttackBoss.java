/*
 * A boss whose special move is one heavy area strike in front of it. reset registers a callback
 * that records index 13 and calls performSkillAttack. That method plays the skill animation, and
 * on frame 16 it spawns an effect, damages and knocks back blockers in range, then returns to the
 * default attack when the animation ends. pickZombieTarget reports which side zombies are on
 * within the one three-value search box.
 */
package com.zensarel.game.zombieage3.actor;

import android.graphics.Point;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.zombieage3.pool.ExplosionPool;
import com.zensarel.game.zombieage3.pool.TextAlertPool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.AnimationListener;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.SpriteAnimation;
import com.zensarel.game.zombieage3.sprite.SortingSprite;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager.Language;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.IEntity;
import config.DebugFlags;

public class SkillAttackBoss extends ZombieBoss {

    public static String skillAttackAnimation = "skill_attack";

    public SkillAttackBoss(SortingSprite entity, IEntity charSprite) {
        super(entity, charSprite);

        // One search box, given as x, y and z extents scaled to the screen; it is used both for
        // steering zombies and, with adjustments, as the strike range.
        searchOffsets = new float[][]{new float[]{390 * RGame.SCALE_FACTOR, 150 * RGame.SCALE_FACTOR, 30 * RGame.SCALE_FACTOR},};
    }

    private void performSkillAttack() {
        // Clearing bossFlag lets the strike fire again during this play of the animation.
        bossFlag = false;

        bodyAnim.playRepeat(skillAttackAnimation, 0);
        fxAnim.playRepeatWith(skillAttackAnimation, 0, new AnimationListener() {
            @Override
            public void onFrame(SpriteAnimation pAnimation, int pNewFrameIndex) {

                // The strike lands once, on the first frame callback at or after frame 16.
                if (!bossFlag && pNewFrameIndex >= 16) {
                    SoundManager.playSound(55);
                    bossFlag = true;

                    final float ofsX = 285 * RGame.SCALE_FACTOR;
                    float oX;
                    // The effect is placed 285 scaled units ahead of the boss: to the left when
                    // not flipped, to the right when flipped.
                    if (!isFlippedHorizontal()) {
                        oX = ofsX * -1;
                    } else {
                        oX = ofsX;
                    }
                    ExplosionPool.getInstance().obtainSkillEffect(MathUtils.random(2f, 2.75f), mX + oX, mY, mZIndex + (int) (5 * RGame.SCALE_FACTOR), isFlippedHorizontal());

                    // hit
                    Array<Actor> targets = ZombiePool.getInstance().getBlockers();
                    int size = targets.size;
                    boolean hitHero = false;
                    // The strike box differs from the search box. With SCALE_FACTOR 1 it becomes x
                    // 420, y 75 and z 36. These are passed to isTargetInRange in the order y, x,
                    // z.
                    float distX = searchOffsets[0][0] + 30 * RGame.SCALE_FACTOR;
                    float distY = searchOffsets[0][1] - 75 * RGame.SCALE_FACTOR;
                    float distZ = searchOffsets[0][2] + 6 * RGame.SCALE_FACTOR;
                    for (int i = 0; i < size; i++) {
                        Actor enemy = targets.get(i);
                        if (SkillAttackBoss.this.isTargetInRange(enemy, distY, distX, distZ)) {
                            // Each blocker in range takes triple damage and a knockback of 90 to
                            // 120 scaled units. The knockback pushes toward the side the boss
                            // faces: +1 when flipped, -1 otherwise.
                            int factorDmg = damage * 3;
                            float fHit = MathUtils.random(90, 120);
                            if (enemy.applyDamage(factorDmg, 0, 2, RGame.SCALE_FACTOR * fHit, flippedHorizontal ? 1 : -1) > 0) {
                                // hitHero is set only when the damage call returns more than 0 and
                                // the enemy reports isBlocked.
                                if (enemy.isBlocked()) {
                                    hitHero = true;
                                }
                            }
                        }
                    }

                    // The alert shows only when debug flags are on. Vietnamese raises the text 21
                    // scaled units above the sprite's top; every other language uses 9.
                    if (DebugFlags.isEnabled() && hitHero) {
                        Language lang = RGame.getContext().getGameRef().getLanguage();
                        if (lang.getIndex() == Language.TH.getIndex()) {
                            TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, SkillAttackBoss.this.getX(), SkillAttackBoss.this.getY() - SkillAttackBoss.this.getHeight() - 9 * RGame.SCALE_FACTOR).setColor(1f, 1f, 1f);
                        } else if (lang.getIndex() == Language.VI.getIndex()) {
                            TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, SkillAttackBoss.this.getX(), SkillAttackBoss.this.getY() - SkillAttackBoss.this.getHeight() - 21 * RGame.SCALE_FACTOR).setColor(1f, 1f, 1f);
                        } else if (lang.getIndex() == Language.RU.getIndex()) {
                            TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, SkillAttackBoss.this.getX(), SkillAttackBoss.this.getY() - SkillAttackBoss.this.getHeight() - 9 * RGame.SCALE_FACTOR).setColor(1f, 1f, 1f);
                        } else {
                            TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, SkillAttackBoss.this.getX(), SkillAttackBoss.this.getY() - SkillAttackBoss.this.getHeight() - 9 * RGame.SCALE_FACTOR).setColor(1f, 1f, 1f);
                        }
                    }
                }
            }

            @Override
            public void onStart(SpriteAnimation pAnimation) {
            }

            @Override
            public void onRepeat(SpriteAnimation pAnimation, int pLoopCount) {
            }

            @Override
            public void onFinished(SpriteAnimation pAnimation) {
                // After the skill animation ends, the boss goes back to its default attack.
                startDefaultAttack();
            }
        });
    }

    @Override
    public void reset(com.zensarel.game.zombieage3.data.Zombie data, int zLevel) {
        super.reset(data, zLevel);
        // Set event handlers
        callbacks.add(new BossCallback() {
            @Override
            public void trigger(int index) {
                // Index 13 is recorded before the skill starts.
                SkillAttackBoss.this.lastTargetIndex = 13;
                SkillAttackBoss.this.performSkillAttack();
            }
        });

    }

    @Override
    protected Point pickZombieTarget() {
        float[][] searchOffsets = this.searchOffsets;
        Array<Point> mTempArray = new Array<Point>();
        final int side;

        // nearby = 0
        side = this.steerZombiesInRange(searchOffsets[0][0], searchOffsets[0][1], searchOffsets[0][2]);
        if (side != 0) {
            mTempArray.add(new Point(0, side));
        }

        final int size = mTempArray.size;
        Point target = null;
        if (size > 0) {
            target = mTempArray.get(MathUtils.random(0, size - 1));
        }

        return target;
    }

}
