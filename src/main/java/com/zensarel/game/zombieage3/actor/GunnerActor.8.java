package com.zensarel.game.zombieage3.actor;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.FrameAnimationEntity;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.HeroData;
import com.zensarel.game.zombieage3.data.WeaponBag;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.handler.mission.MissionBikeRacing;
import com.zensarel.game.zombieage3.multiplayer.MessageDispatcher;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.multiplayer.message.IntFloatMessage;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.pool.ExplosionPool;
import com.zensarel.game.zombieage3.pool.SurvivorPool;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;
import com.zensarel.game.zombieage3.sprite.Obstacle;
import com.zensarel.game.zombieage3.utils.QuestTracker;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.adt.list.SmartList;

public class GunnerActor extends CharacterActor implements WeaponBag.GunChangeListener {
    public interface HeroListener {

        void onStatsChanged(int magazine, int ammo, boolean reloading, boolean firing, boolean isCanShoot);

        float getAmmoRatio();

        float scaleDamage(float rawDamage);

        boolean isReady();

        void onItemUsed(ItemData item, boolean fromNetwork);

        void setProgress(float progress);

        void onDeath();

        void onAimChanged(boolean aiming);

        void onAttackEnd();

        void onGunChanged(Gun gun);

        void setLocked(boolean isLocked);

        void addExp(int exp);

        void addGold(int gold);

        void setPaused(boolean paused);

    }

    protected static final String ANIM_FIRE_MELEE = "fire_melee";

    protected static final String ANIM_GET_HIT4 = "get_hit4";

    public static int SAFE_MARGIN;

    protected static final float ATTACK_SCALE = 1.25f;

    private static float flameOffsetX;
    private static float knockbackAngle;
    private static float glowOffsetX;

    private static final int STATE_IDLE2 = 0;

    protected boolean attackLocked;

    protected float animSpeed;
    protected float bonusTickTimer;
    protected IEntityModifier currentModifier;


    private float elapsedTime;

    protected boolean attacking;
    private boolean burning;
    protected boolean isAiming;

    protected int attackIndex;
    private boolean burstMode;
    protected int burstIndex;

    private int bonusGunTime;

    private BikeRider stateMachine;

    private int ammoCount2;

    private int maxAmmo;
    private boolean hasStarted;

    private float attackTimer;
    private float ammoFlashTimer;
    private float burstCooldown = 0;

    private float cooldownTimer;
    private float stunTimer;
    private float hitTimer;
    protected float baseRange;

    protected float baseDamage;

    private float accel;
    private float baseX;

    private float bonusDamage2;
    private float bonusRange;
    protected float bonusMult = 1f;

    protected boolean attacking2;

    protected boolean canTurn;
    private float bonusGunElapsed;
    private XorInt aimPoint = new XorInt();

    private XorInt hitListBack = new XorInt();

    protected float knockX;
    protected Gun gun;

    private Array<ItemData> pendingItems = new Array<ItemData>();

    protected float healAmount = 0;
    protected Camera camera;
    protected LayeredAnimatedSprite.SpriteAnimation bodyAnim;
    protected LayeredAnimatedSprite.SpriteAnimation armAnim;
    protected LayeredAnimatedSprite.SpriteAnimation gunAnim;
    protected Array<FrameAnimationEntity> childSprites;
    protected HeroData heroData;

    protected float[] muzzlePosition = new float[2];
    protected boolean firing;

    private HeroListener listener;

    protected float damageScale = 1;

    protected boolean boosted = false;

    private boolean isDisabled = false;
    protected float adrenalineValue;

