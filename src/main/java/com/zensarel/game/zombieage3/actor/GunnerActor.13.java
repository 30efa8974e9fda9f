package com.zensarel.game.zombieage3.actor;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.fw.sprite.TextureSprite;
import com.zensarel.game.zombieage3.data.ActorData;
import com.zensarel.game.zombieage3.data.Bike;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.GunStats;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.data.QuickSlots;
import com.zensarel.game.zombieage3.data.WeaponBag;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.pool.BloodEffectPool;
import com.zensarel.game.zombieage3.pool.ExplosionPool;
import com.zensarel.game.zombieage3.pool.ExplosionPool2;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.ZombiePiecePool;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.sprite.DebrisSprite;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;
import com.zensarel.game.zombieage3.sprite.ShakeSprite;
import com.zensarel.game.zombieage3.sprite.TweenSprite;
import com.zensarel.game.zombieage3.utils.EffectManager;
import balance.RewardCalc;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.util.GLState;
import org.andengine.util.call.Callback;

public class GunnerActor extends CharacterActor implements WeaponBag.GunChangeListener
{
	protected static final String ANIM_WALK3 = "walk3";
	public static int OBSTACLE_GAP = 0;

	private static final int STATE_IDLE2 = 0;
	private static final int STATE_DEAD2 = 3;
	private static float glowOffsetX = 0;
	private static float glowOffsetY = 0;

	private static float knockbackAngle = 0f;
	private static float velocityY2 = 0f;

	protected static final int LANE_0 = 0;
	static boolean sharedFlag = false;

	protected TextureSprite bodySprite3;
	protected AnimatedSprite bodySprite;

	protected Sprite shadowSprite;
	protected ShakeSprite flashSprite;
	protected AnimatedSprite flashSprite2;

	private Rectangle aimLine;

	protected float damageScale = 1.0f;
	protected float maxX;
	protected float bonusMult = 1.0f;
	private float attackRange2;
	private float boostRate;
	private float attackTimer2;
	protected float aimSpeed;
	private float ammoRefillTimer;
	protected float shootCooldown;
	protected float baseRange;
	protected float jumpHeight;
	private float aimX2;
	protected float aimX;

	protected int bulletCount;

	protected float hitFlashTimer;
	protected int shotCount;

	protected Camera camera;

	protected int attackIndex;
	private float ammoFlashTimer;
	private float dashSpeed;
	private float lastX;
	private float idleTimer;
	protected boolean canTurn;
	private float baseX;
	protected boolean hasPendingGun;
	protected float anchorY;
	protected float moveX;

	private float bonusDamage2;
	private float bonusRange;
	private int maxAmmo;
	private float accel;

	protected boolean attacking2;
	protected boolean dying2;
	private boolean finished;

	protected GunStats heroData;

	protected com.zensarel.game.zombieage3.data.gun.Gun gun;

	private BikeRider stateMachine;
	private boolean burstMode;

	private int ammoCapacity;
	private IEntity bikeVisual;
	protected String animName;
	private float stunTimer;

	private boolean isInvincible;
	protected boolean isReloading;
	protected boolean isAiming;

	private float cooldownTimer;
	protected boolean burning;
	protected boolean isStunned;
	protected boolean isHidden;

	protected int comboCount;
	private boolean comboFlag;

	protected int burstIndex;

	protected LayeredAnimatedSprite.SpriteAnimation bodyAnim;
	protected LayeredAnimatedSprite.SpriteAnimation legAnim;
	protected LayeredAnimatedSprite.SpriteAnimation armAnim;
	protected LayeredAnimatedSprite.SpriteAnimation gunAnim;

	protected boolean firing;
	protected boolean attacking;
	private boolean canFire = true;
	private boolean dying = false;

	private HeroListener listener;

	public interface HeroListener {
		public float getAmmoRatio();

		void onDeath();

		void addExp(int exp);

		void setLocked(boolean isLocked);

		void onStatusChanged(int status);

		void onItemUsed(ItemData assetId, boolean isPermanent);

		boolean isReady();

		void setProgress(float percent);

		void onAttackEnd();

		void setPaused(boolean isPaused);

