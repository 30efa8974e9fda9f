/*
 * Runs a survival mission as a zombie spawner driven by elapsed time. updateCamera forwards each
 * frame to updateInput, which drops periodic rewards, adds to the survived time in killProgress
 * and works in cycles of six units of dt. During the first part of a cycle, zombies spawn at
 * jittered delays picked from speedTable. At each cycle's end spawnCycles rises and the zombie
 * level baseLevel is recomputed from it; cycles that end with no live zombies step up the zombie
 * cap and the speed window, and eventually bring an offscreen boss. updateSpawnTable draws
 * per-type wave counts from MissionTable, onStageTick and applyDifficulty move the speed-table row
 * and window, and init must run first because it seeds spawnCycles, minEnergy, the window and
 * every timer.
 */
package com.zensarel.game.zombieage3.handler.mission;

import android.util.SparseArray;

import balance.RewardCalc;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.actor.Zombie;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.MissionWorld;
import com.zensarel.game.zombieage3.data.TaggedValue;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.pool.SpawnPool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.quest.QuestRules;
import com.zensarel.game.zombieage3.scene.GameScene;
import com.zensarel.game.zombieage3.sprite.Obstacle;
import com.zensarel.game.zombieage3.utils.TimeUtils;

public class MissionSurvival extends ZombieSpawnHandler {
    /**
     * Spawn delays in the same unit as dt. The row is rampLevel (0 to 2) and the column is drawn
     * from the four-wide window rampStep..rampLimit, so row 0 with window 0..3 gives 1, 0.9, 0.8
     * or 0.7. Each row is 0.1 shorter than the one above, and speedTable[0][0] also caps
     * lengthened delays in updateInput.
     */
    protected static float[][] speedTable = {
            {1f, 0.9f, 0.8f, 0.7f, 0.6f, 0.5f},
            {0.9f, 0.8f, 0.7f, 0.6f, 0.5f, 0.4f},
            {0.8f, 0.7f, 0.6f, 0.5f, 0.4f, 0.3f},
    };
    /**
     * Counts cycles that ended with no live zombies since the last boss. It drives the zombie-cap,
     * speed-window and boss steps in updateInput and is reset to 0 when a boss spawns.
     */
    private int spawnTick;
    /**
     * Unrounded zombie level; baseLevel is its truncation.
     */
    private float difficulty3;
    /**
     * Time accumulated toward the next reward drop in spawnMonster.
     */
    private float spawnElapsed;
    /**
     * The value spawnCycles had after init. It is the floor that applyDifficulty keeps spawnCycles
     * above and the zero point of getProgressPercent.
     */
    private int minEnergy;
    /**
     * Wait before the next reward drop: 8 to 12 after init, then 10 to 15, always whole numbers
     * because the int overload of MathUtils.random is used.
     */
    private float nextSpawnTime2;
    /**
     * Number of bosses spawned so far. It selects the boss-type ladder in updateInput, and 8 or
     * more uses the random mix.
     */
    private int missionIndex;
    /**
     * Quiet cycles needed before a boss, redrawn from 15 to 20 after each boss.
     */
    private int nextSpawnInterval;

    public MissionSurvival() {
        super(10);
    }

    /**
     * Only stages that QuestRules reports as progress events act. Each one moves to the next,
     * faster row of speedTable, held at the last row (2), and resets the column window to 0..3, so
     * the first draws on a new row come from its four slowest delays.
     */
    @Override
    public void onStageTick(int stage, float dt) {
        if (QuestRules.isProgressEvent(stage)) {
            if (++rampLevel > speedTable.length - 1) {
                rampLevel = speedTable.length - 1;
            }

            rampStep = 0;
            rampLimit = rampStep + 3;
            Logger.info("MissionSurvival::increaseProgress() - mPart = ", rampLevel);
        }
    }

    @Override
    public void setScene(GameScene scene) {
        super.setScene(scene);
    }

    /**
     * Marks the handler ready and switches it to mode 4 once set up.
     */
    @Override
    public void onSetup() {
        ready = true;
        setMode(4);
    }

