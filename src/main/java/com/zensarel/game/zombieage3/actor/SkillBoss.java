/*
 * Drives a zombie boss that counts down a hold in phase 1 and moves or chases in phase 2, and is
 * put in phase 0 for its strike sequences. Skill casts chain through animation listeners.
 * playSkillCast plays skill_start1 with a SkillCastListener, then skill_start2, then fireSkillShot
 * loops the skill animation whose ShootListener spawns bullets, and ShootEndListener picks what
 * follows. Two callbacks added in reset start either a cast or a run toward the nearest blocker.
 * onManagedUpdate triggers a close-range strike when zombies stay near. Mode 3 missions bound
 * movement to the camera range and skip normal attacks.
 */
package com.zensarel.game.zombieage3.actor;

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

public class SkillBoss extends ZombieBoss {

	/* Skill */
	public static String skillStart1Anim = "skill_start1";
	public static String skillStart2Anim = "skill_start2";

	public static String skillEndAnim = "skill_end";
	public static String skillAnim = "skill";
	public static String skill2Anim = "skill2";

	private boolean moving;
	private float maxX, minX, maxY, minY, nextX, nextY;
	private float skillTimer;
	private boolean targetFound = false, walkStarted = false;

	public SkillBoss(SortingSprite tpr, IEntity pTarget) {
		super(tpr, pTarget);
		// Row 0 is the front scan (reach, half-height) used by pickZombieTarget. Row 1 is the near
		// box for the close-range strike and its trigger. Row 2 holds x, y and range for
		// steerZombiesInRange.
		searchOffsets = new float[][] { { 480 * RGame.SCALE_FACTOR, 30 * RGame.SCALE_FACTOR }, { 210 * RGame.SCALE_FACTOR, 39 * RGame.SCALE_FACTOR },
				{ 720 * RGame.SCALE_FACTOR, 240 * RGame.SCALE_FACTOR, 240 * RGame.SCALE_FACTOR } };
	}

	/**
	 * hitCount counts completed skill loops in the current volley and spawnCount the homing
	 * bullets spawned. ShootListener raises both, and SkillCastListener zeroes them when
	 * skill_start2 begins.
	 */
	int hitCount, spawnCount;

	final void fireSkillShot(final int count, final Array<Integer> indices, final boolean spreadMode, final boolean homing) {
		// When flipped, the boss faces larger x, as updateAiState shows. direction is then +1 and
		// the muzzle sits 100 scaled units to that side; otherwise both are mirrored.
		final int direction = isFlippedHorizontal() ? 1 : -1;
		final float originX = this.getX() + (flippedHorizontal ? 1 : -1) * 100 * RGame.SCALE_FACTOR;
		final float originY = this.getY() - 100 * RGame.SCALE_FACTOR;
		lowerAnim.playRepeat(skillAnim, count);
		lowerAnim.setPlayMode(1);
		upperAnim.playRepeatWith(skillAnim, count,
				new ShootListener(this, homing, originX, originY, direction, 100 * RGame.SCALE_FACTOR, indices, spreadMode));
		upperAnim.setPlayMode(1);
	}

	/**
	 * Starts a cast chain: loops becomes the repeat argument of skill_start2 and count the loop
	 * count of the skill animation. The same indices array is handed to every listener in the
	 * chain.
	 */
	final void playSkillCast(final int loops, final int count, final Array<Integer> indices, final boolean spreadMode, final boolean homing) {
		upperAnim.setFps(upperAnim.getFrameRate());
		lowerAnim.setFps(lowerAnim.getFrameRate());
		lowerAnim.playRepeat(skillStart1Anim, 0);
		upperAnim.playRepeatWith(skillStart1Anim, 0, new SkillCastListener(this, loops, count, indices, spreadMode, homing));
	}