		void onStatsChanged(final int currentAmmo, final int currentHp, final boolean reLoad, final boolean applyPlus, boolean isAmmoRecovery);

		float scaleDamage(float hitValue);

		void onGunChanged(com.zensarel.game.zombieage3.data.gun.Gun newGun);

		void onAimChanged(boolean aiming);
	}

	private boolean isDisabled = false;
	private boolean isLoaded = false;

	protected void die(int pDeathType) {
		if (listener != null) {
			listener.onStatusChanged(1);
		}

		if (heroData.isHeavyType()) {
			SoundManager.playSound(41);
		} else {
			SoundManager.playSound(62);
		}

		float curVelX = getVelocityX();
		setState(STATE_DEAD2);
		bodySprite.setVisible(false);
		flashSprite.setVisible(false);
		shadowSprite.setVisible(false);
		flashSprite2.setVisible(false);

		bodyAnim.setFps(bodyAnim.getFrameRate());
		legAnim.setFps(legAnim.getFrameRate());
		armAnim.setFps(armAnim.getFrameRate());
		gunAnim.setFps(gunAnim.getFrameRate());

		bodyParts.get(getPartIndex("hand12")).hidden = true;
		aimLine.setVisible(false);

		// On a bike the death plays as a crash: the rider is thrown forward, bounces several
		// times, and bike debris plus a delayed explosion are spawned.
		if (burstMode) {
			ObstaclePool.getInstance().freeUnattackableAhead();
			finished = false;
			knockbackAngle = curVelX;

			// The forward throw is at least 750 scaled units per second, so a slow or reversing
			// bike still flies clear on death.
			float max = 750f * RGame.SCALE_FACTOR;

			if (knockbackAngle < max) {
				knockbackAngle = max;
			}
			SoundManager.playSound(7);

			// The vertical speed keeps a third of the speed at the moment of death.
			velocityY2 = velocityY / 3f;
			setVelocity(knockbackAngle, velocityY2);
			// Each landing keeps two thirds of the horizontal speed and a third of the vertical
			// speed. Starting at 750, the horizontal speed goes 500, 333, 222, 148, then 0 at
			// landing 5. Landing 6 sets finished, which isAlive reports.
			stateMachine.playDeath(new Callback<Integer>() {

				@Override
				public void onCallback(Integer pLandingCount) {
					if (pLandingCount == 1) {
						knockbackAngle = knockbackAngle * 2 / 3;
						velocityY2 = velocityY2 / 3;
						BloodEffectPool.getInstance().spawnBloodDrop(getX(), getY(), 1f, 4f);
					} else if (pLandingCount == 2) {
						knockbackAngle = knockbackAngle * 2 / 3;
						velocityY2 = velocityY2 / 3;
					} else if (pLandingCount == 3) {
						knockbackAngle = knockbackAngle * 2 / 3;
						velocityY2 = velocityY2 / 3;
					} else if (pLandingCount == 4) {
						knockbackAngle = knockbackAngle * 2 / 3;
						velocityY2 = velocityY2 / 3;
					} else if (pLandingCount == 5) {
						knockbackAngle = 0;
						velocityY2 = 0;
						BloodEffectPool.getInstance().spawnBloodDrop(getX(), getY(), 1f, 4f);
					} else if (pLandingCount == 6) {
						knockbackAngle = 0;
						velocityY2 = 0;
						finished = true;
					}

					setVelocity(knockbackAngle, velocityY2);
					Logger.info("SHero::getKilled() - getVelocityY() = ", getVelocityY2(), " - pLandingCount = ", pLandingCount);
				}
			});

			// Between 6 and 9 pieces are spawned. The rider type chooses the texture set: type 0
			// draws from pieces 1 to 7, any other type from pieces 1 to 8.
			int numberDebris = MathUtils.random(6, 9);
			int type = stateMachine.getRiderConfig().j0();
			int bridType = 7;
			if (type != 0) {
				bridType = 8;
			}
			// The horizontal direction alternates per spawned piece, so the debris scatters both
			// ways. A null from the pool skips the flip as well.
			int flip = 1;
			float gap = 60 * RGame.SCALE_FACTOR;
			for (int i = 1; i <= numberDebris; i++) {
				final DebrisSprite piece = ZombiePiecePool.getInstance().obtainPiece(0);
				if (piece != null) {
					piece.setTextureRegion(TextureCache.getRegion(TextUtils.format("bike_piece_%d%d.png", type, MathUtils.random(1, bridType))));
					piece.setZIndex(mZIndex);
					float velX = (MathUtils.random(0, 300) * flip) * RGame.SCALE_FACTOR;
					float velY = (MathUtils.random(400, 800)) * RGame.SCALE_FACTOR;
					piece.launch(getY2(), 12 * RGame.SCALE_FACTOR, getY() - gap, 12 * RGame.SCALE_FACTOR, velX, velY, 0, gap);
					flip *= -1;
				}
			}
			ExplosionPool.getInstance().obtainDelayedExplosion(false, MathUtils.random(1.25f, 1.5f), mX, mY, mZIndex + 1);
		} else {
			setVelocity(0, 0);
			String deadName;
			int deadSide = 0;
			if (pDeathType != 0) {
				// dead pose 2
				deadName = "dead2";
				// The second dead pose checks three times the gap ahead. The facing is then turned
				// so the body falls away from the obstacle side found.
				deadSide = ObstaclePool.getInstance().getCollisionSide(getX(), getY(), OBSTACLE_GAP, OBSTACLE_GAP * 3);
			} else {
				// dead pose 1
				deadName = "dead1";
				deadSide = ObstaclePool.getInstance().getCollisionSide(getX(), getY(), OBSTACLE_GAP, OBSTACLE_GAP);
			}

			if (deadSide == 1f) {
				setFlippedHorizontal(false);
			} else if (deadSide == -1f) {
				setFlippedHorizontal(true);
			}

			bodyAnim.playLoopingWith(deadName, true, 0, new LayeredAnimatedSprite.AnimationListener() {
				@Override
				public void onStart(LayeredAnimatedSprite.SpriteAnimation aSpriteAnimation) {

				}

				@Override
				public void onFinished(LayeredAnimatedSprite.SpriteAnimation aSpriteAnimation) {

				}

				@Override
				public void onRepeat(LayeredAnimatedSprite.SpriteAnimation aSpriteAnimation, int aLoopNumber) {

				}

				@Override
				public void onFrame(LayeredAnimatedSprite.SpriteAnimation aSpriteAnimation, int aFrameIndex) {
					// comboFlag makes the blood drop spawn once, after frame 15. It lands 75
					// scaled units on the facing side.
					if (!comboFlag && aFrameIndex > 15) {
						comboFlag = true;
						if (facingRight) {
							BloodEffectPool.getInstance().spawnBloodDrop(getX() + 75f * RGame.SCALE_FACTOR, getY(), 1f, 4f);
						} else {
							BloodEffectPool.getInstance().spawnBloodDrop(getX() - 75f * RGame.SCALE_FACTOR, getY(), 1f, 4f);
						}
					}
				}
			});
			legAnim.playLoopingRepeat(deadName, true, 0);
			armAnim.playLoopingRepeat(deadName, true, 0);
			gunAnim.playLoopingRepeat(deadName, true, 0);
		}
	}

