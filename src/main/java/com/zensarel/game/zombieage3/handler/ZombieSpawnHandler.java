/*
 * Drives zombie spawning for one mission and runs the rocket barrages that clear the field.
 * setMissionData stores the mission and calls init, which resets the timers and builds the first
 * type-weight table through updateSpawnTable. onUpdate is the per-frame entry and branches on
 * mode; in mode 3 it calls updateInput, which attempts a spawn through spawnZombie on a jittered
 * timer and re-tunes the interval every six seconds. Each attempt draws a type from the weight
 * table shared by all instances and counts down to the next table refresh. Once setFinishing is
 * called, onUpdate fires a rocket each second until no live zombies remain and then sets cleared.
 */
package com.zensarel.game.zombieage3.handler;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.actor.BackupHero;
import com.zensarel.game.zombieage3.actor.CharacterActor;
import com.zensarel.game.zombieage3.actor.GunnerActor;
import com.zensarel.game.zombieage3.actor.Zombie;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.multiplayer.MessageDispatcher;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.multiplayer.message.PlayerStateMessage;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.pool.ExplosivePool;
import com.zensarel.game.zombieage3.pool.HelicopterPool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.scene.GameScene;
import com.zensarel.game.zombieage3.sprite.Helicopter;
import com.zensarel.game.zombieage3.sprite.RocketSprite;

import callbacks.Callbacks;
import config.DebugFlags;

import org.andengine.engine.handler.IUpdateHandler;

public abstract class ZombieSpawnHandler implements IUpdateHandler, MissionHandler {
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_RUNNER = 1;
	public static final int TYPE_CRAWLER = 2;
	public static final int TYPE_FAT = 3;
	public static final int TYPE_SPITTER = 4;
	public static final int TYPE_SCREAMER = 5;
	public static final int TYPE_TANK = 6;
	public static final int TYPE_BOSS = 7;
	public static final int MAX_ZOMBIE_TYPE = 6;
	public static final int SPAWN_KIND_A = 1;
	public static final int SPAWN_KIND_B = 18;
	public static final int SPAWN_KIND_C = 38;
	public static final int SPAWN_KIND_D = 58;
	public static final int SPAWN_KIND_E = 78;
	public static final int SPAWN_KIND_F = 1;
	public static final int SPAWN_KIND_G = 118;
	public static final int SPAWN_KIND_H = 158;
	public static final int SPAWN_KIND_I = 198;
	public static final int LEVEL_EASY = 0;
	public static final int LEVEL_MEDIUM = 1;
	public static final int LEVEL_HARD = 2;
	public static final int LEVEL_EXTREME = 3;
	public static final int LEVEL_NIGHTMARE = 4;
	public static final int LEVEL_MAX = 5;
	public static final int MODE_NONE = 0;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;
	/**
	 * Per-type spawn weights for the current wave, indexed by type 0..7. They are static, so every
	 * handler instance shares and overwrites them.
	 */
	protected static int[] currentCounts = new int[] { 100, 100, 100, 100, 100, 100, 100, 100 };
	/**
	 * Weights still left to draw this wave, copied from currentCounts on each table refresh; each
	 * draw of a type lowers its entry by 10, not below 0.
	 */
	protected static int[] nextCounts = new int[] { 100, 100, 100, 100, 100, 100, 100, 100 };
	/**
	 * Maps each type 0..7 to itself. spawnZombie reads it with a default of 0, so an undrawn type
	 * of -1 becomes type 0.
	 */
	protected static SparseIntArray kindIndexMap = new SparseIntArray();
	protected static Array<Integer> spawnQueue = new Array<>();
	/**
	 * Replaced by updateSpawnOffsets, which scales these values and adds the extra screen height.
	 */
	protected static float SPAWN_OFFSET_X = 240f;
	protected static float SPAWN_OFFSET_Y = 270f;
	/**
	 * Seconds between spawn attempts: seven rows of six. Rows are picked by rampLevel. The column
	 * is drawn between rampStep and rampLimit, so moving right or down shortens the interval.
	 */
	protected static float[][] spawnIntervals = new float[][] { { 1.0f, 0.9f, 0.8f, 0.7f, 0.6f, 0.5f }, { 0.9f, 0.8f, 0.7f, 0.7f, 0.6f, 0.5f }, { 0.9f, 0.8f, 0.7f, 0.6f, 0.5f, 0.4f }, { 0.8f, 0.7f, 0.6f, 0.6f, 0.5f, 0.4f }, { 0.7f, 0.6f, 0.6f, 0.5f, 0.5f, 0.4f }, { 0.7f, 0.6f, 0.5f, 0.5f, 0.4f, 0.3f }, { 0.6f, 0.5f, 0.5f, 0.4f, 0.3f, 0.3f } };
	protected boolean ready;
	protected float spawnTimer;
	protected float elapsedTime;
	protected float startDelay;
	protected Callbacks.Listener listener;
	protected boolean stopped;
	protected boolean finished;
	protected String label;
	protected float totalDuration;
	protected float spawnThreshold;
	protected float spawnAccumulator;
	protected float edgeMargin;
	protected float offsetY;
	protected Mission stageData;
	protected float fixedCameraX;
	protected GunnerActor player;
	protected GameScene scene;
	protected int maxLevel;
	protected int baseLevel;
	private float lastReportTime;
	protected float nextSpawnTime;
	protected int maxZombies;
	protected int extraCount;
	protected int bonusTier;
	protected int spawnType;
	protected boolean finishing;
	protected float maxSpeed;
	protected BackupHero target;
	protected float moveRange;
	protected float currentDelay;
	protected int spawnCycles;
	protected int phase;
	protected float modeStartX;
	protected float modeTimer;
	protected boolean cleared;
	protected boolean usePoolCandidate;
	protected int spawnedTotal;
	protected int waveIndex;
	protected int nextWaveCountdown;
	protected boolean locked;
	protected int weightRoll;
	protected float baseRate;
	protected boolean queueMode;
	protected boolean stopping;
	protected boolean paused;
	protected boolean active;
	protected int spawnCount;
	protected boolean spawnEnabled;
	protected Helicopter spawnSprite;
	protected float maxWaveTime;
	/**
	 * Percent chance for each base type 0..5 to spawn as its special variant (100 + type); init
	 * fills it from the mission index.
	 */
	protected float[] waveBonus = new float[] { 0, 0, 0, 0, 0, 0 };
	protected int rampLevel;
	protected int rampStep;
	protected int rampLimit;
	protected int excludedType;
	protected int difficulty;
	protected int difficultyCap;
	protected int mode;
	protected float killProgress;
	protected int handlerId;
	protected AdPrompt adPrompt = new AdPrompt();