	/**
	 * Picks the blocker with the smallest squared distance, with later entries winning ties. nextY
	 * becomes that blocker's y, and nextX a point 120 to 210 scaled units ahead of the boss. With
	 * no blockers it falls back to startDefaultAttack. onManagedUpdate finishes the approach while
	 * phase is 0 and lastTargetIndex is 5.
	 */
	private void prepareSkillTarget() {
		walkStarted = false;
		targetFound = false;
		Array zombies = ZombiePool.getInstance().getBlockers();
		int count = zombies.size;
		float minDistance = Float.MAX_VALUE;
		float distance;
		float dx, dy;
		for (int i = 0; i < count; i++) {
			dy = ((Actor) zombies.get(i)).getCenterX() - getPosX();
			dx = ((Actor) zombies.get(i)).getCenterY() - getPosY();
			distance = dx * dx + dy * dy;
			if (distance <= minDistance) {
				nextY = ((Actor) zombies.get(i)).getPosY();
				if (isFlippedHorizontal()) {
					nextX = getX() + MathUtils.random(120f * RGame.SCALE_FACTOR, 210f * RGame.SCALE_FACTOR);
				} else {
					nextX = getX() - MathUtils.random(120f * RGame.SCALE_FACTOR, 210f * RGame.SCALE_FACTOR);
				}
				targetFound = true;
				minDistance = distance;
			}
		}
		Logger.info("SBossFatLady::prepareSkill2_3() - ", nextX, nextY, getX(), getY(), isFlippedHorizontal());
		if (!targetFound) {
			startDefaultAttack();
			return;
		}
		bossFlag = false;
		lowerAnim.setDirection(1);
		upperAnim.setDirection(1);
		lowerAnim.setFps(lowerAnim.getFrameRate());
		upperAnim.setFps(upperAnim.getFrameRate());
		clearEntityModifiers();
		setColor(1, 1, 1);
		if (paused) {
			paused = false;
		}
		currentAnim = "run";
		if (this.running) {
			curSpeed = walkSpeed * MathUtils.random(2f, 2.5f);
		} else {
			curSpeed = walkSpeed * MathUtils.random(2f, 2.5f);
		}
		// curSpeed is 2 to 2.5 times walkSpeed and curRatio half of it; for example, walkSpeed 100
		// with factor 2 gives 200 and 100. computeEllipsePoint turns the angle to the point into
		// the x and y values passed to tryTouch.
		curRatio = 0.5f * curSpeed;
		float angle = MathUtils.atan2(nextY - getPosY(), nextX - getPosX());
		float[] speeds = GameData.computeEllipsePoint(angle, curSpeed, curRatio);
		super.tryTouch(speeds[0], speeds[1]);

		lowerAnim.play(currentAnim);
		upperAnim.play(currentAnim);
		Logger.info("SBossBigDaddy::prepareSkill1_3() - mNextX = ", nextX, " mNextY = ", nextY);
	}

	@Override
	protected void updateAiState(float delta) {
		if (Mission.isBikeRacing(missionId) && skillActive) {
			updateMissionFlow(delta);
			return;
		}
		switch (phase) {
		case 0:
			aiActive = false;
			break;
		case 1:
			stateTimer -= delta;
			if (stateTimer <= 0) {
				phase = 2;
				cooldownTimer = MathUtils.random(4f, 6f);
			}
			// setTargetKind runs only when the target changes: -1 when it is lost, 0 for a
			// BackupHero, 1 for anything else.
			if (retargetDue) {
				Actor found = findTarget();
				if (found == null) {
					if (target != null) {
						setTargetKind(-1);
					}
				} else if (target == null || found != target) {
					if (found instanceof BackupHero) {
						setTargetKind(0);
					} else {
						setTargetKind(1);
					}
				}
				target = found;
			}
			if (target != null) {
				if (target.getPosX() - getX() > 0) {
					this.setFlippedHorizontal(true);
				} else {
					this.setFlippedHorizontal(false);
				}
			}
			break;
		case 2:
			if (cooldownTimer > 0) {
				if ((cooldownTimer -= delta) <= 0) {
					if (isEnraged()) {
						stateTimer = MathUtils.random(2.5f, 5f);
					} else {
						stateTimer = MathUtils.random(1.25f, 2.5f);
					}
					stateDuration = stateTimer;
					phase = 1;
					clearTarget();
					return;
				}
			}
			if (retargetDue) {
				Actor found = findTarget();
				if (found == null) {
					if (target != null) {
						setTargetKind(-1);
					}
				} else if (target == null || found != target) {
					if (found instanceof BackupHero) {
						setTargetKind(0);
					} else {
						setTargetKind(1);
					}
				}
				target = found;
			}
			if (target != null) {
				if (this.inAttackRange(target)) {
					if (isEnraged()) {
						stateTimer = MathUtils.random(2.5f, 5f);
					} else {
						stateTimer = MathUtils.random(1.25f, 2.5f);
					}
					stateDuration = stateTimer;
					phase = 1;
					clearTarget();
					return;
				}
				if (target.getPosX() - getX() > 0) {
					this.setFlippedHorizontal(true);
				} else {
					this.setFlippedHorizontal(false);
				}
				attack(target);
			} else {
				clearTarget();
			}
			break;
		}
	}