    /**
     * Spread shot — hits up to pelletCount targets in line; each further target takes linearly less damage.
     */
    public void shootSpread(int damage, int pelletCount, String gunBone) {
        final float tx = getX();
        final float ty = getY();
        final float tx2 = facingRight ? tx + attackRange : tx - attackRange;

        int totalBonus = heroData.getTalentSum(0) + gun.getShots();
        // The combined talent and gun bonus is clamped to 100, so the spread never goes negative.
        // For example, a bonus of 40 gives 60 degrees, half of it 30, plus 15 gives ±45 units of
        // vertical jitter.
        int angleSpreadDeg = 100 - (totalBonus > 100 ? 100 : totalBonus);

        int spreadExtend = 15;
        int angleOffset = angleSpreadDeg / 2 + spreadExtend;
        // Gun type 4 fires dead level with no random vertical offset.
        float randomY = gun.getTypeId() != 4
                ? ty + MathUtils.random(-angleOffset, angleOffset) * RGame.SCALE_FACTOR
                : ty;
        // 57.295776 converts radians to degrees. The aim line is measured over a full camera
        // width, so a larger jitter means a steeper visual angle.
        float spreadTanAngle = MathUtils.atan2(randomY - ty, RGame.CAMERA_WIDTH) * 57.295776f;
        // Mirrors the angle for a left-facing shot so the slash points the other way.
        if (!facingRight) spreadTanAngle = 180 - spreadTanAngle;

        int[] slashOffsets = gun.getCostsByLevel();
        muzzlePosition[0] = slashOffsets[0];
        muzzlePosition[1] = slashOffsets[1];
        // The muzzle offset from the gun is in the bone sprite's local space. This turns it into
        // scene coordinates in place, so muzzlePosition holds scene values afterwards.
        getBoneSprite(gunBone).getLocalToSceneTransformation().transform(muzzlePosition);
        float slashX = muzzlePosition[0];
        float slashY = muzzlePosition[1];

        // Collect all targets the shot could hit.
        SmartList<DepthSortable> all = collectTargetsAll(tx, ty, tx2, randomY);
        int maxHits = all.size();
        int successfulHits = 0;

        // Capping maxHits at pelletCount keeps the loop inside the list and bounds the falloff
        // factor, so no target gets negative damage.
        if (maxHits > pelletCount) {
            maxHits = pelletCount;
        }

        // damage falls off linearly with each target hit
        float falloffStep = 1f / pelletCount;

        int hitCount = 0;
        for (int i = 0; i < maxHits; ++i) {
            final DepthSortable sortable = all.get(i);
            // Damage for the n-th target (0-based) is damage * (1 - n/pelletCount). For example,
            // damage 100 with pelletCount 4 gives 100, 75, 50, 25. Because maxHits is capped at
            // pelletCount, the factor never drops below 1/pelletCount here.
            int pelletDmg = (int) (damage * (1f - hitCount * falloffStep));
            // This guard only matters if the falloff product goes negative. Within the capped loop
            // it stays at zero or above.
            if (pelletDmg < 0) break;

            ++hitCount;

            // A crit is rolled separately for each target, and only when cooldown is positive. A
            // cooldown of 37 gives a 37 percent chance.
            boolean sortableCrit = cooldown > 0 && MathUtils.random(0, 99) < cooldown;
            if (sortable instanceof Zombie) {
                final Zombie zombie = (Zombie) sortable;
                float knockDir = zombie.getX() - getX();
                int knockbackDir = knockDir > 0 ? 1 : -1;
                if (zombie.takeHit(pelletDmg, ammoCount2, 1, knockbackDir, maxAmmo, slashY, attackIndex, sortableCrit, gun.getAttachmentCount())) {
                    ++successfulHits;
                }
            } else if (sortable instanceof Obstacle) {
                final Obstacle obstacle = (Obstacle) sortable;
                float knockDir = obstacle.getCenterX() - tx;
                int knockbackDir = knockDir > 0 ? 1 : -1;
                obstacle.applyHit(pelletDmg, sortableCrit, knockbackDir, false, attackIndex);
            }
        }
        // The combo bonus shows only when at least two zombies report a successful hit. Obstacle
        // hits never count toward it.
        if (successfulHits > 1) {
            showComboBonus(successfulHits);
        }
        spawnSlash(0, spreadTanAngle, slashX, slashY, 1);
    }