	static {
		kindIndexMap.append(0, 0);
		kindIndexMap.append(1, 1);
		kindIndexMap.append(2, 2);
		kindIndexMap.append(3, 3);
		kindIndexMap.append(4, 4);
		kindIndexMap.append(5, 5);
		kindIndexMap.append(6, 6);
		kindIndexMap.append(7, 7);
	}

	/**
	 * Starts in mode 0 with spawning enabled; no mission data is held until setMissionData runs.
	 */
	public ZombieSpawnHandler(int handlerId) {
		this.handlerId = handlerId;
		mode = 0;
		killProgress = 0.0f;
		spawnEnabled = true;
	}

	// Scales the spawn offsets and shifts them by the extra screen height.
	public static void updateSpawnOffsets() {
		// Worked example: with SCALE_FACTOR 1 and CAMERA_HEIGHT 400, extraHeight is 400 - 0.5 *
		// 640 = 80, so X becomes 320 and Y becomes 350; with a scale of exactly 1.33 the full 640
		// is subtracted instead.
		float scale = RGame.SCALE_FACTOR;
		SPAWN_OFFSET_X = 240.0f * scale;
		SPAWN_OFFSET_Y = scale * 270.0f;
		int extraHeight = (int) (RGame.CAMERA_HEIGHT - (RGame.SCALE_FACTOR == 1.33f ? 1.0f : 0.5f) * 640.0f);
		SPAWN_OFFSET_X += extraHeight;
		SPAWN_OFFSET_Y += extraHeight;
	}

	public void onStageTick(int count, float dt) {}

	public boolean isFinished() {
		return finished;
	}

	public boolean isNormalZombie() {
		if (stageData == null)
			return false;

		// True only for mission spawn types 100 to 104; false before any mission is set.
		return spawnType == 103 ||
				spawnType == 101 ||
				spawnType == 100 ||
				spawnType == 102 ||
				spawnType == 104;
	}

	public boolean isFinishing() {
		return finishing;
	}

	/**
	 * Once the mission is won, hits on the hero cost no health.
	 */
	public boolean isInvincible() {
		return finished;
	}

	/**
	 * While the field is cleared (covering rockets), the hero is kept at 1 HP instead of dying.
	 */
	public boolean preventsDeath() {
		return finishing;
	}

	/**
	 * The escalating mode 4 counts as hard.
	 */
	public boolean isHardMode() {
		return mode == 4;
	}

	public AdPrompt getAdPrompt() {
		return adPrompt;
	}

	public boolean isCleared() {
		return cleared;
	}

	public void setTarget(BackupHero backup) {
		this.target = backup;
	}

	/**
	 * Sets queueMode: while it is on and any zombie is live, spawnZombie caps the field at half of
	 * maxZombies plus one.
	 */
	public void setPaused(boolean value) {
		queueMode = value;
	}

	public void setFixedX(float value) {
		fixedCameraX = value;
	}

	public void setCameraOffset(float deltaX) {
		setFixedX(deltaX);
		// A negative offset lifts the hero speed limit to Float.MAX_VALUE. Otherwise the limit is
		// the camera X plus three quarters of the offset, e.g. camera 1000 and offset 400 give
		// 1300.
		if (deltaX < 0.0f) {
			scene.setHeroSpeed(Float.MAX_VALUE);
			return;
		}
		scene.setHeroSpeed(scene.getCameraX() + deltaX * 0.75f);
	}

	/**
	 * Same as setCameraOffset, but a non-negative value is used directly as the limit instead of
	 * being added to the camera X.
	 */
	public void setFixedCamera(float f) {
		Logger.info("MissionHandler::setFixedCamera2() pFixedCamera = ", f);
		setFixedX(f);
		if (f < 0) {
			scene.setHeroSpeed(Float.MAX_VALUE);
		} else {
			scene.setHeroSpeed(f);
		}
	}

