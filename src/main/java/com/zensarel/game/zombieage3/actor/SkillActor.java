/*
 * A boss enemy with two area attacks aimed at the blockers held by ZombiePool. pickZombieTarget
 * checks the two search ranges in searchOffsets and reports which skill has a target, while reset
 * registers two callbacks that start skill 1 (performSkill1) or skill 2 (seekTarget). Skill 1
 * plays a clip and, once past frame 15, hits blockers in a box in front of the boss. Skill 2
 * freezes the boss, plays a start clip, waits a delay, jumps to a jittered point near a randomly
 * chosen blocker and, past frame 16, deals falloff damage over an ellipse. Both skills share
 * bossFlag so damage fires once per clip, and both end in startRecovery(12.5F, 1.25F).
 */
package com.zensarel.game.zombieage3.actor;

import static com.zensarel.game.fw.activity.RGame.SCALE_FACTOR;

import android.graphics.Point;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.zombieage3.data.Zombie;
import com.zensarel.game.zombieage3.pool.ExplosionPool;
import com.zensarel.game.zombieage3.pool.TextAlertPool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.SpriteAnimation;
import com.zensarel.game.zombieage3.sprite.SortingSprite;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.modifier.IModifier;
import config.DebugFlags;

public class SkillActor extends ZombieBoss {

	/**
	 * Animation names shared by the body sprite and the effect layer, so both layers play the same
	 * clip together.
	 */
	public static String skill2StartAnim;
	public static String skill2FinishAnim;
	public static String skill1Anim;

	static {
		skill2FinishAnim = "skill2_finish";
		skill2StartAnim = "skill2_start";
		skill1Anim = "skill1";
	}

	public SkillActor(SortingSprite entity, IEntity objectPool) {
		super(entity, objectPool);

		// search ranges used to pick and hit targets
		float[][] offsets = new float[2][];
		// Row 0 holds three values for skill 1 and row 1 holds two for skill 2, all scaled by
		// SCALE_FACTOR, so at SCALE_FACTOR 2 row 0 becomes 640, 300, 40; pickZombieTarget and
		// performSkill1 both read them.
		float[] offset = new float[3];
		offset[0] = 320.0F * SCALE_FACTOR;
		offset[1] = 150.0F * SCALE_FACTOR;
		offset[2] = 20.0F * SCALE_FACTOR;
		offsets[0] = offset;

		offsets[1] = new float[] { 600.0F * SCALE_FACTOR, 150.0F * SCALE_FACTOR };

		searchOffsets = offsets;
	}

