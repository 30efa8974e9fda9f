package com.zensarel.game.zombieage3.actor;

import android.util.SparseArray;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.TextureSprite;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.HeroData;
import com.zensarel.game.zombieage3.data.WeaponBag;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;
import com.zensarel.game.zombieage3.sprite.Obstacle;
import com.zensarel.game.zombieage3.sprite.ShakeSprite;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.adt.list.SmartList;

public class GunnerActor extends CharacterActor implements WeaponBag.GunChangeListener {
    private static final int STATE_IDLE = 0;
    protected static final String ANIM_GET_HIT1 = "get_hit1";
    protected static final String ANIM_GET_HIT2 = "get_hit2";
    protected static final String ANIM_WALK = "walk";
    protected static final float[] FIRE_SHAKE_STRENGTHS = {
        0.55f, 0.3f, 0.725f, 0.3f, 0.55f };
    private static float glowOffsetX;
    protected Boolean facingRight;
    protected boolean dying2;
    protected boolean attacking2;
    protected boolean isStunned;
    protected int shotCount;
    protected boolean dead;
    protected boolean canTurn;
    protected boolean hasWaitingShot;
    protected String currentAttackAnimation;
    protected boolean hasPendingGun;
    private HeroListener listener;
    private BikeRider stateMachine;
    protected float fireTimer;
    protected float attackCooldown;
    protected boolean firing;
    protected float bonusMult = 1f;
    protected Obstacle bodySprite2;
    protected ShakeSprite flashSprite;
    protected AnimatedSprite flashSprite2;
    protected Sprite shadowSprite;
    protected Gun gun;
    protected String animName;
    protected boolean isReloading;
    protected int ammoInClip;
    protected int ammoCount;
    protected HeroData heroData;
    protected float damageScale = 1f;
    protected boolean gunEquipped;
    protected float speedBonus;
    private boolean holdFire;
    // -----------------------------------------------------------------------
    //  Sprite children
    // -----------------------------------------------------------------------
    /** Main body visual. */
    protected AnimatedSprite bodySprite;
    // -----------------------------------------------------------------------
    //  Internal state
    // -----------------------------------------------------------------------
    protected boolean controlLocked = false;
    protected boolean isAiming;
    protected boolean attacking;
    private boolean canFire = true;
    private int attackCount = 0;
    private XorInt displayHp = new XorInt();
    private float blinkTimer;
    private int ammoCount2;
    private int maxAmmo;
    private float ammoRefillTimer;
    private float armorValue;
    protected float damageScale2;
    private float hitHeight;
    private boolean pendingFlip;
    protected boolean isReloading2;
    protected boolean autoAim;
    protected LayeredAnimatedSprite.SpriteAnimation armAnim;
    protected LayeredAnimatedSprite.SpriteAnimation bodyAnim;
    protected LayeredAnimatedSprite.SpriteAnimation gunAnim;
    protected LayeredAnimatedSprite.SpriteAnimation legAnim;
    protected float elapsedTime;
    private float baseX;
    // Reused result list for the hit-target scans
    private SmartList<DepthSortable> attachedEffects;

