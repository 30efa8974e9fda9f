/*
 * Drives a boss zombie that pauses, wanders to picked points and uses two skills: a jump that
 * lands with an elliptical area hit, and a sweep that hits a band in front of it. updateAiState
 * handles resting, wandering and chasing each frame, while onManagedUpdate runs the parent update
 * first and then, outside bike racing, starts the jump onto a blocker chosen by acquireTarget or
 * the sweep once attackTimer expires. The skills set phase to 0, which makes the per-frame
 * branches return early until an animation listener restores a phase or starts another state.
 * bossFlag is shared by all three skill listeners so each landing or sweep hit happens only once
 * per animation.
 */
package com.zensarel.game.zombieage3.actor;

import static com.zensarel.game.fw.activity.RGame.SCALE_FACTOR;

import android.graphics.Point;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.data.Zombie;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.pool.ExplosionPool;
import com.zensarel.game.zombieage3.pool.TextAlertPool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.AnimationListener;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.SpriteAnimation;
import com.zensarel.game.zombieage3.sprite.SortingSprite;
import com.zensarel.game.zombieage3.utils.EffectManager;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.IEntity;
import config.DebugFlags;

/**
 * targetX and targetY serve two purposes: they hold the wander goal, and after acquireTarget they
 * hold the ground position of the chosen blocker.
 */
public class BossMummy extends ZombieBoss {
	/**
	 * Animation names passed to both bodyAnim and layerAnim: skill_1 is the launched jump and
	 * skill_2 is the front sweep.
	 */
	public static String skillAnim1 = "skill_1";
	public static String skillAnim2 = "skill_2";

	/**
	 * True while the boss is heading to targetX/targetY. Clearing it ends the current wander leg.
	 */
	private boolean wandering;
	private float targetX;
	private float targetY;
	/**
	 * Bounds are filled in by reset from the player's camera limits and the CharacterActor rows.
	 * pickNewTarget clamps goals into them.
	 */
	private float maxTargetX;
	private float maxTargetY;
	private float minTargetX;
	private float minTargetY;
	/**
	 * Seconds left before the next jump or sweep may fire. After each attack it is re-rolled to
	 * 2–5.
	 */
	private float attackTimer;
	/**
	 * Rest time between wander legs in the branch that runs during bike racing while engaged.
	 */
	private float wanderTimer;
	/**
	 * While this is 0, pickNewTarget may start the sweep at once or stay 150–210 from the player.
	 * Later calls range 150–450 from the player.
	 */
	private int moveCount;

	/**
	 * Set by acquireTarget. While it is non-null and lastTargetIndex is 14, onManagedUpdate keeps
	 * closing in on it.
	 */
	private Actor target = null;
	/**
	 * Set when the jump starts so that onManagedUpdate does not restart startSkill1 on every
	 * frame.
	 */
	private boolean skillActive = false;

	public BossMummy(SortingSprite sprite, IEntity parent) {
		super(sprite, parent);

		// Row 0 holds the three arguments for steerZombiesInRange in pickZombieTarget. Row 1 holds
		// the forward reach and vertical half-band used by steerNearbyZombies and
		// sweepFrontTargets. With SCALE_FACTOR 1 the sweep band therefore reaches 240+60 = 300
		// ahead and ±45 vertically.
		searchOffsets = new float[][] { new float[] {
				720f * SCALE_FACTOR,
				SCALE_FACTOR * 240f,
				SCALE_FACTOR * 240f },
				new float[] { 240f * SCALE_FACTOR,
						SCALE_FACTOR * 45f }, };
	}

