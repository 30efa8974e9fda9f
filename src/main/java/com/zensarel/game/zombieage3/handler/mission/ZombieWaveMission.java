/*
 * Drives endless wave stages, with concrete subclasses supplying the mode. init derives the
 * starting wave, zombie level, zombie cap and spawn delay from the player level and current gun
 * level. Each frame updateCamera calls updateInput, which opens a new cycle every 6 seconds,
 * recomputing the zombie level, possibly spawning a boss when no zombie is alive and moving the
 * spawn delay through SPAWN_INTERVALS; between cycles it spawns a zombie whenever the timer passes
 * nextSpawnTime. updateSpawnTable picks the zombie mix and wave bonuses, getMissionType drops
 * obstacles as the player moves, and onHeroRevived rolls the difficulty back.
 */
package com.zensarel.game.zombieage3.handler.mission;

import android.util.SparseArray;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.actor.Zombie;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.MissionWorld;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.ZombiePool;

public abstract class ZombieWaveMission extends ZombieSpawnHandler
{
	/**
	 * Wave number at stage start (level * 5 / 2); progress is measured from it and a revive never
	 * sets spawnCycles below baseWave + 1.
	 */
	protected int baseWave;

	/**
	 * Unrounded zombie level from the quadratic wave formula; baseLevel is its truncation.
	 */
	protected float levelScale;

	/**
	 * Number of camera-width segments the player has passed; each new one gets obstacles.
	 */
	protected int distanceStep;

	/**
	 * Counts cycles that began with no live zombie; it drives zombie-cap growth and boss timing.
	 */
	protected int spawnCounter;
	/**
	 * Boss roll period, random 5 to 15 counted cycles, redrawn after each roll.
	 */
	protected int spawnInterval;
	/**
	 * Set to 1 after a boss spawns so the next due roll is skipped and resets it to 0.
	 */
	protected int spawnPending;

	/**
	 * Spawn delays from slowest to fastest; rampLevel picks the row and rampStep to rampLimit
	 * picks a window of four neighbouring entries.
	 */
	protected static float[][] SPAWN_INTERVALS = { 
		{ 1.0f, 0.9f, 0.8f, 0.7f, 0.6f, 0.5f, 0.4f, 0.3f } 
	};

	public ZombieWaveMission(int pMode)
	{
		super(pMode);
	}

	@Override
	public void setFixedX(float pX)
	{
		super.setFixedX(pX);

		// Example: camera at 1000 and pX 1792 give a hero speed of 2344; a negative pX removes the
		// limit with Float.MAX_VALUE.
		if (pX < 0f)
		{
			scene.setHeroSpeed(Float.MAX_VALUE);
		}
		else
		{
			scene.setHeroSpeed(scene.getCameraX() + pX * 0.75f);
		}
	}

