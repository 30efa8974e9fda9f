package com.zensarel.game.zombieage3.actor;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.FrameAnimationEntity;
import com.zensarel.game.fw.sprite.TextureSprite;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.HeroData;
import com.zensarel.game.zombieage3.data.WeaponBag;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;
import com.zensarel.game.zombieage3.sprite.Obstacle;
import com.zensarel.game.zombieage3.sprite.ShakeSprite;
import com.zensarel.game.zombieage3.utils.EffectManager;
import com.zensarel.game.zombieage3.utils.QuestTracker;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.ColorModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseExponentialOut;

public class GunnerActor extends CharacterActor implements WeaponBag.GunChangeListener {

	public static interface HeroListener {
		void onGunChanged(Gun gun);

		void onItemUsed(ItemData item, boolean bool);

		void setProgress(float value);

		float scaleDamage(float damage);

		void onStatsChanged(int hp, int armor, boolean prevIsZero, boolean newIsZero, boolean allowed);

		void onDeath();

		void setPaused(boolean paused);

		boolean isReady();

		void onAimChanged(boolean isAiming);

		void onAttackEnd();

		float getAmmoRatio();

		void setLocked(boolean lock);

		void addGold(int gold);

		void addExp(int exp);
	}

	private static final int STATE_IDLE2 = 0;

	protected static final String ANIM_DEAD1 = "dead1";

	private static float gunFlashOffsetY;
	private static float glowOffsetX;

	private XorInt displayHp = new XorInt();
	private XorInt armorPool = new XorInt();

	private boolean ignoreHits;
	private HeroListener listener;

	protected TextureSprite bodySprite3;
	protected Sprite shadowSprite;
	protected AnimatedSprite bodySprite;
	protected ShakeSprite flashSprite;
	protected Array<FrameAnimationEntity> childSprites;
	protected Obstacle bodySprite2;

	private XorInt aimPoint = new XorInt();
	private BikeRider stateMachine;

	private Rectangle aimLine;

	protected boolean autoAim;

	protected boolean attacking;

	protected boolean isAiming;
	protected boolean attacking2;

	protected boolean firing;
	protected boolean isReloading;

	protected boolean attackLocked;
	private int hitTargetCount;
	protected HeroData heroData;
	protected Gun gun;
	protected Gun secondaryGun;
	protected float delayDuration;
	protected int shotCount;

	private float cooldownTimer;
	protected float freezeTimer;

	protected int attackerId;
	protected int ammoInClip;
	protected int bonusDamage;
	protected int comboCount;
	protected float bonusTickTimer;
	protected float animSpeed;
	protected IEntityModifier currentModifier = null;
	protected int deathSoundIndex;

	protected float hitFlashTimer;
	protected float jumpHeight;
	protected float anchorY;
	private float dashSpeed;
	private float armorValue;

	protected LayeredAnimatedSprite.SpriteAnimation bodyAnim;
	protected LayeredAnimatedSprite.SpriteAnimation legAnim;
	protected LayeredAnimatedSprite.SpriteAnimation armAnim;
	protected LayeredAnimatedSprite.SpriteAnimation gunAnim;
	protected boolean canTurn;

	private boolean canFire = true;

	protected boolean boosted = false;
	protected int attackState;
	private boolean burstMode;

	protected int pickIndex() {
		QuestTracker.onCollectItem(1);
		// Each pick counts as one collected item for quests and lowers the stored aimPoint counter
		// by one, returning the new value.
		return aimPoint.addAndStore(-1);
	}