	@Override
	protected void updateAiState(float dt) {
		// This branch covers every case except bike racing while engaged. That one case falls
		// through to the chase-and-jump logic below.
		if (!Mission.isBikeRacing(gameMode) || !engaged) {
			if (phase == 0) {
				moving = false;
				return;
			}
			if (phase == 1) {
				// Counts down the rest period. On expiry it moves to phase 2 with a fresh wander
				// goal, but retargeting and facing still run for this frame.
				if ((stateTimer -= dt) <= 0f) {
					phase = 2;
					pickNewTarget();
				}
				// setTargetKind is called only when the target changes: -1 when the target is
				// lost, 0 for a BackupHero, 1 for anything else.
				if (retargetNeeded) {
					Actor candidate = findTarget();
					if (candidate == null) {
						if (hitTarget != null) {
							setTargetKind(-1);
						}
					} else {
						boolean changed = hitTarget == null || candidate != hitTarget;
						if (changed) {
							setTargetKind(candidate instanceof BackupHero ? 0 : 1);
						}
					}
					hitTarget = candidate;
				}
				// A flipped sprite faces +x, matching sweepFrontTargets, so the boss turns toward
				// hitTarget's side.
				if (hitTarget != null) {
					float distance = hitTarget.getGroundX() - this.getX();
					if (distance > 0f) {
						setFlippedHorizontal(true);
					} else {
						setFlippedHorizontal(false);
					}
				}
				return;
			}
			if (this.wandering) {
				if (this.stunned) {
					return;
				}
				// Arriving within 20*SCALE_FACTOR on both axes ends the leg and starts a phase 1
				// rest of 1.5–3 s.
				float dx = targetX - getGroundX();
				float dy = targetY - this.getGroundY();
				if (Math.abs(dx) < (20f * SCALE_FACTOR) && Math.abs(dy) < (20f * SCALE_FACTOR)) {
					stateTimer = MathUtils.random(1.5f, 3f);
					wandering = false;
					phase = 1;
					clearTarget();
					return;
				}
				// The angle toward the goal and the current radii produce the offset handed to
				// tryTouch as the step direction.
				float[] offset = GameData.computeEllipsePoint(MathUtils.atan2(dy, dx), radiusX, radiusY);
				tryTouch(offset[0], offset[1]);
			}
			return;
		}

		// This branch runs only in bike racing while engaged, and it is the only place the chase
		// and jump are driven there.
		if (cooldownTimer > 0f) {
			cooldownTimer -= dt;
		}
		if (phase == 0) {
			moving = false;
			return;
		}
		// Phase 0 means a skill animation owns the boss, so nothing here interferes with it.
		if (phase != 1 && phase != 2) {
			return;
		}
		Actor currentTarget = findTarget();
		hitTarget = currentTarget;
		if (currentTarget == null || currentTarget.isRemovable()) {
			if (!wandering) {
				// When the rest timer expires there is a coin flip: either start a new wander leg
				// or rest another 0.3–1.5 s.
				if ((wanderTimer -= dt) <= 0f) {
					if (MathUtils.randomBoolean()) {
						wandering = true;
						// The leg keeps the current horizontal heading, and a standing boss picks
						// a random side. For example, at x=500 moving right with SCALE_FACTOR 1,
						// targetX falls in 560–680.
						if (velocityX > 0f) {
							targetX = this.getX() + MathUtils.random(60f * SCALE_FACTOR, 180f * SCALE_FACTOR);
						} else if (velocityX < 0f) {
							targetX = this.getX() + MathUtils.random(-180f * SCALE_FACTOR, -60f * SCALE_FACTOR);
						} else if (MathUtils.randomBoolean()) {
							targetX = this.getX() + MathUtils.random(60f * SCALE_FACTOR, 180f * SCALE_FACTOR);
						} else {
							targetX = this.getX() + MathUtils.random(-180f * SCALE_FACTOR, -60f * SCALE_FACTOR);
						}
						// targetY moves at most 60 up or down and is clamped to the row bounds.
						// targetX is not clamped in this branch.
						targetY = this.getY() + MathUtils.random(-60f * SCALE_FACTOR, 60f * SCALE_FACTOR);
						if (targetY > maxTargetY) {
							targetY = maxTargetY;
						}
						if (targetY < minTargetY) {
							targetY = minTargetY;
						}
					} else {
						wandering = false;
						wanderTimer = MathUtils.random(0.3f, 1.5f);
						if (MathUtils.randomBoolean()) {
							if (velocityX == 0f && velocityY == 0f) {
								setFlippedHorizontal(MathUtils.randomBoolean());
							}
						}
						// A non-idle animation is handed to clearTarget. When already idle, any
						// leftover velocity is zeroed so the boss stands still.
						if (!layerAnim.getCurrentName().equals("idle")) {
							clearTarget();
						} else if (velocityX != 0f || velocityY != 0f) {
							this.setVelocity(0f, 0f);
						}
					}
				} else if (!layerAnim.getCurrentName().equals("idle")) {
					clearTarget();
				} else if (velocityX != 0f || velocityY != 0f) {
					this.setVelocity(0f, 0f);
				}
				return;
			}

			if (this.stunned) {
				return;
			}
			float dx = targetX - this.getX();
			float dy = targetY - this.getY();
			// Arrival here uses getX/getY with a 12 by 6 tolerance, tighter than the 20 by 20
			// ground-based check in the other branch.
			if (Math.abs(dx) < (12f * SCALE_FACTOR) && Math.abs(dy) < (6f * SCALE_FACTOR)) {
				wanderTimer = MathUtils.random(0.3f, 1.2f);
				wandering = false;
				clearTarget();
				return;
			}
			float[] offset = GameData.computeEllipsePoint(MathUtils.atan2(dy, dx), walkRadiusX, walkRadiusY);
			tryTouch(offset[0], offset[1]);
			return;
		}

		// A return of 0 from steerNearbyZombies keeps the boss chasing. The jump is only
		// considered when a nonzero side is reported.
		if (steerNearbyZombies(searchOffsets[1][0], searchOffsets[1][1]) == 0) {
			chaseTarget(hitTarget);
			return;
		}
		// The jump attack fires once the timer runs out or when the target is too close.
		if (!((attackTimer -= dt) < 0f) && !(hitTarget.getGroundX() - this.getGroundX() < 150f * SCALE_FACTOR)) {
			chaseTarget(hitTarget);
			return;
		}
		// From here on the jump launches. The timer is re-rolled first so the next jump waits 2–5
		// s after this one.
		attackTimer = MathUtils.random(2f, 5f);
		// Any frost is shown breaking before frostLevel is zeroed below.
		if (frostLevel > 0f) {
			float halfHeight = getHeight() / 2f;
			EffectManager.expIceBreak(getX(), getY() - halfHeight, halfHeight, mZIndex + 1, flippedHorizontal ? -1 : 1, true, 1.5f);
			SoundManager.playSound(61);
		}
		// Clears knockback, carry and frost and sets phase 0 so the per-frame branches stay out of
		// the jump.
		impulseX = 0f;
		sliding = false;
		impulseY = 0f;
		carryX = 0f;
		carryY = 0f;
		frostLevel = 0f;
		phase = 0;
		moving = false;
		actionReady = false;
		actionTimer = 0f;
		bodyAnim.setFps(bodyAnim.getFrameRate());
		layerAnim.setFps(layerAnim.getFrameRate());
		this.clearEntityModifiers();
		this.setColor(1f, 1f, 1f);
		if (stunned) {
			stunned = false;
		}
		// Clearing bossFlag arms the single landing hit. Disabling the collider stops collisions
		// in mid-air until onFinished.
		bossFlag = false;
		collider.setCollidable(false);
		// The speed covers the gap in 20/24 s, leads the target by its velocity and stops 90–120
		// short. For example, with dx=300, target vx=0, a roll of 100 and SCALE_FACTOR 1, the
		// speed is (300-100)*24/20 = 240.
		setVelocity(
				(hitTarget.getGroundX() - this.getGroundX() + hitTarget.getVelocityX() * 20f / 24f - MathUtils.random(90, 120) * SCALE_FACTOR) * 24f
						/ 20f,
				(hitTarget.getGroundY() - this.getGroundY()) * 24f / 20f);
		bodyAnim.playRepeat(skillAnim1, 0);
		layerAnim.playRepeatWith(skillAnim1, 0, new AnimationListener() {
			@Override
			public void onStart(SpriteAnimation animation) {
			}

			@Override
			public void onRepeat(SpriteAnimation animation, int repeatCount) {
			}

			@Override
			public void onFrame(SpriteAnimation animation, int frameIndex) {
				// The landing happens on the first reported frame past 20: the boss stops, plays
				// the effect and sound, and damages nearby blockers once.
				if (!bossFlag && frameIndex > 20) {
					BossMummy.this.setVelocity(0f, 0f);
					SoundManager.playSound(55);
					ExplosionPool.getInstance().obtainSkillEffect(MathUtils.random(2f, 2.75f), mX, mY, mZIndex + (int) (SCALE_FACTOR * 5f), isFlippedHorizontal());
					bossFlag = true;
					hitNearbyTarget(BossMummy.this.getX(), BossMummy.this.getY());
				}
			}

			@Override
			public void onFinished(SpriteAnimation animation) {
				// If no frame past 20 was reported, the landing still happens exactly once when
				// the animation ends.
				if (!bossFlag) {
					BossMummy.this.setVelocity(0f, 0f);
					SoundManager.playSound(55);
					ExplosionPool.getInstance().obtainSkillEffect(MathUtils.random(2f, 2.75f), mX, mY, mZIndex + (int) (SCALE_FACTOR * 5f), isFlippedHorizontal());
					bossFlag = true;
					hitNearbyTarget(BossMummy.this.getX(), BossMummy.this.getY());
				}
				// Collisions come back and the boss returns to phase 1 after the jump.
				collider.setCollidable(true);
				clearTarget();
				phase = 1;
			}
		});
	}

