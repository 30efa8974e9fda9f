package com.zensarel.game.zombieage3.actor;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.FrameAnimationEntity;
import com.zensarel.game.fw.sprite.TextureSprite;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.SpriteCache;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.HeroData;
import com.zensarel.game.zombieage3.data.WeaponBag;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.pool.ExplosionPool;
import com.zensarel.game.zombieage3.pool.ZombiePiecePool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.sprite.DebrisSprite;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.AnimationListener;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.SpriteAnimation;
import com.zensarel.game.zombieage3.sprite.Obstacle;
import com.zensarel.game.zombieage3.sprite.RocketSprite;
import com.zensarel.game.zombieage3.sprite.ShakeSprite;
import com.zensarel.game.zombieage3.sprite.SimpleSprite;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.adt.list.SmartList;
import org.andengine.util.modifier.IModifier;

public class GunnerActor extends CharacterActor implements WeaponBag.GunChangeListener {
	protected static final String ANIM_GET_HIT1 = "get_hit1";
	protected static final String ANIM_FIRE_MELEE = "fire_melee";
	protected static final String ANIM_WALK3 = "walk3";
	protected static final String ANIM_WALK_END3 = "walk_end3";
	protected static float[] BOUNCE_X_OFFSETS;
	protected static float[] BOUNCE_Y_OFFSETS;
	public static int SAFE_MARGIN;
	private static float glowOffsetX;
	private static final int STATE_IDLE2 = 0;
	protected static final float[] FIRE_ANGLE_OFFSETS = { -12, -6, 0, 6, 12 };
	protected static final float[] spreadScales = { 0.65f, 0.4f, 0.8f, 0.4f,
			0.65f };

	protected boolean attackLocked;
	protected float animSpeed;
	protected int shotCount;
	protected float bonusTickTimer;
	protected int ammoInClip;
	protected float delayDuration;
	protected HeroData gunnerData;
	protected int modeIndex;
	private HeroListener listener;
	private boolean pendingFlip;
	private RocketSprite.Handler rocketHandler;
	protected Gun gun;
	protected Gun secondaryGun;
	private int itemFireRate;
	private int itemBackOff;
	protected float fireTimer;
	private float ammoRefillTimer;
	private float armorValue;
	protected float attackCooldown;
	protected int bulletCount;
	private boolean isLoaded;
	protected boolean firing;
	private float blinkTimer;
	private float attackPowerAX;
	private float attackPowerB;
	private boolean hasPendingRevive;
	private float stunTimer2;
	private float baseX;
	protected TextureSprite bodySprite3;
	protected float anchorY;
	protected boolean attacking;
	private boolean burning;
	private BikeRider stateMachine;
	protected boolean isAiming;
	private boolean burstMode;
	private float aimX2;
	protected boolean attacking2;
	private int ammoCapacity;
	private int maxAmmo;
	private float stunTimer;
	protected boolean hasPendingGun;
	protected boolean dying2;
	protected LayeredAnimatedSprite.SpriteAnimation bodyAnim;
	protected boolean canTurn;
	protected LayeredAnimatedSprite.SpriteAnimation legAnim;
	protected boolean isMoving;
	protected LayeredAnimatedSprite.SpriteAnimation armAnim;
	protected LayeredAnimatedSprite.SpriteAnimation gunAnim;
	protected int attackIndex;
	protected boolean shouldDelay;
	protected float[] muzzlePosition = new float[2];
	protected float damageScale = 1;
	private boolean canFire = true;
	protected boolean boosted = false;
	private boolean aimLocked = false;
	private boolean isDisabled = false;
	protected IEntityModifier currentModifier = null;
	private boolean dying = false;
	private XorInt aimPoint = new XorInt();
	private XorInt hitListBack = new XorInt();
	private int[] burstDamageHigh = new int[5];
	private int[] burstDamageLow = new int[5];
	private XorInt displayHp = new XorInt();
	private XorInt armorPool = new XorInt();
	private Array<ItemData> pendingItems = new Array<ItemData>();
	private boolean deactivated;
	protected Array<FrameAnimationEntity> childSprites;
	private Rectangle aimLine;
	protected AnimatedSprite bodySprite;
	protected ShakeSprite flashSprite;
	protected AnimatedSprite flashSprite2;
	protected Sprite shadowSprite;
	private SmartList<DepthSortable> targetBuffer;

