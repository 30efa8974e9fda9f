/*
 * Runs a timed run in which the player's x position places obstacles one camera-width strip ahead,
 * but only while sound is on or a player stats counter has reached 7. Progress comes from stage
 * ticks that match the mission subtype. getMissionType returns milestone codes 1 and 2 at a third
 * and two thirds of totalDuration, and returns 3 when time is up, after summoning a helicopter
 * near the camera. updateCamera ends the mission once the helicopter reaches the player and the
 * target is dealt with, or at once when ready is set, and updateInput calls onToggle while the
 * player keeps moving forward.
 */
package com.zensarel.game.zombieage3.handler.mission;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.pool.HelicopterPool;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.scene.GameScene;
import com.zensarel.game.zombieage3.sprite.Helicopter;
import callbacks.Callbacks;

public class TrapRunMission extends ZombieSpawnHandler {

	private Helicopter bossSprite;
	/**
	 * Strips already handled; strip n spans n to n+1 camera widths.
	 */
	private int segmentIndex;

	public TrapRunMission() {
		super(2);
	}

	@Override
	public void onStageTick(int subId, float deltaTime) {
		// Time counts only for the matching subId, or for any subId when excludedType is -1, and
		// it stops once the mission is cleared or finishing.
		if (excludedType == -1 || subId == excludedType) {
			if (!isCleared() && !isFinishing()) {
				killProgress += deltaTime;
				listener.onName((int) killProgress + "/" + (int) totalDuration);
			}
		}
	}

	@Override
	public void setScene(GameScene gameScene) {
		super.setScene(gameScene);
	}

	@Override
	public void onSetup() {
		// Filling progress and setting ready lets updateCamera end the mission on its next call
		// without a helicopter.
		killProgress = totalDuration;
		ready = true;
		setMode(4);
	}

