package com.zensarel.game.zombieage3.actor;

import android.util.SparseArray;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.TextureSprite;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.GunEvents;
import com.zensarel.game.zombieage3.data.HeroData;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.pool.MessagePool;
import com.zensarel.game.zombieage3.pool.TutorialPointer;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;
import com.zensarel.game.zombieage3.sprite.Obstacle;
import com.zensarel.game.zombieage3.sprite.Rocket;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.adt.list.SmartList;

public class GunnerActor extends CharacterActor implements GunEvents.GunChangeListener {

	class SlotState {
		public String label;
		public boolean active;
		public int[] values;

		public SlotState(String label, int valueCount, boolean active) {
			this.label = label;
			this.active = active;
			this.values = new int[valueCount];
		}
	}
	protected static final float[] spreadScales = { 0.65f, 0.4f, 0.8f, 0.4f, 0.65f };

	protected static final int LANE_1 = 1;
	protected static final int LANE_3 = 3;
	protected static final int LANE_4 = 4;
	protected static final String WALK_ANIM = "walk";
	protected static final String WALK_START_ANIM = "walk_start";

	static boolean boostActive = false;
	// gun reference
	protected Gun gun;
	protected Gun secondaryGun;
	protected HeroData heroData;

	protected float maxX;
	protected float aimX;

	protected float damageScale = 1f;

	private boolean canFire = true;

	private float accel;

	private float ammoFlashTimer;

	protected boolean boosted = false;

	protected boolean firing;
	private boolean aimLocked = false;

	protected TextureSprite bodySprite3;

	protected Obstacle bodySprite2;
	protected TutorialPointer.Callback2 bulletPool;
	private float attackPowerB;
	protected float knockX;
	protected boolean ghostMode;

	protected int bulletCount;
	protected boolean isAiming;
	protected boolean attacking;
	protected boolean dead;
	private float boostRate;
	private boolean dying2;

	protected IEntityModifier currentModifier = null;
	private float burstCooldown = 0f;
	private boolean pendingFlip;

	private boolean dying = false;

	private XorInt aimPoint = new XorInt();

	private static float knockbackAngle;

	private Array<ItemData> pendingItems = new Array<ItemData>();
	private Rectangle aimLine;
	private SmartList<DepthSortable> attachedEffects;
	protected boolean isShielded;
	private static float glowOffsetX;

	private int tickCount;
	protected float bonusRange;
	protected int slotIndex;
	private HeroListener listener;
	private Rocket.RocketListener animListener;
	private int comboCount;
	protected float fireTimer;
	protected float baseRange;
	protected float attackCooldown;
	private boolean isInvincible;
	protected float baseDamage;
	private float shakeTimer;
	private float hurtTimer;
	private StateMachine stateMachine;
	private boolean burstMode;
	private float attackRange2;
	private float stunTimer;
	protected boolean hasReloaded;
	protected boolean hadHeavyAmmo;
	protected boolean pendingShots;
	private float idleTime;
	protected boolean reloading;
	protected boolean autoAim;
	protected int hitCount;
	protected float[] offset = new float[2];

	protected LayeredAnimatedSprite.SpriteAnimation bodyAnim;
	protected LayeredAnimatedSprite.SpriteAnimation legAnim;
	protected LayeredAnimatedSprite.SpriteAnimation armAnim;
	protected LayeredAnimatedSprite.SpriteAnimation gunAnim;