	public static interface HeroListener {

		void onItemUsed(ItemData itemData, boolean onDemand);

		void onAimChanged(boolean isAiming);

		float getAmmoRatio();

		void setProgress(float progress);

		void setLocked(boolean isLocked);

		float scaleDamage(float damage);

		void onDeath();

		void onGunChanged(Gun gun);

		boolean isReady();

		void onStatsChanged(int damage, int speed, boolean isSpecial, boolean flash, boolean reload);

		void setPaused(boolean isPaused);

		void onAttackEnd();

		void addExp(int exp);

		void addGold(int amount);

	}

	// Ends the war machine mode: scatters debris, plays the explosion and
	// restores the regular character once it has finished.
	public void destroyWarMachine() {
		// Only acts while in war machine mode. boosted stays true until the explosion finishes, so
		// equipItem returns early during that window.
		if (!boosted) {
			return;
		}
		needsUpdate = true;
		this.attacking = false;
		this.attacking2 = false;
		this.isAiming = false;
		this.firing = false;
		aimLocked = true;

		// Unlocks and unpauses the listener for the duration of the explosion; the finish callback
		// locks and pauses it again.
		if (listener != null) {
			listener.setLocked(false);
			listener.setPaused(false);
		}

		if (rocketHandler != null) {
			rocketHandler.explode(BulletFactory.Config.getById(0), 0, mX, mY,
					RGame.SCALE_FACTOR * 540.0F, 0.0F, 0.0F, false, attackIndex, 3);
		}

		int pieceCount = MathUtils.random(6, 9);
		String[] pieceNames = { "piece_71.png", "piece_72.png", "piece_73.png", "piece_24.png", "piece_21.png",
				"piece_44.png", "piece_43.png", "g_2.png" };
		int direction = 1;
		// Pieces alternate left and right through direction, so the debris scatters to both sides.
		for (int i = 1; i <= pieceCount; i++) {
			DebrisSprite piece = ZombiePiecePool.getInstance().obtain(0);
			if (piece != null) {
				// random(0, 7) is inclusive and matches the eight names in pieceNames.
				piece.setTextureRegion(TextureCache.getRegion(pieceNames[MathUtils.random(0, 7)]));
				piece.setZIndex(mZIndex);
				float height = RGame.SCALE_FACTOR * 60.0F;
				float startX = getCenterX();
				float spreadX = RGame.SCALE_FACTOR * 12.0F;
				float startY = getY() - height;
				float spreadY = RGame.SCALE_FACTOR * 12.0F;
				float offsetX = MathUtils.random(0, 300) * direction;
				float velocityY = MathUtils.random(400, 800);
				piece.launch(startX, spreadX, startY, spreadY, RGame.SCALE_FACTOR * offsetX,
						RGame.SCALE_FACTOR * velocityY, 0.0F, height);
				direction *= -1;
			}
		}

		FrameAnimationEntity explosion = ExplosionPool.getInstance().obtainExplosion(false, 1.0F, mX, mY,
				mZIndex + 1);
		explosion.setScale(1.2f);
		explosion.play("explosion", 0, new FrameAnimationEntity.Listener() {

			@Override
			public void onFrame(FrameAnimationEntity entity, int frame) {
			}

			@Override
			public void onFinished(FrameAnimationEntity entity) {
				ExplosionPool.getInstance().free(entity);
				boosted = false;
				onAttackFinished();
				if (listener != null) {
					listener.setLocked(true);
					listener.setPaused(true);
				}
				aimLocked = false;
				loadAnimations();
			}

			@Override
			public void onStart(FrameAnimationEntity entity) {
			}

			@Override
			public void onRepeat(FrameAnimationEntity entity, int repeatCount) {
			}
		});

		canFire = false;
		this.setVelocity(0, 0);
		dispose();
		initFromData(
				(SimpleSprite) SpriteCache
						.getCached("gfx/game/mc.json"), textureLibrary);
		setZIndex(mZIndex);
		this.updateSpriteVisibility();

		// In the first branch attackRange is set before the gun stats are applied. In the second
		// it is read from gun afterwards.
		if (heroMode == 1) {
			attackRange = gunnerData.getRecoilSpeed();
			if (!hasPendingRevive) {
				applyGunStats(false);
			} else {
				GameData.getInstance().getInventory().refreshSpecialSlot();
			}
		} else {
			if (!hasPendingRevive) {
				applyGunStats(true);
			} else {
				GameData.getInstance().getInventory().refreshSpecialSlot();
			}
			attackRange = gun.getRange();
		}
		// Any pending revive is handled above by refreshing the special slot instead of applying
		// gun stats, so the flag is cleared here.
		hasPendingRevive = false;

		if (listener != null) {
			listener.onStatsChanged(health.decode(), maxHealth.decode(), false, false, attackLocked);
		}
		onGunChanged(gun);
	}

