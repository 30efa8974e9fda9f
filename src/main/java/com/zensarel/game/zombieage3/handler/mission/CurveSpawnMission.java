/*
 * Runs a survival mission in which zombies spawn in 5-second stages that grow faster and stronger.
 * During a stage, updateInput spawns on a jittered timer. At each stage end it raises baseLevel,
 * maxZombies and the delay window, may add a boss, and calls updateSpawnTable to load the next
 * wave's counts and bonuses. getMissionType always returns 0, so no progress stage is reported.
 * init sets the starting values and leaves spawning off until spawnEnabled is set.
 */
package com.zensarel.game.zombieage3.handler.mission;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.zombieage3.actor.Zombie;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.scene.GameScene;

public class CurveSpawnMission extends ZombieSpawnHandler
{

    /**
     * Number of stage ends at which no live zombie remained; every fourth one adds a boss.
     */
    private int spawnCounter;
    /**
     * Length of one stage in seconds of elapsedTime.
     */
    private static int stageDuration = 5;

    public CurveSpawnMission()
    {
        super(999);
    }

    @Override
    public void setScene(GameScene pScene)
    {
        super.setScene(pScene);
    }

    @Override
    public Zombie spawnAtStart()
    {
        Zombie zombie = ZombiePool.getInstance().spawnAtRandomPosition(0, baseLevel, maxLevel, spawnType, 1);
        zombie.setSpawnedAtStart(true);

        return zombie;
    }

    @Override
    public void onSetup()
    {
        // killProgress starts full at totalDuration.
        killProgress = totalDuration;
        ready = true;

        setMode(4);
    }

    @Override
    public void updateSpawnTable()
    {
        // spawnEntries is read before currentCounts is replaced, so the copy below uses the
        // previous table's length.
        int spawnEntries = currentCounts.length;
        if (waveIndex < stageData.getProgressCount())
        {
            currentCounts = stageData.getProgressRecord(waveIndex);
            // cycleIndex is twice waveIndex, so wave 1 gives cycleIndex 2 and bonuses 15, 10, 5,
            // 0, 0, 0.
            int cycleIndex = waveIndex * 2;

            // All six bonuses are cleared first, so a cycleIndex matching no branch gives zeros.
            // Waves past the loaded records skip this block and keep the previous bonuses and
            // counts.
            waveBonus[0] = 0f;
            waveBonus[1] = 0f;
            waveBonus[2] = 0f;
            waveBonus[3] = 0f;
            waveBonus[4] = 0f;
            waveBonus[5] = 0f;

            if (cycleIndex == 0)
            {
                waveBonus[0] = 5f;
                waveBonus[1] = 0f;
                waveBonus[2] = 0f;
                waveBonus[3] = 0f;
                waveBonus[4] = 0f;
                waveBonus[5] = 0f;
            }
            else if (cycleIndex == 1)
            {
                waveBonus[0] = 10f;
                waveBonus[1] = 5f;
                waveBonus[2] = 0f;
                waveBonus[3] = 0f;
                waveBonus[4] = 0f;
                waveBonus[5] = 0f;
            }
            else if (cycleIndex == 2)
            {
                waveBonus[0] = 15f;
                waveBonus[1] = 10f;
                waveBonus[2] = 5f;
                waveBonus[3] = 0f;
                waveBonus[4] = 0f;
                waveBonus[5] = 0f;
            }
            else if (cycleIndex == 3)
            {
                waveBonus[0] = 20f;
                waveBonus[1] = 15f;
                waveBonus[2] = 10f;
                waveBonus[3] = 5f;
                waveBonus[4] = 0f;
                waveBonus[5] = 0f;
            }
            else if (cycleIndex == 4)
            {
                waveBonus[0] = 20f;
                waveBonus[1] = 20f;
                waveBonus[2] = 15f;
                waveBonus[3] = 10f;
                waveBonus[4] = 5f;
                waveBonus[5] = 10f;
            }
            else if (cycleIndex == 5)
            {
                waveBonus[0] = 20f;
                waveBonus[1] = 20f;
                waveBonus[2] = 20f;
                waveBonus[3] = 15f;
                waveBonus[4] = 10f;
                waveBonus[5] = 5f;
            }
            else if (cycleIndex == 6)
            {
                waveBonus[0] = 20f;
                waveBonus[1] = 20f;
                waveBonus[2] = 20f;
                waveBonus[3] = 20f;
                waveBonus[4] = 15f;
                waveBonus[5] = 10f;
            }
            else if (cycleIndex == 7)
            {
                waveBonus[0] = 20f;
                waveBonus[1] = 20f;
                waveBonus[2] = 20f;
                waveBonus[3] = 20f;
                waveBonus[4] = 15f;
                waveBonus[5] = 10f;
            }
        }

        for (int i = 0; i < spawnEntries; i++)
        {
            nextCounts[i] = currentCounts[i];
        }
    }

    @Override
    public int getMissionType()
    {
        return 0;
    }

    @Override
    public void updateAnimation(float pSecondsElapsed)
    {
    }

    @Override
    public void updateSpawn(float pSecondsElapsed)
    {
        // Runs every update with the fixedCameraX set in init, 1.25 screen widths.
        scene.setHeroSpeed(fixedCameraX);
    }

    @Override
    public void updateCamera(float pSecondsElapsed)
    {
    }

    private float lastMultiplier;

