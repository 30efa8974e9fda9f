package com.zensarel.game.zombieage3.actor;

import android.util.SparseArray;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.FrameAnimationEntity;
import com.zensarel.game.fw.sprite.WeaponSprite;
import com.zensarel.game.fw.utils.DebugLog;
import com.zensarel.game.fw.utils.IntCounter;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.HeroData;
import com.zensarel.game.zombieage3.data.WeaponManager;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.pool.ActorPool;
import com.zensarel.game.zombieage3.pool.ChargedProjectilePool;
import com.zensarel.game.zombieage3.pool.EffectPool;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.ProjectilePool;
import com.zensarel.game.zombieage3.pool.ShellCasingPool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.sprite.ChargedProjectile;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;
import com.zensarel.game.zombieage3.sprite.Obstacle;
import com.zensarel.game.zombieage3.sprite.ProjectileSprite;
import com.zensarel.game.zombieage3.sprite.ShakeSprite;
import com.zensarel.game.zombieage3.sprite.ShellCasing;
import com.zensarel.game.zombieage3.utils.QuestTracker;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.adt.list.SmartList;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuartOut;

/**
 * Actor that fires the equipped gun, or a boosted melee strike, and deals area and spread damage;
 * reacts to gun changes through WeaponManager.GunChangeListener.
 */
public class GunnerActor extends CharacterActor implements WeaponManager.GunChangeListener {

	public interface HeroListener {
		public float getAmmoRatio();

		public void setProgress(float progress);

		public void onItemUsed(ItemData item, boolean isUsingInCombat);

		public void onAimChanged(boolean isAuto);

		public void addGold(int val);

		public void onSpecialUsed(int count);

		public void setPaused(boolean p);

		public float scaleDamage(float scal);

		public void refreshSkillStatus();

		public void onDeath();

		public void setLocked(boolean locked);

		public boolean isReady();

		public void onGunChanged(Gun currnentGun);

		public void onStatsChanged(int stt1, int stt2, boolean isClear, boolean isEat, boolean needSync);
	}

	protected static final String ANIM_GET_HIT3 = "get_hit3";

	protected static final String ANIM_FIRE_GUN = "fire_gun";

	protected static final String ANIM_FIRE_MELEE = "fire_melee";

	protected static final String ANIM_WALK_START = "walk_start3";

	protected static final String ANIM_WALK_END3 = "walk_end3";

	protected static final String ANIM_IDLE3 = "idle3";

	protected static float[] BOUNCE_X_OFFSETS;

	protected static float[] BOUNCE_Y_OFFSETS;

	public static int activeIndex;

	private static float tmpX1;

	private static float tmpY1;

	private static float tmpX2;

	private static float tmpY2;

	private static final int STATE_NONE = 0;

	/**
	 * Five spread angles in degrees, one per pellet in spreadFire; index 2 is straight ahead and
	 * the outer pairs mirror each other.
	 */
	protected static final float[] FIRE_ANGLE_OFFSETS = { -12.0f, -6.0f, 0.0f, 6.0f, 12.0f };

	/**
	 * Per-pellet slash strengths, matched by index to FIRE_ANGLE_OFFSETS; the centre pellet is
	 * strongest and the mirrored pairs are equal.
	 */
	protected static final float[] FIRE_SHAKE_STRENGTHS = { 0.55f, 0.3f, 0.725f, 0.3f, 0.55f };

	protected boolean attackLocked;

	protected HeroData heroData;

	protected int burstIndex;

	protected Obstacle targetObstacle;

	private HeroListener heroListener;

	private ProjectileSprite.Listener projectileListener;

	protected Gun gun;

	private float lastX;

	private boolean finished;

	private int meleeDamage;

	private float ammoRefillTimer;

	protected float attackDelay;

	protected float aimX;

	private float aimX2;

	protected float maxX;

	private boolean pendingTurn;

	protected boolean paused;

	private float idleTimer;

	protected float knockX;

	protected int comboCount;

	protected int attackerId;

	protected int deathSoundIndex;

	protected boolean ghostMode;

	protected float jumpHeight;

	private float shotTimer;

	protected WeaponSprite weaponSprite;

	protected float anchorY;

	protected boolean isHidden;

