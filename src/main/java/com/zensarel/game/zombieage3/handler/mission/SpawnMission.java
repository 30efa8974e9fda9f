/*
 * Runs an endless wave mission in repeating cycles. Each cycle spawns zombies on a jittered timer
 * for its first 6 seconds, then at its end rescales the level, zombie cap, boss chances and spawn
 * delay. trySpawnZombie draws a zombie kind by weight from the shared nextCounts table, steps the
 * wave countdown, and may upgrade the kind to a bonus variant. Bosses are rolled only after cycles
 * that end with no live zombies; a boss is either the mission's own subtype or one from a pool
 * that widens with the world's best score. The mission subtype also filters which stage ticks add
 * to the displayed progress.
 */
package com.zensarel.game.zombieage3.handler.mission;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.zombieage3.actor.Zombie;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.data.MissionWorld;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.pool.ZombiePool;

public class SpawnMission extends ZombieWaveMission {

	/**
	 * Mission subtype: unless it is -1, it is the only subId counted by onStageTick, and it is
	 * also the boss type used by the fixed boss branch.
	 */
	private int fixedSpawnType;
	/**
	 * Fixed bosses spawned this run; once above 0, the chance of another fixed boss rises from 40%
	 * to 60%.
	 */
	private int fixedSpawnCount = 0;

	public SpawnMission() {
		super(104);
	}

	@Override
	public void onStageTick(int subId, float deltaTime) {
		// Every subId counts when fixedSpawnType is -1.
		if (fixedSpawnType == -1 || subId == fixedSpawnType) {
			killProgress += deltaTime;
			listener.onName(String.valueOf((int) killProgress));
		}
	}

	@Override
	public Zombie trySpawnZombie() {
		// With sendTarget -1 or spawning disabled, the method returns before the wave countdown is
		// touched.
		if (MultiplayerConstants.sendTarget == -1 || !spawnEnabled) {
			return null;
		}
		int type;
		int living;
		// The cap compares the living count to maxZombies, but with live actors in queue mode it
		// drops to maxZombies / 2 + 1, e.g. 4 for maxZombies 6.
		boolean flag = (living = ZombiePool.getInstance().countLiving()) >= maxZombies;
		if (ZombiePool.getInstance().getLiveActors().size > 0 && queueMode) {
			flag = living >= maxZombies / 2 + 1;
		}
		int len = ZombieSpawnHandler.nextCounts.length;
		int total = 0;
		// Until more than 3 zombies have spawned, only entries with weight above 10 are eligible;
		// after that, every entry counts.
		for (int i = 0; i < ZombieSpawnHandler.nextCounts.length; i++) {
			if (spawnedTotal > 3 || ZombieSpawnHandler.nextCounts[i] > 10) {
				total += ZombieSpawnHandler.nextCounts[i];
			}
		}
		if (!flag && total != 0) {
			// This is a weighted draw: early on with counts {20, 5, 30} the total is 50, and a
			// roll of 25 passes the first sum of 20 and lands on index 2. That entry then drops by
			// 10 to 20, floored at 0.
			int rand = MathUtils.random(0, total - 1);
			type = 0;
			int sum = 0;
			for (int i = 0; i < len; i++) {
				if (spawnedTotal > 3 || ZombieSpawnHandler.nextCounts[i] > 10) {
					sum += ZombieSpawnHandler.nextCounts[i];
					if (rand < sum) {
						ZombieSpawnHandler.nextCounts[i] -= 10;
						if (ZombieSpawnHandler.nextCounts[i] < 0) {
							ZombieSpawnHandler.nextCounts[i] = 0;
						}
						type = i;
						break;
					}
				}
			}
		} else {
			// At the cap no draw is made and the kind stays 0, but the wave countdown below still
			// advances before null is returned.
			type = 0;
		}
		// Advance to next wave when this one is exhausted
		nextWaveCountdown--;
		if (nextWaveCountdown <= 0) {
			waveIndex++;
			updateSpawnTable();
		}
		if (flag) {
			return null;
		}
		// The slot maps to a zombie kind, defaulting to 0. Kinds 0 to 5 become 100 plus the kind
		// with a waveBonus percent chance, e.g. a bonus of 25 succeeds on 25 of 100 rolls.
		int nextType = ZombieSpawnHandler.kindIndexMap.get(type, 0);
		switch (nextType) {
		case 0:
			if (waveBonus[nextType] > MathUtils.random(0, 99)) {
				nextType = 100;
			} else {
				// If the bonus misses, kind 0 gets a 4% chance of 201 during the later beta
				// period.
				if (GameData.isLaterBetaPeriod() && 4 > MathUtils.random(0, 99)) {
					nextType = 201;
				}
			}
			break;
		case 1:
			if (waveBonus[nextType] > MathUtils.random(0, 99)) {
				nextType = 101;
			} else {
				// If the bonus misses, kind 1 gets a 7% chance of 200 during the beta period.
				if (GameData.isBetaPeriod() && 7 > MathUtils.random(0, 99)) {
					nextType = 200;
				}
			}
			break;
		case 2:
			if (waveBonus[nextType] > MathUtils.random(0, 99)) {
				nextType = 102;
			}
			break;
		case 3:
			if (waveBonus[nextType] > MathUtils.random(0, 99)) {
				nextType = 103;
			}
			break;
		case 4:
			if (waveBonus[nextType] > MathUtils.random(0, 99)) {
				nextType = 104;
			}
			break;
		case 5:
			if (waveBonus[nextType] > MathUtils.random(0, 99)) {
				nextType = 105;
			}
			break;
		default:
			break;
		}
		return ZombiePool.getInstance().spawnDefault(nextType, baseLevel, maxLevel, spawnType);
	}

