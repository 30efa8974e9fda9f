/*
 * Owns the game's countdowns and stores them as one DataGroup with six child groups: per-gun,
 * per-zombie and per-bike timers, a group of four fixed reward timers, a boost timer and
 * per-car-setup timers. The constructor builds the fixed counters and the listeners that act when
 * a counter finishes. readFromStore adds a timer for each eligible item before loading, and onInit
 * registers running counters with TimedEntityManager so they tick. The start methods create or
 * restart timers keyed by item id, and resync() rebuilds every counter from server time.
 */
package com.zensarel.game.zombieage3.utils;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.DataItem;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.TimedEntityManager;
import com.zensarel.game.zombieage3.data.Bike;
import com.zensarel.game.zombieage3.data.CarSetup;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.scene.LuckySlotScene;
import com.zensarel.game.zombieage3.scene.MapScene;
import com.zensarel.game.zombieage3.scene.GoalScene;
import com.zensarel.game.zombieage3.scene.QuestScene;
import com.zensarel.game.zombieage3.utils.TimeCounter.CounterListener;

public class TimeCounterManager extends DataGroup {
   /**
    * These are the child ids of the six groups. The constructor passes the same numbers as
    * literals, so the two must change together.
    */
   private static final int GROUP_GUN = 0;
   private static final int GROUP_ZOMBIE = 1;
   private static final int GROUP_PRODUCT_COUNTERS = 2;
   private static final int GROUP_BOOST = 3;
   private static final int GROUP_PRODUCT = 4;
   private static final int GROUP_COIN = 5;
   private static final int COUNTER_GUN = 0;
   private static final int COUNTER_ZOMBIE = 1;
   private static final int COUNTER_PRODUCT = 2;
   private static final int COUNTER_DEFAULT = 0;
   /**
    * Extra counters added through addCounter. Only resync walks this list, and this class does not
    * store or register them.
    */
   private Array<TimeCounter> counters = new Array();
   private DataGroup gunCounters;
   private CounterListener gunListener;
   private DataGroup zombieCounters;
   private CounterListener zombieListener;
   private TimeCounter adRewardCounter;
   private DataGroup productCounters;
   private TimeCounter timedRewardCounter;
   private TimeCounter coinRewardCounter;
   private TimeCounter firstMissionTimer;
   private DataGroup boostGroup;
   private TimeCounter boostCounter;
   private DataGroup productGroup;
   private DataGroup coinGroup;
   private CounterListener coinListener;