	public void applyPush() {
		containsPoint2(moveX, aimSpeed);
	}

	public int getMaxEnergy() {
		return backPart.getValue();
	}

	public void startRun(Array<Quest3> pQuests) {
		// The revive cooldown restarts on every call. finished is set true before the check, so a
		// hero that is not removable keeps running unchanged.
		cooldownTimer = GameData.getReviveCooldown();

		finished = true;
		if (!isRemovable()) {
			return;
		}
		dead = false;
		dying = false;
		hasPendingGun = false;
		dying2 = true;
		// Revives with 1 health, so isRemovable turns false unless comboCount is 1 or more.
		health.setValue(1);
		setState(1);

		canFire = true;
		playIdle2();

		knockbackAngle = 0;

		// On a bike, firing and controls stay locked until the revive animation ends. After that
		// an item from slot 13 is applied and control is handed back.
		if (burstMode) {
			hasPendingGun = false;
			dying = false;
			canFire = false;
			aimSpeed = 0;
			if (listener != null) {
				listener.onAttackEnd();
				listener.setLocked(false);
				listener.onAimChanged(false);
			}

			stateMachine.playRevive(new Callback<Void>() {
				@Override
				public void onCallback(Void aData) {
					canFire = true;

					QuickSlots m = GameData.getInstance().getItemBag();

					applyItem(m.getItem(13), true);
					if (listener != null) {
						listener.onDeath();
						listener.setLocked(true);
						listener.onAimChanged(true);
					}
				}
			});
		}
	}