    /**
     * Single shot — hits the first target in line; the gun type decides how often a zombie takes hit type 1.
     */
    public void shootSingle(int damage, String gunBone, float muzzleY) {
        final float tx = getX();
        final float ty = getY();
        // Single shots reach a full camera width, unlike the spread shot, which uses attackRange.
        final float tx2 = facingRight ? tx + RGame.CAMERA_WIDTH : tx - RGame.CAMERA_WIDTH;

        int totalBonus = heroData.getTalentSum(0) + gun.getShots();
        int capped = totalBonus > 100 ? 100 : totalBonus;

        int spreadExtend = 15;
        // A boosted shot uses a fixed bonus of 70 in place of the talent sum. For example, 100 -
        // 70 + 15 gives ±45 units of jitter.
        int spreadAngleDeg = (100 - (this.boosted ? 70 : capped)) + spreadExtend;
        int yOffset = MathUtils.random(-spreadAngleDeg, spreadAngleDeg);
        float randomY = ty + yOffset * RGame.SCALE_FACTOR;
        float tangentAngle = MathUtils.atan2(randomY - ty, RGame.CAMERA_WIDTH) * 57.295776f;
        if (!facingRight) tangentAngle = 180 - tangentAngle;

        if (this.boosted) {
            muzzlePosition[0] = -3;
            muzzlePosition[1] = 32;
        } else {
            int[] muzzleOffsets = gun.getCostsByLevel();
            muzzlePosition[0] = muzzleOffsets[0];
            muzzlePosition[1] = muzzleOffsets[1];
        }
        getBoneSprite(gunBone).getLocalToSceneTransformation().transform(muzzlePosition);
        float muzzleX = muzzlePosition[0];
        // A non-zero muzzleY from the caller overrides the computed muzzle height. Passing 0 means
        // use the bone position.
        float muzzleY2 = muzzleY != 0 ? muzzleY : muzzlePosition[1];

        SmartList<DepthSortable> sortables = collectTargetsAll(tx, ty, tx2, randomY);
        float slashDist = 0;
        // A slashZ of -1 together with slashDist 0 means nothing was hit. The effect is still
        // spawned, with zero length.
        int slashZ = -1;

        if (sortables.size() > 0) {
            // Unlike the spread shot, this allows cooldown 0. MathUtils.random(0, 99) < 0 can
            // never be true, so the crit chance is still zero.
            boolean bulletCrit = cooldown > -1 && MathUtils.random(0, 99) < cooldown;
            // Only the first target collected is hit, so the order of the list returned by
            // collectTargetsAll decides who takes the bullet.
            DepthSortable sortable = sortables.get(0);
            if (sortable instanceof Zombie) {
                Zombie zombie = (Zombie) sortable;
                float knockDir = zombie.getX() - getX();
                int knockbackDir = knockDir > 0 ? 1 : -1;

                int weaponId = gun.getWeaponId();
                // MathUtils.random(0, 3) is inclusive, so each stun chance value c gives a
                // probability of c/4. Chance 3 is 75 percent, 2 is 50 percent, 1 is 25 percent,
                // and all other weapons never stun.
                if (weaponId == 24 || weaponId == 17 || weaponId == 16 || this.boosted) {
                    int stunChance = 3;
                    boolean stunned = stunChance > MathUtils.random(0, 3);
                    zombie.takeHit(damage, ammoCount2, stunned ? 1 : 0, knockbackDir, maxAmmo, muzzleY2, this.attackIndex, bulletCrit, gun.getAttachmentCount());
                } else if (weaponId == 21 || weaponId == 27 || weaponId == 23 || weaponId == 28 || weaponId == 29) {
                    int stunChance = 2;
                    boolean stunned = stunChance > MathUtils.random(0, 3);
                    zombie.takeHit(damage, ammoCount2, stunned ? 1 : 0, knockbackDir, maxAmmo, muzzleY2, this.attackIndex, bulletCrit, gun.getAttachmentCount());
                } else if (weaponId == 9 || weaponId == 15 || weaponId == 11) {
                    int stunChance = 1;
                    boolean stunned = stunChance > MathUtils.random(0, 3);
                    zombie.takeHit(damage, ammoCount2, stunned ? 1 : 0, knockbackDir, maxAmmo, muzzleY2, this.attackIndex, bulletCrit, gun.getAttachmentCount());
                } else {
                    zombie.takeHit(damage, ammoCount2, 0, knockbackDir, maxAmmo, muzzleY2, this.attackIndex, bulletCrit, gun.getAttachmentCount());
                }

                float selfOffset = 20 * RGame.SCALE_FACTOR;
                // The distance is measured from a point 20 scaled units ahead of the hero, so the
                // hit effect starts at the gun rather than the body centre.
                slashDist = facingRight ? Math.abs(zombie.getX() - (getX() + selfOffset)) : Math.abs(zombie.getX() - (getX() - selfOffset));
                slashZ = zombie.getZIndex() + 1;
            } else if (sortable instanceof Obstacle) {
                Obstacle obstacle = (Obstacle) sortable;
                // When facing left, the distance is taken to the obstacle's right edge, the side
                // nearer the hero.
                slashDist = facingRight ? Math.abs(obstacle.getX() - getX()) : Math.abs(obstacle.getX() + obstacle.getWidth() - getX());
                int knockbackDir = obstacle.getCenterX() - tx > 0 ? 1 : -1;
                obstacle.applyHit(damage, bulletCrit, knockbackDir, false, this.attackIndex);
                slashZ = obstacle.getZIndex() + 1;
            }
        }

        spawnHitEffect(Math.abs(slashDist), tangentAngle, muzzleX, muzzleY2, 1, slashZ);
    }

