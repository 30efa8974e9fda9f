/*
 * Runs the bike racing mission by spawning zombies, obstacles and item coins around a player who
 * moves along x. init sets spawn pacing, zombie caps and tutorial state from the player's save,
 * and it is the only place tutorialSave is assigned, so it must run before the other methods.
 * updateInput, called with an elapsed time dt, counts spawn cycles and fires short-interval zombie
 * spawns between cycle boundaries. getMissionType tracks distance since the tutorial ended,
 * reports it in metres and keeps obstacle waves coming a screen ahead. setNitroBoosted temporarily
 * raises the zombie cap and, when nitro ends, pauses spawning.
 */
package com.zensarel.game.zombieage3.handler.mission;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.actor.CharacterActor;
import com.zensarel.game.zombieage3.actor.Zombie;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.MissionWorld;
import com.zensarel.game.zombieage3.data.TaggedValue;
import com.zensarel.game.zombieage3.datasaver.BikeTutGroup;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.pool.LabelPool;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.SpawnPool;
import com.zensarel.game.zombieage3.pool.TutorialPointer;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.quest.QuestRules;
import com.zensarel.game.zombieage3.sprite.Obstacle;
import com.zensarel.game.zombieage3.utils.LeaderboardEntry;
import com.zensarel.game.zombieage3.utils.RES;
import balance.RewardCalc;

public class MissionBikeRacing extends ZombieSpawnHandler
{
	/**
	 * Used three ways: as how many earlier table rows updateSpawnTable may pick from, as the
	 * length in dt units of one spawn cycle in updateInput, and as the width of the column range
	 * rampStep..rampLimit into SPAWN_CHANCES.
	 */
	private static final int SPAWN_WINDOW = 4;
	private static final boolean DEBUG_MODE = false;
	/**
	 * Rows are ramp levels and columns are base spawn delays, picked at random between rampStep
	 * and rampLimit; no column value grows from one row to the next, so a higher rampLevel
	 * shortens or keeps the gaps between zombie spawns.
	 */
	private static final float[][] SPAWN_CHANCES = new float[][]
	{
		{ 1.0f, 0.2f, 0.8f, 0.1f, 0.6f },
		{ 0.9f, 0.2f, 0.7f, 0.1f, 0.5f },
		{ 0.8f, 0.2f, 0.6f, 0.1f, 0.4f },
		{ 0.7f, 0.2f, 0.5f, 0.1f, 0.3f },
		{ 0.6f, 0.2f, 0.4f, 0.1f, 0.3f },
		{ 0.5f, 0.2f, 0.4f, 0.1f, 0.3f },
		{ 0.4f, 0.2f, 0.3f, 0.1f, 0.2f }
	};
	
	/**
	 * Per-cycle counters for the boss and baby branches of updateInput; each resets to 0 when its
	 * modulo test against the matching interval fires.
	 */
	private int bossCounter;
	private int babyCounter;
	
	/**
	 * How often each branch has fired; bossSpawnCount also counts firings that spawn nothing, and
	 * babySpawnCount lengthens later baby intervals.
	 */
	private int bossSpawnCount;
	private int babySpawnCount;
	
	/**
	 * Cycles to wait between branch firings; init seeds them with 2–4 and 6–9.
	 */
	private int bossInterval;
	private int babyInterval;
	
	/**
	 * Distance the player must cover per stuck-check period to keep usePoolCandidate false; starts
	 * at 1500 and grows by 100 every fifth cycle until it reaches 1800, all scaled by
	 * RGame.SCALE_FACTOR.
	 */
	private float stuckDistance;
	
	/**
	 * Player x when distance tracking began; 0 means not yet recorded, and init sets it back to 0.
	 */
	private float startX;
	/**
	 * End position returned by the last obstacle wave; the next wave spawns once the player is
	 * more than a camera width past it.
	 */
	private float nextCheckpointX;
	
	private boolean nitroBoosted;
	/**
	 * Zombie-cap increase applied by the last setNitroBoosted(true), subtracted when nitro ends.
	 */
	private int nitroBoost;
	/**
	 * Time left after nitro during which the boss and baby branches are skipped.
	 */
	private float nitroCooldown;
	/**
	 * Time left after nitro during which short-interval zombie spawns are held back.
	 */
	private float boostDelay;
	