	public void fireShots(int baseDamage, String corpseKey) {
		// Splits baseDamage over the five fan shots, centre shot heaviest. Integer division
		// truncates: baseDamage 100 gives 10, 20, 50, 20, 10 (total 110).
		burstDamageHigh[0] = baseDamage / 10;
		burstDamageHigh[1] = baseDamage / 5;
		burstDamageHigh[2] = baseDamage / 2;
		burstDamageHigh[3] = baseDamage / 5;
		burstDamageHigh[4] = baseDamage / 10;

		// The second table spreads damage more evenly: baseDamage 100 gives 12, 25, 37, 25, 12
		// (total 111).
		burstDamageLow[0] = baseDamage / 8;
		burstDamageLow[1] = baseDamage / 4;
		burstDamageLow[2] = baseDamage * 3 / 8;
		burstDamageLow[3] = baseDamage / 4;
		burstDamageLow[4] = baseDamage / 8;

		final float x = this.getX();
		final float y = this.getY();

		// The shot line runs two thirds of a camera width from the actor, ahead of the facing
		// direction.
		float stopX = flippedHorizontal ? x + RGame.CAMERA_WIDTH * 2f / 3f : x
				- RGame.CAMERA_WIDTH * 2f / 3f;
		int[] muzzleOffset = gun.getCostsByLevel();
		muzzlePosition[0] = muzzleOffset[0];
		muzzlePosition[1] = muzzleOffset[1];

		// Converts the gun's muzzle offset from the sprite's local space to scene coordinates, in
		// place in muzzlePosition.
		findSprite(corpseKey).getLocalToSceneTransformation().transform(
				muzzlePosition);

		float muzzleX = muzzlePosition[0];
		float muzzleY = muzzlePosition[1];

		float angle;
		float stopY;

		SmartList<DepthSortable> targets;
		DepthSortable targetEntity;
		float hitMuzzleX;
		float hitMuzzleY;

		Zombie zombieHit;
		Obstacle obstacleHit;
		int shotDamage;
		int attackerPosSign;
		boolean critical;
		int targetsCount;
		Array uniqueHits = new Array();

		int critChance = gunnerData.getTalentSum(0) + gun.getShots();
		// critChance is a percentage: random(0, 99) is inclusive, so a sum of 100 or more always
		// picks the first pattern and 0 never does.
		int spreadPattern = MathUtils.random(0, 99) < critChance ? 1 : 0;
		// ammoCapacity / 4 is integer division done before the float conversion, so 50 gives 12.0,
		// not 12.5.
		float costP = ammoCapacity / 4;
		for (int i = 0; i < 5; i++) {
			angle = FIRE_ANGLE_OFFSETS[i] + MathUtils.random(-1.5f, 1.5f);

			if (!flippedHorizontal) {
				// Mirrors the angle for the facing direction: an offset of 6 becomes 174 degrees.
				angle = 180 - angle;
			}

			if (spreadPattern != 0) {
				stopY = y + BOUNCE_X_OFFSETS[i] + MathUtils.random(-3, 3);
				shotDamage = burstDamageHigh[i];
			} else {
				stopY = y + BOUNCE_Y_OFFSETS[i] + MathUtils.random(-5, 5);
				shotDamage = burstDamageLow[i];
			}

			targets = collectTargetsAll(x, y, stopX, stopY);

			targetsCount = targets.size();
			if (targetsCount > 3) {
				targetsCount = 3;
			}

			// each further target hit by the same shot takes a third less damage
			int hitIndex = 0;
			for (int e = 0; e < targetsCount; e++) {
				targetEntity = targets.get(e);

				// Falloff per extra target: with shotDamage 50 the first three targets take 50, 33
				// and 17. The cap of three targets keeps the factor above zero, so the break only
				// guards against a negative result.
				int hitDamage = (int) (shotDamage * (1 - hitIndex * 0.33f));
				if (hitDamage < 0) {
					break;
				}
				hitIndex++;

				critical = cooldown > 0
						&& MathUtils.random(0, 99) < cooldown;

				if (targetEntity instanceof Zombie) {
					zombieHit = (Zombie) targetEntity;
					hitMuzzleX = zombieHit.getX();
					// The tangent needs a non-zero cosine; this check keeps the division below
					// from dividing by zero.
					if (MathUtils.cosDeg(angle) != 0) {
						if (Math.abs(hitMuzzleX - muzzleX) < 75 * RGame.SCALE_FACTOR) {
							// close targets are hit at muzzle height
							hitMuzzleY = muzzleY;
						} else {
							// Projects the shot line to the target's x: the vertical offset is the
							// horizontal distance times the tangent of the angle.
							hitMuzzleY = muzzleY
									+ Math.abs(hitMuzzleX - muzzleX)
									* MathUtils.sinDeg(angle)
									/ MathUtils.cosDeg(angle);
						}
					} else {
						// vertical
						hitMuzzleY = muzzleY;
					}
					attackerPosSign = zombieHit.getX() - this.getX() > 0 ? 1
							: -1;
					if (zombieHit.receiveHit(hitDamage, costP, 1,
							attackerPosSign, maxAmmo, hitMuzzleY, attackIndex,
							critical, gun.getAttachmentCount())) {
						// A sortable is counted once, however many of the five shots hit it, so
						// the combo reflects distinct targets.
						if (!uniqueHits
								.contains(zombieHit.getSortable(), false)) {
							uniqueHits.add(zombieHit.getSortable());
						}
					}
				} else if (targetEntity instanceof Obstacle) {
					obstacleHit = (Obstacle) targetEntity;
					obstacleHit.applyHit(
							hitDamage,
							critical,
							obstacleHit.getCenterX() - x > 0 ? 1 : -1, false,
							attackIndex);
				}
			}

			spawnSlash(0, angle, muzzleX, muzzleY,
					spreadScales[i] + MathUtils.random(-0.1f, 0.1f));
		}

		final int uniqueLen = uniqueHits.size;
		// A combo bonus needs at least two distinct targets hit.
		if (uniqueLen > 1) {
			showComboBonus(uniqueLen);
		}
	}

