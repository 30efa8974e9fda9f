/*
 * Runs an AI-driven backup gunner that fights zombies on its own. Each frame, updateAction counts
 * down melee time and decides whether to fire, strike or turn. It then hands off to a guard
 * routine when a guard target is set, or to a defense-zone routine when none is. Both routines
 * pick a destination in jumpHeight/anchorY with an expected travel time in moveDuration, and
 * updateMovement steers toward that point each frame while ghostMode is on. The dangerFlags, ammo
 * and meleeing state is shared by all of these steps. initFromData must run before updates do
 * anything, and die returns the instance to BackupPool three seconds after death.
 */
package com.zensarel.game.zombieage3.actor;

import android.util.SparseArray;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.FrameAnimationEntity;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SpriteCache;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.GunStats;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.gui.HealthBar;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.handler.mission.MissionDefense;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.pool.BloodEffectPool;
import com.zensarel.game.zombieage3.pool.ExplosionPool;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.TextAlertPool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.quest.QuestRules;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;
import com.zensarel.game.zombieage3.sprite.Obstacle;
import com.zensarel.game.zombieage3.sprite.SortingSprite;
import com.zensarel.game.zombieage3.sprite.SimpleSprite;
import com.zensarel.game.zombieage3.utils.EffectManager;
import com.zensarel.game.zombieage3.utils.RES;

import config.DebugFlags;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.modifier.IModifier;

/**
 * Gunner actor whose AI runs only while controlLocked is true, which the constructor sets. Its
 * health is frontPart, shown on ammoBar as a fraction of heroData.getDamage().
 */
public class BackupHero extends GunnerActor {
	/**
	 * Movement flags indexed by the ROLE_ constants. ROLE_GUARD sends the backup back to its
	 * station. In chooseNextPosition, ROLE_FOLLOW moves it right and ROLE_PROTECT moves it left.
	 */
	private boolean[] dangerFlags = new boolean[] { false, false, false };

	/**
	 * Half-width of the inner ellipse around the guard point; a return trip ends once the backup
	 * is inside it. The ellipse's half-height is half this value.
	 */
	private static float guardRange;
	/**
	 * Half-width of the outer ellipse. Leaving it sets ROLE_GUARD, so the gap between guardRange
	 * and wanderRange gives hysteresis between wandering and returning.
	 */
	private static float wanderRange;
	/**
	 * Horizontal offset from the guard target to the spot the backup stands at. It is static, so
	 * the value written by the most recent initFromData applies to every backup.
	 */
	private static float guardOffsetX;

	/**
	 * Values returned by getThreatType for the first zombie found in the box in front of the
	 * backup.
	 */
	public static final int THREAT_NONE = 0;
	public static final int THREAT_ZOMBIE = 1;
	public static final int THREAT_SPECIAL = 2;
	public static final int THREAT_TANK = 3;
	public static final int THREAT_BOSS = 4;

	/**
	 * Indexes into dangerFlags.
	 */
	public static final int ROLE_FOLLOW = 0;
	public static final int ROLE_PROTECT = 1;
	public static final int ROLE_GUARD = 2;

	/**
	 * Bar that shows frontPart / heroData.getDamage(). setPosition, setX and setY keep it centred
	 * barOffsetY above the actor.
	 */
	private HealthBar ammoBar;
	private float barOffsetY;
	/**
	 * Ammo capacity, set to three times the gun's raw fire rate in initFromData. addAmmo adds a
	 * percentage of it.
	 */
	private int maxAmmo2;
	/**
	 * Remaining shots. Each shot decrements it, and reaching 0 makes the fire logic switch to
	 * melee.
	 */
	private int ammo;
	/**
	 * Accumulates frame time so the AI routines decide only once per 0.25 s tick.
	 */
	private float moveTimer;
	/**
	 * While positive, the backup stays in or switches to melee. updateAction counts it down.
	 */
	private float meleeCooldown;
	/**
	 * Counts AI ticks spent standing still, so the backup wanders after a random number of ticks.
	 * fire, attack and any non-zero requestMove reset it.
	 */
	private int idleCounter;
	/**
	 * When non-null, updateAction runs updateGuardAi around this actor; otherwise it runs
	 * updateIdleAi.
	 */
	private Actor guardTarget;
	/**
	 * True while in melee. It blocks repositioning and turning toward targets.
	 */
	private boolean meleeing;
	/**
	 * Read by the guard AI: a non-zero value gives a 50% chance per tick to step aside, left when
	 * it is 1 and right otherwise. It is cleared after use.
	 */
	private int chosenSide;
	/**
	 * Seconds spent on the current move versus the expected travel time. updateMovement replans
	 * once progress passes 1.5 times the duration.
	 */
	private float moveProgress, moveDuration;
	private boolean released, knockedBack;

	/**
	 * getCharId returns this value when it is non-negative. As an int field it starts at 0, so the
	 * override applies until it is set to a negative value.
	 */
	public int layerOverride;

	/**
	 * The bar is attached to the sorting sprite's parent and also added as a child. It is locked,
	 * and it is repositioned by hand in the position setters.
	 */
	public BackupHero(SortingSprite pSortingSprite, IEntity pEntity) {
		super(pSortingSprite, pEntity);
		setPaused(false);

		ammoBar = new HealthBar(RGame.vbo);
		ammoBar.attachTo(pSortingSprite.getParentEntity());
		ammoBar.setLocked(true);
		attachChild(ammoBar);

		// Marks the actor as AI-driven: updateAction skips all decisions while this is false, and
		// updateMovement uses a different arrival test.
		controlLocked = true;
	}