	private Array<LeaderboardEntry> pendingItems;
	/**
	 * Label entries handed out oldest first by trySpawnZombie; cleared by updateSpawn.
	 */
	private Array<LeaderboardEntry> pendingWaypoints = new Array<LeaderboardEntry>();
	/**
	 * Zombies that received a label from pendingWaypoints; cleared by updateSpawn.
	 */
	private Array<Zombie> passedZombies = new Array<Zombie>();
	private BikeTutGroup tutorialSave;
	
	/**
	 * Time spent in tutorial steps 1 and 2; each step completes once its timer exceeds 6.
	 */
	private float accelerateTutorialTimer;
	private float avoidTutorialTimer;
	
	/**
	 * Item coin timer, separate from the zombie spawnTimer.
	 */
	private float spawnTimer2;
	private float nextSpawnDelay; // Delay to spawn item coin
	private int activeCount;
	
	@Override
	public void onSetup()
	{
		
	}
	
	/**
	 * Builds the next wave's counts from a random table row, zeroes locked slots, then raises
	 * bonusTier and derives waveBonus and nextWaveCountdown.
	 */
	@Override
	public void updateSpawnTable()
	{
		// waveIndex past the table is clamped to the last row; with 10 rows and waveIndex 12, tbl
		// is 9 and the pick comes from rows 5–9.
		int totalTables = MissionTable.getRowCount();
		int tbl = waveIndex > totalTables - 1 ? totalTables - 1 : waveIndex;
		int start = tbl - SPAWN_WINDOW;
		start = start < 0 ? 0 : start;
		
		int randomTable = MathUtils.random(start, tbl);
		int[] tblSpawn = MissionTable.getRow(randomTable);
		for (int i = 0, len = currentCounts.length; i < len; i++)
		{
			// Slots past the row's length keep their previous values.
			if (i < tblSpawn.length)
			{
				currentCounts[i] = tblSpawn[i];
			}
		}
		
		currentCounts[6] = 0;
		currentCounts[7] = 0;
		
		// Slots unlock by max score: slot 3 at 20, slot 4 at 40, slot 5 at 60.
		final int maxScore = MissionWorld.getInstance().getMaxScore();
		if (maxScore < 20)
		{
			currentCounts[3] = 0;
		}
		if (maxScore < 40)
		{
			currentCounts[4] = 0;
		}
		if (maxScore < 60)
		{
			currentCounts[5] = 0;
		}
		
		// bonusTier accumulates over calls: waveIndex 0 or 1 adds 0, 2 to 10 add 1, 11 to 19 add
		// 2, with a cap of 8.
		bonusTier += (waveIndex + 7) / 9;
		if (bonusTier > 8) 
		{
			bonusTier = 8;
		}
		
		// Up to tier 5 each tier adds 2.5 to every slot in use and opens the next slot at 2.5
		// (tier 2: 7.5, 5, 2.5, 0, 0, 0); tiers 6–8 raise the trailing slots by 2.5 toward 10, -1
		// zeroes all slots, and any other value gets the tier 8 values.
		if(bonusTier == -1 ){
	        	waveBonus[0] = 00.0f;
	        	waveBonus[1] = 00.0f;
	        	waveBonus[2] = 00.0f;
	        	waveBonus[3] = 00.0f;
	        	waveBonus[4] = 00.0f;
	        	waveBonus[5] = 00.0f;
	        }else
	        if(bonusTier == 0){
	        	waveBonus[0] = 02.5f;
	        	waveBonus[1] = 00.0f;
	        	waveBonus[2] = 00.0f;
	        	waveBonus[3] = 00.0f;
	        	waveBonus[4] = 00.0f;
	        	waveBonus[5] = 00.0f;
	        }else
	        if(bonusTier == 1){
	        	waveBonus[0] = 05.0f;
	        	waveBonus[1] = 02.5f;
	        	waveBonus[2] = 00.0f;
	        	waveBonus[3] = 00.0f;
	        	waveBonus[4] = 00.0f;
	        	waveBonus[5] = 00.0f;
	        }else
	        if(bonusTier == 2){
	        	waveBonus[0] = 07.5f;
	        	waveBonus[1] = 05.0f;
	        	waveBonus[2] = 02.5f;
	        	waveBonus[3] = 00.0f;
	        	waveBonus[4] = 00.0f;
	        	waveBonus[5] = 00.0f;
	        }else
	        if(bonusTier == 3){
	        	waveBonus[0] = 10.0f;
	        	waveBonus[1] = 07.5f;
	        	waveBonus[2] = 05.0f;
	        	waveBonus[3] = 02.5f;
	        	waveBonus[4] = 00.0f;
	        	waveBonus[5] = 00.0f;
	        }else
	        if(bonusTier == 4){
	        	waveBonus[0] = 12.5f;
	        	waveBonus[1] = 10.0f;
	        	waveBonus[2] = 07.5f;
	        	waveBonus[3] = 05.0f;
	        	waveBonus[4] = 02.5f;
	        	waveBonus[5] = 00.0f;
	        }else
	        if(bonusTier == 5){
	        	waveBonus[0] = 15.0f;
	        	waveBonus[1] = 12.5f;
	        	waveBonus[2] = 10.0f;
	        	waveBonus[3] = 07.5f;
	        	waveBonus[4] = 05.0f;
	        	waveBonus[5] = 02.5f;
	        }else
	        if(bonusTier == 6){
	        	waveBonus[0] = 15.0f;
	        	waveBonus[1] = 12.5f;
	        	waveBonus[2] = 10.0f;
	        	waveBonus[3] = 10.0f;
	        	waveBonus[4] = 07.5f;
	        	waveBonus[5] = 05.0f;
	        }else
	        if(bonusTier == 7){
	        	waveBonus[0] = 15.0f;
	        	waveBonus[1] = 12.5f;
	        	waveBonus[2] = 10.0f;
	        	waveBonus[3] = 10.0f;
	        	waveBonus[4] = 10.0f;
	        	waveBonus[5] = 07.5f;
	        }else
	        if(bonusTier == 8){
	        	waveBonus[0] = 15.0f;
	        	waveBonus[1] = 12.5f;
	        	waveBonus[2] = 10.0f;
	        	waveBonus[3] = 10.0f;
	        	waveBonus[4] = 10.0f;
	        	waveBonus[5] = 10.0f;
	        }else{
	        	waveBonus[0] = 15.0f;
	        	waveBonus[1] = 12.5f;
	        	waveBonus[2] = 10.0f;
	        	waveBonus[3] = 10.0f;
	        	waveBonus[4] = 10.0f;
	        	waveBonus[5] = 10.0f;
	        }
		
		// Each count is rounded to the nearest ten and summed in tens: counts 14 and 25 give 1 + 3
		// = 4.
		nextWaveCountdown = 0;
		for (int i = 0, len = currentCounts.length; i < len; i++)
		{
			nextCounts[i] = currentCounts[i];
			nextWaveCountdown += (currentCounts[i] + 5) / 10;
		}
	}
	