	@Override
	public void reset(Zombie state, int lane) {
		super.reset(state, lane);
		// pushDistance is the sprite height plus 10 scaled units.
		pushTimer = 0f;
		pushDistance = this.height + (SCALE_FACTOR * 10f);

		// The callback sets lastTargetIndex to 14, which makes isSpecialMode true and lets
		// onManagedUpdate run the approach, then picks the nearest blocker.
		callbacks.add(new BossCallback() {
			@Override
			public void trigger(int groupIndex) {
				lastTargetIndex = 14;
				acquireTarget();
			}
		});
		// The bounds must be filled in before pickNewTarget, which clamps its goals to them.
		GunnerActor player = BackupPool.getInstance().getPlayer();
		maxTargetX = player.getCameraMaxX();
		minTargetX = player.getCameraMinX();
		minTargetY = CharacterActor.middleY + (SCALE_FACTOR * 30f);
		maxTargetY = CharacterActor.topY - (SCALE_FACTOR * 30f);
		pickNewTarget();
		attackTimer = MathUtils.random(1.5f, 3f);
		// moveCount is zeroed after the call, so the next pickNewTarget again takes the first-move
		// branch.
		moveCount = 0;
	}

	@Override
	protected Point pickZombieTarget() {
		float[][] ranges = searchOffsets;
		Array<Point> candidates = new Array<Point>();

		// At most one candidate is ever added, as Point(0, id), so the random pick either returns
		// it or returns null when the id is 0.
		int id = steerZombiesInRange(ranges[0][0], ranges[0][1], ranges[0][2]);
		if (id != 0) {
			candidates.add(new Point(0, id));
		}

		int count = candidates.size;
		if (count <= 0) {
			return null;
		}
		return candidates.get(MathUtils.random(0, count - 1));
	}

