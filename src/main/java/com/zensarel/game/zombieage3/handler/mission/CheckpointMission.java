/*
 * Runs a timed mission in which the player advances screen by screen until a sprite from
 * HelicopterPool picks them up. getMissionType is polled for progress. When sendTarget is not -1,
 * it places obstacles on each new screen the player enters. It also sends the countdown to the
 * listener and reports stage 1 and stage 2 at one and two thirds of totalDuration, then 3 when
 * time runs out. updateInput adds elapsed seconds to killProgress, and that value drives the
 * stages. updateCamera handles the end: it finishes at once when ready is set, or else waits for
 * the stage-3 sprite to reach the player, hides the actors and starts the finish sequence.
 */
package com.zensarel.game.zombieage3.handler.mission;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.zombieage3.actor.BackupHero;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.multiplayer.MessageDispatcher;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.multiplayer.message.UiEventMessage;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.pool.DeadBodiesPool;
import com.zensarel.game.zombieage3.pool.HelicopterPool;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.scene.GameScene;
import com.zensarel.game.zombieage3.utils.TimeUtils;
import callbacks.Callbacks;
import config.DebugFlags;

public class CheckpointMission extends ZombieSpawnHandler
{
    /**
     * Seconds between dead-body spawns in updateSpawnTimer. It is zeroed after a spawn, so
     * afterwards any call that finds no active dead body reaches the threshold at once.
     */
    private float spawnInterval;
    private float spawnTimer4;
    /**
     * Last whole-second countdown value passed to the listener, so onName fires only when that
     * second changes.
     */
    private int lastRemaining;

    /**
     * Index of the next screen-width boundary; the player passing x = index × CAMERA_WIDTH
     * advances it by one per call to getMissionType.
     */
    private int nextCheckpointIndex;

    public CheckpointMission()
    {
        super(0);
    }