	public MissionBikeRacing()
	{
		this(12);
	}
	
	public MissionBikeRacing(int missionType)
	{
		super(missionType);
	}
	
	/**
	 * Always returns 0; the work is in side effects, with distance reporting only after the
	 * tutorial and obstacle waves in any tutorial state.
	 */
	@Override
	public int getMissionType()
	{
		float playerX = player.getX();
		if (tutorialSave.isTutorialDone())
		{
			// First call after the tutorial records the start; zeroing nextCheckpointX makes a
			// wave spawn as soon as the player is more than a screen width past x=0.
			if (startX == 0.0f)
			{
				startX = playerX;
				nextCheckpointX = 0.0f;
			}
			
			killProgress = player.getX() - startX;
			
			// killProgress is in world units; RewardCalc turns it into the metre value sent to the
			// listener.
			int meter = RewardCalc.framesForDistance(killProgress);
			if (listener != null)
			{
				listener.onName(meter + "m");
			}
		}
		
		float screenWidth = RGame.CAMERA_WIDTH * 1;

		// spawnCycles is passed as the wave argument, so waves grow with cycles, and nitro adds
		// 10–20 to it.
		if (playerX > nextCheckpointX + screenWidth)
		{
			float spawnX = playerX + screenWidth;
			int waves = spawnCycles;
			if (nitroBoosted)
			{
				waves += MathUtils.random(10, 20);
			}
			nextCheckpointX = ObstaclePool.getInstance().spawnObstacleWave(waves, spawnX);
		}

		return 0;
	}

