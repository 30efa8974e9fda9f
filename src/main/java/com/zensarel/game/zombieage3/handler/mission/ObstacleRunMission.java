/*
 * Runs a timed side-scrolling run in which the hero's x position places obstacles and TNT one
 * camera-width strip at a time, while stage ticks add to elapsed progress. getMissionType fills
 * the next strip when the hero crosses into a new one. It returns milestone codes 1 and 2 at one
 * and two thirds of totalDuration, and returns 3 once time is up, when it also summons a
 * helicopter near the camera. updateCamera watches for the helicopter reaching the runner, then
 * hides the runner and any target and ends the mission through the helicopter's leave callback, or
 * ends it at once when ready is set. updateInput periodically calls the listener's onToggle while
 * the hero keeps moving forward.
 */
package com.zensarel.game.zombieage3.handler.mission;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.zombieage3.actor.GunnerActor;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.pool.HelicopterPool;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.scene.GameScene;
import com.zensarel.game.zombieage3.sprite.Helicopter;
import com.zensarel.game.zombieage3.sprite.Obstacle;
import callbacks.Callbacks;

public class ObstacleRunMission extends ZombieSpawnHandler {

	/**
	 * Summoned by getMissionType once killProgress reaches totalDuration; updateCamera tests it
	 * for contact with the runner and the target.
	 */
	private Helicopter obstacleSprite;
	/**
	 * Strips already handled; strip n spans n to n+1 camera widths along x.
	 */
	private int stripIndex;
	/**
	 * Strips filled since the last TNT placement; higher values push the type roll toward 0, and
	 * placing TNT resets it to 0.
	 */
	private int consecutiveSpawns;
	private GunnerActor runnerActor;

	public ObstacleRunMission() {
		super(8);
	}

	@Override
	public void onStageTick(int subId, float deltaTime) {
		// Progress is summed tick time shown as whole numbers, e.g. 12.7 of 60 displays as 12/60.
		killProgress += deltaTime;
		listener.onName((int) killProgress + "/" + (int) totalDuration);
	}

	@Override
	public void setScene(GameScene gameScene) {
		this.runnerActor = gameScene.getHero();
		super.setScene(gameScene);
	}

	@Override
	public void onSetup() {
		setMode(4);
		ready = true;
	}