    private void updateSpawnTimer(float pSecondsElapsed)
    {
        // Dead-body spawning runs only while DebugFlags is enabled.
        if (!DebugFlags.isEnabled())
        {
            return;
        }

        // The timer only advances while no dead body is active.
        if (DeadBodiesPool.getInstance().getActive().size <= 0)
        {
            spawnTimer4 += pSecondsElapsed;
            if (spawnTimer4 >= spawnInterval)
            {
                spawnTimer4 -= spawnInterval;
                spawnInterval = 0f;

                DeadBodiesPool.getInstance().spawn();

                if (spawnedTotal < getMaxZombies())
                {
                    MathUtils.randomBoolean();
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
    public void onSetup()
    {
        ready = true;

        setMode(4);
    }

    // Returns the progress stage just reached (1, 2, or 3 when time is up), else 0.
    @Override
    public int getMissionType()
    {
        float playerX = player.getX();

        boolean mp = MultiplayerConstants.sendTarget != -1;

        int checkpointX = nextCheckpointIndex;
        float cameraWidth = RGame.CAMERA_WIDTH;
        // each time the player passes another screen width, place obstacles on the next screen
        if (playerX > checkpointX * cameraWidth)
        {
            nextCheckpointIndex = checkpointX + 1;
            // Obstacles go on the screen after the boundary just passed, kept 150 scaled units
            // from both of its edges. With CAMERA_WIDTH 800 and SCALE_FACTOR 1, the first crossing
            // (x > 0) sets the index to 1 and gives min 950, max 1450 and mid 1200.
            float min = cameraWidth * (nextCheckpointIndex) + RGame.SCALE_FACTOR * 150;
            float max = cameraWidth * (nextCheckpointIndex + 1) - RGame.SCALE_FACTOR * 150;
            float mid = 0.5f * (min + max);
            if (mp)
            {
                // random(0, 9) is inclusive, so 6 draws in 10 place one obstacle anywhere in [min,
                // max]. The other 4 in 10 place two obstacles, one on each side of mid with 120
                // scaled units clear (950–1080 and 1320–1450 in the example). The first argument
                // is true for 3 draws in 10.
                if (3 < MathUtils.random(0, 9))
                {
                    ObstaclePool.getInstance().obtainObstacle(3 > MathUtils.random(0, 9), baseLevel, MathUtils.random(min, max));
                }
                else
                {
                    ObstaclePool.getInstance().obtainObstacle(3 > MathUtils.random(0, 9), baseLevel, MathUtils.random(min, mid - RGame.SCALE_FACTOR * 120));
                    ObstaclePool.getInstance().obtainObstacle(3 > MathUtils.random(0, 9), baseLevel, MathUtils.random(mid + RGame.SCALE_FACTOR * 120, max));
                }
            }
        }

        // Once killProgress reaches totalDuration, every call takes this branch and returns 3.
        if (killProgress >= totalDuration)
        {
            if (mp)
            {
                spawnSprite = HelicopterPool.getInstance().spawn((Gun) player.getData());
                // The sprite's destination is 200 scaled units ahead of the camera. When
                // sendTarget is 1, it is instead 200 ahead of whichever is farther right: the
                // player or a backup hero that is not removable.
                float spawnX = scene.getCameraX() + RGame.SCALE_FACTOR * 200;
                if (MultiplayerConstants.sendTarget == 1)
                {
                    BackupHero back = BackupPool.getInstance().getCurrent();
                    spawnX = Math.max(player.getX(), back != null && !back.isRemovable() ? back.getX() : 0) + RGame.SCALE_FACTOR * 200;
                }
                spawnSprite.flyTo(spawnX, MathUtils.random(SPAWN_OFFSET_X, SPAWN_OFFSET_Y));
                fixedCameraX = RGame.CAMERA_WIDTH * 1.75f;
                scene.setHeroSpeed(spawnX + RGame.CAMERA_HALF_WIDTH * 1.75f);
            }
            spawnCount = 3;

            return 3;
        }

        // Countdown in whole seconds, truncated: with totalDuration 90 and killProgress 30.4,
        // remaining is 59 and onName gets the formatted 59000 ms.
        int remaining = (int) (totalDuration - killProgress);
        if (remaining != lastRemaining)
        {
            lastRemaining = remaining;
            if (listener != null)
            {
                listener.onName(TimeUtils.formatDuration(remaining * 1000));
            }
        }

        // spawnCount makes each stage report once and in order. With totalDuration 90, stage 1
        // fires at 30 s and stage 2 at 60 s; if both thresholds are passed at once, stage 2 comes
        // on the next call.
        if (spawnCount == 0 && killProgress >= totalDuration / 3f)
        {
            spawnCount = 1;
            return 1;
        }
        if (spawnCount == 1 && killProgress >= totalDuration * 2 / 3f)
        {
            spawnCount = 2;
            return 2;
        }

        return 0;
    }

    @Override
    public void updateAnimation(float pSecondsElapsed)
    {
    }

    @Override
    public void updateSpawn(float pSecondsElapsed)
    {
    }

    @Override
    public void updateCamera(float pSecondsElapsed)
    {
        // While ready, the mission ends without waiting for the sprite: player and target are
        // hidden and unblocked, and mode 5 follows the finish sequence. updateInput is not called
        // on this path.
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

            scene.startFinishSequence(CheckpointMission.this);
            setMode(5);

            return;
        }
        else
        {
            if (spawnSprite == null)
            {
                // Nothing happens until getMissionType has spawned the sprite at stage 3.
                return;
            }

            // paused records that the sprite has reached the player; testing it first makes this
            // block run only once.
            if (!paused && spawnSprite.collidesWithActor(player))
            {
                paused = true;
                scene.setGamePaused(false);

                // player leave
                player.setState(4);
                player.setVelocity(0, 0);
                scene.setLocked(false);
                player.setVisible(false);
                player.setFireFlag(false);
                ZombiePool.getInstance().removeBlocker(player);

                // Only when sendTarget is 0 and a backup is visible: the target is sent toward the
                // sprite's destination instead of being removed at once.
                if (!stopping && target != null && BackupPool.getInstance().hasVisibleActive() && MultiplayerConstants.sendTarget == 0)
                {
                    target.setSpeed(spawnSprite.getTargetX(), spawnSprite.getTargetY());
                }
                // multi
                if (MultiplayerConstants.sendTarget != 0)
                {
                    // Peers are told of the pickup by a UiEventMessage of type 18 with event id 1.
                    UiEventMessage message = (UiEventMessage) MessageDispatcher.getInstance().createMessage((byte) 18);
                    message.setEventId(1);
                    MessageDispatcher.getInstance().sendMessage(message);
                }
            }

            // stopping is set only here, and only when sendTarget is 0. It waits until no backup
            // is visible, the sprite reports ready, or the sprite touches the target.
            if (MultiplayerConstants.sendTarget == 0 && paused && !stopping && (!BackupPool.getInstance().hasVisibleActive() || spawnSprite.isReady() || spawnSprite.collidesWithActor(target)))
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
                finished = true;

                // The finish sequence starts from the leave callback, after the sprite departs,
                // not at once as on the ready path.
                spawnSprite.leave(new Callbacks.Receiver()
                {
                    @Override
                    public void onData(Object pData)
                    {
                        scene.startFinishSequence(CheckpointMission.this);
                    }
                });
                setMode(5);
            }
            updateInput(pSecondsElapsed);
        }
    }

    @Override
    public void updateInput(float pSecondsElapsed)
    {
        if (!isFinishing() && !isCleared())
        {
            // killProgress counts elapsed seconds here; getMissionType compares it with
            // totalDuration to report stages.
            killProgress += pSecondsElapsed;
            if (mode == 3)
            {
                startDelay += pSecondsElapsed;
                if (startDelay > maxWaveTime)
                {
                    // Every maxWaveTime seconds in mode 3, the player's forward movement since the
                    // last sample is measured. With CAMERA_WIDTH 800, a move between 0 and 2000
                    // units while under 90% of totalDuration calls onToggle(true).
                    float screenScroll = player.getX() - modeStartX;
                    modeStartX = player.getX();
                    if (screenScroll > 0 && screenScroll < RGame.CAMERA_WIDTH * 2.5f && killProgress < totalDuration * 0.9f)
                    {
                        if (listener != null)
                        {
                            listener.onToggle(true);
                        }
                    }
                    startDelay = 0;
                }

                // update spawn time
                updateSpawnTimer(pSecondsElapsed);
            }
        }
        // The base update runs in every state, including finishing and cleared.
        super.updateInput(pSecondsElapsed);
    }

    @Override
    public void updatePhysics(float pSecondsElapsed)
    {
    }

    @Override
    public void init()
    {
        super.init();

        // Resetting the index restarts obstacle placement from the first screen. Half of the inits
        // also place one obstacle between half a screen and 100 scaled units before the first
        // boundary.
        nextCheckpointIndex = 0;
        if (MathUtils.randomBoolean())
        {
            ObstaclePool.getInstance().obtainObstacle(3 > MathUtils.random(0, 9), baseLevel, MathUtils.random(RGame.CAMERA_HALF_WIDTH, RGame.CAMERA_WIDTH - RGame.SCALE_FACTOR * 100));
        }

        spawnTimer4 = 0f;
    }
}
