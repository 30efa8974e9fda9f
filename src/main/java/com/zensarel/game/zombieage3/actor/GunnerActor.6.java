package com.zensarel.game.zombieage3.actor;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.zombieage3.utils.QuestTracker;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.adt.list.SmartList;
import org.andengine.util.modifier.IModifier;

// The player's actor: taking damage, weapon attacks and the explosive end of a boost.
public class GunnerActor extends CharacterActor implements com.zensarel.game.zombieage3.data.WeaponBag.GunChangeListener {

	private static final int STATE_IDLE2 = 0;
	protected static final String ANIM_WALK_START = "walk_start";
	protected static final String ANIM_GET_HIT1 = "get_hit1";
	protected static final String ANIM_FIRE_MELEE = "fire_melee";

	private static float flameOffsetX;
	private static float flameOffsetY;
	private static float gunFlashOffsetX;
	private static float gunFlashOffsetY;
	private static float glowOffsetX;
	private static float glowOffsetY;

	protected boolean attackLocked;
	protected float animSpeed;
	protected int shotCount;
	protected int ammoInClip;
	protected float delayDuration;
	protected com.zensarel.game.zombieage3.data.Gun heroData;

	public interface HeroListener {
		void onGunChanged(com.zensarel.game.zombieage3.data.gun.Gun curGun);

		void onAttackEnd();

		void setProgress(float oldPercentage);

		void setPaused(boolean pause);

		void addGold(int i);

		void addExp(int i);

		void setLocked(boolean locked);

		float getAmmoRatio();

		void onItemUsed(com.zensarel.game.zombieage3.data.item.ItemData item, boolean anim);

		void onStatsChanged(int hp, int hp2, boolean jump, boolean burn, boolean lockAttack);

		void onDeath();

		boolean isReady();

		float scaleDamage(float pDamage);

		void onAimChanged(boolean b);
	}

	protected float[] muzzlePosition = new float[2];

	protected AnimatedSprite bodySprite;

	private boolean pendingFlip;

	private HeroListener listener;

	private com.zensarel.game.zombieage3.sprite.RocketSprite.RocketListener animListener;
	protected com.zensarel.game.zombieage3.sprite.Obstacle obstacle;
	protected com.zensarel.game.zombieage3.data.gun.Gun gun;
	private float accel;

	private float cooldownTimer;
	private float ammoRefillTimer;
	private float stunTimer;
	private float baseX;
	private float autoFireTimer;
	private boolean finished;

	private boolean burning;

	protected boolean isAiming;

	private boolean canFire = true;

	protected boolean canTurn;

	protected boolean boosted = false;
	private boolean aimLocked = false;
	private boolean attackQueued = false;
	private boolean dying = false;

	private boolean burstMode;

	protected float anchorY;

	protected float knockX;

	protected boolean autoAim;

	protected boolean attacking;

	protected Array<com.zensarel.game.fw.sprite.FrameAnimationEntity> childSprites;

	protected boolean attacking2;

	protected boolean firing;

	protected int deathSoundIndex;
	private boolean hasPendingRevive;
	protected int comboCount;
	private Rectangle aimLine;

	private int maxAmmo;
	private int ammoCount2;

	private BikeRider stateMachine;

	protected com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.SpriteAnimation bodyAnim;

	protected com.zensarel.game.fw.sprite.TextureSprite bodySprite3;

	protected com.zensarel.game.zombieage3.sprite.ShakeSprite flashSprite;

	protected Sprite shadowSprite;

	protected boolean isHidden;

	protected int attackState;

	protected int attackIndex;

	protected float[] aimOffset = new float[2];