   /**
    * Private, so instances come from create(). The gun, zombie and bike listeners are kept in
    * fields because readFromStore and the start methods attach them to counters created later.
    */
   private TimeCounterManager(int id) {
      super(id);
      this.gunCounters = (DataGroup)this.append(new DataGroup(0));
      // The counter id is the gun id. A gun that is no longer found is skipped. Otherwise the
      // upgrade is reported, the enhanced flag is cleared, the gun is saved and the quest tracker
      // is told.
      this.gunListener = new CounterListener() {
         @Override
         public void onCounterFinished(TimeCounter timeCounter, long timeMore) {
            Gun gun = GameData.getInstance().getInventory().getGunById(timeCounter.getId());
            if (gun != null) {
               EventTracking.onGunUpgrade(gun, gun.isEnhanced());
               gun.setEnhanced(false);
               gun.flush();
               QuestTracker.onGunUpgraded(gun);
            }

         }
      };
      this.zombieCounters = (DataGroup)this.append(new DataGroup(1));
      this.zombieListener = new CounterListener() {
         @Override
         public void onCounterFinished(TimeCounter timeCounter, long timeMore) {
            // Same pattern for the zombie group, using the data package's Gun type: fuse(false)
            // runs, then flush.
            com.zensarel.game.zombieage3.data.Gun zombie = com.zensarel.game.zombieage3.data.Gun.findGunById(timeCounter.getId());
            if (zombie != null) {
               EventTracking.onHeroTrained(zombie, zombie.isFusionReady());
               zombie.fuse(false);
               zombie.flush();
               QuestTracker.onNewGameStarted(zombie);
            }

         }
      };
      this.productCounters = (DataGroup)this.append(new DataGroup(2));
      // Does nothing while server time is 0 or less. Otherwise it refreshes daily quests. A
      // positive delay in ms restarts this same counter in whole seconds: 3600500 ms gives 3600 s
      // and drops the 500 ms. It also schedules new-day notifications and resets the goal badges
      // on any open map, quest and goal scene.
      CounterListener adRewardListener = new CounterListener() {
         @Override
         public void onCounterFinished(TimeCounter timeCounter, long timeMore) {
            GameData gameData = GameData.getInstance();
            if (gameData != null) {
               long currentTime = gameData.getServerTime();
               if (currentTime > 0L) {
                  com.zensarel.game.zombieage3.utils.GameData playProfile = gameData.getPlayerProfile();
                  if (playProfile != null) {
                     AdManager.getInstance().pauseAll();
                     long questDelayTime = playProfile.getQuests().refreshDaily(currentTime);
                     if (questDelayTime > 0L) {
                        timeCounter.start(questDelayTime / 1000L, GameData.getInstance().getServerTime(), TimedEntityManager.elapsedRealtime());
                        NotificationCenter.addNewDayNotifications(timeCounter.getRemainingMillis());
                     }
                  }

                  MapScene map = (MapScene)SceneManager.getSceneByClass(MapScene.class);
                  if (map != null) {
                     map.clearGoalsBadge();
                  }

                  QuestScene questScene = (QuestScene)SceneManager.getSceneByClass(QuestScene.class);
                  if (questScene != null) {
                     questScene.resetGoalsBadge();
                  }

                  GoalScene rewardScene = (GoalScene)SceneManager.getSceneByClass(GoalScene.class);
                  if (rewardScene != null) {
                     rewardScene.resetGoalsBadge();
                  }
               }
            }

         }
      };
      this.adRewardCounter = new TimeCounter(0);
      this.productCounters.append(this.adRewardCounter.setListener(adRewardListener));
      // On finish, marks the daily claim as available and refreshes the spin state of an open
      // lucky slot scene.
      CounterListener timedRewardListener = new CounterListener() {
         @Override
         public void onCounterFinished(TimeCounter timeCounter, long timeMore) {
            com.zensarel.game.zombieage3.utils.GameData playProfile = GameData.getInstance().getPlayerProfile();
            if (playProfile != null) {
               playProfile.getProgressSaver().setDailyClaim(true);
               LuckySlotScene sceneLuckySlot = (LuckySlotScene)SceneManager.getSceneByClass(LuckySlotScene.class);
               if (sceneLuckySlot != null) {
                  sceneLuckySlot.refreshSpinState();
               }
            }

         }
      };
      this.timedRewardCounter = (TimeCounter)this.productCounters.append(new TimeCounter(1).setListener(timedRewardListener));
      // Passes the finish overshoot, in ms, to grantReward.
      CounterListener coinRewardListener = new CounterListener() {
         @Override
         public void onCounterFinished(TimeCounter timeCounter, long timeMore) {
            GameData.getInstance().getPlayerProfile().getProgressSaver().grantReward(timeMore);
         }
      };
      this.coinRewardCounter = (TimeCounter)this.productCounters.append(new TimeCounter(2).setListener(coinRewardListener));
      // Child 3: the first mission's replay cooldown, started by MissionWorld.
      this.firstMissionTimer = (TimeCounter)this.productCounters.append(new TimeCounter(3));
      // The boost counter has no listener.
      this.boostGroup = (DataGroup)this.append(new DataGroup(3));
      this.boostCounter = (TimeCounter)this.boostGroup.append(new TimeCounter(0));
      this.productGroup = (DataGroup)this.append(new DataGroup(4));
      this.coinGroup = (DataGroup)this.append(new DataGroup(5));
      // The counter id is the bike id. On finish it clears the bike's pending state, saves the
      // bike and reports it.
      this.coinListener = new CounterListener() {
         @Override
         public void onCounterFinished(TimeCounter timeCounter, long timeMore) {
            Bike bike = GameData.getInstance().getItemCollection().getBikeById(timeCounter.getId());
            if (bike != null) {
               EventTracking.onBikeUpgrade(bike, bike.isPending());
               bike.clearPending();
               bike.flush();
               QuestTracker.onReserved(bike);
            }

         }
      };
   }

   private void register(TimeCounter timeCounter) {
      TimedEntityManager.getInstance().addEntityChecked(timeCounter, true);
   }

   private void startCounter(int id, DataGroup group, int second, CounterListener listener) {
      this.startOrCreateCounter(id, group, second, listener, false);
   }

   /**
    * Reuses the child with this id, or appends a new TimedProgress, then replaces its listener and
    * restarts it for second seconds. Calling this on a running timer therefore resets it.
    * autoStart reaches only the constructor of a new counter. A child with this id that is not a
    * TimedProgress makes the cast throw.
    */
   private void startOrCreateCounter(int id, DataGroup group, int second, CounterListener listener, boolean autoStart) {
      TimedProgress counter = null;
      DataItem item = group.findById(id);
      if (item != null) {
         counter = (TimedProgress)item;
      } else {
         counter = new TimedProgress(id, second, autoStart);
         group.append(counter);
      }

      counter.setListener(listener);
      counter.start(second, GameData.getInstance().getServerTime(), TimedEntityManager.elapsedRealtime());
      this.register((TimeCounter)counter);
   }

