/*
 * Routes game events into quest progress: every public hook calls progress with one or more quest
 * classes and an amount, and progress hands that same pair to the player's daily goals,
 * achievements, the quest manager's current event and each rank quest of that type. One static
 * flag carries state across a mission: clearQuestListener resets it at the start and the hit hook
 * sets it, so the win hook can tell a hitless win. The save methods write the three quest stores,
 * and postStatsToBackup saves all game data and also posts the account when signed in.
 */
package com.zensarel.game.zombieage3.utils;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.GSActivity;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.zombieage3.data.Bike;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.GunStats;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.quest.*;
import com.zensarel.game.zombieage3.slotmachine.SlotReward;

import org.andengine.util.call.Callback;
import org.json.JSONObject;

/**
 * The hooks the game calls as things happen; each feeds the quest types that count it, in the
 * daily goals, the achievements, the running event and the rank quests.
 */
public class QuestTracker {
	/** Whether the player was hit since the mission started. */
	private static boolean hitTaken;

	/**
	 * Feeds one quest class and amount to all four consumers in turn; when the trophies return a
	 * null list, only the first three are updated.
	 */
	private static <T extends Quest> void progress(Class<T> type, int value) {
		GameData data = GameData.getInstance();
		data.getPlayerProfile().getQuests().checkQuestProgress(type, value);
		data.getPlayerProfile().getAchievements().onQuestProgress(type, value);
		data.getQuestManager().applyToCurrent(type, value);
		Array<T> rankQuests = data.getPlayerProfile().getTrophies().getQuestsOfType(type);
		if (rankQuests != null) {
			for (int i = 0; i < rankQuests.size; i++) {
				rankQuests.get(i).addProgress(value);
			}
		}
	}

	/** Mission start: the per-mission state starts over. */
	public static void clearQuestListener() {
		hitTaken = false;
	}

	public static void onWinMission(boolean badge, int missionType, int missionId) {
		progress(WinQuest.class, 1);
		progress(MissionQuest.class, 1);
		// The hitless-win quest is counted only if no hit was reported since clearQuestListener,
		// so that reset must run before each mission.
		if (!hitTaken) {
			progress(FullHpQuest.class, 1);
		}
		// At most one mission-type quest is counted; other types get only the win and mission
		// counts.
		if (missionType == Mission.TYPE_SURVIVE) {
			progress(SurvivalDayQuest.class, 1);
		} else if (missionType == Mission.TYPE_KILL_BOSS) {
			progress(KillQuest.class, 1);
		} else if (missionType == Mission.TYPE_DEFENSE) {
			progress(MissionTypeThreeQuest.class, 1);
		} else if (missionType == Mission.TYPE_PROTECTION) {
			progress(MissionTypeFourQuest.class, 1);
		}
	}

	public static void onLoseMission(int missionType, int missionKey) {
		// A lost mission still counts toward the mission quest, but not toward the win or hitless
		// ones.
		progress(MissionQuest.class, 1);
		if (missionType == 10) {
			progress(SurvivalQuest.class, 1);
		}
	}

	/** After a mission: the rank is recorded and the quests saved. */
	public static void saveAndResetQuests() {
		// The rank quest gets the current level as its amount rather than 1.
		progress(RankQuest.class, GameData.getInstance().getLevel());
		saveStats();
	}

	/** Saves the daily goals, achievements and rank quests. */
	public static void saveStats() {
		GameData data = GameData.getInstance();
		data.getPlayerProfile().getQuests().save();
		data.getPlayerProfile().getAchievements().save();
		data.getPlayerProfile().getTrophies().save();
	}

	/** Before the activity ends or restarts: the rank is recorded and everything saved. */
	public static void onRankUp() {
		// Same rank update as saveAndResetQuests, but the save goes through postStatsToBackup,
		// which writes all game data instead of only the three quest stores.
		progress(RankQuest.class, GameData.getInstance().getLevel());
		postStatsToBackup();
	}

	/**
	 * Saves all game data (callers then push it to the cloud) and, signed in, posts the account
	 * (id, user key, name) to the account server, whose reply gives the account id.
	 */
	public static void postStatsToBackup() {
		GameData.getInstance().save();
		GSActivity activity = (GSActivity) RGame.getContext();
		if (activity.isSignedIn()) {
			// The request carries the stored account id, the player id with a za_ prefix and the
			// display name, joined by HttpPostTask.join. In the reply, only code "0" stores the
			// returned accountId; any parse failure or missing key is swallowed, leaving the
			// previous account id.
			FetchTask.create(new Callback<String>() {
				@Override
				public void onCallback(String pJson) {
					try {
						JSONObject json = new JSONObject(pJson);
						if (HttpPostTask.isSameText(json.getString("code"), "0")) {
							GameData.getInstance().getSaveSlot().setAccountId(json.getJSONObject("result").getString("accountId"));
						}
					} catch (Exception e) {
					}
				}
			}, GameData.getHintB()).send(HttpPostTask.join(GameData.getInstance().getSaveSlot().getAccountId(),
					"za_" + activity.getPlayerId(), activity.getDisplayName()));
		}
	}