    /**
     * Builds the per-type zombie counts for the next wave in currentCounts and nextCounts,
     * refreshes waveBonus from bonusTier and sets nextWaveCountdown. The MissionTable row is
     * chosen at random from the up to five rows ending at waveIndex, clamped to the table's last
     * row; waveIndex 6 gives rows 2 to 6, and waveIndex 1 gives rows 0 to 1.
     */
    @Override
    public void updateSpawnTable() {
        int minWave;
        int[] counts;
        int idx;
        int maxLevelMission = MissionTable.getRowCount();
        int wave = waveIndex > maxLevelMission - 1 ? maxLevelMission - 1 : waveIndex;
        minWave = wave - 4;
        if (minWave < 0) {
            minWave = 0;
        }
        idx = MathUtils.random(minWave, wave);
        counts = MissionTable.getRow(idx);
        int len = currentCounts.length;
        for (int i = 0; i < len; i++) {
            // Only the overlap is copied, so if the row is shorter than currentCounts, the
            // remaining entries keep the previous wave's counts.
            if (i < counts.length) {
                currentCounts[i] = counts[i];
            }
        }

        int maxScore = MissionWorld.getInstance().getMaxScore();

        // Types 3 to 7 unlock one at a time as the best score reaches 20, 40, 60, 80 and 100.
        // Below each threshold that type's count is zeroed, which also stops it from triggering
        // the single-type wave below. Indexes up to 7 are read, so currentCounts needs at least
        // eight entries.
        if (maxScore < 20) {
            currentCounts[3] = 0;
        }

        if (maxScore < 40) {
            currentCounts[4] = 0;
        }

        if (maxScore < 60) {
            currentCounts[5] = 0;
        }

        if (maxScore < 80) {
            currentCounts[6] = 0;
        }

        if (maxScore < 100) {
            currentCounts[7] = 0;
        }

        // A wave heavy in strong types may be replaced by a wave of a single type
        if (currentCounts[7] >= 5 || currentCounts[6] >= 5 || currentCounts[5] >= 5 || currentCounts[4] >= 10) {
            // The chance in percent is weightRoll, doubled while zombies are still alive;
            // weightRoll 6 with live zombies swaps when rnd is 0 to 11. After a swap weightRoll
            // drops to -4..-2, so val is negative and no swap can happen until it climbs back
            // above zero over later calls.
            int rnd = MathUtils.random(0, 99);
            int val = weightRoll * (ZombiePool.getInstance().getLiveActors().size > 0 ? 2 : 1);
            if (rnd < val) {
                // The strongest type holding at least 10 gets the whole wave. If none does, type 4
                // is used even when a different type met the trigger, so counts[7] == 5 alone
                // still yields a type 4 wave.
                if (currentCounts[7] >= 10) {
                    idx = 7;
                } else if (currentCounts[6] >= 10) {
                    idx = 6;
                } else if (currentCounts[5] >= 10) {
                    idx = 5;
                } else {
                    idx = 4;
                }

                len = currentCounts.length;
                for (int i = 0; i < len; i++) {
                    currentCounts[i] = 0;
                }

                // 50 to 100 zombies of that one type, in steps of 10.
                currentCounts[idx] = MathUtils.random(5, 10) * 10;

                weightRoll = MathUtils.random(-4, -2);
            }
        }

        // bonusTier grows on every call by (waveIndex + 7) / 9: 0 for waveIndex 0 or 1, 1 for
        // waveIndex 2 to 10, and 2 from 11 on. It is held at 8.
        bonusTier += ((waveIndex + 7) / 9);

        if (bonusTier > 8) {
            bonusTier = 8;
        }

        // For tiers 0 to 8, slot i gets 2.5 * (tier + 1 - i), floored at 0 and capped at 15, 12.5,
        // 10, 10, 10, 10 for slots 0 to 5. Tier 4 gives 12.5, 10, 7.5, 5, 2.5, 0, and tier 7 gives
        // 15, 12.5, 10, 10, 10, 7.5. Tier -1 zeroes every slot, and any other value gets the tier
        // 8 values.
        if (bonusTier == -1) {
            waveBonus[0] = 0f;
            waveBonus[1] = 0f;
            waveBonus[2] = 0f;
            waveBonus[3] = 0f;
            waveBonus[4] = 0f;
            waveBonus[5] = 0f;
        } else if (bonusTier == 0) {
            waveBonus[0] = 2.5f;
            waveBonus[1] = 0f;
            waveBonus[2] = 0f;
            waveBonus[3] = 0f;
            waveBonus[4] = 0f;
            waveBonus[5] = 0f;
        } else if (bonusTier == 1) {

            waveBonus[0] = 5f;
            waveBonus[1] = 2.5f;
            waveBonus[2] = 0f;
            waveBonus[3] = 0f;
            waveBonus[4] = 0f;
            waveBonus[5] = 0f;

        } else if (bonusTier == 2) {
            waveBonus[0] = 7.5f;
            waveBonus[1] = 5f;
            waveBonus[2] = 2.5f;
            waveBonus[3] = 0f;
            waveBonus[4] = 0f;
            waveBonus[5] = 0f;

        } else if (bonusTier == 3) {
            waveBonus[0] = 10f;
            waveBonus[1] = 7.5f;
            waveBonus[2] = 5f;
            waveBonus[3] = 2.5f;
            waveBonus[4] = 0f;
            waveBonus[5] = 0f;
        } else if (bonusTier == 4) {
            waveBonus[0] = 12.5f;
            waveBonus[1] = 10f;
            waveBonus[2] = 7.5f;
            waveBonus[3] = 5f;
            waveBonus[4] = 2.5f;
            waveBonus[5] = 0f;

        } else if (bonusTier == 5) {
            waveBonus[0] = 15f;
            waveBonus[1] = 12.5f;
            waveBonus[2] = 10f;
            waveBonus[3] = 7.5f;
            waveBonus[4] = 5f;
            waveBonus[5] = 2.5f;

        } else if (bonusTier == 6) {
            waveBonus[0] = 15f;
            waveBonus[1] = 12.5f;
            waveBonus[2] = 10f;
            waveBonus[3] = 10f;
            waveBonus[4] = 7.5f;
            waveBonus[5] = 5f;
        } else if (bonusTier == 7) {
            waveBonus[0] = 15f;
            waveBonus[1] = 12.5f;
            waveBonus[2] = 10f;
            waveBonus[3] = 10f;
            waveBonus[4] = 10f;
            waveBonus[5] = 7.5f;
        } else if (bonusTier == 8) {
            waveBonus[0] = 15f;
            waveBonus[1] = 12.5f;
            waveBonus[2] = 10f;
            waveBonus[3] = 10f;
            waveBonus[4] = 10f;
            waveBonus[5] = 10f;

        } else {
            waveBonus[0] = 15f;
            waveBonus[1] = 12.5f;
            waveBonus[2] = 10f;
            waveBonus[3] = 10f;
            waveBonus[4] = 10f;
            waveBonus[5] = 10f;
        }

        // nextWaveCountdown sums each type's count rounded to the nearest ten and divided by ten,
        // so counts of 14 and 15 add 1 and 2.
        nextWaveCountdown = 0;
        len = currentCounts.length;

        for (int i = 0; i < len; i++) {
            nextCounts[i] = currentCounts[i];
            nextWaveCountdown += ((currentCounts[i] + 5) / 10);
        }

        // weightRoll climbs by one per call up to maxLevel, which slowly raises the single-type
        // wave chance.
        if (weightRoll < maxLevel) {
            weightRoll++;
        }
    }