	/**
	 * Defense-mode AI used when there is no guard target. It keeps the backup within reach of the
	 * right end of MissionDefense.defenseZoneWidth. ROLE_GUARD is raised when the backup is 400
	 * scaled units or more from that end and cleared inside 200. With scale 1 and zone width 2000,
	 * X = 1500 raises the flag, and the return trip ends once X passes 1800.
	 */
	private void updateIdleAi(float dt) {
		moveTimer += dt;
		if (moveTimer > 0.25f) {
			moveTimer = 0;

			// While returning: under state 4 the backup heads to speedX/speedY. Otherwise, unless
			// a move is already running, it either stops near the zone end or picks the zone
			// target again.
			if (dangerFlags[ROLE_GUARD]) {
				if (getState2() == 4) {
					ghostMode = true;
					// jumpHeight/anchorY serve as the move target's X and Y throughout this class.
					jumpHeight = speedX;
					anchorY = speedY;
				} else if (!ghostMode) {
					if (MissionDefense.defenseZoneWidth - getX() < RGame.SCALE_FACTOR * 200) {
						dangerFlags[ROLE_GUARD] = false;
						if (bodyAnim.getCurrentName().equals("idle")) {
							setVelocity(0, 0);
						} else {
							stopMoving();
						}
					} else {
						chooseNextPosition();
					}
				}
			} else {
				if (getState2() == 4) {
					ghostMode = true;
					jumpHeight = speedX;
					anchorY = speedY;
				} else {
					// When nothing is in range ahead and the backup is free, it drifts vertically
					// toward the nearest visible zombie's row so that later shots line up.
					// Otherwise it halts.
					if (!isThreatened()) {
						if (!busy && !meleeing) {
							Zombie barrier = findNearestBarrier();
							if (barrier != null) {
								if (state != 4) {
									float dy = barrier.getY() - mY;
									float velocityX2 = 0;
									// X velocity is 0, so only the row changes. The speed is
									// midRange, with the sign pointing toward the zombie's Y.
									float velocityY2 = (dy > 0 ? 1 : -1) * CharacterActor.midRange;
									requestMove(velocityX2, velocityY2);
								}
							} else {
								if (!legAnim.getCurrentName().equals("idle")) {
									stopMoving();
								}
								setVelocity(0, 0);
							}
						}
					} else {
						// Under a threat the backup stands still to shoot, unless it is in state
						// 4.
						if (state != 4) {
							if (!legAnim.getCurrentName().equals("idle")) {
								stopMoving();
							}
							setVelocity(0, 0);
						}
					}

					// Checked every tick, so being pushed or wandering too far from the zone end
					// starts a return on the next tick.
					if (!(MissionDefense.defenseZoneWidth - getX() < RGame.SCALE_FACTOR * 400)) {
						dangerFlags[ROLE_GUARD] = true;
					} else {
						if (velocityX == 0 && velocityY == 0) {
							idleCounter++;
							// The threshold is re-rolled each tick, so the wait varies. Even after
							// the threshold, only half the ticks lead to a new position.
							if (idleCounter > MathUtils.random(6, 12)) {
								idleCounter = 0;
								if (MathUtils.randomBoolean()) {
									chooseNextPosition();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Guard AI run when guardTarget is set. In return mode (ROLE_GUARD) it heads back until inside
	 * the guardRange ellipse. Otherwise it engages the zombie nearest the guard target, keeping a
	 * range band that depends on the gun. It sets ROLE_GUARD when it strays outside the
	 * wanderRange ellipse, and while idle it may switch to melee, back away from a threat or
	 * wander.
	 */
	private void updateGuardAi(float dt) {
		moveTimer += dt;
		if (moveTimer > 0.25f) {
			moveTimer = 0;
			if (dangerFlags[ROLE_GUARD]) {
				if (getState2() == 4) {
					ghostMode = true;
					jumpHeight = speedX;
					anchorY = speedY;
				} else if (!ghostMode) {
					// The station point is the guard target's position plus guardOffsetX, plus
					// another 60 scaled units when the target is a Survivor.
					float dx = guardTarget.getPositionX() + guardOffsetX - getX();
					if (guardTarget instanceof Survivor) {
						dx += RGame.SCALE_FACTOR * 60;
					}
					float dy = guardTarget.getPositionY() - getY();
					float x = guardRange;
					// inside the ellipse around the guarded actor
					if (dx * dx / (x * x) + dy * dy * 4 / (x * x) < 1) {
						dangerFlags[ROLE_GUARD] = false;
						if (bodyAnim.getCurrentName().equals("idle")) {
							setVelocity(0, 0);
						} else {
							stopMoving();
						}
						Logger.info("SBackup::actToProtectClient() - SAVE!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					} else {
						chooseNextPosition();
					}
				}
			} else {
				if (getState2() == 4) {
					ghostMode = true;
					jumpHeight = speedX;
					anchorY = speedY;
				} else {
					// Engagement runs only when nothing is already in range ahead and the backup
					// is neither busy nor in melee.
					if (!isThreatened() && !busy && !meleeing) {
						Zombie zombie = findGuardThreat();
						if (zombie != null) {
							if (state != 4) {
								// In range, the backup turns toward the zombie (flipped means it
								// faces right), stops, and ends any scripted move. Out of range,
								// it moves to a new X on the zombie's row.
								if (isInAttackRange(zombie)) {
									if (!meleeing) {
										if (zombie.getPositionX() - mX > 0) {
											setFlippedHorizontal(true);
											Logger.info("SBackup::actToProtectClient() setFlippedHorizontal(true) 3");
										} else {
											setFlippedHorizontal(false);
											Logger.info("SBackup::actToProtectClient() setFlippedHorizontal(false) 4");
										}

										if (!legAnim.getCurrentName().equals("idle")) {
											stopMoving();
										}
										setVelocity(0, 0);
										if (ghostMode) {
											ghostMode = false;
										}
									}
								} else {

									float dx;
									// In melee mode, a gap under 100 scaled units needs no
									// horizontal step. Otherwise the backup closes 20–40% of the
									// gap, so a gap of 500 gives a step of 100–200.
									if (mode == 1) {
										dx = zombie.getX() - mX;
										if (Math.abs(dx) < RGame.SCALE_FACTOR * 100) {
											dx = 0;
										} else {
											if (dx > 0) {
												dx = MathUtils.random(0.2f * dx, 0.4f * dx);
											} else if (dx < 0) {
												dx = MathUtils.random(0.2f * dx, 0.4f * dx);
											}
										}
									} else {
										dx = zombie.getX() - mX;
										// For these gun types the preferred band is 100–300 scaled
										// units. Closer than 100, the backup backs off 100–200.
										// Inside the band it holds its X. Beyond 300 it closes
										// 2.5–10% of the gap. In the negative case the bounds are
										// swapped so that the lower bound stays first.
										if (gun.hasType(4)
												|| gun.hasType(13)
												|| gun.hasType(8)
												|| gun.hasType(9)
												|| gun.hasType(12)
												|| gun.hasType(15)
												|| gun.hasType(16)) {
											if (Math.abs(dx) < RGame.SCALE_FACTOR * 100) {
												if (dx > 0) {
													dx -= MathUtils.random(100, 200) * RGame.SCALE_FACTOR;
												} else {
													dx += MathUtils.random(100, 200) * RGame.SCALE_FACTOR;
												}
											} else if (Math.abs(dx) < RGame.SCALE_FACTOR * 300) {
												dx = 0;
											} else {
												if (dx > 0) {
													dx = MathUtils.random(0.025f * dx, 0.1f * dx);
												} else if (dx < 0) {
													dx = MathUtils.random(0.1f * dx, 0.025f * dx);
												}
											}
										} else if (gun.getTypeId() == 11) {
											if (Math.abs(dx) < RGame.SCALE_FACTOR * 250) {
												if (dx > 0) {
													dx -= MathUtils.random(250, 500) * RGame.SCALE_FACTOR;
												} else {
													dx += MathUtils.random(250, 500) * RGame.SCALE_FACTOR;
												}
											} else if (Math.abs(dx) < RGame.SCALE_FACTOR * 500) {
												dx = 0;
											} else {
												if (dx > 0) {
													dx = MathUtils.random(0.025f * dx, 0.1f * dx);
												} else if (dx < 0) {
													dx = MathUtils.random(0.1f * dx, 0.025f * dx);
												}
											}
										} else {
											if (Math.abs(dx) < RGame.SCALE_FACTOR * 50) {
												if (dx > 0) {
													dx -= MathUtils.random(50, 100) * RGame.SCALE_FACTOR;
												} else {
													dx += MathUtils.random(50, 100) * RGame.SCALE_FACTOR;
												}
											} else if (Math.abs(dx) < RGame.SCALE_FACTOR * 150) {
												dx = 0;
											} else {
												if (dx > 0) {
													dx = MathUtils.random(0.1f * dx, 0.25f * dx);
												} else if (dx < 0) {
													dx = MathUtils.random(0.25f * dx, 0.1f * dx);
												}
											}
										}
									}
									// moveTo2 clamps the target to the camera and the walkable
									// rows and computes the travel time.
									moveTo2(getX() + dx, zombie.getY());
								}
							}
						} else {
							if (!legAnim.getCurrentName().equals("idle")) {
								stopMoving();
							}
							setVelocity(0, 0);
						}
					}
					// Runs after the engagement step on every non-state-4 tick. With wanderRange
					// 500, the offset (450, 150) gives 0.81 + 0.36 > 1, so the backup starts a
					// return.
					float dx = guardTarget.getPositionX() + guardOffsetX - getX();
					if (guardTarget instanceof Survivor) {
						dx += RGame.SCALE_FACTOR * 60;
					}
					float dy = guardTarget.getPositionY() - getY();
					float x = wanderRange;
					if (!(dx * dx / (x * x) + dy * dy * 4 / (x * x) < 1)) {
						dangerFlags[ROLE_GUARD] = true;
					} else if (velocityX == 0 && velocityY == 0) {
						idleCounter++;
						// Reactions to a zombie in the box in front, checked only in gun mode. A
						// boss always triggers melee. A tank always triggers melee, and an
						// ordinary zombie does half the time. A special zombie, or the other half
						// of ordinary ones, makes the backup step away from the side it faces.
						if (mode == 0) {
							int threatType = getThreatType();
							if (threatType != THREAT_NONE) {
								if (threatType == THREAT_BOSS) {
									Logger.info("SBackup::actToProtectClient() - dracula come 2 closed = > melee time!!!");
									meleeCooldown = MathUtils.random(3f, 6f);
									Logger.info("SBackup::switchMelee() - 5");
									switchToMelee();
									idleCounter = 0;
								} else if (threatType == THREAT_TANK || (threatType == THREAT_ZOMBIE && MathUtils.randomBoolean())) {
									Logger.info("SBackup::actToProtectClient() - zombie come 2 closed = > melee time!!!");
									meleeCooldown = MathUtils.random(3f, 6f);
									Logger.info("SBackup::switchMelee() - 5");
									switchToMelee();
									idleCounter = 0;
								} else {
									Logger.info("SBackup::actToProtectClient() - zombie come 2 closed = > backward shooting!!!");
									if (isFlippedHorizontal()) {
										dangerFlags[ROLE_PROTECT] = true;
									} else {
										dangerFlags[ROLE_FOLLOW] = true;
									}
									chooseNextPosition();
									idleCounter = 0;
								}
							}
						}
						// A non-zero chosenSide gets a 50% chance per idle tick to send the backup
						// aside.
						boolean b = chosenSide != 0;
						b &= MathUtils.randomBoolean();
						if (b) {
							Logger.info("SBackup::actToProtectClient() - I've been choosen!!!");
							if (chosenSide == 1) {
								dangerFlags[ROLE_PROTECT] = true;
							} else {
								dangerFlags[ROLE_FOLLOW] = true;
							}
							chooseNextPosition();
							idleCounter = 0;
							chosenSide = 0;
						}
						// Fallback wander after a randomly chosen 8–16 still ticks.
						if (idleCounter > MathUtils.random(8, 16)) {
							idleCounter = 0;
							chooseNextPosition();
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the next destination in jumpHeight/anchorY and its expected travel time in
	 * moveDuration. It turns on ghostMode, except in the random turn-in-place branch. It reads
	 * guardTarget, dangerFlags and state, so callers must set those first.
	 */
	private void chooseNextPosition() {
		ghostMode = true;
		moveProgress = 0;
		moveDuration = 0;
		// State 4 goes straight to speedX/speedY with no camera or row clamp.
		if (state == 4) {
			jumpHeight = speedX;
			anchorY = speedY;
			float dx = jumpHeight - getPositionX();
			float dy = anchorY - getPositionY();
			// The two components are the per-axis speeds toward the target along its angle.
			// Duration is distance divided by the X speed, so dx = 300 at 150 per second gives 2
			// s. When dx is 0 the X speed gives no usable ratio, so Y is used instead.
			float[] solution = GameData.computeEllipsePoint(MathUtils.atan2(dy, dx), CharacterActor.nearRange, CharacterActor.midRange);
			if (dx != 0) {
				moveDuration = Math.abs(dx / solution[0]);
			} else {
				moveDuration = Math.abs(dy / solution[1]);
			}
			Logger.info("SBackup::findNextPosition() 2 - mNextPosX = ", jumpHeight, " - mNextPosY = ", anchorY);
		} else {
			if (guardTarget != null) {
				// Return mode: X goes to the station point. Outside the wander ellipse Y is kept,
				// so the backup first closes horizontally. Inside it, Y lands 30–90 scaled units
				// above or below the guard target, on the side the backup is already on.
				if (dangerFlags[ROLE_GUARD]) {
					Logger.info("SBackup::findNextPosition() - client could be in danger! move to protect him now!!!");
					float guardX = guardTarget.getPositionX();
					float guardY = guardTarget.getPositionY();
					float sx = getX();
					float sy = getY();
					float dx = guardOffsetX + guardX - sx;
					if (guardTarget instanceof Survivor) {
						dx += RGame.SCALE_FACTOR * 60;
					}
					float dy = guardY - sy;
					float x = wanderRange;
					boolean inArea = dx * dx / (x * x) + dy * dy * 4 / (x * x) < 1;
					jumpHeight = guardX + guardOffsetX;
					if (guardTarget instanceof Survivor) {
						jumpHeight += RGame.SCALE_FACTOR * 60;
					}
					if (!inArea) {
						anchorY = sy;
					} else {
						if (sy > guardY) {
							anchorY = guardY + MathUtils.random(30, 90) * RGame.SCALE_FACTOR;
						} else {
							anchorY = guardY - MathUtils.random(30, 90) * RGame.SCALE_FACTOR;
						}
					}
					Logger.info("SBackup::findNextPosition() 6 - mNextPosX = ", jumpHeight, " - mNextPosY = ",
							anchorY);
				} else {
					// ROLE_FOLLOW steps right by 60–120. If that passes the camera's right limit,
					// the backup instead dashes 300–450 left and 90–150 toward centerY, and raises
					// ROLE_GUARD so it comes back afterward.
					if (dangerFlags[ROLE_FOLLOW]) {
						Logger.info("SBackup::findNextPosition() - Danger left --> Move right");
						jumpHeight = getX() + MathUtils.random(60, 120) * RGame.SCALE_FACTOR;
						float maxX = BackupPool.getInstance().getPlayer().getCameraMaxX() - OBSTACLE_GAP;
						if (jumpHeight > maxX) {
							Logger.info("SBackup::findNextPosition() - Danger left but end of camera --> Move fast to left");
							jumpHeight = getX() - MathUtils.random(300, 450) * RGame.SCALE_FACTOR;
							if (getY() > CharacterActor.centerY) {
								anchorY = getY() - MathUtils.random(90, 150) * RGame.SCALE_FACTOR;
							} else {
								anchorY = getY() + MathUtils.random(90, 150) * RGame.SCALE_FACTOR;
							}
							dangerFlags[ROLE_GUARD] = true;
						} else {
							anchorY = getY();
						}
					} else if (dangerFlags[ROLE_PROTECT]) {
						// Mirror of the branch above: ROLE_PROTECT steps left, and at the camera's
						// left limit it dashes right.
						Logger.info("SBackup::findNextPosition() - Danger right --> Move left");
						jumpHeight = getX() - MathUtils.random(60, 120) * RGame.SCALE_FACTOR;
						float minX = BackupPool.getInstance().getPlayer().getCameraMinX() + OBSTACLE_GAP;
						if (jumpHeight < minX) {
							Logger.info("SBackup::findNextPosition() - Danger right but start of camera --> Move fast to right");
							jumpHeight = getX() + MathUtils.random(300, 450) * RGame.SCALE_FACTOR;
							if (getY() > CharacterActor.centerY) {
								anchorY = getY() - MathUtils.random(90, 150) * RGame.SCALE_FACTOR;
							} else {
								anchorY = getY() + MathUtils.random(90, 150) * RGame.SCALE_FACTOR;
							}
							dangerFlags[ROLE_GUARD] = true;
						} else {
							anchorY = getY();
						}
					} else {
						// With no flag set, half the time the backup only turns at random and
						// stays put. This returns before the clamps and before moveDuration is
						// set, which leaves it at 0.
						if (!MathUtils.randomBoolean()) {
							ghostMode = false;
							Logger.info("SBackup::setFlippedHorizontal() - 5");
							setFlippedHorizontal(MathUtils.randomBoolean());
							return;
						}
						float guardX = guardTarget.getPositionX();
						guardX += guardOffsetX;
						if (guardTarget instanceof Survivor) {
							guardX += RGame.SCALE_FACTOR * 60;
						}
						// Wandering is biased toward the station: up to 240 rightward when the
						// station is to the right, otherwise ±120. The vertical jitter is ±60.
						if (guardX > getX()) {
							jumpHeight = getX() + MathUtils.random(0, 240) * RGame.SCALE_FACTOR;
						} else {
							jumpHeight = getX() + MathUtils.random(-120, 120) * RGame.SCALE_FACTOR;
						}
						anchorY = getY() + MathUtils.random(-60, 60) * RGame.SCALE_FACTOR;
					}
				}
				// Keeps the destination between the middleY and topY rows.
				if (anchorY < CharacterActor.middleY) {
					anchorY = CharacterActor.middleY;
				} else if (anchorY > CharacterActor.topY) {
					anchorY = CharacterActor.topY;
				}
				// aimX and maxX are reused here as the X limits of the visible area, inset by half
				// the actor's width, and the destination is clamped into them.
				GunnerActor player = BackupPool.getInstance().getPlayer();
				aimX = player.getCameraMinX() + getWidth() * 0.5f;
				maxX = player.getCameraMaxX() - getWidth() * 0.5f;
				if (jumpHeight > maxX) {
					jumpHeight = maxX;
				} else if (jumpHeight < aimX) {
					jumpHeight = aimX;
				}
				float dx = jumpHeight - getPositionX();
				float dy = anchorY - getPositionY();
				float[] solution = GameData.computeEllipsePoint(MathUtils.atan2(dy, dx), CharacterActor.nearRange, CharacterActor.midRange);
				if (dx != 0) {
					moveDuration = Math.abs(dx / solution[0]);
				} else {
					moveDuration = Math.abs(dy / solution[1]);
				}
				Logger.info("SBackup::findNextPosition() 3 - mNextPosX = ", jumpHeight, " - mNextPosY = ", anchorY);
			} else {
				jumpHeight = MissionDefense.defenseZoneWidth - RGame.SCALE_FACTOR * 105;
				anchorY = getY() + MathUtils.random(-90, 90) * RGame.SCALE_FACTOR;
				if (anchorY < CharacterActor.middleY) {
					anchorY = CharacterActor.middleY + MathUtils.random(0, 30) * RGame.SCALE_FACTOR;
				} else if (anchorY > CharacterActor.topY) {
					anchorY = CharacterActor.topY - MathUtils.random(0, 30) * RGame.SCALE_FACTOR;
				}
				Logger.info("SBackup::findNextPosition() 4 - mNextPosX = ", jumpHeight, " - mNextPosY = ", anchorY);
			}
		}
	}

	/**
	 * Public move request that uses the same row clamp, camera clamp and duration calculation as
	 * chooseNextPosition, but with an explicit destination.
	 */
	public void moveTo2(float pX, float pY) {
		ghostMode = true;
		moveProgress = 0;
		moveDuration = 0;
		jumpHeight = pX;
		anchorY = pY;
		if (pY < CharacterActor.middleY) {
			anchorY = CharacterActor.middleY;
		} else if (pY > CharacterActor.topY) {
			anchorY = CharacterActor.topY;
		}
		GunnerActor player = BackupPool.getInstance().getPlayer();
		aimX = player.getCameraMinX() + getWidth() * 0.5f;
		maxX = player.getCameraMaxX() - getWidth() * 0.5f;
		if (jumpHeight > maxX) {
			jumpHeight = maxX;
		} else if (jumpHeight < aimX) {
			jumpHeight = aimX;
		}
		float dx = jumpHeight - getPositionX();
		float dy = anchorY - getPositionY();
		float[] solution = GameData.computeEllipsePoint(MathUtils.atan2(dy, dx), CharacterActor.nearRange, CharacterActor.midRange);
		if (dx != 0) {
			moveDuration = Math.abs(dx / solution[0]);
		} else {
			moveDuration = Math.abs(dy / solution[1]);
		}
		Logger.info("SBackup::findNextPosition() 1 - mNextPosX = ", jumpHeight, " - mNextPosY = ", anchorY);
	}

	/**
	 * Checks whether a zombie can be hit. The horizontal distance must lie between a minimum and
	 * the range, and the vertical offset must be within heroData.getAimSpeed().
	 */
	private boolean isInAttackRange(Zombie zombie) {
		if (!zombie.isActive()) {
			return false;
		}
		float distanceX = Math.abs(mX - zombie.getX());
		float range = attackRange;
		// Melee, and gun type 5 in gun mode, add three quarters of the zombie's body width to the
		// reach. With attackRange 200 and a body width of 80, the reach becomes 260.
		if (mode == 1 || mode == 0 && gun.getTypeId() == 5) {
			range = attackRange + zombie.getBodyWidth() * 0.75f;
		}
		int typeId = gun.getTypeId();
		// For zombies of size type 1, every gun type outside this list uses
		// heroData.getRecoilSpeed() as the reach, replacing the values above.
		if (typeId != 12 && typeId != 8 && typeId != 11 && typeId != 9 && typeId != 7 && zombie.getSizeType() == 1) {
			range = heroData.getRecoilSpeed();
		}
		// Type 11 in gun mode cannot hit anything closer than 150 scaled units.
		float minRange = gun.getTypeId() == 11 && mode == 0 ? RGame.SCALE_FACTOR * 150 : 0;
		if (distanceX >= minRange && distanceX <= range) {
			float maxY = zombie.getY() + heroData.getAimSpeed();
			float minY = zombie.getY() - heroData.getAimSpeed();
			if (!(mY > maxY) && !(mY < minY)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Scales the shared distances by RGame.SCALE_FACTOR; at 1.5 they become 390, 750 and 270. It
	 * must run before any backup moves, since the ellipse tests divide by these values.
	 */
	public static void initStatics() {
		float scale = RGame.SCALE_FACTOR;
		guardRange = 260 * scale;
		wanderRange = 500 * scale;
		guardOffsetX = scale * 180;
	}

	@Override
	public void setState(int pState) {
		super.setState(pState);
		// Under AI control, entering state 4 cancels every movement flag and any current motion.
		// setSpeed depends on this before it picks the state-4 target.
		if (controlLocked && state == 4) {
			for (int i = 0; i < dangerFlags.length; i++) {
				dangerFlags[i] = false;
			}
			setVelocity(0, 0);
			stopMoving();
		}
	}

	@Override
	public void setControlLocked(boolean pValue) {
		super.setControlLocked(pValue);
		if (controlLocked) {
			// Taking control starts in return mode, so the first AI tick sends the backup to its
			// station.
			dangerFlags[ROLE_GUARD] = true;
		}
		// For spawn type 3, a destination is picked immediately instead of waiting for the first
		// AI tick.
		if (MissionManager.getInstance().getCurrentHandler().getSpawnType() == 3) {
			chooseNextPosition();
		}
	}

	@Override
	public void fire() {
		super.fire();
		// Shooting counts as activity, so the idle-wander countdown restarts.
		idleCounter = 0;
	}

	/**
	 * Applies the damage banked in comboCount to frontPart in one step and clears the bank.
	 * Reaching 0 plays the death puffs and calls die with the stored attacker. Otherwise a hit
	 * burst is played. God mode keeps at least 1.
	 */
	@Override
	protected void applyPendingFire() {
		int pending = comboCount;
		if (pending > 0) {
			frontPart.add(-pending);
			if (DebugFlags.isGodMode() && frontPart.get() <= 0) {
				frontPart.set(1);
			}
			comboCount = 0;
			if (frontPart.get() <= 0) {
				frontPart.set(0);
				float offsetY = getHeight() * 2 / 3;
				EffectManager.spawnPuffsFourth(mX + MathUtils.random(-10, 10) * RGame.SCALE_FACTOR, mY - offsetY,
						offsetY, mZIndex + 5, facingRight ? 1 : -1);
				die(attackerId);
			} else {
				float offsetY = MathUtils.random(65, 80) * RGame.SCALE_FACTOR;
				EffectManager.spawnBurst(mX, mY - offsetY, offsetY, mZIndex + 5, deathSoundIndex);
			}
			// Refreshed on every applied hit, so the bar follows frontPart.
			ammoBar.setRatios(0, frontPart.get() * 1.0f / heroData.getDamage());
		}
	}

	/**
	 * Adds a percentage of capacity using integer maths, capped at full. With maxAmmo2 90 and
	 * amount 25, 2250 / 100 = 22 shots are added.
	 */
	public void addAmmo(int amount) {
		ammo += amount * maxAmmo2 / 100;
		if (ammo > maxAmmo2) {
			ammo = maxAmmo2;
		}
	}

	/**
	 * Returns 1 when the obstacle's centre lies on the side the backup faces (right when flipped,
	 * left otherwise), within heroData.getRecoilSpeed(), and when the backup's Y is strictly
	 * inside the hit box rows rect[2]..rect[3]. Otherwise it returns 0.
	 */
	public int checkObstacleSide(Obstacle obstacle) {
		int scaleX = isFlippedHorizontal() ? -1 : 1;
		float dx = (mX - obstacle.getCenterX()) * scaleX;
		if (dx >= 0 && dx <= heroData.getRecoilSpeed()) {
			float[] rect = obstacle.getHitBox();
			if (getY() > rect[2] && getY() < rect[3]) {
				return 1;
			}
		}
		return 0;
	}

	@Override
	public void attack() {
		super.attack();
		// Melee swings also count as activity for the idle countdown.
		idleCounter = 0;
	}

	/**
	 * Finds the nearest active, visible zombie. Y is weighted by 0.25 in the squared distance, so
	 * (100, 100) scores 10000 + 2500 = 12500. Infected zombies are skipped when in gun mode with
	 * gun id 13. It returns null when nothing qualifies.
	 */
	public Zombie findNearestBarrier() {
		SparseArray<Zombie> zombies = ZombiePool.getInstance().getZombies();
		Zombie target = null;
		float minDistance = Integer.MAX_VALUE;
		for (int i = 0; i < zombies.size(); i++) {
			Zombie zombie = zombies.valueAt(i);
			if (zombie.isActive()) {
				if (!zombie.isHidden()) {
					if (mode != 0 || gun.getId() != 13 || !zombie.isInfected()) {
						float dx = getX() - zombie.getPositionX();
						float dy = getY() - zombie.getPositionY();
						float distance = dx * dx + dy * dy * 0.5f * 0.5f;
						if (distance < minDistance) {
							target = zombie;
							minDistance = distance;
						}
					}
				}
			}
		}
		Logger.info("SBackup::findBarrieThreat() pTarget = ", target);
		return target;
	}

	@Override
	public boolean requestMove(float velocityX2, float velocityY2) {
		if (velocityX2 != 0 || velocityY2 != 0) {
			// Only a real motion request resets the idle count; a (0, 0) request leaves it alone.
			idleCounter = 0;
		}
		return super.requestMove(velocityX2, velocityY2);
	}

	/**
	 * Spends one shot and returns what remains, floored at 0. With the infinite-ammo debug flag
	 * the floor is 1, so the backup never runs dry.
	 */
	@Override
	protected int getAttackRange2() {
		ammo--;
		if (DebugFlags.isInfiniteAmmo()) {
			if (ammo < 1) {
				ammo = 1;
			}
		}
		if (ammo < 0) {
			ammo = 0;
		}
		return ammo;
	}

	@Override
	public void stopMoving() {
		super.stopMoving();
	}

	/**
	 * Picks the zombie that most threatens the guard target. A draining DraculaBoss is returned at
	 * once. A ZombieBoss in special mode is skipped. Otherwise the nearest within 150 scaled units
	 * vertically wins, using dx² + 4dy², so (100, 50) scores 20000. It returns null without a
	 * living guard target.
	 */
	public Zombie findGuardThreat() {
		if (guardTarget == null || guardTarget.isDead()) {
			return null;
		}
		Array<Zombie> zombies = ZombiePool.getInstance().getWalkingZombies();
		int size = zombies.size;
		float maxDistanceY = RGame.SCALE_FACTOR * 150;
		float minDistance = Integer.MAX_VALUE;
		Zombie result = null;
		for (int i = 0; i < size; i++) {
			Zombie zombie = zombies.get(i);
			if (mode != 0 || gun.getId() != 13 || !zombie.isInfected()) {
				if (zombie instanceof DraculaBoss && ((DraculaBoss) zombie).isSucking()) {
					return zombie;
				}
				if (zombie instanceof ZombieBoss && ((ZombieBoss) zombie).isSpecialMode()) {
					Logger.info("SBackup::findTHeroThread() - boss is casting skill, di tim dua khac di!!!!!");
				} else {
					float dx = guardTarget.getPositionX() - zombie.getPositionX();
					float dy = guardTarget.getPositionY() - zombie.getPositionY();
					float r = dx * dx + dy * dy * 4;
					if (Math.abs(dy) < maxDistanceY && r < minDistance) {
						result = zombie;
						minDistance = r;
					}
				}
			}
		}
		return result;
	}

	@Override
	protected void die(final int pAttackerID) {
		Logger.info("SBackup::getKilled()");
		bodySprite.setVisible(false);
		flashSprite.setVisible(false);
		shadowSprite.setVisible(false);
		flashSprite2.setVisible(false);
		ammoBar.setAutoHide(false);
		setVelocity(0, 0);
		setState(3);
		sprites.get(indexOfSprite("hand12")).active = false;

		// Resets each layer's fps to its base frame rate, so a previous speed scale does not
		// affect the death animation.
		bodyAnim.setFps(bodyAnim.getFrameRate());
		legAnim.setFps(legAnim.getFrameRate());
		armAnim.setFps(armAnim.getFrameRate());
		gunAnim.setFps(gunAnim.getFrameRate());

		String animCode = (pAttackerID != 0) ? "dead2" : "dead1";
		bodyAnim.playLoopingWith(animCode, true, 0,
				new LayeredAnimatedSprite.AnimationListener() {

					@Override
					public void onStart(LayeredAnimatedSprite.SpriteAnimation animation) {

					}

					@Override
					public void onRepeat(LayeredAnimatedSprite.SpriteAnimation animation, int pRepeatCount) {
					}

					@Override
					public void onFrame(LayeredAnimatedSprite.SpriteAnimation animation, int pFrameIndex) {
					}

					@Override
					public void onFinished(LayeredAnimatedSprite.SpriteAnimation animation) {
						if (facingRight) {
							BloodEffectPool.getInstance().spawnBloodDrop(getX() + RGame.SCALE_FACTOR * 60, getY(), 1, 4);
						} else {
							BloodEffectPool.getInstance().spawnBloodDrop(getX() - RGame.SCALE_FACTOR * 60, getY(), 1, 4);
						}
					}
				});
		legAnim.playLoopingRepeat(animCode, true, 0);
		armAnim.playLoopingRepeat(animCode, true, 0);
		gunAnim.playLoopingRepeat(animCode, true, 0);
		registerEntityModifier(new DelayModifier(3f, new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				BackupPool.getInstance().free(BackupHero.this);
			}
		}));
	}

	/**
	 * Among moving zombies that pass the same infected filter and isInAttackRange, returns the one
	 * with the smallest horizontal distance, or null.
	 */
	public Zombie findNearestZombieInRange() {
		Array<Zombie> zombies = ZombiePool.getInstance().getMovingZombies();
		int size = zombies.size;
		float value = Integer.MAX_VALUE;
		Zombie result = null;
		for (int i = 0; i < size; i++) {
			Zombie zombie = zombies.get(i);
			if (mode != 0 || gun.getId() != 13 || !zombie.isInfected()) {
				if (isInAttackRange(zombie)) {
					float dx = Math.abs(mX - zombie.getX());
					if (value > dx) {
						value = dx;
						result = zombie;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Restores dt × heroData.getDamage() to frontPart, truncated to an int and capped at that
	 * maximum. With dt 0.016 and a maximum of 100, 1.6 becomes 1. It also clears any locked attack
	 * and its modifier. Each call plays a new heal effect, which frees itself when its animation
	 * ends.
	 */
	public void reloadOverTime(float dt) {
		if (isDead()) {
			return;
		}
		int maxValue = heroData.getDamage();
		frontPart.add((int) (dt * maxValue));
		if (frontPart.get() >= maxValue) {
			frontPart.set(maxValue);
		}
		if (attackLocked) {
			attackLocked = false;
			animSpeed = 0;
			bonusTickTimer = 0;
			if (currentModifier != null) {
				unregisterEntityModifier(currentModifier);
				currentModifier = null;
			}
			setFrameIndex(-1);
		}
		ammoBar.setRatios(0, frontPart.get() * 1.0f / heroData.getDamage());

		final FrameAnimationEntity effect = ExplosionPool.getInstance().obtainHealEffect(3);

		childSprites.add(effect);

		effect.setPosition(mX, mY);
		effect.playTimesWithListener("active", 0, new FrameAnimationEntity.FrameListener() {

			@Override
			public void onFrameChanged(FrameAnimationEntity pEntity, int pFrameIndex) {
			}

			@Override
			public void onAnimationFinished(FrameAnimationEntity pEntity) {
				ExplosionPool.getInstance().freeAnimation(effect);
				childSprites.removeValue(effect, false);
			}

			@Override
			public void onAnimationStarted(FrameAnimationEntity pEntity) {
			}

			@Override
			public void onRepeatFinished(FrameAnimationEntity pEntity, int pLoopCount) {
			}
		});
	}

	/**
	 * True only when at least one zombie exists and every zombie that is not dead is excluded by
	 * the infected filter. An empty pool gives false.
	 */
	public boolean allZombiesIgnored() {
		SparseArray<Zombie> zombies = ZombiePool.getInstance().getZombies();
		int size = zombies.size();
		if (size == 0) {
			return false;
		}
		for (int i = 0; i < size; i++) {
			Zombie zombie = zombies.valueAt(i);
			if (!zombie.isDead()) {
				if (mode != 0 || gun.getId() != 13 || !zombie.isInfected()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * True when the backup is stunned, when a moving zombie ahead of it is within attack range, or
	 * when a repairable obstacle is ahead per checkObstacleSide. With gun 26, a backup outside the
	 * visible area on the side it faces is never threatened.
	 */
	public boolean isThreatened() {
		if (isStunned) {
			return true;
		}
		if (gun.getId() == 26) {
			if (facingRight && mX < camera.getCenterX() - RGame.CAMERA_WIDTH * 0.5f) {
				return false;
			} else if (!facingRight && mX > camera.getCenterX() + RGame.CAMERA_HEIGHT * 0.5f) {
				return false;
			}
		}
		Array<Zombie> zombies = ZombiePool.getInstance().getMovingZombies();
		int size = zombies.size;
		for (int i = 0; i < size; i++) {
			Zombie zombie = zombies.get(i);
			// Zombies behind the facing direction are ignored.
			if (facingRight) {
				if (zombie.getX() - mX < 0) {
					continue;
				}
			} else {
				if (mX - zombie.getX() < 0) {
					continue;
				}
			}
			if (mode != 0 || gun.getId() != 13 || !zombie.isInfected()) {
				if (isInAttackRange(zombie)) {
					return true;
				}
			}
		}
		Array<Obstacle> sprites = ObstaclePool.getInstance().getAllSprites();
		Obstacle temp;
		for (int i = sprites.size - 1; i >= 0; i--) {
			temp = sprites.get(i);
			if (temp.isRepairable()) {
				if (1 == checkObstacleSide(temp)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int rollDamage() {
		// Gives 0 while MultiplayerConstants.sendTarget is non-zero; otherwise one fifth of the
		// base value with integer division, so 23 gives 4.
		if (MultiplayerConstants.sendTarget != 0) {
			return 0;
		}
		return super.rollDamage() / 5;
	}

	/**
	 * Classifies the first moving zombie, in pool order rather than by distance, inside a box in
	 * front of the backup. The box reaches recoilSpeed plus half the zombie's width horizontally
	 * and ±aimSpeed vertically. Data id 6 gives THREAT_TANK and 17 gives THREAT_BOSS; others give
	 * THREAT_SPECIAL or THREAT_ZOMBIE.
	 */
	public int getThreatType() {
		Array<Zombie> zombies = ZombiePool.getInstance().getMovingZombies();
		int size = zombies.size;
		float bottomY = mY + heroData.getAimSpeed();
		float topY = mY - heroData.getAimSpeed();
		if (isFlippedHorizontal()) {
			float rightX = mX + heroData.getRecoilSpeed();
			float leftX = mX;
			for (int i = 0; i < size; i++) {
				Zombie zombie = zombies.get(i);
				float x = zombie.getX();
				float y = zombie.getY();
				if (x >= leftX && x <= rightX + zombie.getBodyWidth() * 0.5f && y >= topY && y <= bottomY) {
					if (zombie.getData().getId() == 6) {
						return THREAT_TANK;
					} else if (zombie.getData().getId() == 17) {
						return THREAT_BOSS;
					} else if (QuestRules.isSpecialZombie(zombie.getData().getId())) {
						return THREAT_SPECIAL;
					} else {
						return THREAT_ZOMBIE;
					}
				}
			}
		} else {
			float rightX = mX;
			float leftX = rightX - heroData.getRecoilSpeed();
			for (int i = 0; i < size; i++) {
				Zombie zombie = zombies.get(i);
				float x = zombie.getX();
				float y = zombie.getY();
				if (x >= leftX - zombie.getBodyWidth() * 0.5f && x <= rightX && y >= topY && y <= bottomY) {
					if (zombie.getData().getId() == 6) {
						return THREAT_TANK;
					} else if (zombie.getData().getId() == 17) {
						return THREAT_BOSS;
					} else if (QuestRules.isSpecialZombie(zombie.getData().getId())) {
						return THREAT_SPECIAL;
					} else {
						return THREAT_ZOMBIE;
					}
				}
			}
		}
		return THREAT_NONE;
	}

	@Override
	public int getState() {
		// Same rule as rollDamage: 0 while sendTarget is non-zero, otherwise the base value
		// divided by 5.
		if (MultiplayerConstants.sendTarget != 0) {
			return 0;
		}
		return super.getState() / 5;
	}

	/**
	 * Applies an item by id. Item 2 scales speed, 3 sets frontPart to value and plays the heal
	 * effect, 4 loads heal and knock values from item data, and 10 equips the item when value is 0
	 * or removes it otherwise. Other ids are ignored.
	 */
	public void applyItemEffect(int itemID, float value) {
		switch (itemID) {
		case 2:
			setSpeedScale(value);
			break;

		case 3:
			frontPart.set((int) value);

			ammoBar.setRatios(0, frontPart.get() * 1.0f / heroData.getDamage());

			final FrameAnimationEntity effect = ExplosionPool.getInstance().obtainHealEffect(3);
			childSprites.add(effect);
			effect.setPosition(mX, mY);
			effect.playTimesWithListener("active", 0, new FrameAnimationEntity.FrameListener() {

				@Override
				public void onFrameChanged(FrameAnimationEntity pEntity,
						int pFrameIndex) {
				}

				@Override
				public void onAnimationFinished(FrameAnimationEntity pEntity) {
					ExplosionPool.getInstance().freeAnimation(effect);
					childSprites.removeValue(effect, false);
				}

				@Override
				public void onAnimationStarted(FrameAnimationEntity pEntity) {
				}

				@Override
				public void onRepeatFinished(FrameAnimationEntity pEntity,
						int pLoopCount) {
				}
			});
			break;
		case 4:
			ItemData item = GameData.getInstance().getItemAt(4);
			healAmount = item.getFireRate() + this.heroData.getTalentBonus();
			knockX = item.getDamageScale();
			// The push applies at once only if the backup is moving.
			if (velocityX != 0 || velocityY != 0) {
				applyPush();
			}
			break;
		case 10:
			if (value == 0) {
				equipItem(GameData.getInstance().getItemBag().getItem(10));
			} else {
				destroyWarMachine();
			}
			break;
		}
	}

	@Override
	public int applyDamage(int pAttackerID, int pModID, int pAmmoType, float pRatio, int pState) {
		// Incoming damage is routed to getHit with the final flag false.
		return super.getHit(pAttackerID, pModID, pAmmoType, pRatio, pState, false);
	}

	/**
	 * Called when the backup goes back to the pool: drops the guarded actor and the AI flags.
	 */
	public void resetAll() {
		guardTarget = null;
		for (int i = 0; i < dangerFlags.length; i++) {
			dangerFlags[i] = false;
		}
		// meleeing is cleared so a reused instance starts in gun mode.
		meleeing = false;
	}

	public void setGuardTarget(Actor guardTarget) {
		// Switches updateAction from the defense-zone AI to the guard AI on the next frame.
		this.guardTarget = guardTarget;
	}

	@Override
	public void setSucked(boolean isSucked) {
		super.setSucked(isSucked);
		// The bar stays visible while the backup is being drained and goes back to auto-hide
		// afterward.
		if (isSucked) {
			ammoBar.setAutoHide(false);
		} else {
			ammoBar.setAutoHide(true);
		}
	}

	/**
	 * Re-initialises a pooled instance for a new spawn. It sets the data and gun first, since the
	 * ammo, sprite and animation setup read them. It then resets every combat, movement and AI
	 * field, and sets guardOffsetX by team.
	 */
	public void initFromData(GunStats pCharacterData, Gun pGun, int team) {
		super.setData(pCharacterData);
		released = false;
		// Parked off-screen until the spawner places it.
		setPositionRaw(-500, -500);
		setVelocity(0, 0);
		heroData = (com.zensarel.game.zombieage3.data.Gun) pCharacterData;
		gun = pGun;
		// Starts full: a raw fire rate of 30 gives 90 shots of capacity and ammo.
		ammo = maxAmmo2 = pGun.getRawFireRate() * 3;
		// Bonus percent becomes a multiplier, so 20 becomes 1.2.
		bonusMult = heroData.getBonus() / 100f + 1;
		armorValue = heroData.getTalentSum(3);
		bulletCount = 0;
		knockedBack = false;
		initFromData((SimpleSprite) SpriteCache.getCached("gfx/game/mc.json"), textureLibrary);
		bindGunAnimations(GameData.getInstance().getInventory());
		updateSpriteVisibility();
		String[] ids = heroData.getTalentNameList();
		// Maps each talent name to its sprite index, using the talent's position in the list as
		// the second argument.
		for (int i = 0; i < ids.length; i++) {
			heroData.setTalentLevel(indexOfSprite(ids[i]), i);
		}
		loadAnimations();
		bodySprite3 = findSprite("w12");
		mode = 0;
		onGunChanged(gun);
		// With these limits the X clamp is effectively off until the next move computes camera
		// bounds.
		aimX = 0;
		maxX = Float.MAX_VALUE;
		setState(1);
		gun.reset();
		fireTimer = 0;
		moveTimer = 0;
		meleeCooldown = 0;
		dying2 = true;
		firing = false;
		damageScale = 1;
		healAmount = heroData.getTalentBonus();
		comboCount = 0;
		ammoBar.setRatios(0, 1.0f);
		ammoBar.setAutoHide(true);
		barOffsetY = RGame.SCALE_FACTOR * 140;
		ammoBar.setPosition(mX - ammoBar.getWidth() / 2, mY - barOffsetY);
		attackIndex = 2;
		isShielded = false;
		hitFlashTimer = 0;
		ghostMode = false;
		bonusTickTimer = 0;
		attackLocked = false;
		setColor(1, 1, 1);
		currentModifier = null;
		for (int i = 0; i < dangerFlags.length; i++) {
			dangerFlags[i] = false;
		}
		guardOffsetX = RGame.SCALE_FACTOR * 180;
		// Teams 10 and 1 stand directly on the guard target's X.
		if (team == 10 || team == 1) {
			guardOffsetX = 0;
		}
		// Drops any pending modifier, such as the previous life's 3 s pool release.
		clearEntityModifiers();
	}

	/**
	 * Sets only the destination. ghostMode and moveDuration are left as they are.
	 */
	public void setNextPosition(float pX, float pY) {
		jumpHeight = pX;
		anchorY = pY;
	}

	@Override
	protected void onManagedUpdate(float dt) {
		// A backup is skipped until initFromData has given it a gun.
		if (gun == null) {
			return;
		}
		super.onManagedUpdate(dt);
	}

	@Override
	protected void updateAnimation() {
		super.updateAnimation();

		// With gun 13, when every zombie is one the filter ignores, melee cooldown is set from the
		// gun's global bonus.
		if (gun.getId() == 13 && allZombiesIgnored()) {
			meleeCooldown = gun.getGlobalBonus();
		}

		// Any remaining cooldown forces melee whenever the backup is back in gun mode.
		if (meleeCooldown > 0 && mode == 0) {
			Logger.info("SBackup::switchMelee() - 4");
			switchToMelee();
		}
	}

	@Override
	public void equipItem(ItemData pItemData) {
		super.equipItem(pItemData);

		// The bar is hidden while an item is equipped. destroyWarMachine shows it again.
		ammoBar.setVisible(false);
	}

	@Override
	public void updateAction(float dt) {
		super.updateAction(dt);

		if (!controlLocked || this.getAlpha() <= 0) {
			return;
		}

		// When the cooldown expires with a zombie or tank in front, there is a 50% chance to stay
		// in melee for another 3–6 s.
		if (meleeCooldown > 0) {
			meleeCooldown -= dt;

			if (meleeCooldown <= 0) {
				int threatIndex = getThreatType();
				if (threatIndex == THREAT_ZOMBIE || threatIndex == THREAT_TANK) {
					if (MathUtils.randomBoolean()) {
						meleeCooldown = MathUtils.random(3f, 6f);
					}
				}
			}

		} else {
			// Melee ends once the cooldown is over, ammo remains and no strike is running.
			// fireTimer 2 makes the first shot come sooner.
			if (mode == 1) {
				if (ammo > 0) {
					if (!meleeing) {
						switchToGun(true);
						fireTimer = 2;
					}
				}
			}
		}

		if (fireTimer >= attackCooldown) {
			if (mode == 0 && ammo > 0) {
				boolean fire = true;
				int typeId = gun.getTypeId();
				// Area guns only turn toward targets when more than two zombies or any boss-type
				// actor is alive, or something is in front.
				if (typeId == 12 || typeId == 9 || typeId == 8) {
					int numZombie = ZombiePool.getInstance().getLiveZombies().size;
					int numBoss = ZombiePool.getInstance().getLiveActors().size;
					fire = (numZombie > 2 || numBoss > 0);
					if (!fire) {
						if (getThreatType() != THREAT_NONE) {
							fire = true;
						}
					}
				}
				if (fire) {
					Zombie threat = findNearestZombieInRange();
					if (threat != null) {
						if (!meleeing) {
							if (getState2() != 4) {
								if (threat.getPositionX() - mX > 0) {
									setFlippedHorizontal(true);
									Logger.info("SBackup::actToProtectClient() setFlippedHorizontal(true) 1");
								} else {
									setFlippedHorizontal(false);
									Logger.info("SBackup::actToProtectClient() setFlippedHorizontal(false) 2");
								}
							}
						}
					}
				}
			}
			// Threatened in gun mode: with no ammo or with melee cooldown the backup switches to
			// melee. Otherwise it fires according to the gun type. In melee mode it swings.
			if (isThreatened()) {
				if (mode == 0) {
					if (ammo <= 0 || meleeCooldown > 0) {
						if (!busy) {
							Logger.info("SBackup::switchMelee() - 3");
							switchToMelee();
						}
					} else {
						if (meleeing) {
							// Returning here also skips this frame's movement AI.
							return;
						}
						// Aimed guns fire only when the aim animation ends. fireTimer -10 keeps
						// this block closed until onFinished sets it back to 0.
						if (gun.hasType(4) || gun.hasType(15) || gun.hasType(16)) {
							busy = true;
							isAiming = true;
							armAnim.playLoopingWith(gun.getGunInfo().getSound(), true, 0, new LayeredAnimatedSprite.AnimationListener() {

								@Override
								public void onStart(LayeredAnimatedSprite.SpriteAnimation animation) {

								}

								@Override
								public void onRepeat(
										LayeredAnimatedSprite.SpriteAnimation animation,
										int pRepeatCount) {
								}

								@Override
								public void onFrame(
										LayeredAnimatedSprite.SpriteAnimation animation,
										int pFrameIndex) {
								}

								@Override
								public void onFinished(
										LayeredAnimatedSprite.SpriteAnimation animation) {
									isAiming = false;
									fire();
									ammo--;
									fireTimer = 0;
								}
							});
							fireTimer = -10;
							bodyAnim.playRepeat(gun.getGunInfo().getSound(), 0);
						} else {
							// Type 5 plays a wind-up animation on the first threatened check.
							// After that, each check fires directly while attacking2 stays true.
							if (gun.getTypeId() == 5) {
								if (attacking2) {
									fire();
									ammo--;
									if (ammo <= 0) {
										Logger.info("SBackup::switchMelee() - 1");
										switchToMelee();
									}
									fireTimer = 0;
									firing = true;
								} else {
									attacking2 = true;
									armAnim.playLoopingWith(gun.getGunInfo().getSound(), true, 0, new LayeredAnimatedSprite.AnimationListener() {

												@Override
												public void onStart(LayeredAnimatedSprite.SpriteAnimation animation) {

												}

												@Override
												public void onRepeat(
														LayeredAnimatedSprite.SpriteAnimation animation,
														int pRepeatCount) {
												}

												@Override
												public void onFrame(
														LayeredAnimatedSprite.SpriteAnimation animation,
														int pFrameIndex) {
												}

												@Override
												public void onFinished(
														LayeredAnimatedSprite.SpriteAnimation animation) {
													armAnim.play(gun.getShootSound());
													gunAnim.play(gun.getShootSound());
													bodyAnim.play(gun.getShootSound());
													fire();
													ammo--;
													if (ammo <= 0) {
														Logger.info("SBackup::switchMelee() - 2");
														switchToMelee();
													}
												}
											});
									bodyAnim.playRepeat(gun.getGunInfo().getSound(), 0);
									fireTimer = 0;
								}
							} else {
								int typeId = gun.getTypeId();
								// Area guns hold fire when the crowd rule above fails. fireTimer
								// is then set to 50–75% of the cooldown, so with a cooldown of 1 s
								// the next check comes 0.25–0.5 s later.
								if (typeId == 12
										|| typeId == 9
										|| typeId == 8) {
									boolean validate;
									int numZombie = ZombiePool.getInstance().getLiveZombies().size;
									int numBoss = ZombiePool.getInstance().getLiveActors().size;
									validate = numZombie > 2 || numBoss > 0;
									if (!validate) {
										if (getThreatType() != THREAT_NONE) {
											validate = true;
										}
									}
									Logger.info("SBackup::onAction() - numZombie = ", numZombie, " -- numBoss = ", numBoss, " mustFire = ", validate);
									if (validate) {
										ammo--;
										fire();
										fireTimer = 0;
									} else {
										fireTimer = attackCooldown * MathUtils.random(0.5f, 0.75f);
									}
								} else {
									ammo--;
									fire();
									fireTimer = 0;
									// These types set firing, which is cleared on the first frame
									// without a threat.
									if (typeId == 6
											|| typeId == 1
											|| typeId == 3
											|| typeId == 7
											|| typeId == 10) {
										firing = true;
									}
								}
							}
						}
					}
				} else {
					// Melee swings happen only outside state 4. Half the time the next swing
					// follows after 0.2 s, otherwise after 0.5–0.7 s.
					if (getState2() != 4) {
						attack();
						if (MathUtils.randomBoolean()) {
							attackCooldown = 0.2f;
						} else {
							attackCooldown = MathUtils.random(0.5f, 0.7f);
						}
					}
					fireTimer = 0;
				}
			} else {
				if (firing) {
					firing = false;
				}
				// Without a threat, types 5, 7 and 10 still call updateAttack on each cooldown
				// tick.
				if (mode == 0) {
					if (gun.getTypeId() == 5
							|| gun.getTypeId() == 7
							|| gun.getTypeId() == 10) {
						updateAttack();
						fireTimer = 0;
					}
				}
			}
		}
		// The movement AI is chosen by guardTarget each frame.
		if (guardTarget != null) {
			updateGuardAi(dt);
		} else {
			updateIdleAi(dt);
		}
	}

	@Override
	public void updateMovement(float dt) {
		if (ghostMode && !isDead()) {
			if (controlLocked && guardTarget != null && getState2() != 4) {
				// A zero duration comes from the turn-in-place branch of chooseNextPosition, which
				// has nothing to travel to.
				if (moveDuration <= 0) {
					ghostMode = false;
					stopMoving();
					return;
				}
				moveProgress += dt;
				Logger.info("SBackup::moveToNewPos() - mSecondsElapsed4 = ", moveProgress);
				if (moveProgress > moveDuration * 1.5f) {
					Logger.info("SBackup::findNextPosition() 1");
					chooseNextPosition();
					return;
				}
				// After the expected time, if the destination lies within the obstacle's extents
				// plus twice the gap sizes, the target is moved to its right or left and the
				// travel time is recomputed.
				if (moveProgress > moveDuration && bodySprite2 != null) {
					Obstacle obstacle = bodySprite2;
					float gapX = OBSTACLE_GAP * 2;
					float gapY = SAFE_MARGIN * 2;
					float[] box = obstacle.getBounds();
					if (Math.abs(jumpHeight - box[0]) < box[2] + gapX && Math.abs(anchorY - box[1]) < gapY
							+ box[3]) {
						Logger.info("SBackup::moveToNewPos() - there is an obstacle in next pos -> try to avoid!!!");
						// ROLE_GUARD and ROLE_FOLLOW go right of the obstacle and ROLE_PROTECT
						// goes left. With no flag, the backup goes toward the station point's
						// side.
						if (dangerFlags[ROLE_GUARD]) {
							jumpHeight = box[0] + gapX + box[2];
						} else if (dangerFlags[ROLE_FOLLOW]) {
							jumpHeight = box[0] + gapX + box[2];
						} else if (dangerFlags[ROLE_PROTECT]) {
							jumpHeight = box[0] - gapX - box[2];
						} else {
							float guardX = guardTarget.getPositionX();
							guardX += guardOffsetX;
							if (guardTarget instanceof Survivor) {
								guardX += RGame.SCALE_FACTOR * 60;
							}
							if (getX() <= guardX) {
								jumpHeight = box[0] + gapX + box[2];
								Logger.info("SBackup::moveToNewPos() - there is an obstacle -> ++++++++++++!!!");
							} else {
								jumpHeight = box[0] - gapX - box[2];
								Logger.info("SBackup::moveToNewPos() - there is an obstacle -> ------------!!!");
							}
						}

						float dx = jumpHeight - getPositionX();
						float dy = anchorY - getPositionY();
						float[] solution = GameData.computeEllipsePoint(MathUtils.atan2(dy, dx), CharacterActor.nearRange,
								CharacterActor.midRange);
						if (dx != 0) {
							moveDuration = Math.abs(dx / solution[0]);
						} else {
							moveDuration = Math.abs(dy / solution[1]);
						}
						moveProgress = 0;
						return;
					}
				}
			}
			// Velocity is recomputed every frame from the current offset, so the path corrects
			// itself as the backup or its target moves.
			float dx = jumpHeight - getPositionX();
			float dy = anchorY - getPositionY();
			float[] solution = GameData.computeEllipsePoint(MathUtils.atan2(dy, dx), CharacterActor.nearRange, CharacterActor.midRange);
			requestMove(solution[0], solution[1]);
			if (controlLocked) {
				// Arrival means being within one frame's travel at 1.5 times the base speeds. With
				// nearRange 200 and dt 0.016, that is 4.8 units. ROLE_GUARD is cleared on arrival
				// only inside the guardRange ellipse.
				float acceptableX = CharacterActor.nearRange * 1.5f;
				float acceptableY = CharacterActor.midRange * 1.5f;
				if (Math.abs(dx) < acceptableX * dt && Math.abs(dy) < acceptableY * dt) {
					if (guardTarget != null) {
						if (dangerFlags[ROLE_GUARD]) {
							float guardX = guardTarget.getPositionX() + guardOffsetX - getX();
							if (guardTarget instanceof Survivor) {
								guardX += RGame.SCALE_FACTOR * 60;
							}
							float guardY = guardTarget.getPositionY() - getY();
							float x = guardRange;
							if (guardX * guardX / (x * x) + guardY * guardY * 4 / (x * x) < 1) {
								dangerFlags[ROLE_GUARD] = false;
							}
						}
					}
					ghostMode = false;
					stopMoving();
				}
			} else {
				// Without AI control, arrival uses the current velocity, and the actor snaps
				// exactly onto the target.
				float acceptableX = Math.abs(getVelocityX());
				float acceptableY = Math.abs(getVelocityY2());
				if (Math.abs(dx) < acceptableX * dt && Math.abs(dy) < acceptableY * dt) {
					ghostMode = false;
					setPosition(jumpHeight, anchorY);
					stopMoving();
				}
			}
		} else {
			// When no move is active and AI control is off, any leftover velocity is stopped.
			if (!controlLocked) {
				if (getVelocityX() != 0 || getVelocityY2() != 0) {
					stopMoving();
				}
			}
		}
	}

	@Override
	protected void takeDamage(float amount, int modId, int ammoId, boolean critical, boolean canLimit) {
		super.takeDamage(amount, modId, ammoId, critical, canLimit);
		// Keeps the bar in step with frontPart after each hit.
		ammoBar.setRatios(0, frontPart.get() * 1.0f / heroData.getDamage());
	}

	/**
	 * Sets health directly and drops banked damage. At 0 the backup dies with dead1, sendTarget is
	 * cleared, and every live zombie resets its target.
	 */
	@Override
	public void applyHealth(int amount) {
		frontPart.set(amount);
		comboCount = 0;
		if (frontPart.get() <= 0) {
			frontPart.set(0);
			float offsetY = getHeight() * 2 / 3;
			EffectManager.spawnPuffsFourth(mX + MathUtils.random(-10, 10) * RGame.SCALE_FACTOR, mY - offsetY,
					offsetY, mZIndex + 5, facingRight ? 1 : -1);

			die(0);

			MultiplayerConstants.sendTarget = 0;

			Array<Zombie> zombies = ZombiePool.getInstance().getLiveZombies();
			for (int i = 0, size = zombies.size; i < size; i++) {
				zombies.get(i).resetTarget(true);
			}
		}
		ammoBar.setRatios(0, frontPart.get() * 1.0f / heroData.getDamage());
	}

	@Override
	public void destroyWarMachine() {
		super.destroyWarMachine();
		ammoBar.setVisible(true);
	}

	@Override
	protected int getCharId() {
		// Non-negative overrides win over the base character id.
		if (layerOverride >= 0) {
			return layerOverride;
		}
		return super.getCharId();
	}

	/**
	 * Leaves melee mode; the gun is taken up again through the same reset as entering melee.
	 */
	protected void switchToGun(boolean playIntro) {
		meleeing = false;
		resetActorState(playIntro);
	}

	protected void switchToMelee() {
		// Running out shows an out-of-ammo alert above the head before melee starts.
		if (ammo <= 0) {
			TextAlertPool.getInstance()
					.obtainText(2, RES.ingame_msg_out_of_ammo, mX, mY - getHeight() + RGame.SCALE_FACTOR * 25)
					.setColor(1, 1, 1);
		}
		// With a target in range, the backup stops and strikes at once. Otherwise it enters melee
		// freed from busy, with the intro reset.
		if (hasTargetInRange(0)) {
			resetActorState(false);
			meleeing = true;
			setVelocity(0, 0);
			stopMoving();
			playMeleeStrike();
		} else {
			meleeing = true;
			busy = false;
			resetActorState(true);
		}
		if (MathUtils.randomBoolean()) {
			attackCooldown = 0.2f;
		} else {
			attackCooldown = MathUtils.random(0.5f, 0.7f);
		}
		fireTimer = 0;
		firing = false;
		// Pending step-aside moves are cancelled, since melee holds position.
		dangerFlags[ROLE_FOLLOW] = false;
		dangerFlags[ROLE_PROTECT] = false;
	}

	@Override
	public void playIdle() {
		super.playIdle();
	}

	@Override
	public void setFlippedHorizontal(boolean pFlippedHorizontal) {
		super.setFlippedHorizontal(pFlippedHorizontal);
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		// Bar follows the actor at barOffsetY above, centred on X.
		ammoBar.setPosition(mX - ammoBar.getWidth() / 2, mY - barOffsetY);
	}

	@Override
	public void setVisible(boolean visible) {
		// The bar's visibility follows the actor's visibility.
		ammoBar.setVisible(visible);
		super.setVisible(visible);
		Logger.info("SBackup::setVisible() - ");
	}

	@Override
	public void setX(float pX) {
		super.setX(pX);
		ammoBar.setPosition(mX - ammoBar.getWidth() / 2, mY - barOffsetY);
	}

	@Override
	public void setY(float pY) {
		super.setY(pY);
		ammoBar.setPosition(mX - ammoBar.getWidth() / 2, mY - barOffsetY);
	}

	@Override
	public void setSpeed(float x, float y) {
		// setState(4) must come before chooseNextPosition. That clears the flags and lets its
		// state-4 branch take speedX/speedY as the destination.
		super.setSpeed(x, y);
		setState(4);
		chooseNextPosition();
	}

	@Override
	public void setZIndex(int z) {
		// Keeps the bar drawn just above the actor.
		ammoBar.setZIndex(z + 1);
		super.setZIndex(z);
	}
}