	private float turnTimer;

	protected ActorPool.FinishListener bulletPool;

	protected boolean isPicked;

	private boolean turning;

	private HelperActor helper;

	private boolean fireBlocked;

	private float chargeLevel;

	protected boolean burstMode;

	protected boolean autoAim;

	private int ammoCount2;

	private int maxAmmo;

	private float targetAngle;

	protected String animName;

	protected String muzzleBone;

	protected Boolean facingRight;

	private float baseX;

	protected LayeredAnimatedSprite.SpriteAnimation bodyAnim;

	protected boolean stunned;

	protected LayeredAnimatedSprite.SpriteAnimation legAnim;

	protected LayeredAnimatedSprite.SpriteAnimation armAnim;

	protected LayeredAnimatedSprite.SpriteAnimation gunAnim;

	protected int attackIndex;

	protected boolean stopOnFire;

	protected int attackState;

	protected float[] handPosition = new float[2];

	protected float[] muzzlePosition = new float[2];

	protected float damageScale = 1;

	private boolean hasFired = true;

	protected boolean boosted = false;

	private boolean reloading = false;

	private boolean switchingGun = false;

	protected float damageBonus = 1;

	protected float speedScale = 1;

	private boolean attackQueued = false;

	private float burstCooldown = 0f;

	private IntCounter specialCounter = new IntCounter();

	private int attackCount = 0;

	/**
	 * Per-pellet damage when the cluster roll succeeds; spreadFire refills it on every call, so it
	 * holds no state between calls.
	 */
	private int[] burstDamageHigh = new int[5];

	/**
	 * Per-pellet damage when the cluster roll fails; spreadFire refills it on every call as well.
	 */
	private int[] burstDamageLow = new int[5];

	protected Array<FrameAnimationEntity> childSprites;

	private Rectangle aimLine;

	protected AnimatedSprite effectSprite;

	protected ShakeSprite flashSprite;

	protected AnimatedSprite flashSprite2;

	protected Sprite shadowSprite;

	protected Camera camera;

	private SmartList<DepthSortable> attachedEffects;