	@Override
	public void updateSpawnTable()
	{
		int c = MissionTable.getRowCount();
		// Clamps the wave index to the last table row, then picks a row among up to five ending
		// there; waveIndex 2 allows rows 0 to 2.
		int lvl = waveIndex > (c - 1) ? (c - 1) : waveIndex;
		int minLvl = lvl - 4;

		if (minLvl < 0)
		{
			minLvl = 0;
		}

		int row = MathUtils.random(minLvl, lvl);

		int[] arr = MissionTable.getRow(row);

		c = currentCounts.length;

		// Only indexes present in both arrays are copied; any other count keeps its previous
		// value.
		for (int i = 0; i < c; ++i)
		{
			if (i < arr.length)
			{
				currentCounts[i] = arr[i];
			}
		}
		int totalScore = MissionWorld.getInstance().getMaxScore();

		// Tiers 3 to 7 unlock at max scores of 20, 40, 60, 80 and 100; below each threshold that
		// tier is zeroed.
		if (totalScore < 20)
		{
			currentCounts[3] = 0;
		}
		if (totalScore < 40)
		{
			currentCounts[4] = 0;
		}
		if (totalScore < 60)
		{
			currentCounts[5] = 0;
		}
		if (totalScore < 80)
		{
			currentCounts[6] = 0;
		}
		if (totalScore < 100)
		{
			currentCounts[7] = 0;
		}

		// Chance of a swarm is weightRoll percent, doubled while zombies are alive; weightRoll 5
		// with live zombies gives 10%.
		if (currentCounts[7] >= 5 || currentCounts[6] >= 5 || currentCounts[5] >= 5 || currentCounts[4] >= 10)
		{
			int rollPower = MathUtils.random(0, 99);
			final ZombiePool zombiePool = ZombiePool.getInstance();
			boolean activeEnemy = zombiePool.getLiveActors().size > 0 ? true : false;
			int targetWeight = activeEnemy ? weightRoll * 2 : weightRoll;

			if (rollPower < targetWeight)
			{
				int zombiePower = 4;
				if (currentCounts[7] >= 10)
				{
					zombiePower = 7;
				}
				else if (currentCounts[6] >= 10)
				{
					zombiePower = 6;
				}
				else if (currentCounts[5] >= 10)
				{
					zombiePower = 5;
				}

				for (int i = 0, len = currentCounts.length; i < len; i++)
				{
					currentCounts[i] = 0;
				}
				// The swarm replaces the whole mix with 50 to 100 zombies of one tier, in steps of
				// ten, and weightRoll drops to -4..-2 so further swarms wait until it climbs back.
				currentCounts[zombiePower] = MathUtils.random(5, 10) * 10;
				weightRoll = MathUtils.random(-4, -2);
			}
		}

		// bonusTier grows by (waveIndex + 5) / 7 on every call, capped at 8; waveIndex 2 adds 1,
		// waveIndex 0 adds nothing.
		bonusTier += (waveIndex + 5) / 7;
		if (bonusTier > 8)
		{
			bonusTier = 8;
		}

		// Each tier shifts the bonus ladder up by 2.5; from tier 5 the first entries stay at their
		// cap and only the later ones keep rising.
		if (bonusTier == -1)
		{
			waveBonus[0] = 0f;
			waveBonus[1] = 0f;
			waveBonus[2] = 0f;
			waveBonus[3] = 0f;
			waveBonus[4] = 0f;
			waveBonus[5] = 0f;
		}
		else if (bonusTier == 0)
		{
			waveBonus[0] = 2.5f;
			waveBonus[1] = 0f;
			waveBonus[2] = 0f;
			waveBonus[3] = 0f;
			waveBonus[4] = 0f;
			waveBonus[5] = 0f;
		}
		else if (bonusTier == 1)
		{
			waveBonus[0] = 5.0f;
			waveBonus[1] = 2.5f;
			waveBonus[2] = 0f;
			waveBonus[3] = 0f;
			waveBonus[4] = 0f;
			waveBonus[5] = 0f;
		}
		else if (bonusTier == 2)
		{
			waveBonus[0] = 7.5f;
			waveBonus[1] = 5.0f;
			waveBonus[2] = 2.5f;
			waveBonus[3] = 0f;
			waveBonus[4] = 0f;
			waveBonus[5] = 0f;
		}
		else if (bonusTier == 3)
		{
			waveBonus[0] = 10.0f;
			waveBonus[1] = 7.5f;
			waveBonus[2] = 5.0f;
			waveBonus[3] = 2.5f;
			waveBonus[4] = 0f;
			waveBonus[5] = 0f;
		}
		else if (bonusTier == 4)
		{
			waveBonus[0] = 12.5f;
			waveBonus[1] = 10.0f;
			waveBonus[2] = 7.5f;
			waveBonus[3] = 5.0f;
			waveBonus[4] = 2.5f;
			waveBonus[5] = 0f;
		}
		else if (bonusTier == 5)
		{
			waveBonus[0] = 15.0f;
			waveBonus[1] = 12.5f;
			waveBonus[2] = 10.0f;
			waveBonus[3] = 7.5f;
			waveBonus[4] = 5.0f;
			waveBonus[5] = 2.5f;
		}
		else if (bonusTier == 6)
		{
			waveBonus[0] = 15.0f;
			waveBonus[1] = 12.5f;
			waveBonus[2] = 10.0f;
			waveBonus[3] = 10.0f;
			waveBonus[4] = 7.5f;
			waveBonus[5] = 5.0f;
		}
		else if (bonusTier == 7)
		{
			waveBonus[0] = 15.0f;
			waveBonus[1] = 12.5f;
			waveBonus[2] = 10.0f;
			waveBonus[3] = 10.0f;
			waveBonus[4] = 10.0f;
			waveBonus[5] = 7.5f;
		}
		else if (bonusTier == 8)
		{
			waveBonus[0] = 15.0f;
			waveBonus[1] = 12.5f;
			waveBonus[2] = 10.0f;
			waveBonus[3] = 10.0f;
			waveBonus[4] = 10.0f;
			waveBonus[5] = 10.0f;
		}
		else
		{
			waveBonus[0] = 15.0f;
			waveBonus[1] = 12.5f;
			waveBonus[2] = 10.0f;
			waveBonus[3] = 10.0f;
			waveBonus[4] = 10.0f;
			waveBonus[5] = 10.0f;
		}

		nextWaveCountdown = 0;
		for (int i = 0, len = currentCounts.length; i < len; i++)
		{
			nextCounts[i] = currentCounts[i];
			// Adds each count rounded to the nearest ten; counts 14 and 25 add 1 and 3.
			nextWaveCountdown += (nextCounts[i] + 5) / 10;
		}

		// weightRoll rises by one per table update until it reaches maxLevel.
		if (weightRoll < maxLevel)
		{
			weightRoll++;
		}
	}

