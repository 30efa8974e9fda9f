/*
 * Runs a race to a goal distance measured from the player's own start. getMissionType records that
 * start on its first call and lays obstacles in each screen-wide segment, with a mix set by
 * difficulty2. It counts down the remaining meters, returns stage codes 1 and 2 at one and two
 * thirds of the distance, and at the finish spawns a helicopter as rivalSprite and returns 3.
 * updateInput signals the listener when the player covers less than 320 units in a check period.
 * updateCamera runs the helicopter pickup that ends the mission, or ends it at once after onSetup
 * sets ready.
 */
package com.zensarel.game.zombieage3.handler.mission;

import callbacks.Callbacks;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.actor.CharacterActor;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.pool.HelicopterPool;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.scene.GameScene;
import com.zensarel.game.zombieage3.sprite.Helicopter;

public class MissionRacing extends ZombieSpawnHandler
{
	public static int racingCount = 0;

	private Helicopter rivalSprite;
	private float startX;
	private int segmentIndex;
	/**
	 * Chooses the obstacle mix in getMissionType; init sets it to 0.
	 */
	private int difficulty2;
	/**
	 * Smallest remaining-meter value shown so far. init sets it to 100000 so the first reading
	 * replaces it, and while it is above 20 it selects rock barriers.
	 */
	private int minDistanceLeft;

	public MissionRacing()
	{
		super(5);
	}

	@Override
	public void setScene(GameScene scene)
	{
		super.setScene(scene);
	}

	@Override
	public void onSetup()
	{
		ready = true;
		setMode(4);
	}

	@Override
	public int getMissionType()
	{
		float playerX = player.getX();
		// init sets startX to 0, so the first call takes the player's current x as the start.
		if (startX == 0)
		{
			startX = playerX;
		}

		float cellIdx, left, right;
		// entering the next screen-wide segment: place obstacles in it
		if (playerX > segmentIndex * RGame.CAMERA_WIDTH)
		{
			segmentIndex++;
			float COVER_OFS = RGame.SCALE_FACTOR * 150;
			left = segmentIndex * RGame.CAMERA_WIDTH + COVER_OFS;
			right = (segmentIndex + 1) * RGame.CAMERA_WIDTH - COVER_OFS;
			float middleX = (left + right) * 0.5f;

			int bad = 0;
			// bad 0 means a single obstacle. Its chance is 1/3 when difficulty2 is below 2, 1/2 at
			// 2, 3/4 at 3 (half the time no random is drawn), and certain from 4 up.
			if (difficulty2 < 2)
			{
				bad = MathUtils.random(0, 2);
			}
			else if (difficulty2 < 3)
			{
				bad = MathUtils.random(0, 1);
			}
			else if (difficulty2 < 4)
			{
				if (!MathUtils.randomBoolean())
				{
					bad = MathUtils.random(0, 1);
				}
			}

			if (bad == 0)
			{

				// While more than 20 meters were last shown, the single obstacle is a rock
				// barrier.
				if (minDistanceLeft > 20)
				{
					ObstaclePool.getInstance().spawnRockBarrier(baseLevel,
							MathUtils.random(left, right));
				}
				else
				{
					ObstaclePool.getInstance().obtainObstacle(3 > MathUtils.random(0, 9),
							baseLevel, MathUtils.random(left, right));
				}
			}
			else
			{

				if (3 < MathUtils.random(0, 9))
				{
					ObstaclePool.getInstance().obtainObstacle(3 > MathUtils.random(0, 9), baseLevel,
							MathUtils.random(left, right));
				}
				else
				{
					ObstaclePool.getInstance().obtainObstacle(3 > MathUtils.random(0, 9), baseLevel,
							MathUtils.random(left, middleX - (RGame.SCALE_FACTOR * 120)));

					ObstaclePool.getInstance().obtainObstacle(3 > MathUtils.random(0, 9), baseLevel,
							MathUtils.random(middleX + (RGame.SCALE_FACTOR * 120), right));
				}
			}
		}

		killProgress = player.getX() - startX;
		if (killProgress >= totalDuration && !isFinishing() && !isCleared())
		{
			listener.onName("0m");
			rivalSprite = HelicopterPool.getInstance().spawn((Gun) player.getData());
			// The helicopter target is 200*SCALE_FACTOR past the camera x, not past the player.
			float newFixedX = scene.getCameraX() + RGame.SCALE_FACTOR * 200;

			rivalSprite.flyTo(newFixedX,
					MathUtils.random(SPAWN_OFFSET_X, SPAWN_OFFSET_Y));

			fixedCameraX = RGame.CAMERA_WIDTH * 1.75f;
			scene.setHeroSpeed(newFixedX + RGame.CAMERA_HALF_WIDTH * 1.75f);
			spawnCount = 3;
			return 3;
		}
		else
		{
			// Meters left, rounded up: totalDuration 1000, killProgress 730 and scaledSize 50 give
			// ceil(5.4) = 6.
			cellIdx = (int) Math.ceil((totalDuration - killProgress)
					/ CharacterActor.scaledSize);
			// The display updates only when the count drops, and the count is clamped at 0.
			if (cellIdx < minDistanceLeft)
			{
				minDistanceLeft = (int) cellIdx;
				if (minDistanceLeft < 0)
				{
					minDistanceLeft = 0;
				}
				listener.onName(minDistanceLeft + "m");
			}

			// Milestones fire once each because spawnCount advances: code 1 at a third of
			// totalDuration and code 2 at two thirds.
			if (spawnCount == 0)
			{
				if (killProgress >= totalDuration / 3)
				{
					spawnCount = 1;
					return 1;
				}
			}
			else if (spawnCount == 1)
			{
				if (killProgress >= totalDuration * 2.0f / 3.0f)
				{
					spawnCount = 2;
					return 2;
				}
			}
			return 0;
		}
	}