	protected void updateAnimation() {
		armAnim.setDirection(1);

		// An equipped gun with no ammo clears the special slot and skips the animation update.
		if (gun != null && gun.isEquipped() && gun.getAmmo() <= 0) {
			GameData.getInstance().getInventory().clearSpecialSlot();
			return;
		}
		// While standing, the fire_grenade and fire_bazooka poses and boost mode loop idle
		// directly; any other pose passes through fire_end first.
		if (this.getVelocityX() == 0 && this.getVelocityY2() == 0) {
			if (boosted || bodyAnim.getCurrentName().equals("fire_grenade") || bodyAnim.getCurrentName().equals("fire_bazooka")) {
				gunAnim.playLoopingRepeat("idle", true, -1);
				armAnim.playLoopingRepeat("idle", true, -1);
				bodyAnim.playLoopingRepeat("idle", true, -1);
			} else {
				gunAnim.transitionDelayed("idle", "fire_end", 0);
				armAnim.transitionDelayed("idle", "fire_end", 0);
				bodyAnim.transitionDelayed("idle", "fire_end", 0);
				bodyAnim.setCurrentName("idle");
			}
		} else {
			// The upper body joins the legs at their current frame so both stay in step.
			if ((legAnim.isPlaying("walk") || legAnim.isPlaying("walk2") || legAnim.isPlaying("walk3")) && !legAnim.isQueued()) {
				bodyAnim.playLoopingRange("walk", true, legAnim.getFrameIndex(), -1);
				gunAnim.playLoopingRange("walk", true, legAnim.getFrameIndex(), -1);
				armAnim.playLoopingRange("walk", true, legAnim.getFrameIndex(), -1);
			} else {
				// Clamps the leg frame to the range 0 to the current frame count before using it
				// as a transition start index.
				final int initialIndex = Math.min(
						Math.max(legAnim.getFrameIndex(), 0), legAnim.getCurrentFrameCount());
				bodyAnim.transitionDelayed("walk", "walk_start", initialIndex);
				armAnim.transitionDelayed("walk", "walk_start", initialIndex);
				gunAnim.transitionDelayed("walk", "walk_start", initialIndex);
				bodyAnim.setCurrentName("walk");
			}

			applyPush();
		}
	}