	@Override
	public int getMissionType()
	{
		// Obstacles go into the next segment, inset 150 scaled units from each side.
		if (player.getX() > (distanceStep * RGame.CAMERA_WIDTH))
		{
			distanceStep++;

			final float rectLeft = distanceStep * RGame.CAMERA_WIDTH + 150f * RGame.SCALE_FACTOR;
			final float rectRight = (distanceStep + 1) * RGame.CAMERA_WIDTH - 150f * RGame.SCALE_FACTOR;
			final float rectHalf = (rectLeft + rectRight) * 0.5f;

			final ObstaclePool pool = ObstaclePool.getInstance();
			// Six times in ten one obstacle lands anywhere; otherwise two, one per half, keeping
			// 120 scaled units clear of the middle. The first argument is true three times in ten.
			if (3 < MathUtils.random(0, 9))
			{
				pool.obtainObstacle(3 > MathUtils.random(0, 9), baseLevel, MathUtils.random(rectLeft, rectRight));
			}
			else
			{
				pool.obtainObstacle(3 > MathUtils.random(0, 9), baseLevel, MathUtils.random(rectLeft, rectHalf - 120f * RGame.SCALE_FACTOR));
				pool.obtainObstacle(3 > MathUtils.random(0, 9), baseLevel, MathUtils.random(rectHalf + 120f * RGame.SCALE_FACTOR, rectRight));
			}
		}

		return 0;
	}

	@Override
	public void init()
	{
		super.init();

		distanceStep = 0;
		rampStep = 0;
		rampLimit = 0+3;
		rampLevel = 0;
		currentDelay = SPAWN_INTERVALS[0][0];

		final GameData gameData = GameData.getInstance();
		final int curr = gameData.getLevel();
		// Random cap from 1 to the current gun level plus 2; bonusTier starts at the same value.
		maxLevel = MathUtils.random(1, gameData.getInventory().getCurrentGun().getLevel() + 2);
		bonusTier = maxLevel;
		// Example: level 4 gives baseWave 10, waveIndex 0 and levelScale 9 + 9 * 8 * 0.065 =
		// 13.68, so baseLevel 13.
		spawnCycles = baseWave = curr * 5 / 2;
		totalDuration = 36f;
		waveIndex = curr / 6;
		if (waveIndex < 0)
		{
			waveIndex = 0;
		}
		spawnCounter = 0;

		levelScale = spawnCycles - 1 + (spawnCycles - 1 ) * (spawnCycles - 2) * 0.065f;
		baseLevel = (int) (levelScale);
		Logger.info("MissionHandlerEvent::onHeroRevived() - mZombieLevel = ", baseLevel, " - mWave = ", spawnCycles);

		maxZombies = 5;
		if (curr < 5)
			maxZombies = 4;
		else if (curr < 10)
			maxZombies = 5;
		else if (curr < 15)
			maxZombies = 6;
		else if (curr < 20)
			maxZombies = 7;
		else
			maxZombies = 8;
		// The first delay is 1.0 varied by up to 10% either way.
		nextSpawnTime = currentDelay + MathUtils.random(-currentDelay * 0.1f, currentDelay * 0.1f);
		enableSpawn();

		// difficulty is the percent chance of a short delay; difficultyCap minus difficulty is the
		// chance of a long one.
		difficulty = 5;
		difficultyCap = difficulty  + 5;

		spawnPending = 0;
		spawnInterval = MathUtils.random(5, 15);
	}
	
	@Override
	public void updateSpawn(float pDT){
		
	}

	@Override
	public void updateCamera(float pDT)
	{
		updateInput(pDT);
	}
	
	@Override
	public void updateAnimation(float pDT){
		
	}
	
	@Override
	public void updatePhysics(float pDT){
		
	}

