/*
 * Drives a boss zombie that wanders between random points near the player, pauses, and then uses
 * one of two skills, chosen by which nearby-zombie searches succeed. updateAiState runs a small
 * phase machine: it walks toward nextX/nextY, then waits for a set time while it retargets and
 * turns to face its target, then takes a fresh destination from pickNextPoint. pickZombieTarget
 * tests the two searchOffsets pairs and returns a Point whose x is the skill index, in the same
 * order as the two callbacks registered in reset. Skill 1 chains animation listeners to drop one
 * air-strike bomb per pass of its animation, while skill 2 dashes sideways and knocks back
 * blockers; both end in startRecovery.
 */
package com.zensarel.game.zombieage3.actor;

import android.graphics.Point;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Zombie;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.pool.ExplosionPool;
import com.zensarel.game.zombieage3.pool.ExplosivePool;
import com.zensarel.game.zombieage3.pool.TextAlertPool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.sprite.AirStrikeSprite;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.AnimationListener;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.SpriteAnimation;
import com.zensarel.game.zombieage3.sprite.SortingSprite;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager.Language;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuartOut;
import config.DebugFlags;

public class BossEinstein extends ZombieBoss {
    public static String startAnim = "skill1_start";
    public static String skill1Anim = "skill1";
    public static String skill2Anim = "skill2";

    public BossEinstein(SortingSprite spriteBody, IEntity spriteFx) {
        super(spriteBody, spriteFx);
        searchOffsets = new float[2][];
        // Two search boxes, scaled for screen size: index 0 is used for the skill 1 check and
        // index 1 for the skill 2 check in pickZombieTarget.
        searchOffsets[0] = new float[] { 640 * RGame.SCALE_FACTOR, 240 * RGame.SCALE_FACTOR };
        searchOffsets[1] = new float[] { 405 * RGame.SCALE_FACTOR, 30 * RGame.SCALE_FACTOR };
    }

    /**
     * Current walk destination and the box it is clamped to; the bounds come from the player's
     * camera and lane heights in reset and must be set before pickNextPoint runs.
     */
    private float nextX, nextY, minX, maxX, minY, maxY;
    /**
     * True while walking toward nextX/nextY; pickNextPoint sets it and arrival clears it.
     */
    private boolean moving;
    /**
     * Scratch array reused for each bomb: it holds a local offset on the weapon sprite and is
     * overwritten with scene coordinates by the transform, so it is refilled before every use.
     */
    float[] spawnOffset;

    @Override
    protected void updateAiState(float deltaTimeStamp) {
        // Phase 0 disables the boss, phase 1 is the wait between moves, and any other phase is the
        // walking phase.
        switch (phase) {
            case 0:
                enabled = false;
                return;
            default:
                if (moving) {
                    // While paused the boss neither steps nor checks for arrival.
                    if (paused) {
                        return;
                    }
                    float dx = nextX - getPosX();
                    float dy = nextY - getPosY();
                    // Arrival needs both axes within 20 scaled pixels; at SCALE_FACTOR 1, a gap of
                    // (15, -25) keeps walking because |dy| is 25.
                    if ((Math.abs(dx) < 20 * RGame.SCALE_FACTOR) && (Math.abs(dy) < 20 * RGame.SCALE_FACTOR)) {
                        // Waits a random 1.5 to 4.5 seconds in phase 1 before choosing the next
                        // point.
                        stateTimer = MathUtils.random(1.5f, 4.5f);
                        moving = false;
                        phase = 1;
                        clearTarget();
                    } else {
                        // Steps in the direction of the destination by handing tryTouch the point
                        // on the radiusX by radiusY ellipse at that angle, recomputed each frame
                        // as the position changes.
                        float angle = MathUtils.atan2(dy, dx);
                        float[] point = GameData.computeEllipsePoint(angle, radiusX, radiusY);
                        tryTouch(point[0], point[1]);
                    }
                }
                break;
            case 1:
                // Wait countdown; when it runs out, the phase switches to walking and a new
                // destination is chosen at once.
                stateTimer -= deltaTimeStamp;
                if (stateTimer <= 0) {
                    phase = 2;
                    pickNextPoint();
                }
                // Target mode changes only when the target changes: -1 when it is lost, 0 when the
                // new one is a BackupHero and 1 for any other actor; an unchanged target leaves
                // the mode alone.
                if (retargetNeeded) {
                    Actor newTarget = getTarget();
                    if (newTarget == null) {
                        if (target != null) {
                            setTargetMode(-1);
                        }
                    } else if (target == null || newTarget != target) {
                        setTargetMode(newTarget instanceof BackupHero ? 0 : 1);
                    }

                    target = newTarget;
                }
                // Faces the target: flipped when the target is to the right, which is also the
                // side skill 2 dashes toward.
                if ((target != null)) {
                    if (target.getPosX() - getX() > 0) {
                        setFlippedHorizontal(true);
                    } else {
                        setFlippedHorizontal(false);
                    }
                }
                break;
        }
    }