	@Override
	public void updateAnimation(float dt)
	{

	}

	@Override
	public void updateSpawn(float dt)
	{
	}

	@Override
	public void updateCamera(float dt)
	{

		if (!ready)
		{

			// There is no survivor phase here: the helicopter reaching the player sets paused
			// directly.
			if (!paused && rivalSprite.collidesWithActor(player))
			{
				paused = true;
				scene.setGamePaused(false);

				player.setState(4);
				player.setVelocity(0, 0);
				scene.setLocked(false);
				player.setVisible(false);

				ZombiePool.getInstance().removeBlocker(player);

				if (!stopping && target != null && BackupPool.getInstance().hasVisibleActive()
						&& MultiplayerConstants.sendTarget == 0)
				{
					target.setSpeed(rivalSprite.getTargetX(), rivalSprite.getTargetY());
				}
			}

			if (paused && !stopping)
			{
				// Stop waiting when no backup is visible, the helicopter reports ready, or it
				// touches target.
				if (!BackupPool.getInstance().hasVisibleActive() || rivalSprite.isReady()
						|| rivalSprite.collidesWithActor(target))
				{
					stopping = true;
					if (target != null)
					{
						ZombiePool.getInstance().removeBlocker(target);
						target.setState(4);
						target.setVisible(false);
					}
				}
			}

			if (stopping && paused)
			{
				ZombiePool.getInstance().removeBlocker(target);
				ZombiePool.getInstance().removeBlocker(player);
				finished = true;
				// The finish sequence starts from the leave callback, after setMode(5).
				rivalSprite.leave(new Callbacks.Receiver()
				{

					@Override
					public void onData(Object data)
					{
						scene.startFinishSequence(MissionRacing.this);
					}
				});
				setMode(5);
			}
		}
		else
		{
			// ready branch, reached after onSetup: ends the mission in this call and skips
			// updateInput.
			if (target != null)
			{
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

		updateInput(dt);
	}

	@Override
	public void updateInput(float dt)
	{
		if (!isCleared())
		{
			if (mode == 3)
			{
				startDelay += dt;
				if (startDelay > maxWaveTime)
				{
					float playerX = player.getX();
					// Distance covered since the previous check; modeStartX then moves to the
					// current x for the next check.
					float dis = playerX - modeStartX;
					modeStartX = playerX;

					// too little progress since the last check: urge the player on
					if (dis < 320.0f)
					{
						// Only before the goal: usePoolCandidate is set and the listener is
						// toggled on. Past the goal, or with enough progress, the flag is cleared.
						if (killProgress < totalDuration)
						{
							Logger.info("MissionRacing:: show Go message!!!!, mEstimatedTime = ",
									maxWaveTime);
							usePoolCandidate = true;
							if (listener != null)
							{
								listener.onToggle(true);
							}
						}
						else
						{
							usePoolCandidate = false;
						}
					}
					else
					{
						usePoolCandidate = false;
					}
					// The timer resets on every check, so checks happen once per maxWaveTime.
					startDelay = 0;
				}
			}
			else
			{
				// Outside mode 3, usePoolCandidate is cleared.
				usePoolCandidate = false;
			}
		}

		super.updateInput(dt);
	}

	@Override
	public void updatePhysics(float dt)
	{

	}

	@Override
	public void init()
	{
		super.init();

		difficulty2 = 0;
		ready = false;
		startX = 0;
		segmentIndex = 0;

		if (MathUtils.randomBoolean())
		{
			float cellX = MathUtils.random(RGame.CAMERA_HALF_WIDTH, RGame.CAMERA_WIDTH - RGame.SCALE_FACTOR * 100);
			ObstaclePool.getInstance().obtainObstacle(false, baseLevel, cellX);
		}
		minDistanceLeft = 100000;
		// Sets a 3-second check period for updateInput.
		maxWaveTime = 3.0f;
	}
}