    /**
     * Reports the survived time to the listener, if there is one, and always returns 0. The cast
     * binds to killProgress before the multiply, so fractions are dropped: 12.7 becomes 12 and is
     * passed to TimeUtils.formatDuration as 12000.
     */
    @Override
    public int getMissionType() {
        if (listener != null) {
            int duration = (int) this.killProgress * 1000;
            listener.onName(TimeUtils.formatDuration(duration));
        }
        return 0;
    }

    /**
     * Steps difficulty back. spawnCycles falls by 5 but stays at least minEnergy + 1, and the
     * speed window slides one column toward longer delays when rampStep is above 0. The level is
     * recomputed with the 0.055 curve, the spawn cycle restarts with a new delay, and every zombie
     * in ZombiePool is set to the new level. For example, spawnCycles 20 with minEnergy 10 becomes
     * 15, which gives 14 + 12 + 14 * 13 * 0.055 = 36.01, level 36.
     */
    public void applyDifficulty() {
        spawnCycles -= 5;

        if (spawnCycles < minEnergy + 1) {
            spawnCycles = minEnergy + 1;
        }

        if (rampStep > 0) {
            rampStep--;
            rampLimit = rampStep + 3;
            if (rampLimit >= speedTable[0].length) {
                if (rampLevel >= speedTable.length - 1) {
                    rampLimit = speedTable[0].length - 1;
                    rampStep = rampLimit - 3;
                } else {
                    rampLevel++;
                    rampStep = 0;
                    rampLimit = rampStep + 3;
                }
            }
        }

        difficulty3 = spawnCycles - 1 + 12f + (spawnCycles - 1) * (spawnCycles - 2) * 0.055f;
        baseLevel = (int) difficulty3;

        elapsedTime = 0f;
        spawnTimer = 0;

        // This is the same draw as updateInput's cycle end but without the short or long chance;
        // the first gap is the delay plus or minus 25%.
        currentDelay = speedTable[rampLevel][MathUtils.random(rampStep, rampLimit)];
        nextSpawnTime = currentDelay + MathUtils.random(-currentDelay * 0.25f, currentDelay * 0.25f);

        SparseArray<Zombie> zombies = ZombiePool.getInstance().getZombies();
        for (int i = 0, len = zombies.size(); i < len; i++) {
            zombies.valueAt(i).setLevel(baseLevel);
        }
    }