	@Override
	public void reset(Zombie pZombie, int pStartY) {
		super.reset(pZombie, pStartY);
		callbacks.add(new BossCallback() {

			@Override
			public void trigger(int c) {
				lastTargetIndex = 3;
				Array<Integer> indices = new Array<Integer>();
				// Indices cover every PART_PAIRS row except the last. A new array per trigger
				// gives each chain its own pool of pairs.
				for (int i = 0; i < EffectManager.PART_PAIRS.length - 1; i++) {
					indices.add(i);
				}
				if (1 > MathUtils.random(0, 9)) {
					playSkillCast(MathUtils.random(4, 6), MathUtils.random(2, 4), indices, true, true);
				} else {
					playSkillCast(MathUtils.random(2, 5), MathUtils.random(3, 5), indices, true, false);
				}
			}
		});

		callbacks.add(new BossCallback() {

			@Override
			public void trigger(int c) {
				lastTargetIndex = 5;
				prepareSkillTarget();
			}
		});
		// Mode 3 bounds x to the player's camera range and y to 30 scaled units inside middleY and
		// topY, then picks the first point.
		if (MissionManager.getInstance().getCurrentHandler().getMode() == 3) {
			GunnerActor hero = BackupPool.getInstance().getPlayer();
			maxX = hero.getCameraMaxX();
			minX = hero.getCameraMinX();
			minY = CharacterActor.middleY + 30 * RGame.SCALE_FACTOR;
			maxY = CharacterActor.topY - 30 * RGame.SCALE_FACTOR;
			chooseNextPoint();
		}
		skillTimer = MathUtils.random(1.5f, 3f);
	}

	@Override
	protected void updateMove(float delta) {
		switch (phase) {
		case 0:
			aiActive = false;
			return;
		case 1:
			stateTimer -= delta;
			if (stateTimer <= 0) {
				phase = 2;
				chooseNextPoint();
			}
			if (retargetDue) {
				Actor found = findTarget();
				if (found == null) {
					if (target != null) {
						setTargetKind(-1);
					}
				} else if (target == null || found != target) {
					if (found instanceof BackupHero) {
						setTargetKind(0);
					} else {
						setTargetKind(1);
					}
				}
				target = found;
			}
			if (target != null) {
				if (target.getPosX() - getX() > 0) {
					this.setFlippedHorizontal(true);
				} else {
					this.setFlippedHorizontal(false);
				}
			}
			return;
		default:
			if (moving) {
				if (paused) {
					return;
				}
				float dx = nextX - getPosX();
				float dy = nextY - getPosY();
				if (Math.abs(dx) < 20 * RGame.SCALE_FACTOR && Math.abs(dy) < 20 * RGame.SCALE_FACTOR) {
					stateTimer = MathUtils.random(1.5f, 4.5f);
					moving = false;
					phase = 1;
					clearTarget();
					return;
				}
				float angle = MathUtils.atan2(dy, dx);
				float[] speeds = GameData.computeEllipsePoint(angle, curSpeed, curRatio);
				tryTouch(speeds[0], speeds[1]);
			}
			return;
		}
	}