	public void equipItem(ItemData itemData) {
		if (boosted) {
			return;
		}

		// Bullet counts 3 and 103 raise the shell points by half: 20 becomes 30, truncated to an
		// int.
		int v = (int) (bulletCount == 3 || bulletCount == 103
				? itemData.getShellPoint() * 1.5f
				: itemData.getShellPoint());
		hitListBack.setValue(v);
		aimPoint.setValue(v);

		if (listener != null) {
			listener.addExp(aimPoint.decode());
		}

		if (isDisabled) {
			isDisabled = false;
			this.setAlpha(1);
			Array zombies = ZombiePool.getInstance().getLiveActors();

			int len = zombies.size;
			ZombieBoss zombie;
			for (int i = 0; i < len; i++) {
				zombie = (ZombieBoss) zombies.get(i);
				if (zombie instanceof DraculaBoss) {
					((DraculaBoss) zombie).startDefaultAttack();
				}
			}

		}

		if (gun.getTypeId() == 11 || gun.getTypeId() == 13) {
			gun = secondaryGun;

			if (!pendingItems.isEmpty()) {
				for (int i = 0; i < pendingItems.size; i++) {
					pendingItems.get(i);
					Gun pendingGun = GameData.getInstance()
							.getInventory().getGunById(10);
					pendingGun.setAmmo(100);
					spawnBulletEffect(pendingGun);
				}

				pendingItems.clear();
			}
		}

		if (listener != null) {
			listener.onAttackEnd();
		}

		// Cancels any running attack lock together with its modifier before the war machine
		// sprites are loaded.
		if (attackLocked) {
			attackLocked = false;

			animSpeed = 0;
			bonusTickTimer = 0;

			if (currentModifier != null) {
				this.unregisterEntityModifier(currentModifier);
				currentModifier = null;
			}

			this.setAttackState(-1);
		}

		initFromData(
				(SimpleSprite) SpriteCache
						.getCached("gfx/game/war_machine.json"), textureLibrary);
		setZIndex(mZIndex);
		this.updateSpriteVisibility();

		hasPendingRevive = false;

		this.boosted = true;
		aimLocked = true;
		canFire = false;
		this.setVelocity(0, 0);

		dispose();
		this.attacking = false;
		this.attacking2 = false;
		this.isAiming = false;
		this.firing = false;
		needsUpdate = true;

		// The sign of ammoRefillTimer picks the facing; zero keeps the current facing. The flag is
		// always cleared afterwards.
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

		float scale = RGame.SCALE_FACTOR;
		// Stats while boosted: ammoCapacity scales with the screen factor, and the rest are fixed
		// values.
		ammoCapacity = (int) (50 * scale);
		maxAmmo = 30;
		cooldown = 10;

		blinkTimer = scale * 10;

		// The transform plays at 1.5 times speed. The finish callback restores the normal rate on
		// all four layers.
		bodyAnim.setFps(getSpeedScale() * 1.5f);
		legAnim.setFps(getSpeedScale() * 1.5f);
		armAnim.setFps(getSpeedScale() * 1.5f);
		gunAnim.setFps(getSpeedScale() * 1.5f);

		bodyAnim.playRepeatWith("transform", 0, new AnimationListener() {

			@Override
			public void onFinished(SpriteAnimation animation) {
				bodyAnim.setFps(getSpeedScale());
				legAnim.setFps(getSpeedScale());
				armAnim.setFps(getSpeedScale());
				gunAnim.setFps(getSpeedScale());
				aimLocked = false;
				onAttackFinished();

				if (dying) {
					tickFire();
				}

				if (listener != null) {
					listener.onDeath();
				}
			}

			@Override
			public void onRepeat(SpriteAnimation animation, int repeatCount) {

			}

			@Override
			public void onFrame(SpriteAnimation animation, int frame) {
				// Plays the sound on fixed frames of the transform animation.
				if (frame == 10 || frame == 16 || frame == 23 || frame == 31
						|| frame == 33 || frame == 41) {
					SoundManager.playSound(35);
				}
			}

			@Override
			public void onStart(SpriteAnimation animation) {

			}
		});
		legAnim.playRepeat("transform", 0);
		armAnim.playRepeat("transform", 0);
		gunAnim.playRepeat("transform", 0);

		// Talent 8 reduces both values by a percentage: a talent sum of 20 multiplies them by 0.8.
		attackPowerB = itemData.getSpeedPenalty()
				* (1 - gunnerData.getTalentSum(8) * 1.0f / 100);
		attackPowerAX = itemData.getDamageRatio()
				* (1 - gunnerData.getTalentSum(8) * 1.0f / 100);
		attackRange = gunnerData.getRecoilSpeed() + 25 * RGame.SCALE_FACTOR;

		// The displayed health starts equal to the pool value.
		armorPool.setValue(itemData.getDamageType());
		displayHp.setValue(armorPool.decode());

		if (listener != null) {
			listener.onStatsChanged(
					displayHp.decode(),
					armorPool.decode(), false, false, attackLocked);
		}
		itemFireRate = itemData.getAiFireRate();
		itemBackOff = itemData.getBackOff();

		// In multiplayer, a move in progress clears the item's fire rate and back-off.
		if (MultiplayerConstants.sendTarget != 0 && isMoving()) {
			itemFireRate = 0;
			itemBackOff = 0;
		}
	}