	public void playShootAnim() {
		accel = 0.0f;
		// aiming weapon types hold the aim state until the shot animation ends
		if (gun.hasType(4) || gun.hasType(15) || gun.hasType(16)) {
			attacking = false;
			isAiming = true;
			canTurn = false;
		}

		// Speed up animation for shooting
		armAnim.setFps(armAnim.getFrameRate() * 2.0f);
		bodyAnim.setFps(bodyAnim.getFrameRate() * 2.0f);

		armAnim.setDirection(1);

		if (isBlocked() && autoAim || isMoving()) {
			// face the threat before the shot
			updateFlip();
		}

		armAnim.playLoopingWith(gun.getFireSound(), true, 0, new LayeredAnimatedSprite.AnimationListener() {
			@Override
			public void onStart(LayeredAnimatedSprite.SpriteAnimation pAnimatedSprite) {

			}

			@Override
			public void onFrame(LayeredAnimatedSprite.SpriteAnimation pAnimatedSprite, int pFrameIndex) {

			}

			@Override
			public void onRepeat(LayeredAnimatedSprite.SpriteAnimation pAnimatedSprite, int pRepeatCount) {

			}

			@Override
			public void onFinished(LayeredAnimatedSprite.SpriteAnimation animation) {
				// Restore Speed after finished
				armAnim.setFps(armAnim.getFrameRate());
				bodyAnim.setFps(bodyAnim.getFrameRate());
				// The type check runs again when the animation ends, against the gun held at that
				// moment, so a gun swapped mid-shot takes the other branch.
				if (gun.hasType(4) || gun.hasType(15) || gun.hasType(16)) {
					if (!isRunning()) {
						// aim line is only shown for type 4
						if (gun.hasType(4)) {
							aimLine.setVisible(true);
						} else {
							aimLine.setVisible(false);
						}
						aimLine.setColor(1.0f, 0.0f, 0.0f);
						updateHealthBar();
					}
					// type 16 uses the third idle/walk set, the others the second
					boolean hasIdle3 = gun != null && gun.hasType(16);
					String idleAnim = hasIdle3 ? "idle3" : "idle2";
					String walkAnim = hasIdle3 ? "walk3" : "walk2";
					if (moveDirX != 0 || moveDirY != 0) {
						// The arm and body restart one frame behind the legs, keeping the upper
						// and lower layers in step instead of starting from frame zero.
						armAnim.playLoopingRange(walkAnim, true, legAnim.getFrameIndex() - 1, -1);
						bodyAnim.playLoopingRange(walkAnim, true, legAnim.getFrameIndex() - 1, -1);
					} else {
						armAnim.play(idleAnim);
						bodyAnim.play(idleAnim);
					}

					attacking = true;
					isAiming = false;
					float vx = getVelocityX(), vy = getVelocityY2();
					boolean isStationary = (vx == 0 && vy == 0);

					if (isStationary) {
						playIdle();
					} else {
						containsPoint2(vx, vy);
					}
				} else {
					firing = true;
					if (moveDirX != 0 || moveDirY != 0) {
						applyPush();
					}

					armAnim.play(gun.getShootSound());
					gunAnim.play(gun.getShootSound());
				}
			}
		});

		bodyAnim.playLoopingRepeat(gun.getFireSound(), true, 0);
		gunAnim.playLoopingRepeat(gun.getFireSound(), true, 0);

		// legs only take the fire animation when they are not idling or walking
		if (!(legAnim.isPlaying("idle") || legAnim.isPlaying("idle2") || legAnim.isPlaying("walk") || legAnim.isPlaying("walk2") || legAnim.isPlaying("idle3") || legAnim.isPlaying("walk3"))) {
			legAnim.playLoopingRepeat(gun.getFireSound(), true, 0);
		}

	}

	public boolean isKnockedBack() {
		return baseDamage > 0 || isInvincible;
	}

	public void setListener(HeroListener listener) {
		this.listener = listener;
	}

	public boolean isScaledUp() {
		return damageScale > 1.0f;
	}

	public void setAnimListener(Rocket.RocketListener animListener) {
		this.animListener = animListener;
	}