    @Override
    public void updateAnimation(float dt) {
    }

    // Periodically drops a reward somewhere around the player
    private void spawnMonster(float dt) {
        // Called from updateInput every frame, so drops follow the same clock as zombie spawns.
        spawnElapsed += dt;

        if (spawnElapsed >= nextSpawnTime2) {
            spawnElapsed = 0f;
            nextSpawnTime2 = MathUtils.random(10, 15);

            // x lies within one half camera width of the player, then is clamped between half of
            // that width and the hero x minus half of that width; with a half width of 400, the
            // range is 200 to heroX - 200.
            float spawnX = player.getX() + MathUtils.random(-RGame.CAMERA_HALF_WIDTH, RGame.CAMERA_HALF_WIDTH);
            if (spawnX < RGame.CAMERA_HALF_WIDTH * 0.5f) {
                spawnX = RGame.CAMERA_HALF_WIDTH * 0.5f;
            } else if (spawnX > scene.getHeroX() - RGame.CAMERA_HALF_WIDTH * 0.5f) {
                spawnX = scene.getHeroX() - RGame.CAMERA_HALF_WIDTH * 0.5f;
            }

            // Lanes are drawn from 1 to LANE_Y.length - 2, so the first and last lanes never get a
            // drop.
            int lane = MathUtils.random(1, Obstacle.LANE_Y.length - 2);
            float spawnY = Obstacle.LANE_Y[lane];
            // A null roll means nothing drops this time, but the timer has already been reset. A
            // reward that carries data is spawned with that data; otherwise it is spawned with its
            // count.
            TaggedValue reward = RewardCalc.rollChestReward();
            if (null != reward) {
                if (null != reward.getData()) {
                    SpawnPool.getInstance().spawnCoin(reward.getId(), reward.getData(), spawnX, spawnY);
                } else {
                    SpawnPool.getInstance().spawnCoin(reward.getId(), reward.getCount(), spawnX, spawnY);
                }
            }
        }
    }

    /**
     * Each spawn update only passes fixedCameraX, set to 2048 in init, to the scene as the hero
     * speed.
     */
    @Override
    public void updateSpawn(float dt) {
        scene.setHeroSpeed(fixedCameraX);
    }

    /**
     * All per-frame mission logic enters here; updateInput does the spawning, timing and reward
     * drops.
     */
    @Override
    public void updateCamera(float dt) {
        updateInput(dt);
    }

