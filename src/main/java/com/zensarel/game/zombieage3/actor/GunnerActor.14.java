package com.zensarel.game.zombieage3.actor;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.TextureSprite;
import com.zensarel.game.fw.utils.SpriteCache;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.GunStats;
import com.zensarel.game.zombieage3.data.HeroData;
import com.zensarel.game.zombieage3.data.WeaponBag;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.sprite.ShakeSprite;
import com.zensarel.game.zombieage3.sprite.SimpleSprite;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;

/**
 * Hero actor that fires the current gun from a WeaponBag and reports hp, ammo, gun and aim changes
 * to an optional HeroListener.
 */
public class GunnerActor extends CharacterActor implements WeaponBag.GunChangeListener {

    public interface HeroListener {
	void onItemUsed(ItemData item, boolean revived);

	void onStatsChanged(int maxHp, int hp, boolean damaged, boolean allowRevive, boolean ignoreHits);

	float getAmmoRatio();

	boolean isReady();

	void setProgress(float progress);

	void setLocked(boolean locked);

	void onAimChanged(boolean aiming);

	void onGunChanged(Gun gun);

	void addExp(int exp);

	void addGold(int gold);

	void onAttackEnd();

	void setPaused(boolean paused);

	void onDeath();

	float scaleDamage(float scale);

    }

    protected static final String ANIM_GET_HIT2 = "get_hit2";
    protected static final String ANIM_GET_HIT1 = "get_hit1";

    private static float flameOffsetX;
    private static float flameOffsetY;
    private static float gunFlashOffsetX;
    private static float gunFlashOffsetY;
    private static float glowOffsetX;
    private static float glowOffsetY;
    private static float knockbackAngle;

    protected float hitFlashTimer;
    protected boolean firing;
    private float cooldownTimer;
    protected int comboCount;
    protected int frameCount;
    protected float knockX;
    protected int attackIndex;
    private float ageTimer;

    private HeroListener listener;
    protected float aimX;
    protected float adrenalineValue;
    protected boolean blocked;
    private float baseX;
    protected float maxX;
    private boolean comboFlag;
    protected boolean attackLocked;
    protected boolean isReloading;
    protected boolean isAiming;
    protected boolean isShielded;
    protected boolean dying2;
    protected boolean isStunned;

    private float blinkTimer;
    private float autoFireTimer;
    protected float aimSpeed;
    private float ammoFlashTimer;
    protected float baseRange;

    private boolean aimLocked = false;
    private boolean isDisabled = false;

    protected float bonusMult = 1;
    private boolean finished;
    protected float attackRateScale = 1;
    protected float attackScale = 1;

    protected float moveX;

    protected AnimatedSprite bodySprite;

    protected float bonusTickTimer;
    protected ShakeSprite flashSprite;
    protected AnimatedSprite flashSprite2;
    protected float baseDamage;
    protected Sprite shadowSprite;

    private boolean ignoreHits;
    private boolean isInvincible;
    private boolean hasPendingRevive;

    protected float healAmount = 0;

    protected float damageScale = 1;
    protected float damageMultiplier;
    protected int ammoCount;
    protected boolean attacking;
    protected int attackState;
    private boolean pendingFlip;

    protected int burstIndex;
    private Array<ItemData> pendingItems = new Array<ItemData>();

    protected HeroData heroData;
    protected Gun gun;
    protected int bulletCount;
    protected boolean autoAim;
    private boolean canFire = true;
    protected boolean boosted = false;
    protected IEntityModifier currentModifier = null;
    protected boolean hasPendingGun;
    private Rectangle aimLine;
    protected TextureSprite bodySprite3;

