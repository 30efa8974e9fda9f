/*
 * Runs a collect-item stage. Stage ticks add to killProgress, which is shown through the listener
 * and reported to QuestTracker. trySpawnZombie picks each zombie kind by a weighted draw from
 * nextCounts and may upgrade it with a per-kind bonus roll. getMissionType places obstacles or a
 * lucky slot each time the player passes another screen width. spawnStreak links those placements:
 * it grows with each crossing, makes bucket 0 (the lucky-slot branch) more likely, and is cleared
 * when a lucky slot is placed and again by init.
 */
package com.zensarel.game.zombieage3.handler.mission;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.actor.Zombie;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.sprite.Obstacle;
import com.zensarel.game.zombieage3.utils.QuestTracker;

public class MissionCollectItem extends ZombieWaveMission
{
    public MissionCollectItem()
    {
        super(101);
    }

    @Override
    public void onStageTick(int pID, float pProgress)
    {
        Logger.info("MissionCollectItem::increaseProgress() - pID = ", pID, " - pProgress = ",
                pProgress);
        // The shown value is the truncated running total, so ticks of 2.7 and then 1.6 show "2"
        // and then "4".
        killProgress += pProgress;
        listener.onName(String.valueOf((int) killProgress));

        QuestTracker.onCoinsEarned(pID);
    }

    @Override
    public Zombie trySpawnZombie()
    {
        // While sendTarget is -1 or spawning is off, the method returns null and leaves the
        // counters alone.
        if (MultiplayerConstants.sendTarget != -1 && spawnEnabled)
        {
            int currentSize = ZombiePool.getInstance().countLiving();
            boolean disableByLimit = currentSize >= maxZombies;
            // With any live actor and queueMode on, the cap becomes half plus one, so a maxZombies
            // of 10 stops spawning once 6 are living.
            if (ZombiePool.getInstance().getLiveActors().size > 0 && queueMode)
            {
                disableByLimit = currentSize >= maxZombies / 2 + 1;
            }

            // While spawnedTotal is 3 or less, only entries above 10 count; both loops apply the
            // same filter so that the draw and the walk cover the same total.
            int sum = 0;

            for (int i = 0; i < nextCounts.length; i++)
            {
                if (spawnedTotal > 3 || nextCounts[i] > 10)
                {
                    sum += nextCounts[i];
                }
            }

            int kind = 0;
            int baseIdx = 0;

            // Weighted draw example: with nextCounts {20, 5, 30} and spawnedTotal 2, the sum is
            // 50. A roll of 25 passes the running total 20 and lands on index 2, which drops to 20
            // (each pick subtracts 10, floored at 0). When capped or when the sum is 0, kind stays
            // 0.
            if (!disableByLimit && sum != 0)
            {
                int random = MathUtils.random(0, sum - 1);
                sum = 0;
                for (int i = 0, len = ZombieSpawnHandler.nextCounts.length; i < len; i++)
                {
                    if (spawnedTotal > 3 || nextCounts[i] > 10)
                    {
                        sum += nextCounts[i];
                        if (random < sum)
                        {
                            baseIdx = i;
                            kind = baseIdx;
                            nextCounts[i] -= 10;
                            if (nextCounts[i] < 0)
                            {
                                nextCounts[i] = 0;
                            }
                            break;
                        }
                    }
                }
            }

            // The countdown moves on every gated call, capped ones included, and the table is
            // rebuilt once it reaches 0 or below.
            if (--nextWaveCountdown <= 0)
            {
                ++waveIndex;
                updateSpawnTable();
            }

            if (disableByLimit)
            {
                return null;
            }

            kind = kindIndexMap.get(kind, 0);

            // random(0, 99) includes both ends, so waveBonus[k] is a percent chance: a bonus of 25
            // turns kind k into 100 + k a quarter of the time. Kinds 0 and 1 get a 4% or 7% chance
            // of 201 or 200, but only when that upgrade misses and only in their beta periods.
            switch (kind)
            {
                case 0:
                    if (waveBonus[0] > MathUtils.random(0, 99))
                    {
                        kind = 100;
                    } else if (GameData.isLaterBetaPeriod() && 4 > MathUtils.random(0, 99))
                    {
                        kind = 201;
                    }
                    break;
                case 1:
                    if (waveBonus[1] > MathUtils.random(0, 99))
                    {
                        kind = 101;
                    } else if (GameData.isBetaPeriod() && 7 > MathUtils.random(0, 99))
                    {
                        kind = 200;
                    }
                    break;
                case 2:
                    if (waveBonus[2] > MathUtils.random(0, 99))
                    {
                        kind = 102;
                    }
                    break;
                case 3:
                    if (waveBonus[3] > MathUtils.random(0, 99))
                    {
                        kind = 103;
                    }
                    break;
                case 4:
                    if (waveBonus[4] > MathUtils.random(0, 99))
                    {
                        kind = 104;
                    }
                    break;
                case 5:
                    if (waveBonus[5] > MathUtils.random(0, 99))
                    {
                        kind = 105;
                    }
                    break;
            }

            return ZombiePool.getInstance().spawnDefault(kind, baseLevel, maxLevel, spawnType);
        }

        return null;

    }

