/*
 * A boss zombie that layers a phase-driven AI and a timed special action on top of Zombie. Each
 * frame onManagedUpdate counts actionTimer down and turns mission spawning on or off through
 * shouldFlee, callZombies and dismissZombies. When the timer expires it clears status effects,
 * scans the searchOffsets boxes through pickZombieTarget, switches to phase 0 on a hit and fires
 * the BossCallback at the matching index. updateAiState then steers behaviour by phase, while
 * phase 0 blocks movement, target clearing, triggerDeath and most touches until startAttack or
 * startRecovery returns the boss to phase 1.
 */
package com.zensarel.game.zombieage3.actor;

import android.graphics.Point;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.handler.mission.MissionDefense;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.sprite.SortingSprite;
import com.zensarel.game.zombieage3.utils.EffectManager;

import org.andengine.entity.IEntity;

public class ZombieBoss extends Zombie
{
	/**
	 * Of these codes, only ACTION_CODE_16 is read in this class: onManagedUpdate compares
	 * actionCode with it to skip the spawn toggling.
	 */
	public static final int ACTION_CODE_NEG1 = -1;
	public static final int ACTION_CODE_0 = 0;
	public static final int ACTION_CODE_1 = 1;
	public static final int ACTION_CODE_2 = 2;
	public static final int ACTION_CODE_3 = 3;
	public static final int ACTION_CODE_4 = 4;
	public static final int ACTION_CODE_5 = 5;
	public static final int ACTION_CODE_6 = 6;
	public static final int ACTION_CODE_7 = 7;
	public static final int ACTION_CODE_8 = 8;
	public static final int ACTION_CODE_9 = 9;
	public static final int ACTION_CODE_10 = 10;
	public static final int ACTION_CODE_11 = 11;
	public static final int ACTION_CODE_12 = 12;
	public static final int ACTION_CODE_13 = 13;
	public static final int ACTION_CODE_14 = 14;
	public static final int ACTION_CODE_15 = 15;
	public static final int ACTION_CODE_16 = 16;
	public static final int ACTION_CODE_17 = 17;
	public static final int ACTION_CODE_18 = 18;
	public static final int ACTION_CODE_19 = 19;
	public static final int ACTION_CODE_20 = 20;
	
	/**
	 * Callbacks are indexed like the rows of searchOffsets, and trigger receives the side value
	 * (-1 or 1) chosen by pickZombieTarget.
	 */
	public static interface BossCallback
	{
		public void trigger(int param1);
	}

	/**
	 * Each row holds {dx, dy} half-extents of a box around the boss; the row index picks the
	 * callback. It must be non-null before a search runs, because pickZombieTarget reads its
	 * length.
	 */
	public float[][] searchOffsets;
	protected float stateTimer;
	/**
	 * Counts down in the default phase; on reaching zero the boss re-enters phase 1.
	 */
	protected float cooldownTimer;
	protected float stateDuration;
	/**
	 * Seconds until the next special action; onManagedUpdate sets actionReady when it crosses
	 * zero, and shouldFlee compares it against health-based thresholds.
	 */
	protected float actionTimer;
	protected boolean actionReady;
	/**
	 * When true, an expired actionTimer calls onSpecialAction instead of searching the boxes.
	 */
	protected boolean skipSearch;
	protected int lastTargetIndex;
	protected boolean bossFlag;
	/**
	 * Mirrors whether this boss has enabled spawning, so callZombies and dismissZombies run only
	 * on a change of state.
	 */
	protected boolean zombiesCalled;
	protected boolean lockedInPlace;
	protected Array<BossCallback> callbacks = new Array();

	public ZombieBoss(SortingSprite actionSprite, IEntity footEntity)
	{
		super(actionSprite, footEntity);
	}