	/**
	 * Starts skill 1: clears bossFlag so the frame listener can fire again, plays the clip on both
	 * layers, and hands over to startRecovery when the clip ends.
	 */
	private void performSkill1() {
		// damage is dealt once the animation passes frame 15.
		bossFlag = false;
		effectLayer.playRepeat(skill1Anim, 0);
		bodySprite.playRepeatWith(skill1Anim, 0,
				new LayeredAnimatedSprite.AnimationListener() {
					@Override
					public void onStart(SpriteAnimation animation) {
					}

					@Override
					public void onRepeat(SpriteAnimation animation, int count) {
					}

					@Override
					public void onFinished(SpriteAnimation animation) {
						startRecovery(12.5F, 1.25F);
					}

					@Override
					public void onFrame(SpriteAnimation animation, int frame) {
						// onFrame runs for every later frame too, so bossFlag limits the sound,
						// explosion and damage to one time per cast; it stays true until
						// performSkill1 or seekTarget clears it.
						if (frame > 15 && !bossFlag) {
							SoundManager.playSound(55);
							bossFlag = true;
							// The explosion sits 190 * SCALE_FACTOR to the right when
							// flippedHorizontal is true and to the left otherwise, and its flip
							// flag is the inverse of the boss's.
							float effectX = getX()
									+ 190.0F
									* SCALE_FACTOR
									* (flippedHorizontal ? 1 : -1);
							ExplosionPool.getInstance().obtainExplosionAtDefaultScale(
									0.0F,
									effectX,
									getY(),
									mZIndex + 1,
									!flippedHorizontal);

							Array<Actor> blockers = ZombiePool.getInstance()
									.getBlockers();
							// damage every blocker inside the skill range.
							boolean isColliding = false;
							int dmg;
							float hitForce;
							for (int i = 0, count = blockers.size; i < count; i++) {
								Actor playerActor = blockers.get(i);
								// The hit check uses adjusted search values: at SCALE_FACTOR 1 the
								// arguments are 150 - 30 = 120, 320 + 15 = 335 and 20 + 6 = 26.
								if (isTargetInRange(
										playerActor,
										searchOffsets[0][1] - 30.0F
												* SCALE_FACTOR,
										searchOffsets[0][0] + 15.0F
												* SCALE_FACTOR,
										searchOffsets[0][2] + 6.0F
												* SCALE_FACTOR)) {

									// Base damage is middleY * 5 before applyDamage adjusts it;
									// knockback is a random 90 to 120 scaled units toward the side
									// the boss faces.
									dmg = (middleY * 5);
									hitForce = MathUtils.random(90, 120)
											* SCALE_FACTOR;
									dmg = playerActor.applyDamage(
											dmg,
											0,
											0,
											hitForce,
											flippedHorizontal ? 1 : -1);
									// Only a target that took positive damage and reports
									// isBlocked counts toward the miss text.
									if (dmg > 0) {
										if (playerActor.isBlocked()) {
											isColliding = true;
										}
									}
								}
							}
							// show the miss text when a hit was blocked
							if (DebugFlags.isEnabled()) {
								// The miss text appears above the boss only while DebugFlags is
								// enabled; the Vietnamese branch lifts it 21 * SCALE_FACTOR above
								// the top instead of 9, and the other branches match each other.
								if (isColliding) {
									int language = RGame.getContext()
											.getGameRef().getLanguage().getIndex();
									if (language == MultiLanguageManager.Language.TH.getIndex()) {
										TextAlertPool
												.getInstance()
												.obtainText(2,
														RES.ingame_msg_miss,
														getX(),
														getY()
																- getHeight()
																- 9.0F
																* SCALE_FACTOR)
												.setColor(1, 1, 1);
									} else if (language == MultiLanguageManager.Language.VI.getIndex()) {
										TextAlertPool
												.getInstance()
												.obtainText(2,
														RES.ingame_msg_miss,
														getX(),
														getY()
																- getHeight()
																- 21.0F
																* SCALE_FACTOR)
												.setColor(1, 1, 1);
									} else if (language == MultiLanguageManager.Language.RU.getIndex()) {
										TextAlertPool
												.getInstance()
												.obtainText(2,
														RES.ingame_msg_miss,
														getX(),
														getY()
																- getHeight()
																- 9.0F
																* SCALE_FACTOR)
												.setColor(1, 1, 1);
									} else {
										TextAlertPool
												.getInstance()
												.obtainText(2,
														RES.ingame_msg_miss,
														getX(),
														getY()
																- getHeight()
																- 9.0F
																* SCALE_FACTOR)
												.setColor(1, 1, 1);
									}
								}
							}
						}
					}

				});
	}