    @Override
    public void reset(Zombie zombie, int level) {
        // Boss-specific values are set after super.reset, so they override anything super.reset
        // assigns to these fields.
        super.reset(zombie, level);
        attackRange = 30 * RGame.SCALE_FACTOR;
        spawnY = height - 75 * RGame.SCALE_FACTOR;
        spawnOffset = new float[] { 33 * RGame.SCALE_FACTOR, -18 * RGame.SCALE_FACTOR };
        // The two callbacks are added in skill order, index 0 for skill 1 and index 1 for skill 2,
        // matching the x value of the Point returned by pickZombieTarget; each sets
        // lastTargetIndex to 11 or 12 before starting its skill.
        callbacks.add(new BossCallback() {
            @Override
            public void trigger(int id) {
                lastTargetIndex = 11;
                startSkill1();
            }
        });
        callbacks.add(new BossCallback() {
            @Override
            public void trigger(int id) {
                lastTargetIndex = 12;
                startSkill2();
            }
        });
        // Walk bounds: x spans the player's camera range as it is at reset time, and y stays 60
        // scaled pixels inside the lane band; these must be set before pickNextPoint below, which
        // reads them.
        GunnerActor hero = BackupPool.getInstance().getPlayer();
        maxX = hero.getCameraMaxX();
        minX = hero.getCameraMinX();
        minY = CharacterActor.middleY + 60 * RGame.SCALE_FACTOR;
        maxY = CharacterActor.topY - 60 * RGame.SCALE_FACTOR;
        pickNextPoint();
    }

    @Override
    protected void updateBody(float deltaTimeStamp) {
        updateBaseBody(deltaTimeStamp);
    }

    @Override
    protected Point pickZombieTarget() {
        // Builds a list of usable skills as Points of (skill index, number of zombies found by
        // steerNearbyZombies with that skill's search box).
        float[][] offsets = searchOffsets;
        Array<Point> candidates = new Array<Point>();
        float[] offset = offsets[0];
        int num = steerNearbyZombies(offset[0], offset[1]);
        if (num != 0) {
            candidates.add(new Point(0, num));
            Logger.info("SBossEinstein::aiCastKill() - Skill 1 in range OK");
        }

        // Skill 2 is never offered when the current mission handler's ID is 3.
        if (MissionManager.getInstance().getCurrentHandler().getID() != 3) {
            offset = offsets[1];
            num = steerNearbyZombies(offset[0], offset[1]);
            if (num != 0) {
                candidates.add(new Point(1, num));
                Logger.info("SBossEinstein::aiCastKill() - Skill 2 in range OK");
            }
        }

        num = candidates.size;
        Logger.info("SBossEinstein::aiCastKill() - size = ", num);

        // With both skills available, skill 2 wins when the roll in 0..99 is below 67, so 67 of
        // the 100 outcomes pick it; with one skill, random(0, 0) returns that one; with none the
        // result is null.
        if (num > 1) {
            if (67 > MathUtils.random(0, 99)) {
                return candidates.get(1);
            } else {
                return candidates.get(0);
            }
        } else if (num > 0) {
            return candidates.get(MathUtils.random(0, num - 1));
        }

        return null;
    }

    @Override
    public void attack(Actor target) {
    }