    /** 초기화 */
    public void initState(GunStats data, WeaponBag weaponBag) {

	super.setData(data);

	cooldownTimer = 0;
	pendingItems.clear();
	autoAim = GameData.getInstance().isAutoAimEnabled();
	isStunned = false;
	// Parks the actor far off-screen until it is placed, so it is not seen at its old position.
	setPositionRaw(-500, -500);
	setVelocity(0, 0);
	hasPendingRevive = false;
	blinkTimer = 0;

	heroData = (HeroData) data;
	attackState = heroData.getUpgradeCost();
	// The hero bonus is a percentage turned into a multiplier: a bonus of 25 gives 1.25, and 0
	// gives 1.
	bonusMult = 1 + heroData.getHeroBonus() / 100f;
	frameCount = heroData.getTalentSum(3);
	rate = heroData.getRate();
	cooldown = heroData.getTalentSum(6);

	gun = weaponBag.getCurrentGun();

	// Falls back to the first available gun when none is selected. If that also returns null,
	// onGunChanged receives null.
	if (gun == null) {
	    gun = weaponBag.getFirstAvailableGun();
	}

	boosted = false;
	aimLocked = false;
	ignoreHits = false;

	SimpleSprite actorSprite = (SimpleSprite) SpriteCache.getCached("gfx/game/mc.json");
	initFromData(actorSprite, textureLibrary);
	bindGunAnimations(weaponBag);
	updateSpriteVisibility();

	bodySprite3 = findSprite("w12");

	// Each talent name is looked up as a sprite index, and that index is stored as the level for
	// talent i, in list order.
	String[] talents = heroData.getTalentNameList();
	for (int i = 0; i < talents.length; i++) {
	    heroData.setTalentLevel(indexOfSprite(talents[i]), i);
	}

	loadAnimations();
	setState(1);

	shotCount = 0;
	// Runs after loadAnimations and setState so the gun change applies to the loaded animations.
	onGunChanged(gun);
	aimX = 0;
	maxX = Float.MAX_VALUE;
	bulletCount = -1;
	canFire = true;
	isAiming = false;
	dead = false;
	removable = false;
	paused = false;
	attackRateScale = 1;
	attackScale = 1;
	moveX = 0;
	aimSpeed = 0;
	baseRange = 0;

	ageTimer = GameData.getInitialAge();
	bonusTickTimer = 0;

	attackLocked = false;

	setColor(1, 1, 1);

	currentModifier = null;

	flashSprite2.setVisible(false);

	damageCounter.setValue(heroData.getDamage());
	// Both counters start at the hero's full damage value, so hp begins equal to max hp.
	ammoCounter.setValue(damageCounter.getValue());

	if (listener != null) {
	    // boosted was set to false above, so this report always goes out whenever a listener is
	    // set.
	    if (!boosted) {
		listener.onStatsChanged(ammoCounter.getValue(), ammoCounter.getValue(), false, true, attackLocked);
	    }
	}

	isInvincible = false;
	baseX = 0;
	ammoFlashTimer = 0;
	baseDamage = 0;
	autoFireTimer = 0;
	knockX = 0;
	adrenalineValue = 0;
	damageScale = 1;
	healAmount = 0;
	comboCount = 0;
	blocked = false;
	ammoCount = 0;
	damageMultiplier = 0;
	isReloading = false;
	hasPendingGun = false;
	// dying2 starts true while the other flags start false.
	dying2 = true;
	firing = false;
	attackIndex = 1;
	isShielded = false;
	hitFlashTimer = 0;
	pendingFlip = false;
	burstIndex = 0;
	comboFlag = false;

	clearEntityModifiers();

	aimLine.setVisible(false);

	// A static shared by all instances, so each reset rewrites it for every actor.
	knockbackAngle = 90 * RGame.SCALE_FACTOR;

	setBikeData(null);
	finished = true;
	isDisabled = false;
    }

    @Override
    public void setFlippedHorizontal(boolean flipped) {
	super.setFlippedHorizontal(flipped);

	// The flipped state is read back from the parent after the call, not taken from the argument.
	final boolean facingRight = isFlippedHorizontal();

	if (aimLine != null) {
	    aimLine.setScaleX(facingRight ? 1 : -1);
	}
	// Hidden sprites are not repositioned here, so they keep their old place until the next flip
	// while visible.
	if (bodySprite != null && bodySprite.isVisible()) {
	    bodySprite.setFlippedHorizontal(!facingRight);
	    if (facingRight) {
		bodySprite.setPosition(getX() + flameOffsetX, getY() - flameOffsetY);
	    } else {
		// When facing left the offset is mirrored and the sprite's scaled width is subtracted, so
		// its right edge sits at the mirrored offset, e.g. x 100, offset 10, width 30 gives 60.
		bodySprite.setPosition(getX() - flameOffsetX - bodySprite.getWidthScaled(), getY() - flameOffsetY);
	    }
	}

	if (flashSprite != null && flashSprite.isVisible()) {
	    flashSprite.setFlippedHorizontal(!facingRight);
	    if (facingRight) {
		// setShakePosition moves the base point around which this sprite shakes.
		flashSprite.setShakePosition(getX() + gunFlashOffsetX, getY() - gunFlashOffsetY);
	    } else {
		flashSprite.setShakePosition(getX() - gunFlashOffsetX - flashSprite.getWidthScaled(), getY() - gunFlashOffsetY);
	    }

	}

	if (shadowSprite != null && shadowSprite.isVisible()) {
	    // This branch tests facesRight, not the local facingRight computed above, and uses mX and
	    // mY directly.
	    if (facesRight) {
		// Lifting by half the height centres the shadow vertically on the offset point.
		shadowSprite.setPosition(mX + glowOffsetX, mY - glowOffsetY - shadowSprite.getHeight() * 0.5f);
	    } else {
		shadowSprite.setPosition(mX - glowOffsetX - shadowSprite.getWidthScaled(), mY - glowOffsetY - shadowSprite.getHeight() * 0.5f);
	    }

	}
    }
}