	protected void takeDamage(float damage, int modifier, int audioSource, boolean playHurt, boolean shake) {
		// While the cooldown timer is running the hero takes no damage at all, and no stats update
		// is sent.
		if (cooldownTimer > 0f) {
			return;
		}
		// In burst mode an active stun timer also blocks all damage, so hits cannot stack during
		// the stun.
		if (burstMode && stunTimer > 0f) {
			return;
		}
		// Zero, negative and NaN damage all fail this test and are ignored; damage is truncated to
		// an int, so 0.9 removes nothing.
		if (!(damage > 0f)) return;
		health.add((int) -damage);
		// An invincible mission adds the same truncated amount back, so health ends where it
		// started, but the hit effects and stats update still run.
		if (com.zensarel.game.zombieage3.handler.MissionManager.getInstance().getCurrentMission().isInvincible()) {
			health.add((int) damage);
		}
		// keep the hero alive at 1 HP while death is prevented
		if (health.get() <= 0) {
			// Death is prevented by the immortal debug flag, by a mission that prevents death, or
			// outside endless mode once the player is level 7 or higher.
			if (Cheats.DebugFlags.isImmortal() || com.zensarel.game.zombieage3.handler.MissionManager.getInstance().getCurrentMission().preventsDeath()
				|| (!com.zensarel.game.zombieage3.data.GameData.getInstance().isEndlessMode() && com.zensarel.game.zombieage3.data.GameData.getInstance().getPlayer().getStats()
					.getLevel() >= 7)) {
				health.set(1);
			}
		}
		// The message is sent after the health clamp, so any receiver sees the final health value.
		sendReadyMessage();
		if (health.get() <= 0) {
			// Overkill damage is clamped so health never goes below zero before die runs.
			health.set(0);
			if (playHurt) {
				// The death effect uses a fixed size of 65 scaled units, while a survived hit uses
				// a random size from 65 to 80.
				float scale = 65f * RGame.SCALE_FACTOR;
				com.zensarel.game.zombieage3.utils.EffectManager.showDeathEffect(mX, mY - scale, scale, mZIndex + 5, audioSource);
			}
			die(modifier);
		} else {
			if (playHurt) {
				float scale = MathUtils.random(65, 80) * RGame.SCALE_FACTOR;
				com.zensarel.game.zombieage3.utils.EffectManager.showHitEffect(mX, mY - scale, scale, mZIndex + 5, audioSource);
			}
			if (burstMode) {
				// Only a positive audio source counts as an audible hit for the state machine.
				stateMachine.playHit(audioSource > 0);
			}
		}

		if (listener != null) {
			listener.onStatsChanged(health.get(), maxHealth.get(), true, shake, attackLocked);
		}
	}

	public void attackAhead(int multi, String sound) {
		float originX = getX();
		float originY = getY();
		float directionX = facingRight ? range + originX : originX - range;
		float directionY = originY;

		// The return value is discarded, so this call does not change the attack.
		MathUtils.atan2(directionY - originY, RGame.CAMERA_WIDTH);

		// The attack reaches a fixed range ahead on the facing side, along the hero's own height.
		SmartList<DepthSortable> targets = collectHitTargetsFlipped(originX, originY, directionX, directionY, false);

		int totalTargets = targets.size();
		int hitCount = 0;
		for (int i = 0; i < totalTargets; i++) {
			DepthSortable target = targets.get(i);
			// Cooldown is used as a critical chance in percent, so 25 gives a critical hit when
			// the roll 0..99 is below 25. Each target rolls separately.
			boolean critical = (cooldown > 0) && (MathUtils.random(0, 99) < cooldown);

			if (target instanceof Zombie) {
				Zombie zombie = (Zombie) target;
				// The sign gives the knockback side: 1 when the zombie is right of the hero,
				// otherwise -1.
				int burnType = zombie.getX() - getX() > 0 ? 1 : -1;
				boolean hit = zombie.applyKnockbackHit(multi, 3, ammoCount2, 7, burnType, maxAmmo, 0f, attackIndex, critical,
					gun.getHitEffect());
				if (hit) {
					hitCount++;
				}
			} else if (target instanceof com.zensarel.game.zombieage3.sprite.Obstacle) {
				com.zensarel.game.zombieage3.sprite.Obstacle obstacle = (com.zensarel.game.zombieage3.sprite.Obstacle) target;
				obstacle.applyHit(multi, critical, obstacle.getCenterX() - originX > 0 ? 1 : -1, false, attackIndex);
			}
		}
		// A combo counts only zombies that were actually hit; obstacles never add to it.
		if (hitCount > 1) {
			showComboBonus(hitCount);
		}
	}

	public void showComboBonus(int totalTargets) {
		// A single target gives no bonus, so callers may pass any count.
		if (totalTargets > 1) {
			QuestTracker.onItemBought(totalTargets);
		}
	}