    public boolean startFiring(final boolean skipCharge) {
        if (gun == null || isRemovable())
            return false;

        enabled = true;
        state = STATE_IDLE;
        attacking = false;
        firing = false;
        busy = true;
        gunEquipped = true;
        isMoving = false;
        flashSprite2.setVisible(false);
        canFire = true;
        if (gun.getId() == 22) {
            TextureSprite t1 = getPart("w20_1");
            t1.setTextureRegion(TextureCache.getRegion("w20_1.png"));
        } else if (gun.getId() == 37) {
            TextureSprite t1 = getPart("w20_1");
            t1.setTextureRegion(TextureCache.getRegion("w31_1.png"));
        }
        if (controlLocked) {
            // Talent 8 is a percentage cut to the delay. For example a base of 1.0 with a talent
            // sum of 20 gives 1.0 * (1 - 0.2) = 0.8. A sum above 100 makes the delay negative.
            attackCooldown = gun.getLevelScale() * (1 - 1f * heroData.getTalentSum(8) / 100);
        } else {
            attackCooldown = gun.getFireDelay() * (1 - 1f * heroData.getTalentSum(8) / 100);
        }
        ammoCount2 = gun.getLevel();
        maxAmmo = gun.getRarity();
        // The damage is truncated to int only after both multipliers are applied, so any
        // fractional part is lost at the end and not at each step.
        damage = (int) (gun.getDamage(heroData.getTalentTotalFor(gun
                .getAttachmentCount())) * damageScale * bonusMult);

        cooldown = gun.getCurrentReload() + heroData.getTalentSum(6);
        fireTimer = attackCooldown;

        baseRange = gun.getSpread();
        aimSpeed = gun.getSpeed();
        if (listener != null) {
            listener.onGunChanged(gun);
        }
        applyGunStats(true);
        if (gun.getId() == 25 || gun.getId() == 32) {
            // For guns 25 and 32 this part stays hidden until it is switched back on with the
            // texture for that gun, either on the in-range path or when the reload finishes.
            parts.get(getPartIndex("w22_1")).active = false;
        }

        // Guns of type 11 or 13 fire right away with no reload animation. Every other gun either
        // returns early or plays the looping reload across the layers.
        boolean single = (gun.getTypeId() == 11 || gun.getTypeId() == 13);
        if (single) {
            busy = false;
            updateMoveAnimation();
            // The current hasPendingGun and dying2 values are copied before fire2 runs, and are
            // then overwritten.
            canTurn = hasPendingGun;
            hasWaitingShot = dying2;
            fire2();
            hasPendingGun = false;
            dying2 = true;
        } else {
            // The charge animation is skipped only when a target is in range, the gun has ammo and
            // the caller did not ask to skip. Only this path returns true.
            if (hasTargetInRange(damageScale2) && gun.getAmmo() > 0
                    && !skipCharge) {
                busy = false;
                if (gun.getId() == 25) {
                    TextureSprite t1 = parts.get(getPartIndex("w22_1"));
                    t1.setTextureRegion(TextureCache.getRegion("w22_1.png"));
                    t1.active = true;
                } else if (gun.getId() == 32) {
                    TextureSprite t1 = parts.get(getPartIndex("w22_1"));
                    t1.setTextureRegion(TextureCache.getRegion("w29_1.png"));
                    t1.active = true;
                }
                return true;
            }

            gunAnim.play(
                    gun.getReloadSound(),
                    true,
                    0,
                    new LayeredAnimatedSprite.AnimationListener() {
                        @Override
                        public void onFrame(
                                LayeredAnimatedSprite.SpriteAnimation seg,
                                int frameIndex) {
                        }

                        @Override
                        public void onFinished(
                                LayeredAnimatedSprite.SpriteAnimation anim) {
                            busy = false;
                            if (gun.getId() == 25) {
                                TextureSprite t1 = parts.get(getPartIndex("w22_1"));
                                t1.setTextureRegion(TextureCache
                                        .getRegion("w22_1.png"));
                                t1.active = true;
                            } else if (gun.getId() == 32) {
                                TextureSprite t1 = parts.get(getPartIndex("w22_1"));
                                t1.setTextureRegion(TextureCache
                                        .getRegion("w29_1.png"));
                                t1.active = true;
                            }
                            updateMoveAnimation();
                            // While control is locked the reload still finishes and updates the
                            // visuals, but it never chains into another shot.
                            if (controlLocked) {
                                return;
                            }
                            if (hasPendingGun && !dying2) {
                                tickFire();
                            }
                        }

                        @Override
                        public void onStarted(
                                LayeredAnimatedSprite.SpriteAnimation anim) {
                        }

                        @Override
                        public void onLoop(
                                LayeredAnimatedSprite.SpriteAnimation anim,
                                int frameIndex) {
                        }
                    });                                
            armAnim.playNoCallback(
                    gun.getReloadSound(),
                    true,
                    0);
            bodyAnim.playNoCallback(
                    gun.getReloadSound(),
                    true,
                    0);
            // The legs keep any idle or walk cycle that is already playing so the hero can move
            // while reloading; otherwise they join the reload animation too.
            if(!legAnim.isPlaying("idle") && !legAnim.isPlaying("idle2") && !legAnim.isPlaying("walk") && !legAnim.isPlaying("walk2") && !legAnim.isPlaying("idle3") && !legAnim.isPlaying("walk3")) {
                legAnim.playNoCallback(gun.getReloadSound(),
                        true,
                        0);    
            }
        }

        return false;
    }
    // =======================================================================
    //  Target collection (scanbox)
    // =======================================================================