	@Override
	protected boolean isSpecialMode() {
		// True from the reset callback until startSkill2 sets the index to 15.
		return lastTargetIndex == 14;
	}

	/**
	 * Unlike the jump in updateAiState, this keeps the boosted approach velocity and leaves
	 * bossFlag as acquireTarget cleared it.
	 */
	protected void startSkill1() {
		bodyAnim.setFps(bodyAnim.getFrameRate());
		layerAnim.setFps(layerAnim.getFrameRate());
		this.clearEntityModifiers();
		this.setColor(1f, 1f, 1f);
		if (stunned) {
			stunned = false;
		}
		collider.setCollidable(false);
		bodyAnim.playRepeat(skillAnim1, 0);
		layerAnim.playRepeatWith(skillAnim1, 0, new AnimationListener() {
			@Override
			public void onStart(SpriteAnimation animation) {
			}

			@Override
			public void onRepeat(SpriteAnimation animation, int repeatCount) {
			}

			@Override
			public void onFrame(SpriteAnimation animation, int frameIndex) {
				// Restores the run or walk radii after the enlarged approach radii that
				// acquireTarget set.
				if (!bossFlag && frameIndex > 20) {
					if (running) {
						radiusX = runRadiusX;
						radiusY = runRadiusY;
					} else {
						radiusX = walkRadiusX;
						radiusY = walkRadiusY;
					}
					BossMummy.this.setVelocity(0f, 0f);
					SoundManager.playSound(55);
					ExplosionPool.getInstance().obtainSkillEffect(MathUtils.random(2f, 2.75f), mX, mY, mZIndex + (int) (SCALE_FACTOR * 5f), isFlippedHorizontal());
					bossFlag = true;
					hitNearbyTarget(BossMummy.this.getX(), BossMummy.this.getY());
				}
			}

			@Override
			public void onFinished(SpriteAnimation animation) {
				// The blocker jump ends in startDefaultAttack rather than returning to phase 1.
				startDefaultAttack();
				collider.setCollidable(true);
			}
		});
	}

	protected void startSkill2() {
		// Moving the index off 14 ends isSpecialMode and the blocker approach in onManagedUpdate.
		lastTargetIndex = 15;
		bossFlag = false;
		this.clearEntityModifiers();
		this.setColor(1f, 1f, 1f);
		if (stunned) {
			stunned = false;
		}
		bodyAnim.setFps(bodyAnim.getFrameRate());
		layerAnim.setFps(layerAnim.getFrameRate());
		bodyAnim.playRepeat(skillAnim2, 0);
		layerAnim.playRepeatWith(skillAnim2, 0, new AnimationListener() {

			@Override
			public void onStart(SpriteAnimation animation) {
			}

			@Override
			public void onRepeat(SpriteAnimation animation, int repeatCount) {
			}

			@Override
			public void onFrame(SpriteAnimation animation, int frameIndex) {
				// On the first reported frame at or past 26, smoke and damage run once.
				if (!bossFlag && frameIndex >= 26) {
					bossFlag = true;
					// The smoke appears 150 ahead on the facing side and 30 down, and drifts 60
					// forward.
					float offsetX = getX() + SCALE_FACTOR * (isFlippedHorizontal() ? 150f : -150f);
					float offsetY = getY() + (SCALE_FACTOR * 30f);
					float offsetVelX = SCALE_FACTOR * (isFlippedHorizontal() ? 60f : -60f);
					ExplosionPool.getInstance().obtainSmokeWithScale(0f, MathUtils.random(1.1f, 1.25f), MathUtils.random(0.6f, 0.9f), offsetX, offsetY, offsetVelX, mZIndex + 1,
							!flippedHorizontal);
					sweepFrontTargets();
				}
			}

			@Override
			public void onFinished(SpriteAnimation animation) {
				// Recovery is capped at 10 s. Otherwise it is actionTimer plus 2.5–5 s, so an
				// actionTimer of 3 gives 5.5–8 s.
				if (actionTimer > 7.5f) {
					startRecovery(10f, 1f);
				} else {
					startRecovery(actionTimer + MathUtils.random(2.5f, 5f), 1f);
				}
			}
		});
	}