    @Override
    public void updateInput(float pSecondsElapsed)
    {
        // Spawning and stage progress stay frozen until spawnEnabled is set; init clears it.
        if (!spawnEnabled)
        {
            return;
        }

        elapsedTime += pSecondsElapsed;

        // update spawn time
        if (elapsedTime < stageDuration)
        {
            spawnTimer += pSecondsElapsed;
            if (spawnTimer > nextSpawnTime)
            {
                spawnTimer = 0;
                // The next gap is currentDelay ± 25%: with currentDelay 1.0 it lands between 0.75
                // and 1.25 s. A failed spawn still resets the timer but is not counted.
                nextSpawnTime = currentDelay + MathUtils.random(-currentDelay * 0.25f, currentDelay * 0.25f);

                Zombie zombie = trySpawnZombie();
                if (zombie != null)
                {
                    spawnedTotal++;
                }
            }
        }
        else
        {
            // Whether the field was empty is sampled before the new stage changes anything.
            boolean noMoreZombie = ZombiePool.getInstance().getLiveActors().size <= 0;
            if (spawnCycles > 0)
            {
                // spawnCycles goes 2, 4, 8, …; the guard stops doubling at 2^30, so it never
                // overflows.
                if (spawnCycles <= Integer.MAX_VALUE / 2)
                {
                    spawnCycles += spawnCycles;
                }
            }
            else
            {
                spawnCycles = 2;
            }

            // For c = spawnCycles, baseLevel is c + (c − 1)(c − 2)/2, giving 2, 7, 29 and 121 for
            // c = 2, 4, 8 and 16. lastMultiplier keeps the float before the int cast, which clamps
            // at Integer.MAX_VALUE for large c.
            baseLevel = (int) (lastMultiplier = spawnCycles - 1 + 1 + (spawnCycles - 1) * 0.5f * (spawnCycles - 2));
            elapsedTime = 0;
            spawnTimer = 0;

            // maxZombies grows by one per stage from 4 up to the GameData limit.
            if (maxZombies < GameData.getMaxZombieLimit())
            {
                maxZombies++;
            }

            if (noMoreZombie)
            {
                // Every fourth empty-field stage spawns a boss off screen. While difficulty is at
                // most 15, difficulty and difficultyCap also rise by 5: 5/10 → 10/15 → 15/20 →
                // 20/25, then stay.
                spawnCounter++;
                if (spawnCounter % 4 == 0)
                {
                    ZombiePool.getInstance().spawnBossOffscreen(10, baseLevel, maxLevel, spawnType);
                    if (difficulty <= 15)
                    {
                        difficulty += 5;
                        difficultyCap = difficulty + 5;
                    }
                }
            }

            // The delay window [rampStep, rampLimit] spans four columns and slides one step per
            // stage. With one row of six values it goes [0,3], [1,4], [2,5]; at step 3 the limit 6
            // is out of range, so it is clamped back to [2,5] for good.
            rampStep++;
            rampLimit = rampStep + 3;
            if (rampLimit >= difficultyCurve[0].length)
            {
                if (rampLevel < difficultyCurve.length - 1)
                {
                    rampLevel++;
                    rampStep = 0;
                    rampLimit = rampStep + 3;
                }
                else
                {
                    rampLimit = difficultyCurve[0].length - 1;
                    rampStep = rampLimit - 3;
                }
            }

            waveIndex++;
            updateSpawnTable();

            // Picks a delay inside the window; at [2,5] that is 1.00, 0.75, 0.50 or 0.25 s.
            currentDelay = difficultyCurve[rampLevel][MathUtils.random(rampStep, rampLimit)];

            // rand below difficulty cuts the delay to 25–50% of its value. rand from difficulty up
            // to difficultyCap lengthens it 1.5–2×, capped at the first curve value. With 5 and
            // 10, each case happens 5 times in 100.
            int rand = MathUtils.random(0, 99);
            if (rand < difficulty)
            {
                currentDelay *= MathUtils.random(0.25f, 0.50f);
            }
            else if (rand < difficultyCap)
            {
                currentDelay *= MathUtils.random(1.5f, 2f);
                if (currentDelay > difficultyCurve[0][0])
                {
                    currentDelay = difficultyCurve[0][0];
                }
            }
            nextSpawnTime = currentDelay + MathUtils.random(-currentDelay * 0.25f, currentDelay * 0.25f);
        }
    }

    @Override
    public void updatePhysics(float pSecondsElapsed)
    {
    }

    @Override
    public void setMissionData(Mission pMissionData)
    {
        super.setMissionData(pMissionData);
    }

    @Override
    public void init()
    {
        super.init();
        spawnEnabled = false;

        fixedCameraX = RGame.CAMERA_WIDTH * 1.25f;

        rampStep = 0;
        rampLimit = rampStep + 3;
        rampLevel = 0;
        currentDelay = difficultyCurve[0][0];
        spawnCycles = 0;
        spawnCounter = 0;
        lastMultiplier = 1f;
        maxZombies = 4;
        // baseLevel starts at 1 until the first stage end raises it to 2.
        baseLevel = (int) lastMultiplier;
        // The first gap is the starting 1.5 ± 10%, so 1.35 to 1.65 s.
        nextSpawnTime = currentDelay + MathUtils.random(-currentDelay * 0.1f, currentDelay * 0.1f);
        difficulty = 5;
        difficultyCap = 10;
    }

    /**
     * Spawn delays in seconds; each row is a ramp level and its columns run from slowest to
     * fastest. With a single row, rampLevel never leaves 0.
     */
    protected static float[][] difficultyCurve = {
            {1.5f, 1.25f, 1.00f, 0.75f, 0.50f, 0.25f }
    };
}
