/*
 * Runs a timed defense stage: the player and target wait behind a barrier row while zombies spawn
 * beyond defenseZoneWidth. updateSpawn positions them and assigns spawnSprite, the helicopter
 * sprite that getMissionType and updateCamera then use. updateCamera ends with updateInput, which
 * advances killProgress by elapsed seconds and drops timed reward pickups. getMissionType turns
 * that progress into status codes 1 to 3 and ends the stage through status 2 when fewer than three
 * barriers remain. Once the helicopter touches the player, paused is set, and the finish sequence
 * starts from the helicopter's leave callback.
 */
package com.zensarel.game.zombieage3.handler.mission;

import callbacks.Callbacks;
import balance.RewardCalc;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.actor.CharacterActor;
import com.zensarel.game.zombieage3.actor.Zombie;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.data.TaggedValue;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.pool.HelicopterPool;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.SpawnPool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.scene.GameScene;
import com.zensarel.game.zombieage3.sprite.Obstacle;
import com.zensarel.game.zombieage3.utils.TimeUtils;

public class MissionDefense extends ZombieSpawnHandler
{
    /**
     * The field is static, so all instances share it. The constructor replaces this 0.6-width
     * start with 853.5 on long devices or 0.75 of the width otherwise.
     */
    public static float defenseZoneWidth = RGame.CAMERA_WIDTH * 0.6f;

    private float spawnTimer3;
    private float spawnInterval;
    private Array<Obstacle> defenders;
    private int lastSecondsLeft;

    private boolean specialSpawned;

    public MissionDefense()
    {
        super(3);
        defenseZoneWidth = RGame.LONG_DEVICE ? 853.5f : RGame.CAMERA_WIDTH * 0.75f;
    }