    /**
     * Collects the live zombies and intact obstacles inside the given box.
     * When {@code includeSorting} is {@code true}, each match gets its
     * distance to this actor and the result is sorted.
     */
    protected SmartList<DepthSortable> collectHitTargets(
            float x1,
            float y1,
            float x2,
            float y2,
            boolean includeSorting) {
        // The same list is cleared and returned on every call, so a caller must finish with the
        // result before this or the flipped scan runs again.
        attachedEffects.clear();
        // --- Zombies ---
        SparseArray<Zombie> zombies = ZombiePool.getInstance().getZombies();
        int size = zombies.size();
        for (int i = 0; i < size; i++) {
            Zombie z = zombies.valueAt(i);
            if (!z.isAlive() || !z.isHittable())
                continue;
            if (!z.hitsRect(x1, y1, x2, y2, blinkTimer)) {
                continue;
            }

            if (includeSorting) {
                float dx = z.getX() - this.getX();
                float dy = z.getY() - this.getY();
                // The vertical offset is scaled by 0.25 before summing, so depth order depends
                // mostly on horizontal distance. For example dx = 10 and dy = 20 give 100 + 100 =
                // 200.
                float distForDepth = (dx * dx) + dy * dy * 0.5f * 0.5f;
                z.update(distForDepth);
            }

            attachedEffects.add(z);
        }

        // --- Obstacles (scanbox check) ---
        Array<Obstacle> obstacles = (Array<Obstacle>) ObstaclePool.getInstance()
                .getAllSprites();
        for (int i = 0, n = obstacles.size; i < n; i++) {
            Obstacle o = obstacles.get(i);
            if (o.isDestroyed() || !o.isRepairable()) {
                continue;
            }

            if (!o.hitsRect(x1, y1, x2, y2, blinkTimer)) {
                continue;
            }

            if (includeSorting) {
                float dx = o.getCenterX() - this.getX();
                float dy = o.getCenterY() - this.getY();
                // Uses the obstacle's centre rather than its position, and the same 0.25 vertical
                // weighting as for zombies, so both kinds sort on one scale.
                float distForDepth = (dx * dx) + dy * dy * 0.5f * 0.5f;
                o.update(distForDepth);
            }

            attachedEffects.add(o);
        }

        // Sorting is skipped for zero or one match because the order cannot change.
        if (includeSorting && attachedEffects.size() > 1) {
            DepthSorter.getInstance().sort(attachedEffects);
        }
        return attachedEffects;
    }

    // =======================================================================
    //  Part visibility
    // =======================================================================
    public void updateSpriteVisibility() {
        if (heroData == null) {
            return;
        }

        String[] items = heroData.getTalentNameList();

        for (int i = 0; i < items.length; i++) {
            heroData.bindPart(
                    items[i], getPartIndex(items[i]), i);
        }

        // Hide listed parts
        int[] list = heroData.getAmmoCounts();
        for (int i = 0; i < list.length; i++) {
            // An index of -1 marks an entry with no part and is skipped. The hide pass runs before
            // the show pass, so a part in both lists ends up visible.
            if (list[i] == -1)
                continue;
            parts.get(list[i]).active = (false);
        }

        list = heroData.getTalentValues();

        // Show used
        for (int i = 0; i < list.length; i++) {
            if (list[i] == -1)
                continue;
            parts.get(list[i]).active = (true);
        }
    }

    protected void resetActorState(boolean playIntro) {
        enabled = true;
        state = 1;
        blocked = false;
        isAiming = false;
        attacking = false;
        isReloading = false;
        attackCount = 0;
        isMoving = false;
        // A pending flip is applied only when the timer is nonzero. Its sign picks the direction,
        // and at zero the current facing is kept.
        if (pendingFlip) {
            if (ammoRefillTimer > 0) {
                setFlippedHorizontal(true);
            } else if (ammoRefillTimer < 0) {
                setFlippedHorizontal(false);
            }
        }
        pendingFlip = false;
        shotCount = 0;
        ammoInClip = 0;

        bodySprite.setVisible(false);

        flashSprite.setVisible(false);
        shadowSprite.setVisible(false);
        flashSprite2.setVisible(false);
        // The unarmed delay uses the same talent 8 percentage cut as an equipped gun.
        fireTimer = attackCooldown = (heroData.getScale()
                * (1 - 1f * heroData.getTalentSum(8) / 100));
        baseRange = heroData.getRecoilSpeed();
        aimSpeed = heroData.getAimSpeed();
        damage = (int) (heroData.getRate() * damageScale);

        cooldown = heroData.getBaseReload() + heroData.getReloadBonus()
                + heroData.getTalentSum(6);
        ammoCount2 = heroData.getBarrelHeight();
        maxAmmo = heroData.getLevelCap();
        applyGunStats(false);
        // With the intro, busy stays as it was until the gun layer's one-shot animation ends.
        // Without it, busy is cleared and firing is allowed at once.
        if (playIntro) {
            gunAnim.playOnce(heroData.getDescription(),
                    0,
                    new LayeredAnimatedSprite.AnimationListener() {
                        @Override
                        public void onFrame(
                                LayeredAnimatedSprite.SpriteAnimation seg,
                                int frameIndex) {
                        }

                        @Override
                        public void onFinished(
                                LayeredAnimatedSprite.SpriteAnimation anim) {
                            busy = false;
                            updateMoveAnimation();
                        }

                        @Override
                        public void onStarted(
                                LayeredAnimatedSprite.SpriteAnimation anim) {
                        }

                        @Override
                        public void onLoop(
                                LayeredAnimatedSprite.SpriteAnimation anim,
                                int frameIndex) {
                        }
                    });        
            armAnim.playOnceNoCallback(
                    heroData.getDescription(),
                    0);
            bodyAnim.playOnceNoCallback(
                    heroData.getDescription(),
                    0);
        } else {
            busy = false;
            canFire = true;
        }

    }
    // =======================================================================
    //  Target collection (box widened on the facing side)
    // =======================================================================