    /**
     * Skill 1 runs as three chained animations: the start clip forward, the firing clip repeated a
     * random number of times with one bomb per pass, then the start clip played backward before
     * recovery.
     */
    protected void startSkill1() {
        bossFlag = false;

        bodyAnim.setDirection(1);
        fxAnim.setDirection(1);
        bodyAnim.setFps(bodyAnim.getFrameRate());
        fxAnim.setFps(fxAnim.getFrameRate());
        bodyAnim.playRepeat(startAnim, 0);
        // Only the fx animation carries listeners; the body animation is started with the same
        // clip and count right before it.
        fxAnim.playRepeatWith(startAnim, 0, new AnimationListener() {
            @Override
            public void onStart(SpriteAnimation animation) {
            }

            @Override
            public void onFrame(SpriteAnimation animation, int frameIndex) {
            }

            @Override
            public void onRepeat(SpriteAnimation animation, int repeatCount) {
            }

            @Override
            public void onFinished(SpriteAnimation animation) {
                // Pass count is 1 to 3 normally and 2 to 5 when enraged; when the mission
                // handler's ID is 3, it is replaced by 1 to 3 when enraged and 1 to 2 otherwise.
                int repeat = MathUtils.random(1, 3);

                if (isEnraged()) {
                    repeat = MathUtils.random(2, 5);
                }

                if (MissionManager.getInstance().getCurrentHandler().getID() == 3) {
                    if (isEnraged()) {
                        repeat = MathUtils.random(1, 3);
                    } else {
                        repeat = MathUtils.random(1, 2);
                    }
                }

                bodyAnim.playRepeat(skill1Anim, repeat);
                fxAnim.playRepeatWith(skill1Anim, repeat, new AnimationListener() {
                    // Counts the bombs dropped in this use of the skill, so each later bomb
                    // launches with a larger value.
                    private int hitCount = 0;

                    @Override
                    public void onStart(SpriteAnimation animation) {
                        // bossFlag is cleared at the start and on every repeat, so onFrame drops
                        // at most one bomb per pass, at the first frame index of 4 or more.
                        bossFlag = false;
                    }

                    @Override
                    public void onRepeat(SpriteAnimation animation, int repeatCount) {
                        bossFlag = false;
                    }

                    @Override
                    public void onFrame(SpriteAnimation animation, int frameIndex) {
                        if (!bossFlag && frameIndex >= 4) {
                            bossFlag = true;

                            SoundManager.playSound(24);

                            // drop bombs!
                            AirStrikeSprite bombs = ExplosivePool.getInstance().obtainBomb();
                            // The offset is reset to the local point on the b5_weapon sprite
                            // because the previous transform left scene coordinates in the array.
                            spawnOffset[0] = 50 * RGame.SCALE_FACTOR;
                            spawnOffset[1] = -18 * RGame.SCALE_FACTOR;
                            findSprite("b5_weapon").getLocalToSceneTransformation().transform(spawnOffset);
                            bombs.configure(level, getDamage() * 3.0f);
                            // When flipped, the bomb's width is subtracted so its right edge, not
                            // its left, sits at the weapon point.
                            bombs.setPosition(spawnOffset[0] - (flippedHorizontal ? bombs.getWidth() : 0), spawnOffset[1]);
                            // The second launch value grows by 0.5 per bomb: 4.0 for the first,
                            // 4.5 for the second, 5.0 for the third.
                            bombs.launch(!flippedHorizontal, 3.5f + 0.5f * (++hitCount));
                            bombs.setZIndex(getZIndex() + 1);
                            // Muzzle flash 168 scaled pixels to the facing side and 291 above the
                            // boss, rotated -80 degrees when flipped and -100 when not.
                            ExplosionPool
                                    .getInstance()
                                    .obtainGunFire(getX() + (flippedHorizontal ? -168 : 168) * RGame.SCALE_FACTOR,
                                            getY() - 291 * RGame.SCALE_FACTOR, mZIndex, isFlippedHorizontal())
                                    .setRotation((isFlippedHorizontal() ? 10 : -10) - 90);
                        }
                    }

                    @Override
                    public void onFinished(SpriteAnimation animation) {
                        // After the last pass, the start clip is replayed from its final frame
                        // back to frame 0, with both animations switched to direction -1 once they
                        // are started.
                        bodyAnim.setFps(bodyAnim.getFrameRate());
                        fxAnim.setFps(fxAnim.getFrameRate());
                        bodyAnim.playLoopingRange(startAnim, true, bodyAnim.getFrameCountOf(startAnim) - 1, 0);
                        fxAnim.playInternal(startAnim, true, fxAnim.getFrameCountOf(startAnim) - 1, 0, new AnimationListener() {
                            @Override
                            public void onStart(SpriteAnimation animation) {
                            }

                            @Override
                            public void onFrame(SpriteAnimation animation, int frameIndex) {
                            }

                            @Override
                            public void onRepeat(SpriteAnimation animation, int repeatCount) {
                            }

                            @Override
                            public void onFinished(SpriteAnimation animation) {
                                // Restores the forward direction before recovery, so later clips
                                // do not run backward.
                                bodyAnim.setDirection(1);
                                fxAnim.setDirection(1);
                                startRecovery(15, 4);
                            }
                        });

                        bodyAnim.setDirection(-1);
                        fxAnim.setDirection(-1);
                    }
                });
            }
        });
    }

