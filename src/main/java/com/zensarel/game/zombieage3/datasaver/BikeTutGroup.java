/*
 * Tracks a four-step bike tutorial (intro, speed, chaser and boss) as persisted BooleanData flags.
 * The current step is the first flag in list order that is not set, or STEP_COMPLETE when all are
 * set. Game events call the on... handlers. Each handler counts its event, marks its step done on
 * the first qualifying call, and starts a hint text followed by a delayed dialog, whose callbacks
 * resume or spawn zombies through the current mission handler. When DebugFlags.isAllUnlocked() is
 * true, every step reads as done. The counters live only in memory and reset whenever a step
 * completes.
 */
package com.zensarel.game.zombieage3.datasaver;

import com.zensarel.game.fw.data.fun.BooleanData;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.DataItem;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.actor.GunnerActor;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.handler.mission.MissionBikeRacing;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.pool.TutorialPointer;
import com.zensarel.game.zombieage3.utils.RES;

import config.DebugFlags;

public class BikeTutGroup extends DataGroup {
    /**
     * Step ids double as child ids in stepList, so STEP_COMPLETE has no flag of its own.
     */
    public static final int STEP_SPEED = 1;
    public static final int STEP_INTRO = 0;
    public static final int STEP_BOSS = 3;
    public static final int STEP_COMPLETE = 4;
    public static final int STEP_CHASER = 2;

    private int currentStep;
    private int speedCount;
    private int chaserAvoidCount;
    private int bossAvoidCount;
    /**
     * Holds one flag per step, with child ids 0 to 3.
     */
    private final DataGroup stepList = append(new DataGroup(STEP_INTRO));

    public BikeTutGroup(int id) {
        super(id);
        // The append order sets the order that updateCurrentStep scans: intro, speed, chaser,
        // boss.
        stepList.append(new BooleanData(STEP_INTRO));
        stepList.append(new BooleanData(STEP_SPEED));
        stepList.append(new BooleanData(STEP_CHASER));
        stepList.append(new BooleanData(STEP_BOSS));
        // Computed from the default flags; readFromStore recomputes it after loading.
        updateCurrentStep();
    }

    /**
     * For example, with intro and speed done and chaser not done, the result is STEP_CHASER.
     * Because isStepDone reports true when all is unlocked, the result is then STEP_COMPLETE.
     */
    private void updateCurrentStep() {
        int nextStep = STEP_COMPLETE;
        for (int i = 0; i < stepList.childCount(); i++) {
            DataItem item = stepList.getChild(i);
            if (!isStepDone(item.getId())) {
                nextStep = item.getId();
                break;
            }
        }
        currentStep = nextStep;
    }

    public void completeStep(int id) {
        BooleanData data = stepList.getTypedChild(id, BooleanData.class);
        // When no flag is returned, only the counters are reset and the step is recomputed.
        if (data != null) {
            data.setValue(true);
        }
        speedCount = bossAvoidCount = chaserAvoidCount = 0;
        updateCurrentStep();
    }

    public int getCurrentStep() {
        if (DebugFlags.isAllUnlocked()) {
            return STEP_COMPLETE;
        }
        return currentStep;
    }

    public boolean isTutorialDone() {
        return getCurrentStep() == STEP_COMPLETE;
    }

    public boolean isStepDone(int id) {
        if (DebugFlags.isAllUnlocked()) {
            return true;
        }
        return stepList.getTypedChild(id, BooleanData.class).getValue();
    }

    public boolean isCurrentStep(int id) {
        return DebugFlags.isAllUnlocked() ? STEP_COMPLETE == id : getCurrentStep() == id;
    }

    public boolean onBossAvoidedSuccessful() {
        GunnerActor player = BackupPool.getInstance().getPlayer();
        // Ignored unless the boss step is current and a player exists that is not removable.
        if (!isCurrentStep(STEP_BOSS) || player == null || player.isRemovable()) return false;
        Logger.info("BikeTutGroup::onAvoidZombieBoss() onBossAvoidedSuccessful", bossAvoidCount);
        bossAvoidCount++;
        // With a threshold of 1, the first qualifying avoidance completes the step.
        if (bossAvoidCount >= 1) {
            completeStep(STEP_BOSS);
            // Spawning stays off while the hint plays and is turned back on only after the delayed
            // dialog finishes.
            MissionManager.getInstance().getCurrentHandler().disableSpawn();
            TutorialPointer.getInstance().showTextOffset(true, STEP_SPEED, RES.tutorial_bike_racing_4,
                    TutorialPointer.getInstance().getHintGui(), 3f, new TutorialPointer.Callback2() {
                        @Override
                        public void onFinished() {
                            TutorialPointer.getInstance().showDialogDelayed(true, 1f, new TutorialPointer.Callback2() {
                                @Override
                                public void onFinished() {
                                    MissionManager.getInstance().getCurrentHandler().enableSpawn();
                                }
                            });
                        }
                    });
            return true;
        }
        return false;
    }

    public boolean onAvoidZombieChaser() {
        GunnerActor player = BackupPool.getInstance().getPlayer();
        if (!isCurrentStep(STEP_CHASER) || player == null || player.isRemovable()) return false;
        Logger.info("BikeTutGroup::onAvoidZombieChaser() mZombieChaserAvoid", chaserAvoidCount);
        chaserAvoidCount++;
        if (chaserAvoidCount >= 1) {
            // Completing the chaser step makes the boss step current. The boss spawns after the
            // hint and dialog, and only when the current handler is a bike-racing mission.
            completeStep(STEP_CHASER);
            TutorialPointer.getInstance().showTextOffset(true, STEP_SPEED, RES.tutorial_bike_racing_6,
                    TutorialPointer.getInstance().getHintGui(), 3f, new TutorialPointer.Callback2() {
                        @Override
                        public void onFinished() {
                            TutorialPointer.getInstance().showDialogDelayed(true, 1f, new TutorialPointer.Callback2() {
                                @Override
                                public void onFinished() {
                                    ZombieSpawnHandler handler = MissionManager.getInstance().getCurrentHandler();
                                    if (handler instanceof MissionBikeRacing) {
                                        ((MissionBikeRacing) handler).spawnBoss();
                                    }
                                }
                            });
                        }
                    });
            return true;
        }
        return false;
    }

    public void resetCounters() {
        // Clears the three counters without touching the stored flags.
        speedCount = bossAvoidCount = chaserAvoidCount = 0;
    }

    /**
     * Unlike the avoid handlers, this does not check the current step; it does nothing once
     * STEP_SPEED is done.
     */
    public boolean onSpeedMilestone() {
        if (isStepDone(STEP_SPEED)) return false;
        speedCount++;
        if (speedCount >= 1) {
            completeStep(STEP_SPEED);
            // The starting zombies spawn as soon as the hint finishes, at the same time the
            // delayed dialog is requested.
            TutorialPointer.getInstance().showTextOffset(true, STEP_SPEED, RES.tutorial_bike_racing_5,
                    TutorialPointer.getInstance().getHintGui(), 3f, new TutorialPointer.Callback2() {
                        @Override
                        public void onFinished() {
                            TutorialPointer.getInstance().showDialogDelayed(true, 1f, null);
                            ZombieSpawnHandler handler = MissionManager.getInstance().getCurrentHandler();
                            if (handler instanceof MissionBikeRacing) {
                                ((MissionBikeRacing) handler).spawnStartZombies();
                            }
                        }
                    });
            return true;
        }
        return false;
    }

    @Override
    public void readFromStore() {
        super.readFromStore();
        // Recomputes currentStep from the flags just loaded.
        updateCurrentStep();
    }
}