	/** A quest skipped for cash is finished at once. */
	public static void registerQuestListener(Quest quest) {
		// Progress jumps straight to the target instead of accumulating, so any earlier progress
		// is overwritten.
		quest.setProgress(quest.getTarget());
		GameData.getInstance().getPlayerProfile().getTrophies().activateQuest(quest);
	}

	/** A zombie killed; the argument is the kill streak before this kill. */
	public static void onKillCount(int streak) {
		progress(ZombieQuest.class, 1);
		progress(WeaponQuest.class, 1);
		// The streak quest receives the streak after this kill: a streak of 2 before the kill
		// reports 3.
		progress(QuestRules.class, streak + 1);
	}

	/** Two or more zombies killed at one blow. */
	public static void onItemBought(int kills) {
		progress(KillCountQuest.class, 1);
	}

	/** The player blocked a zombie attack. */
	public static void onHeadshot() {
		progress(HeadshotQuest.class, 1);
	}

	/** The player was hit. */
	public static void onSpecialAchievement() {
		// Setting the flag here keeps onWinMission from counting the hitless quest until
		// clearQuestListener runs again.
		hitTaken = true;
		progress(ReviveQuest.class, 1);
	}

	/** A critical hit. */
	public static void onLevelUp() {
		progress(LevelQuest.class, 1);
	}

	/** A bullet shot. */
	public static void onCollectItem(int shots) {
		// The whole count goes in as one amount, so 5 shots add 5 at once.
		progress(ShotQuest.class, shots);
	}

	/** Coins picked up in a mission. */
	public static void onShotsFired(int coins) {
		progress(CoinQuest.class, coins);
	}

	/** An item (boost) used. */
	public static void onCountProgress(int itemId) {
		// One item use advances three quest types by one each.
		progress(BonusQuest.class, 1);
		progress(ItemQuest.class, 1);
		progress(SpeedQuest.class, 1);
	}

	/** A red token collected. */
	public static void onDistanceTravelled(int tokens) {
		progress(CheckpointQuest.class, tokens);
	}

	/** A coin reward picked up. */
	public static void onTutorialDone() {
		progress(CheckpointTwoQuest.class, 1);
	}

	/** An item collected in a collect mission. */
	public static void onCoinsEarned(int itemId) {
		progress(CollectQuest.class, 1);
	}

	public static void onObstacleDestroyed(boolean gasTank) {
		progress(RoundQuest.class, 1);
		if (gasTank) {
			progress(Layer.class, 1);
		}
	}

	/** The escorted distance of a protection mission, in metres, reported every tick. */
	public static void onWeaponSwitch(int metres) {
		progress(DistanceQuest.class, metres);
	}

	/** The distance reached in a distance mission, in metres. */
	public static void onDistanceRecord(int metres, boolean single) {
		progress(DistanceRecordQuest.class, metres);
		if (single) {
			progress(DistanceTwoQuest.class, metres);
		}
	}

	/** Metres ridden in a special mission. */
	public static void onRideBikeMetre(int metres) {
		progress(RideQuest.class, metres);
		progress(RideBikeQuest.class, metres);
	}

	public static void onBackupUsed() {
		progress(SpecialQuest.class, 1);
	}

	/** A lucky slot spin. */
	public static void onShopVisited() {
		progress(ShopVisitQuest.class, 1);
	}

	public static void onLuckySlotReward(SlotReward reward) {
		// Coin rewards pass their amount, item rewards count one, and hero and gun rewards share
		// one quest; any other reward type counts nothing.
		switch (reward.getRewardType()) {
		case SlotReward.REWARD_COIN:
			progress(SlotQuest.class, reward.getAmount());
			break;
		case SlotReward.REWARD_ITEM:
			progress(SlotSpinQuest.class, 1);
			break;
		case SlotReward.REWARD_HERO:
		case SlotReward.REWARD_GUN:
			progress(SlotBonusQuest.class, 1);
			break;
		}
	}

	public static void onDailyGoalCompleted() {
		progress(DailyGoalQuest.class, 1);
	}

	/** A hero training finished. */
	public static void onNewGameStarted(GunStats hero) {
		progress(GunQuest.class, 1);
		// The second quest gets the hero's level as its amount, not 1.
		progress(BonusTwoQuest.class, hero.getLevel());
	}

	/** A weapon upgrade finished. */
	public static void onGunUpgraded(Gun gun) {
		progress(ShopQuest.class, 1);
		// Upgrade and purchase both report the gun's level to the level quest, but only the
		// upgrade counts the shop quest.
		progress(GunLevelQuest.class, gun.getLevel());
	}

	/** A weapon bought. */
	public static void onPurchase(Gun gun) {
		progress(GunLevelQuest.class, gun.getLevel());
	}

	/** A bike upgrade finished. */
	public static void onReserved(Bike bike) {
		progress(ShopQuest.class, 1);
	}

	/** The number of friends. */
	public static void onZombieKilled(int friends) {
		progress(TrophyQuest.class, friends);
	}
}
