package com.zensarel.game.zombieage3.actor;

import android.util.SparseArray;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.TextureSprite;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.GunNotifier.GunChangeListener;
import com.zensarel.game.zombieage3.data.HeroData;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.handler.mission.MissionBikeRacing;
import com.zensarel.game.zombieage3.pool.ExplosivePool;
import com.zensarel.game.zombieage3.pool.TextAlertPool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;
import com.zensarel.game.zombieage3.sprite.RocketSprite;
import com.zensarel.game.zombieage3.sprite.ShakeSprite;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager.Language;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.adt.list.SmartList;
import org.andengine.util.modifier.IModifier;

public class GunnerActor extends CharacterActor implements GunChangeListener
{
	protected static final String ANIM_FIRE_GUN = "fire_gun";
	private static float knockbackAngle;
	private static final int MAX_SHOTS_PER_FRAME = 2;

	public static interface HeroListener
	{
		float getAmmoRatio();

		boolean isReady();
		
		void onDeath();

		void onAttackEnd();

		void onStatsChanged(int ammo, int ammoLimit, boolean skipEffect, boolean isGetAmmo, boolean isBlocked);

		void onAimChanged(boolean isAiming);

		void setPaused(boolean isPaused);

		void setLocked(boolean isLocked);

		void setProgress(float value);

		void onGunChanged(Gun gun);

		void onItemUsed(ItemData item, boolean affectedAll);
		
		void addGold(int value);
		
		void addExp(int value);

		float scaleDamage(float damage);
	}

	private HeroListener listener;

	private SmartList<DepthSortable> attachedEffects;

	protected float bonusTickTimer;
	protected int bulletCount;
	protected int bonusDamage;
	protected float healAmount = 0;
	protected float bonusMult = 1;
	protected boolean boosted = false;
	protected boolean firing;
	protected int attackIndex;
	private int attackIndex2;
	private int secondaryIndex;
	protected int ammoInClip;
	protected float attackCooldown;
	protected float fireTimer;
	protected float freezeTimer;
	protected float knockX;
	protected float damageMultiplier;
	protected float delayDuration;
	protected float adrenalineValue;
	protected float damageScale = 1;
	protected int comboCount;
	protected float anchorY;
	protected int attackerId;
	protected int ammoCount;
	protected float hitFlashTimer;
	protected float baseDamage;
	protected float aimSpeed;
	protected int shotCount;
	protected boolean burstMode;
	protected boolean autoAim;
	protected float aimAngle;
	protected float animSpeed;
	protected boolean attackLocked;
	protected float baseRange;
	private float autoFireTimer;
	protected TextureSprite bodySprite3;

	protected HeroData heroData;
	private Rectangle aimLine;
	protected AnimatedSprite bodySprite;
	protected LayeredAnimatedSprite.SpriteAnimation gunAnim;
	protected ShakeSprite flashSprite;
	protected AnimatedSprite flashSprite2;
	protected Sprite shadowSprite;
	protected Camera camera;
	
	protected Gun gun;
	private float damage;
	private float boostRate;
	private float attackRange2;
	private float stunTimer;
	private float cooldownTimer;
	protected float[] aimOffset = new float[2];
	private XorInt aimPoint = new XorInt();
	private XorInt armorPool = new XorInt();
	private float baseX;
	protected float knockY;
	protected boolean controlLocked = false;

	private float ammoFlashTimer;
	private float hitTimer;
	protected IEntityModifier currentModifier = null;
	private BikeRider stateMachine;

	private float burstCooldown = 0;
	protected boolean hasWaitingShot;
	private boolean pendingFlip;
	private float accel;
	private boolean dying = false;
	private boolean burning;

	private float ageTimer;
	private boolean hasStarted;
	private float blinkTimer;
	private float attackPowerB;
	protected int frameCount;
	private float armorValue;
	private float elapsedTime;
	protected boolean attacking;
	protected boolean isAiming;
	private boolean inRange;

