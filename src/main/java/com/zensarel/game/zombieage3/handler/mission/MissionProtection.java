/*
 * Runs an escort mission to a goal distance. setScene takes a survivor from SurvivorPool, places
 * it near the left and makes it the scene's companion, and init records its x as startX.
 * getMissionType lays obstacles in each screen-wide segment ahead of the player, shows the
 * distance left and returns stage codes 1 and 2 at one and two thirds of totalDuration. At full
 * distance it spawns a helicopter from HelicopterPool as guardSprite and returns 3. updateCamera
 * then runs the pickup, where the helicopter collects the survivor, then the player, then waits on
 * target before leaving; onSetup's ready flag skips all of it.
 */
package com.zensarel.game.zombieage3.handler.mission;

import callbacks.Callbacks;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.actor.CharacterActor;
import com.zensarel.game.zombieage3.actor.Survivor;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.data.MissionWorld;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.pool.HelicopterPool;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.SurvivorPool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.scene.GameScene;
import com.zensarel.game.zombieage3.sprite.Helicopter;
import com.zensarel.game.zombieage3.utils.RES;

public class MissionProtection extends ZombieSpawnHandler
{

	private Survivor protectedActor;
	private float startX;
	private int segmentIndex;
	private Helicopter guardSprite;

	public MissionProtection()
	{
		super(4);
	}

	@Override
	public void setFixedCamera(float fixedCamera)
	{
		Logger.info("MissionHandler::setFixedCamera2() pFixedCamera = ", fixedCamera);
		setFixedX(fixedCamera);

		// A negative value picks the default end position past the route, the same one updateSpawn
		// uses; any other value is passed through unchanged.
		if (fixedCamera < 0)
		{
			scene.setHeroSpeed(startX + totalDuration + RGame.SCALE_FACTOR * 200 + RGame.CAMERA_HALF_WIDTH * 1.75f);
		}
		else
		{
			scene.setHeroSpeed(fixedCamera);
		}
	}

	@Override
	public void onSetup()
	{
		ready = true;
		SurvivorPool.getInstance().recycle(protectedActor);
		setMode(4);
	}