	/**
	 * Phase 1 is a timed stretch where the boss moves and only faces its target, phase 0 only
	 * drops the attack flag, and every other phase chases and attacks.
	 */
	@Override
	protected void updateAiState(float dt)
	{
		int outcome = this.phase;
		switch(outcome) {
			default: {
				// While cooling down and not attacking, the timer drops by dt. Before it expires,
				// control falls through to the targeting code below in the same frame.
				if(this.cooldownTimer > 0.0F && !this.attacking) {
					this.cooldownTimer -= dt;
					if(this.cooldownTimer <= 0.0F) {
						if(this.isEnraged()) {
							this.stateTimer = MathUtils.random(2.5F, 5.0F);
						} else {
							this.stateTimer = MathUtils.random(1.25F, 2.5F);
						}
	
						this.stateDuration = this.stateTimer;
						this.phase = 1;
						this.clearTarget();
						return;
					}
				} else if(this.attacking) {
					// Once attackTimer passes the interval, triggerDeath is called. Otherwise
					// attacking continues while an attack animation plays or the target stays in
					// range.
					if(this.attackTimer > this.getAttackInterval()) {
						this.triggerDeath();
					} else {
						String currentAnim = this.bodySprite.getCurrentName();
						if(currentAnim.equals("attack") || currentAnim.equals("attack2") || this.isInAttackRange(this.target)) {
							return;
						}
	
						this.attacking = false;
					}
	
					return;
				}
				
				// The target type changes only on a real switch: -1 when the target is lost, 0 for
				// a BackupHero and 1 for any other actor.
				if(this.retargetDue) {
					Actor candidate = this.findTarget();
					if(candidate == null) {
						if (this.target != null)
						{
							this.setTargetType(-1);
						}
					}else if (this.target == null || candidate != this.target)
					{
						if(candidate instanceof BackupHero) {
							this.setTargetType(0);
						} else {
							this.setTargetType(1);
						}
					}
	
					this.target = candidate;
				}
	
				if(this.target != null) {
					if(this.isInAttackRange(this.target)) {
						this.clearTarget();
						this.attacking = true;
						this.setVelocity(0.0F, 0.0F);
						if(this.attackTimer > this.getAttackInterval()) {
							this.triggerDeath();
						}
					} else {
						this.attack(this.target);
					}
	
					return;
				} else {
					this.clearTarget();
					return;
				}
			}
			// stateTimer runs out, then a 4–8 second integral cooldown starts in phase 2; movement
			// still happens in the same frame.
			case 1: {
				this.stateTimer -= dt;
				if(this.stateTimer <= 0.0F) {
					this.cooldownTimer = (float)MathUtils.random(4, 8);
					this.phase = 2;
				}
	
				if(this.velocityX != 0.0F || this.velocityY != 0.0F) {
					this.moveIfActive();
				}
	
				if(this.target != null) {
					if(this.isInAttackRange(this.target)) {
						this.attacking = true;
						this.setVelocity(0.0F, 0.0F);
						if(this.attackTimer > this.getAttackInterval()) {
							this.triggerDeath();
						}
					} else {
						// Flipped means the target lies to the right.
						if(this.target.getBodyX() - this.getX() > 0.0F) {
							this.setFlippedHorizontal(true);
						} else {
							this.setFlippedHorizontal(false);
						}
					}
				}

				return;
			}
			case 0:					
			{
				this.attacking = false;
				return;
			}
		}
	}

	/**
	 * Starting in phase 1 with stateTimer 0 makes the first phase-1 update go straight to phase 2
	 * with a 4–8 s cooldown. The first special action comes 10–15 s later.
	 */
	@Override
	public void reset(com.zensarel.game.zombieage3.data.Zombie def, int stageId)
	{
		super.reset(def, stageId);
		if(!Mission.isBikeRacing(stageId)) {
			this.tickRate = this.director.getElapsedTime() / 300;
		}

		this.loaded = true;
		this.actionReady = false;
		this.phase = 1;
		this.stateTimer = 0.0F;
		this.cooldownTimer = (float)MathUtils.random(5, 10);
		this.actionTimer = (float)MathUtils.random(10, 15);
		this.skipSearch = false;
		this.zombiesCalled = false;
		if(!Mission.isBikeRacing(this.stageId)) {
			this.setAlpha2(true);
		}

	}

	@Override
	public void moveIfActive()
	{
		if(this.phase == 0) {
			return;
		} else {
			super.moveIfActive();
		}
	}