	/** Lands skill 2 at the given position. */
	private void strikeAt(final float x, final float y) {
		// Moving the boss here before the finish clip makes the explosion and the damage centre,
		// both read from mX and mY, fall at the chosen point.
		setPosition(x, y);
		effectLayer.playRepeat(skill2FinishAnim, 0);
		bodySprite.playRepeatWith(skill2FinishAnim, 0,
				new LayeredAnimatedSprite.AnimationListener() {
					@Override
					public void onStart(SpriteAnimation animation) {
					}

					@Override
					public void onRepeat(SpriteAnimation animation, int count) {
					}

					@Override
					public void onFinished(SpriteAnimation animation) {
						// Undoes what seekTarget set before the jump: the companion is re-enabled
						// and lockedInPlace cleared, then recovery starts with the same values as
						// skill 1.
						companion.setActive(true);
						lockedInPlace = false;
						startRecovery(12.5F, 1.25F);
					}

					@Override
					public void onFrame(SpriteAnimation animation, int frame) {
						// bossFlag was cleared by seekTarget before the jump, so this block runs
						// once past frame 16.
						if (frame > 16 && !bossFlag) {
							SoundManager.playSound(75);
							bossFlag = true;
							ZombiePool.getInstance().fireListener();
							// one explosion at the landing spot.
							ExplosionPool
									.getInstance()
									.obtainSkillEffect(MathUtils.random(2.75F, 3.25F),
											mX + 30.0F * SCALE_FACTOR
													* (flippedHorizontal ? 1
															: -1),
											mY,
											mZIndex + (int) (11.0F * SCALE_FACTOR),
											isFlippedHorizontal());

							// damage falls off across an elliptical area
							Array<Actor> bleeders = ZombiePool.getInstance()
									.getBlockers();
							// aoeRadius is the squared horizontal reach, (300 * SCALE_FACTOR)^2;
							// with the factor 4 on dy the ellipse reaches 300 scaled units
							// sideways and 150 up or down.
							int aoeRadius = (int) (90000 * (SCALE_FACTOR * SCALE_FACTOR));

							boolean isColliding = false;
							Actor bleeder;
							float dx, dy, distance, forceX;
							int dmg;
							for (int i = bleeders.size - 1; i >= 0; i--) {
								bleeder = bleeders.get(i);
								dx = bleeder.getPosX()
										- mX;
								dy = bleeder.getPosY()
										- mY;

								// normalized squared distance, vertical axis counts double
								distance = (dx * dx) / (float) aoeRadius
										+ (4 * dy * dy) / (float) aoeRadius;

								// closer targets take more damage and force
								if (distance <= 1.0F) {
									// Thresholds are the squares of 0.2, 0.4, 0.6 and 0.8, giving
									// five bands. At SCALE_FACTOR 1, dx 120 and dy 0 give 14400 /
									// 90000 = 0.16, the second band, so middleY * 2 damage and
									// force 150; dx 0 and dy 120 give 0.64, the fourth band.
									if (distance <= 0.04F) {
										dmg = middleY * 4;
										forceX = 180.0F * SCALE_FACTOR;

									} else if (distance <= 0.16F) {
										dmg = middleY * 2;
										forceX = 150.0F * SCALE_FACTOR;
									} else if (distance <= 0.36F) {
										dmg = middleY;
										forceX = 120.0F * SCALE_FACTOR;
									} else if (distance <= 0.64) {
										dmg = middleY / 2;
										forceX = 90.0F * SCALE_FACTOR;
									} else {
										dmg = middleY / 4;
										forceX = 60.0F * SCALE_FACTOR;
									}

									// Knockback pushes away from the boss along x; a target at
									// exactly the boss's x is pushed toward -1.
									dmg = bleeder.applyDamage(dmg, 0, 0,
											forceX,
											bleeder.getPosX()
													- getX() > 0 ? 1 : -1);
									if (dmg > 0) {
										if (bleeder.isBlocked()) {
											isColliding = true;
										}
									}
								}
							}

							// show the miss text when a hit was blocked
							if (DebugFlags.isEnabled()) {
								// Same debug-only miss text as skill 1, with the same per-language
								// heights.
								if (isColliding) {
									int language = RGame.getContext()
											.getGameRef().getLanguage().getIndex();
									if (language == MultiLanguageManager.Language.TH.getIndex()) {
										TextAlertPool
												.getInstance()
												.obtainText(2,
														RES.ingame_msg_miss,
														getX(),
														getY()
																- getHeight()
																- 9.0F
																* SCALE_FACTOR)
												.setColor(1, 1, 1);
									} else if (language == MultiLanguageManager.Language.VI.getIndex()) {
										TextAlertPool
												.getInstance()
												.obtainText(2,
														RES.ingame_msg_miss,
														getX(),
														getY()
																- getHeight()
																- 21.0F
																* SCALE_FACTOR)
												.setColor(1, 1, 1);
									} else if (language == MultiLanguageManager.Language.RU.getIndex()) {
										TextAlertPool
												.getInstance()
												.obtainText(2,
														RES.ingame_msg_miss,
														getX(),
														getY()
																- getHeight()
																- 9.0F
																* SCALE_FACTOR)
												.setColor(1, 1, 1);
									} else {
										TextAlertPool
												.getInstance()
												.obtainText(2,
														RES.ingame_msg_miss,
														getX(),
														getY()
																- getHeight()
																- 9.0F
																* SCALE_FACTOR)
												.setColor(1, 1, 1);
									}
								}
							}
						}
					}

				});
	}