	// ── Firing ────────────────────────────────────────────────────────────
	public void tickFire() {
		// This flag is set before the input checks, so it is true even when the call returns early
		// because input is blocked or the aim is locked.
		dying = true;
		if ((inputBlocked && !inputOverride) || aimLocked) {
			return;
		}

		hasReloaded = true;
		hadHeavyAmmo = false;
		pendingShots = isBusy;
		sendShotMessage(0);

		// The aim lock is checked again because sendShotMessage above runs between the two checks.
		if (aimLocked || isRemovable()) {
			return;
		}

		if (burstMode) {
			if (stunTimer <= 0 && !isRemovable() && stateMachine.raiseUp()) {
				// In burst mode the shared static angle only grows while it is not positive, by
				// boostRate per call, and is capped at attackRange2. For example, at 0 with a rate
				// of 3 and a cap of 2, it becomes 3 and is then clamped to 2.
				if (knockbackAngle <= 0) {
					knockbackAngle += boostRate;
					if (knockbackAngle > attackRange2) {
						knockbackAngle = attackRange2;
					}
					applyPush();
				}
			}
			return;
		}

		if (boosted) {
			// aimPoint stores the ammo count as an XorInt and is decoded on every tick. Zero or
			// less takes the out-of-ammo path.
			int ammoLeft = aimPoint.decode();
			if (ammoLeft <= 0) {

				// baseRange accumulates elapsed fire time and is reset once a message is shown.
				// With a cooldown of 0.1 s, three empty ticks add about 0.3 s, which passes 0.25,
				// so one message and one sound are produced.
				if (fireTimer >= attackCooldown) {
					baseRange += fireTimer;
					fireTimer = 0f;
					// the out-of-ammo message is throttled to one per 0.25s
					if (baseRange > 0.25f) {
						// The language only changes the vertical offset of the message. VI draws
						// it at the top of the sprite, while every other language draws it 25
						// units lower after scaling.
						int lang = RGame.getContext().getGameRef().getLanguageManager().getLanguageIndex();
						if (lang == MultiLanguageManager.Language.TH.getIndex()) {
							MessagePool.getInstance().obtain(2, RES.ingame_msg_out_of_ammo, mX, mY - getHeight() + RGame.SCALE_FACTOR * 25).setColor(1, 1, 1);
						} else if (lang == MultiLanguageManager.Language.VI.getIndex()) {
							MessagePool.getInstance().obtain(2, RES.ingame_msg_out_of_ammo, mX, mY - getHeight()).setColor(1, 1, 1);
						} else if (lang == MultiLanguageManager.Language.RU.getIndex()) {
							MessagePool.getInstance().obtain(2, RES.ingame_msg_out_of_ammo, mX, mY - getHeight() + RGame.SCALE_FACTOR * 25).setColor(1, 1, 1);
						} else {
							// Floating Text for Ammo Empty
							MessagePool.getInstance().obtain(2, RES.ingame_msg_out_of_ammo, mX, mY - getHeight() + RGame.SCALE_FACTOR * 25).setColor(1, 1, 1);
						}
						baseRange = 0f;

						if (gun.getId() == 18) {
							SoundManager.playSound(60);
						} else {
							SoundManager.playSound(17);
						}
					}

				}

				// Only bulletCount values 3 and 103 end the actor when it runs out of ammo; any
				// other value just returns.
				if (bulletCount == 3 || bulletCount == 103) {
					die();
				}
				return;
			}

			if (fireTimer >= attackPowerB) {
				Logger.info("SHero::fireTouch() FIRE!!!!!!!");

				fire2();
				fireTimer = 0f;
			}

			firing = true;
			if (moveDirX != 0 || moveDirY != 0) {
				applyPush();
			}
		} else {

			canFire = true;
			isAiming = false;
			// When a skill is pending and startFiring(false) refuses to start, sound 15 plays and
			// nothing is fired.
			if ((pendingSkill != 0) && !startFiring(false)) {
				SoundManager.playSound(15);
				return;
			}

			// Types 11 and 13 never fire through this branch. They only swap to the secondary gun
			// when dead is set, so the matching cases in the switch below are not reached from
			// here.
			if (gun.getTypeId() == 11 || gun.getTypeId() == 13) {
				if (dead) {
					onGunChanged(secondaryGun);
				}
				return;
			}

			if (gun != null && gun.getAmmo() <= 0) {
				if (gun.isEquipped()) {
					// An equipped gun refills from the inventory at once. Otherwise the throttled
					// message appears and notifyOutOfAmmo runs at most once per cooldown.
					GameData.getInstance().getInventory().autoRefill();
				} else {

					if (fireTimer >= attackCooldown) {
						baseRange += fireTimer;
						fireTimer = 0f;
						if (baseRange > 0.25f) {
							int lang = RGame.getContext().getGameRef().getLanguageManager().getLanguageIndex();
							if (lang == MultiLanguageManager.Language.TH.getIndex()) {
								MessagePool.getInstance().obtain(2, RES.ingame_msg_out_of_ammo, mX, mY - getHeight() + RGame.SCALE_FACTOR * 25).setColor(1, 1, 1);
							} else if (lang == MultiLanguageManager.Language.VI.getIndex()) {
								MessagePool.getInstance().obtain(2, RES.ingame_msg_out_of_ammo, mX, mY - getHeight()).setColor(1, 1, 1);
							} else if (lang == MultiLanguageManager.Language.RU.getIndex()) {
								MessagePool.getInstance().obtain(2, RES.ingame_msg_out_of_ammo, mX, mY - getHeight() + RGame.SCALE_FACTOR * 25).setColor(1, 1, 1);
							} else {
								// Floating Text for Ammo Empty
								MessagePool.getInstance().obtain(2, RES.ingame_msg_out_of_ammo, mX, mY - getHeight() + RGame.SCALE_FACTOR * 25).setColor(1, 1, 1);
							}
							baseRange = 0f;

							if (gun.getId() == 18) {
								SoundManager.playSound(60);
							} else {
								SoundManager.playSound(17);
							}
						}

						GameData.getInstance().getInventory().notifyOutOfAmmo();
					}
				}

				return;
			}

			switch (gun.getTypeId()) {
			case 0:
			case 2:
			case 8:
			case 11:
			case 13:
				if (fireTimer >= attackCooldown) {
					fire2();
					fireTimer = 0f;
				}
				break;
			case 1:
			case 3:
			case 6:
			case 7:
			// Continuous types keep firing set and push the hero while moving, including on the
			// tick where ammo runs out.
			case 10:
				firing = true;
				if (gun.getAmmo() > 0) {
					if (fireTimer >= attackCooldown) {
						fire2();
						fireTimer = 0f;
					}
				} else {
					firing = false;
					onOutOfAmmo(); // out of ammo
					fireTimer = 0f;
				}

				if (moveDirX != 0 || moveDirY != 0) {
					applyPush();
				}
				break;
			case 4:
			case 15:
			case 16:
				if (fireTimer >= attackCooldown) {
					// Aiming types start the shot animation on cooldown. The actual shot state is
					// restored in the animation's onFinished.
					playShootAnim();
					fireTimer = 0f;
				}
				break;
			case 5:
				startShoot();
				break;
			default:
				if (fireTimer >= attackCooldown) {
					fire2();
					fireTimer = 0f;
				}
				break;
			}

		}

	}