	@Override
	public void updateFrame(final float deltaTime)
	{
		if (cooldownTimer > 0)
		{
			cooldownTimer -= deltaTime;
		}
		ageTimer += deltaTime;
		updateMovement(deltaTime);
		applyPendingFire();
		
		if (this.isRemovable()) {
			return;
		}
		
		if((this.isBlocked() && autoAim) || this.isMoving()){
			if(burstCooldown>0 && pendingFlip){
				burstCooldown-=deltaTime;
				if(burstCooldown<=0){
					pendingFlip=false;
				}
			}
		}

		// The decrement happens inside the condition, so ammoCount resets only on the frame the
		// timer crosses zero, not every frame after.
		if (damageMultiplier > 0 && (damageMultiplier -= deltaTime) <= 0)
		{
			ammoCount = 0;
		}
		
		if (freezeTimer > 0)
		{
			freezeTimer -= deltaTime;
		}
		fireTimer += deltaTime;

		if (aimAngle > 0)
		{
			aimAngle -= deltaTime;
			if (aimAngle <= 0)
			{
				flashSprite2.setVisible(false);
			}
			else if (bodySprite3.isVisible())
			{
				flashSprite2.setPosition(bodySprite3.getX(), bodySprite3.getY());
				flashSprite2.setFlippedHorizontal(facingRight);;
				flashSprite2.setRotation(bodySprite3.getRotation());
			}
		}

		if (delayDuration > 0)
		{
			delayDuration -= deltaTime;
		}

		if (hitFlashTimer > 0)
		{
			// Pushes are reapplied only when the hit-flash timer drops below zero and the actor is
			// still moving, so the velocity change takes effect immediately.
			if ((hitFlashTimer -= deltaTime) < 0 && (velocityX != 0 || velocityY != 0)) {
				applyPush(); // force update
			}
		}

		hasStarted = false;

		if (attacking)
		{
			{
				final float x = getX();
				final float y = getY();
				final float ex = facingRight ? x + attackRange : x - attackRange;
				final float ey = y;

				final SparseArray<Zombie> active = ZombiePool.getInstance().getZombies();
				final int N = active.size();
				Zombie zombie = null;

				// Scans live, attackable zombies along a horizontal line of length attackRange in
				// the facing direction; hasStarted becomes true on the first hit and the scan
				// stops.
				for (int i = 0; i < N; i++)
				{
					zombie = active.valueAt(i);
					if (zombie.isAlive() && zombie.isAttackable()
							&& zombie.intersectsLine(x, y, ex, ey, blinkTimer))
					{
						hasStarted = true;
						break;
					}
				}
			}
		}
		else
		{
			aimLine.setVisible(false);
			hasStarted = false;
		}
		if (attackLocked)
		{
			animSpeed -= deltaTime;
			bonusTickTimer += deltaTime;

			// One tick per full second: show bonusDamage as green text and apply it as damage. The
			// bonusTickTimer reset to 0 drops any overshoot beyond 1 s.
			if (bonusTickTimer >= 1)
			{
				bonusTickTimer = 0;

				// Only the VI branch omits the 15 * SCALE_FACTOR vertical offset; the other
				// language branches are identical.
				final Language language = RGame.getContext().getGameRef()
						.getLanguage();
				final int langId = language.getIndex();

				if (langId == Language.TH.getIndex())
				{
					TextAlertPool.getInstance()
							.obtainText(2, "" + bonusDamage, getX(),
									getY() - getHeight() + 15
											* RGame.SCALE_FACTOR)
							.setColor(16 / 255f, 192 / 255f, 0f);
				}
				else if (langId == Language.VI.getIndex())
				{
					TextAlertPool.getInstance()
							.obtainText(2, "" + bonusDamage, getX(),
									getY() - getHeight())
							.setColor(16 / 255f, 192 / 255f, 0f);
				}
				else if (langId == Language.RU.getIndex())
				{
					TextAlertPool.getInstance()
							.obtainText(2, "" + bonusDamage, getX(),
									getY() - getHeight() + 15
											* RGame.SCALE_FACTOR)
							.setColor(16 / 255f, 192 / 255f, 0f);
				}
				else
				{
					TextAlertPool.getInstance()
							.obtainText(2, "" + bonusDamage, getX(),
									getY() - getHeight() + 15
											* RGame.SCALE_FACTOR)
							.setColor(16 / 255f, 192 / 255f, 0f);
				}

				takeDamage(bonusDamage, attackerId, 0, false, false);

			}

			// When the lock ends, the registered modifier is removed, listeners get the refreshed
			// ammo with attackLocked now false, and the animation state is reset.
			if (animSpeed <= 0)
			{
				animSpeed = 0;
				attackLocked = false;

				if (currentModifier != null)
				{
					unregisterEntityModifier(currentModifier);
					currentModifier = null;
				}

				final int maxAmmo = backPart.getLimit();

				if (listener != null)
				{
					listener.onStatsChanged(ammoCounter.getValue(), maxAmmo,
							false, false, attackLocked);
				}

				setAnimState(-1);

				if (velocityX != 0 || velocityY != 0) {
					applyPush(); // force update
				}
			}
		}

		// When adrenalineValue expires, attackValue is restored from heroData rate (mode 1) or gun
		// damage with talent bonus scaled by bonusMult (mode 0); other modes keep the boosted
		// value.
		if (adrenalineValue > 0 && (adrenalineValue -= deltaTime) <= 0)
		{
			damageScale = 1;
			if (attackMode == 1)
			{
				attackValue = heroData.getRate();
			}
			else if (attackMode == 0)
			{
				attackValue = (int) ((gun
						.getDamageWithBonus(heroData
								.getTalentTotalFor(gun.getAttachmentCount())) * bonusMult));
			}
		}

		if (baseX > 0)
		{
			// When baseX runs out this frame, spawning is re-enabled after 3; rockets keep
			// launching only while baseX is still positive at the start of the frame.
			if ((baseX -= deltaTime) <= 0)
			{
				MissionManager.getInstance().getCurrentHandler()
						.enableSpawnAfter(3);
			}

			ammoFlashTimer += deltaTime;
			if (ammoFlashTimer > hitTimer)
			{
				// Next rocket fires after a random 0.2..0.6 s gap; ammoFlashTimer accumulates
				// until it passes hitTimer.
				hitTimer = MathUtils.random(0.2f, 0.6f);
				ammoFlashTimer = 0;

				final RocketSprite entity = ExplosivePool.getInstance()
						.obtainThrowable();
				entity.setFlippedHorizontal(true);

				final Camera camera = RGame.getContext().getCamera();
				final float centerX = camera.getCenterX();
				final float currentY = CharacterActor.minY + 25 * RGame.SCALE_FACTOR;
				final float topY = CharacterActor.topY - 25 * RGame.SCALE_FACTOR;
				float newX = centerX - RGame.CAMERA_HALF_WIDTH;
				float maxX = centerX + RGame.CAMERA_HALF_WIDTH;

				// Handler ID 3 replaces the camera-centred band with a fixed one from
				// CAMERA_HALF_WIDTH + 150 * SCALE_FACTOR to 1.5 * CAMERA_WIDTH; the clamp below
				// uses these values.
				if(MissionManager.getInstance().getCurrentHandler().getID() == 3){
					maxX = 1.5f * RGame.CAMERA_WIDTH;
					newX = RGame.CAMERA_HALF_WIDTH + 150 * RGame.SCALE_FACTOR;
				}

				// propNear is the percent chance (compared against random 0..99) of picking the
				// right-hand half; with a fixed camera X it is 50, otherwise 60, so targets lean
				// right by 60:40.
				final float propNear = MissionManager.getInstance()
						.getCurrentHandler().getFixedCameraX() > 0 ? 50 : 60;

				float x;
				float y;
				// posType 0..4 inclusive: 0-1 aim near a random zombie (2/5), 2-3 a random camera
				// position (2/5), 4 near this actor (1/5), except handler 3 which uses the camera
				// band there too.
				int posType = MathUtils.random(0, 4);

				if (posType < 2)
				{
					final SparseArray<Zombie> active = ZombiePool.getInstance()
							.getZombies();
					final int N = active.size();

					if (N > 0)
					{
						final int index = MathUtils.random(0, N - 1);
						final Zombie z = active.valueAt(index);
						x = z.getX()
								+ MathUtils.random(-150, 150)
								* RGame.SCALE_FACTOR;
						y = z.getY()
								+ MathUtils.random(-150, 150) * RGame.SCALE_FACTOR;
					}
					else
					{
						if (propNear < MathUtils.random(0, 99))
						{
							x = MathUtils.random(newX, centerX);
						}
						else
						{
							x = MathUtils.random(centerX, maxX);
						}
						y = MathUtils.random(currentY, topY);
					}
				}
				else if (posType < 4)
				{
					// random position from camera
					if (propNear < MathUtils.random(0, 99))
					{
						x = MathUtils.random(newX, centerX);
					}
					else
					{
						x = MathUtils.random(centerX, maxX);
					}
					y = MathUtils.random(currentY, topY);
				}
				else
				{
					if(MissionManager.getInstance().getCurrentHandler().getID() == 3){
						if (propNear < MathUtils.random(0, 99))
						{
							x = MathUtils.random(newX, centerX);
						}
						else
						{
							x = MathUtils.random(centerX, maxX);
						}
						y = MathUtils.random(currentY, topY);
					}
					else{
						if (propNear < MathUtils.random(0, 99))
						{
							x = mX + MathUtils.random(-100, 0) * RGame.SCALE_FACTOR;
						}
						else
						{
							x = mX + MathUtils.random(0, 200) * RGame.SCALE_FACTOR;
						}
						y = mY + MathUtils.random(-100, 100) * RGame.SCALE_FACTOR;
					}
				}

				// Clamp the target into the horizontal band [newX, maxX] and vertical band
				// [currentY, topY]; every position branch above can land outside it, e.g. a zombie
				// offset of up to 150 * SCALE_FACTOR.
				x = (x < newX) ? newX : ((x > maxX) ? maxX : x);
				y = (y < currentY) ? currentY : ((y > topY) ? topY : y);
				
				// The rocket starts offset left by twice topY and up by topY from its clamped
				// target (x, y), and the same start and target are passed to sendBulletMessage
				// below, so both must use identical offsets.
				entity.setPosition(x - CharacterActor.topY * 2, y - CharacterActor.topY);

				final int skillId = GameData.getInstance().getItemBag().getItemAt(9).getCategory();
				
				entity.setup(skillId, 480 * RGame.SCALE_FACTOR,
						5, attackIndex);
				float velX = 1200 * RGame.SCALE_FACTOR;
				float velY = 600 * RGame.SCALE_FACTOR;

				entity.launch(x, y, velX, velY);

				entity.setZIndex((int) y);
				
				sendBulletMessage(skillId, 0, x - CharacterActor.topY * 2, y -  CharacterActor.topY, x, y, velX, velY, 2);
			}
		}
		
		if (knockX > 0 && (knockX -= deltaTime) <= 0)
		{
			healAmount = 0;
		}
		
		if (frameCount > 0 && !boosted)
		{
			autoFireTimer += deltaTime;

			// Once per second adds frameCount ammo, capped at backPart's limit, e.g. limit 30,
			// value 29, frameCount 5 gives 30.
			if (autoFireTimer >= 1)
			{
				ammoCounter.add(frameCount);
				int maxAmmo = backPart.getLimit();
				if (ammoCounter.getValue() > maxAmmo) {
					ammoCounter.setValue(maxAmmo);
				}

				if (listener != null)
				{
					listener.onStatsChanged(ammoCounter.getValue(), maxAmmo, false, true, attackLocked);
				}

				autoFireTimer = 0;
			}
		}
		if (baseDamage > 0)
		{
			baseDamage -= deltaTime;
		}

		if (isBlocked()) {
			if (firing) {
				if (boosted)
				{
					if (fireTimer >= attackPowerB)
					{
						// Boosted mode spends the aimPoint counter and paces by attackPowerB;
						// normal mode below checks gun ammo and paces by attackCooldown.
						if (aimPoint.decode() > 0)
						{
							fire2();
							// Fire pacing: subtract one interval, then cap the carry-over at half
							// an interval so a long frame cannot queue several shots, then jitter
							// by ±20%. E.g. interval 0.1, fireTimer 0.17 → 0.07 → capped 0.05 →
							// 0.03..0.07.
							float min = 0.5f;
							float max = 0.5f;
							fireTimer -= attackPowerB;

							if (fireTimer >= min * attackPowerB)
							{
								fireTimer = max * attackPowerB;
							}
							
							fireTimer += MathUtils.random(-0.20f * attackPowerB, 0.20f * attackPowerB);
						}
						else
						{
							final Language language = RGame.getContext()
									.getGameRef().getLanguage();
							final int langId = language.getIndex();

							if (langId == Language.TH.getIndex())
							{
								TextAlertPool
										.getInstance()
										.obtainText(
												2,
												RES.ingame_msg_out_of_ammo,
												mX,
												mY
														- getHeight()
														+ 25
														* RGame.SCALE_FACTOR)
										.setColor(1, 1, 1);
							}
							else if (langId == Language.VI.getIndex())
							{
								TextAlertPool
										.getInstance()
										.obtainText(
												2,
												RES.ingame_msg_out_of_ammo,
												mX,
												mY
														- getHeight())
										.setColor(1, 1, 1);
							}
							else if (langId == Language.RU.getIndex())
							{
								TextAlertPool
										.getInstance()
										.obtainText(
												2,
												RES.ingame_msg_out_of_ammo,
												mX,
												mY
														- getHeight()
														+ 25
														* RGame.SCALE_FACTOR)
										.setColor(1, 1, 1);
							}
							else
							{
								TextAlertPool
										.getInstance()
										.obtainText(
												2,
												RES.ingame_msg_out_of_ammo,
												mX,
												mY
														- getHeight()
														+ 25
														* RGame.SCALE_FACTOR)
										.setColor(1, 1, 1);
							}

							baseRange = 0f;

							if (gun.getId() == 18)
							{
								SoundManager.playSound(60);
							}
							else
							{
								SoundManager.playSound(17); // normal out of
															// ammo sound
							}

							firing = false;
							fireTimer = 0;

							// Running out of ammo while bulletCount is 3 or 103 kills the actor.
							if (bulletCount == 3
									|| bulletCount == 103)
							{
								die();
							}
						}
					}
				}
				else
				{
					if (fireTimer >= attackCooldown)
					{
						if (gun.getAmmo() > 0)
						{
							fire2();
							float min = 0.5f;
							float max = 0.5f;
							fireTimer -= attackCooldown;

							if (fireTimer >= min * attackCooldown)
							{
								fireTimer = max * attackCooldown;
							}
							
							fireTimer += MathUtils.random(-0.20f * attackCooldown, 0.20f * attackCooldown);
						}
						else
						{
							final Language language = RGame.getContext()
									.getGameRef().getLanguage();
							final int langId = language.getIndex();

							if (langId == Language.TH.getIndex())
							{
								TextAlertPool
										.getInstance()
										.obtainText(
												2,
												RES.ingame_msg_out_of_ammo,
												mX,
												mY
														- getHeight()
														+ 25
														* RGame.SCALE_FACTOR)
										.setColor(1, 1, 1);
							}
							else if (langId == Language.VI.getIndex())
							{
								TextAlertPool
										.getInstance()
										.obtainText(
												2,
												RES.ingame_msg_out_of_ammo,
												mX,
												mY
														- getHeight())
										.setColor(1, 1, 1);
							}
							else if (langId == Language.RU.getIndex())
							{
								TextAlertPool
										.getInstance()
										.obtainText(
												2,
												RES.ingame_msg_out_of_ammo,
												mX,
												mY
														- getHeight()
														+ 25
														* RGame.SCALE_FACTOR)
										.setColor(1, 1, 1);
							}
							else
							{
								TextAlertPool
										.getInstance()
										.obtainText(
												2,
												RES.ingame_msg_out_of_ammo,
												mX,
												mY
														- getHeight()
														+ 25
														* RGame.SCALE_FACTOR)
										.setColor(1, 1, 1);
							}

							baseRange = 0f;

							if (gun.getId() == 18)
							{
								SoundManager.playSound(60);
							}
							else
							{
								SoundManager.playSound(17); // normal out of
															// ammo sound
							}

							firing = false;
							shotCount = 0;
							bodySprite.setVisible(false);

							flashSprite.clearEntityModifiers();
							// The muzzle flash shrinks from 1.2 to 0 over 0.2 s while the shadow
							// fades from 0.5 alpha; both are hidden when the shrink finishes.
							flashSprite
									.registerEntityModifier(new ScaleModifier(
											0.2f, 1.2f, 1.2f, 1f, 0f,
											new IEntityModifier.IEntityModifierListener()
											{
												@Override
												public void onModifierStarted(
														IModifier<IEntity> modifier,
														IEntity entity)
												{
													shadowSprite.clearEntityModifiers();
													shadowSprite
															.registerEntityModifier(new AlphaModifier(
																	0.2f, 0.5f,
																	0));
												}

												@Override
												public void onModifierFinished(
														IModifier<IEntity> modifier,
														IEntity entity)
												{
													flashSprite
															.setVisible(false);
													shadowSprite
															.setVisible(false);
												}

											}));

							fireTimer = 0;
							// Tự động bỏ combat-gun khi hết đạn
							if (GameData.getInstance().getInventory()
									.getEquippedGun() == null
									&& gun.getId() == 18)
							{
								resetWeapon();
							}
						}
					}
				}
			}
		}

		if(isBlocked())
		{
			float expX = getX();
			float expY = getY();
			float cameraX = 0;

			if (facingRight)
			{
				if (inRange && velocityX > 540 * RGame.SCALE_FACTOR)
				{
					// Camera look-ahead: the offset is armorValue when facing right, plus up to 60
					// * SCALE_FACTOR extra once velocityX exceeds 540 * SCALE_FACTOR while
					// inRange; facing left it is elapsedTime behind.
					cameraX = expX	+ (armorValue
							+ Math.min(60 * RGame.SCALE_FACTOR, (velocityX - 540
									* RGame.SCALE_FACTOR) / 2));
				}
				else
				{
					cameraX = expX	+ armorValue;
				}
			}
			else
			{
				cameraX = expX - elapsedTime;
			}

			// Shift the target so the camera's half-width edges stay within
			// getCameraMinX..getCameraMaxX.
			if (cameraX - RGame.CAMERA_HALF_WIDTH < getCameraMinX())
			{
				cameraX += getCameraMinX() - (cameraX - RGame.CAMERA_HALF_WIDTH);
			}
			else if (cameraX + RGame.CAMERA_HALF_WIDTH > getCameraMaxX())
			{
				cameraX += getCameraMaxX() - (RGame.CAMERA_HALF_WIDTH + cameraX);
			}

			// Vertical target follows 80 * SCALE_FACTOR above the actor, clamped between
			// CAMERA_HALF_HEIGHT - 100 * SCALE_FACTOR and CAMERA_HALF_HEIGHT.
			float expY2 = Math.max(Math.min(expY - 80 * RGame.SCALE_FACTOR,
					RGame.CAMERA_HALF_HEIGHT), RGame.CAMERA_HALF_HEIGHT
					- 100 * RGame.SCALE_FACTOR);

			float currentX = camera.getCenterX();
			float currentY = camera.getCenterY();

			float dx = cameraX - currentX;
			float dy = expY2 - currentY;

			// horizontal camera movement per frame is limited
			float maxDX = (240 * RGame.SCALE_FACTOR + Math.abs(velocityX))
					* deltaTime;
			float minDX = -maxDX;

			// In range, the per-frame step window is shifted by velocityX instead of being
			// symmetric, so a fast-moving actor is followed without lag but the camera cannot pull
			// back faster than 240 * SCALE_FACTOR relative to it.
			if (inRange)
			{
				maxDX = (240 * RGame.SCALE_FACTOR + velocityX) * deltaTime;
				minDX = (-240 * RGame.SCALE_FACTOR + velocityX) * deltaTime;
			}

			if (dx > maxDX)
			{
				dx = maxDX;
			}
			else if (dx < minDX)
			{
				dx = minDX;
			}

			cameraX = currentX + dx;
			float cameraY = currentY + dy;
			camera.setCenter(cameraX, cameraY);

			if (listener != null)
			{
				listener.setProgress(camera.getCenterX());
			}
		}
		
		
		if (isAiming || attacking)
		{
			accel += deltaTime;
		}
		boolean armor = false;
		float prevAngle;
		if (inRange)
		{
			if(stunTimer > 0){
				if((stunTimer -= deltaTime) <= 0){
					if(!dying){
						// knockbackAngle is static and shared by every GunnerActor; on recovery it
						// is scaled down to 75% before returning to rider state.
						knockbackAngle *= 0.75f;
						stateMachine.recoverToRider();
					}
						
					ZombieSpawnHandler s = MissionManager.getInstance().getCurrentHandler();
					if(s instanceof MissionBikeRacing){
						MissionBikeRacing m = ((MissionBikeRacing)s);
						m.setNitroBoosted2(false);
					}
					
					if (listener != null) {
						listener.onAimChanged(true);
					}
				}
			}
			
			prevAngle = knockbackAngle;
			
			boolean stunned = stunTimer > 0;

			if (stateMachine.isRaised() || stunTimer > 0)
			{
				armor = true;
			}

			if (!stunned)
			{

				// Outside stun, an angle above attackRange2 eases down at maxRange/2 per second.
				// Otherwise armor raises it at boostRate, non-negative angles fall at half rate,
				// and negative angles stay untouched. Rising is capped at attackRange2, and
				// falling stops at 0.
				if (knockbackAngle > attackRange2)
				{
					knockbackAngle -= maxRange * deltaTime / 2;
				}
				else
				{
					float dir = (armor ? 1 : (knockbackAngle >= 0 ? -0.5f : 0));
					float newAngle = knockbackAngle + dir * deltaTime * boostRate;
					knockbackAngle = newAngle;

					if (knockbackAngle > attackRange2)
					{
						knockbackAngle = attackRange2;
					}
					else if (knockbackAngle < 0)
					{
						if(dir < 0)
							knockbackAngle = 0;
					}

				}
				if (prevAngle != knockbackAngle)
				{
					applyPush(); // force update
				}
			}
			else
			{
				
				// While stunned, the angle rises at maxRange per second up to maxRange.
				if (knockbackAngle <= maxRange)
				{
					knockbackAngle += deltaTime * maxRange;

					if (knockbackAngle >= maxRange)
					{
						knockbackAngle = maxRange;
					}

					if (prevAngle != knockbackAngle)
					{
						applyPush(); // force update
					}
				}
			}
			
			// The state machine advances only when alive and not stunned; otherwise it is held
			// raised.
			if(!dying && !(stunTimer > 0) ){
				stateMachine.onTick(aimSpeed);
			}
			else{
				stateMachine.raiseUp();
			}

			stateMachine.updateAnimationSpeed(getVelocityX(), nearRange);
		}
	}
}