	@Override
	public ActorData getData() {
		return heroData;
	}

	@Override
	public float getX() {
		return mX;
	}

	public void startShoot() {
		attacking2 = true;
		// The fire animation runs once. When it finishes, the shoot animation starts on arm, gun
		// and body, and any pending push is applied if the hero is moving.
		armAnim.playLoopingWith(gun.getFireSound(), true, 0, new LayeredAnimatedSprite.AnimationListener() {
			@Override
			public void onStart(LayeredAnimatedSprite.SpriteAnimation spriteAnimation) {

			}

			@Override
			public void onFinished(LayeredAnimatedSprite.SpriteAnimation spriteAnimation) {
				firing = true;
				if (velocityX != 0f || velocityY != 0f) {
					applyPush();
				}
				armAnim.play(gun.getShootSound());
				gunAnim.play(gun.getShootSound());
				bodyAnim.play(gun.getShootSound());
			}

			@Override
			public void onRepeat(LayeredAnimatedSprite.SpriteAnimation spriteAnimation, int i) {

			}

			@Override
			public void onFrame(LayeredAnimatedSprite.SpriteAnimation spriteAnimation, int i) {

			}
		});
		bodyAnim.playRepeat(gun.getFireSound(), 0);
	}

	@Override
	public void setScale2(float scale) {

	}

	@Override
	public void setVelocityX(float pVelocityX) {
		// The stored copy is only updated while controls are unlocked. setVelocity2 updates it
		// regardless of the lock.
		super.setVelocityX(pVelocityX);
		if (controlLocked) {
			return;
		}
		ammoRefillTimer = pVelocityX;
	}

	@Override
	public void setVelocityY(float pVelocityY) {
		super.setVelocityY(pVelocityY);
		if (controlLocked) {
			return;
		}
		aimX2 = pVelocityY;
	}

	protected boolean boosted = false;

	public int rollDamage() {
		int damage;
		if (boosted) {
			// When boosted, damage comes from ammoCapacity times both multipliers, not from
			// attackDamage.
			damage = (int) (ammoCapacity * damageScale * bonusMult);
		} else {
			damage = attackDamage;
		}
		// Adds a random spread of plus or minus one tenth, rounded down. A damage of 57 gives 52
		// to 62. A damage below 10 gets no spread.
		int random = damage / 10;
		return damage + MathUtils.random(-random, random);
	}

	@Override
	public boolean isAlive() {

		return finished;
	}

	public float getShootCooldown() {
		return shootCooldown;
	}

	public float getMoveDistance() {
		return aimX;
	}

	public String getAnimName() {
		return animName;
	}

	protected boolean controlLocked = false;

	public void setControlLocked(boolean b) {
		controlLocked = b;
	}

	private boolean isInvincible2;

	@Override
	public int applyDamage(final int killedStrategy, int bounty, int hitSound, float fallDelay, int rushTimes) {
		// Only special heroes take this path. They ignore hits while invisible or while the revive
		// cooldown runs.
		if (Mission.isSpecialHero(bulletCount)) {
			if (!isVisible() || cooldownTimer > 0) {
				return 0;
			}

			if (isRemovable()) {
				if (MathUtils.randomBoolean()) {
					float th = getHeight() * MathUtils.random(1f, 1.25f) / 4f;
					if (facingRight) {
						EffectManager.spawnBurst(mX + MathUtils.random(30, 60) * RGame.SCALE_FACTOR, mY - th, th, mZIndex + 5, rushTimes);
					} else {
						EffectManager.spawnBurst(mX - MathUtils.random(30, 60) * RGame.SCALE_FACTOR, mY - th, th, mZIndex + 5, rushTimes);
					}
				}
			} else {
				// A hit that does not make the hero removable still applies damage, a hit effect
				// and knockback.
				takeDamage(killedStrategy, hitSound, rushTimes, false, false);

				float th = MathUtils.random(65, 80) * RGame.SCALE_FACTOR;
				EffectManager.spawnAnimatedHit(mX, mY - th, th, velocityX, mZIndex + 5, rushTimes);

				if (!dying) {
					if (stunTimer <= 0) {
						// Each hit pushes back by 240 scaled units. The result is clamped so it
						// never drops below -120, and only when not stunned.
						knockbackAngle -= 240f * RGame.SCALE_FACTOR;

						if (knockbackAngle < -120f * RGame.SCALE_FACTOR) {
							knockbackAngle = -120f * RGame.SCALE_FACTOR;
						}
						applyPush();
					}
				}
			}

			return 0;
		} else {
			return getHit2(killedStrategy, bounty, hitSound, fallDelay, rushTimes, true);
		}
	}