	@Override
	protected Point pickZombieTarget() {
		Array<Point> result = new Array<Point>();
		if (MissionManager.getInstance().getCurrentHandler().getMode() == 3) {
			int ahead = this.checkLeftBoundary((searchOffsets[0][0] + 60 * RGame.SCALE_FACTOR));
			if (ahead != 0) {
				result.add(new Point(0, ahead));
			}
		} else {
			int front = this.steerNearbyZombies(searchOffsets[0][0], searchOffsets[0][1]);
			if (front != 0) {
				result.add(new Point(0, front));
			}
			float ex = searchOffsets[2][0];
			float ey = searchOffsets[2][1];
			float range = searchOffsets[2][2];
			int scanned = this.steerZombiesInRange(ex, ey, range);
			if (scanned != 0) {
				result.add(new Point(1, scanned));
			}
		}

		int size = result.size;

		if (size > 0) {
			int idx = MathUtils.random(0, size - 1);
			return result.get(idx);
		}
		return null;
	}

	@Override
	protected boolean isSpecialMode() {
		return lastTargetIndex == 5;
	}

	@Override
	public void attack(Actor pTarget) {
		if (MissionManager.getInstance().getCurrentHandler().getMode() == 3) {
			return;
		}
		super.attack(pTarget);
	}

	@Override
	protected void onSpecialAction() {
		super.onSpecialAction();
		phase = 0;
		setVelocity(0, 0);
		Array<Integer> indices = new Array<Integer>();
		for (int i = 0; i < EffectManager.PART_PAIRS.length - 1; i++) {
			indices.add(i);
		}
		playSkillCast(0, MathUtils.random(3, 5), indices, false, false);
	}

	/**
	 * Plays skill2 as a close-range strike. bossFlag lets the hit land at most once, at the first
	 * reported frame of 20 or more, and the animation's end starts a recovery.
	 */
	protected void startSkillTwo() {
		lastTargetIndex = 4;
		bossFlag = false;
		clearEntityModifiers();
		setColor(1, 1, 1);
		if (paused) {
			paused = false;
		}
		lowerAnim.setFps(lowerAnim.getFrameRate());
		upperAnim.setFps(upperAnim.getFrameRate());
		lowerAnim.playRepeat(skill2Anim, 0);
		upperAnim.playRepeatWith(skill2Anim, 0, new AnimationListener() {

			@Override
			public void onStart(final SpriteAnimation pAnim) {

			}

			@Override
			public void onRepeat(final SpriteAnimation pAnim, final int pRepeat) {

			}

			@Override
			public void onFrame(final SpriteAnimation pAnim, final int pFrame) {
				if (!bossFlag && pFrame >= 20) {
					bossFlag = true;
					checkSkillHit();
				}
			}

			@Override
			public void onFinished(final SpriteAnimation pAnim) {
				// Recovery lasts 10 s when actionTimer is above 7.5, else actionTimer plus 2.5 to
				// 5 s; for example, actionTimer 3 gives 5.5 to 8 s.
				if (SkillBoss.this.actionTimer > 7.5f) {
					startRecovery(10f, 1f);
				} else {
					startRecovery(SkillBoss.this.actionTimer + MathUtils.random(2.5f, 5f), 1f);
				}
			}
		});
	}