    /**
     * Same as {@link #collectHitTargets} but widens the box on the side the
     * actor faces by three quarters of each target's horizontal radius.
     */
    protected SmartList<DepthSortable> collectHitTargetsFlipped(
            float x1,
            float y1,
            float x2,
            float y2,
            boolean sortByDepth) {

        attachedEffects.clear();
        // --- Zombies ---
        SparseArray<Zombie> zombies = ZombiePool.getInstance().getZombies();
        int size = zombies.size();
        for (int i = 0; i < size; i++) {
            Zombie z = zombies.valueAt(i);
            if (!z.isAlive() || !z.isHittable()) {
                continue;
            }
            float dx1 = x1;
            float dx2 = x2;

            if (this.isFlippedHorizontal()) {
                // A flipped actor widens the right edge of the box and an unflipped one the left
                // edge, by three quarters of the target's own horizontal radius. For example a
                // radius of 40 moves the edge by 30.
                dx2 += z.getRadiusX() * 0.75f;
            } else {
                dx1 -= z.getRadiusX() * 0.75f;
            }

            if (!z.hitsRect(dx1, y1, dx2, y2, blinkTimer)) {
                continue;
            }
            if (sortByDepth) {
                float dx = z.getX() - this.getX();
                float dy = z.getY() - this.getY();
                float distForDepth = (dx * dx) + dy * dy * 0.5f * 0.5f;
                z.update(distForDepth);
            }
            attachedEffects.add(z);
        }

        Array<Obstacle> obstacles = (Array<Obstacle>) ObstaclePool.getInstance()
                .getAllSprites();
        for (int i = 0, n = obstacles.size; i < n; i++) {
            Obstacle o = obstacles.get(i);
            if (o.isDestroyed() || !o.isRepairable()) {
                continue;
            }

            float dx1 = x1;
            float dx2 = x2;
            if (this.isFlippedHorizontal()) {
                dx2 += o.getRadiusX() * 0.75f;
            } else {
                dx1 -= o.getRadiusX() * 0.75f;
            }
            if (!o.hitsRect(dx1, y1, dx2, y2, blinkTimer)) {
                continue;
            }
            if (sortByDepth) {
                float dx = o.getCenterX() - this.getX();
                float dy = o.getCenterY() - this.getY();
                float distForDepth = (dx * dx) + dy * dy * 0.5f * 0.5f;
                o.update(distForDepth);
            }
            attachedEffects.add(o);
        }

        if (sortByDepth && attachedEffects.size() > 1) {
            DepthSorter.getInstance().sort(attachedEffects);
        }
        return attachedEffects;
    }

    // =======================================================================
    //  Gun slot registration
    // =======================================================================

    /**
     * Stores, for every gun in the bag, the part index of each of its
     * level names.
     */
    protected void bindGunAnimations(WeaponBag spriteBag) {
        Array<Gun> guns = spriteBag.getAllGuns();

        for (int gi = 0; gi < guns.size; gi++) {
            Gun gun = guns.get(gi);
            String[] lvlNames = gun.getLevelNames();

            for (int i = 0; i < lvlNames.length; i++) {
                // Each level name's part index is stored at that name's position, and an unknown
                // name gets whatever index getPartIndex returns for it.
                gun.setStat(getPartIndex(lvlNames[i]), i);
            }
        }
    }
    // =======================================================================
    //  Gun stats
    // =======================================================================

