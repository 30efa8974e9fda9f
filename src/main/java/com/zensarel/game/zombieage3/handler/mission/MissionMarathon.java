/*
 * Runs a distance stage. onStageTick adds to killProgress and shows it as progress over total.
 * getMissionType lays obstacles or a lucky slot for each screen width crossed and turns progress
 * into status codes 1 to 3. At full progress it brings in the helicopter sprite bossSprite, which
 * is assigned only there and which updateCamera checks against player and target. updateCamera
 * ends by calling updateInput, which periodically sends onToggle(true) while the player moves
 * forward with no lucky slot near.
 */
package com.zensarel.game.zombieage3.handler.mission;

import callbacks.Callbacks;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.pool.HelicopterPool;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.scene.GameScene;
import com.zensarel.game.zombieage3.sprite.Helicopter;
import com.zensarel.game.zombieage3.sprite.Obstacle;

public class MissionMarathon extends ZombieSpawnHandler
{
    private Helicopter bossSprite;
    private int segmentIndex;
    /**
     * Counts crossings since the last lucky slot and selects the bucket range.
     */
    private int segmentSpawns;

    public MissionMarathon()
    {
        super(6);
    }

    @Override
    public int getMissionType()
    {
        float playerX = player.getX();
        float segX = segmentIndex * RGame.CAMERA_WIDTH;
        if (playerX > segX)
        {
            ++segmentIndex;
            ++segmentSpawns;
            float safeMin = segX + RGame.CAMERA_WIDTH + 150f * RGame.SCALE_FACTOR;
            float safeMax = segX + RGame.CAMERA_WIDTH * 2 - 150f * RGame.SCALE_FACTOR;
            float safeMid = (safeMin + safeMax) * 0.5f;

            int bucket = 0;
            // After a reset, the first crossing draws bucket 0 to 2 and the second 0 or 1; from
            // the third on, the bucket stays 0.
            if (segmentSpawns < 2)
            {
                bucket = MathUtils.random(0, 2);
            } else if (segmentSpawns < 3)
            {
                bucket = MathUtils.random(0, 1);
            }

            // stage 3 always spawns a single obstacle or lucky slot
            if (getStage().getId() == 3)
            {
                bucket = 0;
            }

            // Bucket 0 adds only an obstacle while a lucky sprite exists; otherwise it places a
            // lucky slot and restarts the count. Other buckets place one obstacle for rolls 4 to 9
            // (60%), else two at least 240 scaled units apart.
            if (bucket == 0)
            {
                if (ObstaclePool.getInstance().getLuckySprites().size > 0)
                {
                    ObstaclePool.getInstance().obtainObstacle(3 > MathUtils.random(0, 9),
                            baseLevel, MathUtils.random(safeMin, safeMax));
                } else
                {
                    ObstaclePool.getInstance().obtainLuckySlot(baseLevel, MathUtils.random(safeMin,
                            safeMax), Obstacle.LANE_Y[MathUtils.random(2, Obstacle.LANE_Y.length - 3)]
                            + MathUtils.random(-15, 15) * RGame.SCALE_FACTOR);
                    segmentSpawns = 0;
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

        // The helicopter arrives 200 scaled units past the camera, at a height between
        // SPAWN_OFFSET_X and SPAWN_OFFSET_Y, and fixedCameraX moves to 1.75 widths.
        if (killProgress >= totalDuration && !isFinishing() && !isCleared())
        {
            bossSprite = HelicopterPool.getInstance().spawn((Gun) player.getData());
            float bossSafeX = scene.getCameraX() + 200f * RGame.SCALE_FACTOR;
            bossSprite.flyTo(bossSafeX, MathUtils.random(ZombieSpawnHandler.SPAWN_OFFSET_X,
                    ZombieSpawnHandler.SPAWN_OFFSET_Y));
            fixedCameraX = RGame.CAMERA_WIDTH * 1.75f;
            scene.setHeroSpeed(bossSafeX + RGame.CAMERA_HALF_WIDTH * 1.75f);
            spawnCount = 3;
            return 3;
        }

        // Each milestone returns once, in order, at a third and at two thirds of totalDuration.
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

    }

    @Override
    public void updateCamera(float delta)
    {
        // Set by onSetup. The branch hides target and player, marks the stage finished and returns
        // before updateInput.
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

        // The helicopter touching the player sets paused and hides the player. The target heads to
        // it only with sendTarget 0, visible backup and no stop begun.
        if (!paused && bossSprite.collidesWithActor(player))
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
                target.moveTo2(bossSprite.getTargetX(), bossSprite.getTargetY());
            }
        }

        if (paused && !stopping)
        {
            if (!BackupPool.getInstance().hasVisibleActive() || bossSprite.isReady()
                    || bossSprite.collidesWithActor(target))
            {
                stopping = true;
                if (target != null)
                {
                    target.setState(4);
                    ZombiePool.getInstance().removeBlocker(target);
                    target.setVisible(false);
                }
            }
        }

        // finished is set here, but the finish sequence waits for the helicopter's leave callback.
        if (stopping && paused)
        {
            ZombiePool.getInstance().removeBlocker(target);
            ZombiePool.getInstance().removeBlocker(player);
            finished = true;
            bossSprite.leave(new Callbacks.Receiver()
            {
                @Override
                public void onData(Object pData)
                {
                    scene.startFinishSequence(MissionMarathon.this);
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
        // In mode 3 only, every maxWaveTime seconds, a check runs if no lucky sprite exists or the
        // first one is more than 1.25 widths ahead. Example: with a width of 1280, a move from
        // 1000 to 1800 gives 800, which is inside 0 to 3200, so with progress under 90% the
        // listener gets onToggle(true).
        if (!isCleared() && mode == 3)
        {
            startDelay += pSecondsElapsed;

            if (startDelay > maxWaveTime)
            {
                Array<Obstacle> luckySprites = ObstaclePool.getInstance().getLuckySprites();
                if (luckySprites.size == 0 || luckySprites.get(0).getCenterX()
                        - player.getX() > RGame.CAMERA_WIDTH * 1.25f)
                {
                    float currentPlayerX = player.getX();
                    float playerSpeed = currentPlayerX - modeStartX;
                    // modeStartX moves only when the lucky-sprite test passes, so a skipped check
                    // makes the next measured distance longer.
                    modeStartX = currentPlayerX;
                    if (playerSpeed > 0 && playerSpeed < RGame.CAMERA_WIDTH * 2.5f
                            && killProgress < totalDuration * 0.9f)
                    {
                        if (listener != null)
                        {
                            listener.onToggle(true);
                        }
                    }
                }

                // The delay restarts after each check, whether or not the toggle fired.
                startDelay = 0f;
            }
        }

        super.updateInput(pSecondsElapsed);
    }

    @Override
    public void onStageTick(int pID, float pProgress)
    {
        killProgress += pProgress;
        // Both values are truncated, so 45.8 of 120 shows as "45/120".
        listener.onName((int) killProgress + "/" + (int) totalDuration);
    }

    @Override
    public void setScene(GameScene pScene)
    {
        super.setScene(pScene);
    }

    @Override
    public void onSetup()
    {
        // Forces completion; the next updateCamera takes its ready branch.
        killProgress = totalDuration;
        ready = true;
        setMode(4);
    }

    @Override
    public void init()
    {
        super.init();
        segmentIndex = 0;
        segmentSpawns = 0;
        // Half of all inits place one obstacle between mid-screen and 100 scaled units before the
        // right edge.
        if (MathUtils.randomBoolean())
        {
            ObstaclePool.getInstance().obtainObstacle(false, baseLevel, MathUtils
                    .random(RGame.CAMERA_HALF_WIDTH, RGame.CAMERA_WIDTH - 100 * RGame.SCALE_FACTOR));
        }
    }
}