	@Override
	public int getMissionType() {
		// Runs once per strip: when the runner passes the left edge of strip stripIndex, hazards
		// go into the following strip. For example, with stripIndex 2 they land between 3 and 4
		// camera widths, inset 150 scaled units on each side.
		if (runnerActor.getX() > stripIndex * RGame.CAMERA_WIDTH) {
			stripIndex++;
			consecutiveSpawns++;
			float rangeStart = stripIndex * RGame.CAMERA_WIDTH + 150 * RGame.SCALE_FACTOR;
			float rangeEnd = (stripIndex + 1) * RGame.CAMERA_WIDTH - 150 * RGame.SCALE_FACTOR;
			int type;
			// The roll narrows as consecutiveSpawns grows: the first strip after a reset picks 1
			// or 2, the second 0 to 2, the third 0 or 1, and the fourth and later strips pick 0.
			if (consecutiveSpawns < 2) {
				type = MathUtils.random(1, 2);
			} else if (consecutiveSpawns < 3) {
				type = MathUtils.random(0, 2);
			} else if (consecutiveSpawns < 4) {
				type = MathUtils.random(0, 1);
			} else {
				type = 0;
			}
			// On stage 5 a non-zero type survives only on the first strip after a reset, and then
			// with a 50% chance; otherwise it becomes 0.
			if (getStage().getId() == 5 && type != 0) {
				if (!MathUtils.randomBoolean() || consecutiveSpawns >= 2) {
					type = 0;
				}
			}
			if (type == 0) {
				// TNT is placed only when none is active; with TNT already out, type 0 places a
				// single obstacle instead and consecutiveSpawns keeps climbing.
				if (ObstaclePool.getInstance().getTntSprites().size > 0) {
					// 3 > random(0, 9) holds for rolls 0, 1 and 2, so the first argument is true
					// 30% of the time.
					ObstaclePool.getInstance().obtainObstacle(3 > MathUtils.random(0, 9), baseLevel,
							MathUtils.random(rangeStart, rangeEnd));
				} else {
					float random = MathUtils.random(rangeStart, rangeEnd);
					// The lane comes from LANE_Y with its first two and last two entries excluded,
					// jittered by up to 15 scaled units up or down.
					ObstaclePool.getInstance().obtainTNT(baseLevel, random,
							Obstacle.LANE_Y[MathUtils.random(2, Obstacle.LANE_Y.length - 3)]
									+ MathUtils.random(-15, 15) * RGame.SCALE_FACTOR);
					consecutiveSpawns = 0;
				}
			} else {
				// Rolls 4 to 9 (60%) place one obstacle anywhere in the strip; otherwise two are
				// placed, one per half, each at least 120 scaled units from the strip centre.
				if (3 < MathUtils.random(0, 9)) {
					ObstaclePool.getInstance().obtainObstacle(3 > MathUtils.random(0, 9), baseLevel,
							MathUtils.random(rangeStart, rangeEnd));
				} else {
					float cenX = (rangeStart + rangeEnd) / 2;
					int randomNum1 = MathUtils.random(0, 9);
					boolean isRight = 3 > randomNum1;
					ObstaclePool.getInstance().obtainObstacle(isRight, baseLevel, MathUtils.random(rangeStart, cenX - 120 * RGame.SCALE_FACTOR));
					int randomNum2 = MathUtils.random(0, 9);
					boolean isRight2 = 3 > randomNum2;
					ObstaclePool.getInstance().obtainObstacle(isRight2, baseLevel, MathUtils.random(cenX + 120 * RGame.SCALE_FACTOR, rangeEnd));
				}
			}
		}
		// When time is up and the mission is neither finishing nor cleared, the helicopter flies
		// to 200 scaled units right of the camera. The camera is fixed, the hero's speed is aimed
		// beyond it, and code 3 is returned.
		if ((killProgress >= totalDuration) && !isFinishing() && !isCleared()) {
			obstacleSprite = HelicopterPool.getInstance().spawn((Gun) runnerActor.getData());
			float bossX = this.scene.getCameraX() + 200 * RGame.SCALE_FACTOR;
			obstacleSprite.flyTo(bossX,
					MathUtils.random(ZombieSpawnHandler.SPAWN_OFFSET_X, ZombieSpawnHandler.SPAWN_OFFSET_Y));
			this.fixedCameraX = RGame.CAMERA_WIDTH * 1.75f;
			scene.setHeroSpeed(bossX + RGame.CAMERA_HALF_WIDTH * 1.75f);
			spawnCount = 3;
			return 3;
		}
		// Milestones fire once each and in order because spawnCount must step from 0 to 1 to 2;
		// with totalDuration 90, code 1 comes at 30 and code 2 at 60.
		if (spawnCount == 0) {
			if (killProgress >= totalDuration / 3) {
				spawnCount = 1;
				return 1;
			}
		}

		if (spawnCount == 1) {
			if (killProgress >= totalDuration * 2 / 3) {
				spawnCount = 2;
				return 2;
			}
		}
		return 0;
	}

	@Override
	public void updateAnimation(float deltaTime) {
	}

	@Override
	public void updateSpawn(float deltaTime) {
	}