	@Override
	public void updateInput(float pDT)
	{
		// a new wave starts every 6 seconds
		if ((elapsedTime += pDT) >= 6f)
		{
			final ZombiePool zombiePool = ZombiePool.getInstance();
			boolean activeEnemy = zombiePool.getLiveActors().size > 0 ? true : false;
			
			spawnCycles++;
			// Example: level 30 and 9 cycles past baseWave give k = 0.5 + 1 + 0.5 = 2, so w =
			// baseWave + 18; k is capped at 2.5.
			float k = GameData.getInstance().getLevel() / 60f + 1 + (spawnCycles - baseWave) / 18f;
			if (k > 2.5f)
			{
				k = 2.5f;
			}
			final int w = (int) (baseWave + (spawnCycles - baseWave) * k);
			levelScale = w - 1 + (w - 1) * (w - 2) * 0.065f;
			baseLevel = (int) (levelScale);
			// Resetting both timers means the frame that opens a cycle never also spawns a regular
			// zombie.
			elapsedTime = 0f;
			spawnTimer = 0;
			Logger.info("MissionHandlerEvent::onSpawning() - mZombieLevel = ", baseLevel, " - mWave = ", spawnCycles, " - c = ", k, " - w = ", w);

			//Spawn boss
			if (activeEnemy == false)
			{
				spawnCounter++;
				// Every tenth empty cycle raises the zombie cap by one, up to
				// GameData.getMaxZombieLimit().
				if (spawnCounter % 10 == 0 && maxZombies < GameData.getMaxZombieLimit())
				{
					maxZombies++;
				}

				if (spawnCounter % spawnInterval == 0)
				{
					if (spawnPending < 1)
					{
						// Half of the due rolls spawn a boss; its type is drawn evenly from a list
						// that widens with max score, from 9 alone up to 9 to 17 without 14.
						if (MathUtils.randomBoolean())
						{
							int tpID = 9;
							final int totalScore = MissionWorld.getInstance().getMaxScore();
							if (totalScore < 18)
							{
								tpID = 9;
							}
							else if (totalScore < 38)
							{
								if (MathUtils.randomBoolean())
								{
									tpID = 9;
								}
								else
								{
									tpID = 10;
								}
							}
							else if (totalScore < 58)
							{
								switch (MathUtils.random(0, 2))
								{
								case 0:
									tpID = 9;
									break;

								case 1:
									tpID = 10;
									break;

								default:
									tpID = 11;
									break;
								}
							}
							else if (totalScore < 78)
							{
								switch (MathUtils.random(0, 3))
								{
								case 0:
									tpID = 9;
									break;

								case 1:
									tpID = 10;
									break;

								case 2:
									tpID = 11;
									break;

								default:
									tpID = 12;
									break;
								}
							}
							else if (totalScore < 118)
							{
								switch (MathUtils.random(0, 4))
								{
								case 0:
									tpID = 9;
									break;

								case 1:
									tpID = 10;
									break;

								case 2:
									tpID = 11;
									break;

								case 3:
									tpID = 12;
									break;

								default:
									tpID = 13;
									break;
								}
							}
							else if (totalScore < 158)
							{
								switch (MathUtils.random(0, 5))
								{
								case 0:
									tpID = 9;
									break;

								case 1:
									tpID = 10;
									break;

								case 2:
									tpID = 11;
									break;

								case 3:
									tpID = 12;
									break;

								case 4:
									tpID = 13;
									break;

								default:
									tpID = 15;
									break;
								}
							}
							else if (totalScore < 198)
							{
								switch (MathUtils.random(0, 6))
								{
								case 0:
									tpID = 9;
									break;

								case 1:
									tpID = 10;
									break;

								case 2:
									tpID = 11;
									break;

								case 3:
									tpID = 12;
									break;

								case 4:
									tpID = 13;
									break;

								case 5:
									tpID = 15;
									break;

								default:
									tpID = 16;
									break;
								}
							}
							else
							{
								switch (MathUtils.random(0, 7))
								{
								case 0:
									tpID = 9;
									break;

								case 1:
									tpID = 10;
									break;

								case 2:
									tpID = 11;
									break;

								case 3:
									tpID = 12;
									break;

								case 4:
									tpID = 13;
									break;

								case 5:
									tpID = 15;
									break;

								case 6:
									tpID = 16;
									break;

								default:
									tpID = 17;
									break;
								}
							}

							zombiePool.spawnBossOffscreen(tpID, baseLevel, maxLevel, spawnType);
							// After a boss, regular spawning stops and the hero is held near the
							// camera; difficulty rises by 5 per boss while at most 15, so it tops
							// out at 20 with a cap of 25.
							disableSpawn();
							setFixedX(1792f);
							if (difficulty <= 15)
							{
								difficulty += 5;
								difficultyCap = difficulty + 5;
							}
							spawnPending = 1;
						}
					}
					else
					{
						spawnPending = 0;
					}

					spawnInterval = MathUtils.random(5, 15);
				}
			}

			// Every fourth cycle moves the window one entry faster; with a single row it stops at
			// entries 4 to 7.
			if (spawnCycles % 4 == 0)
			{
				rampStep++;
				rampLimit = rampStep + 3;

				if (rampLimit >= SPAWN_INTERVALS[0].length)
				{
					if (rampLevel >= SPAWN_INTERVALS.length - 1)
					{
						rampLimit = SPAWN_INTERVALS[0].length - 1;
						rampStep = rampLimit - 3;
					}
					else
					{
						rampLevel++;
						rampStep = 0;
						rampLimit = rampStep + 3;
					}
				}
			}

			currentDelay = SPAWN_INTERVALS[rampLevel][MathUtils.random(rampStep, rampLimit)];

			// Example: difficulty 5 and cap 10 give a 5% chance of a quarter-to-half delay and 5%
			// of a 1.5 to 2 times delay, limited to 1.0.
			int roll = MathUtils.random(0, 99);
			if (roll < difficulty)
			{
				currentDelay *= MathUtils.random(0.25f, 0.5f);
			}
			else if (roll < difficultyCap)
			{
				currentDelay *= MathUtils.random(1.5f, 2f);
				if (currentDelay > SPAWN_INTERVALS[0][0])
				{
					currentDelay = SPAWN_INTERVALS[0][0];
				}
			}
			nextSpawnTime = currentDelay + MathUtils.random(-currentDelay * .25f, currentDelay * .25f);
		}
		else
		{
			spawnTimer += pDT;
			if (spawnTimer > nextSpawnTime)
			{
				spawnTimer = 0;
				nextSpawnTime = currentDelay + MathUtils.random(-currentDelay * .25f, currentDelay * .25f);

				// try to spawn a zombie
				if (trySpawnZombie() != null)
				{
					spawnedTotal++;
				}
			}
		}
	}
	