	public int getHeroType() {
		return attackIndex;
	}

	public void setBikeData(Bike pBike) {
		burstMode = pBike != null;

		bikeVisual.setVisible(burstMode);
		setOnFoot(!burstMode);

		stunTimer = 0;

		bonusDamage2 = 0;
		bonusRange = 0;

		if (burstMode) {
			// The bike speed rating is converted and bodyRange subtracted. The bike's handling
			// value also becomes midRange.
			attackRange2 = RewardCalc.convertRate(pBike.getCurrentSpeed()) - bodyRange;
			boostRate = pBike.getCurrentAccel();
			attackTimer2 = pBike.getCurrentCtrl();
			backPart.setValue(pBike.getCurrentHp());
			health.setValue(pBike.getCurrentHp());
			if (listener != null) {
				// The listener receives health first, then max health, matching the order of the
				// onStatsChanged parameters.
				listener.onStatsChanged(health.getValue(), backPart.getValue(), false, false, false);
			}

			nearRange = bodyRange;
			midRange = attackTimer2;

			if (stateMachine != null) {
				// The state machine gets a copy of the hero data, so later changes to heroData do
				// not reach the rider.
				stateMachine.init(heroData.copy(), pBike);
			}
		} else {
			// On foot the ranges are fixed at 250 and 125 scaled units.
			nearRange = 250f * RGame.SCALE_FACTOR;
			midRange = 125f * RGame.SCALE_FACTOR;
		}
	}

	public void setSucked(boolean pBeingSuck) {
		isDisabled = pBeingSuck;
		Logger.info("SHero::getSucked() - mBeingSuck = ", pBeingSuck);
		// Being sucked in hides the hero, clears all motion, push and actions, ends the attack and
		// disposes the actor. Clearing the flag only restores alpha.
		if (isDisabled) {
			setAlpha(0f);
			setVelocity2(0.0f, 0.0f);
			setVelocity(0.0f, 0.0f);
			setPush(0f, 0f);
			resetActions();
			onAttackFinished();
			dispose();
		} else {
			setAlpha(1f);
		}
	}

	public void setGearLevel(int pBurstIndex) {
		burstIndex = pBurstIndex;
	}

	@Override
	public boolean isMoving() {
		return attackIndex == 2;
	}

	@Override
	public boolean isRemovable() {
		// The immortal flag is checked first, so the hero is never removable while it is set, even
		// in state 3.
		if (FeatureFlagsHolder.FeatureFlags.isImmortal()) {
			return false;
		}
		if (state == 3) {
			return true;
		}
		// comboCount is subtracted from health, so the hero counts as removable once health is at
		// or below comboCount.
		return health.getValue() - comboCount <= 0;
	}