	/**
	 * Each row that finds a hero adds Point(row index, side), and one of them is picked uniformly.
	 * For example, hits on rows 0 and 2 give either one with equal odds. steerNearbyZombies also
	 * sets hero gear levels for every row, so the last row checked decides the final gear.
	 */
	protected Point pickZombieTarget()
	{
		float[][] ranges = this.searchOffsets;
		Array nearby = new Array();
		for(int i = 0; i < ranges.length; ++i) {
			float[] range = ranges[i];
			int steer = this.steerNearbyZombies(range[0], range[1]);
			if(steer != 0) {
				nearby.add(new Point(i, steer));
			}
		}

		int found = nearby.size;
		return found > 0 ? (Point)nearby.get(MathUtils.random(0, found - 1)) : null;
	}

	protected void callZombies()
	{
		Logger.info("SBoss::callZombie()");
		this.zombiesCalled = true;
		MissionManager.getInstance().getCurrentHandler().enableSpawn();
	}

	protected void dismissZombies()
	{
		Logger.info("SBoss::dismissZombies()");
		this.zombiesCalled = false;
		MissionManager.getInstance().getCurrentHandler().disableSpawn();
	}

	public void startDefaultAttack()
	{
		this.startAttack(10.0F);
	}

	protected void startAttack(float interval)
	{
		if(this.isEnraged()) {
			this.startRecovery(interval, 1.0F);
		} else {
			this.startRecovery(interval, 2.0F);
		}

	}

	/**
	 * Both timers are randomised by ±half their base. For example, interval 10 gives actionTimer
	 * in 5..15, and minDur 2 gives stateTimer in 1..3.
	 */
	protected void startRecovery(float interval, float minDur)
	{
		float space = 0.5F * interval;
		this.actionTimer = interval + MathUtils.random(-space, space);
		this.skipSearch = false;
		this.phase = 1;
		space = 0.5F * minDur;
		this.stateDuration = this.stateTimer = minDur + MathUtils.random(-space, space);
		this.indicatorVisible = true;
		this.lastTargetIndex = -1;
		int r;
		// A burning or frozen boss replays that animation from a random frame 0–5 instead of
		// moving.
		if(this.burnTimer > 0.0F) {
			r = MathUtils.random(0, 5);
			this.overlaySprite.playFrom("get_burned1", r, -1);
			this.bodySprite.playFrom("get_burned1", r, -1);
		} else if(this.freezeTimer > 0.0F) {
			r = MathUtils.random(0, 5);
			this.overlaySprite.playFrom("get_burned2", r, -1);
			this.bodySprite.playFrom("get_burned2", r, -1);
		} else {
			this.moveIfActive();
		}

		// Both heroes' gear levels are reset, undoing what the box scans set.
		GunnerActor player = BackupPool.getInstance().getPlayer();
		if(player != null && !player.isRemovable()) {
			player.setGearLevel(0);
		}

		GunnerActor current = BackupPool.getInstance().getCurrent();
		if(current != null && !current.isRemovable()) {
			current.setGearLevel(0);
		}

	}

	public int getLastTargetIndex()
	{
		return this.lastTargetIndex;
	}

	@Override
	public boolean isBossUnit()
	{
		return true;
	}

	/**
	 * The accepted horizontal band mirrors with facing. Flipped needs slightLeft ≤ dx ≤
	 * strongLeft, otherwise -strongLeft ≤ dx ≤ -slightLeft. Example: 20 and 100, flipped, a target
	 * 50 to the right passes and one 10 to the right fails.
	 */
	protected boolean isTargetInRange(Actor target, float slightLeft, float strongLeft, float yTolerance)
	{
		if(target == null) {
			return false;
		} else {
			float dx = target.getBodyX() - this.getBodyX();
			if(Math.abs(target.getBodyY() - this.getBodyY()) > yTolerance) {
				return false;
			} else {
				if(this.isFlippedHorizontal()) {
					if(dx < slightLeft || dx > strongLeft) {
						return false;
					}
				} else if(dx > -slightLeft || dx < -strongLeft) {
					return false;
				}

				return true;
			}
		}
	}