	@Override
	protected void onManagedUpdate(float dt) {
		super.onManagedUpdate(dt);
		if (Mission.isBikeRacing(gameMode)) {
			return;
		}

		// The approach runs only while a blocker is chosen, the index is 14, the jump has not
		// started and no skill owns the boss.
		if (phase == 0 && lastTargetIndex == 14 && !skillActive && target != null) {
			float dx = targetX - this.getGroundX();
			float dy = targetY - this.getGroundY();
			float[] pos = GameData.computeEllipsePoint(MathUtils.atan2(dy, dx), radiusX, radiusY);
			super.tryTouch(pos[0], pos[1]);
			float distance = (float) Math.sqrt(dx * dx + dy * dy);
			// This is the trigger distance: the offset length times 1.5 times 20/24. For example,
			// an offset length of 100 gives 125, so the jump starts within 125 units of the
			// blocker.
			float l = (float) Math.sqrt(pos[0] * pos[0] + pos[1] * pos[1]) * 1.5f * 20f / 24f;
			// Close enough to the chosen blocker: speed up and jump onto it.
			if (distance < l) {
				Logger.info("SBossMummy::aiBossDefault() [SKILL] - mVelocityX = ", velocityX, " - mVelocityY = ", velocityY, " l = ", l);
				// The speed is raised by the same 1.5 used in the trigger distance above.
				this.setVelocity(velocityX * 1.5f, velocityY * 1.5f);
				if (running) {
					currentAnim = "run";
				} else {
					currentAnim = "walk";
				}
				skillActive = true;
				startSkill1();

			}
		}

		// Outside bike racing, this is where attackTimer counts down in phases 1 and 2.
		switch (phase) {
		default:
			break;
		case 1:
		case 2:
			int id = steerNearbyZombies(searchOffsets[1][0], searchOffsets[1][1]);
			// A side id of 1 makes the boss face +x. Any other nonzero id makes it face -x.
			if (id != 0) {
				if ((attackTimer -= dt) < 0f) {
					if (frostLevel > 0f) {
						float halfHeight = getHeight() / 2f;
						EffectManager.expIceBreak(getX(), getY() - halfHeight, halfHeight, mZIndex + 1, flippedHorizontal ? -1 : 1, true, 1.5f);
						SoundManager.playSound(61);
					}
					impulseX = 0f;
					sliding = false;
					impulseY = 0f;
					carryX = 0f;
					carryY = 0f;
					frostLevel = 0f;
					phase = 0;
					moving = false;
					actionReady = false;
					actionTimer = 0f;
					setVelocity(0f, 0f);
					if (id == 1) {
						setFlippedHorizontal(true);
					} else {
						setFlippedHorizontal(false);
					}
					startSkill2();
					attackTimer = MathUtils.random(2f, 5f);
				}
			}
			break;
		}
	}