	/**
	 * Sets health directly instead of subtracting, and resets the combo count even when health
	 * does not change.
	 */
	public void applyHealth(int amount) {
		health.set(amount);
		comboCount = 0;

		// Zero or negative amounts kill the hero through the same death path as damage, without
		// the death-prevention checks.
		if (health.get() <= 0) {
			health.set(0);

			float dsize = 65f * RGame.SCALE_FACTOR;
			com.zensarel.game.zombieage3.utils.EffectManager.showDeathEffect(mX, mY - dsize, dsize, mZIndex + 5, deathSoundIndex);
			die(0);
		} else {
			float dsize = MathUtils.random(65, 80) * RGame.SCALE_FACTOR;
			com.zensarel.game.zombieage3.utils.EffectManager.showHitEffect(mX, mY - dsize, dsize, mZIndex + 5, deathSoundIndex);
		}

		if (listener != null) {
			listener.onStatsChanged(health.get(), maxHealth.get(), true, true, attackLocked);
		}
	}

	public void fireVolley(int multi) {
		float originX = getX();
		float originY = getY();
		float directionX = facingRight ? gun.getRange() + originX : originX - gun.getRange();
		float directionY = originY;
		// In this method only obstacles take damage; other targets in the forward list are
		// skipped.
		SmartList<DepthSortable> targets = collectTargetsForward(originX, originY, directionX, directionY);
		int size = targets.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				DepthSortable depthSortable = targets.get(i);

				if (depthSortable instanceof com.zensarel.game.zombieage3.sprite.Obstacle) {
					// The critical roll is made per obstacle, as in attackAhead.
					boolean isCriticalHit = (cooldown > 0) && (MathUtils.random(0, 99) < cooldown);
					com.zensarel.game.zombieage3.sprite.Obstacle obstacle = (com.zensarel.game.zombieage3.sprite.Obstacle) depthSortable;
					obstacle.applyHit(getDamage(), isCriticalHit, obstacle.getCenterX() - originX > 0 ? 1 : -1, false,
						attackIndex);
				}
			}
		}

		if (shotCount > 0) {
			// The flame sprite is set up only on the second shot (shotCount 1). Later shots leave
			// the running loop alone, and shotCount 0 hides it.
			if (shotCount == 1) {
				bodySprite.setVisible(true);
				bodySprite.setScale(0.4f, 0.7f);

				if (bodySprite != null && bodySprite.isVisible()) {
					// The flame faces away from the hero's own flip. When flipped, its width is
					// subtracted so it still starts at the muzzle side.
					boolean newFlipState = !isFlippedHorizontal();
					bodySprite.setFlippedHorizontal(newFlipState);

					if (!newFlipState) {
						bodySprite.setPosition(getX() + flameOffsetX,
							getY() - flameOffsetY);
					} else {
						bodySprite.setPosition(getX() - flameOffsetX
							- bodySprite.getWidthScaled(), getY() - flameOffsetY);
					}
				}

				bodySprite.clearEntityModifiers();
				bodySprite.registerEntityModifier(new ScaleModifier(0.2f, 0.4f,
					0.8f, 0.7f, 0.8f,
					new IEntityModifier.IEntityModifierListener() {

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							// do nothing
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							// After the grow-in, the flame pulses forever between 0.7 and 0.85 in
							// x until its modifiers are cleared.
							bodySprite.registerEntityModifier(new LoopEntityModifier(
								new SequenceEntityModifier(
									new ScaleModifier(0.1f, 0.7f,
										0.85f, 0.7f,
										0.8f), new ScaleModifier(0.2f,
										0.85f, 0.7f,
										0.8f, 0.7f))));
						}
					}));
			}
		} else {
			bodySprite.setVisible(false);
			bodySprite.clearEntityModifiers();
		}
		shotCount++;

		// Seven particles are launched, each delayed by its index times 0.05 to 0.06 seconds, so
		// index 6 starts about 0.3 to 0.36 seconds in.
		for (int i = 0; i < 7; i++) {
			// Gun stats are copied into final locals at scheduling time, so a gun change before
			// the delay ends does not affect particles already queued.
			final com.zensarel.game.zombieage3.data.gun.Gun gun = this.gun;
			final int type = getDamage();
			final float damage = gun.getDamageScale();
			final int cooldown = gun.getCooldown();
			final int index = i;
			registerEntityModifier(new DelayModifier(i * MathUtils.random(0.05f, 0.060f),
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						com.zensarel.game.zombieage3.sprite.ProjectileSprite meat = com.zensarel.game.zombieage3.pool.BloodEffectPool.getInstance().obtain(isMoving());
						meat.setScale(0.25f);

						float x;
						float y;
						float lifeTime;
						float velocity;

						if (facingRight) {
							// Earlier particles are faster: index 0 gets 350 + 150 = 500 scaled
							// units, and index 6 gets 350.
							velocity = (350 + (6 - index) * 25) * RGame.SCALE_FACTOR;
							x = getX() + MathUtils.random(45, 70) * RGame.SCALE_FACTOR;
							y = getY() - 123f * RGame.SCALE_FACTOR;

							lifeTime = MathUtils.random(1f, 2f);
						} else {
							velocity = (-350 - (6 - index) * 25) * RGame.SCALE_FACTOR;
							x = getX() - MathUtils.random(45, 70) * RGame.SCALE_FACTOR - meat.getWidth();
							y = getY() - 123f * RGame.SCALE_FACTOR;

							// This value is used as the launch angle in degrees. Facing left it is
							// -2 to -1, mirroring the right-facing 1 to 2.
							lifeTime = MathUtils.random(-2f, -1f);
						}
						meat.setFlippedHorizontal(!facingRight);

						meat.reset(type, damage, cooldown, attackIndex, GunnerActor.this.cooldown);
						meat.setAlpha(1.0f);
						meat.setRotationCenter(meat.getWidth() * 0.5f,
							meat.getHeight() * 0.5f);

						meat.setPosition(x, y);
						meat.setRotation(lifeTime);
						meat.setRange(GunnerActor.this.getX(), GunnerActor.this.getY());
						meat.setZIndex(GunnerActor.this.getZIndex());
						final float vx = GunnerActor.this.getVelocityX();
						final float vy = GunnerActor.this.getVelocityY();
						meat.setExtraVelocity(vx, vy);
						meat.setBaseVelocity(MathUtils.cosDeg(lifeTime) * velocity,
							velocity * MathUtils.sinDeg(lifeTime));

						final float accel = MathUtils.random(-700, -500) * RGame.SCALE_FACTOR;
						meat.setAcceleration(0f, accel);
						final float scale = 0.1f + (6 - index) * 0.01f + MathUtils.random(0.35f, 0.4f);
						// Earlier particles also live longer: index 0 gets 0.15 seconds more than
						// index 6.
						lifeTime = (6 - index) * 0.025f + MathUtils.random(0.7f, 0.9f);
						meat.setScaleLife(scale, MathUtils.random(0.3f, 0.4f), lifeTime, isBlocked() ? 1 : 2);
					}

				}));
		}
	}

	public void die() {
		// Only runs while boosted; boosted is cleared partway through, so a second call does
		// nothing.
		if (!boosted) return;
		if (com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants.sendTarget != 0) {
			com.zensarel.game.zombieage3.multiplayer.message.IntFloatMessage imsg = (com.zensarel.game.zombieage3.multiplayer.message.IntFloatMessage) com.zensarel.game.zombieage3.multiplayer.MessageDispatcher.getInstance().obtain(
				(byte) 21);
			imsg.setValues(10, 1f);
			com.zensarel.game.zombieage3.multiplayer.MessageDispatcher.getInstance().send(imsg);
		}
		visible = true;
		attacking = false;
		attacking2 = false;
		isAiming = false;
		firing = false;
		// The pending flip picks its side from the sign of the refill timer; at exactly zero the
		// current flip is kept.
		if (pendingFlip) {
			if (ammoRefillTimer > 0f) {
				setFlippedHorizontal(true);
			} else if (ammoRefillTimer < 0f) {
				setFlippedHorizontal(false);
			}
		}
		pendingFlip = false;
		// Aim stays locked while the actor is rebuilt and is released near the end of this method.
		aimLocked = true;

		if (listener != null) {
			listener.addExp(-1);
			listener.setPaused(false);
		}

		if (animListener != null) {
			int multi = Items.BadBoyItemData.calcBadBoyMinDamage(0);
			animListener.onExplode(multi, 0, mX, mY, RGame.SCALE_FACTOR * 540f, 0, 0, false, attackIndex, 3);
		}
		com.zensarel.game.zombieage3.handler.MissionManager.getInstance().getCurrentMission().onExplosion(3f);
		int time = MathUtils.random(6, 9);
		String[] names = new String[] { "piece_71.png", "piece_72.png", "piece_73.png", "piece_24.png",
			"piece_21.png", "piece_44.png", "piece_43.png", "g_2.png", };
		int direction = 1;
		// Spawns 6 to 9 debris pieces that alternate left and right; a null from the pool just
		// skips that piece.
		for (int i = 1; i <= time; i++) {
			com.zensarel.game.zombieage3.sprite.DebrisSprite piece = com.zensarel.game.zombieage3.pool.ZombiePiecePool.getInstance().obtain(
				0);
			if (piece != null) {
				piece.setTextureRegion(com.zensarel.game.fw.utils.TextureCache.getRegion(names[MathUtils.random(0,
					names.length - 1)]));
				piece.setZIndex(mZIndex);

				float height = 60f * RGame.SCALE_FACTOR;
				piece.launch(getCenterX(), 12f * RGame.SCALE_FACTOR, getY() - height, 12f * RGame.SCALE_FACTOR, MathUtils.random(0,
					300)
					* direction * RGame.SCALE_FACTOR, MathUtils.random(400, 800) * RGame.SCALE_FACTOR, 0, height);
				direction *= -1;
			}
		}
		boosted = false;

		com.zensarel.game.zombieage3.pool.ExplosionPool.getInstance().obtain(
			false,
			MathUtils.random(1.25f, 1.5f),
			mX,
			mY,
			mZIndex + 1).playTimesWithListener("explosion", 0,
				new com.zensarel.game.fw.sprite.FrameAnimationEntity.FrameListener() {

					@Override
					public void onRepeatFinished(com.zensarel.game.fw.sprite.FrameAnimationEntity pSprite, int pCycleIndex) {
						// nothing
					}

					@Override
					public void onAnimationStarted(com.zensarel.game.fw.sprite.FrameAnimationEntity pSprite) {
						// The explosion is handed back to the pool as soon as its animation
						// starts.
						com.zensarel.game.zombieage3.pool.ExplosionPool.getInstance().recycle(pSprite);
					}

					@Override
					public void onAnimationReleased(com.zensarel.game.fw.sprite.FrameAnimationEntity pSprite) {
						// nothing
					}

					@Override
					public void onFrameChanged(com.zensarel.game.fw.sprite.FrameAnimationEntity pSprite, int pNewIndex) {
						// nothing
					}
				});

		setVelocity(0, 0);
		// Resetting and reloading the sprite data must come before the range and gun stats are
		// applied, so those stats are not overwritten.
		resetActor();
		canFire = false;
		com.zensarel.game.zombieage3.sprite.SimpleSprite data = (com.zensarel.game.zombieage3.sprite.SimpleSprite) com.zensarel.game.fw.utils.SpriteCache.getCached("gfx/game/mc.json");
		initFromData(data, textureLibrary);
		setZIndex(mZIndex);
		updateSpriteVisibility();

		// With a pending revive, one revive is consumed instead of applying the gun stats, and the
		// flag is cleared afterwards.
		if (weaponMode == 1) {
			range = heroData.getRange();
			if (!hasPendingRevive) {
				applyGunStats(false);
			} else {
				com.zensarel.game.zombieage3.data.GameData.getInstance().getInventory().consumeRevive();
			}
		} else {
			if (!hasPendingRevive) {
				applyGunStats(true);
			} else {
				com.zensarel.game.zombieage3.data.GameData.getInstance().getInventory().consumeRevive();
			}
			range = gun.getRange();
		}
		hasPendingRevive = false;
		onGunChanged(gun);
		if (listener != null) {
			listener.setPaused(true);
			listener.onStatsChanged(health.get(), maxHealth.get(), false, false, attackLocked);
		}
		aimLocked = false;
		loadAnimations();
		if (dying) {
			tickFire();
		}
	}

	public void meleeAttack(String direction) {
		float originX = getX();
		float originY = getY();
		float directionX = facingRight ? gun.getRange() + originX : originX - gun.getRange();
		float directionY = originY;
		SmartList<DepthSortable> targets = collectHitTargets(originX, originY, directionX, directionY, false);

		int size = targets.size();
		int hitCount = 0;

		if (size > 0) {
			boolean isCriticalHit = (cooldown > 0) && (MathUtils.random(0, 99) < cooldown);
			// Targets are walked from last to first, and one critical roll covers the whole swing.
			for (int i = size - 1; i >= 0; i--) {
				DepthSortable sprite = targets.get(i);
				if (sprite instanceof com.zensarel.game.zombieage3.sprite.Obstacle) {
					com.zensarel.game.zombieage3.sprite.Obstacle obstacle = (com.zensarel.game.zombieage3.sprite.Obstacle) sprite;
					obstacle.applyHit(getDamage(), isCriticalHit, obstacle.getCenterX() - originX > 0
						? 1
						: -1, false, attackIndex);
				} else if (sprite instanceof Zombie) {
					Zombie zombie = (Zombie) sprite;
					boolean hit = zombie.applyHit(getDamage(), zombie.getX() - originX > 0
						? 1
						: -1, attackIndex, isCriticalHit);
					if (hit) {
						hitCount++;
					}
				}
			}
		}

		if (hitCount > 1) {
			showComboBonus(hitCount);
		}

		// Full flash, glow and shadow setup happens only on the first swing after ammoInClip is
		// reset to zero; later swings only shake the flash.
		if (ammoInClip == 0) {
			flashSprite.setVisible(true);
			if (flashSprite != null && flashSprite.isVisible()) {
				boolean newFlipState = !isFlippedHorizontal();
				flashSprite.setFlippedHorizontal(newFlipState);

				if (!newFlipState) {
					flashSprite.setShakePosition(getX() + gunFlashOffsetX, getY()
						- gunFlashOffsetY);
				} else {
					flashSprite.setShakePosition(getX() - gunFlashOffsetX - flashSprite.getWidthScaled(), getY()
						- gunFlashOffsetY);
				}
			}

			flashSprite.clearEntityModifiers();
			flashSprite.registerEntityModifier(new ScaleModifier(0.1f, 1.2f, 1.2f, 2, 0.75f,
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						// do nothing
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						flashSprite.registerEntityModifier(new LoopEntityModifier(
							new SequenceEntityModifier(
								new ScaleModifier(0.1f, 1.2f, 1.75f, 0.75f, 1.5f), new ScaleModifier(
									0.1f, 1.75f, 1.2f, 1.5f, 0.75f))));
					}
				}));

			// A hidden shadow grows in from scale 3 before looping, while a visible one goes
			// straight to the loop so it does not pop back.
			if (!shadowSprite.isVisible()) {
				shadowSprite.setVisible(true);
				shadowSprite.clearEntityModifiers();
				shadowSprite.registerEntityModifier(new AlphaModifier(0.1f, 0.75f, 0.5f));

				shadowSprite.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.1f,
					3f, 5f, 3f, 1.0f), new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
					0.05f, 5f, 5.5f, 0.8f, 1.1f), new ScaleModifier(0.1f,
					5.5f, 5.0f, 1.1f, 0.80f)))));
			} else {
				shadowSprite.setAlpha(0.5f);
				shadowSprite.clearEntityModifiers();
				shadowSprite.registerEntityModifier(new AlphaModifier(0.1f, shadowSprite.getAlpha(),
					0.5f));

				shadowSprite.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
					new ScaleModifier(0.05f, 5f, 5.5f, 0.8f, 1.1f), new ScaleModifier(
						0.1f, 5.5f, 5.0f, 1.1f, 0.8f))));
			}

			if (facingRight) {
				shadowSprite.setPosition(mX + glowOffsetX, mY - glowOffsetY - shadowSprite.getHeight()
					* 0.5f);
			} else {
				shadowSprite.setPosition(mX - glowOffsetX - shadowSprite.getWidthScaled(), mY - glowOffsetY
					- shadowSprite.getHeight() * 0.5f);

			}
			// reset delay
			delayDuration = 0.1f;
		} else {
			flashSprite.startShake(0.2f);
		}

		// Counts swings since the last reset; this counter is what stops the full flash setup from
		// running again.
		ammoInClip += 1;
	}

}