	@Override
	public void onSetup() {

	}

	@Override
	public void updateInput(float deltaTime) {
		elapsedTime += deltaTime;

		// During the first 6 seconds of a cycle, a spawn is attempted each time the timer passes
		// nextSpawnTime, which is rerolled to currentDelay plus or minus 25%. Only successful
		// spawns raise spawnedTotal.
		if (elapsedTime < 6) {
			spawnTimer += deltaTime;
			if (spawnTimer > nextSpawnTime) {
				spawnTimer = 0f;
				nextSpawnTime = currentDelay + MathUtils.random(-currentDelay * 0.25f, currentDelay * 0.25f);
				Zombie zombie = trySpawnZombie();
				if (zombie != null) {
					spawnedTotal++;
				}
			}
		} else {
			boolean zombieListClear = ZombiePool.getInstance().getLiveActors().size <= 0;
			spawnCycles++;
			// The wave grows by two per cycle beyond baseWave, and level = (w-1) +
			// (w-1)(w-2)*0.035; wave 10 gives 9 + 2.52 = 11.52, so baseLevel is 11.
			int wave = baseWave + 2 * (spawnCycles - baseWave);
			baseLevel = (int) (levelScale = (wave - 1) + (wave - 1) * (wave - 2) * 0.035f);
			elapsedTime = 0;
			spawnTimer = 0;
			// Only cycles ending with no live zombies advance spawnCounter. It raises the cap
			// every 9th such cycle, up to the GameData limit, and allows a boss roll every
			// spawnInterval-th one.
			if (zombieListClear) {
				spawnCounter++;

				if (spawnCounter % 9 == 0) {
					if (maxZombies < GameData.getMaxZombieLimit()) {
						maxZombies++;
					}
				}

				if (spawnCounter % spawnInterval == 0) {
					// After a boss, the next eligible count clears spawnPending instead of
					// spawning, so bosses never come on two eligible counts in a row.
					if (spawnPending < 1) {
						// Rolls above the threshold (60% at first, 40% after a fixed boss) lead to
						// a 50% chance of a random boss; the remaining rolls spawn the fixed
						// subtype boss.
						if ((fixedSpawnCount > 0 ? 5 : 3) < MathUtils.random(0, 9)) {
							if (MathUtils.randomBoolean()) {
								// Pick a boss type; higher scores unlock more kinds
								int bossType = 9;
								int maxScore = MissionWorld.getInstance().getMaxScore();
								// The best score widens the boss pool: below 18 only type 9, from
								// 18 either 9 or 10, and each higher tier (38, 58, 78, 118, 158,
								// 198) adds one more kind, reaching 8 kinds at 198.
								if (maxScore >= 198) {
									switch (MathUtils.random(0, 7)) {
									case 0:
										bossType = 9;
										break;
									case 1:
										bossType = 10;
										break;
									case 2:
										bossType = 11;
										break;
									case 3:
										bossType = 12;
										break;
									case 4:
										bossType = 13;
										break;
									case 5:
										bossType = 15;
										break;
									case 6:
										bossType = 16;
										break;
									default:
										bossType = 17;
										break;
									}
								} else if (maxScore >= 158) {
									switch (MathUtils.random(0, 6)) {
									case 0:
										bossType = 9;
										break;
									case 1:
										bossType = 10;
										break;
									case 2:
										bossType = 11;
										break;
									case 3:
										bossType = 12;
										break;
									case 4:
										bossType = 13;
										break;
									case 5:
										bossType = 15;
										break;
									default:
										bossType = 16;
										break;
									}
								} else if (maxScore >= 118) {
									switch (MathUtils.random(0, 5)) {
									case 0:
										bossType = 9;
										break;
									case 1:
										bossType = 10;
										break;
									case 2:
										bossType = 11;
										break;
									case 3:
										bossType = 12;
										break;
									case 4:
										bossType = 13;
										break;
									default:
										bossType = 15;
										break;
									}
								} else if (maxScore >= 78) {
									switch (MathUtils.random(0, 4)) {
									case 0:
										bossType = 9;
										break;
									case 1:
										bossType = 10;
										break;
									case 2:
										bossType = 11;
										break;
									case 3:
										bossType = 12;
										break;
									default:
										bossType = 13;
										break;
									}
								} else if (maxScore >= 58) {
									switch (MathUtils.random(0, 3)) {
									case 0:
										bossType = 9;
										break;
									case 1:
										bossType = 10;
										break;
									case 2:
										bossType = 11;
										break;
									default:
										bossType = 12;
										break;
									}
								} else if (maxScore >= 38) {
									switch (MathUtils.random(0, 2)) {
									case 0:
										bossType = 9;
										break;
									case 1:
										bossType = 10;
										break;
									default:
										bossType = 11;
										break;
									}
								} else if (maxScore >= 18) {
									if (!MathUtils.randomBoolean()) {
										bossType = 10;
									}
								}
								ZombiePool.getInstance().spawnBossOffscreen(bossType, baseLevel, maxLevel, spawnType);
								// After a boss, normal spawning is disabled and the fixed x is set
								// to 1.75 camera widths. difficulty rises by 5 while it is at most
								// 15, so it tops out at 20, and difficultyCap stays 5 above it.
								disableSpawn();
								this.setFixedX(RGame.CAMERA_WIDTH * 1.75f);
								if (this.difficulty <= 15) {
									this.difficulty += 5;
									this.difficultyCap = this.difficulty + 5;
								}
								spawnPending = 1;
							}
						} else {
							ZombiePool.getInstance().spawnBossOffscreen(fixedSpawnType, baseLevel, maxLevel, spawnType);
							disableSpawn();
							this.setFixedX(RGame.CAMERA_WIDTH * 1.75f);
							if (this.difficulty <= 15) {
								this.difficulty += 5;
								this.difficultyCap = this.difficulty + 5;
							}
							fixedSpawnCount++;
							spawnPending = 1;
						}
					} else {
						spawnPending = 0;
					}
				}
			}

			// Every 4th cycle, the four-column delay window moves one column right. With rows of 8
			// it holds steps 0 to 4; step 5 would reach column 8, so it moves to the next row, or
			// on the last row it stays on columns 4 to 7.
			if (spawnCycles % 4 == 0) {
				rampStep++;
				rampLimit = 3 + rampStep;
				if (rampLimit >= SPAWN_INTERVALS[0].length) {
					if (rampLevel >= SPAWN_INTERVALS.length - 1) {
						rampStep = SPAWN_INTERVALS[0].length - 1;
						rampLimit = rampStep;
						rampStep -= 3;
					} else {
						rampLevel++;
						rampStep = 0;
						rampLimit = rampStep + 3;
					}
				}
			}
			currentDelay = SPAWN_INTERVALS[rampLevel][MathUtils.random(rampStep, rampLimit)];

			// Percent roll: below difficulty, the delay shrinks to 25–50%; below difficultyCap, it
			// grows to 150–200%, limited to SPAWN_INTERVALS[0][0]. With difficulty 10 and cap 15,
			// that gives 10% fast and 5% slow.
			int difficulty = MathUtils.random(0, 99);
			if (difficulty < this.difficulty) {
				currentDelay *= MathUtils.random(0.25f, 0.5f);
			} else if (difficulty < this.difficultyCap) {
				currentDelay *= MathUtils.random(1.5f, 2f);
				if (currentDelay > SPAWN_INTERVALS[0][0]) {
					currentDelay = SPAWN_INTERVALS[0][0];
				}
			}
			nextSpawnTime = currentDelay + MathUtils.random(-currentDelay * 0.25f, currentDelay * 0.25f);
		}
	}

	@Override
	public void setMissionData(Mission mission) {
		super.setMissionData(mission);
		// The subtype serves both as the onStageTick filter and as the fixed boss type.
		fixedSpawnType = mission.getSubType();
	}

	@Override
	public void init() {
		super.init();
		// The per-run fixed boss count resets after the base init.
		fixedSpawnCount = 0;
	}
}