	public void setPush(float pBeingPush, float pBack) {
		moveX = pBeingPush;
		aimSpeed = pBack;
	}

	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera) {
		super.onManagedDraw(pGLState, pCamera);
		// The bike is drawn after the body, inside its own pushed matrix, so its translation does
		// not leak into later drawing.
		pGLState.pushModelViewGLMatrix();
		{
			applyTranslation(pGLState);

			if (burstMode && bikeVisual != null) {
				bikeVisual.onDraw(pGLState, pCamera);
			}
		}
		pGLState.popModelViewGLMatrix();
	}

	@Override
	protected void onManagedUpdate(float dt) {
		super.onManagedUpdate(dt);

		if (burstMode) {
			// Below 45% of max health a damaged bike trails smoke. The smoke gets denser below 30%
			// and again below 15%.
			if (health.getFloatValue() < backPart.getValue() * 0.45f) {
				if (!isRemovable()) {
					idleTimer += dt;
					if (idleTimer > dashSpeed) {
						idleTimer = 0;
						// The interval is the time to travel 90, 60 or 30 scaled units at the
						// current speed, capped at 0.15 seconds. At scale 1 and 600 units per
						// second, 90 gives 0.15 seconds.
						dashSpeed = (90f * RGame.SCALE_FACTOR) / velocityX;
						if (health.getFloatValue() < backPart.getValue() * 0.15f) {
							dashSpeed = (30f * RGame.SCALE_FACTOR) / velocityX;
						} else if (health.getFloatValue() < backPart.getValue() * 0.3f) {
							dashSpeed = (60f * RGame.SCALE_FACTOR) / velocityX;
						}
						if (dashSpeed > 0.15f) {
							dashSpeed = 0.15f;
						}

						final TweenSprite exp = ExplosionPool2.getInstance().spawnExplosion(2);
						if (exp == null) {
							// A null from the pool returns from the whole update, so the bike
							// visual and camera steps are skipped this frame.
							return;
						}
						float scale = MathUtils.random(0.75f, 1f);
						exp.setScale(scale);
						exp.setAccelerating(false);
						// smoke at get damage effects
						float velY = -MathUtils.random(0, 120) * RGame.SCALE_FACTOR * ((knockbackAngle / (300f * RGame.SCALE_FACTOR)) + 1f);
						exp.setVelocity(0f, velY);
						float xDriff = -MathUtils.random(0, 600) * RGame.SCALE_FACTOR * ((knockbackAngle / (300f * RGame.SCALE_FACTOR)) + 1f);
						exp.setAcceleration(0f, xDriff);
						exp.setPosition(mX - exp.getWidthScaled() - MathUtils.random(0, 30) * RGame.SCALE_FACTOR, mY - exp.getWidthScaled() - MathUtils.random(-12, 12) * RGame.SCALE_FACTOR);
						exp.setAlpha(MathUtils.random(0.5f, 0.6f));
						exp.setZIndex(getZIndex() + (int) (MathUtils.random(-5, 5) * RGame.SCALE_FACTOR));
						float maxScale = MathUtils.random(90, 180);
						exp.scaleUniformOver(0.6f, exp.getScaleX(), exp.getScaleX() * 2f, false);
						exp.rotateOver(0.6f, 0f, maxScale, false);
						exp.fadeAlpha(0.75f, exp.getAlpha(), 0f, true);
					}
				}
			}

			if (bikeVisual != null) {
				bikeVisual.onUpdate(dt);
			}
			// The camera only follows while the hero is removable and attackIndex is 1.
			if (isRemovable() && isBlocked()) {
				updateCamera(dt);
			}
		}
	}

	public float getJumpHeight() {
		return jumpHeight;
	}

	public void setPaused(boolean pIsLoaded) {
		isLoaded = pIsLoaded;
	}

	@Override
	public boolean isBlocked() {
		return attackIndex == 1;
	}

	public int getHeroId() {
		return bulletCount;
	}

	public void setWaiting(boolean pInvincible) {
		isInvincible = pInvincible;
	}

	public void setVelocity2(float pVelocityX, float pVelocityY) {
		ammoRefillTimer = pVelocityX;
		aimX2 = pVelocityY;
	}

	public void playIdle() {
		if (attacking) {
			// While attacking, guns of type 16 use idle3 and all others idle2. Legs play once,
			// while the other layers loop.
			boolean isMini = gun != null && gun.hasType(16);
			String ideAnimName = isMini ? "idle3" : "idle2";
			legAnim.play(ideAnimName);
			bodyAnim.playLooping(ideAnimName, true);
			armAnim.playLooping(ideAnimName, true);
			gunAnim.playLooping(ideAnimName, true);
		} else {
			legAnim.play("idle");
			bodyAnim.playLooping("idle", true);
			armAnim.playLooping("idle", true);
			gunAnim.playLooping("idle", true);
		}
	}
}