    protected void startSkill2() {
        // The dash target is 200 scaled pixels in the facing direction: rightward when flipped,
        // leftward otherwise.
        final float startX = getX();
        float rayDist = 200 * RGame.SCALE_FACTOR;
        float endX = startX + rayDist * (flippedHorizontal ? 1 : -1);
        GunnerActor hero = BackupPool.getInstance().getPlayer();
        // Clamps the dash end inside the camera range, inset on each side by 30 percent of the
        // boss width.
        float minEnemyTower = hero.getCameraMinX() + getWidth() * 0.3f;
        float maxEnemyTower = hero.getCameraMaxX() - getWidth() * 0.3f;
        if (flippedHorizontal) {
            if (endX > maxEnemyTower) {
                endX = maxEnemyTower;
            }
        } else {
            if (endX < minEnemyTower) {
                endX = minEnemyTower;
            }
        }
        // The boss only dashes when the clamped distance exceeds 90 scaled pixels; at scale 1, a
        // boss at x 1000 facing left with a left limit of 850 travels 150 and dashes, but with a
        // limit of 950 it would travel 50, so it falls back to startDefaultAttack.
        if (Math.abs(startX - endX) > 90 * RGame.SCALE_FACTOR) {
            // Cleared once for the whole clip, so the damage pass in onFrame runs at most once per
            // dash.
            bossFlag = false;

            bodyAnim.setFps(bodyAnim.getFrameRate());
            fxAnim.setFps(fxAnim.getFrameRate());
            bodyAnim.playRepeat(skill2Anim, 0);
            final float destX = endX;
            fxAnim.playRepeatWith(skill2Anim, 0, new AnimationListener() {

                // Guards the movement, so the MoveXModifier is registered only once, at the first
                // frame index of 20 or more.
                boolean moved = false;

                @Override
                public void onStart(SpriteAnimation animation) {
                }

                @Override
                public void onFrame(SpriteAnimation animation, int frameIndex) {
                    if (!bossFlag && frameIndex >= 25) {
                        SoundManager.playSound(28);
                        bossFlag = true;
                        Array<Actor> list = ZombiePool.getInstance().getBlockers();
                        int size = list.size;
                        // Local range values for isTargetInRange, separate from the walk-bound
                        // fields of the same names.
                        float minX = 240 * RGame.SCALE_FACTOR;
                        float maxY = 30 * RGame.SCALE_FACTOR;
                        Actor target;
                        int dmg;
                        float knockback;
                        boolean hitBlocker = false;

                        for (int i = 0; i < size; i++) {
                            target = list.get(i);

                            if (isTargetInRange(target, 0, minX, maxY)) {
                                // Damage scales with level (level 4 gives 20), and knockback is a
                                // random 90 to 120 scaled pixels in the facing direction.
                                dmg = 5 * level;
                                knockback = MathUtils.random(90, 120) * RGame.SCALE_FACTOR;

                                // hitBlocker is set only for targets that took positive damage and
                                // report isBlocked.
                                if (target.applyDamage(dmg, 0, 0, knockback, flippedHorizontal ? 1 : -1) > 0) {
                                    if (target.isBlocked()) {
                                        hitBlocker = true;
                                    }
                                }
                            }
                        }

                        // Debug-only miss text above the boss's head, raised 21 scaled pixels for
                        // VI and 9 for every other language.
                        if (DebugFlags.isEnabled() && hitBlocker) {
                            int index = RGame.getContext().getGameRef().getLanguage().getIndex();

                            if (index == Language.TH.getIndex()) {
                                TextAlertPool
                                        .getInstance()
                                        .obtainText(2, RES.ingame_msg_miss, getX(), getY() - getHeight() - 9 * RGame.SCALE_FACTOR)
                                        .setColor(1, 1, 1);
                            } else if (index == Language.VI.getIndex()) {
                                TextAlertPool
                                        .getInstance()
                                        .obtainText(2, RES.ingame_msg_miss, getX(), getY() - getHeight() - 21 * RGame.SCALE_FACTOR)
                                        .setColor(1, 1, 1);
                            } else if (index == Language.RU.getIndex()) {
                                TextAlertPool
                                        .getInstance()
                                        .obtainText(2, RES.ingame_msg_miss, getX(), getY() - getHeight() - 9 * RGame.SCALE_FACTOR)
                                        .setColor(1, 1, 1);
                            } else {
                                TextAlertPool
                                        .getInstance()
                                        .obtainText(2, RES.ingame_msg_miss, getX(), getY() - getHeight() - 9 * RGame.SCALE_FACTOR)
                                        .setColor(1, 1, 1);
                            }
                        }
                    }

                    if (!moved && frameIndex >= 20) {
                        moved = true;
                        // Duration scales with distance at 0.1 seconds per 200 scaled pixels: a
                        // full 200 takes 0.1 s and a clamped 150 takes 0.075 s, with EaseQuartOut
                        // slowing the slide toward its end.
                        float time = 0.1f * Math.abs(startX - destX) / (200 * RGame.SCALE_FACTOR);

                        registerEntityModifier(new MoveXModifier(time, startX, destX, new IEntityModifier.IEntityModifierListener() {
                            @Override
                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                // Smoke puff at the boss's feet as the slide begins, drawn 5
                                // z-levels above it.
                                ExplosionPool.getInstance().obtainSmokeCloud(mX, mY + 12 * RGame.SCALE_FACTOR, mZIndex + 5, isFlippedHorizontal());
                            }

                            @Override
                            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                            }
                        }, EaseQuartOut.getInstance()));
                    }
                }

                @Override
                public void onRepeat(SpriteAnimation animation, int repeatCount) {
                }

                @Override
                public void onFinished(SpriteAnimation animation) {
                    startRecovery(15, 4);
                }
            });
        } else {
            // With too little room to dash, the regular attack is used instead.
            startDefaultAttack();
        }
    }

    @Override
    protected void pickNextPoint() {
        // Handler ID 3 uses a separate rule: a point 150 to 420 scaled pixels left of the camera's
        // right edge at a random lane height, with no clamp to minX/maxX.
        if (MissionManager.getInstance().getCurrentHandler().getID() == 3) {
            GunnerActor hero = BackupPool.getInstance().getPlayer();
            moving = true;
            nextX = hero.getCameraMaxX() - MathUtils.random(150, 420) * RGame.SCALE_FACTOR;
            nextY = MathUtils.random(minY, maxY);

            Logger.info("SBossEinstein::getNextPoint() - hero.getStartCamera() = ", hero.getCameraMinX(), " -- hero.getEndCamera() = ",
                    hero.getCameraMaxX());
            Logger.info("SBossEinstein::getNextPoint() - mNextX = ", nextX, " -- mNextY = ", nextY);

            if (nextY > maxY) {
                nextY = maxY;
            }
            if (nextY < minY) {
                nextY = minY;
            }
        } else {
            GunnerActor hero = BackupPool.getInstance().getPlayer();
            moving = true;
            hero.getJumpHeight();

            // The boss stays on its current side of the player where possible, 300 to 450 scaled
            // pixels away, and switches sides only when the player is within 450 of that camera
            // edge.
            if (getX() > hero.getX()) { // boss dang o ben phai cua hero
                if (hero.getX() < hero.getCameraMaxX() - 450 * RGame.SCALE_FACTOR) {
                    nextX = hero.getX() + MathUtils.random(300, 450) * RGame.SCALE_FACTOR;

                    Logger.info("SBossEinstein::getNextPoint() - move right");
                } else {
                    nextX = hero.getX() - MathUtils.random(300, 450) * RGame.SCALE_FACTOR;

                    Logger.info("SBossEinstein::getNextPoint() - move left");
                }
            } else {
                if (hero.getX() > hero.getCameraMinX() + 450 * RGame.SCALE_FACTOR) {
                    nextX = hero.getX() - MathUtils.random(300, 450) * RGame.SCALE_FACTOR;

                    Logger.info("SBossEinstein::getNextPoint() - move left");
                } else {
                    nextX = hero.getX() + MathUtils.random(300, 450) * RGame.SCALE_FACTOR;

                    Logger.info("SBossEinstein::getNextPoint() - move right");
                }
            }

            nextY = MathUtils.random(minY, maxY);

            // Clamps to the reset-time bounds; y is checked against maxY first, so minY wins if
            // the two ever cross.
            if (nextX > maxX) {
                nextX = maxX;
            }
            if (nextX < minX) {
                nextX = minX;
            }
            if (nextY > maxY) {
                nextY = maxY;
            }
            if (nextY < minY) {
                nextY = minY;
            }
        }
    }
}