	public void onHeroRevived()
	{
		// A revive rolls the wave back five cycles and the delay window back one step, then
		// recomputes the level with the cycle formula.
		spawnCycles -= 5;
		if (spawnCycles < baseWave + 1)
		{
			spawnCycles = baseWave + 1;
		}

		if (rampStep > 0) {
			rampStep--;
			rampLimit = rampStep + 3;

			if (rampLimit >= SPAWN_INTERVALS[0].length)
			{
				if (rampLevel >= SPAWN_INTERVALS.length - 1)
				{
					rampLimit = SPAWN_INTERVALS[0].length - 1;
					rampStep = rampLimit - 3;
				}
				else
				{
					rampLevel++;
					rampStep = 0;
					rampLimit = rampStep + 3;
				}
			}
		}

		float k = GameData.getInstance().getLevel() / 60f + 1 + (spawnCycles - baseWave) / 18f;
		if (k > 2.5f)
		{
			k = 2.5f;
		}
		final int w  = (int) (baseWave + (spawnCycles - baseWave) * k);
		levelScale = w - 1 + (w - 1) * (w - 2) * 0.065f;
		baseLevel = (int) (levelScale);

		Logger.info("MissionHandlerEvent::onHeroRevived() - mZombieLevel = ", baseLevel, " - mWave = ", spawnCycles, " - c = ", k, " - w = ", w);

		elapsedTime = 0f;
		spawnTimer = 0f;

		currentDelay = SPAWN_INTERVALS[rampLevel][MathUtils.random(rampStep, rampLimit)];
		nextSpawnTime = currentDelay + MathUtils.random(-currentDelay * .25f, currentDelay * .25f);

		// apply the new level to every pooled zombie
		SparseArray<Zombie> zombies = ZombiePool.getInstance().getZombies();
		int size = zombies.size();
		Logger.info("MissionHandlerEvent::onHeroRevived() - size = ", size);
		for (int i = 0; i < size; i++)
		{
			Logger.info("MissionHandlerEvent::onHeroRevived() - i = ", i);
			Zombie z = zombies.valueAt(i);
			z.setLevel(baseLevel);
		}
	}
	
	@Override
	public int getProgressPercent()
	{
		// Example: 9 cycles past baseWave with the 36 set in init give 25; the result is clamped
		// to 0..100.
		int value = (int) ((spawnCycles - baseWave) * 100 / totalDuration);
		return value <= 100 ? value < 0 ? 0 : value : 100;
	}
}