    /**
     * Each cycle lasts six units of dt. Within it, a zombie spawn is tried whenever spawnTimer
     * passes nextSpawnTime, and once the six units are over the cycle is closed and a new delay is
     * drawn. killProgress counts total survived time for getMissionType and is never reset here.
     */
    @Override
    public void updateInput(float dt) {
        spawnMonster(dt);
        killProgress += dt;
        elapsedTime += dt;

        if (elapsedTime < 6f) {
            spawnTimer += dt;
            if (spawnTimer > nextSpawnTime) {
                // The timer resets even when trySpawnZombie returns null, so a failed attempt
                // waits a full gap; spawnedTotal counts only successes.
                spawnTimer = 0f;
                nextSpawnTime = currentDelay + MathUtils.random(-currentDelay * 0.25f, currentDelay * 0.25f);
                if (trySpawnZombie() != null) {
                    spawnedTotal++;
                }
            }
        } else {
            // Read before the counters change, because only a cycle that ends with no live zombies
            // advances spawnTick.
            boolean hasZombie = ZombiePool.getInstance().getLiveActors().size > 0;
            // Each closed cycle raises the zombie level and getProgressPercent. For example,
            // spawnCycles 10 gives 9 + 12 + 9 * 8 * 0.055 = 24.96, level 24.
            spawnCycles++;

            difficulty3 = spawnCycles - 1 + 12f + (spawnCycles - 1) * (spawnCycles - 2) * 0.055f;
            baseLevel = (int) difficulty3;

            elapsedTime = 0f;
            spawnTimer = 0f;

            if (!hasZombie) {
                // spawnTick only advances on cycles that end with no live zombies. Every 10th such
                // cycle raises maxZombies by one, up to GameData.getMaxZombieLimit().
                if (++spawnTick % 10 == 0) {
                    if (maxZombies < GameData.getMaxZombieLimit()) maxZombies++;
                }

                // Every fifth quiet cycle slides the speed window one column toward shorter
                // delays, clamped to columns 2 to 5. From step 2, step 3 would give limit 6, so it
                // is pulled back to limit 5 and step 2.
                if (spawnTick % 5 == 0) {
                    rampStep++;
                    rampLimit = rampStep + 3;
                    if (rampLimit >= speedTable[0].length) {
                        rampLimit = speedTable[0].length - 1;
                        rampStep = rampLimit - 3;
                    }
                    Logger.info("MissionSurvival::onSpawning() - mFromIdx = ", rampStep, " -- mToIdx = ", rampLimit);
                }

                // A boss comes after nextSpawnInterval quiet cycles. Resetting spawnTick also
                // restarts the fifth-cycle and tenth-cycle counts.
                if (spawnTick % nextSpawnInterval == 0) {
                    spawnTick = 0;
                    nextSpawnInterval = MathUtils.random(15, 20);
                    int type;
                    int maxScore = MissionWorld.getInstance().getMaxScore();
                    // Later bosses and higher scores unlock stronger boss types
                    switch (missionIndex) {
                        // For missionIndex 0 to 7, the boss is the strongest type the best score
                        // allows, capped by how many bosses came before. missionIndex 3 with score
                        // 45 gives 11, and with score 100 still gives 12. From the ninth boss on,
                        // the default branch picks uniformly among all types the score unlocks.
                        case 0:
                            type = 9;
                            break;

                        case 1:
                            if (maxScore < 18) {
                                type = 9;
                            } else {
                                type = 10;
                            }
                            break;

                        case 2:
                            if (maxScore < 18) {
                                type = 9;
                            } else if (maxScore < 38) {
                                type = 10;
                            } else {
                                type = 11;
                            }
                            break;

                        case 3:
                            if (maxScore < 18) {
                                type = 9;
                            } else if (maxScore < 38) {
                                type = 10;
                            } else if (maxScore < 58) {
                                type = 11;
                            } else {
                                type = 12;
                            }
                            break;

                        case 4:
                            if (maxScore < 18) {
                                type = 9;
                            } else if (maxScore < 38) {
                                type = 10;
                            } else if (maxScore < 58) {
                                type = 11;
                            } else if (maxScore < 78) {
                                type = 12;
                            } else {
                                type = 13;
                            }
                            break;

                        case 5:
                            if (maxScore < 18) {
                                type = 9;
                            } else if (maxScore < 38) {
                                type = 10;
                            } else if (maxScore < 58) {
                                type = 11;
                            } else if (maxScore < 78) {
                                type = 12;
                            } else if (maxScore < 118) {
                                type = 13;
                            } else {
                                type = 15;
                            }
                            break;

                        case 6:
                            if (maxScore < 18) {
                                type = 9;
                            } else if (maxScore < 38) {
                                type = 10;
                            } else if (maxScore < 58) {
                                type = 11;
                            } else if (maxScore < 78) {
                                type = 12;
                            } else if (maxScore < 118) {
                                type = 13;
                            } else if (maxScore < 158) {
                                type = 15;
                            } else {
                                type = 16;
                            }
                            break;

                        case 7:
                            if (maxScore < 18) {
                                type = 9;
                            } else if (maxScore < 38) {
                                type = 10;
                            } else if (maxScore < 58) {
                                type = 11;
                            } else if (maxScore < 78) {
                                type = 12;
                            } else if (maxScore < 118) {
                                type = 13;
                            } else if (maxScore < 158) {
                                type = 15;
                            } else if (maxScore < 198) {
                                type = 16;
                            } else {
                                type = 17;
                            }
                            break;

                        default:
                            if (maxScore < 18) {
                                type = 9;
                            } else if (maxScore < 38) {
                                if (MathUtils.randomBoolean()) {
                                    type = 9;
                                } else {
                                    type = 10;
                                }
                            } else if (maxScore < 58) {
                                int part = MathUtils.random(0, 2);
                                if (part == 0) {
                                    type = 9;
                                } else if (part == 1) {
                                    type = 10;
                                } else {
                                    type = 11;
                                }
                            } else if (maxScore < 78) {
                                int part = MathUtils.random(0, 3);
                                if (part == 0) {
                                    type = 9;
                                } else if (part == 1) {
                                    type = 10;
                                } else if (part == 2) {
                                    type = 11;
                                } else {
                                    type = 12;
                                }
                            } else if (maxScore < 118) {
                                int part = MathUtils.random(0, 4);
                                if (part == 0) {
                                    type = 9;
                                } else if (part == 1) {
                                    type = 10;
                                } else if (part == 2) {
                                    type = 11;
                                } else if (part == 3) {
                                    type = 12;
                                } else {
                                    type = 13;
                                }
                            } else if (maxScore < 158) {
                                int part = MathUtils.random(0, 5);
                                if (part == 0) {
                                    type = 9;
                                } else if (part == 1) {
                                    type = 10;
                                } else if (part == 2) {
                                    type = 11;
                                } else if (part == 3) {
                                    type = 12;
                                } else if (part == 4) {
                                    type = 13;
                                } else {
                                    type = 15;
                                }
                            } else if (maxScore < 198) {
                                int part = MathUtils.random(0, 6);
                                if (part == 0) {
                                    type = 9;
                                } else if (part == 1) {
                                    type = 10;
                                } else if (part == 2) {
                                    type = 11;
                                } else if (part == 3) {
                                    type = 12;
                                } else if (part == 4) {
                                    type = 13;
                                } else if (part == 5) {
                                    type = 15;
                                } else {
                                    type = 16;
                                }
                            } else {
                                int part = MathUtils.random(0, 7);
                                if (part == 0) {
                                    type = 9;
                                } else if (part == 1) {
                                    type = 10;
                                } else if (part == 2) {
                                    type = 11;
                                } else if (part == 3) {
                                    type = 12;
                                } else if (part == 4) {
                                    type = 13;
                                } else if (part == 5) {
                                    type = 15;
                                } else if (part == 6) {
                                    type = 16;
                                } else {
                                    type = 17;
                                }
                            }

                            break;

                    }
                    // The boss spawns offscreen at the current baseLevel. After that, spawning is
                    // switched off through the base handler's disableSpawn.
                    ZombiePool.getInstance().spawnBossOffscreen(type, baseLevel, maxLevel, spawnType);

                    // Counting this boss lets the next one draw from a longer ladder.
                    missionIndex++;

                    disableSpawn();

                    // Both the short-delay and long-delay chances move up. difficulty rises by 5
                    // only while it is at most 15, so it tops out at 20, and difficultyCap always
                    // stays 5 above it.
                    if (difficulty <= 15) {
                        difficulty += 5;
                        difficultyCap = difficulty + 5;
                    }
                }
            }

            currentDelay = speedTable[rampLevel][MathUtils.random(rampStep, rampLimit)];
            // A part below difficulty shortens the delay to 25-50%, and a part from difficulty up
            // to difficultyCap lengthens it 1.5 to 2 times, capped at speedTable[0][0]. With the
            // initial 5 and 10, that is a 5% chance each; a delay of 0.8 with part 7 becomes 1.2
            // to 1.6 and is capped to 1.
            int part = MathUtils.random(0, 99);
            if (part < difficulty) {
                currentDelay *= MathUtils.random(0.25F, 0.5F);
            } else if (part < difficultyCap) {
                currentDelay *= MathUtils.random(1.5F, 2f);
                if (currentDelay > speedTable[0][0]) {
                    currentDelay = speedTable[0][0];
                }
            }

            // The gap is jittered by up to 25% either way, so a delay of 0.8 gives 0.6 to 1.0.
            nextSpawnTime = currentDelay + MathUtils.random(-currentDelay * 0.25f, currentDelay * 0.25f);
        }
    }