   public static TimeCounterManager create(int id) {
      return new TimeCounterManager(id);
   }

   /**
    * Idle counters stay out of the tick loop until they are started.
    */
   private void registerRunning(DataGroup group) {
      for(int i = 0; i < group.childCount(); ++i) {
         TimeCounter timer = (TimeCounter)group.getChild(i);
         if (timer.isRunning()) {
            this.register(timer);
         }
      }
   }

   private TimedProgress findCounter(int id, DataGroup group) {
      return (TimedProgress)group.findTypedById(id, TimedProgress.class);
   }

   /**
    * Every child must be a TimeCounter, or the cast throws.
    */
   private void resyncGroup(DataGroup group, boolean isTimeDirty) {
      for(int i = 0; i < group.childCount(); ++i) {
         ((TimeCounter)group.getChild(i)).resync(isTimeDirty);
      }
   }

   /**
    * The two reward counters fire their listeners first if idle, and the first may restart itself.
    * The product group is registered afterwards, so that restarted counter also ticks.
    */
   @Override
   protected void onInit() {
      super.onInit();
      this.adRewardCounter.notifyIfIdle();
      this.timedRewardCounter.notifyIfIdle();
      this.registerRunning(this.gunCounters);
      this.registerRunning(this.zombieCounters);
      this.registerRunning(this.productCounters);
      this.registerRunning(this.boostGroup);
      this.registerRunning(this.productGroup);
      this.registerRunning(this.coinGroup);
   }

   /**
    * Car setups get autoStart true and no listener, unlike the other start methods.
    */
   public void startProductCounter(CarSetup carSetup, int seconds) {
      this.startOrCreateCounter(carSetup.getId(), this.productGroup, seconds, (CounterListener)null, true);
   }

   public void startCoinCounter(Bike bike, int second) {
      this.startCounter(bike.getId(), this.coinGroup, second, this.coinListener);
   }

   public void startGunCounter(Gun gun, int second) {
      this.startCounter(gun.getId(), this.gunCounters, second, this.gunListener);
   }

   public void startZombieCounter(com.zensarel.game.zombieage3.data.Gun zombie, int second) {
      this.startCounter(zombie.getId(), this.zombieCounters, second, this.zombieListener);
   }

   /**
    * The identity check keeps one entry per object.
    */
   public void addCounter(TimeCounter counter) {
      if (!this.counters.contains(counter, true)) {
         this.counters.add(counter);
      }

   }

   /**
    * Adds and loads a car setup's counter only if it is absent, and registers it when its stored
    * state is running. An existing child is left untouched.
    */
   public void ensureProductCounter(CarSetup carSetup) {
      if (!this.productGroup.hasChild(carSetup.getId())) {
         TimedProgress counter = new TimedProgress(carSetup.getId(), carSetup.getUpgradeSeconds(), true);
         this.productGroup.append(counter);
         counter.readFromStore();
         if (counter.isRunning()) {
            this.register(counter);
         }
      }

   }

   public TimedProgress getProductCounter(CarSetup carSetup) {
      return this.findCounter(carSetup.getId(), this.productGroup);
   }

   public TimedProgress getCoinCounter(Bike bike) {
      return this.findCounter(bike.getId(), this.coinGroup);
   }

   /**
    * Registers on every call so the counter ticks once a caller starts it.
    */
   public TimeCounter getAdRewardCounter() {
      TimedEntityManager.getInstance().addEntityChecked(this.adRewardCounter, true);
      return this.adRewardCounter;
   }

   public TimeCounter getFirstMissionTimer() {
      // Registers on every access, like the ad reward counter, so a started timer ticks.
      this.register(this.firstMissionTimer);
      return this.firstMissionTimer;
   }

   public TimeCounter getTimedRewardCounter() {
      return this.timedRewardCounter;
   }

   public TimedProgress getGunCounter(Gun gun) {
      return this.findCounter(gun.getId(), this.gunCounters);
   }

   public TimedProgress getZombieCounter(com.zensarel.game.zombieage3.data.Gun zombie) {
      return this.findCounter(zombie.getId(), this.zombieCounters);
   }

   public TimeCounter getBoostCounter() {
      return this.boostCounter;
   }