	// Damages blockers inside an ellipse around (x, y); nearer ones take more damage and knockback.
	protected void hitNearbyTarget(float x, float y) {
		Array<Actor> pool = ZombiePool.getInstance().getBlockers();
		int count = pool.size;
		boolean hit = false;
		// This value is the squared x semi-axis: 200 scaled units. The factor 4 below halves the y
		// semi-axis to 100.
		int radius = (int) (40000 * (SCALE_FACTOR * SCALE_FACTOR));

		for (int i = count - 1; i >= 0; i--) {
			Actor ref = pool.get(i);
			float tX = ref.getGroundX();
			float tY = ref.getGroundY();

			float nx = tX - x;
			float ny = tY - y;

			// p is the squared normalized ellipse distance. For example, nx=100 and ny=0 at
			// SCALE_FACTOR 1 give p=0.25, which lands in the 4x damage and 120 knockback band.
			float p = nx * nx / radius + 4f * ny * ny / radius;

			if (p <= 1) {
				int damage = 0;
				float knock = 0f;

				// The thresholds 0.04, 0.16, 0.36 and 0.64 correspond to 20%, 40%, 60% and 80% of
				// the ellipse radius.
				if (p <= 0.04f) {
					damage = baseDamage * 10;
					knock = SCALE_FACTOR * 180f;
				} else if (p <= 0.16f) {
					damage = baseDamage * 6;
					knock = SCALE_FACTOR * 150f;
				} else if (p <= 0.36f) {
					damage = baseDamage * 4;
					knock = SCALE_FACTOR * 120f;
				} else if (p <= 0.64) {
					damage = baseDamage * 2;
					knock = SCALE_FACTOR * 90f;
				} else {
					damage = baseDamage;
					knock = SCALE_FACTOR * 60f;
				}

				// Knockback pushes toward +x when the blocker is right of the boss and toward -x
				// otherwise.
				int dmgType = ref.applyDamage(damage, 0, 0, knock, ref.getGroundX() - this.getX() > 0f ? 1 : -1);
				if (dmgType > 0 && ref.isBlocked()) {
					hit = true;
				}
			}
		}

		// This debug text appears only when debugging is enabled. Only the VI language uses the
		// higher 21-unit offset.
		if (DebugFlags.isEnabled() && hit) {
			int language = RGame.getContext().getGameRef().getLanguage().getIndex();
			if (language == MultiLanguageManager.Language.TH.getIndex()) {
				TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, getX(), getY() - getHeight() - (SCALE_FACTOR * 9f)).setColor(1f, 1f, 1f);
			} else if (language == MultiLanguageManager.Language.VI.getIndex()) {
				TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, getX(), getY() - getHeight() - (SCALE_FACTOR * 21f)).setColor(1f, 1f, 1f);
			} else if (language == MultiLanguageManager.Language.RU.getIndex()) {
				TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, getX(), getY() - getHeight() - (SCALE_FACTOR * 9f)).setColor(1f, 1f, 1f);
			} else {
				TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, getX(), getY() - getHeight() - (SCALE_FACTOR * 9f)).setColor(1f, 1f, 1f);
			}
		}
	}

	// Damages blockers in the band in front of the boss, in the direction it faces.
	protected void sweepFrontTargets() {
		float startX = getX();
		// The band runs from the boss's x to reach+60 beyond it on the facing side, and covers
		// ±the half-band in y.
		float endX = getX() + searchOffsets[1][0] + (SCALE_FACTOR * 60f);
		if (!isFlippedHorizontal()) {
			endX = getX() - searchOffsets[1][0] - (SCALE_FACTOR * 60f);
		}

		float botY = this.getY() - searchOffsets[1][1];
		float topY = this.getY() + searchOffsets[1][1];

		Array<Actor> pool = ZombiePool.getInstance().getBlockers();
		boolean hit = false;
		boolean front = false;
		for (int i = pool.size - 1; i >= 0; i--) {
			Actor ref = pool.get(i);
			float tX = ref.getGroundX();
			float tY = ref.getGroundY();

			if (isFlippedHorizontal()) {
				if (tX > startX && tX < endX && tY > botY && tY < topY) {
					// Knockback is reach plus a 15–60 roll minus the horizontal gap, clamped to
					// 0–120. For example, reach 240, a roll of 30 and a gap of 200 give 70, while
					// a gap of 280 gives 0.
					int dmgType = ref.applyDamage(baseDamage * 3, 0, 0, Math.max(0f, Math.min(searchOffsets[1][0] + MathUtils.random(15, 60) * SCALE_FACTOR - Math.abs(ref.getGroundX() - getX()), SCALE_FACTOR * 120f)),
							1);
					if (dmgType > 0 && ref.isBlocked()) {
						front = true;
					}
					hit = true;
				}
			} else {
				if (tX < startX && tX > endX && tY > botY && tY < topY) {
					int dmgType = ref.applyDamage(baseDamage * 3, 0, 0, Math.max(0f, Math.min(searchOffsets[1][0] + MathUtils.random(15, 60) * SCALE_FACTOR - Math.abs(ref.getGroundX() - getX()), SCALE_FACTOR * 120f)),
							-1);
					if (dmgType > 0 && ref.isBlocked()) {
						front = true;
					}
					hit = true;
				}
			}
		}
		// Sound 55 plays only when something was hit and none set front. In every other case,
		// including no hit, sound 28 plays.
		if (hit && !front) {
			SoundManager.playSound(55);
		} else {
			SoundManager.playSound(28);
		}

		if (DebugFlags.isEnabled()) {
			if (front) {
				int language = RGame.getContext().getGameRef().getLanguage().getIndex();
				if (language == MultiLanguageManager.Language.TH.getIndex()) {
					TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, getX(), getY() - getHeight() - (SCALE_FACTOR * 9f)).setColor(1f, 1f, 1f);
				} else if (language == MultiLanguageManager.Language.VI.getIndex()) {
					TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, getX(), getY() - getHeight() - (SCALE_FACTOR * 21f)).setColor(1f, 1f, 1f);
				} else if (language == MultiLanguageManager.Language.RU.getIndex()) {
					TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, getX(), getY() - getHeight() - (SCALE_FACTOR * 9f)).setColor(1f, 1f, 1f);
				} else {
					TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, getX(), getY() - getHeight() - (SCALE_FACTOR * 9f)).setColor(1f, 1f, 1f);
				}
			}
		}
	}

	/**
	 * Same banded area damage as hitNearbyTarget, but over a larger ellipse: 300 by 150 scaled
	 * units.
	 */
	protected void hitNearbyWide(float x, float y) {
		Array<Actor> pool = ZombiePool.getInstance().getBlockers();
		int count = pool.size;
		boolean hit = false;
		int radius = (int) (90000 * (SCALE_FACTOR * SCALE_FACTOR));

		for (int i = count - 1; i >= 0; i--) {
			Actor ref = pool.get(i);
			float tX = ref.getGroundX();
			float tY = ref.getGroundY();

			float nx = tX - x;
			float ny = tY - y;

			float p = nx * nx / radius + 4f * ny * ny / radius;

			if (p <= 1) {
				int damage = 0;
				float knock = 0f;

				if (p <= 0.04f) {
					damage = baseDamage * 10;
					knock = SCALE_FACTOR * 180f;
				} else if (p <= 0.16f) {
					damage = baseDamage * 6;
					knock = SCALE_FACTOR * 150f;
				} else if (p <= 0.36f) {
					damage = baseDamage * 4;
					knock = SCALE_FACTOR * 120f;
				} else if (p <= 0.64) {
					damage = baseDamage * 2;
					knock = SCALE_FACTOR * 90f;
				} else {
					damage = baseDamage;
					knock = SCALE_FACTOR * 60f;
				}

				int dmgType = ref.applyDamage(damage, 0, 0, knock, ref.getGroundX() - this.getX() > 0f ? 1 : -1);
				if (dmgType > 0 && ref.isBlocked()) {
					hit = true;
				}
			}
		}

		if (DebugFlags.isEnabled() && hit) {
			int language = RGame.getContext().getGameRef().getLanguage().getIndex();
			if (language == MultiLanguageManager.Language.TH.getIndex()) {
				TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, getX(), getY() - getHeight() - (SCALE_FACTOR * 9f)).setColor(1f, 1f, 1f);
			} else if (language == MultiLanguageManager.Language.VI.getIndex()) {
				TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, getX(), getY() - getHeight() - (SCALE_FACTOR * 21f)).setColor(1f, 1f, 1f);
			} else if (language == MultiLanguageManager.Language.RU.getIndex()) {
				TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, getX(), getY() - getHeight() - (SCALE_FACTOR * 9f)).setColor(1f, 1f, 1f);
			} else {
				TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, getX(), getY() - getHeight() - (SCALE_FACTOR * 9f)).setColor(1f, 1f, 1f);
			}
		}
	}

	// Picks the nearest blocker and runs towards it; the first skill is used on arrival.
	protected void acquireTarget() {
		// Clearing skillActive allows a fresh approach to trigger startSkill1 again.
		target = null;
		skillActive = false;
		Array<Actor> pool = ZombiePool.getInstance().getBlockers();

		float dx;
		float dy;
		float distance;
		float evaluation = Float.MAX_VALUE;
		for (int i = 0; i < pool.size; i++) {
			// Distance uses getCenterX against ground x and getCenterY against ground y exactly as written.
			// With <= the later of two equal entries wins. With no blockers the boss falls back to
			// the default attack.
			dx = pool.get(i).getCenterX() - this.getGroundX();
			dy = pool.get(i).getCenterY() - this.getGroundY();
			distance = dx * dx + dy * dy;
			if (distance <= evaluation) {
				evaluation = distance;
				target = pool.get(i);
				targetX = target.getGroundX();
				targetY = target.getGroundY();
			}
		}

		if (target == null) {
			startDefaultAttack();
			return;
		}

		bossFlag = false;
		bodyAnim.setDirection(1);
		layerAnim.setDirection(1);
		bodyAnim.setFps(bodyAnim.getFrameRate());
		layerAnim.setFps(layerAnim.getFrameRate());
		this.clearEntityModifiers();
		this.setColor(1f, 1f, 1f);
		if (stunned) {
			stunned = false;
		}

		// The approach radii are enlarged to 4–4.5 times the walk radius, or 5–5.5 when running,
		// with y at half. A walkRadiusX of 10 while walking gives 40–45 by 20–22.5.
		currentAnim = "run";
		if (running) {
			radiusX = MathUtils.random(5f, 5.5f) * walkRadiusX;
		} else {
			radiusX = MathUtils.random(4f, 4.5f) * walkRadiusX;
		}
		radiusY = radiusX * 0.5f;

		dx = targetX - this.getGroundX();
		dy = targetY - this.getGroundY();
		float[] pos = GameData.computeEllipsePoint(MathUtils.atan2(dy, dx), radiusX, radiusY);

		super.tryTouch(pos[0], pos[1]);
		// Both layers play "run" whether or not running is set.
		bodyAnim.play(currentAnim);
		layerAnim.play(currentAnim);
	}

	@Override
	public void onDamagedWithType(int damage, int hitType, int soundType, int originX, int direction) {
		// For handler id 8, the player's target y is set to Float.MAX_VALUE before the base damage
		// handling runs.
		if (MissionManager.getInstance().getCurrentHandler().getID() == 8) {
			GunnerActor player = BackupPool.getInstance().getPlayer();
			player.setTargetY(Float.MAX_VALUE, false);
		}

		super.onDamagedWithType(damage, hitType, soundType, originX, direction);
	}

	public void enterIdleState() {
		// Puts the boss into a phase 1 rest of 1.5–3 s, after which updateAiState picks a new
		// wander goal.
		this.phase = 1;
		this.stateTimer = MathUtils.random(1.5f, 3f);
		clearTarget();
	}

	@Override
	protected void pickNewTarget() {
		float offsetX;
		// For stage type 3, the goal lies 150–420 left of the player's camera maximum at a random
		// row height.
		if (MissionManager.getInstance().getCurrentHandler().getStage().getType() == 3) {
			GunnerActor player = BackupPool.getInstance().getPlayer();
			wandering = true;
			offsetX = player.getCameraMaxX() - (MathUtils.random(150, 420) * SCALE_FACTOR);
			targetX = offsetX;
			targetY = MathUtils.random(minTargetY, maxTargetY);
			if (targetY > maxTargetY) {
				targetY = maxTargetY;
			}

			if (targetY < minTargetY) {
				targetY = minTargetY;
			}
		} else {
			GunnerActor player = BackupPool.getInstance().getPlayer();
			wandering = true;
			player.getJumpHeight();
			if (moveCount == 0) {
				// On the first move, a nonzero side from steerNearbyZombies launches the sweep at
				// once. This returns without counting the move or clamping.
				int id = steerNearbyZombies(searchOffsets[1][0], searchOffsets[1][1]);
				if (id != 0) {
					if (frostLevel > 0f) {
						float halfHeight = getHeight() / 2f;
						EffectManager.expIceBreak(getX(), getY() - halfHeight, halfHeight, mZIndex + 1, flippedHorizontal ? -1 : 1, true, 1.5f);
						SoundManager.playSound(61);
					}
					impulseX = 0f;
					sliding = false;
					impulseY = 0f;
					carryX = 0f;
					carryY = 0f;
					frostLevel = 0f;

					phase = 0;
					moving = false;
					actionReady = false;
					actionTimer = 0f;
					setVelocity(0f, 0f);
					if (id == 1) {
						setFlippedHorizontal(true);
					} else {
						setFlippedHorizontal(false);
					}
					startSkill2();
					attackTimer = MathUtils.random(2f, 5f);
					return;
				} else if (getX() > player.getX()) {
					if (player.getX() < player.getCameraMaxX() - (SCALE_FACTOR * 210f)) {
						targetX = player.getX() + (MathUtils.random(150, 210) * SCALE_FACTOR);
					} else {
						targetX = player.getX() - (MathUtils.random(150, 210) * SCALE_FACTOR);
					}
				} else {
					if (player.getX() > player.getCameraMinX() + (SCALE_FACTOR * 210f)) {
						targetX = player.getX() - (MathUtils.random(150, 210) * SCALE_FACTOR);
					} else {
						targetX = player.getX() + (MathUtils.random(150, 210) * SCALE_FACTOR);
					}
				}
				targetY = this.getY() + (MathUtils.random(-45, 45) * SCALE_FACTOR);
			} else {
				// Later moves use the same side rule with a 150–450 distance and a 450 margin, and
				// pick any row height.
				if (getX() > player.getX()) {
					if (player.getX() < player.getCameraMaxX() - (SCALE_FACTOR * 450f)) {
						targetX = player.getX() + (MathUtils.random(150, 450) * SCALE_FACTOR);
					} else {
						targetX = player.getX() - (MathUtils.random(150, 450) * SCALE_FACTOR);
					}
				} else {
					if (player.getX() > player.getCameraMinX() + (SCALE_FACTOR * 450f)) {
						targetX = player.getX() - (MathUtils.random(150, 450) * SCALE_FACTOR);
					} else {
						targetX = player.getX() + (MathUtils.random(150, 450) * SCALE_FACTOR);
					}
				}
				targetY = MathUtils.random(minTargetY, maxTargetY);
			}
			// Every non-sweep path ends with the goal clamped to the camera and row bounds set in
			// reset.
			moveCount++;
			if (targetX > maxTargetX) {
				targetX = maxTargetX;
			}
			if (targetX < minTargetX) {
				targetX = minTargetX;
			}
			if (targetY > maxTargetY) {
				targetY = maxTargetY;
			}
			if (targetY < minTargetY) {
				targetY = minTargetY;
			}
		}
	}
}
