/*
 * Runs a kill-count mission on top of ZombieWaveMission. setMissionData stores the mission subtype
 * as zombieTargetId, and onStageTick adds kill credit and shows the total, but only for that kind,
 * or for any kind when the id is -1. trySpawnZombie treats nextCounts as weights that shrink as
 * kinds are picked, then may upgrade the chosen kind to a bonus or target variant. updateCamera
 * only forwards to updateInput.
 */
package com.zensarel.game.zombieage3.handler.mission;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.actor.Zombie;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.pool.ZombiePool;

public class MissionKillZombie extends ZombieWaveMission
{
	private int zombieTargetId;

	public MissionKillZombie()
	{
		super(100);
	}

	@Override
	public void onStageTick(int cntStage, float cellDuration)
	{
		if (zombieTargetId == -1 || cntStage == zombieTargetId)
		{
			killProgress += cellDuration;
			listener.onName(String.valueOf((int) killProgress));
		}
	}

	@Override
	public Zombie trySpawnZombie()
	{
		// Nothing spawns while sendTarget is -1 or spawnEnabled is false; in that case null is
		// returned.
		if (MultiplayerConstants.sendTarget != -1 && spawnEnabled)
		{
			int idType;
			boolean noSpawnZombie;

			int zombieCount = ZombiePool.getInstance().getZombies().size();
			noSpawnZombie = zombieCount >= maxZombies;

			// With live actors and queueMode on, the cap drops to half plus one: with maxZombies
			// 10, spawning stops once 6 zombies exist.
			if (ZombiePool.getInstance().getLiveActors().size > 0 && queueMode)
			{
				noSpawnZombie = zombieCount >= maxZombies / 2 + 1;
			}

			idType = 0;

			final int typeCount = ZombieSpawnHandler.nextCounts.length;
			int totalFactor = 0;

			for (int i = 0; i < ZombieSpawnHandler.nextCounts.length; i++)
			{
				// While spawnedTotal is 3 or less, only kinds with a weight above 10 are eligible;
				// the same test is repeated in the pick loop so both loops skip the same entries.
				if (spawnedTotal > 3 || ZombieSpawnHandler.nextCounts[i] > 10)
				{
					totalFactor += ZombieSpawnHandler.nextCounts[i];
				}
			}

			// weighted random pick; the picked kind's weight drops by 10
			if (noSpawnZombie == false && totalFactor != 0)
			{
				// Example: early on, weights [30, 20, 5] give a total of 50 because 5 is skipped.
				// tmp 35 passes 30 and falls under 50, so kind 1 is picked and its weight drops to
				// 10.
				int tmp = MathUtils.random(0, totalFactor - 1);
				int add = 0;

				for (int i = 0; i < typeCount; i++)
				{
					if (spawnedTotal > 3 || ZombieSpawnHandler.nextCounts[i] > 10)
					{
						add += ZombieSpawnHandler.nextCounts[i];
						if (tmp < add)
						{
							ZombieSpawnHandler.nextCounts[i] -= 10;
							if (ZombieSpawnHandler.nextCounts[i] < 0)
							{
								ZombieSpawnHandler.nextCounts[i] = 0;
							}
							idType = i;
							break;
						}
					}
				}
			}

			// The wave countdown ticks on every call that gets this far, even when the cap blocks
			// the spawn.
			nextWaveCountdown--;
			if (nextWaveCountdown <= 0)
			{
				waveIndex++;
				updateSpawnTable();
			}

			if (noSpawnZombie)
			{
				return null;
			}

			// Maps the picked slot to a kind, and an unmapped slot gives 0. Each case uses
			// waveBonus as a percent chance to turn kind k into 100+k. Failing that, kinds 0 and 1
			// have a 50% chance to become the 200-range kind named by zombieTargetId.
			idType = ZombieSpawnHandler.kindIndexMap.get(idType, 0);
			switch (idType)
			{
				case 0:
					if (waveBonus[idType] > MathUtils.random(0, 99))
					{
						idType = 100;
					}
					else
					{
						if (zombieTargetId == 201 && 50 > MathUtils.random(0, 99))
						{
							idType = 201;
						}
						else if (zombieTargetId == 202 && 50 > MathUtils.random(0, 99))
						{
							idType = 202;
						}
					}
					break;
				case 1:
					if (waveBonus[idType] > MathUtils.random(0, 99))
					{
						idType = 101;
					}
					else
					{
						if (zombieTargetId == 200 && 50 > MathUtils.random(0, 99))
						{
							idType = 200;
						}
						else if (zombieTargetId == 203 && 50 > MathUtils.random(0, 99))
						{
							idType = 203;
						}
						else if (zombieTargetId == 204 && 50 > MathUtils.random(0, 99))
						{
							idType = 204;
						}
					}
					break;
				case 2:
					if (waveBonus[idType] > MathUtils.random(0, 99))
					{
						idType = 102;
					}
					break;
				case 3:
					if (waveBonus[idType] > MathUtils.random(0, 99))
					{
						idType = 103;
					}
					break;
				case 4:
					if (waveBonus[idType] > MathUtils.random(0, 99))
					{
						idType = 104;
					}
					break;
				case 5:
					if (waveBonus[idType] > MathUtils.random(0, 99))
					{
						idType = 105;
					}
					break;
				default:
					break;
			}

			return ZombiePool.getInstance().spawnDefault(idType, baseLevel, maxLevel, spawnType);
		}
		return null;
	}

	@Override
	public void updateCamera(float dt)
	{
		updateInput(dt);
	}

	@Override
	public void setMissionData(Mission d)
	{
		super.setMissionData(d);

		// The subtype selects which stage ticks count toward killProgress in onStageTick.
		zombieTargetId = d.getSubType();
		Logger.info("MissionKillZombieEvent::setData() - mIdZombieTarget = ", zombieTargetId);
	}

	@Override
	public void onSetup()
	{
		;
	}
}