	public int getHit(int damage, int damageData, int attackerId, float pushX, int direction, boolean sendResult) {
		if (!this.isVisible() || cooldownTimer > 0)
			return 0;
		
		Logger.info("SHero::getHit() - = ", damage, damageData);
		
		// Talent 10 is a percentage cut on the over-time damage only; e.g. a talent sum of 25
		// gives reduction 0.75, so damageData 40 becomes 30. Sums above 100 make the factor
		// negative, which the damageScaled > 0 check below then filters out.
		float reduction = 1 - (heroData.getTalentSum(10) * 1f / 100);
		int damageScaled = (int) (damageData * reduction);
		String hurtAnim = "get_hit3";

		// With sendResult false and a nonzero sendTarget, this branch plays only effects, sounds
		// and hurt animations and always returns 0 without touching HP, combo or damage over time.
		if (!sendResult && MultiplayerConstants.sendTarget != 0) {
			if (isRemovable()) {
				float vfxHeight = RGame.SCALE_FACTOR * 65;
				EffectManager.spawnSpark(mX + MathUtils.random(-10, 10) * RGame.SCALE_FACTOR, mY - vfxHeight,
						vfxHeight, mZIndex + 5, facingRight ? 1 : -1);
			} else {
				if (freezeTimer <= 0) {
					if (heroData.isFusionReady()) {
						SoundManager.playSound(43);
					} else {
						SoundManager.playSound(44);
					}
					freezeTimer = MathUtils.random(2f, 3f);
				}
				float vfxHeight = MathUtils.random(65, 80) * RGame.SCALE_FACTOR;
				EffectManager.spawnBurst(mX, mY - vfxHeight, vfxHeight, mZIndex + 5, direction);

				if (!inAttack && !actionLocked && hitAnimEnabled) {
					if (!this.attacking && !isAiming) {
						if (!attacking2) {
							// A hurt animation already in its first five frames is not restarted,
							// so rapid hits cannot freeze the pose on its opening frames.
							if ((bodyAnim.getCurrentName().equals("get_hit1") || bodyAnim.getCurrentName().equals("get_hit3")) && bodyAnim.getFrameIndex() < 5) {
								return 0;
							}
							if (damage > 0) {
								hitFlashTimer = 0.25f;
							}

							if (getVelocityX() == 0 && getVelocityY2() == 0) {
								hurtAnim = "get_hit1";
							}

							bodyAnim.playLoopingWith(hurtAnim, true, 0, new LayeredAnimatedSprite.AnimationListener() {
								@Override
								public void onStart(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation) {
								}

								@Override
								public void onFinished(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation) {
									if (!inAttack && !actionLocked) {
										if (getVelocityX() == 0 && getVelocityY2() == 0) {
											bodyAnim.playRepeat("idle", -1);
											armAnim.playRepeat("idle", -1);
											gunAnim.playRepeat("idle", -1);
										} else {
											bodyAnim.playFrom("walk", legAnim.getFrameIndex(), -1);
											armAnim.playFrom("walk", legAnim.getFrameIndex(), -1);
											gunAnim.playFrom("walk", legAnim.getFrameIndex(), -1);
										}
									} else {
										bodyAnim.playRepeat("idle", -1);
									}
								}

								@Override
								public void onRepeat(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation, int i) {
								}

								@Override
								public void onFrame(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation, int i) {
								}
							});
							gunAnim.playLoopingRepeat(hurtAnim, true, 0);
							armAnim.playLoopingRepeat(hurtAnim, true, 0);
						}
					} else {
						Gun gun = this.gun;
						boolean useAltAnim = gun != null && gun.hasType(16);
						String animIdle = useAltAnim ? "idle3" : "idle2";
						String animWalk = useAltAnim ? "walk3" : "walk2";
						String animHurt = useAltAnim ? "get_hit4" : "get_hit2";

						// The aiming/attacking hurt variant has its own restart guard, independent
						// of the get_hit1/get_hit3 check used when idle or walking.
						boolean ignoreHit = bodyAnim.isPlaying("get_hit2") || bodyAnim.isPlaying("get_hit4");
						if (ignoreHit && bodyAnim.getFrameIndex() < 5) {
							return 0;
						}
						if (damage > 0) {
							hitFlashTimer = 0.25f;
						}
						// Setting fps to the current frame rate before switching keeps the hurt
						// animation from inheriting a changed playback speed.
						bodyAnim.setFps(bodyAnim.getFrameRate());
						armAnim.setFps(armAnim.getFrameRate());
						bodyAnim.playLoopingWith(animHurt, true, 0, new LayeredAnimatedSprite.AnimationListener() {
							@Override
							public void onStart(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation) {
							}

							@Override
							public void onFinished(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation) {
								if (!inAttack && !actionLocked) {
									if (getVelocityX() == 0 && getVelocityY2() == 0) {
										bodyAnim.playFrom(animIdle, legAnim.getFrameIndex(), -1);
										if (attacking) {
											armAnim.playFrom(animIdle, legAnim.getFrameIndex(), -1);
										}
									} else {
										bodyAnim.playFrom(animWalk, legAnim.getFrameIndex(), -1);
										if (attacking) {
											armAnim.playFrom(animWalk, legAnim.getFrameIndex(), -1);
										}
									}
								}
							}

							@Override
							public void onRepeat(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation, int i) {
							}

							@Override
							public void onFrame(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation, int i) {
							}
						});
						if (this.attacking) {
							armAnim.playLoopingRepeat(animHurt, true, 0);
						}
					}
				}
			}
			return 0;
		}

		Logger.info("SHero::getHit() -1111 = ", getState2());
		if (isRemovable()) {
			if (MathUtils.randomBoolean()) {
				float vfxHeight = getHeight() * MathUtils.random(1f, 1.25f) / 4;
				if (facingRight) {
					EffectManager.spawnBurst(mX + MathUtils.random(30, 60) * RGame.SCALE_FACTOR, mY
							- vfxHeight, vfxHeight, mZIndex + 5, direction);
				} else {
					EffectManager.spawnBurst(mX - MathUtils.random(30, 60) * RGame.SCALE_FACTOR, mY
							- vfxHeight, vfxHeight, mZIndex + 5, direction);
				}
			}
		} else {
			if (isWalking()) {
				return 0;
			}
		
			// While boosted, damage goes straight to displayHp and skips dodge, combo, damage over
			// time and knockback; the return value is 0 whatever happens.
			if (boosted) { 
				displayHp.addAndStore(-damage);

				if (listener != null) {
					listener.onStatsChanged(displayHp.decode(), armorPool.decode(), false, false, attackLocked);
				}

				if (!inAttack && !actionLocked && getVelocityX() == 0 && getVelocityY2() == 0
						&& (!bodyAnim.getCurrentName().equals("get_hit1") || bodyAnim.getFrameIndex() < 4)) {
					bodyAnim.playLoopingWith("get_hit1", true, 0, new LayeredAnimatedSprite.AnimationListener() {
						@Override
						public void onStart(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation) {
						}

						@Override
						public void onFinished(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation) {
							if (!inAttack && !actionLocked) {
								if (getVelocityX() == 0 && getVelocityY2() == 0) {
									bodyAnim.playRepeat("idle", -1);
									armAnim.playRepeat("idle", -1);
									gunAnim.playRepeat("idle", -1);
								} else {
									bodyAnim.playFrom("walk", legAnim.getFrameIndex(), -1);
									armAnim.playFrom("walk", legAnim.getFrameIndex(), -1);
									gunAnim.playFrom("walk", legAnim.getFrameIndex(), -1);
								}
							} else {
								bodyAnim.playRepeat("idle", -1);
							}
						}

						@Override
						public void onRepeat(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation, int i) {
						}

						@Override
						public void onFrame(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation, int i) {
						}
					});
					gunAnim.playLoopingRepeat("get_hit1", true, 0);
					armAnim.playLoopingRepeat("get_hit1", true, 0);
				}

				// listener is dereferenced without the null check used above, so a boosted death
				// assumes a listener has been set.
				if (displayHp.decode() <= 0) {
					listener.onItemUsed(null, false);
					die();
				}

				return 0;
			}
		
			// dodge chance
			if (MathUtils.random(0, 99) < attackState) {
				if (isBlocked()) {
					QuestTracker.onHeadshot();
				}
				return damage;
			}

			// freezeTimer throttles the hurt sound; a new sound plays only after the previous
			// random 1.5 to 2.5 second window has run out.
			if (freezeTimer <= 0) {
				if (heroData.isFusionReady()) {
					SoundManager.playSound(43);
				} else {
					SoundManager.playSound(44);
				}
				freezeTimer = MathUtils.random(1.5f, 2.5f);
			}

			// In state 4 the hit shows only a burst and is otherwise ignored: no combo, damage
			// over time or knockback.
			if (getState2() == 4) {
				if (damage > 0) {
					float vfxHeight = getHeight() * MathUtils.random(1.3f, 1.5f) / 3;

					EffectManager.spawnBurst(mX + MathUtils.random(-10, 10) * RGame.SCALE_FACTOR,
							mY - vfxHeight, vfxHeight, mZIndex + 5, direction);
				}
				return 0;
			}

			QuestTracker.onSpecialAchievement();

			if (damage > 0) {
				hitFlashTimer = 0.3f;
			}

			// comboCount accumulates raw damage; it is compared against hitPoints below rather
			// than being subtracted from HP here.
			comboCount += damage;
			this.attackerId = attackerId;

			if (damageScaled > 0) {
				this.attackLocked = true;
				this.bonusTickTimer = 0f;
				// The over-time duration is scaled by the same talent reduction as the per-tick
				// damage, so the talent both weakens and shortens it.
				this.animSpeed = GameData.getPoisonDuration() * reduction;
				this.bonusDamage = damageScaled;
				// The tint loop is registered once and reused while currentModifier stays
				// non-null, so repeated hits refresh the damage values without stacking modifiers.
				if (currentModifier == null) { 
					// endless tint pulse while the damage over time lasts
					currentModifier = new LoopEntityModifier(new SequenceEntityModifier(new ColorModifier(
							0.7f, 1f, 0.0627451f, 1f, 0.7529412f, 1f, 0.0f), new ColorModifier(1f,
							0.0627451f, 1f, 0.7529412f, 1f, 0.0f, 1f)), -1);
					registerEntityModifier(currentModifier);
				}
			}

			if (damage > 0) {
				this.deathSoundIndex = direction;
			}

			// Once accumulated damage (comboCount) reaches hitPoints, only the burst effect is
			// spawned here; the HP check is skipped entirely while debug flags are active.
			if (hitPoints.decode() <= comboCount && !GameOptions.DebugFlags.isActive()) {
				if (damage > 0) {
					float vfxHeight = getHeight() * MathUtils.random(1.3f, 1.5f) / 3;

					EffectManager.spawnBurst(mX + MathUtils.random(-10, 10) * RGame.SCALE_FACTOR,
							mY - vfxHeight, vfxHeight, mZIndex + 5, direction);
				}
			}

			// ignoreHits still lets combo and damage over time apply; it only suppresses knockback
			// and the hurt animation.
			if (ignoreHits) {
				return 0;
			}

			// Only positive pushX moves the actor; direction gives the sign. canFire stays false
			// until the slide ends, and stays false after that if an attack started meanwhile.
			if (pushX > 0) {
				setVelocity(0, 0);
				canFire = false;
				float currentX = getX();

				// Slide time grows with distance plus a fixed 0.13 s; e.g. pushX 96 at
				// SCALE_FACTOR 1 gives 0.1 + 0.13 = 0.23 s.
				float duration = Math.abs(pushX) / 960f * RGame.SCALE_FACTOR + 0.13f;

				registerEntityModifier(new MoveXModifier(duration, currentX, currentX + direction * pushX, new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(IModifier <IEntity > modifier, IEntity iEntity) {
							}

							@Override
							public void onModifierFinished(IModifier <IEntity > modifier, IEntity iEntity) {
								if ( !inAttack) {
									canFire = true;
								}
								Logger.info("SHero::getHit() - mAttacking = ", inAttack);
							}
						}, EaseExponentialOut.getInstance()));
			}

			if ( !inAttack && !actionLocked && damage > 0 && hitAnimEnabled) {
				if (!this.attacking && !isAiming) {
					if (!attacking2) {
						if ((bodyAnim.getCurrentName().equals("get_hit1") || bodyAnim.getCurrentName().equals("get_hit3")) && bodyAnim.getFrameIndex() < 5) {
							return 0;
						}
						hitFlashTimer = 0.25f;

						if (getVelocityX() == 0 && getVelocityY2() == 0) {
							hurtAnim = "get_hit1";
						}

						// gunAnim is switched before bodyAnim here, unlike the networked branch;
						// all three layers still end on the same hurt animation.
						gunAnim.playLoopingRepeat(hurtAnim, true, 0);

						bodyAnim.playLoopingWith(hurtAnim, true, 0, new LayeredAnimatedSprite.AnimationListener() {
							@Override
							public void onStart(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation) {
							}

							@Override
							public void onFinished(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation) {
								if ( !inAttack && !actionLocked) {
									if (getVelocityX() == 0 && getVelocityY2() == 0) {
										bodyAnim.playRepeat("idle", -1);
										armAnim.playRepeat("idle", -1);
										gunAnim.playRepeat("idle", -1);
										legAnim.playRepeat("idle", -1);
									} else {
										// Resuming walk from legAnim's frame keeps the upper body
										// in step with the legs after the hurt animation.
										bodyAnim.playLoopingRange("walk", true, legAnim.getFrameIndex(), -1);
										armAnim.playLoopingRange("walk", true, legAnim.getFrameIndex(), -1);
										gunAnim.playLoopingRange("walk", true, legAnim.getFrameIndex(), -1);
										applyPush();
									}
								} else {
									bodyAnim.playRepeat("idle", -1);
								}
							}

							@Override
							public void onRepeat(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation, int i) {
							}

							@Override
							public void onFrame(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation, int i) {
							}
						});

						armAnim.playLoopingRepeat(hurtAnim, true, 0);

					}
				} else {
					Gun gun = this.gun;
					boolean useAltAnim = gun != null && gun.hasType(16);
					String animIdle = useAltAnim ? "idle3" : "idle2";
					String animWalk = useAltAnim ? "walk3" : "walk2";
					String animHurt = useAltAnim ? "get_hit4" : "get_hit2";

					boolean ignoreHit = bodyAnim.isPlaying("get_hit2") || bodyAnim.isPlaying("get_hit4");
					// This guard uses frame 4 where the networked branch above uses 5, so a local
					// hit may restart the animation one frame earlier.
					if (!ignoreHit || bodyAnim.getFrameIndex() >= 4) {
						hitFlashTimer = 0.25f;
						bodyAnim.setFps(bodyAnim.getFrameRate());
						armAnim.setFps(armAnim.getFrameRate());
						bodyAnim.playLoopingWith(animHurt, true, 0, new LayeredAnimatedSprite.AnimationListener() {
							@Override
							public void onStart(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation) {
							}

							@Override
							public void onFinished(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation) {
								if ( !inAttack && !actionLocked) {
									if (getVelocityX() == 0 && getVelocityY2() == 0) {
										bodyAnim.playFrom(animIdle, legAnim.getFrameIndex(), -1);
										if (attacking) {
											armAnim.playFrom(animIdle, legAnim.getFrameIndex(), -1);
										}
									} else {
										bodyAnim.playFrom(animWalk, legAnim.getFrameIndex(), -1);
										if (attacking) {
											armAnim.playFrom(animWalk, legAnim.getFrameIndex(), -1);
										}
									}
								}
							}

							@Override
							public void onRepeat(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation, int i) {
							}

							@Override
							public void onFrame(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation, int i) {
							}
						});
						if (this.attacking) {
							armAnim.playLoopingRepeat(animHurt, true, 0);
						}
					}
				}
			}
		}