    protected void updateAnimations() {
        this.armAnim.setFps(this.armAnim.getFrameRate());
        this.gunAnim.setFps(this.gunAnim.getFrameRate());
        if (this.attacking) {
            // Guns of type 16 use the third-set arm animations. A null gun falls back to the
            // standard set.
            boolean isMG = this.gun != null && this.gun.hasType(16);

            String attackAnimName = isMG ? "idle3" : "idle2";
            String idleAnimName = isMG ? "walk_end3" : "walk_end2";

            this.armAnim.transitionSequence(attackAnimName, idleAnimName);
            this.armAnim.setCurrentName(attackAnimName);
        } else if (!this.attacking2 && !this.isAiming) {
            this.armAnim.transitionSequence("idle", "walk_end");
            this.armAnim.setCurrentName("idle");
        }
        this.gunAnim.transitionSequence("idle", "walk_end");
        this.gunAnim.setCurrentName("idle");
    }

    public void applyItem(final ItemData item, final boolean fromNetwork) {
        // Items do nothing for an actor already marked removable, including any quest progress or
        // listener notification.
        if (isRemovable()) return;

        // Only items used locally count toward quest progress, so a networked item is not counted
        // twice.
        if (!fromNetwork) {

            QuestTracker.onCountProgress(item.getItemId());
        }
        // listener is dereferenced here without a check, while later calls test it for null. It
        // must be set before applyItem runs.
        listener.onItemUsed(item, fromNetwork);

        playItemSound(item);

        switch (item.getItemId()) {
            case 0:
            case 1: {
                int amountUnlock = item.getUnlockCost();
                GameData.getInstance().getWeaponBag().refillAmmo(amountUnlock);
                Gun gunUsing = GameData.getInstance().getWeaponBag().getCurrentGun();
                if (boosted) {
                    // Adds a percentage of hitListBack, scaled by the refill amount, to aimPoint,
                    // then caps the result at hitListBack. For example, aimPoint 50, hitListBack
                    // 200 and a refill of 30 gives 50 + 60 = 110.
                    int exp = (aimPoint.decode() + (hitListBack.decode() * amountUnlock / 100));
                    exp = exp > hitListBack.decode() ? hitListBack.decode() : exp;
                    aimPoint.setValue(exp);
                    if (listener != null) {
                        listener.addExp(aimPoint.decode());
                    }
                } else {
                    if (listener != null) {
                        listener.onGunChanged(gunUsing);
                    }
                }

                // Active backup heroes receive the same refill amount. Removable ones are skipped.
                Array<BackupHero> heroes_ = BackupPool.getInstance().getActive();
                final int amountUnlock_ = amountUnlock;
                for (int i = 0, size = heroes_.size; i < size; i++) {
                    BackupHero backupHero = heroes_.get(i);
                    if (!backupHero.isRemovable()) backupHero.addAmmo(amountUnlock_);
                }
                if (!locked && !boosted) {
                    if (this.gun.getWeaponId() == 25
                            || this.gun.getWeaponId() == 32) {
                        this.sprites.get(getBaseName("w22_1")).visible = true;
                    }
                }
                break;
            }

            case 2: {
                this.baseDamage = fromNetwork ? GameData.getDefaultBoost() * 2f : item.getDamageScale();

                // A sendTarget of 0 means there is no peer to send to. Otherwise the change goes
                // out as message type 21, tagged with the item id.
                if (MultiplayerConstants.sendTarget != 0) {
                    IntFloatMessage message = (IntFloatMessage) MessageDispatcher.getInstance().createMessage(
                            (byte) 21);
                    message.setValues(2, baseDamage);
                    MessageDispatcher.getInstance().sendMessage(message);
                }
                break;
            }

            case 3:
            case 11: {
                // Tops the magazine up from the current ammo stock value.
                int amountAmmo = ammoStock.decode();
                magazineLeft.setValue(amountAmmo);

                // An attack lock is cleared along with its animation speed, tick timer, pending
                // modifier and frame, so the hero can act right away.
                if (attackLocked) {
                    this.attackLocked = false;

                    this.animSpeed = 0f;
                    this.bonusTickTimer = 0f;
                    if (currentModifier != null) {
                        unregisterEntityModifier(currentModifier);
                        currentModifier = null;
                    }
                    setFrameIndex(-1);
                }
                if (listener != null && !boosted) listener.onStatsChanged(magazineLeft.decode(), amountAmmo, false, false, attackLocked);

                // The heal effect is added to childSprites so it is tracked while it is alive. The
                // listener returns it to the pool and removes it again.
                final FrameAnimationEntity sprite = ExplosionPool.getInstance().obtainHealEffect(3);
                childSprites.add(sprite);
                sprite.setPosition(mX, mY);
                sprite.playTimesWithListener("active",
                        0, new FrameAnimationEntity.FrameListener() {
                            @Override
                            public void onFrameChanged(FrameAnimationEntity entity, int frameIndex) {

                            }

                            @Override
                            public void onAnimationStarted(FrameAnimationEntity entity) {
                                ExplosionPool.getInstance().freeAnimation(sprite);
                                childSprites.removeValue(sprite, false);
                            }

                            @Override
                            public void onAnimationReleased(FrameAnimationEntity entity) {
                            }

                            @Override
                            public void onRepeatFinished(FrameAnimationEntity entity, int repeat) {
                            }
                        });

                if (MultiplayerConstants.sendTarget != 0) {
                    IntFloatMessage message = (IntFloatMessage) MessageDispatcher.getInstance().createMessage(
                            (byte) 21);
                    message.setValues(3,
                            magazineLeft.decode());
                    MessageDispatcher.getInstance().sendMessage(message);
                } else {
                    Array<BackupHero> heroes_ = BackupPool.getInstance().getActive();
                    for (int i = 0, size = heroes_.size; i < size; i++) {
                        BackupHero backupHero = heroes_.get(i);
                        if (!backupHero.isRemovable()) {
                            // Backups and survivors get half of the item's crit chance value.
                            backupHero.applyItemBonus(item.getCritChance() * 0.5f);
                        }
                    }
                    Array<Survivor> getActiveActors = SurvivorPool.getInstance().getActiveActors();
                    Survivor getChild;
                    for (int i = 0, size = getActiveActors.size; i < size; i++) {
                        getChild = getActiveActors.get(i);
                        if (!getChild.isRemovable()) {
                            getChild.applyItemBonus(item.getCritChance() * 0.5f);
                        }
                    }
                }
                break;
            }

            case 4: {
                this.healAmount = item.getFireRate();
                this.knockX = fromNetwork ? GameData.getDefaultBoost() : item.getDamageScale();
                // The change is applied at once only while the hero is moving.
                if (velocityX != 0 || velocityY != 0) application();

                if (MultiplayerConstants.sendTarget != 0) {
                    IntFloatMessage message = (IntFloatMessage) MessageDispatcher.getInstance().createMessage(
                            (byte) 21);
                    message.setValues(4, healAmount);
                    MessageDispatcher.getInstance().sendMessage(message);
                }
                break;
            }

            case 5: {
                this.damageScale = item.getFireScale();

                // With ammoMode 1, ammoLimit comes from the hero's rate. Otherwise it comes from
                // the current gun's damage with talents and bonusMult, all scaled by damageScale.
                if (ammoMode == 1) {
                    ammoLimit = (int) (heroData.getRate() * damageScale);
                } else {
                    Gun currentGun = this.gun;
                    ammoLimit = (int) (
                            currentGun.getDamageWithBonus(heroData.getTalentTotalFor(currentGun.getAttachmentCount())
                            ) * damageScale * bonusMult
                    );
                }
                this.adrenalineValue = fromNetwork ? GameData.getDefaultBoost() : item.getDamageScale();
                break;
            }

            case 8: {
                // The bonus gun is equipped normally only when not boosted, not disabled and not
                // in burst mode. Otherwise it is just held, with its duration reset.
                if (!boosted && !isDisabled && !burstMode) {
                    // Equip the bonus gun now, or queue the item while one is already pending
                    if (pendingItems.isEmpty()) {
                        Gun bonusGun = GameData.getInstance().getWeaponBag().getGun(10);
                        // The bonus gun is always given 100 ammo when it is equipped this way.
                        bonusGun.setAmmo(100);
                        bonusGunTime = item.getDuration();
                        bonusGunElapsed = 0;
                        equipGun(bonusGun);
                        break;
                    }
                    pendingItems.add(item);
                    break;
                }
                Gun bonusGun = GameData.getInstance().getWeaponBag().getGun(10);
                bonusGunTime = item.getDuration();
                bonusGunElapsed = 0;
                holdGun(bonusGun);
                // This returns instead of breaking. No code follows the switch, so the effect is
                // the same.
                return;
            }
            case 9: {
                this.baseX = item.getDamageScale();
                // hitTimer gets a random value between 0.3 and 0.5 and ammoFlashTimer is reset.
                hitTimer = MathUtils.random(0.3f, 0.5f);
                ammoFlashTimer = 0;
                break;
            }

            case 10: {
                this.equipItem(item);

                if (listener != null) {
                    listener.setPaused(false);
                }
                if (MultiplayerConstants.sendTarget != 0) {
                    IntFloatMessage message = (IntFloatMessage) MessageDispatcher.getInstance().createMessage(
                            (byte) 21);
                    message.setValues(10,
                            0);
                    MessageDispatcher.getInstance().sendMessage(message);
                }
                break;
            }
            case 12: {
                this.bonusRange = item.getDamageScale();
                break;
            }

            case 13: {
                this.bonusDamage2 = item.getDamageScale();
                this.bonusRange = item.getDamageScale();

                ZombieSpawnHandler spawnHandler = MissionManager.getInstance().getCurrentHandler();
                if (spawnHandler instanceof MissionBikeRacing) {
                    ((MissionBikeRacing) spawnHandler).setNitroBoosted2(true);
                }

                // The shared static knockbackAngle grows by nearRange on each use and is capped at
                // maxRange. The cap affects all instances.
                knockbackAngle += CharacterActor.nearRange;
                if (knockbackAngle >= CharacterActor.maxRange) {
                    knockbackAngle = CharacterActor.maxRange;
                }
                // The cooldown timer gets the item's range bonus plus the global extra range.
                this.cooldownTimer = bonusRange + GameData.getExtraRange();

                this.stunTimer = bonusDamage2;
                application();
                break;
            }

        }

    }
}