	/**
	 * Does nothing while spawning is disabled, which updateSpawn sets until tutorial steps 0 and 1
	 * are done.
	 */
	@Override
	public void updateInput(float dt)
	{
		if (!spawnEnabled)
		{
			return;
		}
		
		// Step 1 times out after 6; its text and dialog then spawn the three opening zombies.
		if(tutorialSave.isCurrentStep(1) )
		{
			accelerateTutorialTimer += dt;
			if(accelerateTutorialTimer > 6)
			{
				Logger.info("MissionBikeRacing::onSpawning() - TIME UP!!!! ==> Finish TUT_ACCELERATE now");
				tutorialSave.completeStep(1);
				TutorialPointer.getInstance().showTextOffset(true, 1, RES.tutorial_bike_racing_5, TutorialPointer.getInstance().getHintGui(), 3, new TutorialPointer.Callback2()
				{
					
					@Override
					public void onFinished()
					{
						TutorialPointer.getInstance().showDialogDelayed(true, 1, null);
						spawnStartZombies();
					}
				});
			}
		}
		// Step 2 times out after 6 and ends by spawning one zombie through spawnBoss.
		if(tutorialSave.isCurrentStep(2) )
		{
			avoidTutorialTimer += dt;
			if(avoidTutorialTimer > 6)
			{
				tutorialSave.completeStep(2);
				Logger.info("MissionBikeRacing::onSpawning() - TIME UP!!!! ==> Finish TUT_AVOID_CHASER now");
				TutorialPointer.getInstance().showTextOffset(true, 1, RES.tutorial_bike_racing_6, TutorialPointer.getInstance().getHintGui(), 3, new TutorialPointer.Callback2()
				{
					
					@Override
					public void onFinished()
					{
						TutorialPointer.getInstance().showDialogDelayed(true, 1, new TutorialPointer.Callback2()
						{
							
							@Override
							public void onFinished()
							{
								spawnBoss();   
							}
						});
					}
				});
			}
		}
		
		if (nitroCooldown > 0)
		{
			nitroCooldown -= dt;
		}
		
		if (boostDelay > 0)
		{
			boostDelay -= dt;
		}
		
		// Item drops and the stuck check run only once the subgroup's tutorial is done; before
		// that usePoolCandidate keeps its last value.
		if(GameData.getInstance().getPlayerStats().getSubGroup().isTutorialDone())
		{
			updateSpawnTimer ( dt );
			
			// Check at intervals whether the player has moved less than the stuck distance
			if (mode == 3 && spawnCycles > 0 )
			{
				// Every maxWaveTime (3 after init) the distance moved since the last check is
				// compared with stuckDistance: less sets usePoolCandidate and notifies the
				// listener, more clears it. Outside mode 3 or before the first cycle it is false.
				startDelay += dt;
				if (startDelay > maxWaveTime)
				{
					final float tempX = player.getX();
					final float step = tempX - modeStartX;
					modeStartX = tempX;
	
					if (step < stuckDistance)
					{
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
	
					startDelay = 0;
				}
			}
			else
			{
				usePoolCandidate = false;
			}
		}
		
		elapsedTime += dt; // record how long we keep spawning
		// Cycle boundary every SPAWN_WINDOW: both timers restart, so this call spawns no regular
		// zombie and short-interval timing starts over.
		if(elapsedTime >= SPAWN_WINDOW)
		{
			elapsedTime = 0;		
			
			spawnTimer = 0;
			if(tutorialSave.isTutorialDone())
			{
				spawnCycles++;
				// The window is 5 columns wide and so is the table, so any shift overflows: the
				// ramp moves to the next row at columns 0–4, and on the last row it stays at 0–4.
				// From row 0, cycle 5 reaches row 1 and cycle 30 row 6.
				if (spawnCycles % 5 == 0)
				{		
					rampStep++;
					rampLimit = rampStep + SPAWN_WINDOW;
					if (rampLimit >= SPAWN_CHANCES[0].length)
					{
						// No more ramp levels? Stick at final step
						if (rampLevel >= SPAWN_CHANCES.length - 1)
						{
							rampLimit = SPAWN_CHANCES[0].length - 1;
							rampStep = rampLimit - SPAWN_WINDOW;
						}
						else
						{
							rampLevel++;
							rampStep = 0;
							rampLimit = rampStep + SPAWN_WINDOW;
						}
					}
					
					if (stuckDistance < 1800 * RGame.SCALE_FACTOR)
					{
						stuckDistance += 100 * RGame.SCALE_FACTOR;
					}
				}
				
				// On these five cycles the cap rises by one while below 8, and difficulty, the
				// percent chance of a very short spawn delay, rises by 5 while at most 35.
				if (spawnCycles == 3 || spawnCycles == 9 || spawnCycles == 15 || spawnCycles == 21 || spawnCycles == 27)
				{
					if (maxZombies < 8)
					{
						maxZombies++;
						if (difficulty <= 35)
						{
							difficulty += 5;
						}
					}
				}
			
				// The baby branch counts cycles only while no flying zombie is alive and the nitro
				// cooldown is over; before the subgroup tutorial is done it never runs.
				boolean havingFlying = ZombiePool.getInstance().getFlyingActors().size > 0;
				if (!GameData.getInstance().getPlayerStats().getSubGroup().isTutorialDone())
				{
					havingFlying = true;
				}
				if (!havingFlying && nitroCooldown <= 0)
				{
					babyCounter ++;
					if(spawnCycles > 2)
					{
						if(babyCounter % babyInterval == 0)
						{
							babyCounter = 0;
							
							// Half the firings spawn at the right edge, where type 15 is possible
							// only from max score 51 and after one spawn; each spawn lengthens the
							// next interval (6–9 plus the spawn count), and a miss retries in 1–2
							// cycles.
							if (MathUtils.randomBoolean())
							{
								Zombie zombie;
								
								final int maxScore = MissionWorld.getInstance().getMaxScore();
								if(maxScore < 51 || babySpawnCount == 0)
								{
									zombie = ZombiePool.getInstance().spawnFromRight(10, 0, baseLevel, maxLevel, spawnType);
								}else 
								{
									if (MathUtils.randomBoolean())
									{
										zombie = ZombiePool.getInstance().spawnFromRight(10, 0, baseLevel, maxLevel, spawnType);
									} else 
									{
										zombie = ZombiePool.getInstance().spawnFromRight(15, 0, baseLevel, maxLevel, spawnType);
									}
								}
								zombie.initStats();
								zombie.setX(scene.getRightBound() - zombie.getWidth());
								babySpawnCount++;
								babyInterval = MathUtils.random(6, 9) + babySpawnCount;
							}
							else
							{
								babyInterval = MathUtils.random(1, 2);
							}
						}
					}
				}
				
				// Same gating for the boss branch using live ground zombies; it stays off while
				// the subgroup's current step is below 3.
				boolean havingGrounder = ZombiePool.getInstance().getGroundActors().size > 0;
				if (GameData.getInstance().getPlayerStats().getSubGroup().getCurrentStep() < 3)
				{
					havingGrounder = true;
				}
				if (!havingGrounder && nitroCooldown <= 0)
				{
					bossCounter++;
					if(spawnCycles > 2)
					{
						if(bossCounter % bossInterval == 0)
						{
							bossCounter = 0;
							
							int bossIndex;
							// The range shrinks with cycles, so the >3 skip gets rarer: 7 in 11
							// before cycle 5, 2 in 6 from cycle 30.
							if(spawnCycles < 5)
							{
								bossIndex = MathUtils.random (0, 10);
							}else if(spawnCycles < 10)
							{
								bossIndex = MathUtils.random (0, 9);
							}else if(spawnCycles < 15)
							{
								bossIndex = MathUtils.random (0, 8);
							}else if(spawnCycles < 20)
							{
								bossIndex = MathUtils.random (0, 7);
							}else if(spawnCycles < 25)
							{
								bossIndex = MathUtils.random (0, 6);
							}else if(spawnCycles < 30)
							{
								if(MathUtils.randomBoolean())
								{
									bossIndex = MathUtils.random (0, 6);
								}else
								{
									bossIndex = MathUtils.random (0, 5);
								}
							}else
							{
								bossIndex = MathUtils.random (0, 5);
							}
							
							if (bossIndex > 3)
							{
								bossInterval = MathUtils.random(1, 2);
								Logger.info("MissionBikeRacing::onSpawning() NO BOSS BABY - mWave = ",spawnCycles);
							}
							else 
							{
								Zombie zombie;
								
								final int maxScore = MissionWorld.getInstance().getMaxScore();
								// Type 11 becomes a 50% alternative to type 9 once max score
								// reaches 73 and the branch has fired before, skipped firings
								// included.
								if ((maxScore < 73) ||  (bossSpawnCount == 0))
								{
									zombie = ZombiePool.getInstance().spawnFromRight(9, 0, baseLevel, maxLevel, spawnType);
								}
								else
								{
									int randomBoss = MathUtils.randomBoolean() ? 9 : 11;
									zombie = ZombiePool.getInstance().spawnFromRight(randomBoss, 0, baseLevel, maxLevel, spawnType);
								}
								
								Logger.info("MissionBikeRacing::onSpawning() NORMAL BOSS - mWave = ",spawnCycles);
								bossInterval = MathUtils.random(1, 3);
							
							}
							bossSpawnCount++;
						}
					}
				}
			}
		}
		else if (elapsedTime < SPAWN_WINDOW )
		{
			// Between boundaries, a spawn attempt happens each time spawnTimer passes
			// nextSpawnTime, held back while boostDelay runs.
			spawnTimer += dt;
			if(spawnTimer > nextSpawnTime && boostDelay <= 0)
			{
				spawnTimer = 0;
				
				// Next delay is a random column of the current row; with difficulty percent chance
				// it becomes 0.05–0.15, otherwise nitro quarters it, then ±25% jitter is added.
				// 0.8 gives 0.6–1.0, or 0.15–0.25 with nitro.
				currentDelay = SPAWN_CHANCES[rampLevel][MathUtils.random(rampStep, rampLimit)];
				
				int ran = MathUtils.random(0, 99);
				if (ran < difficulty)
				{
					currentDelay = MathUtils.random(0.05f, 0.15f);
				}
				else if(nitroBoosted)
				{
					currentDelay *= 0.25f;
				}
				float maxDelay = currentDelay * 0.25f;
				float modifiedDelay = currentDelay + MathUtils.random(-maxDelay, maxDelay);
				nextSpawnTime = modifiedDelay;
				
				final Zombie spawnedZombie = trySpawnZombie(); 
				if (spawnedZombie != null)
				{
					// Counts only attempts that produced a zombie.
					spawnedTotal ++;
				}
			}
		}
	}
	
	/**
	 * When nextSpawnDelay elapses it rolls RewardCalc; an empty roll retries in 5–10, while a real
	 * item is placed ahead of the player and the next roll waits 10–20.
	 */
	private void updateSpawnTimer (float dt)
	{
		spawnTimer2 += dt;
		if (spawnTimer2 >= nextSpawnDelay)
		{
			spawnTimer2 = 0;

			TaggedValue taggedItem = RewardCalc.rollItemDrop();
			if (taggedItem == null || taggedItem.getData() == null) 
			{
				nextSpawnDelay = MathUtils.random (5.0f, 10.0f);
				return;
			}
			nextSpawnDelay = MathUtils.random (10.0f, 20.0f);

			float spawnX = player.getX() + MathUtils.random (-RGame.CAMERA_HALF_WIDTH, RGame.CAMERA_HALF_WIDTH);
			if ( spawnX < RGame.CAMERA_HALF_WIDTH * 0.5f ) {
				spawnX = RGame.CAMERA_HALF_WIDTH * 0.5f;
			}
			else if (spawnX > scene.getHeroX() - RGame.CAMERA_HALF_WIDTH * 0.5f) {
				spawnX = scene.getHeroX() - RGame.CAMERA_HALF_WIDTH * 0.5f;
			}
			// Random lane, excluding the first and last LANE_Y entries.
			float spawnY = Obstacle.LANE_Y[MathUtils.random (1, Obstacle.LANE_Y.length - 2)];
			// The coin lands one to one and a half camera widths ahead of the player.
			spawnX = player.getX() + MathUtils.random (RGame.CAMERA_WIDTH, RGame.CAMERA_HALF_WIDTH + RGame.CAMERA_WIDTH);
			{
				// Move the coin past the first live obstacle it would overlap
				Array<Obstacle> obstacles = ObstaclePool.getInstance().getAllSprites();
				float padding = 120.0f * RGame.SCALE_FACTOR;
				float oriSpawnX = spawnX;
				float oriSpawnY = spawnY;
				
				float offsetX = padding;
				float offsetY = RGame.SCALE_FACTOR * 45.0f;
				
				// Obstacles are scanned from the end of the pool; only the first live one within
				// its width plus padding across and its height plus 45 up or down moves the coin
				// past its far side, without rechecking. At scale 1, obstacle x 1000 width 200 and
				// coin 1250: 250 < 320, so the coin moves to 1365–1380.
				for (int i = obstacles.size - 1; i >= 0; i--)
				{
					Obstacle obstacle = obstacles.get(i);
					if (!obstacle.isDestroyed())
					{
						float[] bounds = obstacle.getBounds();
						
						float testX = bounds[0];
						float testY = bounds[1];
						float testW = bounds[2];
						float testH = bounds[3];
						
						float deltaX = Math.abs(oriSpawnX - testX);
						float deltaY = Math.abs(oriSpawnY - testY);
						if ((deltaX < testW + offsetX) && (deltaY < testH + offsetY))
						{
							spawnX = testX + offsetX + testW + MathUtils.random ( 45, 60 ) * RGame.SCALE_FACTOR;
							break;
						}
					}
				}
			}
			
			
			SpawnPool.getInstance().spawnCoin(taggedItem.getId(), taggedItem.getData(), spawnX, spawnY);
		}
	}
	
	/**
	 * When the parent yields a zombie ahead of the player whose id QuestRules does not exclude,
	 * the oldest pending entry becomes that zombie's label and the zombie is tracked in
	 * passedZombies.
	 */
	@Override
	public Zombie trySpawnZombie()
	{
		Logger.info("MissionBikeRacing::spawnZombie() - ", GameData.getInstance().getPlayerStats().getSubGroup().getCurrentStep() );
		Logger.info("MissionBikeRacing::spawnZombie() - !!!!!!!!!!!!!  ");
		
		Zombie zombie = super.trySpawnZombie();
		if (zombie != null)
		{
			final boolean excluded = QuestRules.isExcludedId(zombie.getData().getId());

			if (pendingWaypoints.size > 0 && !excluded && zombie.getX() > player.getX())
			{
				final LeaderboardEntry item = pendingWaypoints.removeIndex(0);
				LabelPool.getInstance().obtainLabel(zombie, item);
				passedZombies.add(zombie);
			}
		}

		return zombie;
	}

	@Override
	public void updatePhysics(float dt)
	{

	}

	@Override
	public void updateAnimation(float dt)
	{
		
	}
	
	/**
	 * Resets per-run state: flips the player sprite horizontally, empties the label lists and
	 * activeCount, and disables spawning until tutorial steps 0 and 1 are both done.
	 */
	@Override
	public void updateSpawn(float dt)
	{
		if (player != null)
		{
			player.setFlippedHorizontal(true);
		}
		pendingWaypoints.clear();
		passedZombies.clear();
		activeCount = 0;
		Logger.info("MissionBikeRacing::onStarted() - ", tutorialSave.isStepDone(0),tutorialSave.isStepDone(1));
		if(!tutorialSave.isStepDone(0) || !tutorialSave.isStepDone(1))
		{
			disableSpawn();
		}
	}
	
	/**
	 * Spawns one type 9 zombie from the right with the current level settings; used when tutorial
	 * step 2 ends.
	 */
	public void spawnBoss()
	{
		ZombiePool
		.getInstance()
		.spawnFromRight(9, 0, baseLevel, maxLevel, spawnType);
	}
	
	/**
	 * Spawns three zombies, at most two of type 1 (each 50% while fewer than two). They sit around
	 * CharacterActor.centerY: the first 60–105 below with extra lower x, the second within ±30,
	 * the third 60–105 above with the most lowered x. All shift left 0–180 scaled and get wait
	 * time 5.
	 */
	public void spawnStartZombies()
	{
		int fastCount = 0;
		for(int s = 0; s < 3; s++) {
			int fastType = 0;
			if (fastCount < 2 && MathUtils.randomBoolean())
			{
				fastCount++;
				fastType = 1;
			}
			
			Zombie zombie = ZombiePool.getInstance().spawnAtRandomPosition(fastType, baseLevel, maxLevel, spawnType, -1);
			zombie.setX(zombie.getX() - MathUtils.random(0, 180) * RGame.SCALE_FACTOR);
			if (s == 0)
			{
				zombie.setY(CharacterActor.centerY - MathUtils.random(60, 105) * RGame.SCALE_FACTOR);
				zombie.setX(zombie.getX() - MathUtils.random(60, 120) * RGame.SCALE_FACTOR);
			}
			else if (s == 1)
			{
				zombie.setY(CharacterActor.centerY - MathUtils.random(-30, 30) * RGame.SCALE_FACTOR);
			}
			else 
			{
				zombie.setY(CharacterActor.centerY + MathUtils.random(60, 105) * RGame.SCALE_FACTOR);
				zombie.setX(zombie.getX() - MathUtils.random(90, 180) * RGame.SCALE_FACTOR);
			}
			zombie.initStats();
			zombie.setWaitTime(5);
		}
	}
	
	@Override
	public void updateCamera(float dt)
	{
	}

	/**
	 * super.init runs first, so the values set here override the parent's.
	 */
	@Override
	public void init()
	{
		super.init();

		ready = false;
		
		startX = 0;
		
		rampStep = 0;
		rampLimit = rampStep + SPAWN_WINDOW;
		rampLevel = 0;
		currentDelay = SPAWN_CHANCES[0][0];
		
		GameData playerSave = GameData.getInstance();
		int worldIndex = playerSave.getLevel();
		// Starting bonusTier from maxLevel: below 3 gives 0, below 5 gives 1, below 7 gives 2,
		// otherwise 3.
		if (maxLevel < 3)
		{
			bonusTier = 0;
		}
		else if (maxLevel < 5)
		{
			bonusTier = 1;
		}
		else if (maxLevel < 7)
		{
			bonusTier = 2;
		}
		else
		{
			bonusTier = 3;
		}
		
		baseLevel = 1;
		maxZombies = 3;
		
		// The save's level picks the starting ramp row, 0 to 4, and a cap of 3 below level 5,
		// otherwise 4; level 20 starts on row 2.
		if (worldIndex < 5)
		{
			maxZombies = 3;
		}
		else if (worldIndex < 15)
		{
			maxZombies = 4;
			rampLevel = 1;
		}
		else if (worldIndex < 30)
		{
			maxZombies = 4;
			rampLevel = 2;
		}
		else if (worldIndex < 50)
		{
			maxZombies = 4;
			rampLevel = 3;
		}
		else
		{
			maxZombies = 4;
			rampLevel = 4;
		}
		
		// Stuck-check period used in updateInput.
		maxWaveTime = 3;
		
		babyCounter = 0;
		bossCounter = 0;
		bossSpawnCount = 0;
		babySpawnCount = 0;
		
		bossInterval = MathUtils.random(2, 4);
		babyInterval = MathUtils.random(6, 9);
		
		difficulty = 10;
		
		stuckDistance = 1500f * RGame.SCALE_FACTOR;
		
		nextSpawnDelay = MathUtils.random (5.0f, 10.0f);
		
		if(tutorialSave == null)
		{
			tutorialSave = GameData.getInstance().getPlayerStats().getSubGroup();
		}
		
		// During the tutorial the cap is forced to 4 and the save's tutorial counters reset.
		if(!tutorialSave.isTutorialDone()) 
		{
			maxZombies = 4;
			tutorialSave.resetCounters();
		}
		accelerateTutorialTimer = 0f;
		avoidTutorialTimer = 0f;
	}

	public boolean isNitroBoosted()
	{
		return nitroBoosted;
	}
	
	/**
	 * Nitro on adds 2 to the cap at 4 or less, 1 at 5 or 6, nothing from 7 up; nitro off subtracts
	 * that, starts a 4–6 cooldown for the boss and baby branches and a 1.5–2 hold on regular
	 * spawns. A cap of 4 goes to 6 and back to 4.
	 */
	public void setNitroBoosted(boolean nitroBoosted)
	{
		this.nitroBoosted = nitroBoosted;
		Logger.info("MissionBikeRacing::setNitroBoosted() - mNitroBoosted = ",nitroBoosted);
		if (!nitroBoosted)
		{
			nitroCooldown = MathUtils.random(4.0f, 6.0f);
			boostDelay = MathUtils.random(1.5f, 2.0f);
			
			if (nitroBoost > 0)
			{
				maxZombies -= nitroBoost;
			}
		}
		else
		{
			if (maxZombies < 7)
			{
				nitroBoost = 1;
				if (maxZombies <= 4)
				{
					nitroBoost = 2;
				}
				
				maxZombies += nitroBoost;
			}
			else
			{
				nitroBoost = 0;
			}
		}
	}
}
