package com.zensarel.game.zombieage3.actor;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.PartSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.RCache;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.GunEvents;
import com.zensarel.game.zombieage3.data.MapConfig;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.multiplayer.MessageDispatcher;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.multiplayer.message.FloatQuadFlagMessage;
import com.zensarel.game.zombieage3.multiplayer.message.IntFlagMessage;
import com.zensarel.game.zombieage3.multiplayer.message.IntPairMessage;
import com.zensarel.game.zombieage3.multiplayer.message.PlayerStateMessage;
import com.zensarel.game.zombieage3.pool.BulletPool;
import com.zensarel.game.zombieage3.pool.ExplosivePool;
import com.zensarel.game.zombieage3.sprite.ActorSprite;
import com.zensarel.game.zombieage3.sprite.AnimationSet;
import com.zensarel.game.zombieage3.sprite.MineSprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.adt.list.SmartList;

public class GunnerActor extends CharacterActor
        implements GunEvents.GunChangeListener {
    protected static final String ANIM_WALK_START = "walk_start3";
    protected static final String ANIM_WALK_END3 = "walk_end3";
    protected static final String ANIM_IDLE3 = "idle3";
    protected static final float ATTACK_SCALE = 1.25f;

    public static int OBSTACLE_GAP;
    private static float gunFlashOffsetX;
    private static float glowOffsetX;

    private static final int STATE_IDLE2 = 0;
    private static final int MODE_ALT2 = 1;
    private static final int MAX_SHOTS_PER_FRAME = 2;

    private static float knockbackAngle;

    protected static final float[] spreadScales = new float[]{0.65f, 0.4f, 0.8f, 0.4f,
            0.65f};
    private int bulletOriginX;
    private float bulletOriginY;
    protected boolean autoAim;
    protected float baseRange;
    protected int currentState;
    private ActorSprite.SpriteListener spriteListener;
    protected Gun gun;
    private float accel;
    protected Gun secondaryGun;
    private int attackIndex;
    private float aimX2;
    protected float damageScale2;
    protected int bulletCount;
    private boolean dying;
    protected boolean firing;
    protected float attackRange3;
    private float stunTimer;
    protected PartSprite bodySprite3;
    protected float cooldownTimer;
    protected BulletPool.Callback bulletPool;
    protected boolean attacking;
    protected boolean attacking2;
    private float stateTimer;
    protected int ammoCount;
    protected boolean isAiming;
    protected boolean dead;
    private int maxAmmo;
    private int hitTargetCount;
    private float burstTimer;
    protected String animName;
    protected boolean hasPendingGun;
    protected String currentAttackAnimation;
    protected boolean dying2;
    protected Boolean facingRight;
    protected boolean reloading;
    protected AnimationSet.SpriteAnimation bodyAnim;
    protected boolean hasWaitingShot;
    protected AnimationSet.SpriteAnimation legAnim;
    protected boolean isStunned;
    protected AnimationSet.SpriteAnimation armAnim;
    protected AnimationSet.SpriteAnimation gunAnim;
    protected int spriteMode;
    protected boolean isMainPlayer;
    protected boolean autoFire;
    private boolean isDisabled = false;
    protected float attackScale = 1;
    private float burstCooldown = 0;
    private boolean hasStarted = false;
    private Array<ItemData> pendingItems = new Array<ItemData>();
    protected float animSpeed;

    private void setupAnimations() {
        armAnim.setFps(armAnim.getFrameRate());
        gunAnim.setFps(gunAnim.getFrameRate());
        bodyAnim.setFps(bodyAnim.getFrameRate());
        // Guns 25 and 32 draw an extra w22_1 part. It stays hidden while the attack animation
        // plays and comes back in onFinished.
        if (gun.getId() == 25 || gun.getId() == 32) {
            parts.get(findSprite("w22_1")).active = false;
        }

        AnimationSet.AnimationListener gunListener = null;
        AnimationSet.AnimationListener armListener;
        // Only one listener is created: facing right, it goes on the arm animation; otherwise, it
        // goes on the gun animation. The other track plays without one.
        if (facingRight) {
            armListener = new AnimationSet.AnimationListener() {
                @Override
                public void onFinished(AnimationSet.SpriteAnimation arg0) {
                    canTurn = false;
                    isMoving = false;
                    // The w22_1 part is hidden in setupAnimations for guns 25 and 32. It is shown
                    // again here only if ammo remains, so an empty gun keeps it hidden.
                    if ((gun.getId() == 25
                            || gun.getId() == 32)
                            && gun.getAmmo() > 0) {
                        ((PartSprite) parts.get(findSprite("w22_1"))).active = true;
                    }
                    updateAnimation();
                }

                @Override
                public void onLoop(AnimationSet.SpriteAnimation arg0, int arg1) {
                }

                @Override
                public void onFrame(AnimationSet.SpriteAnimation arg0, int arg1) {
                }

                @Override
                public void onStart(AnimationSet.SpriteAnimation arg0) {
                    // This switch is the same as the one in the gun listener's onStart; a change
                    // to either must be made to both. Type 12 and the default fire nothing.
                    float dy;
                    switch (gun.getTypeId()) {
                        default:
                            break;
                        case 0:
                            dy = getBoneCenterY(currentAttackAnimation);
                            spawnEffect(currentAttackAnimation, 0);
                            // Gun 14 fires a spread; guns 34 and 35 fire a three-way spread; every
                            // other type 0 gun fires a single shot.
                            if (gun.getId() == 14) {
                                spreadFire(getLastTargetIndex(), currentAttackAnimation);
                            } else if (gun.getId() != 34 && gun.getId() != 35) {
                                shootSingle(getLastTargetIndex(),
                                        currentAttackAnimation, dy);
                            } else {
                                shootSpread(getLastTargetIndex(), 3,
                                        currentAttackAnimation);
                            }
                            break;
                        case 1:
                            dy = getBoneCenterY(currentAttackAnimation);
                            spawnEffect(currentAttackAnimation, 1);
                            shootSingle(getLastTargetIndex(),
                                    currentAttackAnimation, dy);
                            break;
                        case 2:
                            getBoneCenterY(currentAttackAnimation);
                            spawnEffect(currentAttackAnimation, 2);
                            fireShots(getLastTargetIndex(), currentAttackAnimation);
                            break;
                        case 3:
                        case 6:
                            dy = getBoneCenterY(currentAttackAnimation);
                            spawnEffect(currentAttackAnimation, 3);
                            shootSingle(getLastTargetIndex(),
                                    currentAttackAnimation, dy);
                            break;
                        case 12:
                            getBoneCenterY(currentAttackAnimation);
                            break;
                        case 8:
                            getBoneCenterY(currentAttackAnimation);
                            // Type 8 uses effect index 6, not its own type number, and fires no
                            // bullet.
                            spawnEffect(currentAttackAnimation, 6);
                            break;
                        case 9:
                            getBoneCenterY(currentAttackAnimation);
                            strikeTarget(getLastTargetIndex(), currentAttackAnimation);
                            break;
                    }

                }
            };

        } else {
            // Only gun types 11 and 13 take the mirrored path, which ejects a projectile on each
            // cycle and swaps weapons when the animation finishes.
            final boolean mirrored = gun.getTypeId() == 11
                    || gun.getTypeId() == 13;
            gunListener = new AnimationSet.AnimationListener() {
                @Override
                public void onFinished(AnimationSet.SpriteAnimation spriteAnimation) {
                    if (!mirrored) {
                        canTurn = false;
                        isMoving = false;
                        updateAnimation();
                    } else {
                        // Queued items take priority over returning to the secondary gun. Each
                        // finished cycle consumes exactly one item, in the order they were queued.
                        if (pendingItems.isEmpty()) {
                            if (!hasPendingGun) {
                                // The pending flags are copied only while no gun change is
                                // pending, so a flag already set stays set until it is consumed.
                                hasPendingGun = hasWaitingShot;
                                dying2 = isStunned;
                            }
                            // With attackIndex 1 the secondary gun is assigned directly and the
                            // actor state is reset. Any other index goes through onGunChanged,
                            // which handles the full swap.
                            if (attackIndex == 1) {
                                gun = secondaryGun;
                                canTurn = true;
                                isMoving = false;
                                resetActorState(true);
                            } else {
                                onGunChanged(secondaryGun);
                            }
                        } else {
                            // The item is read and then dropped without use; every queued item
                            // equips gun 10 refilled to 100 ammo, whatever the item was.
                            pendingItems.get(0);
                            pendingItems.removeIndex(0);
                            Gun g = GameData.getInstance().getInventory()
                                    .getGunById(10);
                            g.setAmmo(100);
                            onGunChanged(g);
                        }
                    }
                }

                @Override
                public void onLoop(AnimationSet.SpriteAnimation spriteAnimation, int i) {
                }

                @Override
                public void onFrame(AnimationSet.SpriteAnimation spriteAnimation, int i) {
                    // Runs at most once per animation cycle: onStart clears dead, and the first
                    // frame at index 1 or later sets it again, so frame 0 never spawns anything.
                    if (!mirrored || dead || i < 1) {
                        return;
                    }
                    // ejects the spent shell from the attack bone once per cycle
                    float localPoint[] = new float[]{
                            8 * RGame.SCALE_FACTOR,
                            -6 * RGame.SCALE_FACTOR,};
                    getPart(currentAttackAnimation)
                            .getLocalToSceneTransformation()
                            .transform(localPoint);
                    MineSprite b = ExplosivePool.getInstance()
                            .obtainProjectile();
                    // The projectile reuses the gun's icon region, so the thrown casing looks like
                    // the weapon itself.
                    b.setTextureRegion(RCache.getRegion(gun.getIconPath()));
                    b.setSource(bulletOriginX, 0, bulletOriginY, spriteMode);
                    float vx = (MissionManager.getInstance().getCurrentMission().getID()
                            == 3 ? 240 : 210) * RGame.SCALE_FACTOR;
                    float vy = MathUtils.random(350, 450) * RGame.SCALE_FACTOR;

                    b.launch(localPoint[0], 0, localPoint[1], 0,
                            flippedHorizontal ? vx
                                    : -vx, vy, 0, mY - localPoint[1]);
                    b.setZIndex(mZIndex - 1);
                    // Here dead is only a per-cycle latch for the ejection above; onStart of the
                    // next cycle resets it for the mirrored types 11 and 13.
                    dead = true;
                }

                @Override
                public void onStart(AnimationSet.SpriteAnimation spriteAnimation) {
                    if (mirrored) {
                        dead = false;
                    }
                    float dy;
                    switch (gun.getTypeId()) {
                        default:
                            break;
                        case 0:
                            dy = getBoneCenterY(currentAttackAnimation);
                            spawnEffect(currentAttackAnimation, 0);
                            if (gun.getId() == 14) {
                                spreadFire(getLastTargetIndex(), currentAttackAnimation);
                            } else if (gun.getId() != 34 && gun.getId() != 35) {
                                shootSingle(getLastTargetIndex(),
                                        currentAttackAnimation, dy);
                            } else {
                                shootSpread(getLastTargetIndex(), 3,
                                        currentAttackAnimation);
                            }
                            break;
                        case 1:
                            dy = getBoneCenterY(currentAttackAnimation);
                            spawnEffect(currentAttackAnimation, 1);
                            shootSingle(getLastTargetIndex(),
                                    currentAttackAnimation, dy);
                            break;
                        case 2:
                            getBoneCenterY(currentAttackAnimation);
                            spawnEffect(currentAttackAnimation, 2);
                            fireShots(getLastTargetIndex(), currentAttackAnimation);
                            break;
                        case 3:
                        case 6:
                            dy = getBoneCenterY(currentAttackAnimation);
                            spawnEffect(currentAttackAnimation, 3);
                            shootSingle(getLastTargetIndex(),
                                    currentAttackAnimation, dy);
                            break;
                        case 12:
                            getBoneCenterY(currentAttackAnimation);
                            break;
                        case 8:
                            getBoneCenterY(currentAttackAnimation);
                            spawnEffect(currentAttackAnimation, 6);
                            break;
                        case 9:
                            getBoneCenterY(currentAttackAnimation);
                            strikeTarget(getLastTargetIndex(), currentAttackAnimation);
                            break;
                    }
                }
            };
            armListener = null;
        }

        gunAnim.playLoopingWith(animName, true, 0, gunListener);
        armAnim.playLoopingWith(animName, true, 0, armListener);
        // The legs are restarted only if no idle or walk loop is playing, so a step cycle in
        // progress is not interrupted by the attack.
        if (!legAnim.isPlaying("idle") && !legAnim.isPlaying("idle2")
                && !legAnim.isPlaying("walk") && !legAnim.isPlaying("walk2")
                && !legAnim.isPlaying("idle3") && !legAnim.isPlaying("walk3")) {
            legAnim.playLoopingRepeat(animName, true, 0);
        }
    }

    /**
     * When a gun is given, its sort order selects the sound and the type argument is ignored.
     */
    private void playFireSound(Gun gun, final int type) {
        if (gun != null) {
            SoundManager.playSound(gun.getSortOrder());
        } else {
            SoundManager
                    .playSound(type);
        }
    }

    /**
     * The last four characters of the icon path are removed before the variant lookup, so the path
     * must end in a four-character suffix such as ".png".
     */
    private void applyGunTextures(GunnerActor gunner, Gun gun, int variantTag) {
        ITextureRegion gunFrames = loadGunTexture(
                gun.getIconPath().substring(0, gun.getIconPath().length() - 4),
                variantTag);
        if (gunFrames != null) {
            if (gun.isDualWield()) {
                gunner.getPart(gun.getIcon()).setTextureRegion(gunFrames);
                gunner.getPart(gun.getIconLarge()).setTextureRegion(gunFrames);
            } else {
                gunner.getPart(gun.getSound()).setTextureRegion(gunFrames);
            }
        }

        // Some guns have an extra part that shares an atlas name; gun 37 loads the w31_1 region
        // into the w20_1 part, and gun 32 loads w29_1 into w22_1.
        if (gun.getId() == 22) {
            gunner.getPart("w20_1").setTextureRegion(
                    loadGunTexture("w20_1", variantTag));
        } else if (gun.getId() == 37) {
            gunner.getPart("w20_1").setTextureRegion(
                    loadGunTexture("w31_1", variantTag));
        }

        if (gun.getId() == 25) {
            gunner.getPart("w22_1").setTextureRegion(
                    loadGunTexture("w22_1", variantTag));
        } else if (gun.getId() == 32) {
            gunner.getPart("w22_1").setTextureRegion(
                    loadGunTexture("w29_1", variantTag));
        }
    }

    private void spawnBulletEffect(Gun gun) {
        // The spawn point sits 8 scaled units behind the actor's x, on the side it is facing away
        // from, at one third of the height from the top.
        float muzzle[] = new float[]{getX() - 8
                * RGame.SCALE_FACTOR
                * (flippedHorizontal ? -1
                : 1), getY() - getHeight() * 2 / 3};

        MineSprite b = ExplosivePool.getInstance().obtainProjectile();
        b.setTextureRegion(RCache.getRegion(gun.getIconPath()));
        b.setSource(bulletOriginX, 0, bulletOriginY, spriteMode);
        // While the actor is neither removable nor disabled, the casing flies faster: 240 for a
        // three-bullet count, otherwise 210. A removable or disabled actor always uses 180. Each
        // speed is scaled by SCALE_FACTOR.
        float vx = !isRemovable() && !isDisabled
                ? (bulletCount == 3 ? 240 : 210)
                * RGame.SCALE_FACTOR
                : 180
                * RGame.SCALE_FACTOR;
        float vy = (!isRemovable() && !isDisabled)
                ? MathUtils.random(300, 450) * RGame.SCALE_FACTOR
                : MathUtils.random(240, 360) * RGame.SCALE_FACTOR;
        // The last argument is the fall distance from the spawn point down to the actor's own y,
        // so the casing lands at foot level.
        b.launch(muzzle[0], 0, muzzle[1], 0,
                flippedHorizontal ? vx : -vx, vy, 0, mY - muzzle[1]);
        b.setZIndex(mZIndex - 1);
    }

    /**
     * Messages are skipped when there is no connection (mode 0). Only the local main player
     * broadcasts, so remote copies do not echo shots back.
     */
    private void sendShotMessage(int targetIndex) {
        if (MultiplayerConstants.connectionMode == 0) {
            return;
        }
        if (isMainPlayer && !isRemote()) {
            IntPairMessage msg = (IntPairMessage) MessageDispatcher
                    .getInstance().createMessage((byte) 5);
            // The remaining ammo is sent with the target, so peers can sync the count; it is 0
            // when no gun is set.
            msg.setValues(targetIndex,
                    (gun != null) ? gun.getAmmo() : 0);
            MessageDispatcher.getInstance().sendMessage(msg);
        }
    }

    private void playItemSound(ItemData id) {
        SoundManager.playSound(id.getUpgradeLevel());
    }

    private void updateWalkAnim() {
        armAnim.setFps(armAnim.getFrameRate());
        gunAnim.setFps(gunAnim.getFrameRate());

        // While attacking, the arm uses the attack walk set: walk3 when the gun has type 16,
        // otherwise walk2. The walk-start intro is queued only when leaving an idle pose and
        // nothing is already queued.
        if (attacking || attacking2) {
            boolean isSuppressed = gun != null && gun.hasType(16);
            String walkAnim = isSuppressed ? "walk3" : "walk2";
            String startAnim = isSuppressed ? ANIM_WALK_START
                    : "walk_start2";
            if ((armAnim.isPlaying("idle2")
                    || armAnim.isPlaying(ANIM_IDLE3))
                    && !armAnim.isQueued()) {
                armAnim.transitionSequence(walkAnim, startAnim);
            }
        } else if (isAiming) {
            if (armAnim.getCurrentName().equals("idle")
                    && !armAnim.isQueued()) {
                armAnim.transitionSequence("walk", "walk_start");
            }
        } else {
            if (armAnim.getCurrentName().equals("idle")
                    && !armAnim.isQueued()) {
                armAnim.transitionSequence("walk", "walk_start");
            } else {
                // When the arm is already mid-walk, it restarts at the leg frame index, so the arm
                // and leg steps stay in phase.
                armAnim.playLoopingRange("walk", true,
                        legAnim.getFrameIndex(), -1);
            }
        }
        // The gun animation always uses the plain walk set. When not starting from idle, it
        // follows the body frame index.
        if (gunAnim.getCurrentName().equals("idle") && !gunAnim.isQueued()) {
            gunAnim.transitionSequence("walk", "walk_start");
        } else {
            gunAnim.playLoopingRange("walk", true, bodyAnim.getFrameIndex(),
                    -1);
        }

    }

    /**
     * The variant region "<base>_s<tag>" is tried only for a tag above 0. The plain base region is
     * the fallback when the tag is 0 or below, or when the variant is missing. Example: base
     * "w20_1" with tag 2 tries "w20_1_s2" first.
     */
    private ITextureRegion loadGunTexture(String baseName, int variantTag) {
        ITextureRegion resolved = null;
        if (variantTag > 0) {
            resolved = EntityHelper.loadRegion(TextUtils.format("%s_s%s",
                    baseName, variantTag));
        }
        if (variantTag <= 0 || resolved == null) {
            resolved = EntityHelper.loadRegion(baseName);
        }
        return resolved;
    }

    /**
     * On large maps the range is the average of nearRange and knockbackAngle, clamped between
     * midRange/2 and midRange. Example: with nearRange 300, knockbackAngle 100 and midRange 400,
     * it returns 200. Other maps always use midRange.
     */
    public static float getViewRange() {
        float range;
        if (MapConfig.isLargeMap(MissionManager.getInstance().getCurrentMission().getMapType())) {
            float knockbackRange = nearRange / 2f + knockbackAngle / 2f;
            if (knockbackRange > midRange) {
                range = midRange;
            } else if (knockbackRange < midRange / 2f) {
                range = midRange / 2f;
            } else {
                range = knockbackRange;
            }
        } else {
            range = midRange;
        }
        return range;
    }

    private void sendReadyMessage() {
        if (MultiplayerConstants.connectionMode == 0) {
            return;
        }
        if (isMainPlayer && !isRemote()) {
            IntFlagMessage msg = (IntFlagMessage) MessageDispatcher
                    .getInstance().createMessage((byte) 20);
            msg.setValues(playerInfo.getIndex(), true);
            MessageDispatcher.getInstance().sendMessage(msg);
        }
    }

    private void sendMoveMessage(float currentX, float currentY) {
        if (MultiplayerConstants.connectionMode == 0) {
            return;
        }
        if (isMainPlayer && !isRemote()) {
            FloatQuadFlagMessage moveMessage = (FloatQuadFlagMessage)
                    MessageDispatcher
                            .getInstance().createMessage((byte) 4);
            // The position sent leads the current one by a fifth of the velocity. Example: moving
            // 100 units in x from x 50 sends 70 as the predicted x.
            moveMessage.setValues(mX + 0.2f * currentX,
                    mY + 0.2f * currentY,
                    currentX, currentY, flippedHorizontal);
            MessageDispatcher.getInstance().sendMessage(moveMessage);
        }
    }

    private void sendBulletMessage(int targetIndex, int shotCount, float x,
                                   float y,
                                   float velX, float velY, float aimX, float aimY,
                                   int stunFlag) {
        if (MultiplayerConstants.connectionMode == 0) {
            return;
        }
        // Unlike the other senders, this one does not check isMainPlayer or isRemote. It sends
        // whenever a connection mode is set.
        PlayerStateMessage msg = (PlayerStateMessage)
                MessageDispatcher.getInstance()
                        .createMessage((byte) 22);
        msg.setValues(targetIndex, shotCount, x, y, velX,
                velY, aimX, aimY, stunFlag);
        MessageDispatcher.getInstance().sendMessage(msg);
    }

    private TargetActor findTargetInRange() {
        float cx = getX();
        float cy = getY();
        // The scan runs sightRange ahead of the actor in the facing direction. The first collected
        // target is returned, or null if none is found.
        float dir = flippedHorizontal ? sightRange + cx : cx - sightRange;
        SmartList<TargetActor> targets = collectTargetsAll(cx, cy, dir, cy);
        if (targets.size() > 0) {
            return targets.get(0);
        }
        return null;
    }

}