	/**
	 * Starts skill 2; speed is the delay in seconds between the end of the start clip and
	 * strikeAt, and reset passes 0.5F.
	 */
	private void seekTarget(final float speed) {
		// pause on the spot
		lockedInPlace = true;
		bossFlag = false;
		// stop any movement.
		setVelocity(0, 0);
		Array<Actor> bleeders = ZombiePool.getInstance().getBlockers();
		// Picks one blocker uniformly at random, not the closest; the jump aims where that blocker
		// stands when the start clip ends, not where it is now.
		final Actor player = bleeders.get(MathUtils.random(0,
				bleeders.size - 1));
		if (player != null) {
			// play the start animation, then strike near the target after the delay
			companion.setActive(false);
			SoundManager.playSound(28);
			effectLayer.playRepeat(skill2StartAnim,
					0);
			bodySprite.playRepeatWith(skill2StartAnim, 0,
					new LayeredAnimatedSprite.AnimationListener() {
						@Override
						public void onStart(SpriteAnimation animation) {

						}

						@Override
						public void onRepeat(SpriteAnimation animation, int count) {
						};

						@Override
						public void onFrame(SpriteAnimation animation, int frame) {

						}

						@Override
						public void onFinished(SpriteAnimation animation) {
							// aim near the target with a little randomness
							final float targetX = player.getPosX() + MathUtils
									.random(-30.0F * SCALE_FACTOR, 30.0F * SCALE_FACTOR);
							final float targetY = player.getPosY() + MathUtils
									.random(-15.0F * SCALE_FACTOR, 15.0F * SCALE_FACTOR);
							// wait for the delay before striking.
							registerEntityModifier(new DelayModifier(speed,
									new IEntityModifier.IEntityModifierListener() {
										@Override
										public void onModifierStarted(
												IModifier<IEntity> modifier,
												IEntity entity) {
										}

										@Override
										public void onModifierFinished(
												IModifier<IEntity> modifier,
												IEntity entity) {
											strikeAt(targetX, targetY);
										}
									}));

						}

					});
		} else {
			// no target found
			lockedInPlace = false;
			// With no target the boss leaves the lock and gets fresh timers: actionTimer a random
			// int from 5 to 15, stateTimer 1 to 2 seconds; the companion was never disabled on
			// this path.
			actionTimer = MathUtils.random(5, 15);
			skipSearch = false;
			currentAttackAnimation = 1;
			stateTimer = MathUtils.random(1.0F, 2.0F);
		}
	}

	@Override
	public void reset(final Zombie source, int health) {
		super.reset(source, health);

		// These ranges are set after super.reset, so they win over any values the base sets; the
		// callbacks below are appended after anything already in callbacks, skill 1 first, then
		// skill 2.
		rangeX = 110.0F * SCALE_FACTOR;
		rangeY = height - 30.0F * SCALE_FACTOR;

		// skill 1
		this.callbacks.add(new BossCallback() {
			@Override
			public void trigger(int health) {
				lastTargetIndex = 9;
				performSkill1();
			};
		});

		// skill 2
		this.callbacks.add(new BossCallback() {
			@Override
			public void trigger(int health) {
				lastTargetIndex = 10;
				seekTarget(0.5F);
			};
		});
	}

	/**
	 * Returns the skill index and the target found in its range, or null if
	 * no target was found.
	 * 
	 * @return
	 */
	@Override
	protected Point pickZombieTarget() {
		// Returns a Point whose x is the skill row (0 or 1) and whose y is the non-zero index from
		// the matching steer call; a zero index means no target for that skill.
		float[][] offsets = this.searchOffsets;
		Array<Point> targets = new Array<Point>();
		int index;
		float[] offset;
		// range of the first skill
		offset = offsets[0];
		float r = offset[0];
		float w = offset[1];
		float h = offset[2];
		// Row 0 values go to steerZombiesInRange in stored order, unlike the reordered values
		// performSkill1 passes to isTargetInRange.
		index = steerZombiesInRange(r, w, h);
		if (index != 0) {
			targets.add(new Point(0, index));
		}
		// range of the second skill
		offset = offsets[1];
		index = steerNearbyZombies(offset[0], offset[1]);
		if (index != 0) {
			targets.add(new Point(1, index));
		}

		final int targetCount = targets.size;
		if (targetCount > 0) {
			if (targetCount == 1) {
				// With a single candidate, that skill is chosen whichever row it came from.
				return targets.get(0);
			}
			int chance = MathUtils.random(0, 99);
			if (chance < 100) {
				return targets.get(0);
			}
			return targets.get(1);
		}
		// null when neither steer call returned a non-zero index.
		return null;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		// Adds no per-frame logic of its own; all skill timing runs through the animation
		// listeners and the delay modifier.
		super.onManagedUpdate(pSecondsElapsed);
	}

}