   /**
    * GameData.isPlaying() is passed as isTimeDirty. While playing, counters only save and do not
    * rebuild from server time.
    */
   public void resync() {
      boolean isPlaying = GameData.isPlaying();
      Logger.info(new Object[]{"TimeCounterManager::resync() isTimeDirty", isPlaying});
      if (this.adRewardCounter != null) {
         this.adRewardCounter.notifyIfIdle();
      }

      this.resyncGroup(this.gunCounters, isPlaying);
      this.resyncGroup(this.zombieCounters, isPlaying);
      this.resyncGroup(this.productCounters, isPlaying);
      this.resyncGroup(this.boostGroup, isPlaying);
      this.resyncGroup(this.productGroup, isPlaying);
      this.resyncGroup(this.coinGroup, isPlaying);

      for(int i = this.counters.size - 1; i >= 0; --i) {
         TimeCounter counter = (TimeCounter)this.counters.get(i);
         if (counter != null) {
            counter.resync(isPlaying);
         }
      }

   }

   public void startCoinRewardCountdown(boolean forceStart, int counter) {
      // forceStart restarts even a running countdown.
      if (forceStart || !this.coinRewardCounter.isRunning()) {
         // Under 15 gives 60 s, 15 to 29 gives 120 s, and 30 or more gives 180 s. Example: counter
         // 20 gives 120 s with a glitch of 30, so the countdown starts between 90 and 150 s.
         long time = counter < 15 ? 60L : (counter < 30 ? 120L : 180L);
         Logger.info(new Object[]{"TimeCounterManager::startCoinRewardCountDown() forceStart", forceStart, "counter", counter, "time", time});
         // randomize the countdown by up to a quarter in either direction
         long glitch = time / 4L;
         this.coinRewardCounter.start(time + (long)MathUtils.random(-glitch, glitch), GameData.getInstance().getServerTime(), TimedEntityManager.elapsedRealtime());
         TimedEntityManager.getInstance().addEntityChecked(this.coinRewardCounter, true);
      }

   }

   /**
    * Starts only when idle, but registers on every call. The delay in seconds comes from
    * ItemLogic, based on the stored coin reward count.
    */
   public void startTimedReward() {
      if (!this.timedRewardCounter.isRunning()) {
         int freeSpinCount = GameData.getInstance().getPlayerProfile().getProgressSaver().getCoinRewardCount();
         int spinDelay = balance.ItemLogic.calcFreeSpinDelay(freeSpinCount);
         this.timedRewardCounter.start(spinDelay, GameData.getInstance().getServerTime(), TimedEntityManager.elapsedRealtime());
      }

      TimedEntityManager.getInstance().addEntityChecked(this.timedRewardCounter, true);
   }

   /**
    * After the parent read, a counter is appended for each gun and zombie with stars and a level
    * above 0, and for each bike with stars, unless a counter with that id exists. The second
    * constructor argument comes from the item. The gun, zombie and coin groups are then read after
    * their new children are added.
    */
   @Override
   public void readFromStore() {
      super.readFromStore();
      TimedProgress childData = null;
      Array<Gun> guns = GameData.getInstance().getInventory().getAllGuns();

      Gun gun;
      int i;
      for(i = 0; i < guns.size; ++i) {
         gun = (Gun)guns.get(i);
         if (gun.hasStars() && gun.getLevel() > 0 && !this.gunCounters.hasChild(gun.getId())) {
            childData = new TimedProgress(gun.getId(), gun.getExtraAmmo());
            this.gunCounters.append(childData.setListener(this.gunListener));
         }
      }

      Array<com.zensarel.game.zombieage3.data.Gun> zombies = com.zensarel.game.zombieage3.data.Gun.getAllGuns();

      com.zensarel.game.zombieage3.data.Gun zombie;
      for(i = 0; i < zombies.size; ++i) {
         zombie = zombies.get(i);
         if (zombie.hasStars() && zombie.getLevel() > 0 && !this.zombieCounters.hasChild(zombie.getId())) {
            childData = new TimedProgress(zombie.getId(), zombie.getZero());
            this.zombieCounters.append(childData.setListener(this.zombieListener));
         }
      }

      Array<Bike> bikes = GameData.getInstance().getItemCollection().getBikes();

      for(i = 0; i < bikes.size; ++i) {
         Bike bike = (Bike)bikes.get(i);
         if (bike.hasStars() && !this.coinGroup.hasChild(bike.getId())) {
            childData = new TimedProgress(bike.getId(), bike.getCurrentUpgradeTime());
            this.coinGroup.append(childData.setListener(this.coinListener));
         }
      }

      this.gunCounters.readFromStore();
      this.zombieCounters.readFromStore();
      this.coinGroup.readFromStore();
   }
}