    @Override
    public void updatePhysics(float dt) {
    }

    /**
     * Resets the mission from the player's level in GameData. spawnCycles starts at level * 5 / 2
     * in integer math, so level 3 gives 7, and that value also becomes minEnergy. waveIndex is
     * (level - 5) / 2 floored at 0, so level 9 gives 2. bonusTier starts from maxLevel, from 0
     * below 3 up to 3 from 7. The first level uses a 0.045 curve: level 4 gives spawnCycles 10 and
     * 9 + 12 + 72 * 0.045 = 24.24, level 24.
     */
    @Override
    public void init() {
        super.init();
        fixedCameraX = 2048;
        rampStep = 0;
        rampLimit = rampStep + 3;
        rampLevel = 0;

        // Starts on the slowest entry, and the first gap is 0.9 to 1.1, a 10% jitter instead of
        // the later 25%.
        currentDelay = speedTable[0][0];
        int level = GameData.getInstance().getLevel();
        spawnCycles = level * 5 / 2;

        minEnergy = spawnCycles;
        // 54 cycles above minEnergy read as 100% in getProgressPercent.
        totalDuration = (float) 6 * 9;

        int part = (level - 5) / 2;
        waveIndex = part;

        if (waveIndex < 0) {
            waveIndex = 0;
        }

        if (maxLevel < 3) {
            bonusTier = 0;
        } else if (maxLevel < 5) {
            bonusTier = 1;
        } else if (maxLevel < 7) {
            bonusTier = 2;
        } else {
            bonusTier = 3;
        }

        spawnTick = 0;
        difficulty3 = spawnCycles - 1 + 12f + (spawnCycles - 1) * (spawnCycles - 2) * 0.045f;
        baseLevel = (int) difficulty3;

        // The zombie cap grows with level, from 4 below level 5 to 8 from level 25; updateInput
        // raises it further, up to GameData.getMaxZombieLimit().
        maxZombies = 5;
        if (level < 5) {
            maxZombies = 4;
        } else if (level < 10) {
            maxZombies = 5;
        } else if (level < 15) {
            maxZombies = 6;
        } else if (level < 25) {
            maxZombies = 7;
        } else {
            maxZombies = 8;
        }

        nextSpawnTime = currentDelay + MathUtils.random(-currentDelay * 0.1f, currentDelay * 0.1f);

        enableSpawn();
        // Gives a 5% chance each of a short or long delay at cycle end, until bosses raise it.
        difficulty = 5;
        difficultyCap = 10;
        nextSpawnTime2 = MathUtils.random(8, 12);
        missionIndex = 0;
        nextSpawnInterval = MathUtils.random(15, 20);
    }

    /**
     * Progress is the cycles gained since init over 54, clamped to 0..100, so 27 cycles give 2700
     * / 54 = 50. applyDifficulty can pull it back, but once it has acted the single cycle it keeps
     * reads as 1.
     */
    @Override
    public int getProgressPercent() {
        int val = (int) ((spawnCycles - minEnergy) * 100 / totalDuration);
        return val <= 100 ? (val < 0 ? 0 : val) : 100;
    }
}
