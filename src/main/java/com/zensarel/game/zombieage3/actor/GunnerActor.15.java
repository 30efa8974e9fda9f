package com.zensarel.game.zombieage3.actor;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.FrameAnimationEntity;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.data.BaseEntity;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.GunInfo;
import com.zensarel.game.zombieage3.datasaver.BikeTutGroup;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.pool.BloodEffectPool;
import com.zensarel.game.zombieage3.pool.HelicopterPool;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.sprite.Helicopter;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;
import com.zensarel.game.zombieage3.sprite.Obstacle;
import com.zensarel.game.zombieage3.sprite.ShakeSprite;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;

public class GunnerActor extends CharacterActor implements GunInfo.GunChangeListener {
protected static final String ANIM_WALK_END = "walk_end";
protected static final int LANE_0 = 0;
protected static final int LANE_1 = 1;
protected static final int LANE_2 = 2;
protected static final float[] SPREAD_OFFSETS = {-12.0F, -6.0F, 0.0F, 6.0F, 12.0F};
protected static final float[] SPREAD_SCALES = {0.65F, 0.4F, 0.8F, 0.4F, 0.65F};
protected static float[] BOUNCE_X_OFFSETS;
public static int OBSTACLE_GAP;
public static int SAFE_MARGIN;
protected float[] bounds = new float[2];
protected float[] aimOffset = new float[2];
protected float attackRateScale = 1f;
protected float attackScale = 1f;
protected com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.SpriteAnimation bodyAnim;
protected com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.SpriteAnimation legAnim;
protected com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.SpriteAnimation armAnim;
protected com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.SpriteAnimation gunAnim;
protected com.zensarel.game.zombieage3.sprite.Obstacle bodySprite2;
protected float animSpeed;
protected int bonusDamage;
private HeroListener listener;
private int hitTargetCount;
private float ammoRefillTimer;
protected float aimX;
private float aimX2;
protected float moveSpeed;
protected float maxX;
private float ageTimer;
private boolean hasPendingRevive;
private float armorValue;
private float elapsedTime;
protected float aimAngle;
protected float targetAimAngle;
private float lastY2;
private float lastX2;
protected boolean shooting;
private boolean burning;
private BikeRider stateMachine;
protected boolean blocked;
private boolean burstMode;
private float accel;
protected int ammoCount;
protected float damageMultiplier;
private float dashSpeed;
protected int attackState;
protected int attackIndex;
protected int weaponIndex;
protected boolean attackLocked;
private float attackTimer2;
private int maxAmmo;
private float stunTimer;
private boolean dying = false;
private XorInt displayHp = new XorInt();
protected BaseEntity heroData;
private boolean isLoaded;
private static float knockbackAngle;
private static float glowOffsetX;
static boolean boostActive = false;
protected AnimatedSprite bodySprite;
protected ShakeSprite flashSprite;
protected AnimatedSprite flashSprite2;
protected Sprite shadowSprite;
protected Array<FrameAnimationEntity> childSprites;
protected boolean boosted = false;
private boolean frozen = false;
private boolean isDisabled = false;
protected boolean controlLocked = false;
private float[] boundsBuffer = new float[4];

@Override
public void setPosition(float pX, float pY) {
    if (!isVisible()) {
        super.setPosition(pX, pY);
        return;
    }

    float oldAttackRateScale = this.attackRateScale;
    float oldAttackScale = this.attackScale;

    // The charge branch only runs while moving right in burst mode; every other case, including
    // standing still, takes the blocking path below, which pushes the actor out of obstacles
    // instead of hitting them.
    if (burstMode && velocityX > 0) {
        // getBounds returns a shared buffer, so these edits also change what later getBounds calls
        // see until it is refilled; the hit box is widened forward to 90 scaled units from mX.
        final float[] bounds = getBounds();
        bounds[LANE_0] = mX;
        bounds[LANE_1] = mX + 90 * RGame.SCALE_FACTOR;
        // While stunned the box grows 9 scaled units up and down, so contacts are found over a
        // taller band.
        if (stunTimer > 0) {
            bounds[2] -= 9 * RGame.SCALE_FACTOR;
            bounds[3] += 9 * RGame.SCALE_FACTOR;
        }

        // ===========Zombies===================//
        Array<Zombie> zombies = ZombiePool.getInstance().getLiveZombies();
        for (int i = 0, size = zombies.size; i < size; i++) {
            Zombie zom = zombies.get(i);
            if (zom.isDying() || !zom.isAlive() || zom.isUntouchable()) {
                continue;
            }
            // This narrower box is set inside the loop, so once isRemovable is true it replaces
            // the forward-extended box for the rest of this frame.
            if (isRemovable()) {
                bounds[LANE_0] = mX - GunnerActor.OBSTACLE_GAP;
                bounds[LANE_1] = mX + GunnerActor.OBSTACLE_GAP;
            }

            float[] targetBounds = zom.getBounds();
            // Crawler boxes shrink (6 off the left, 12 off the right, 3 off each vertical edge)
            // unless the actor is stunned, making low targets harder to clip.
            if (zom.isCrawler() && stunTimer <= 0) {
                targetBounds[LANE_0] += 6 * RGame.SCALE_FACTOR;
                targetBounds[LANE_1] -= 12 * RGame.SCALE_FACTOR;
                targetBounds[2] += 3 * RGame.SCALE_FACTOR;
                targetBounds[3] -= 3 * RGame.SCALE_FACTOR;
            }

            // The four gaps are edge-to-edge distances on each side; a positive gap means the
            // boxes are apart on that axis, so contact needs all four to be zero or negative.
            final float space1 = targetBounds[LANE_0] - bounds[LANE_1];
            final float space2 = bounds[LANE_0] - targetBounds[LANE_1];
            final float space3 = targetBounds[2] - bounds[3];
            final float space4 = bounds[2] - targetBounds[3];

            // Boxes that only touch (gap exactly 0) still count as overlapping, because the test
            // is strictly greater than zero.
            final boolean disjointX = space1 > 0 || space2 > 0;
            final boolean disjointY = space3 > 0 || space4 > 0;
            if (disjointX || disjointY) {
                continue;
            }

            zom.onBump(getImpactPower(), false, attackIndex);

            // random(0, 11) is inclusive, giving 12 outcomes: 6/12 pick sound 55, 1/12 each pick
            // 19 and 40, and 4/12 pick 11.
            int rand = MathUtils.random(0, 11);
            if (rand < 6) {
                SoundManager.playSound(55);
            } else if (rand < 7) {
                SoundManager.playSound(19);
            } else if (rand < 8) {
                SoundManager.playSound(40);
            } else {
                SoundManager.playSound(11);
            }

            // Zombies are still bumped and a sound still plays when isRemovable is true; only the
            // damage back to the actor is skipped.
            if (isRemovable()) {
                continue;
            }

            if (zom.isCrawler()) {
                takeDamage(bumpDamage.getValue(), 2, -1, false, false);
                continue;
            }
            // Half of the zombie's attack damage, doubled while it is enraged; for example 15
            // becomes 7 by integer division, then 14 if enraged.
            int damage = zom.getAttackDamage() / 2;
            Logger.info("SHero::setPosition() - damage = ", zom.getDamage());
            if (zom.getEnrageLevel() > 0) {
                damage *= 2;
            }

            if (dying || stunTimer > 0) {
                BikeTutGroup tutGroup = GameData.getInstance().getPlayerStats().getTutGroup();
                if (tutGroup.isCurrentStep(1)) {
                    tutGroup.onSpeedMilestone();
                }
            } else {
                takeDamage(damage, 2, -1, false, false);

                // knockbackAngle is static, so every instance shares it; each hit lowers it by 360
                // scaled units, clamped at -120 scaled units, so one hit already reaches the
                // floor.
                knockbackAngle -= 360 * RGame.SCALE_FACTOR;
                if (knockbackAngle < -120 * RGame.SCALE_FACTOR) {
                    knockbackAngle = -120 * RGame.SCALE_FACTOR;
                }

                applyPush();
            }
        }

        // ==============Obstacles=================//
        Array<Obstacle> obstacles = ObstaclePool.getInstance().getAllSprites();

        for (int i = 0, size = obstacles.size; i < size; i++) {
            Obstacle obstacle = obstacles.get(i);

            if (obstacle == null || obstacle.isDestroyed()) {
                continue;
            }

            if (isRemovable()) {
                bounds[LANE_0] = mX - GunnerActor.OBSTACLE_GAP;
                bounds[LANE_1] = mX + GunnerActor.OBSTACLE_GAP;
            }

            float[] targetBounds = obstacle.getHitBox();

            final float space1 = targetBounds[LANE_0] - bounds[LANE_1];
            final float space2 = bounds[LANE_0] - targetBounds[LANE_1];
            final float space3 = targetBounds[2] - bounds[3];
            final float space4 = bounds[2] - targetBounds[3];

            final boolean disjointX = space1 > 0 || space2 > 0;
            final boolean disjointY = space3 > 0 || space4 > 0;
            if (disjointX || disjointY) {
                continue;
            }

            if (obstacle.isRepairable()) {
                obstacle.fireHit(getImpactPower(), attackIndex);
                // restartRound is called on each overlap with a repairable obstacle, even when the
                // damage below is skipped.
                GameData.getInstance().restartRound();
                int damage = obstacle.getMaxHealth();

                if (isRemovable()) {
                    continue;
                }

                // Dying or stunned halves the obstacle damage, and no knockback is applied;
                // applyPush runs either way.
                if (dying || stunTimer > 0) {
                    takeDamage(damage / 2, 2, -1, false, false);
                } else {
                    takeDamage(damage, 2, -1, false, false);

                    knockbackAngle -= 360 * RGame.SCALE_FACTOR;
                    if (knockbackAngle < -120 * RGame.SCALE_FACTOR) {
                        knockbackAngle = -120 * RGame.SCALE_FACTOR;
                    }
                }
                applyPush();
            } else {
                if (isRemovable()) {
                    continue;
                }

                takeDamage(bumpDamage.getValue(), 2, -1, false, false);
            }
        }
    } else {
        // ==============Blocking obstacles=================//
        Array<Obstacle> obstacles = ObstaclePool.getInstance().getAllSprites();
        final int max = obstacles.size;
        float[] myBounds = getBounds();

        // Contact tolerance is 20 scaled units on each axis; an overlap deeper than that on one
        // side does not count as touching that side.
        float boundW = 10 * RGame.SCALE_FACTOR * 2;
        float boundH = 10 * RGame.SCALE_FACTOR * 2;
        // Both scales are reset to 1 every frame; one set to 3 marks a horizontal (attackScale) or
        // vertical (attackRateScale) block. The values saved before are compared at the end so
        // applyPush only runs when this changes.
        this.attackRateScale = this.attackScale = 1;
        int oldAmmo = ammoCount;
        blocked = false;
        bodySprite2 = null;

        // While controlLocked and damageMultiplier is not positive, ammoCount holds the contact
        // side: 1 or 2 vertical, 3 or 4 horizontal, 0 none. It is cleared here and rebuilt from
        // the first obstacle found.
        if (controlLocked && damageMultiplier <= 0) {
            ammoCount = 0;
            // Obstacles are checked from last to first and the loop stops at the first one in
            // contact, so later pool entries take priority.
            for (int j = max - 1; j >= 0; j--) {
                final Obstacle target = obstacles.get(j);
                if (target.isDestroyed()) {
                    continue;
                }
                final float[] targetBounds = target.getHitBox();

                final float disX1 = myBounds[0] - targetBounds[1];
                final float disX2 = targetBounds[0] - myBounds[1];
                final float disY1 = myBounds[2] - targetBounds[3];
                final float disY2 = targetBounds[2] - myBounds[3];

                final boolean disjointX = disX1 > 0 || disX2 > 0;
                final boolean disjointY = disY1 > 0 || disY2 > 0;

                if (disjointX || disjointY) {
                    continue;
                }

                // Touching on the left edge only counts when not moving right; pX is set just past
                // the obstacle's right edge plus OBSTACLE_GAP.
                if (velocityX <= 0 && disX1 <= 0 && disX1 >= -boundW) {
                    bodySprite2 = target;
                    pX = targetBounds[1] + GunnerActor.OBSTACLE_GAP;
                    this.attackScale = 3f;
                    if (target.isRepairable()) {
                        blocked = true;
                    }
                    // For obstacles other than ID 14 an existing horizontal side (3 or 4) is kept,
                    // so the side does not flip while sliding; otherwise it follows velocityY. For
                    // ID 14 it comes from the obstacle's lane and spawn index, and stays 0 if that
                    // obstacle is inactive.
                    if (target.getID() != 14) {
                        if (oldAmmo == 3 || oldAmmo == 4) {
                            ammoCount = oldAmmo;
                        } else if (velocityY > 0) {
                            ammoCount = 4;
                        } else {
                            ammoCount = 3;
                        }
                    } else if (target.isActive()) {
                        if (target.getLane() == LANE_0) {
                            ammoCount = 4;
                        } else if (target.getLane() == LANE_2) {
                            ammoCount = 3;
                        } else {
                            if (target.getSpawnIndex() == 0) {
                                ammoCount = 3;
                            } else {
                                ammoCount = 4;
                            }
                        }
                    }
                    break;
                } else if (velocityX >= 0 && disX2 <= 0 && disX2 >= -boundW) {
                    bodySprite2 = target;
                    pX = targetBounds[0] - GunnerActor.OBSTACLE_GAP;
                    this.attackScale = 3f;
                    if (target.isRepairable()) {
                        blocked = true;
                    }
                    if (target.getID() != 14) {
                        if (oldAmmo == 3 || oldAmmo == 4) {
                            ammoCount = oldAmmo;
                        } else if (velocityY > 0) {
                            ammoCount = 4;
                        } else {
                            ammoCount = 3;
                        }
                    } else if (target.isActive()) {
                        if (target.getLane() == LANE_0) {
                            ammoCount = 4;
                        } else if (target.getLane() == LANE_2) {
                            ammoCount = 3;
                        } else {
                            if (target.getSpawnIndex() == 0) {
                                ammoCount = 3;
                            } else {
                                ammoCount = 4;
                            }
                        }
                    }
                    break;
                } else if (velocityY <= 0 && disY1 <= 0 && disY1 >= -boundH) {
                    bodySprite2 = target;
                    pY = targetBounds[3] + GunnerActor.SAFE_MARGIN;
                    // A vertical block only raises attackRateScale when no horizontal block was
                    // set earlier this frame.
                    if (this.attackScale == 1) {
                        this.attackRateScale = 3f;
                    }

                    if (oldAmmo == 1 || oldAmmo == 2) {
                        ammoCount = oldAmmo;
                    } else {
                        if (velocityX > 0) {
                            ammoCount = 2;
                        } else {
                            ammoCount = 1;
                        }
                    }
                    break;
                } else if (velocityY >= 0 && disY2 <= 0 && disY2 >= -boundH) {
                    bodySprite2 = target;
                    pY = targetBounds[2] - GunnerActor.SAFE_MARGIN;
                    if (this.attackScale == 1) {
                        this.attackRateScale = 3f;
                    }

                    if (oldAmmo == 1 || oldAmmo == 2) {
                        ammoCount = oldAmmo;
                    } else {
                        if (velocityX > 0) {
                            ammoCount = 2;
                        } else {
                            ammoCount = 1;
                        }
                    }
                    break;
                }
            }
            // no contact this frame: keep the previous contact side for a short while
            if (ammoCount == 0 && oldAmmo > 0) {
                damageMultiplier = 0.05f;
                ammoCount = oldAmmo;
            }
        } else {
            for (int j = max - 1; j >= 0; j--) {
                final Obstacle target = obstacles.get(j);
                if (target.isDestroyed()) {
                    continue;
                }
                final float[] targetBounds = target.getHitBox();

                final float disX1 = myBounds[0] - targetBounds[1];
                final float disX2 = targetBounds[0] - myBounds[1];
                final float disY1 = myBounds[2] - targetBounds[3];
                final float disY2 = targetBounds[2] - myBounds[3];

                final boolean disjointX = disX1 > 0 || disX2 > 0;
                final boolean disjointY = disY1 > 0 || disY2 > 0;

                if (disjointX || disjointY) {
                    continue;
                }

                // 1 and 2: horizontal contact, 3 and 4: vertical contact, 0: none
                final int side;

                // When contact is found on both axes, the vertical side wins only if its overlap
                // is under half the horizontal one; for example disX1 = -10 and disY1 = -4 gives 8
                // < 10, so side 4.
                if (disX1 <= 0 && disX1 >= -boundW) {
                    if (disY1 <= 0 && disY1 >= -boundH && Math.abs(disY1) * 2 < Math.abs(disX1)) {
                        side = 4;
                    } else if ((disY2 <= 0 && disY2 >= -boundH) && Math.abs(disY2) * 2 < Math.abs(disX1)) {
                        side = 3;
                    } else {
                        side = 2;
                    }
                } else if (disX2 <= 0 && disX2 >= -boundW) {
                    if (disY1 <= 0 && disY1 >= -boundH && Math.abs(disY1) * 2 < Math.abs(disX2)) {
                        side = 4;
                    } else if ((disY2 <= 0 && disY2 >= -boundH) && Math.abs(disY2) * 2 < Math.abs(disX2)) {
                        side = 3;
                    } else {
                        side = 1;
                    }
                } else if (disY1 <= 0 && disY1 >= -boundH) {
                    side = 4;
                } else if (disY2 <= 0 && disY2 >= -boundH) {
                    side = 3;
                } else {
                    side = 0;
                }

                if (side == 2 /*Left*/) {
                    // With ammoRefillTimer positive, a left contact only nudges pX one unit
                    // further out and does not count as a block; the right side does the same when
                    // the timer is negative.
                    if (ammoRefillTimer > 0) {
                        pX = targetBounds[1] + GunnerActor.OBSTACLE_GAP + 1;
                        continue;
                    }

                    pX = targetBounds[1] + GunnerActor.OBSTACLE_GAP;
                    bodySprite2 = target;
                    this.attackScale = 3;
                    if (target.isRepairable()) {
                        blocked = true;
                    }
                    // Horizontal contacts continue the loop so a vertical contact with another
                    // obstacle can also apply; vertical contacts break it.
                    continue;
                }

                if (side == 1 /*Right*/) {
                    if (ammoRefillTimer < 0) {
                        pX = targetBounds[0] - GunnerActor.OBSTACLE_GAP - 1;
                        continue;
                    }

                    pX = targetBounds[0] - GunnerActor.OBSTACLE_GAP;
                    bodySprite2 = target;
                    this.attackScale = 3;
                    if (target.isRepairable()) {
                        blocked = true;
                    }
                    continue;
                }

                if (side == 4) {
                    // The sign of aimX2 chooses which vertical contact is skipped, in the same way
                    // as ammoRefillTimer does for horizontal ones.
                    if (aimX2 > 0) {
                        pY = targetBounds[3] + GunnerActor.SAFE_MARGIN + 1;
                        continue;
                    }
                    pY = targetBounds[3] + GunnerActor.SAFE_MARGIN;
                    bodySprite2 = target;
                    if (this.attackScale == 1) {
                        this.attackRateScale = 3;
                    }
                    break;
                }

                if (side == 3) {
                    if (aimX2 < 0) {
                        pY = targetBounds[2] - GunnerActor.SAFE_MARGIN - 1;
                        continue;
                    }
                    pY = targetBounds[2] - GunnerActor.SAFE_MARGIN;
                    bodySprite2 = target;
                    if (this.attackScale == 1) {
                        this.attackRateScale = 3;
                    }
                    break;
                }
            }
        }

        // Helicopters are checked after obstacles, so their push-out overrides pX or pY set above.
        // Unlike obstacles, a contact needs strict movement toward the helicopter.
        Array<Helicopter> actives = HelicopterPool.getInstance().getActive();
        for (int i = actives.size - 1; i >= 0; i--) {
            Helicopter helicopter = actives.get(i);
            if (helicopter.isBusy()) {
                continue;
            }
            float[] heliBounds = helicopter.getHitBounds();

            final float disX1 = myBounds[0] - heliBounds[1];
            final float disX2 = heliBounds[0] - myBounds[1];
            final float disY1 = myBounds[2] - heliBounds[3];
            final float disY2 = heliBounds[2] - myBounds[3];

            final boolean disjointX = disX1 > 0 || disX2 > 0;
            final boolean disjointY = disY1 > 0 || disY2 > 0;

            if (disjointX || disjointY) {
                // A helicopter's ready flag follows overlap only while the actor is moving; when
                // standing still it keeps its last value.
                if (isMoving()) {
                    helicopter.setReady(false);
                }
                continue;
            }
            if (isMoving()) {
                helicopter.setReady(true);
            }

            if (velocityX < 0 && disX1 <= 0 && disX1 >= -boundW) {
                pX = heliBounds[1] + GunnerActor.OBSTACLE_GAP;
                this.attackScale = 3;
                break;
            } else if (velocityX > 0 && disX2 <= 0 && disX2 >= -boundW) {
                pX = heliBounds[0] - GunnerActor.OBSTACLE_GAP;
                this.attackScale = 3;
                break;
            } else if (velocityY < 0 && disY1 <= 0 && disY1 >= -boundH) {
                pY = heliBounds[3] + GunnerActor.SAFE_MARGIN;
                this.attackRateScale = 3;
                break;
            } else if (velocityY > 0 && disY2 <= 0 && disY2 >= -boundH) {
                pY = heliBounds[2] - GunnerActor.SAFE_MARGIN;
                this.attackRateScale = 3;
                break;
            }
        }
    }

    // When isLoaded, the left limit comes from listener.scaleDamage(pX), which must be set by
    // then. Otherwise the player's camera range is used, and only while moving. Both keep 30% of
    // the actor width inside each edge.
    if (isLoaded) {
        float battleMinX = listener.scaleDamage(pX);
        float battleMaxX = getCameraMaxX();
        float moveTempAim = getWidth() * 0.3f;
        if (isCameraBound()) {
            if (pX < battleMinX + moveTempAim) {
                pX = battleMinX + moveTempAim;
                this.attackScale = 3;
            }
            if (pX > battleMaxX - moveTempAim) {
                pX = battleMaxX - moveTempAim;
                this.attackScale = 3;
            }
        }
    } else if (isMoving() && isCameraBound()) {
        float battleMinX = BackupPool.getInstance().getPlayer().getCameraMinX();
        float battleMaxX = BackupPool.getInstance().getPlayer().getCameraMaxX();
        float moveTempAim = getWidth() * 0.3f;
        if (pX < battleMinX + moveTempAim) {
            pX = battleMinX + moveTempAim;
            this.attackScale = 3;
        }
        if (pX > battleMaxX - moveTempAim) {
            pX = battleMaxX - moveTempAim;
            this.attackScale = 3;
        }
    }

    // pY is clamped to the range middleY to topY; hitting either limit counts as a vertical block.
    if (pY < middleY) {
        pY = middleY;
        this.attackRateScale = 3;
    } else if (pY > topY) {
        pY = topY;
        this.attackRateScale = 3;
    }

    // The final x clamp to aimX and maxX runs after every other push, so it always wins.
    if (pX < aimX) {
        pX = aimX;
    } else if (pX > maxX) {
        pX = maxX;
    }

    if (this.attackRateScale != oldAttackRateScale || this.attackScale != oldAttackScale) {
        applyPush();
    }

    // Children are placed before super.setPosition, at the same corrected coordinates.
    for (int i = 0, size = childSprites.size; i < size; i++) {
        FrameAnimationEntity child = childSprites.get(i);
        child.setPosition(pX, pY);
    }

    super.setPosition(pX, pY);
}

@Override
public void setVisible(boolean pVisible) {
    // The part sprites are hidden and their modifiers cleared whatever pVisible is, so making the
    // actor visible does not show them again here.
    bodySprite.setVisible(false);
    flashSprite.setVisible(false);
    shadowSprite.setVisible(false);

    bodySprite.clearEntityModifiers();
    flashSprite.clearEntityModifiers();
    shadowSprite.clearEntityModifiers();

    super.setVisible(pVisible);
}

@Override
public void setZIndex(int pZIndex) {
    // Layer order: shadow two below, body and flash one below, flashSprite2 one above the actor.
    bodySprite.setZIndex(pZIndex - 1);
    flashSprite.setZIndex(pZIndex - 1);
    shadowSprite.setZIndex(pZIndex - 2);
    flashSprite2.setZIndex(pZIndex + 1);

    BloodEffectPool.getInstance().setSpritesZIndex(pZIndex, isMoving());
    BloodEffectPool.getInstance().adjustSprites(getX(), getY(), isMoving());

    super.setZIndex(pZIndex);
}

public void playIdle2() {
    setVelocity(0, 0);
    legAnim.playLooping("idle", true);
    bodyAnim.playLooping("idle", true);
    armAnim.playLooping("idle", true);
    gunAnim.playLooping("idle", true);
}

public void setOffset(float dirX, float dirY) {
    this.armorValue = dirX;
    this.elapsedTime = dirY;
}

public boolean isRunning() {
    return controlLocked;
}

/**
 * Without burning, both stored values are set to the new one. With burning, the previous value
 * moves to lastX2 so the last two targets are kept.
 */
public void setTargetY(float value, boolean isBurning) {
    if (isBurning) {
        lastX2 = lastY2;
        lastY2 = value;
    } else {
        burning = false;
        lastX2 = value;
        lastY2 = value;
        return;
    }

    burning = true;
}

@Override
public float[] getBounds() {
    // Returns a shared buffer holding left, right, bottom, top (mX ± OBSTACLE_GAP, mY ±
    // SAFE_MARGIN); callers must not keep it across calls.
    boundsBuffer[0] = mX - GunnerActor.OBSTACLE_GAP;
    boundsBuffer[1] = mX + GunnerActor.OBSTACLE_GAP;
    boundsBuffer[2] = mY - GunnerActor.SAFE_MARGIN;
    boundsBuffer[3] = mY + GunnerActor.SAFE_MARGIN;

    // While the static boostActive is set, every call attaches another red debug rectangle showing
    // the box.
    if (boostActive) {
        boostActive = true;
        Rectangle rect = new Rectangle(-GunnerActor.OBSTACLE_GAP, -GunnerActor.SAFE_MARGIN, GunnerActor.OBSTACLE_GAP * 2, GunnerActor.SAFE_MARGIN * 2, RGame.vbo);
        rect.setColor(1, 0, 0);
        rect.setAlpha(0.5f);
        this.attachChild(rect);
    }
    return boundsBuffer;
}

public boolean isShielded() {
    return isDisabled;
}

public void setInputLocked(boolean active) {
    hasPendingRevive = active;
}

@Override
public int takeHit(int damage, int duration) {
    // Boosted actors ignore hits completely; nothing is recorded.
    if (boosted) {
        return 0;
    }

    // talent 10 lowers both values by its percentage
    float reduction = 1 - 1f * heroData.getTalentSum(10) / 100;
    int reducedDuration = (int) (duration * reduction);

    // While attackLocked, the reduced damage is only stored in bonusDamage and 0 is returned; no
    // damage is applied now.
    if (attackLocked) {
        animSpeed = reducedDuration;
        bonusDamage = (int) (damage * reduction);
        return 0;
    }

    // Damage is applied without the talent reduction; only the duration is reduced.
    int dealt = applyDamage(0, damage, 1, 0, 0);

    animSpeed = reducedDuration;

    return dealt;
}
}