	@Override
	public void updateCamera(float deltaTime) {
		// When ready is set, as onSetup does, the mission ends without the helicopter: the runner
		// and any target are hidden, put in state 4 and removed as blockers.
		if (this.ready) {
			if (target != null) {
				target.setState(4);
				ZombiePool.getInstance().removeBlocker(target);
				target.setVisible(false);
			}
			runnerActor.setVisible(false);
			runnerActor.setState(4);
			ZombiePool.getInstance().removeBlocker(runnerActor);
			finished = true;
			scene.startFinishSequence(this);
			setMode(5);
			return;
		}
		// On first contact with the helicopter, the runner is stopped and hidden. If backup is
		// visible and sendTarget is 0, the target is sent toward the helicopter's target point.
		if (!this.paused && obstacleSprite.collidesWithActor(runnerActor)) {
			paused = true;
			scene.setGamePaused(false);
			runnerActor.setVelocity(0f, 0f);
			scene.setLocked(false);
			runnerActor.playIdle();
			runnerActor.setVisible(false);
			runnerActor.setState(4);
			ZombiePool.getInstance().removeBlocker(runnerActor);
			if (!stopping && target != null && BackupPool.getInstance().hasVisibleActive()
					&& MultiplayerConstants.sendTarget == 0) {
				target.setSpeed(obstacleSprite.getTargetX(), obstacleSprite.getTargetY());
			}
		}
		// Stopping begins once no backup is visible, the helicopter reports ready, or it touches
		// the target.
		if (this.paused && !this.stopping) {
			if (!BackupPool.getInstance().hasVisibleActive() || obstacleSprite.isReady()
					|| obstacleSprite.collidesWithActor(target)) {
				stopping = true;
				if (target != null) {
					target.setState(4);
					ZombiePool.getInstance().removeBlocker(target);
					target.setVisible(false);
				}
			}
		}
		// The finish sequence starts only from the helicopter's leave callback, while mode 5 is
		// set at once.
		if (this.stopping && this.paused) {
			ZombiePool.getInstance().removeBlocker(target);
			ZombiePool.getInstance().removeBlocker(runnerActor);
			finished = true;
			obstacleSprite.leave(new Callbacks.Receiver() {
				@Override
				public void onData(Object data) {
					scene.startFinishSequence(ObstacleRunMission.this);
				}
			});
			setMode(5);
		}
		updateInput(deltaTime);
	}

	@Override
	public void updateInput(float deltaTime) {
		// Every maxWaveTime in mode 3 a check fires, but only when no zombies are alive and the
		// first TNT in the pool is more than 1.25 camera widths ahead of the hero, or no TNT
		// exists.
		if (!this.isCleared()) {
			if (this.mode == 3) {
				this.startDelay += deltaTime;
				if (startDelay > maxWaveTime) {
					boolean trigger;
					if (ZombiePool.getInstance().getLiveActors().size != 0) {
						trigger = false;
					} else {
						Array<Obstacle> tntSprites = ObstaclePool.getInstance().getTntSprites();
						if (tntSprites.size == 0) {
							trigger = true;
						} else {
							float heroX = runnerActor.getX();
							float bombX = ((Obstacle) tntSprites.get(0)).getCenterX();
							trigger = bombX - heroX > RGame.CAMERA_WIDTH * 1.25f;
						}
					}
					if (trigger) {
						float heroX = runnerActor.getX();
						// modeStartX moves only when the check fires, so delta is hero travel
						// since the last firing. onToggle(true) needs forward travel under 2.5
						// camera widths and progress below 90% of totalDuration.
						float delta = heroX - modeStartX;
						modeStartX = heroX;
						if (delta > 0f && delta < RGame.CAMERA_WIDTH * 2.5f && killProgress < totalDuration * 0.9f
								&& listener != null) {
							listener.onToggle(true);
						}
					}
					// The timer resets whether or not the check fired.
					startDelay = 0;
				}
			}
		}
		super.updateInput(deltaTime);
	}

	@Override
	public void updatePhysics(float deltaTime) {
	}

	@Override
	public void init() {
		super.init();
		// After the counters reset, there is a 50% chance of placing one obstacle, with first
		// argument false, in the right half of the first screen, at least 100 scaled units short
		// of its right edge.
		stripIndex = 0;
		consecutiveSpawns = 0;
		finished = false;
		if (MathUtils.randomBoolean()) {
			ObstaclePool.getInstance().obtainObstacle(false, baseLevel,
					MathUtils.random(RGame.CAMERA_HALF_WIDTH, RGame.CAMERA_WIDTH - RGame.SCALE_FACTOR * 100));
		}
	}
}