    private int spawnStreak;

    @Override
    public void onSetup()
    {

    }

    /**
     * Returns 0 on every path; its work is obstacle placement. At most one screen width is handled
     * per call.
     */
    @Override
    public int getMissionType()
    {
        float playerX = player.getX();
        float segX = distanceStep * RGame.CAMERA_WIDTH;
        if (playerX > segX)
        {
            ++distanceStep;
            ++spawnStreak;
            // The placement window is the screen after the one just entered, inset by 150 scaled
            // units on each side.
            float safeMin = segX + RGame.CAMERA_WIDTH + 150f * RGame.SCALE_FACTOR;
            float safeMax = segX + RGame.CAMERA_WIDTH * 2 - 150f * RGame.SCALE_FACTOR;
            float safeMid = (safeMin + safeMax) * 0.5f;

            // A streak of 1 draws bucket 1 to 3, 2 draws 0 to 3, 3 draws 0 to 2, 4 draws 0 or 1,
            // and 5 or more forces 0.
            int bucket = 0;
            if (spawnStreak < 2)
            {
                bucket = MathUtils.random(1, 3);
            } else if (spawnStreak < 3)
            {
                bucket = MathUtils.random(0, 3);
            } else if (spawnStreak < 4)
            {
                bucket = MathUtils.random(0, 2);
            } else if (spawnStreak < 5)
            {
                bucket = MathUtils.random(0, 1);
            } else
            {
                bucket = 0;
            }

            if (bucket == 0)
            {
                // While a lucky sprite exists, only an obstacle is added (its flag is true for
                // rolls 0 to 2, which is 30%). Otherwise a lucky slot goes on a lane that skips
                // the two outermost at each end, jittered by up to 15 scaled units, and the streak
                // restarts.
                if (ObstaclePool.getInstance().getLuckySprites().size > 0)
                {
                    ObstaclePool.getInstance().obtainObstacle(3 > MathUtils.random(0, 9),
                            baseLevel, MathUtils.random(safeMin, safeMax));
                } else
                {
                    ObstaclePool.getInstance().obtainLuckySlot(baseLevel, MathUtils.random(safeMin,
                            safeMax), Obstacle.LANE_Y[MathUtils.random(2, Obstacle.LANE_Y.length - 3)]
                            + MathUtils.random(-15, 15) * RGame.SCALE_FACTOR);
                    spawnStreak = 0;
                }
            } else if (3 < MathUtils.random(0, 9))
            {
                ObstaclePool.getInstance().obtainObstacle(3 > MathUtils.random(0, 9), baseLevel,
                        MathUtils.random(safeMin, safeMax));
            } else
            {
                ObstaclePool.getInstance().obtainObstacle(3 > MathUtils.random(0, 9), baseLevel,
                        MathUtils.random(safeMin, safeMid - RGame.SCALE_FACTOR * 120));
                ObstaclePool.getInstance().obtainObstacle(3 > MathUtils.random(0, 9), baseLevel,
                        MathUtils.random(safeMid + RGame.SCALE_FACTOR * 120, safeMax));
            }
        }
        return 0;
    }

    @Override
    public void init()
    {
        super.init();
        spawnStreak = 0;
    }
}