	/**
	 * Does nothing while attacking, reloading, switching guns, hurt or blocked. A boosted hero
	 * does a melee swing and returns early, so no ammo is used and no gun effect runs.
	 */
	public void fire() {
		DebugLog.log("SHero::fire() - mAttacking = ", attacking);
		if (!attacking && !reloading && !switchingGun && !isHurt() && !fireBlocked) {
			firing = true;
			// Guns with tags 5, 4, 15 or 16 keep the hero moving. Other guns stop a run, or a walk
			// when stopOnFire is set.
			if (!gun.hasTag(5) && !gun.hasTag(4) && !gun.hasTag(15) && !gun.hasTag(16) && (isWalking() && this.stopOnFire || isRunning())) {
				stopWalking();
			}
			if (boosted) {
				hasFired = true;
				final int meleeHitDamage = (int) (meleeDamage * this.damageScale * damageBonus);
				handPosition[0] = -3.0f * RGame.SCALE_FACTOR;
				handPosition[1] = RGame.SCALE_FACTOR * 32.0f;
				// The hand offset is in bone-local units and becomes a scene point here, so the
				// flash appears at the hand whatever the pose.
				getBone("hand1_wm").getLocalToSceneTransformation().transform(handPosition);
				EffectPool effects = EffectPool.getInstance();
				AnimatedSprite flash = effects.obtainFlash(handPosition[0], handPosition[1], 70, 0.9f, this.flippedHorizontal,
						mZIndex + (int) (RGame.SCALE_FACTOR * 10.0f));
				// The hit height is fixed now, at the flash's vertical centre, and reused when the
				// trigger frame lands later.
				final float hitY = flash.getY() + flash.getHeight() * 0.5f;
				muzzlePosition[0] = 75.0f * RGame.SCALE_FACTOR;
				muzzlePosition[1] = RGame.SCALE_FACTOR * 15.0f;
				ShellCasing shell = ShellCasingPool.getInstance().obtain(0);
				getBone("hand1_wm").getLocalToSceneTransformation().transform(muzzlePosition);
				// Multiplying by 10 matches the scale used for the flash z above, which is mZIndex
				// plus 10 scaled units.
				shell.setZIndex(getZIndex() * 10);
				shell.drop(muzzlePosition[0], muzzlePosition[1], !this.flippedHorizontal,
						mY + (facingRight.booleanValue() ? 20 : -20) * RGame.SCALE_FACTOR - muzzlePosition[1]);

				LayeredAnimatedSprite.AnimationListener fireListener = new LayeredAnimatedSprite.AnimationListener() {
					@Override
					public void onAnimationFinished(LayeredAnimatedSprite.SpriteAnimation animation) {
						GunnerActor actor = GunnerActor.this;
						actor.attacking = false;
						actor.firing = false;
						actor.onAttackFinished();
					}

					@Override
					public void onFrameChanged(LayeredAnimatedSprite.SpriteAnimation animation, int frame) {
					}

					@Override
					public void onLoopFinished(LayeredAnimatedSprite.SpriteAnimation animation, int loop) {
					}

					@Override
					public void onTrigger(LayeredAnimatedSprite.SpriteAnimation animation) {
						// the melee hit lands on the animation's trigger frame
						GunnerActor.this.meleeHit(meleeHitDamage, "hand1_wm", hitY);
					}
				};

				gunAnim.playWithListener(ANIM_FIRE_GUN, true, 0, null);
				// Only the arm animation carries the listener, so attacking and firing are cleared
				// once, when the arm finishes.
				armAnim.playWithListener(ANIM_FIRE_GUN, true, 0, fireListener);
				bodyAnim.play(ANIM_FIRE_GUN, true, 0);
				// Legs keep any idle or walk cycle already playing and only switch to the fire
				// animation otherwise.
				if (!legAnim.isPlaying("idle") && !legAnim.isPlaying("idle2") && !legAnim.isPlaying("walk") && !legAnim.isPlaying("walk2")
						&& !legAnim.isPlaying(ANIM_IDLE3) && !legAnim.isPlaying("walk3")) {
					legAnim.play(animName, true, 0);
				}
				consumeEnergy();
				HeroListener listener = heroListener;
				if (listener != null) {
					listener.onSpecialUsed(specialCounter.getValue());
				}
				playFireSound(null, 6);
				return;
			}

			// Note the sign: this is +1 when flipped, the opposite of the sign used for the
			// fire-type 16 throw speed.
			int direction = this.flippedHorizontal ? 1 : -1;
			animName = gun.getFireAnimation();
			muzzleBone = gun.getMuzzleBone();
			consumeAmmo();
			HeroListener listener = heroListener;
			if (listener != null) {
				listener.onGunChanged(gun);
			}
			playFireSound(gun, -1);

			switch (gun.getFireType()) {
			case 0:
			case 1:
			case 3:
			case 6:
				// Fire type 6 shares the hide-effects path with 0, 1 and 3, but it also shows the
				// second flash at the weapon and sets a 0.75 attack delay.
				if (gun.getFireType() == 6) {
					flashSprite2.setVisible(true);
					if (this.weaponSprite.isVisible()) {
						flashSprite2.setPosition(this.weaponSprite.getX(), this.weaponSprite.getY());
						flashSprite2.setFlippedHorizontal(this.flippedHorizontal);
						flashSprite2.setRotation(this.weaponSprite.getRotation());
					}
					attackDelay = 0.75f;
				}
				effectSprite.setVisible(false);
				flashSprite.setVisible(false);
				shadowSprite.setVisible(false);
				break;
			case 2:
			case 9:
				effectSprite.setVisible(false);
				flashSprite.setVisible(false);
				shadowSprite.setVisible(false);
				break;
			case 4:
				fireBullets(getOwnerId(), 4, muzzleBone);
				computeMuzzleAngle(muzzleBone);
				spawnEffect(muzzleBone, 4);
				effectSprite.setVisible(false);
				flashSprite.setVisible(false);
				shadowSprite.setVisible(false);
				break;
			case 5:
				fireBeam(getOwnerId(), muzzleBone);
				break;
			case 7:
				fireBurst(5);
				break;
			case 8: {
				// the hit lands just in front of the nearest target, or at full reach
				DepthSortable target = findNearestTarget();
				float hitX;
				if (target instanceof Zombie) {
					hitX = ((Zombie) target).getX() - direction * 10 * RGame.SCALE_FACTOR;
				} else if (target instanceof Obstacle) {
					hitX = ((Obstacle) target).getCenterX() - direction * 10 * RGame.SCALE_FACTOR;
				} else {
					hitX = this.mX + reach * direction;
				}
				EffectPool.getInstance().showImpact(true, 1.0f, hitX, mY, mZIndex + 1);
				ProjectileSprite.Listener hitListener = projectileListener;
				if (hitListener != null) {
					hitListener.onGroundHit(getOwnerId(), critChance, hitX, mY, RGame.SCALE_FACTOR * 420.0f, 0.0f, 0.0f, false, attackIndex,
							gun.getAttachmentCount());
				}
				break;
			}
			case 10:
				fireFlame(muzzleBone);
				break;
			case 12: {
				float[] launchPos = { 0.0f, RGame.SCALE_FACTOR * 9.0f };
				getBone(muzzleBone).getLocalToSceneTransformation().transform(launchPos);
				ProjectileSprite projectile = ProjectilePool.getInstance().obtain();
				projectile.setPosition(launchPos[0] - (this.flippedHorizontal ? projectile.getWidth() : 0f), launchPos[1]);
				projectile.setup(getOwnerId(), critChance, attackIndex);
				// Aims at full reach along the facing and moves at 1200 scaled units per second in
				// the direction sign.
				projectile.launch(this.mX + (this.flippedHorizontal ? 1 : -1) * reach, mY, direction * 1200 * RGame.SCALE_FACTOR);
				projectile.setZIndex(mZIndex);
				if (gun.getId() == 25) {
					projectile.changeTexture(TextureCache.getRegion("w22_1.png"));
				} else if (gun.getId() == 32) {
					projectile.changeTexture(TextureCache.getRegion("w29_1.png"));
				}
				projectile.setFlippedHorizontal(false);
				projectile.setFlippedVertical(false);
				if (this.flippedHorizontal) {
					// If the texture region is stored rotated in the atlas, a horizontal mirror
					// has to be done as a vertical flip.
					if (projectile.getTextureRegion().isRotated()) {
						projectile.setFlippedVertical(true);
						break;
					}
					projectile.setFlippedHorizontal(true);
				}
				break;
			}
			case 15:
				fireBullets(getOwnerId(), 4, muzzleBone);
				effectSprite.setVisible(false);
				flashSprite.setVisible(false);
				shadowSprite.setVisible(false);
				break;
			case 16: {
				ChargedProjectile thrown = ChargedProjectilePool.getInstance().obtain();
				float charge = this.chargeLevel;
				// throw speed grows with the charge, capped at full charge
				float speed = ((charge > 1.0f ? 1.0f : charge) * 600.0f + 600.0f) * RGame.SCALE_FACTOR;
				float offsetY = RGame.SCALE_FACTOR * -70.0f;
				thrown.setup(getOwnerId(), !this.flippedHorizontal ? -speed : speed, critChance, attackIndex, this, offsetY);
				thrown.launch(getX() + (!this.flippedHorizontal ? -thrown.getWidth() : 0f), getY() + offsetY);
				effectSprite.setVisible(false);
				flashSprite.setVisible(false);
				shadowSprite.setVisible(false);
				break;
			}
			default:
				break;
			}

			// A beam (type 5) skips onFired and the fire animation here. A hero already playing a
			// hit reaction keeps it.
			if (gun.getFireType() != 5) {
				onFired();
				if (!isHurt() && !bodyAnim.getCurrentName().equals("get_hit1") && !bodyAnim.getCurrentName().equals(ANIM_GET_HIT3)) {
					bodyAnim.play(animName, true, 0);
					if (!legAnim.isPlaying("walk") && !legAnim.isPlaying("walk2") && !legAnim.isPlaying("walk3")) {
						legAnim.play(animName, true, 0);
					}
				}
			}
		}
	}