	/**
	 * Damages each blocker strictly inside a box for middleY*2, pushed in the facing direction.
	 * The box starts at the boss's x, reaches searchOffsets[1][0] plus 60 scaled units on the
	 * facing side, and spans searchOffsets[1][1] above and below y. One of three sounds plays
	 * either way.
	 */
	protected void checkSkillHit() {
		float leftX = getX(), rightX = getX() + searchOffsets[1][0] + 60 * RGame.SCALE_FACTOR;
		if (!isFlippedHorizontal()) {
			leftX = getX() - searchOffsets[1][0] - 60 * RGame.SCALE_FACTOR;
			rightX = getX();
		}
		float bottomY = getY() - searchOffsets[1][1];
		float topY = getY() + searchOffsets[1][1];

		Array blockers = ZombiePool.getInstance().getBlockers();
		int count = blockers.size;
		Actor zombie;
		boolean mJustHit = false;
		float targetX, targetY;
		for (int i = count - 1; i >= 0; i--) {
			zombie = (Actor) blockers.get(i);
			targetX = zombie.getPosX();
			targetY = zombie.getPosY();
			if (targetX > leftX && targetX < rightX && targetY > bottomY && targetY < topY) {
				if (zombie.applyDamage(middleY * 2, 0, 0, 0, isFlippedHorizontal() ? 1 : -1) > 0) {
					if (zombie.isBlocked()) {
						mJustHit = true;
					}
				}
			}
		}
		int rand = MathUtils.random(0, 2);
		if (rand == 0) {
			SoundManager.playSound(18);
		} else if (rand == 1) {
			SoundManager.playSound(56);
		} else if (rand == 2) {
			SoundManager.playSound(57);
		}

		// With debug flags on, a text alert appears above the boss when a damaged zombie is
		// blocked. Vietnamese places it 21 scaled units up instead of 9.
		if (DebugFlags.isEnabled()) {
			if (mJustHit) {
				int code = RGame.getContext().getGameRef().getLanguage().getIndex();
				if (code == MultiLanguageManager.Language.TH.getIndex()) {
					TextAlertPool
							.getInstance()
							.obtainText(2, RES.ingame_msg_miss, getX(),
									getY() - getHeight() - 9 * RGame.SCALE_FACTOR).setColor(1, 1, 1);
				} else if (code == MultiLanguageManager.Language.VI.getIndex()) {
					TextAlertPool
							.getInstance()
							.obtainText(2, RES.ingame_msg_miss, getX(),
									getY() - getHeight() - 21 * RGame.SCALE_FACTOR).setColor(1, 1, 1);
				} else if (code == MultiLanguageManager.Language.RU.getIndex()) {
					TextAlertPool
							.getInstance()
							.obtainText(2, RES.ingame_msg_miss, getX(),
									getY() - getHeight() - 9 * RGame.SCALE_FACTOR).setColor(1, 1, 1);
				} else {
					TextAlertPool
							.getInstance()
							.obtainText(2, RES.ingame_msg_miss, getX(),
									getY() - getHeight() - 9 * RGame.SCALE_FACTOR).setColor(1, 1, 1);
				}
			}
		}
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		if (Mission.isBikeRacing(missionId)) {
			return;
		}
		switch (phase) {
		case 0:
			// This is the run started by prepareSkillTarget. Once the boss passes nextX or nextY
			// along any axis it is moving on, it stops, restores normal speeds and casts, with
			// homing one time in ten.
			if (lastTargetIndex == 5) {
				if (!walkStarted && targetFound) {
					Logger.info("SBossFatLady::onManagedUpdate() - ", velocityX, mX, nextX, velocityY, mY, nextY);
					if ((this.velocityX > 0 && mX >= nextX) || (this.velocityX < 0 && mX <= nextX)
							|| (this.velocityY > 0 && mY >= nextY) || (this.velocityY < 0 && mY <= nextY)) {
						this.setVelocity(0, 0);
						currentAnim = this.running ? "run" : "walk";
						walkStarted = true;
						curSpeed = this.running ? runSpeed : walkSpeed;
						curRatio = this.running ? runRatio : walkRatio;
						Array<Integer> indices = new Array<Integer>();
						for (int i = 0; i < EffectManager.PART_PAIRS.length - 1; i++) {
							indices.add(i);
						}

						if (1 > MathUtils.random(0, 9)) {
							playSkillCast(MathUtils.random(3, 4), MathUtils.random(2, 4), indices, true, true);
						} else {
							playSkillCast(MathUtils.random(2, 3), MathUtils.random(3, 5), indices, true, false);
						}
						return;
					}
					float dx = nextX - getPosX();
					float dy = nextY - getPosY();
					float angle = MathUtils.atan2(dy, dx);
					float[] speeds = GameData.computeEllipsePoint(angle, curSpeed, curRatio);
					Logger.info("SBossBigDaddy::onManagedUpdate() - ", speeds[0], speeds[1], curSpeed, curRatio);
					super.tryTouch(speeds[0], speeds[1]);
				}
			}
			break;
		case 1:
		case 2:
			int dir;
			float[] offsets = searchOffsets[1];
			// skillTimer drains only on frames where zombies are near the front. When it drops
			// below zero, the boss clears its combat timers, enters phase 0, turns to the reported
			// side (1 means flipped) and strikes. It then needs 2 to 5 s of near zombies before
			// the next strike.
			if ((dir = this.steerNearbyZombies(offsets[0], offsets[1])) != 0) {
				skillTimer -= pSecondsElapsed;
				if (skillTimer < 0) {
					if (scaledSize > 0) {
						float height = getHeight();
						height /= 2;
						EffectManager.expIceBreak(getX(), getY() - height, height, mZIndex + 1, flippedHorizontal ? -1 : 1, true, 1.5f);
						SoundManager.playSound(61);
					}

					attackTimer = 0;
					wasHit = false;
					midRange = 0;
					hurtTimer = 0;
					stunTimer = 0;
					scaledSize = 0;
					phase = 0;
					aiActive = false;
					actionReady = false;
					actionTimer = 0;
					setVelocity(0, 0);
					if (dir == 1) {
						setFlippedHorizontal(true);
					} else {
						setFlippedHorizontal(false);
					}
					startSkillTwo();
					skillTimer = MathUtils.random(2f, 5f);
				}
			}
			break;
		}
	}