	public void updateAttack() {
		// dying is cleared on every call, so the transform finish callback only sees it when it
		// was set after this point.
		dying = false;
		if (!isVisible() || isRemovable()) {
			return;
		}

		// In burst mode the method returns before the flag resets at its end. It only recovers the
		// rider once stunTimer has run out.
		if (burstMode) {
			if (stunTimer <= 0 && !isRemovable()) {
				stateMachine.recoverToRider();
			}

			return;
		}
		hasPendingGun = false;
		dying2 = true;
		isMoving = true;
		canTurn = false;
		sendShotMessage(2);

		// Boost mode returns early and clears only firing. attacking, isAiming and the aim line
		// keep their state.
		if (boosted) {
			firing = false;
			return;
		}

		final int typeId = gun.getTypeId();
		switch (typeId) {
		case 5:
			if (attacking2) {
				AnimationListener listener1 = new AnimationListener() {

					@Override
					public void onFinished(SpriteAnimation animation) {
						attackInProgress = false;
						triggerHeld = false;
						attacking2 = false;
						updateAnimation();
					}

					@Override
					public void onRepeat(SpriteAnimation animation,
							int repeatCount) {

					}

					@Override
					public void onFrame(SpriteAnimation animation, int frame) {

					}

					@Override
					public void onStart(SpriteAnimation animation) {

					}
				};
				armAnim.playInternal(gun.getFireSound(), true, 1, 0,
						listener1);
				armAnim.setDirection(-1);
			}

			break;
		case 7:
			bodySprite.setVisible(false);
			bodySprite.clearEntityModifiers();
			shotCount = 0;

			break;
		case 10:
			// Resets the clip counter. The flash fade after the delay only runs if no shot has
			// raised ammoInClip again by then.
			ammoInClip = 0;
			if (triggerHeld) {
				registerEntityModifier(new DelayModifier(delayDuration,
						new IEntityModifier.IEntityModifierListener() {

							@Override
							public void onModifierFinished(IModifier<IEntity> modifier, IEntity entity) {
								if (ammoInClip == 0) {
									flashSprite.clearEntityModifiers();
									flashSprite.registerEntityModifier(new ScaleModifier(0.2f, 1.2f, 1.2f, 1.0f,
											0.0f, new IEntityModifier.IEntityModifierListener() {

												@Override
												public void onModifierFinished(IModifier<IEntity> modifier,
														IEntity entity) {
													flashSprite.setVisible(false);
													shadowSprite.setVisible(false);
												}

												@Override
												public void onModifierStarted(IModifier<IEntity> modifier,
														IEntity entity) {
													shadowSprite.clearEntityModifiers();
													shadowSprite.registerEntityModifier(
															new AlphaModifier(0.2f, 0.5f, 0.0f));
												}
											}));
								}
							}

							@Override
							public void onModifierStarted(IModifier<IEntity> modifier, IEntity entity) {
							}
						}));
			}

			break;
		case 4:
		case 15:
		case 16:
			// Type 16 fires straight away while aiming. Types 4 and 15 fire only when already
			// attacking. Otherwise an aimed shot plays the arm animation in reverse.
			if (!attacking && (typeId != 16 || !isAiming)) {
				if (isAiming) {
					fireTimer = attackCooldown;
					AnimationListener listener1 = new AnimationListener() {

						@Override
						public void onFinished(SpriteAnimation animation) {
							armAnim.setFps(armAnim.getFrameRate());
							bodyAnim.setFps(bodyAnim.getFrameRate());
							attackInProgress = false;
							triggerHeld = false;
							isAiming = false;
							updateAnimation();
						}

						@Override
						public void onRepeat(SpriteAnimation animation,
								int repeatCount) {

						}

						@Override
						public void onFrame(SpriteAnimation animation, int frame) {

						}

						@Override
						public void onStart(SpriteAnimation animation) {
							aimLine.setVisible(false);
						}
					};

					armAnim.playInternal(gun.getFireSound(), true, 2, 0,
							listener1);
					armAnim.setDirection(-1);
				}
			} else {
				fire2();
			}

			break;
		default:
			break;
		}

		// Every path that reaches this point ends the attack and hides the aim line.
		attacking = false;
		attacking2 = false;
		isAiming = false;
		firing = false;
		aimLine.setVisible(false);
	}
}