	/**
	 * Returns -1 when x minus buffer falls inside the defense zone width, else 0.
	 */
	protected int checkLeftBoundary(float buffer)
	{
		return this.getX() - buffer < MissionDefense.defenseZoneWidth?-1:0;
	}

	/**
	 * In phase 0 only a dead boss counts. Otherwise the window grows as health drops by quarters,
	 * and spawn type 3 adds 5 s to each threshold. Example: maxHealth 1000, health 600, normal
	 * type, true once actionTimer < 10.
	 */
	protected boolean shouldFlee()
	{
		if(this.phase == 0) {
			return this.health <= 0;
		} else {
			ZombieSpawnHandler handler = MissionManager.getInstance().getCurrentHandler();
			if(handler.getSpawnType() == 3) {
				if((float)this.health > (float)this.maxHealth * 0.75F) {
					if(this.actionTimer < 12.5F) {
						return true;
					}
				} else if((float)this.health > (float)this.maxHealth * 0.5F) {
					if(this.actionTimer < 15.0F) {
						return true;
					}
				} else if((float)this.health > (float)this.maxHealth * 0.25F) {
					if(this.actionTimer < 17.5F) {
						return true;
					}
				} else if(this.health <= 0 || this.actionTimer < 20.0F) {
					return true;
				}
			} else if((float)this.health > (float)this.maxHealth * 0.75F) {
				if(this.actionTimer < 7.5F) {
					return true;
				}
			} else if((float)this.health > (float)this.maxHealth * 0.5F) {
				if(this.actionTimer < 10.0F) {
					return true;
				}
			} else if((float)this.health > (float)this.maxHealth * 0.25F) {
				if(this.actionTimer < 12.5F) {
					return true;
				}
			} else if(this.health <= 0) {
				return true;
			} else if(this.actionTimer < 15.0F) {
				return true;
			}

			return false;
		}
	}

	/**
	 * Hooks with a default of no special mode and no action; a subclass can override them, and
	 * skipSearch routes to onSpecialAction.
	 */
	protected boolean isSpecialMode()
	{
		return false;
	}

	protected void onSpecialAction()
	{
	}

	@Override
	public boolean tryTouch(float touchX, float touchY)
	{
		// Touches are ignored in phase 0 unless special mode is on. Otherwise animation repeat
		// counts are zeroed before the base handling.
		if(this.phase == 0 && !this.isSpecialMode()) {
			return false;
		} else {
			this.bodySprite.setRepeatCount(0);
			this.overlaySprite.setRepeatCount(0);
			return super.tryTouch(touchX, touchY);
		}
	}

	@Override
	public void attack(Actor target)
	{
		// In bike racing attacks need canAttack; elsewhere no attack is made during phase 1.
		if(Mission.isBikeRacing(this.stageId) && this.canAttack) {
			super.attack(target);
		} else if(this.phase != 1) {
			super.attack(target);
		}

	}

	@Override
	public void clearTarget()
	{
		if(this.phase == 0) {
			return;
		} else {
			super.clearTarget();
		}
	}

	// Returns -1 or 1 for the side a hero stands on inside the box around the boss, 0 if none; also sets the hero's gear level.
	protected int steerNearbyZombies(float dx, float dy)
	{
		float bodyCenter = this.getX();
		float topY = this.getY() - dy;
		float leftBound = this.getX() - dx;
		float rightBound = this.getX() + dx;
		float bottomY = this.getY() + dy;
		// The player is checked first. A live player outside the box falls through to the backup,
		// but a live backup outside the box returns 0. A hero exactly at the boss x returns 1.
		// Example: dx 100, boss at 500, player at 450 gives -1 and gear 1.
		GunnerActor player = BackupPool.getInstance().getPlayer();
		if(player != null && !player.isRemovable()) {
			float px = player.getX();
			float py = player.getY();
			if(py < topY || py > bottomY) {
				player.setGearLevel(0);
			} else if(px < leftBound || px > rightBound) {
				player.setGearLevel(0);
			} else {
				if(px < bodyCenter) {
					player.setGearLevel(1);
					return -1;
				}

				player.setGearLevel(-1);
				return 1;
			}
		}

		BackupHero backup = BackupPool.getInstance().getCurrent();
		if(backup != null && !backup.isRemovable()) {
			float bx = backup.getX();
			float by = backup.getY();
			if(by < topY || by > bottomY) {
				backup.setGearLevel(0);
				return 0;
			}

			if(bx < leftBound || bx > rightBound) {
				backup.setGearLevel(0);
				return 0;
			}

			if(bx < bodyCenter) {
				backup.setGearLevel(1);
				return -1;
			}

			backup.setGearLevel(-1);
			return 1;
		}

		return 0;
	}