	@Override
	protected void chooseNextPoint() {

		if (MissionManager.getInstance().getCurrentHandler().getMode() == 3) {
			GunnerActor hero = BackupPool.getInstance().getPlayer();
			moving = true;
			nextX = hero.getCameraMaxX() - MathUtils.random(150, 450) * RGame.SCALE_FACTOR;
			nextY = MathUtils.random(minY, maxY);
			Logger.info("SBossEinstein::getNextPoint() - hero.getStartCamera() = ", hero.getCameraMinX(), " -- hero.getEndCamera() = ",
					hero.getCameraMaxX());
			Logger.info("SBossEinstein::getNextPoint() - mNextX = ", nextX, " -- mNextY = ", nextY);
			if (nextY > maxY)
				nextY = maxY;

			if (nextY < minY)
				nextY = minY;

		} else {
			GunnerActor hero = BackupPool.getInstance().getPlayer();
			moving = true;
			hero.getJumpHeight();
			if (this.getX() > hero.getX()) {
				if (hero.getX() < hero.getCameraMaxX() - 450 * RGame.SCALE_FACTOR) {
					nextX = hero.getX() + MathUtils.random(300, 450) * RGame.SCALE_FACTOR;
					Logger.info("SBossEinstein::getNextPoint() - move right");
				} else {
					nextX = hero.getX() - MathUtils.random(300, 450) * RGame.SCALE_FACTOR;
					Logger.info("SBossEinstein::getNextPoint() - move left");
				}
			} else {
				if (hero.getX() > hero.getCameraMinX() + 450 * RGame.SCALE_FACTOR) {
					nextX = hero.getX() - MathUtils.random(300, 450) * RGame.SCALE_FACTOR;
					Logger.info("SBossEinstein::getNextPoint() - move left");
				} else {
					nextX = hero.getX() + MathUtils.random(300, 450) * RGame.SCALE_FACTOR;
					Logger.info("SBossEinstein::getNextPoint() - move right");
				}
			}
			nextY = MathUtils.random(minY, maxY);
			if (nextX > maxX) {
				nextX = maxX;
			}
			if (nextX < minX) {
				nextX = minX;
			}
			if (nextY > maxY) {
				nextY = maxY;
			}
			if (nextY < minY) {
				nextY = minY;
			}
		}
	}
}