	@Override
	public int getMissionType()
	{
		float cellIdx;
		float playerX = player.getX();

		// entering the next screen-wide segment: place obstacles in it
		if (playerX > segmentIndex * RGame.CAMERA_WIDTH)
		{
			segmentIndex++;
			float COVER_OFS = RGame.SCALE_FACTOR * 150;
			float left = segmentIndex * RGame.CAMERA_WIDTH + COVER_OFS;
			float right = (segmentIndex + 1) * RGame.CAMERA_WIDTH - COVER_OFS;
			float middleX = (left + right) * 0.5f;

			// Six times in ten there is one obstacle anywhere in the segment; otherwise there are
			// two, kept 120*SCALE_FACTOR either side of its middle. The first argument is true
			// three times in ten.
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

		// Progress is measured from the survivor's position, not the player's.
		killProgress = protectedActor.getX() - startX;

		// Finish point: shows 0m, points target at the player when a backup is visible and
		// sendTarget is 0, and fills the progress bar.
		if (killProgress >= totalDuration && !isFinishing() && !isCleared())
		{
			listener.onName("0m");
			if (target != null && BackupPool.getInstance().hasVisibleActive()
					&& MultiplayerConstants.sendTarget == 0)
			{
				target.setGuardTarget(player);
			}
			listener.onMove(totalDuration, totalDuration);
			// guardSprite is assigned here, and updateCamera's phase checks use it.
			guardSprite = HelicopterPool.getInstance()
					.spawn((Gun) player.getData());
			// The helicopter flies to 200*SCALE_FACTOR past the survivor, and the scene value is
			// set 1.75 half camera widths beyond that.
			float fixedCamMax = protectedActor.getX() + RGame.SCALE_FACTOR * 200;
			guardSprite.flyTo(fixedCamMax,
					MathUtils.random(SPAWN_OFFSET_X, SPAWN_OFFSET_Y));

			fixedCameraX = RGame.CAMERA_WIDTH * 1.75f;
			scene.setHeroSpeed(fixedCamMax + RGame.CAMERA_HALF_WIDTH * 1.75f);

			// The survivor is directed to the helicopter's target point.
			protectedActor.setState2(3);
			protectedActor.setOffset(guardSprite.getTargetX(), guardSprite.getTargetY());
			// spawnCount 3 means neither milestone below fires again.
			spawnCount = 3;
			return 3;
		}
		else
		{
			// Remaining distance, clamped at 0 and shown in meters through integer division.
			cellIdx = totalDuration - killProgress;
			if (cellIdx < 0)
			{
				cellIdx = 0;
			}

			listener.onName(((int) cellIdx / CharacterActor.scaledSize) + "m");

			// Each milestone returns its code once because spawnCount advances. With totalDuration
			// 3000, progress 1000 returns 1, 2000 returns 2, and 3000 takes the finish branch and
			// returns 3.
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
		}

		return 0;
	}

	@Override
	public void updateSpawn(float dt)
	{
		scene.setHeroSpeed(startX + totalDuration + RGame.SCALE_FACTOR * 200 + RGame.CAMERA_HALF_WIDTH
				* 1.75f);

		Logger.debug("MissionProtection::onStarted() - mDX, endCamera = ", totalDuration, scene.getHeroX());
	}

	@Override
	public void updateAnimation(float dt)
	{
		// Shows the protect-me toast on every call.
		protectedActor.showToast(RES.mission_tut_protect_me);
	}

	@Override
	public void updateCamera(float dt)
	{
		if (!ready)
		{

			if (!active)
			{

				// Phase one: the helicopter reaching the survivor removes it from the blockers,
				// stops and hides it, and sets active.
				if (guardSprite.collidesWithTarget(protectedActor))
				{
					active = true;
					ZombiePool.getInstance().removeBlocker(protectedActor);

					protectedActor.requestMove(0, 0);
					protectedActor.setState2(2);
					protectedActor.setVisible(false);

				}
			}

			// Phase two, only after active: the helicopter touching the player freezes and hides
			// the player and sets paused. target is sent toward the pickup point when a backup is
			// visible and sendTarget is 0.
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
				// Phase three ends when no backup is visible, the helicopter reports ready, or it
				// touches target.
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
				// setMode(5) runs now, but the finish sequence waits for the leave callback.
				guardSprite.leave(new Callbacks.Receiver()
				{

					@Override
					public void onData(Object data)
					{
						scene.startFinishSequence(MissionProtection.this);
					}
				});
				setMode(5);
			}
		}
		else
		{
			// ready branch, reached after onSetup: finishes in this same call and skips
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
					float dis = player.getX() - protectedActor.getX();
					// Signals only before 90% of the route, when the player is more than a screen
					// width ahead (false) or behind (true). The timer resets only when a signal
					// fires.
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
		maxWaveTime = 5.0f;
		// Tells the listener that the route runs from 0 to totalDuration.
		listener.onMove(0, totalDuration);
	}

	@Override
	public void setScene(GameScene scene)
	{
		super.setScene(scene);

		protectedActor = SurvivorPool.getInstance().obtainActor(
				MissionWorld.getInstance().getCurrentMission().getSubType());

		float left;
		// On long devices the survivor starts at a fixed 365 scaled; otherwise it starts at
		// 325..375 scaled.
		if (RGame.LONG_DEVICE)
		{
			left = 365;
		}
		else
		{
			left = 300 + MathUtils.random(25, 75);
		}
		protectedActor.setPosition(left * RGame.SCALE_FACTOR, CharacterActor.middleY
				+ (MathUtils.random(-20, 20) + 125) * RGame.SCALE_FACTOR);
		protectedActor.setData(null);
		this.scene.setCompanion(protectedActor);

		startX = protectedActor.getX();
	}

	public Survivor getProtectedActor()
	{
		return protectedActor;
	}

}