    /**
     * Hides the parts of all bag guns, then shows the parts and loads the
     * animation names of the equipped gun (or of the hero when unarmed).
     *
     * @param isGun true when a gun was equipped, false when unequipping
     */
    public void applyGunStats(boolean isGun) {
        attackCount = 0;

        Array<Gun> guns = GameData.getInstance().getInventory()
                .getAllGuns();
        // The parts of every inventory gun are hidden first, so only the ones chosen below can
        // stay visible. Entries of -1, and slots whose part is null, are skipped.
        for (int i = 0; i < guns.size; i++) {
            Gun g = guns.get(i);
            int[] attachments = g.getStatValues();
            for (int j = 0; j < attachments.length; j++) {
                if (attachments[j] == -1) {
                    continue;
                }

                if (parts.get(attachments[j]) != null) {
                    parts.get(attachments[j]).active = false;
                }
            }
        }
        // --- Gun stats ---
        if (isGun) {
            // When a gun is equipped, the hero's own listed parts are hidden before the gun's
            // parts are shown. When unequipping, those hero parts are shown again instead.
            int[] attachments = heroData.getGunCosts();
            for (int j = 0; j < attachments.length; j++) {
                if (attachments[j] == -1) {
                    continue;
                }

                if (parts.get(attachments[j]) != null) {
                    parts.get(attachments[j]).active = false;
                }
            }
            attachments = gun.getStatBonuses();
            for (int j = 0; j < attachments.length; j++) {
                if (attachments[j] == -1) {
                    continue;
                }

                if (parts.get(attachments[j]) != null) {
                    parts.get(attachments[j]).active = (true);
                }
            }
            animName = gun.getShootSound();
            currentAttackAnimation = gun.getSound();
            facingRight = gun.isUnlocked();

            applyGunTextures(this, gun, gun.getInventoryCount());

            int prcntCrit = heroData.getTalentSum(0) + gun.getShots();

            if (prcntCrit <= 50) {
                blinkTimer = 8f;
            } else if (prcntCrit <= 60) {
                blinkTimer = 10f;
            } else if (prcntCrit <= 70) {
                blinkTimer = 12f;
            } else if (prcntCrit <= 80) {
                blinkTimer = 14f;
            } else if (prcntCrit <= 90) {
                blinkTimer = 16f;
            } else if (prcntCrit <= 100) {
                blinkTimer = 18f;
            } else {
                // Above 100 the value grows by one for every four points, using integer division.
                // For example 110 gives 18 + 10 / 4 = 20.
                blinkTimer = 18f + (prcntCrit - 100) / 4;
            }

            // extra margin by weapon type
            if (gun.getTypeId() == 10) {
                blinkTimer += 8f;
            } else if (gun.getTypeId() == 4
                    || gun.getTypeId() == 5
                    || gun.getTypeId() == 7
                    || gun.hasType(15)
                    || gun.hasType(16)) {
                blinkTimer += 16f;
            } else if (gun.getTypeId() == 8
                    || gun.getTypeId() == 12
                    || gun.getId() == 31
                    || gun.getTypeId() == 9) {
                blinkTimer += 24f;
            }

            // The margin is computed in unscaled units first and scaled only once at the end, so
            // the per-type bonuses above are scaled too.
            blinkTimer *= RGame.SCALE_FACTOR;
        } // hero stats
        else {
            int[] attachments = heroData.getGunCosts();
            for (int j = 0; j < attachments.length; j++) {
                if (attachments[j] == -1) {
                    continue;
                }

                if (parts.get(attachments[j]) != null) {
                    parts.get(attachments[j]).active = (true);
                }
            }

            animName = heroData.getTitle();
            facingRight = heroData.isTalentActive();
        }

        // Refresh all layers to pick up visibility changes
        armAnim.refresh();
        gunAnim.refresh();
        bodyAnim.refresh();
        legAnim.refresh();

        // A push is applied again only while the actor still has velocity, so that it continues
        // after the sprite swap.
        if (getVelocityX() != 0 || getVelocityY2() != 0) {
            applyPush();
        }

    }

    // =======================================================================
    //  Inner interface
    // =======================================================================

    public interface HeroListener {
        void onGunChanged(Gun gun);

        void onStatsChanged(int hp, int armor, boolean expUp,
                boolean shockOn, boolean fireOn);
        void setProgress(float subProgress);

        void setLocked(boolean b);

        void onItemUsed(ItemData itemData, boolean isGood);

        boolean isReady();

        void setPaused(boolean b);

        float scaleDamage(float damage);

        void onAimChanged(boolean aiming);

        void onAttackEnd();

        float getAmmoRatio();

        void onDeath();

        void addExp(int i);

        void addGold(int roundGold);
    }
}
