/*
 * Runs an escort mission measured by distance. setScene takes a survivor from SurvivorPool, places
 * it near the left of the level and makes it the scene's companion, and init records its x as
 * startX. Each getMissionType call lays obstacles in the screen-wide segment ahead of the player
 * and shows in meters how far the survivor has moved from startX. updateInput signals the listener
 * when the player and survivor drift more than a screen apart. updateCamera handles the exit:
 * while ready is false it steps through the active, paused and stopping flags around guardSprite,
 * and once onSetup sets ready, the next call ends the mission at once.
 */
package com.zensarel.game.zombieage3.handler.mission;

import callbacks.Callbacks;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.zombieage3.actor.CharacterActor;
import com.zensarel.game.zombieage3.actor.Survivor;
import com.zensarel.game.zombieage3.data.MissionWorld;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.SurvivorPool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.scene.GameScene;
import com.zensarel.game.zombieage3.sprite.Helicopter;
import com.zensarel.game.zombieage3.utils.QuestTracker;

public class MissionDistance extends ZombieSpawnHandler
{

	private Survivor protectedActor;
	private float startX;
	private Helicopter guardSprite;
	/**
	 * Number of screen-wide segments already given obstacles; init resets it to 0, and it rises by
	 * one each time the player passes segmentIndex * CAMERA_WIDTH.
	 */
	private int segmentIndex;

	public MissionDistance()
	{
		super(102);
	}

	@Override
	public void onSetup()
	{
		ready = true;
		// Returns the survivor to its pool and sets ready, so the next updateCamera call takes the
		// immediate-finish branch.
		SurvivorPool.getInstance().recycle(protectedActor);
		setMode(4);
	}

	@Override
	public int getMissionType()
	{
		float left, right;

		float playerX = player.getX();

		// entering the next screen-wide segment: place obstacles in it
		if (playerX > segmentIndex * RGame.CAMERA_WIDTH)
		{
			segmentIndex++;
			float COVER_OFS = RGame.SCALE_FACTOR * 150;
			left = segmentIndex * RGame.CAMERA_WIDTH + COVER_OFS;
			right = (segmentIndex + 1) * RGame.CAMERA_WIDTH - COVER_OFS;
			float middleX = (left + right) * 0.5f;

			// random(0, 9) gives 0..9, so six times in ten a single obstacle goes anywhere in
			// [left, right]; otherwise two obstacles go on either side of the middle with a
			// 240*SCALE_FACTOR gap between them. The first argument is true three times in ten.
			// With CAMERA_WIDTH 800 and SCALE_FACTOR 1, entering segment 1 gives left 950, right
			// 1450 and middle 1200, so the ranges are [950, 1080] and [1320, 1450].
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

		killProgress = protectedActor.getX() - startX;
		// The cast applies to killProgress before the integer division, so 250.7 with scaledSize
		// 50 shows 5m.
		int meters = (int) killProgress / CharacterActor.scaledSize;
		listener.onName((meters) + "m");
		QuestTracker.onWeaponSwitch(meters);

		// Returns 0 on every call, so this mission reports no stage code.
		return 0;
	}

	@Override
	public void updateAnimation(float dt)
	{

	}

	@Override
	public void updateSpawn(float dt)
	{
		// Passes the scene an x past the end of the route: startX + totalDuration, plus
		// 200*SCALE_FACTOR, plus 1.75 half camera widths.
		scene.setHeroSpeed(startX + totalDuration + RGame.SCALE_FACTOR * 200 + RGame.CAMERA_HALF_WIDTH
				* 1.75f);
	}

	@Override
	public void updateCamera(float dt)
	{
		if (!ready)
		{

			if (!active)
			{

				// First phase: when the guard sprite reaches the survivor, the survivor is removed
				// from the blockers, stopped and hidden, and active is set.
				if (guardSprite.collidesWithTarget(protectedActor))
				{
					active = true;
					ZombiePool.getInstance().removeBlocker(protectedActor);

					protectedActor.requestMove(0, 0);
					protectedActor.setState2(2);
					protectedActor.setVisible(false);

				}
			}

			// Second phase, only after active: when the guard touches the player, the player is
			// frozen and hidden and paused is set. If target exists, a backup is visible and
			// sendTarget is 0, target is sent toward the guard's target point.
			if (!paused && guardSprite.collidesWithActor(player) && active)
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

					target.setSpeed(guardSprite.getTargetX(), guardSprite.getTargetY());
				}
			}

			if (paused && !stopping)
			{
				// Third phase: stop waiting when no backup is visible, when the guard reports
				// ready, or when it touches target.
				if (!BackupPool.getInstance().hasVisibleActive() || guardSprite.isReady()
						|| guardSprite.collidesWithActor(target))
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
				// The finish sequence starts only when the guard's leave callback fires.
				guardSprite.leave(new Callbacks.Receiver()
				{

					@Override
					public void onData(Object data)
					{
						scene.startFinishSequence(MissionDistance.this);
					}
				});
				setMode(5);
			}
		}
		else
		{
			// ready branch: hides everyone and starts the finish sequence in the same call, then
			// returns before updateInput.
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
					// Positive when the player is ahead of the survivor.
					float dis = player.getX() - protectedActor.getX();

					// Signals only before 90% of the route. startDelay resets only when a signal
					// fires, so once five seconds have passed the check repeats every frame until
					// the gap exceeds a screen width.
					if (killProgress < totalDuration * 0.9f)
					{
						if (dis > RGame.CAMERA_WIDTH)
						{
							if (listener != null)
							{
								listener.onToggle(false);
							}
							startDelay = 0;
						}
						else if (dis < -RGame.CAMERA_WIDTH)
						{
							if (listener != null)
							{
								listener.onToggle(true);
							}
							startDelay = 0;
						}
					}
				}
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
		ready = false;
		if (protectedActor != null)
		{
			startX = protectedActor.getX();
		}
		segmentIndex = 0;
		// Seconds spent in mode 3 before updateInput starts comparing the player and survivor
		// positions.
		maxWaveTime = 5.0f;

		// Half the time, an extra obstacle goes in the first screen, between its middle and
		// 100*SCALE_FACTOR before its right edge.
		if (MathUtils.randomBoolean())
		{
			float cellX = MathUtils.random(RGame.CAMERA_HALF_WIDTH, RGame.CAMERA_WIDTH - RGame.SCALE_FACTOR * 100);
			ObstaclePool.getInstance().obtainObstacle(false, baseLevel, cellX);
		}
		listener.onMove(0, totalDuration);
	}

	public Survivor getProtectedActor()
	{
		return protectedActor;
	}

	@Override
	public void setScene(GameScene scene)
	{
		super.setScene(scene);

		protectedActor = SurvivorPool.getInstance().obtainActor(
				MissionWorld.getInstance().getCurrentMission().getSubType());
		// x is 310..350 and y is middleY plus 105..145, both scaled.
		protectedActor.setPosition((300 + MathUtils.random(10, 50)) * RGame.SCALE_FACTOR,
				CharacterActor.middleY + (MathUtils.random(-20, 20) + 125) * RGame.SCALE_FACTOR);
		protectedActor.setData(null);
		this.scene.setCompanion(protectedActor);

		startX = protectedActor.getX();
	}
}