	protected void loadAnimations() {

		// update body sprite region
		ITextureRegion gunBody = TextureCache.getRegion(heroData.getGunTitle());
		String model = heroData.getModel();
		findSprite(model).setTextureRegion(gunBody);

		// Heavy models also carry the overlays #1 and #2 with the same region
		if (heroData.isHeavyType()) {
			findSprite(model + "#" + 1).setTextureRegion(gunBody);
			findSprite(model + "#" + 2).setTextureRegion(gunBody);
		}

		// Update Flip Sprite
		TextureSprite flipSprite = findSprite("flip_" + heroData.getModel());
		flipSprite.setTextureRegion(gunBody);
		// The flip sprite shares the same region and draws it mirrored for the opposite facing.
		flipSprite.mirrored = true;
	}

	protected boolean hasTargetInRange(float range) {
		// Gun id 18 searches only a quarter of the requested range. For example, a range of 400
		// becomes 100.
		if (gun.getId() == 18) {
			range *= 0.25f;
		}
		SparseArray<Zombie> zombies = ZombiePool.getInstance().getZombies();

		for (int i = 0, n = zombies.size(); i < n; i++) {
			Zombie zombie = zombies.valueAt(i);
			// Dead zombies are skipped. The scan returns true on the first hit that is not zero,
			// so the order of the sparse array decides which zombie is matched.
			if (!zombie.isAlive()) {
				continue;
			}
			if (checkZombieHit(zombie, range) != 0) {
				return true;
			}

		}
		return false;

	}

	public void moveTo(float aimX, float maxX) {
		this.aimX = aimX;
		this.maxX = maxX;
	}

	public void updateFlip() {
		int direction = getThreatDirectionWide();
		// Zero means there is no threat, so the facing direction is left unchanged.
		if (direction == 0) {
			return;
		}
		// Values 1 and 3 start a turn only when the hero is flipped, and 2 and 3 only when not
		// flipped. A value of 3 can therefore start a turn from either side.
		if ((direction == 1 || direction == 3) && isFlippedHorizontal()) {
			int finalDirection = getThreatDirection();
			// This check is confirmed with the narrower getThreatDirection. If a threat shows on
			// the side the hero already faces, pendingFlip is cleared and no turn happens.
			if (finalDirection == 2 || finalDirection == 3) {
				// threat on the other side as well: do not turn
				pendingFlip = false;
				return;
			}

			pendingFlip = true;
			// cooldown before the turn, at least half a second
			burstCooldown = attackCooldown * 1.5f;
			if (burstCooldown < 0.5f) {
				burstCooldown = 0.5f;
			}
		}
		else if ((direction == 2 || direction == 3) && !isFlippedHorizontal()) {
			int finalDirection = getThreatDirection();
			if (finalDirection == 1 || finalDirection == 3) {
				// threat on the other side as well: do not turn
				pendingFlip = false;
				return;
			}

			pendingFlip = true;
			burstCooldown = attackCooldown * 1.5f;
			if (burstCooldown < 0.5f) {
				burstCooldown = 0.5f;
			}
		}
	}

	public boolean isStunned() {
		return stunTimer > 0;
	}

	public void setGhost(boolean ghostMode) {
		this.ghostMode = ghostMode;
		// Changing ghost mode always drops the bullet pool callback, so it has to be set again
		// afterwards.
		bulletPool = null;
	}

	public interface HeroListener {
		boolean isReady();

		float scaleDamage(float damage);

		void onGunChanged(Gun gun);

		void setProgress(float ratio);

		void onStatsChanged(int hp1, int hp2, boolean fhp, boolean fArr, boolean shd);

		void onItemUsed(ItemData item, boolean onMain);

		void onAimChanged(boolean running);

		void addGold(int amount);

		void setPaused(boolean paused);

		void addExp(int exp);

		void setLocked(boolean locked);

		void onDeath();

		void onAttackEnd();

		float getAmmoRatio();
	}

}