	/**
	 * Area attack whose radius grows with attackCount: 12, 16, then 20 scaled units for counts of
	 * 3 or more. Before dealing damage, the actor lunges to a clear spot inside that radius.
	 */
	public void attackNearbyTargets(int baseDamage) {
		ZombiePool zp = ZombiePool.getInstance();
		SparseArray<Zombie> zombies = zp.getZombies();
		float radius = 12f;

		if (attackCount == 1) {
			radius = 12f;
		} else if (attackCount == 2) {
			radius = 16f;
		} else {
			radius = 20f;
		}

		radius *= RGame.SCALE_FACTOR;

		if (ammoRefillTimer != 0) {
			// Widens the radius in proportion to ammoRefillTimer over nearRange; for example a
			// ratio of 0.5 makes a 12 radius into 18.
			radius += Math.abs(ammoRefillTimer / CharacterActor.nearRange) * radius;
		}

		float aimDistance = 0f;
		if (aimX2 != 0) {
			aimDistance = aimX2 * radius / (CharacterActor.midRange * 2);
		}

		if (boosted) {
			// boosted attacks cover half the range
			aimDistance *= 0.5f;
			radius *= 0.5f;
		}

		if (flippedHorizontal) {
			// X is clamped between aimX and maxX, and Y between middleY and topY, before
			// findClearX picks a free spot.
			float[] p = findClearX(Math.max(Math.min(getX() + radius, this.maxX), aimX), Math.max(Math.min(getY() + aimDistance, CharacterActor.topY),
					CharacterActor.middleY));

			registerEntityModifier(new MoveModifier(0.1f, getX(), p[0], getY(), p[1], new IEntityModifier.IEntityModifierListener() {

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				}
			}, EaseQuartOut.getInstance()));
		} else {
			float[] p = findClearX(Math.max(Math.min(getX() - radius, this.maxX), aimX), Math.max(Math.min(getY() + aimDistance, CharacterActor.topY),
					CharacterActor.middleY));

			registerEntityModifier(new MoveModifier(0.1f, getX(), p[0], getY(), p[1], new IEntityModifier.IEntityModifierListener() {

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				}
			}, EaseQuartOut.getInstance()));
		}

		final int zombieNum = zombies.size();

		Array<DepthSortable> allTargets = new Array<DepthSortable>();

		for (int i = 0; i < zombieNum; i++) {
			Zombie zom = zombies.valueAt(i);
			// Only living zombies whose canHitZombie result is non-zero become targets.
			if (zom.isAlive() && canHitZombie(zom) != 0) {
				allTargets.add(zom);
			}
		}

		Array obstacles = ObstaclePool.getInstance().getAllSprites();
		Obstacle obstacle;
		// Obstacles count only when they are repairable and canHitActor returns exactly 1.
		for (int i = obstacles.size - 1; i >= 0; i--) {
			obstacle = (Obstacle) obstacles.get(i);
			if (obstacle.isRepairable() && 1 == canHitActor(obstacle)) {
				allTargets.add(obstacle);
			}
		}

		final int hitedCount = allTargets.size;

		if (attackCount == 3) {
			// The third attack in the chain deals double base damage.
			baseDamage *= 2f;
		}

		int activedCount = 0;
		DepthSortable hitable;
		boolean isCombo;

		for (int i = 0; i < hitedCount; i++) {
			hitable = allTargets.get(i);
			isCombo = critChance > 0 && MathUtils.random(0, 99) < critChance;

			if (hitable instanceof Zombie) {
				Zombie zombie = (Zombie) hitable;

				float distance = Math.abs(zombie.getX() - getX());

				float blastRange = heroData.getBarrelHeight();

				// Falloff: half the body width plus the blast range, minus the distance. It is
				// then scaled by a random 0.8 to 1 and clamped to 0 to 120 scaled units.
				float damage = zombie.getBodyWidth() * 0.5f + blastRange - distance;

				int chance = heroData.getLevelCap();
				damage *= MathUtils.random(0.8f, 1f);

				// targets close to the centre always get the full chance
				if (distance < blastRange * 0.5f) {
					chance = 100;
				}

				if (damage < 0) {
					damage = 0;
				} else if (damage > 120 * RGame.SCALE_FACTOR) {
					damage = 120 * RGame.SCALE_FACTOR;
				}

				int direction = zombie.getX() - getX() > 0 ? 1 : -1;

				boolean killedTarget;

				if (boosted) {
					killedTarget = zombie.applyExplosion(baseDamage, attackCount, damage, 6, direction, chance, 0, attackIndex, isCombo, 4);
				} else if (heroData.getGunType() == 1) {
					killedTarget = zombie.applyExplosion(baseDamage, attackCount, damage, 4, direction, chance, 0, attackIndex, isCombo, 4);
				} else if (heroData.getGunType() == 2) {
					killedTarget = zombie.applyExplosion(baseDamage, attackCount, damage, 5, direction, chance, 0, attackIndex, isCombo, 4);
				} else {
					killedTarget = zombie.applyExplosion(baseDamage, attackCount, damage, 6, direction, chance, 0, attackIndex, isCombo, 4);
				}

				if (killedTarget) {
					activedCount++;
				}

			} else {
				Obstacle obstacle2 = (Obstacle) hitable;
				obstacle2.applyHit(baseDamage, isCombo, obstacle2.getCenterX() - getX() > 0 ? 1 : -1, false, attackIndex);
			}
		}

		// The quest tracker is told only when one swing kills two or more zombies.
		if (activedCount > 1) {
			QuestTracker.onItemBought(activedCount);
		}

		// With no targets, sound 28 plays. Gun types 1 and 2 play sound 55 on a hit; all other
		// types play 58.
		if (hitedCount == 0) {
			SoundManager.playSound(28);
		} else {
			if (heroData.getGunType() != 1 && heroData.getGunType() != 2) {
				SoundManager.playSound(58);
			} else {
				SoundManager.playSound(55);
			}
		}
	}

	/**
	 * Applies the stored comboCount as damage and then clears it, so the same pending amount
	 * cannot be applied twice.
	 */
	protected void applyPendingFire() {
		takeDamage(comboCount, attackerId, deathSoundIndex, true, true);
		comboCount = 0;
	}

	/**
	 * Fires five pellets in a fan. The integer split is uneven: the high set gives a tenth, a
	 * fifth, a half, a fifth and a tenth. For 100 damage that is 10, 20, 50, 20, 10, and the low
	 * set is 12, 25, 37, 25, 12.
	 */
	public void spreadFire(int bounceDamage, String boneName) {
		burstDamageHigh[0] = bounceDamage / 10;
		burstDamageHigh[1] = bounceDamage / 5;
		burstDamageHigh[2] = bounceDamage / 2;
		burstDamageHigh[3] = bounceDamage / 5;
		burstDamageHigh[4] = bounceDamage / 10;

		burstDamageLow[0] = bounceDamage / 8;
		burstDamageLow[1] = bounceDamage / 4;
		burstDamageLow[2] = bounceDamage * 3 / 8;
		burstDamageLow[3] = bounceDamage / 4;
		burstDamageLow[4] = bounceDamage / 8;

		float centerX = getX();
		float centerY = getY();
		// Range reaches two thirds of the camera width ahead of the actor, in the facing
		// direction.
		final float attackRange = flippedHorizontal ? RGame.CAMERA_WIDTH * 2f / 3f + centerX : centerX - RGame.CAMERA_WIDTH * 2f / 3f;
		final int[] config = gun.getCostsByLevel();

		// muzzle position in scene coordinates
		muzzlePosition[0] = config[0];
		muzzlePosition[1] = config[1];
		getBone(boneName).getLocalToSceneTransformation().transform(muzzlePosition);
		float localMuzzleX = muzzlePosition[0];
		float localMuzzleY = muzzlePosition[1];

		int endPointBound = heroData.getTalentSum(0) + gun.getShots();
		// Cluster chance in percent is the talent sum plus gun shots. A value of 100 or more
		// always succeeds.
		boolean clusterHit = MathUtils.random(0, 99) < endPointBound;

		Array hitPoints = new Array();

		for (int i = 0; i < 5; i++) {
			float angle = FIRE_ANGLE_OFFSETS[i] + MathUtils.random(-1.5f, 1.5f);
			float coord;
			int rawDamage;

			if (!flippedHorizontal) {
				// When not flipped, the angle is mirrored so that the fan points the other way.
				angle = 180f - angle;
			}

			if (clusterHit) {
				coord = BOUNCE_X_OFFSETS[i] + centerY + MathUtils.random(-3, 3);
				rawDamage = burstDamageHigh[i];
			} else {
				coord = BOUNCE_Y_OFFSETS[i] + centerY + MathUtils.random(-5, 5);
				rawDamage = burstDamageLow[i];
			}

			// Integer division happens before the conversion to float, so for example ammoCount2 =
			// 7 gives 1.0, not 1.75.
			float bulletWindow = ammoCount2 / 4;

			float slope;

			SmartList<DepthSortable> hitCandidates = collectTargetsAll(centerX, centerY, attackRange, coord);
			int hitCount = hitCandidates.size();

			// hit 3 targets at most
			if (hitCount > 3) {
				hitCount = 3;
			}

			int targetIndex = 0;

			for (int j = 0; j < hitCount; j++) {
				DepthSortable actor3 = hitCandidates.get(j);

				// Each extra target along a pellet takes 33% less: 100%, then 67%, then 34%. The
				// count is capped at three, so the factor never drops below zero.
				int damage3 = (int) (rawDamage * (1 - 0.33f * (targetIndex)));

				if (damage3 < 0) {
					break;
				}

				targetIndex++;

				boolean isCombo = critChance > 0 && MathUtils.random(0, 99) < critChance;

				if (actor3 instanceof Zombie) {
					Zombie zombie2 = (Zombie) actor3;

					if (MathUtils.cosDeg(angle) != 0) {
						// Targets within 75 scaled units of the muzzle are hit at muzzle height.
						// Farther ones get the height the pellet's angle gives at that distance.
						if (Math.abs(zombie2.getX() - localMuzzleX) < 75f * RGame.SCALE_FACTOR) {
							slope = localMuzzleY;
						} else {
							slope = Math.abs(zombie2.getX() - localMuzzleX) * MathUtils.sinDeg(angle) / MathUtils.cosDeg(angle) + localMuzzleY;
						}
					} else {
						slope = localMuzzleY;
					}

					int direction = zombie2.getX() - getX() > 0 ? 1 : -1;

					boolean hit = zombie2.applyBulletHit(damage3, bulletWindow, 1, direction, maxAmmo, slope, attackIndex, isCombo,
							gun.getAttachmentCount());

					if (hit) {
						// Combo keys are counted once each, so several pellets hitting the same
						// zombie count as one for the combo bonus.
						if (!hitPoints.contains(zombie2.getComboKey(), false)) {
							hitPoints.add(zombie2.getComboKey());
						}
					}
				} else if (actor3 instanceof Obstacle) {
					Obstacle obstacle = (Obstacle) actor3;
					obstacle.applyHit(damage3, isCombo, (obstacle.getCenterX() - centerX > 0) ? 1 : -1, false, attackIndex);
				}
			}

			spawnSlash(0, angle, localMuzzleX, localMuzzleY, FIRE_SHAKE_STRENGTHS[i] + MathUtils.random(-0.1f, 0.1f));
		}

		if (hitPoints.size > 1) {
			showComboBonus(hitPoints.size);
		}
	}

	/**
	 * Only acts while ghostMode is set. The actor snaps to the target and finishes once it passes
	 * the target X or comes within one frame's travel on both axes.
	 */
	public void updateMovement(float elapsed) {
		if (ghostMode) {
			final float distX = jumpHeight - getFootX();
			final float distY = anchorY - getFootY();

			final float vx = Math.abs(getVelocityX());
			final float vy = Math.abs(getVelocityY2());

			if (getFootX() > jumpHeight || Math.abs(distX) < vx * elapsed && Math.abs(distY) < vy * elapsed) {
				ghostMode = false;
				setPosition(jumpHeight, anchorY);
				stopMoving();

				setFlippedHorizontal(isHidden);

				// bulletPool may be null; when set, it is notified once on arrival.
				if (bulletPool != null) {
					bulletPool.onFinished();
				}

			} else {
				float angle = MathUtils.atan2(distY, distX);
				// While still travelling, a point on an ellipse with nearRange and midRange axes
				// is taken along the bearing to the target.
				float[] p = GameData.computeEllipsePoint(angle, CharacterActor.nearRange, CharacterActor.midRange);

				containsPoint2(p[0], p[1]);
			}
		}
	}

}