	// Like steerNearbyZombies, but ignores heroes closer than outerDx horizontally.
	protected int steerZombiesInRange(float innerDx, float outerDx, float dy)
	{
		float centreX = this.getX();
		float topY = this.getY() - dy;
		float leftInner = this.getX() - innerDx;
		float rightInner = this.getX() + innerDx;
		float leftOuter = this.getX() - outerDx;
		float rightOuter = this.getX() + outerDx;
		float zoneBottom = this.getY() + dy;
		GunnerActor player = BackupPool.getInstance().getPlayer();
		if(player != null && !player.isRemovable()) {
			float x = player.getX();
			float y = player.getY();
			if(y < topY || y > zoneBottom) {
				player.setGearLevel(0);
			} else if(x < leftInner || x > rightInner || x > leftOuter && x < rightOuter) {
				player.setGearLevel(0);
			} else {
				if(x < centreX) {
					player.setGearLevel(1);
					return -1;
				}

				player.setGearLevel(-1);
				return 1;
			}
		}

		BackupHero backup = BackupPool.getInstance().getCurrent();
		if(backup != null && !backup.isRemovable()) {
			float bx = backup.getX();
			float by = backup.getY();
			if(by < topY || by > zoneBottom) {
				backup.setGearLevel(0);
				return 0;
			}

			if(bx < leftInner || bx > rightInner || bx > leftOuter && bx < rightOuter) {
				backup.setGearLevel(0);
				return 0;
			}

			if(bx < centreX) {
				backup.setGearLevel(1);
				return -1;
			}

			backup.setGearLevel(-1);
			return 1;
		}

		return 0;
	}

	/**
	 * Only the first live hero is tested, with the player taking precedence. The result is 1 when
	 * that hero is outside the box and at least 30·SCALE_FACTOR away vertically, and 1 when no
	 * live hero exists. Example: scale 1, dy 20, a hero 40 above gives 1 and 25 above gives 0.
	 */
	protected int checkZombieBlocking(float dx, float dy)
	{
		float cx = this.getX();
		float cy = this.getY();
		float topY = cy - dy;
		float leftBound = cx - dx;
		float rightBound = cx + dx;
		float bottomY = cy + dy;
		GunnerActor player = BackupPool.getInstance().getPlayer();
		float x;
		float y;
		if(player != null && !player.isRemovable()) {
			x = player.getX();
			y = player.getY();
			if(y < topY || y > bottomY || x < leftBound || x > rightBound) {
				float margin = RGame.SCALE_FACTOR * 30.0F;
				if(y <= cy - margin || y >= cy + margin) {
					return 1;
				}
			}

			return 0;
		}

		BackupHero current = BackupPool.getInstance().getCurrent();
		if(current != null && !current.isRemovable()) {
			x = current.getX();
			y = current.getY();
			if(y < topY || y > bottomY || x < leftBound || x > rightBound) {
				float margin = RGame.SCALE_FACTOR * 30.0F;
				if(y <= cy - margin || y >= cy + margin) {
					return 1;
				}
			}

			return 0;
		}

		return 1;
	}

	@Override
	protected boolean isIdleState()
	{
		return this.phase == 0;
	}

	/**
	 * A lockedInPlace boss cannot be targeted even when the base class allows it.
	 */
	@Override
	public boolean isTargetable()
	{
		return super.isTargetable() && !this.lockedInPlace;
	}