		return 0;
	}

	@Override
	public void onGunChanged(Gun gun0) {
		// A null gun is ignored, and no swap is allowed while burstMode or boosted is active, so
		// the current gun stays in place.
		if (gun0 == null || burstMode || boosted) {
			return;
		}

		canFire = true;
		if (gun != null) {
			switch (gun.getTypeId()) {
				// Type 7 and type 10 need cleanup when switched away from; type 10 fades out its
				// flash and shadow after delayDuration.
				case 7:
					bodySprite.setVisible(false);
					shotCount = 0;
					break;
				case 10:
					ammoInClip = 0;
					registerEntityModifier(new DelayModifier(delayDuration, new IEntityModifier.IEntityModifierListener() {
								@Override
								public void onModifierStarted(IModifier <IEntity > modifier, IEntity iEntity) {
								}

								@Override
								public void onModifierFinished(IModifier <IEntity > modifier, IEntity iEntity) {
									// The fade runs only if ammoInClip is still 0 when the delay
									// ends, so reloading or firing in the meantime cancels it.
									if (ammoInClip == 0) {
										flashSprite.clearEntityModifiers();

										flashSprite.registerEntityModifier(new ScaleModifier(0.2f, 1.2f, 1.2f, 1, 0, new IEntityModifier.IEntityModifierListener() {
													@Override
													public void onModifierStarted(
														IModifier <IEntity > iModifier,
														IEntity iEntity) {
														shadowSprite.clearEntityModifiers();
														shadowSprite.registerEntityModifier(new AlphaModifier(0.2f, 0.5f, 0f));
													}

													@Override
													public void onModifierFinished(
														IModifier <IEntity > iModifier,
														IEntity iEntity) {
														flashSprite.setVisible(false);
														shadowSprite.setVisible(false);
													}
												}));
									}
								}
							}));
					break;
			}
		}

		attacking = false;
		attacking2 = false;
		isAiming = false;
		firing = false;
		actionLocked = false;
		// the previous gun is only remembered for ordinary weapons
		if (gun == null || gun.getTypeId() != 11 && (gun == null || gun.getTypeId() != 13)) {
			secondaryGun = gun;
			hitTargetCount = currentHitTargetCount;
		}

		// The new gun is assigned only after the old one's cleanup and the secondaryGun
		// bookkeeping, because both read the old gun field.
		gun = gun0;
		currentHitTargetCount = 0;
		startFiring(true);
	}
}