	public void setScene(GameScene gameScene) {
		// Must run before any call that uses scene or player, such as setMode(3), setCameraOffset
		// or spawnSpriteAt. It also clears the scene's companion.
		scene = gameScene;
		gameScene.setCompanion(null);
		player = gameScene.getHero();
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public void setHandlerId(int handlerId) {
		this.handlerId = handlerId;
	}

	public void setListener(Callbacks.Listener cb) {
		listener = cb;
	}

	public void setFinishing(boolean value) {
		// Has effect only when not already finishing, whatever value is passed. It stops spawning,
		// primes spawnAccumulator at 2 so onUpdate's one-second rocket check passes on the next
		// frame, and restarts the spawn cycle clock.
		if (!finishing) {
			finishing = value;
			spawnEnabled = false;
			spawnAccumulator = 2.0f;
			elapsedTime = 0;
		}

	}

	public void setStopping(boolean value) {
		stopping = value;
	}

	public void setPausedFlag(boolean value) {
		paused = value;
	}

	public void setMode(int mode) {
		this.mode = mode;
		// Only mode 3 records where it began: the player's X, or 0 if no player is set yet.
		if (mode != 3) {
			return;
		}
		if (player == null) {
			modeStartX = 0;
		} else {
			modeStartX = player.getX();
		}
	}

	public void onStart() {}

	public Zombie spawnAtStart() {
		Zombie zombie;
		// Spawns type 0 at a random position with the current level range and mission type,
		// flagged as an initial spawn.
		zombie = ZombiePool.getInstance().spawnAtRandomPosition(0, baseLevel, maxLevel, spawnType, 1);
		zombie.setInitialSpawn(true);
		return zombie;
	}

	protected Zombie trySpawnZombie() {
		return spawnZombie(-1);
	}

	/**
	 * A negative zombieKind means draw a type from nextCounts. Returns null when sendTarget is -1,
	 * when spawning is disabled, in mode 4 before the tutorial is done, or when the field is full
	 * and the behind-the-hero exception does not apply.
	 */
	private Zombie spawnZombie(int zombieKind) {
		if (MultiplayerConstants.sendTarget != -1) {
			if (!spawnEnabled) {
				return null;
			}
			int type = -1;
			if (mode != 4 || GameData.getInstance().isTutorialDone()) {
				boolean canSpawn = true;
				boolean isOverMaxBehindPlayer = false;
				int numOfZombies = ZombiePool.getInstance().countLiving();
				Logger.info("MissionHandler::spawnZombie() - mZombieSpawnEnable = ", spawnEnabled, " - numOfZombies = ", numOfZombies);
				if (numOfZombies >= maxZombies) {
					canSpawn = false;
				}
				// Example: with maxZombies 8 and queueMode on, a spawn is allowed only while fewer
				// than 5 zombies are live.
				if (ZombiePool.getInstance().getLiveActors().size > 0 && queueMode) {
					canSpawn = numOfZombies < 1 + maxZombies / 2;
				} else if (usePoolCandidate) {
					// Counts walking zombies left of the current backup hero and zombies that are
					// not walking. canSpawn is reassigned on every pass, so its final value
					// compares the non-walking count to maxZombies and replaces the living-count
					// cap above. With an empty pool it keeps that earlier cap.
					SparseArray<Zombie> zombies = ZombiePool.getInstance().getZombies();
					GunnerActor heroActor = BackupPool.getInstance().getCurrent();
					if (heroActor != null && !heroActor.isRemovable()) {
						int behindCount = 0;
						int activeCount = 0;
						for (int zIndex = 0; zIndex < zombies.size(); zIndex++) {
							Zombie z = zombies.valueAt(zIndex);
							if (!z.isRemovable() && z.isWalking() && z.getX() < heroActor.getX()) {
								behindCount++;
							}
							if (!z.isWalking()) {
								activeCount++;
							}
							canSpawn = activeCount < maxZombies;
						}
						// Example with maxZombies 6: the behind limit is 6 / 4 = 1, or 6 / 2 = 3
						// on normal-zombie missions, with floors of 1 and 2.
						int maxBehind = maxZombies / 4;
						if (isNormalZombie()) {
							maxBehind = maxZombies / 2;
							if (maxBehind < 2) {
								maxBehind = 2;
							}
						} else if (maxBehind < 1) {
							maxBehind = 1;
						}
						// Too few zombies behind the hero: spawn one there even when the field is full.
						if (behindCount >= maxBehind) {
							isOverMaxBehindPlayer = false;
						} else if (!isNormalZombie()) {
							isOverMaxBehindPlayer = MathUtils.randomBoolean();
						} else {
							isOverMaxBehindPlayer = true;
						}
					}
				}

				// For the first four spawns (spawnedTotal 0 to 3), types with weight 10 or less
				// are left out of both the total and the draw, so a first spawn never comes from a
				// nearly empty type.
				int maxCount = nextCounts.length;
				int totalScore = 0;
				for (int tIndex = 0; tIndex < nextCounts.length; tIndex++) {
					if (spawnedTotal <= 3) {
						if (nextCounts[tIndex] > 10) {
							totalScore += nextCounts[tIndex];
						}
					} else {
						totalScore += nextCounts[tIndex];
					}
				}
				if (zombieKind < 0 && canSpawn && totalScore != 0) {
					// Worked draw: nextCounts {50, 30, 10, 0, ...} early on gives a total of 80
					// and a roll of 0..79. A roll of 55 passes sum 50 and stops at sum 80, picking
					// type 1, whose weight drops to 20.
					int roll = MathUtils.random(0, totalScore - 1);
					int sum = 0;
					for (int cIndex = 0; cIndex < maxCount; cIndex++) {
						if (spawnedTotal <= 3) {
							if (nextCounts[cIndex] <= 10) {
								continue;
							}
						}
						sum += nextCounts[cIndex];
						if (roll < sum) {
							type = cIndex;
							nextCounts[cIndex] -= 10;
							if (nextCounts[cIndex] < 0) {
								nextCounts[cIndex] = 0;
							}
							break;
						}
					}
				} else {
					// Reached when a kind is forced, when the field is full, or when no weight is
					// left. With trySpawnZombie's -1 the lookup below turns this into type 0.
					type = zombieKind;
				}
				// The countdown drops on every attempt that gets this far, including refused ones.
				// At zero the wave advances and updateSpawnTable resets both nextCounts and the
				// countdown.
				nextWaveCountdown--;
				if (nextWaveCountdown <= 0) {
					waveIndex++;
					updateSpawnTable();
				}

				// Placed after the countdown so that refused attempts still move the wave along.
				if (!canSpawn && !isOverMaxBehindPlayer) {
					return null;
				}
				type = kindIndexMap.get(type, 0);
				int specialTypeId = type;
				switch (type) {
				case TYPE_NORMAL:
					// MathUtils.random(0, 99) is inclusive, so a bonus of 2.5 upgrades on rolls 0,
					// 1 and 2, which is 3 in 100. Types 0 and 1 get a further fixed chance of 4
					// and 7 in 100 for ids 201 and 200 while the GameData period checks hold.
					if (waveBonus[type] > MathUtils.random(0, 99)) {
						specialTypeId = 100;
					} else if (GameData.isLaterBetaPeriod() && 4 > MathUtils.random(99)) {
						specialTypeId = 201;
					}
					break;
				case TYPE_RUNNER:
					if (waveBonus[type] > MathUtils.random(0, 99)) {
						specialTypeId = 101;
					} else if (GameData.isBetaPeriod() && 7 > MathUtils.random(99)) {
						specialTypeId = 200;
					}
					break;
				case TYPE_CRAWLER:
					if (waveBonus[type] > MathUtils.random(0, 99)) {
						specialTypeId = 102;
					}
					break;
				case TYPE_FAT:
					if (waveBonus[type] > MathUtils.random(0, 99)) {
						specialTypeId = 103;
					}
					break;
				case TYPE_SPITTER:
					if (waveBonus[type] > MathUtils.random(0, 99)) {
						specialTypeId = 104;
					}
					break;
				case TYPE_SCREAMER:
					if (waveBonus[type] > MathUtils.random(0, 99)) {
						specialTypeId = 105;
					}
					break;
				}

				// A behind-the-hero spawn passes -1 as the last argument and is marked special;
				// normal-zombie missions pass 1; other missions use spawnDefault.
				if (isOverMaxBehindPlayer) {
					Zombie zombie = ZombiePool.getInstance().spawnAtRandomPosition(specialTypeId, baseLevel, maxLevel, spawnType, -1);
					zombie.markSpecial();
					return zombie;
				} else if (isNormalZombie()) {
					return ZombiePool.getInstance().spawnAtRandomPosition(specialTypeId, baseLevel, maxLevel, spawnType, 1);
				} else {
					return ZombiePool.getInstance().spawnDefault(specialTypeId, baseLevel, maxLevel, spawnType);
				}
			}
		}
		return null;
	}

	/**
	 * Needs stageData. waveIndex is clamped to the last record, and then a record up to two waves
	 * back is drawn, e.g. waveIndex 5 with 4 records gives index 3, then a draw of 1..3.
	 */
	public void updateSpawnTable() {
		int index = waveIndex;
		int maxStages = stageData.getProgressCount();
		if (index >= maxStages) {
			index = maxStages - 1;
		}
		index = MathUtils.random(index - 2 < 0 ? 0 : index - 2, index);
		int winningType = 0;
		int[] stageRecord = stageData.getProgressRecord(index);
		int i = 0;
		while (i < currentCounts.length) {
			// Entries past the record's length keep their values from the previous table.
			if (i < stageRecord.length) {
				currentCounts[i] = stageRecord[i];
			}
			i++;
		}
		// Mission type 3 drops type 6, and normal-zombie missions drop types 6 and 7 before the
		// takeover check.
		if (spawnType == 3) {
			currentCounts[6] = 0;
		} else if (isNormalZombie()) {
			currentCounts[6] = 0;
			currentCounts[7] = 0;
		}
		// Mission type 1 checks for a takeover once any of types 4 to 7 reaches 5, and others once
		// one reaches 10. The chance is roll < 2 * weightRoll for type 1 and roll < weightRoll
		// otherwise, so a negative weightRoll rules a takeover out.
		if (spawnType == 1) {
			if (currentCounts[7] >= 5 || currentCounts[6] >= 5 || currentCounts[5] >= 5 || currentCounts[4] >= 5) {
				if (MathUtils.random(0, 99) < (spawnType == 1 ? 2 * weightRoll : weightRoll)) {
					// The highest of types 7, 6, 5, 4 with weight above 10 that is not
					// excludedType wins. If none qualifies the table is kept, but weightRoll is
					// still rerolled.
					if (currentCounts[7] > 10 && excludedType != 7) {
						winningType = 7;
					} else if (currentCounts[6] > 10 && excludedType != 6) {
						winningType = 6;
					} else if (currentCounts[5] > 10 && excludedType != 5) {
						winningType = 5;
					} else if (currentCounts[4] > 10 && excludedType != 4) {
						winningType = 4;
					} else {
						winningType = -1;
					}

					if (winningType >= 0) {
						for (int j = 0; j < currentCounts.length; j++) {
							currentCounts[j] = 0;
						}
						// The winner becomes the only type this wave, with a weight of 50 to 100
						// in steps of 10, e.g. type 6 alone at 70.
						currentCounts[winningType] = MathUtils.random(5, 10) * 10;
					}

					if (spawnType == 1) {
						// After a takeover, type 1 missions restart weightRoll at 0..maxLevel and
						// others at -2 or -1, so for those the chance stays zero for one or two
						// refreshes and then rises by 1 in 100 per refresh.
						weightRoll = MathUtils.random(0, maxLevel);
					} else {
						weightRoll = MathUtils.random(-2, -1);
					}
				}
			}
		} else if (currentCounts[7] >= 10 || currentCounts[6] >= 10 || currentCounts[5] >= 10 || currentCounts[4] >= 10) {
			if (MathUtils.random(0, 99) < (spawnType == 1 ? 2 * weightRoll : weightRoll)) {
				if (currentCounts[7] > 10 && excludedType != 7) {
					winningType = 7;
				} else if (currentCounts[6] > 10 && excludedType != 6) {
					winningType = 6;
				} else if (currentCounts[5] > 10 && excludedType != 5) {
					winningType = 5;
				} else if (currentCounts[4] > 10 && excludedType != 4) {
					winningType = 4;
				} else {
					winningType = -1;
				}

				if (winningType >= 0) {
					for (int j = 0; j < currentCounts.length; j++) {
						currentCounts[j] = 0;
					}
					currentCounts[winningType] = MathUtils.random(5, 10) * 10;
				}

				if (spawnType == 1) {
					weightRoll = MathUtils.random(0, maxLevel);
				} else {
					weightRoll = MathUtils.random(-2, -1);
				}
			}
		}
		// The wave lasts one attempt per weight of 10, rounded to nearest: weights {50, 30, 0,
		// ...} give (55 / 10) + (35 / 10) = 5 + 3 = 8 attempts.
		nextWaveCountdown = 0;
		for (int j = 0; j < currentCounts.length; j++) {
			nextCounts[j] = currentCounts[j];
			nextWaveCountdown += (currentCounts[j] + 5) / 10;
		}
		// weightRoll rises by one on each refresh up to maxLevel, which raises the takeover chance
		// over time.
		if (weightRoll < maxLevel) {
			weightRoll++;
		}

	}

	@Override
	public void updateTimer(float dt) {
		// Rocket barrage for mode 5. It does nothing when sendTarget is -1, and otherwise fires
		// one rocket every 0.4 to 0.6 seconds while any zombie is active.
		if (MultiplayerConstants.sendTarget == -1) {
			return;
		}
		spawnAccumulator += dt;
		if (spawnAccumulator > spawnThreshold) {
			spawnAccumulator = 0;
			spawnThreshold = MathUtils.random(0.4f, 0.6f);
			Array<Zombie> liveZombies = ZombiePool.getInstance().getActiveZombies();
			int size = liveZombies.size;
			if (size == 0) {
				return;
			}

			RocketSprite sprite = ExplosivePool.getInstance().obtainThrowable();
			sprite.setFlippedHorizontal(true);
			float cameraCenterX = RGame.getContext().getCamera().getCenterX();
			float minY = CharacterActor.middleY + offsetY;
			float maxY = CharacterActor.topY - 2 * offsetY;
			float minX = (cameraCenterX - RGame.CAMERA_HALF_WIDTH) + edgeMargin;
			float maxX = (cameraCenterX + RGame.CAMERA_HALF_WIDTH) - edgeMargin;
			float targetX, targetY;
			// Three rolls in four aim within ±150 scaled units of a random active zombie; the
			// fourth aims at a random point in the allowed area.
			if (MathUtils.random(0, 3) < 3) {
				if (size > 0) {
					Zombie target = liveZombies.get(MathUtils.random(0, size - 1));
					targetX = target.getX() + MathUtils.random(-150, 150) * RGame.SCALE_FACTOR;
					targetY = target.getY() + MathUtils.random(-150, 150) * RGame.SCALE_FACTOR;
				} else {
					targetX = MathUtils.random(minX, maxX);
					targetY = MathUtils.random(minY, maxY);
				}
			} else {
				targetX = MathUtils.random(minX, maxX);
				targetY = MathUtils.random(minY, maxY);
			}
			// The target is clamped to the visible width inset by edgeMargin on each side, and to
			// Y between middleY + offsetY and topY - 2 * offsetY.
			if (targetX < minX) {
				targetX = minX;
			} else if (targetX > maxX) {
				targetX = maxX;
			}

			if (targetY < minY) {
				targetY = minY;
			} else if (targetY > maxY) {
				targetY = maxY;
			}
			// The launch point is offset from the target by topY in Y and twice topY in X.
			float spawnY = targetY - CharacterActor.topY;
			float spawnX = targetX - 2 * CharacterActor.topY;
			sprite.setPosition(spawnX, spawnY);

			// The rocket's damage type is read from item 9 of the player's item bag.
			int type = GameData.getInstance().getItemBag().getItem(9).getDamageType();
			sprite.setup(type, 0, 0);
			sprite.launch(targetX, targetY, moveRange, maxSpeed);
			sprite.setZIndex((int) targetY);
			// When sendTarget is 1, the same launch values are sent in a message of id 22.
			if (MultiplayerConstants.sendTarget == 1) {
				PlayerStateMessage msgX = (PlayerStateMessage) MessageDispatcher.getInstance().createMessage((byte) 22);
				msgX.setValues(type, 0, spawnX, spawnY, targetX, targetY, moveRange, maxSpeed, 0);
				MessageDispatcher.getInstance().sendMessage(msgX);
			}
		}
	}

	@Override
	public void updateInput(float delta) {
		if (spawnEnabled) {
			elapsedTime += delta;
		}
		if (elapsedTime < 6.0f) {
			spawnTimer += delta;
			if (spawnTimer > nextSpawnTime) {
				Logger.info("MissionHandler::onSpawning() - mSecondsElapsed1, mSpawnTime = ", spawnTimer, nextSpawnTime);
				spawnTimer = 0.0f;
				// Jitter of ±25 %: a delay of 0.8 gives the next attempt after 0.6 to 1.0 seconds.
				nextSpawnTime = currentDelay + MathUtils.random(-0.25f * currentDelay, 0.25f * currentDelay);
				Zombie zombie = trySpawnZombie();
				if (zombie != null) {
					spawnedTotal++;
				}
			}
			return;
		}
		if (spawnEnabled) {
			spawnCycles++;
			elapsedTime = 0.0f;
			spawnTimer = 0.0f;
			Logger.info("MissionHandler::onSpawning() - reset mSecondsElapsed1 = ", elapsedTime);
			// Every third cycle the column window moves right while rampLimit is below 5: cycle 3
			// gives columns 1..4 and cycle 6 gives 2..5, after which it stops.
			if (spawnCycles % 3 == 0 && rampLimit < spawnIntervals[0].length - 1) {
				rampStep++;
				rampLimit = rampStep + 3;
			}
			currentDelay = spawnIntervals[rampLevel][MathUtils.random(rampStep, rampLimit)];
			int roll = MathUtils.random(0, 99);
			// Mission type 1 shortens the delay to 25-50 % on 5 + difficulty rolls in 100. Other
			// types shorten it on the first difficulty rolls and lengthen it 1.5-2x on the next
			// five, with the lengthened value capped at spawnIntervals[0][0] (1.0 s); e.g.
			// difficulty 5 shortens on 0-4 and lengthens on 5-9.
			if (spawnType == 1) {
				if (roll < 5 + difficulty) {
					currentDelay *= MathUtils.random(0.25f, 0.5f);
				}
			} else {
				difficultyCap = difficulty + 5;
				if (roll < difficulty) {
					currentDelay *= MathUtils.random(0.25f, 0.5f);
				} else if (roll < difficultyCap) {
					currentDelay *= MathUtils.random(1.5f, 2.0f);
					if (currentDelay > spawnIntervals[0][0]) {
						currentDelay = spawnIntervals[0][0];
					}
				}
			}
			nextSpawnTime = currentDelay + MathUtils.random(-0.25f * currentDelay, 0.25f * currentDelay);
			// Mode 4 escalation over six-cycle rounds. Phase 0 adds 5 difficulty while it is at
			// most 15, so it tops out at 20. Phase 3 moves the column window and adds one zombie
			// slot up to GameData's limit. Even phases 0, 2 and 4 raise baseLevel.
			if (mode == 4) {
				int cyclePhase = spawnCycles % 6;
				if (cyclePhase == 0) {
					if (difficulty <= 15) {
						difficulty += 5;
					}
				} else if (cyclePhase == 3) {
					rampStep++;
					rampLimit = rampStep + 3;
					// Past the last column the window jumps to the first columns of the next row.
					// On the last row it stays pinned at columns 2..5.
					if (rampLimit >= spawnIntervals[0].length) {
						if (rampLevel >= spawnIntervals.length - 1) {
							rampLimit = spawnIntervals[0].length - 1;
							rampStep = rampLimit - 3;
						} else {
							rampLevel++;
							rampStep = 0;
							rampLimit = rampStep + 3;
						}
					}
					if (maxZombies < GameData.getMaxZombieLimit()) {
						maxZombies++;
					}
				}
				if (cyclePhase % 2 == 0) {
					baseLevel++;
				}
			}

		}

	}

	public int getID() {
		return handlerId;
	}

	@Override
	public void setMissionData(Mission data) {
		stopped = false;
		paused = false;
		stopping = false;
		active = false;
		stageData = data;
		killProgress = 0;
		setMode(MODE_ONE);
		totalDuration = data.getTimeLimit();
		baseRate = data.getRatio();
		excludedType = -1;
		spawnType = data.getType();
		init();

	}

	public void spawnSpriteAt(float f, float f1, boolean madeinchina, boolean gem) {
		// Needs setScene first for player and scene. The camera X is fixed at 1.75 camera widths
		// and the hero speed limit is set 1.75 half-widths beyond f.
		spawnSprite = HelicopterPool.getInstance().spawn((Gun) player.getData());
		spawnSprite.flyInTo(f, f1, madeinchina, gem);
		fixedCameraX = RGame.CAMERA_WIDTH * 1.75f;
		scene.setHeroSpeed(f + RGame.CAMERA_HALF_WIDTH * 1.75f);

	}

	@Override
	public void init() {
		int level;
		ready = false;
		spawnTimer = 0.0f;
		elapsedTime = 0.0f;
		startDelay = 0.0f;

		difficulty = 5;
		difficultyCap = 10;
		modeTimer = 0;
		lastReportTime = 0;
		spawnCycles = 0;
		int lvl = stageData.getId();
		waveIndex = 0;
		phase = MODE_ONE;
		maxWaveTime = 30.0f;
		if (lvl < 2) {
			level = 1;
		} else {
			level = lvl;
		}
		baseLevel = level;

		maxLevel = stageData.getGoal();

		maxZombies = stageData.getReward();

		rampStep = 0;
		rampLimit = rampStep + 3;
		if (rampLimit > spawnIntervals[0].length - 1) {
			rampLimit = spawnIntervals[0].length - 1;
		}
		// The tier is raised only for positive indexes, so the -1 and 0 branches match the raw
		// index exactly, and every other branch of the bonus table is chosen from the raw index.
		bonusTier = stageData.getIndex();
		if (bonusTier > 0) {
			if (maxLevel < 3) {
				bonusTier += 0;
			} else if (maxLevel < 5) {
				bonusTier += 1;
			} else if (maxLevel < 7) {
				bonusTier += 2;
			} else {
				bonusTier += 3;
			}
		}
		if (bonusTier == -1) {
			waveBonus[LEVEL_EASY] = 0;
			waveBonus[LEVEL_MEDIUM] = 0f;
			waveBonus[LEVEL_HARD] = 0f;
			waveBonus[LEVEL_EXTREME] = 0f;
			waveBonus[LEVEL_NIGHTMARE] = 0f;
			waveBonus[LEVEL_MAX] = 0f;
		} else if (bonusTier == 0) {
			waveBonus[LEVEL_EASY] = 2.5f;
			waveBonus[LEVEL_MEDIUM] = 0f;
			waveBonus[LEVEL_HARD] = 0f;
			waveBonus[LEVEL_EXTREME] = 0f;
			waveBonus[LEVEL_NIGHTMARE] = 0f;
			waveBonus[LEVEL_MAX] = 0f;
		} else if (stageData.getIndex() == 1) {
			waveBonus[LEVEL_EASY] = 5f;
			waveBonus[LEVEL_MEDIUM] = 2.5f;
			waveBonus[LEVEL_HARD] = 0f;
			waveBonus[LEVEL_EXTREME] = 0f;
			waveBonus[LEVEL_NIGHTMARE] = 0f;
			waveBonus[LEVEL_MAX] = 0f;
		} else if (stageData.getIndex() == 2) {
			waveBonus[LEVEL_EASY] = 7.5f;
			waveBonus[LEVEL_MEDIUM] = 5f;
			waveBonus[LEVEL_HARD] = 2.5f;
			waveBonus[LEVEL_EXTREME] = 0f;
			waveBonus[LEVEL_NIGHTMARE] = 0f;
			waveBonus[LEVEL_MAX] = 0f;
		} else if (stageData.getIndex() == 3) {
			// Example for index 3: normal zombies upgrade on 10 of 100 rolls, runners on 8 (7.5 is
			// greater than 0..7), crawlers on 5 and fat zombies on 3.
			waveBonus[LEVEL_EASY] = 10f;
			waveBonus[LEVEL_MEDIUM] = 7.5f;
			waveBonus[LEVEL_HARD] = 5f;
			waveBonus[LEVEL_EXTREME] = 2.5f;
			waveBonus[LEVEL_NIGHTMARE] = 0f;
			waveBonus[LEVEL_MAX] = 0f;
		} else if (stageData.getIndex() == 4) {
			waveBonus[LEVEL_EASY] = 12.5f;
			waveBonus[LEVEL_MEDIUM] = 10f;
			waveBonus[LEVEL_HARD] = 7.5f;
			waveBonus[LEVEL_EXTREME] = 5f;
			waveBonus[LEVEL_NIGHTMARE] = 2.5f;
			waveBonus[LEVEL_MAX] = 0f;
		} else if (stageData.getIndex() == 5) {
			waveBonus[LEVEL_EASY] = 15f;
			waveBonus[LEVEL_MEDIUM] = 12.5f;
			waveBonus[LEVEL_HARD] = 10f;
			waveBonus[LEVEL_EXTREME] = 7.5f;
			waveBonus[LEVEL_NIGHTMARE] = 5f;
			waveBonus[LEVEL_MAX] = 2.5f;
		} else if (stageData.getIndex() == 6) {
			waveBonus[LEVEL_EASY] = 15f;
			waveBonus[LEVEL_MEDIUM] = 12.5f;
			waveBonus[LEVEL_HARD] = 10f;
			waveBonus[LEVEL_EXTREME] = 10f;
			waveBonus[LEVEL_NIGHTMARE] = 7.5f;
			waveBonus[LEVEL_MAX] = 5;
		} else if (stageData.getIndex() == 7) {
			waveBonus[LEVEL_EASY] = 15f;
			waveBonus[LEVEL_MEDIUM] = 12.5f;
			waveBonus[LEVEL_HARD] = 10f;
			waveBonus[LEVEL_EXTREME] = 10f;
			waveBonus[LEVEL_NIGHTMARE] = 10f;
			waveBonus[LEVEL_MAX] = 7.5f;
		} else if (stageData.getIndex() == 8) {
			waveBonus[LEVEL_EASY] = 15f;
			waveBonus[LEVEL_MEDIUM] = 12.5f;
			waveBonus[LEVEL_HARD] = 10f;
			waveBonus[LEVEL_EXTREME] = 10f;
			waveBonus[LEVEL_NIGHTMARE] = 10f;
			waveBonus[LEVEL_MAX] = 10;
		} else {
			waveBonus[LEVEL_EASY] = 15f;
			waveBonus[LEVEL_MEDIUM] = 12.5f;
			waveBonus[LEVEL_HARD] = 10f;
			waveBonus[LEVEL_EXTREME] = 10f;
			waveBonus[LEVEL_NIGHTMARE] = 10f;
			waveBonus[LEVEL_MAX] = 10;
		}

		rampLevel = 0;
		// Row by maxLevel: 1 or less gives 0, 2 gives 1, 3-4 give 2, 5-6 give 3, more gives 4.
		// Mission type 1 adds one and the cap is row 4, so maxLevel 8 on type 1 stays at 4, which
		// leaves rows 5 and 6 for the later ramps in onUpdate and updateInput.
		if (maxLevel <= 1) {
			rampLevel = 0;
		} else if (maxLevel <= 2) {
			rampLevel = 1;
		} else if (maxLevel <= 4) {
			rampLevel = 2;
		} else if (maxLevel <= 6) {
			rampLevel = 3;
		} else {
			rampLevel = 4;
		}
		if (spawnType == 1) {
			rampLevel++;
		}
		if (rampLevel > spawnIntervals.length - 3) {
			rampLevel = spawnIntervals.length - 3;
		}
		spawnQueue.clear();
		spawnCount = 0;
		locked = false;
		if (spawnType == 1) {
			if (excludedType == 17) {
				currentDelay = MathUtils.random(0f, 0.25f);
			} else {
				currentDelay = spawnIntervals[rampLevel][MathUtils.random(rampStep, rampLimit)];
			}
		} else {
			// Other mission types start at the slowest entry of their row, e.g. 0.9 on row 2, with
			// ±10 % jitter giving 0.81 to 0.99 seconds.
			currentDelay = spawnIntervals[rampLevel][0];
		}
		nextSpawnTime = currentDelay + MathUtils.random(-0.1f * currentDelay, 0.1f * currentDelay);
		fixedCameraX = -1f;
		finished = false;

		// Scaled distances for rocket aiming: edge inset, vertical inset, launch range and speed.
		edgeMargin = 100f * RGame.SCALE_FACTOR;
		offsetY = 50f * RGame.SCALE_FACTOR;
		moveRange = 1200f * RGame.SCALE_FACTOR;
		maxSpeed = 600f * RGame.SCALE_FACTOR;
		spawnThreshold = MathUtils.random(0.5f, 1);
		spawnedTotal = 0;

		// The first table is built with whatever weightRoll was left from before. The reroll below
		// applies from the next refresh on.
		updateSpawnTable();

		finishing = false;
		cleared = false;

		spawnEnabled = true;
		if (spawnType == 1) {
			weightRoll = MathUtils.random(0, maxLevel);
		} else {
			weightRoll = MathUtils.random(-2, -1);
		}
		usePoolCandidate = false;
		queueMode = false;
	}

	/**
	 * Pushes the next spawn back by the given seconds.
	 */
	public void addDelay(float delay) {
		// Example: spawnTimer 0.3 with a delay of 2 becomes -1.7, so it takes 2 more seconds to
		// reach the same point.
		spawnTimer -= delay;
	}

	public void disableSpawn() {
		spawnEnabled = false;
	}

	public void enableSpawn() {
		enableSpawnAfter(1f);
	}

	public void enableSpawnAfter(float delay) {
		Logger.info("MissionHandler::enableZombieSpawn() pDelay = ", delay);
		spawnEnabled = true;
		// A negative timer holds the first attempt for delay seconds plus nextSpawnTime. Clearing
		// finishing and cleared also ends any rocket clean-up in onUpdate.
		spawnTimer = -delay;
		finishing = false;
		cleared = false;
	}

	@Override
	public void reset() {

	}

	public BackupHero getTarget() {
		return target;
	}

	public abstract void onSetup();

	public float getKillProgress() {
		return killProgress;
	}

	public int getProgressPercent() {
		// Example: killProgress 30 of totalDuration 60 gives 50. In mode 4, four cycles add 20, so
		// the result can exceed 100. With a zero duration, positive progress becomes infinity,
		// which casts to Integer.MAX_VALUE and is clamped to 100, while 0/0 is NaN and casts to 0.
		int percent = (int) (killProgress * 100 / totalDuration);
		if (percent > 100) {
			percent = 100;
		}
		if (mode == 4) {
			return percent + (spawnCycles * 5);
		}
		return percent;
	}

	public void onUpdate(float dt) {
		// While finishing, runs regardless of mode: once no live zombie remains it sets cleared
		// and stops; otherwise it launches one rocket per second at a random active zombie.
		if (finishing) {
			if (ZombiePool.getInstance().getLiveZombies().size == 0) {
				cleared = true;
				finishing = false;
			} else {
				spawnAccumulator += dt;
				if (spawnAccumulator > 1f) {
					spawnAccumulator = 0;
					Array<Zombie> liveZombies = ZombiePool.getInstance().getActiveZombies();
					int size = liveZombies.size;
					if (size > 0) {
						RocketSprite sprite = ExplosivePool.getInstance().obtainThrowable();
						sprite.setFlippedHorizontal(true);
						float cameraCenterX = RGame.getContext().getCamera().getCenterX();
						float minY = CharacterActor.middleY + offsetY;
						float maxY = CharacterActor.topY - 2 * offsetY;
						float minX = (cameraCenterX - RGame.CAMERA_HALF_WIDTH) + edgeMargin;
						float maxX = (cameraCenterX + RGame.CAMERA_HALF_WIDTH) - edgeMargin;
						Zombie target = liveZombies.get(MathUtils.random(0, size - 1));
						float targetX = target.getX() + MathUtils.random(-150, 150) * RGame.SCALE_FACTOR;
						float targetY = target.getY() + MathUtils.random(-150, 150) * RGame.SCALE_FACTOR;

						float clampedX;
						if (targetX < minX) {
							clampedX = minX;
						} else {
							if (targetX > maxX) {
								clampedX = maxX;
							} else {
								clampedX = targetX;
							}
						}
						if (targetY < minY) {
							targetY = minY;
						} else if (targetY > maxY) {
							targetY = maxY;
						}
						sprite.setPosition(clampedX - (2 * CharacterActor.topY), targetY - CharacterActor.topY);

						// These rockets take five times the item's damage type and are aimed only
						// near zombies, never at a random point.
						sprite.setup(GameData.getInstance().getItemBag().getItem(9).getDamageType() * 5, RGame.CAMERA_WIDTH, 0, 0);
						sprite.launch(clampedX, targetY, moveRange, maxSpeed);
						sprite.setZIndex((int) targetY);
					}

				}

			}
		}
		switch (mode) {
		case MODE_NONE:
			updatePhysics(dt);
			break;
		case MODE_ONE:
			updateAnimation(dt);
			break;
		case MODE_TWO:
			break;
		case MODE_THREE:
			// With debug flags on, the mode timer is reported to the listener about once per
			// second.
			if (DebugFlags.isEnabled()) {
				modeTimer += dt;
				if (modeTimer - lastReportTime >= 1) {
					lastReportTime = modeTimer;
					if (listener != null) {
						listener.onScale(modeTimer);
					}
				}
			}
			// Mission type 3 begins the finishing sweep, switches to mode 4 at one row higher and
			// one column step lower, and restarts the cycle count. Types 1 and 2 move to the next
			// row (type 2 also adds a zombie slot), hold the next attempt 2-3 seconds, and then
			// run a normal spawn step.
			int type = getMissionType();
			if (type == 3) {
				setFinishing(true);
				setMode(4);
				difficulty += 5;
				if (rampLevel < spawnIntervals.length - 1) {
					rampLevel++;
					if (rampStep != 0) {
						rampStep--;
						rampLimit = rampStep + 3;
					}
				}
				spawnCycles = 0;
			} else if (type == 1) {
				if (rampLevel < spawnIntervals.length - 1) {
					rampLevel++;
					rampStep = 0;
					rampLimit = rampStep + 3;
				}
				difficulty += 5;
				nextSpawnTime = MathUtils.random(2.0f, 3.0f);
				updateInput(dt);
			} else if (type == 2) {
				if (maxZombies < GameData.getMaxZombieLimit()) {
					maxZombies++;
				}
				if (rampLevel < spawnIntervals.length - 1) {
					rampLevel++;
					rampStep = 0;
					rampLimit = rampStep + 3;
				}
				difficulty += 5;
				nextSpawnTime = MathUtils.random(2.0f, 3.0f);
				updateInput(dt);
			} else {
				updateInput(dt);
			}
			break;
		// Mode 4 hands the frame to updateCamera and mode 5 to the rocket barrage in updateTimer.
		case 4:
			updateCamera(dt);
			if (DebugFlags.isEnabled()) {
				modeTimer += dt;
			}
			break;
		case 5:

			updateTimer(dt);
			if (DebugFlags.isEnabled()) {
				modeTimer += dt;
			}
			break;
		}

	}

	public Mission getStage() {
		return stageData;
	}

	public float getFixedCameraX() {
		return fixedCameraX;
	}

	public GameScene getScene() {
		return scene;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	public int getMaxZombies() {
		return maxZombies;
	}

	public int getSpawnType() {
		return spawnType;
	}

	public int getExtraCount() {
		return extraCount;
	}

	public int getMode() {
		return mode;
	}

	public float getTotalDuration() {
		return totalDuration;
	}

	public int getBaseLevel() {
		return baseLevel;
	}

	public boolean isStopped() {
		return stopped;
	}
}