	@Override
	protected void onManagedUpdate(float dt)
	{
		// Bike racing skips all boss logic and runs only the base update.
		if(Mission.isBikeRacing(this.stageId)) {
			super.onManagedUpdate(dt);
		} else {
			if(!this.dead) {
				if(this.actionCode != ACTION_CODE_16) {
					if(this.shouldFlee() && !this.zombiesCalled) {
						this.callZombies();
					} else if(!this.shouldFlee() && this.zombiesCalled) {
						this.dismissZombies();
					}
				}
	
				if(this.actionTimer > 0.0F) {
					this.actionTimer -= dt;
					if(this.actionTimer <= 0.0F) {
						this.actionReady = true;
					}
				}
	
				if(this.actionReady) {
					// The ice-break effect is centred half the height above the boss, facing its
					// direction, and only when scaledSize is positive.
					if(this.scaledSize > 0.0F) {
						float radius = this.getHeight() / 2.0F;
						EffectManager.expIceBreak(this.getX(), this.getY() - radius, radius, this.mZIndex + 1, this.flippedHorizontal?-1:1, true, 1.5F);
						SoundManager.playSound(61);
					}
	
					// All status timers and the scale are cleared before the search, so burn or
					// freeze animations do not carry into the special action.
					this.burnTimer = 0.0F;
					this.hitFlag = false;
					this.freezeTimer = 0.0F;
					this.poisonTimer = 0.0F;
					this.bleedTimer = 0.0F;
					this.scaledSize = 0.0F;
					if(!this.skipSearch) {
						Point result = this.pickZombieTarget();
						Logger.info("SBoss::aiBossDefault() - result = ", result, result != null?Integer.valueOf(result.x):"Null");
						if(result != null) {
							this.phase = 0;
							this.attacking = false;
							this.setVelocity(0.0F, 0.0F);
							if(result.y == 1) {
								this.setFlippedHorizontal(true);
							} else {
								this.setFlippedHorizontal(false);
							}
	
							// An index beyond the callback list is ignored, but the boss still
							// stays in phase 0.
							if(this.callbacks.size > result.x) {
								((BossCallback)this.callbacks.get(result.x)).trigger(result.y);
							}
						} else {
							// With no hero in any box, the search is retried one second later.
							this.actionTimer = 1.0F;
						}
					} else {
						this.onSpecialAction();
					}
	
					this.actionReady = false;
				}
			}

			super.onManagedUpdate(dt);
		}
	}

	@Override
	public void onDamaged(int damageType, int damageAmount, int effectX, int effectY)
	{
		// Any damage forces phase 0 and enables spawning. The incoming damageType is replaced by
		// 3, or by 2 while burning or frozen.
		this.phase = 0;
		ZombieSpawnHandler handler = MissionManager.getInstance().getCurrentHandler();
		handler.enableSpawn();
		if(handler.getSpawnType() == 100 || handler.getSpawnType() == 101 || handler.getSpawnType() == 104) {
			handler.setFixedX(-1.0F);
		}

		if(this.burnTimer <= 0.0F && this.freezeTimer <= 0.0F) {
			super.onDamaged(3, damageAmount, effectX, effectY);
		} else {
			super.onDamaged(2, damageAmount, effectX, effectY);
		}

	}

	@Override
	public void onDamagedWithType(int damageType, int damageAmount, int effectX, int effectY, int dropTypeId)
	{
		// Same handling as onDamaged, with the drop type passed through unchanged.
		this.phase = 0;
		ZombieSpawnHandler handler = MissionManager.getInstance().getCurrentHandler();
		handler.enableSpawn();
		if(handler.getSpawnType() == 100 || handler.getSpawnType() == 101 || handler.getSpawnType() == 104) {
			handler.setFixedX(-1.0F);
		}

		if(this.burnTimer <= 0.0F && this.freezeTimer <= 0.0F) {
			super.onDamagedWithType(3, damageAmount, effectX, effectY, dropTypeId);
		} else {
			super.onDamagedWithType(2, damageAmount, effectX, effectY, dropTypeId);
		}

	}

	@Override
	public void triggerDeath()
	{
		// Phase 0 ignores triggerDeath, so an attack timeout cannot end the boss while it is in
		// that phase.
		if(this.phase == 0) {
			return;
		} else {
			super.triggerDeath();
		}
	}

}