	@Override
	public int getMissionType() {
		// Crossing strip segmentIndex places obstacles in the next strip, inset 150 scaled units
		// on each side. When the sound and counter check fails, the strip is still used up but
		// stays empty.
		if (player.getX() > segmentIndex * RGame.CAMERA_WIDTH) {
			segmentIndex++;
			float rangeStart = segmentIndex * RGame.CAMERA_WIDTH + 150 * RGame.SCALE_FACTOR;
			float rangeEnd = (segmentIndex + 1) * RGame.CAMERA_WIDTH - 150 * RGame.SCALE_FACTOR;

			if (GameData.getInstance().isSoundOn()
					|| GameData.getInstance().getPlayerStats().getCounter().getValue() >= 7) {
				int randomNum = MathUtils.random(0, 9);
				// 60% of rolls place one obstacle anywhere in the strip; the rest place two, each
				// at least 120 scaled units from the centre. Each obstacle's first argument is
				// true 30% of the time.
				if (3 < randomNum) {
					ObstaclePool.getInstance().obtainObstacle(3 > MathUtils.random(0, 9),
							this.baseLevel, MathUtils.random(rangeStart, rangeEnd));
				} else {
					float cenX = (rangeStart + rangeEnd) / 2;
					int randomNum1 = MathUtils.random(0, 9);
					boolean isRight = 3 > randomNum1;
					ObstaclePool.getInstance().obtainObstacle(isRight, this.baseLevel,
							MathUtils.random(rangeStart, cenX - 120 * RGame.SCALE_FACTOR));
					int randomNum2 = MathUtils.random(0, 9);
					boolean isRight2 = 3 > randomNum2;
					ObstaclePool.getInstance().obtainObstacle(isRight2, this.baseLevel,
							MathUtils.random(cenX + 120 * RGame.SCALE_FACTOR, rangeEnd));
				}
			}
		}
		// Time up: the helicopter is summoned 200 scaled units right of the camera, the camera is
		// fixed, the hero's speed is aimed beyond the helicopter, and 3 is returned.
		if (killProgress >= totalDuration) {
			bossSprite = HelicopterPool.getInstance().spawn((Gun) player.getData());
			float landingX = scene.getCameraX() + 200 * RGame.SCALE_FACTOR;
			bossSprite.flyTo(landingX,
					MathUtils.random(ZombieSpawnHandler.SPAWN_OFFSET_X, ZombieSpawnHandler.SPAWN_OFFSET_Y));
			this.fixedCameraX = RGame.CAMERA_WIDTH * 1.75f;
			scene.setHeroSpeed(landingX + RGame.CAMERA_HALF_WIDTH * 1.75f);
			spawnCount = 3;
			return 3;
		}
		// Codes 1 and 2 fire once each as spawnCount steps from 0 to 2; with totalDuration 60,
		// they come at 20 and 40.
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
		// This path ends the mission at once: the player and any target are hidden, put in state 4
		// and removed as blockers.
		if (ready) {
			if (target != null) {
				target.setState(4);
				ZombiePool.getInstance().removeBlocker(target);
				target.setVisible(false);
			}
			player.setVisible(false);
			player.setState(4);
			ZombiePool.getInstance().removeBlocker(player);
			finished = true;
			scene.startFinishSequence(this);
			setMode(5);
			return;
		}
		// When the helicopter reaches the player, the player is stopped and hidden. If backup is
		// visible and sendTarget is 0, the target is sent toward the helicopter's target point.
		if (!this.paused && bossSprite.collidesWithActor(player)) {
			paused = true;
			scene.setGamePaused(false);
			player.setVelocity(0f, 0f);
			scene.setLocked(false);
			player.playIdle();
			player.setVisible(false);
			player.setState(4);
			ZombiePool.getInstance().removeBlocker(player);
			if (!this.stopping && this.target != null && BackupPool.getInstance().hasVisibleActive()
					&& MultiplayerConstants.sendTarget == 0) {
				target.setSpeed(bossSprite.getTargetX(), bossSprite.getTargetY());
			}
		}
		// Stopping begins once no backup is visible, the helicopter is ready, or it touches the
		// target.
		if (this.paused && !this.stopping) {
			if (!BackupPool.getInstance().hasVisibleActive() || bossSprite.isReady()
					|| bossSprite.collidesWithActor(target)) {
				stopping = true;
				if (target != null) {
					target.setState(4);
					ZombiePool.getInstance().removeBlocker(target);
					target.setVisible(false);
				}
			}
		}
		// The finish sequence starts only from the helicopter's leave callback.
		if (this.stopping && this.paused) {
			ZombiePool.getInstance().removeBlocker(target);
			ZombiePool.getInstance().removeBlocker(player);
			finished = true;
			bossSprite.leave(new Callbacks.Receiver() {
				@Override
				public void onData(Object data) {
					scene.startFinishSequence(TrapRunMission.this);
				}
			});
			setMode(5);
		}
		updateInput(deltaTime);
	}

	@Override
	public void updateInput(float deltaTime) {
		if (!this.isCleared()) {
			if (this.mode == 3) {
				startDelay += deltaTime;
				// Each maxWaveTime in mode 3, onToggle(true) fires when the player has moved
				// forward less than 2.5 camera widths since the last check and progress is below
				// 90%; live zombies and TNT play no part here.
				if (startDelay > this.maxWaveTime) {
					float currentHeroX = this.player.getX();
					float travelDist = currentHeroX - this.modeStartX;
					this.modeStartX = currentHeroX;
					if (travelDist > 0f && travelDist < RGame.CAMERA_WIDTH * 2.5f
							&& this.killProgress < this.totalDuration * 0.9f && listener != null) {
						listener.onToggle(true);
					}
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
	public void setMissionData(Mission mission) {
		super.setMissionData(mission);
		// Unless the subtype is -1, it is the only subId whose ticks count in onStageTick.
		excludedType = mission.getSubType();
	}

	@Override
	public void init() {
		super.init();
		segmentIndex = 0;
		// With sound on, there is a 50% chance of placing one obstacle in the first screen,
		// between 100 scaled units past its centre and 100 short of its right edge.
		if (MathUtils.randomBoolean() && GameData.getInstance().isSoundOn()) {
			ObstaclePool.getInstance().obtainObstacle(false, this.baseLevel, MathUtils
					.random(RGame.CAMERA_HALF_WIDTH + 100 * RGame.SCALE_FACTOR, RGame.CAMERA_WIDTH - RGame.SCALE_FACTOR * 100));
		}
	}
}