    /**
     * The timer resets to 0 and drops any overshoot. The next gap is a whole number of seconds: 10
     * to 15 in mode 4, 8 to 12 otherwise, both ends included.
     */
    private void updateDefenseSpawns(float dt)
    {
        spawnTimer3 += dt;
        if (spawnTimer3 >= spawnInterval)
        {
            spawnTimer3 = 0;
            if (mode == 4)
            {
                spawnInterval = MathUtils.random(10, 15);
            } else
            {
                spawnInterval = MathUtils.random(8, 12);
            }

            float x = RGame.CAMERA_WIDTH * 0.5f - MathUtils.random(0, 200)
                    * RGame.SCALE_FACTOR;
            float y = Obstacle.LANE_Y[MathUtils.random(3, Obstacle.LANE_Y.length - 1)]
                    + MathUtils.random(-30, 0) * RGame.SCALE_FACTOR;

            // Reward
            TaggedValue reward = RewardCalc.rollKillReward();
            // A null roll places nothing. A roll carrying data spawns from the data, otherwise
            // from its count, and either way the listener gets onToggle(false).
            if (reward != null)
            {
                if (reward.getData() != null)
                {
                    SpawnPool.getInstance().spawnCoin(reward.getId(), reward.getData(), x, y);
                } else
                {
                    SpawnPool.getInstance().spawnCoin(reward.getId(), reward.getCount(), x, y);
                }

                if (listener != null)
                {
                    listener.onToggle(false);
                }
            }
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
        if (MultiplayerConstants.sendTarget != -1 && spawnEnabled)
        {
            // The first gated call after spawnCount leaves 0 sets specialSpawned, whether or not a
            // type matches. An excludedType (taken from the mission sub-type) of 10, 11 or 13
            // therefore gives a single offscreen spawn per init, returned in place of a regular
            // zombie.
            if (!specialSpawned && spawnCount > 0)
            {
                specialSpawned = true;
                if (excludedType == 10
                        || excludedType == 11
                        || excludedType == 13)
                {
                    return ZombiePool.getInstance().spawnBossOffscreen(excludedType, baseLevel,
                            maxLevel, spawnType);
                }

            }

            // Here the cap is the full maxZombies against the pool's zombie list, with no
            // queue-mode halving.
            boolean disableByLimit = ZombiePool.getInstance().getZombies().size() >= maxZombies;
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

            // The roll in 0 to sum-1 is walked against running totals, and the chosen entry loses
            // 10, floored at 0.
            if (!disableByLimit && sum != 0)
            {
                int random = MathUtils.random(0, sum - 1);
                sum = 0;
                for (int i = 0, len = nextCounts.length; i < len; i++)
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

            // This countdown climbs instead: every tenth gated call, capped or not, resets it and
            // rebuilds the spawn table.
            if (++nextWaveCountdown >= 10)
            {
                nextWaveCountdown = 0;
                ++waveIndex;
                updateSpawnTable();
            }

            if (disableByLimit)
            {
                return null;
            }

            kind = kindIndexMap.get(kind, 0);

            switch (kind)
            {
                case 0:
                    if (waveBonus[0] > MathUtils.random(0, 99))
                    {
                        kind = 100;
                    }
                    break;
                case 1:
                    if (waveBonus[1] > MathUtils.random(0, 99))
                    {
                        kind = 101;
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

            MathUtils.random(RGame.CAMERA_HALF_WIDTH - RGame.SCALE_FACTOR * 150,
                    RGame.CAMERA_WIDTH);
            // Rolls 0 to 39 (40%) enter between half a width minus 150 and a full width minus 210
            // scaled units past the zone edge; the rest enter within the last 250 scaled units of
            // a width past it.
            float spawnX = MathUtils.random(0, 99) < 40 ? defenseZoneWidth + MathUtils.random(
                    RGame.CAMERA_HALF_WIDTH - RGame.SCALE_FACTOR * 150,
                    RGame.CAMERA_WIDTH - RGame.SCALE_FACTOR * 210) : defenseZoneWidth + MathUtils
                    .random(RGame.CAMERA_WIDTH - RGame.SCALE_FACTOR * 250,
                            RGame.CAMERA_WIDTH);

            // these kinds always enter from the far edge
            switch (kind)
            {
                case 5:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                    // This runs after the bonus roll, so a kind 5 upgraded to 105 keeps its random
                    // position.
                    spawnX = defenseZoneWidth + RGame.CAMERA_WIDTH;
                    break;
                default:
                    break;
            }

            float spawnY = MathUtils.random(CharacterActor.middleY + RGame.SCALE_FACTOR * 20,
                    CharacterActor.topY - RGame.SCALE_FACTOR * 20);
            return ZombiePool.getInstance().spawnZombie(kind, baseLevel, maxLevel, spawnType,
                    spawnX, spawnY, 0, 0);
        }

        return null;
    }

    @Override
    public void onSetup()
    {
        // Forces completion: progress jumps to the full duration, and ready makes the next
        // updateCamera take its finishing branch.
        killProgress = totalDuration;
        ready = true;
        setMode(4);
    }

    @Override
    public int getMissionType()
    {
        // This check comes before completion, so losing a barrier while not paused ends the stage
        // even at full progress, unless hasUnlockedA.
        if (!paused && defenders.size < 3
                && !GameData.getInstance().hasUnlockedA())
        {
            scene.onStatusChanged(2);
            setMode(5);
            return 3;
        }

        if (killProgress >= totalDuration)
        {
            spawnSprite.enterScene(new Callbacks.Receiver()
            {
                @Override
                public void onData(Object pData)
                {
                    if (listener != null)
                    {
                        listener.onToggle(false);
                    }
                }
            });

            spawnCount = 3;
            return 3;
        }

        // Remaining time is truncated to whole seconds: a total of 120 with progress 30.4 gives
        // 89, shown as formatDuration(89000).
        int seconds = (int) (totalDuration - killProgress);
        if (seconds != lastSecondsLeft)
        {
            lastSecondsLeft = seconds;

            if (listener != null)
            {
                listener.onName(TimeUtils.formatDuration(seconds * 1000));
            }
        }

        // Each milestone returns once, in order, because 2 needs spawnCount 1. With totalDuration
        // 90, a first call at progress 70 returns 1 and the next call returns 2.
        if (spawnCount == 0 && killProgress >= totalDuration / 3)
        {
            spawnCount = 1;
            return 1;
        } else if (spawnCount == 1 && killProgress >= totalDuration * 2 / 3)
        {
            spawnCount = 2;
            return 2;
        }

        return 0;
    }

    @Override
    public void updateAnimation(float delta)
    {
    }

    @Override
    public void updateSpawn(float delta)
    {
        if (player != null)
        {
            spawnSprite = HelicopterPool.getInstance().spawn((Gun) player.getData());

            spawnSprite.setVisible(true);
            spawnSprite.setPosition(player);
            // The flight height scales 640 by 1 when SCALE_FACTOR is exactly 1.33f and by 0.5
            // otherwise, then adds a random 225 to 250 scaled units.
            spawnSprite.flyInTo(200 * RGame.SCALE_FACTOR,
                    (int) (RGame.CAMERA_HEIGHT - 640 * (RGame.SCALE_FACTOR == 1.33f ? 1f : 0.5f))
                            + MathUtils.random(225f, 250f) * RGame.SCALE_FACTOR, false, false);
            player.setOffset(75 * 4 * RGame.SCALE_FACTOR, 75 * -2 * RGame.SCALE_FACTOR);
            player.setX(50 * RGame.SCALE_FACTOR);
            player.setFlippedHorizontal(true);
            // Player and target stop 105 scaled units short of the zone edge and the barrier row
            // 52 short, so the barriers stand between them and the spawns.
            player.moveTo(0, defenseZoneWidth - 105 * RGame.SCALE_FACTOR);
            player.setWaiting(true);
            ObstaclePool.getInstance().spawnBarrierRow(player, defenseZoneWidth - 52
                    * RGame.SCALE_FACTOR);
        }

        if (target != null)
        {
            target.moveTo(0, defenseZoneWidth - 105 * RGame.SCALE_FACTOR);
        }
        scene.setHeroSpeed(fixedCameraX);
    }

    @Override
    public void updateCamera(float delta)
    {
        // The ready branch and the barrier check below both return before updateInput, so progress
        // does not advance in that call.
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
            scene.startFinishSequence(this);
            setMode(5);
            return;
        }

        if (!paused && defenders.size < 3
                && !GameData.getInstance().hasUnlockedA())
        {
            scene.onStatusChanged(2);
            setMode(5);
            return;
        }

        // The helicopter can pick up the player only while all three barriers stand. The target is
        // sent to it only with sendTarget 0, visible backup and no stop begun.
        if (defenders.size == 3 && !paused)
        {
            if (spawnSprite.collidesWithActor(player))
            {
                paused = true;
                scene.setGamePaused(false);
                player.setVelocity(0, 0);
                scene.setLocked(false);
                player.playIdle();

                player.setVisible(false);

                player.setState(4);
                ZombiePool.getInstance().removeBlocker(player);

                if (!stopping && target != null && BackupPool.getInstance().hasVisibleActive()
                        && MultiplayerConstants.sendTarget == 0)
                {
                    target.moveTo2(spawnSprite.getTargetX(), spawnSprite.getTargetY());
                }
            }
        }

        // Stopping begins once no backup is visible, the helicopter is ready, or it touches the
        // target. The block below then runs in the same call.
        if (paused && !stopping)
        {
            if (!BackupPool.getInstance().hasVisibleActive() || spawnSprite.isReady()
                    || spawnSprite.collidesWithActor(target))
            {
                stopping = true;
                Logger.info("MissionDefense::onCompleted() - mBackUpSafe == TRUE ");
                if (target != null)
                {
                    target.setState(4);
                    ZombiePool.getInstance().removeBlocker(target);
                    target.setVisible(false);
                }
            }
        }

        if (paused && stopping)
        {
            ZombiePool.getInstance().removeBlocker(target);
            ZombiePool.getInstance().removeBlocker(player);
            spawnSprite.leave(new Callbacks.Receiver()
            {
                @Override
                public void onData(Object pData)
                {
                    scene.startFinishSequence(MissionDefense.this);
                }
            });
            setMode(5);
        }

        updateInput(delta);
    }

    @Override
    public void updatePhysics(float delta)
    {
    }

    @Override
    public void updateInput(float pSecondsElapsed)
    {
        // Progress counts elapsed seconds only while the stage is neither finishing nor cleared.
        if (!isFinishing() && !isCleared())
        {
            updateDefenseSpawns(pSecondsElapsed);
            killProgress += pSecondsElapsed;
        }

        super.updateInput(pSecondsElapsed);
    }

    @Override
    public void setMissionData(Mission pData)
    {
        super.setMissionData(pData);
        excludedType = pData.getSubType();
    }

    @Override
    public void init()
    {
        super.init();
        specialSpawned = false;
        // Keeps the pool's barrier array; its size is read every frame to detect lost barriers.
        defenders = ObstaclePool.getInstance().getBarrierSprites();
        spawnTimer3 = 0;
        spawnInterval = MathUtils.random(8, 12);
        fixedCameraX = 1792f;
    }
}
