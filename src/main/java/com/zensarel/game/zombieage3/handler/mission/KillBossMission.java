/*
 * Runs a one-boss stage: the first spawn request returns a boss whose type comes from the mission
 * subtype, and later requests fall back to the inherited spawner. Stage ticks add to killProgress,
 * shown to the listener as "current/total". getMissionType returns 3 once progress reaches the
 * total, bringing in a helicopter and enabling spawns; it returns 1, then 2, as the boss falls
 * below about two thirds and one third health. updateCamera ends the stage, either at once when
 * ready is set or after the helicopter reaches the player and leaves. setMissionData must run
 * before the first spawn so bossId is set.
 */
package com.zensarel.game.zombieage3.handler.mission;

import callbacks.Callbacks;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.actor.Zombie;
import com.zensarel.game.zombieage3.actor.ZombieBoss;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.pool.HelicopterPool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.scene.GameScene;
import com.zensarel.game.zombieage3.sprite.Helicopter;

public class KillBossMission extends ZombieSpawnHandler
{

	private ZombieBoss bossActor;
	private Helicopter bossSprite;
	/**
	 * Boss type taken from the mission subtype; -1 lets ticks from any id count toward progress.
	 */
	private int bossId;
	private boolean bossSpawned;

	public KillBossMission()
	{
		super(1);
		spawnEnabled = false;
	}

	@Override
	public void onStageTick(int pID, float pProgress)
	{
		Logger.error("MissionKillBoss::increaseProgress", "pID = " + pID, "pProgress = " + pProgress);
		// Example: with bossId 4, a tick from id 7 is ignored while a tick from id 4 adds its
		// amount to killProgress.
		if (bossId == -1 || pID == bossId)
		{
			killProgress += pProgress;
			listener.onName((int) killProgress + "/" + (int) totalDuration);
		}
	}

	@Override
	public void setScene(GameScene pScene)
	{
		super.setScene(pScene);
	}

	@Override
	public Zombie trySpawnZombie()
	{
		if (!bossSpawned)
		{
			// Set before spawning so only the first call takes this branch; init clears it for the
			// next run.
			bossSpawned = true;
			bossActor = (ZombieBoss) ZombiePool.getInstance().spawnBossOffscreen(bossId, baseLevel, maxLevel, spawnType);
			return bossActor;
		}
		else
		{
			return super.trySpawnZombie();
		}
	}

	@Override
	public void onSetup()
	{
		// Starting progress at the total makes the first branch of getMissionType match, unless
		// the stage is already finishing or cleared.
		killProgress = totalDuration;
		ready = true;
		setMode(4);
	}

	@Override
	public int getMissionType()
	{
		if (killProgress >= totalDuration && !isFinishing() && !isCleared())
		{
			bossSprite = HelicopterPool.getInstance().spawn((Gun) player.getData());
			bossSprite.flyTo(RGame.CAMERA_HALF_WIDTH * 1.5f, MathUtils.random(ZombieSpawnHandler.SPAWN_OFFSET_X, ZombieSpawnHandler.SPAWN_OFFSET_Y));
			spawnCount = 3;
			spawnEnabled = true;
			return 3;

		}
		else if (spawnCount == 0 && bossActor != null && bossActor.getCurrentHp() < bossActor.getMaxHealth() * 0.67f)
		{
			spawnCount = 1;
			return 1;
		}
		else if (spawnCount == 1 && killProgress >= totalDuration * 2 / 3f && bossActor != null && bossActor.getCurrentHp() < bossActor.getMaxHealth() * 0.33f)
		{
			spawnCount = 2;
			return 2;
		}
		
		return 0;
	}

	@Override
	public void updateAnimation(float pDT)
	{

	}

	@Override
	public void updateSpawn(float pDT)
	{
		scene.setHeroSpeed(fixedCameraX);
	}

	@Override
	public void updateCamera(float pDT)
	{
		if (ready)
		{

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

		// The helicopter reaching the player hides the hero and pulls it out of the blocker list
		// so zombies stop being held by it.
		if (!paused && bossSprite.collidesWithActor(player))
		{
			paused = true;
			scene.setGamePaused(false);
			player.setVelocity(0, 0);
			scene.setLocked(false);
			player.stopMoving();
			player.setVisible(false);
			player.setState(4);
			ZombiePool.getInstance().removeBlocker(player);

			if (!stopping && target != null && BackupPool.getInstance().hasVisibleActive() && MultiplayerConstants.sendTarget == 0)
			{
				target.setSpeed(bossSprite.getTargetX(), bossSprite.getTargetY());
			}
		}

		// Pickup stops when no visible backup is active, the helicopter reports ready, or it
		// reaches the target.
		if (paused && !stopping && (!BackupPool.getInstance().hasVisibleActive() || bossSprite.isReady() || bossSprite.collidesWithActor(target)))
		{
			stopping = true;
			if (target != null)
			{
				target.setState(4);
				ZombiePool.getInstance().removeBlocker(target);
				target.setVisible(false);
			}
		}

		if (stopping && paused)
		{
			ZombiePool.getInstance().removeBlocker(target);
			ZombiePool.getInstance().removeBlocker(player);

			finished = true;

			// The finish sequence starts only when the helicopter's leave callback fires, not on
			// this frame.
			bossSprite.leave(new Callbacks.Receiver()
			{

				@Override
				public void onData(Object pData)
				{
					scene.startFinishSequence(KillBossMission.this);
				}
			});
			
			setMode(5);
		}
		
		updateInput(pDT);
	}

	@Override
	public void updatePhysics(float pDT)
	{

	}

	@Override
	public void setMissionData(Mission pMissionData)
	{
		super.setMissionData(pMissionData);
		bossId = pMissionData.getSubType();
	}

	@Override
	public void init()
	{
		super.init();
		bossSpawned = false;
		fixedCameraX = 1792f;
		spawnEnabled = false;
	}

	@Override
	public int getProgressPercent()
	{
		if (bossActor != null)
		{
			// Example: a boss at 40% health gives 60; in mode 4 with 3 spawn cycles the result is
			// 75.
			int value = 100 - bossActor.getHealthPercent();
			value = value < 0 ? 0 : value > 100 ? 100 : value;

			return mode == 4 ? value + spawnCycles * 5 : value;
		}
		else
		{
			return 0;
		}
	}
}
