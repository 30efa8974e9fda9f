/*
 * Runs a timed event driven by a server reply, keeping its state as numbered child slots of a
 * persisted DataGroup. A static table read by loadEventTable maps mission ids to bundles of ids
 * and target quantities; it must be loaded before startEvent or loadEventData run. readFromStore
 * restores the slots and rebuilds the current quest. fetchEvent then either resumes a saved
 * countdown or requests event JSON, which is parsed only after onDataLoadedFinished, and
 * startEvent starts the countdown and resets scores. Progress arrives through onQuestProgress and
 * is posted with postEventScore; per-objective rewards and the rank-based global reward are
 * claimed separately.
 */
package com.zensarel.game.zombieage3.utils;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.IntListData;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.fw.data.fun.SecureIntGroup;
import com.zensarel.game.fw.data.fun.SecureLong;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.utils.AssetCipher;
import com.zensarel.game.fw.utils.AssetReader;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TimedEntityManager;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.MainActivity;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.datasaver.QuestState;
import com.zensarel.game.zombieage3.dataparse.IdTable;
import com.zensarel.game.zombieage3.dataparse.MissionData;
import com.zensarel.game.zombieage3.dataparse.ParseUtils;
import com.zensarel.game.zombieage3.dataparse.QuestParser;
import com.zensarel.game.zombieage3.quest.Quest;
import com.zensarel.game.zombieage3.quest.Quest2;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.quest.ZombieQuest;
import com.zensarel.game.zombieage3.scene.QuestRewardScene;
import com.zensarel.game.zombieage3.utils.TimeCounter;
import com.zensarel.game.zombieage3.utils.TimeUtils;
import com.zensarel.game.zombieage3.utils.StatefulTask;
import com.zensarel.game.zombieage3.utils.EventPostScoreUtil;
import com.zensarel.game.zombieage3.utils.FetchTask;
import com.zensarel.game.zombieage3.utils.HttpPostTask;
import com.zensarel.game.zombieage3.utils.IntBundle;
import com.zensarel.game.zombieage3.utils.NotificationCenter;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.ServerTimeTask;

import balance.RewardCalc;
import config.DebugFlags;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.andengine.util.call.Callback;
import org.json.JSONArray;
import org.json.JSONObject;

public class GameEventManager extends DataGroup {

	public static final int TYPE_PRIMARY = 0;
	public static final int TYPE_SECONDARY = 1;

	/**
	 * True only for the five type codes listed; any other value gives false.
	 */
	public static boolean isEventType(int pType) {
		return pType == 101 || pType == 100
				|| pType == 104
				|| pType == 102
				|| pType == 105;
	}

	/**
	 * Keyed by the integer id column of the event table; stays null until loadEventTable runs.
	 */
	private static Hashtable<Integer, IntBundle> eventDataMap;

	/**
	 * The first line is a tab-separated header row, and its names are mapped to column positions
	 * so later lookups go by name. Rows are skipped when they are empty or when their id cell does
	 * not parse as an int. If two rows share an id, the later row replaces the earlier one in the
	 * map.
	 */
	public static void loadEventTable() {
		eventDataMap = new Hashtable<Integer, IntBundle>();

		final Array<String> events = AssetReader.readLines(RGame.getContext(),
				"events.txt", AssetCipher.getInstance().getKey());
		final int eventCount = events.size;
		IdTable IDS = IdTable.getInstance();

		final Hashtable<String, Integer> indexer = new Hashtable<String, Integer>();
		final String[] headers = events.get(0).split("\t");
		for (int i = 0; i < headers.length; i++) {
			indexer.put(headers[i], i);
		}
		for (int i = 1; i < eventCount; i++) {
			final String row = events.get(i);
			if (row.length() <= 0) {
				continue;
			}
			final String[] cols = row.split("\t");
			if (cols.length <= 0) {
				continue;
			}
			final Integer id = ParseUtils.parseIntOrNull(cols[indexer.get("id")
					.intValue()]);
			if (id == null) {
				continue;
			}
			final int combatId = IDS.lookupId(cols[indexer.get("questId")
					.intValue()]);
			// The requestId cell may hold a number or a name: "12" is taken as 12, and text that
			// does not parse as an int is resolved through IdTable instead.
			Integer secondaryId = ParseUtils
					.parseIntOrNull(cols[indexer.get("requestId").intValue()]);
			if (secondaryId == null) {
				secondaryId = IDS.lookupId(cols[indexer.get("requestId")
						.intValue()]);
			}
			final int[] targetIds = ParseUtils
					.parseScaledIntArray(cols[indexer.get("requestQuantity")
							.intValue()], 1.0f);
			eventDataMap.put(id, IntBundle.create(combatId, secondaryId,
					targetIds));
		}
	}

	private static final int QUEST_COUNT = 5;

	/**
	 * Each slot constant is the child index passed to append for one persisted value; indexes 7 to
	 * 9 are not used by this class.
	 */
	private static final int SLOT_SAVED_EVENT_ID = 0;

	private static final int SLOT_END_TIME = 1;

	private static final int SLOT_QUEST = 2;

	private static final int SLOT_QUEST_FLAGS = 3;

	private static final int SLOT_MISSIONS = 4;

	private static final int SLOT_COUNTDOWN = 5;

	private static final int SLOT_CURRENT_EVENT_ID = 6;

	private static final int SLOT_PLAY_TIME = 10;

	private static final int SLOT_GLOBAL = 11;

	private static final int SLOT_NORMAL_SCORE = 12;

	private static final int SLOT_GLOBAL_REWARD = 13;
	
	private static final int SLOT_RANK_TYPE = 14;

	private static final int SLOT_EVENT_SCORE = 15;

	/**
	 * Holds the mission id of the running event (set from missionId in startEvent), which
	 * fetchEvent and readFromStore use to resume it.
	 */
	private SecureInt savedEventId = append(new SecureInt(
			SLOT_SAVED_EVENT_ID));

	private SecureLong savedEndTime = append(new SecureLong(
			SLOT_END_TIME));

	/**
	 * Snapshot of the current quest's progress, refreshed by save and startEvent and read back by
	 * loadEventData when resuming.
	 */
	private QuestState questSaver = append(new QuestState(
			SLOT_QUEST));

	/**
	 * One flag per objective index; a value above 0 means that objective's reward was already
	 * claimed.
	 */
	private SecureIntGroup questFlags = append(new SecureIntGroup(
			SLOT_QUEST_FLAGS, 0));

	private MissionData missionData = append(new MissionData(
			SLOT_MISSIONS, 5));

	private TimeCounter countDownTask = append(new TimeCounter(SLOT_COUNTDOWN));

	/**
	 * Starts at -1 and is set from the server's event_id in parseServerData.
	 */
	private SecureInt currentEventId;

	private DataGroup globalRewards;

	private SecureInt eventPlayTime;

	/**
	 * Rank thresholds from the server reply; readFromStore makes globalRewards hold at least one
	 * Quest2 per stored rank.
	 */
	private IntListData globalRanks;

	private SecureInt normalScore;
	
	private SecureInt eventScore;
	
	private SecureInt rankType;
	
	/**
	 * Tracks the global rank reward: its counter and progress hold the old rank and old score from
	 * the reward reply, and its start state holds the event id recorded by the countdown listener.
	 */
	private StatefulTask globalReward;

	// cache
	private boolean isFetched;
	/**
	 * Set by onDataLoadedFinished; until then a server reply is only cached in eventJson.
	 */
	private boolean isDataLoaded;
	private String eventJson;
	private Quest currentQuest;
	private EventPostScoreUtil leaderboard;

	// tracker for normal score
	private XorInt localScoreTracker = new XorInt();

	// tracker for server score
	private XorInt serverScoreTracker = new XorInt();

	private FetchTask fetchEventCallback;
	private FetchTask rewardCallback;

	/**
	 * Every child, including the nested global group, must be appended here in a fixed order with
	 * fixed slot numbers so that save and readFromStore line up.
	 */
	public GameEventManager(int slot, String url, String rewardUrl,
			String leaderboardUrl, String leaderboardId) {
		super(slot);

		// Requests children 0 to 4 of questFlags up front, matching the five objective indexes
		// that setValueAt and getTypedChild later address.
		for (int i = 0; i < 5; i++) {
			questFlags.getChild(i);
		}

		currentEventId = append(new SecureInt(SLOT_CURRENT_EVENT_ID, -1));
		eventPlayTime = append(new SecureInt(SLOT_PLAY_TIME));

		// ranks and rewards of the global leaderboard share one group
		DataGroup globalGroup = append(new DataGroup(SLOT_GLOBAL));
		globalRanks = globalGroup.append(new IntListData(0));
		globalRewards = globalGroup.append(new DataGroup(1));

		normalScore = append(new SecureInt(SLOT_NORMAL_SCORE));
		globalReward = append(new StatefulTask(SLOT_GLOBAL_REWARD));
		rankType = append(new SecureInt(SLOT_RANK_TYPE));
		eventScore = append(new SecureInt(SLOT_EVENT_SCORE));

		isFetched = false;
		isDataLoaded = false;
		eventJson = null;

		leaderboard = new EventPostScoreUtil(GameEventManager.this,
				leaderboardUrl, leaderboardId);

		fetchEventCallback = FetchTask.create(new Callback<String>() {
			@Override
			public void onCallback(final String pResult) {
				// The reply is only parsed once saved data is loaded (isDataLoaded); otherwise
				// onDataLoadedFinished parses it later, so a reply that arrives early is not
				// lost.
				eventJson = pResult;
				Logger.info("GameEvent::fetchEvent() - json = ", pResult);
				if (isDataLoaded) {
					parseServerData();
				}
			};
		}, url).setCheatCheck(true);

		// Reply to the global reward query. Only code "0" is acted on. claimed 1 records the old
		// rank, score and rewards, and claimed 2 marks the task done; other values leave it
		// unchanged. Parse errors are swallowed.
		rewardCallback = FetchTask.create(new Callback<String>() {
			@Override
			public void onCallback(final String pResult) {
				if (pResult != null) {
					try {
						JSONObject eventData = new JSONObject(pResult);
						if (HttpPostTask.isSameText(
								eventData.getString("code"),
								"0")) {
							final JSONObject result = eventData
									.getJSONObject("result");
							final int claimed = result.getInt("claimed");
							switch (claimed) {
							case 1:
								globalReward.setCounter(result
										.getInt("oldRank"));
								globalReward.setProgress(result
										.getInt("oldScore"));

								parseRewards(globalReward.getQuest(),
										result.getJSONArray("oldRewards"));

								// If the server listed no reward with a positive quantity, the
								// task is marked running so claimEventReward shows nothing, and
								// the server is asked again.
								if (!globalReward.getQuest().hasRewards()) {
									globalReward.markRunning();
									globalReward.flush();
									checkEventReward();
								}
								break;
							case 2:
								globalReward.markDone();
								break;
							}
						}
					} catch (Exception e) {
						if (DebugFlags.isEnabled()) {
							e.printStackTrace();
						}
					}
				}
			}
		}, rewardUrl).setCheatCheck(true);

		countDownTask
				.setListener(new TimeCounter.CounterListener() {

					@Override
					public void onCounterFinished(TimeCounter item, long count) {
						// Each countdown tick records the current event id as the reward start
						// state, which checkEventReward and canRestartEvent then compare against.
						globalReward.setStartState(currentEventId.getValue());
					}
				});
	};

	private boolean isCountDownRunning() {
		return countDownTask.isRunning();
	}

	/**
	 * With updateData the mission's bundle is applied to missionData, falling back to the bundle
	 * stored under id 0 when the mission is absent. A quest is then built from that data. Its
	 * target is objective value 4, the fifth and last of the five objective values. Saved progress
	 * is loaded only when resuming (updateData false), so a new event starts from a fresh quest.
	 */
	private void loadEventData(int missionId, boolean updateData) {
		if (updateData) {
			IntBundle bundle = eventDataMap.get(missionId);
			if (bundle != null) {
				missionData.applyUpdate(bundle);
			} else {
				missionData.applyUpdate(eventDataMap.get(0));
			}
		}
		if (getQuests() != null) {
			Logger.info("GameEventManager::loadEventData() createQuest",
					getQuests().getAmmoCount(), getQuests().getCoinCount());
			Quest quest = QuestParser.createQuest(getQuests().getAmmoCount(),
					getQuests().getCoinCount());
			currentQuest = quest;
			if (quest != null) {
				// Quest id 44 gets score mode 0 and every other quest gets 1; the same id
				// elsewhere picks quest progress as the posted score.
				quest.setScoreMode(quest.getId() == 44 ? 0 : 1);
				currentQuest.setTarget(getQuestTarget(4));
				Quest loadedQuest = currentQuest;
				if (loadedQuest == null) {
					Logger.info("GameEventManager::loadEventData() nullQuest");
					return;
				}
				if (!updateData) {
					loadedQuest.loadState(questSaver);
				}
				Logger.info("GameEventManager::loadEventData() mQuest",
						currentQuest.getProgress(), currentQuest.getTarget());
			}
		}
	}

	public int getServerScore() {
		return serverScoreTracker.getValue();
	}

	@Override
	protected void onInit() {
		super.onInit();
		// Registers the countdown with the timed entity manager so it ticks once this group is
		// initialised.
		TimedEntityManager.getInstance().addEntityChecked(countDownTask, true);
	}

	public boolean isLeaderboardReady() {
		return leaderboard.isEnabled();
	}

	public boolean isQuestRewardClaimed(int pIndex) {
		return questFlags.getTypedChild(pIndex, SecureInt.class).getValue() > 0;
	}

	@Override
	public void save() {
		if (currentQuest != null) {
			questSaver.updateFrom(currentQuest);
		}
		if (currentQuest != null) {
			Logger.info("GameEventManager::save() mQuest",
					currentQuest.getProgress(), currentQuest.getTarget());
		}
		Logger.info("GameEventManager::save() mQuestData",
				questSaver.getProgress(), questSaver.isFinished());

		super.save();
	}

	/**
	 * Delegates to MissionData.isReached with the quest's progress and the objective index; gives
	 * false while no quest or mission data exists.
	 */
	public boolean isQuestCompleted(int pIndex) {
		if (currentQuest != null && getQuests() != null) {
			return getQuests().isReached(currentQuest.getProgress(), pIndex);
		} else {
			return false;
		}
	}

	/**
	 * Marks saved data as loaded and parses any reply that arrived earlier; parseServerData itself
	 * ignores a null or already accepted payload.
	 */
	public void onDataLoadedFinished() {
		Logger.info("GameEventManager::onDataLoadedFinished() mDataFetchedFromServer",
				eventJson, "mFetched", isFetched);
		isDataLoaded = true;
		parseServerData();
	}

	/**
	 * Gives true when there is no quest. Gives false while server time is unknown (0 or less).
	 * With a saved end time, it also gives false if the clock is before that time, or if less than
	 * 86400000 ms (one day) has passed while the countdown still runs or the global reward is not
	 * in the state of the current event. For example, with the end at T and now T+3h with a
	 * mismatched state, the result is false; at T+25h it is true.
	 */
	public boolean canRestartEvent() {
		if (currentQuest == null) {
			return true;
		}
		final long lastEventEndTime = savedEndTime.getValue();
		final long curServerTime = GameData.getInstance().getServerTime();
		if (curServerTime <= 0) {
			return false;
		} else if (lastEventEndTime > 0) {
			final long d1 = curServerTime - lastEventEndTime;
			// less than one day since the last event ended
			if (d1 < 0
					|| (d1 < 86400000L && (isCountDownRunning() || !globalReward
							.isInState(getCurrentEventId())))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The callback gets null whenever nothing is posted (countdown stopped or score 0 or less), so
	 * callers such as fetchLeaderboard continue either way. The score is quest progress for quest
	 * id 44, otherwise normalScore when rankType is 0 and eventScore for any other rankType. The
	 * meta string is "shareUrl;counter".
	 */
	public void postEventScore(final Callback<Void> callback,
			boolean useLastPost) {
		Logger.info("GameEventManager::postEventScore() hasEventRunning()",
				isCountDownRunning(),
				"postScoreCallback != null", callback != null);

		// only post score while event is running!
		if (!isCountDownRunning()) {
			if (callback != null) {
				callback.onCallback(null);
			}
			return;
		}

		final boolean isUseQuestProgress = isUsingQuestScore();

		int score = isUseQuestProgress ? currentQuest.getProgress()
				: rankType.getValue() == 0 ? normalScore.getValue() : eventScore.getValue();
		Logger.info("GameEventManager::postEventScore() score",
				score,
				"isUseQuestProgress " + isUseQuestProgress);
		if (score > 0) {
			final String meta = TextUtils.format("%s;%d", GameData
					.getInstance().buildShareUrl(), GameData.getInstance()
					.getCounter());
			leaderboard.postEventScore(getCurrentEventId(), score,
					eventPlayTime.getValue(), callback, useLastPost, meta);
		} else if (callback != null) {
			callback.onCallback(null);
		}
	}

	/**
	 * Counts one more play and zeroes the local tracker. The server tracker is seeded with quest
	 * progress for quest id 44, with eventScore when rankType is 1, and with -1 otherwise.
	 */
	protected void resetEventProgress() {
		eventPlayTime.add(1);
		eventPlayTime.flush();

		localScoreTracker.withValue(0);
		serverScoreTracker.withValue(isUsingQuestScore() ? currentQuest.getProgress() : (rankType.getValue() == 1 ? eventScore.getValue() : -1));
	}

	/**
	 * The server's values are adopted only when they beat the current score, and the play time is
	 * overwritten along with them. For example, with rankType 0, a normalScore of 120 and a server
	 * score of 150, normalScore becomes 150 and the play time is taken; a server score of 100
	 * changes nothing.
	 */
	public void updateServerScoreInfo(int score, int playTime) {
		int currentScore = getCurrentScore();

		Logger.info("GameEventManager::updateServerScoreInfo()"
				+ "#0" + " currentScore",
				currentScore,
				"serverScore",
				score,
				"serverPlayTime",
				playTime);

		if (currentScore < score) {
			if (isUsingQuestScore()) {
				if (currentQuest.getProgress() < score) {
					currentQuest.setProgress(score);					
				}
			} else if (rankType.getValue() == 0) {
				if (normalScore.getValue() < score) {
					normalScore.setValue(score);
				}
			} else if (eventScore.getValue() < score) {
				eventScore.setValue(score);
			}

			eventPlayTime.setValue(playTime);

			flush();
		}

		Logger.info("GameEventManager::updateServerScoreInfo()"
				+ "#1" + " currentScore",
				getCurrentScore(),
				"mEventPlayTime",
				eventPlayTime.getValue());
	}

	private boolean isUsingQuestScore() {
		return currentQuest != null && currentQuest.getId() == 44;
	}

	/**
	 * Differs from getCurrentScore: quest id 44 reports GameData's current level, rankType 1
	 * reports the local tracker, and any other rankType reports normalScore.
	 */
	public int getCurrentScoreValue() {
		final boolean isUseQuestProgress = currentQuest != null && currentQuest.getId() == 44; 
		return isUseQuestProgress ? GameData.getInstance()
				.getCurrentLevel() : rankType.getValue() == 1 ? localScoreTracker.getValue() : normalScore.getValue();
	}

	private int getCurrentScore() {
		return isUsingQuestScore() ? currentQuest.getProgress()
				: (rankType.getValue() == 0 ? normalScore : eventScore).getValue();
	}

	/**
	 * isFetched is set as soon as a non-null payload exists, before parsing, so a payload with a
	 * failing code or bad JSON is not parsed again in this load. An end_time of 0 or less means
	 * there is no event, and the method returns before touching ranks or rewards.
	 */
	private void parseServerData() {
		// A single parse per load2(): once a payload has been accepted, further fetch callbacks
		// and onDataLoadedFinished calls do nothing.
		if (isFetched) {
			return;
		}
		if (eventJson != null) {
			isFetched = true;
		}
		try {
			JSONObject eventData = new JSONObject(eventJson);
			if (!HttpPostTask.isSuccessCode(eventData.getString("code"))) {
				return;
			}
			JSONObject data = eventData.getJSONObject("result");
			final int eventId = data.getInt("event_id");
			final long endTime = ServerTimeTask.parseTime(data
					.getString("end_time"));
			final int missionId = data.getInt("mission_id");
			Logger.info("GameEventManager::parserDataFromServer() eventId",
					eventId, "missionId", missionId,
					"mCurrentGlobalRank", getGlobalRank());

			final boolean isNewEvent = endTime > 0;

			if (!isNewEvent) {
				return;
			}

			final JSONArray eventRewardsData = data.getJSONArray("rewards");

			// Ranks are refilled from the reply and existing reward slots are cleared and reused;
			// reward entries beyond the current child count become new Quest2 children, each
			// holding five zero values.
			globalRanks.clear();
			for (int i = 0, n = globalRewards.childCount(); i < n; i++) {
				globalRewards.getTypedChild(i, Quest2.class).clearRewards();
			}

			final JSONArray ranks = data.getJSONArray("ranks");
			for (int i = 0; i < ranks.length(); i++) {
				globalRanks.add(ranks.getInt(i));
			}

			for (int i = 0, n = eventRewardsData.length(); i < n; i++) {
				Quest2 event;
				if (i < globalRewards.childCount()) {
					event = globalRewards.getTypedChild(i, Quest2.class);
				} else {
					event = new Quest2(globalRewards.childCount());
					for (int k = 0; k < 5; k++) {
						event.addValue(0);
					}
					event = globalRewards.append(event);
				}

				final JSONArray rewardData = eventRewardsData
						.getJSONArray(i);
				parseRewards(event, rewardData);
			}
			Logger.info("GameEventManager::parserDataFromServer() mGlobalReward",
					globalRewards.childCount());

			currentEventId.setValue(eventId);
			rankType.setValue(data.getInt("rank_type"));
			final long currentTime = GameData.getInstance().getServerTime();

			isFetched = true;

			// Without a known server time the event and rank type stay stored, but no countdown
			// starts.
			if (currentTime <= 0) {
				return;
			}

			// Remaining time is endTime minus server time. For example, an end of 1,000,000,000 ms
			// and a current time of 999,400,000 ms leave 600,000 ms, which startEvent turns into
			// 600 s.
			startEvent(missionId, endTime - currentTime, endTime,
					true);
		} catch (final Exception e) {
			if (DebugFlags.isEnabled()) {
				e.printStackTrace();
			}
			canRestartEvent();
		}
	}

	/**
	 * Entries with a quantity of 0 or less are skipped without using an index. Already allocated
	 * reward slots are overwritten first, and further rewards are appended. For example, with one
	 * slot and quantities 0, 5 and 2, slot 0 takes the 5 entry and the 2 entry is appended at
	 * index 1. An exception keeps the rewards parsed before it.
	 */
	private void parseRewards(final Quest2 pQuest, final JSONArray pRewards) {
		pQuest.clearRewards();

		final int allocCount = pQuest.getRewardCount();
		final int rCount = pRewards.length();
		if (rCount <= 0) {
			return;
		}

		int rewardIndex = 0;
		try {
			for (int i = 0; i < rCount; i++) {
				final JSONObject rData = pRewards.getJSONObject(i);
				final int rewardType = rData.getInt("type");
				final int rewardCount = rData.getInt("quantity");

				if (rewardCount <= 0) {
					continue;
				}

				final int rewardId = rData.getInt("id");

				if (rewardIndex < allocCount) {
					pQuest.getReward(rewardIndex).setGoal(rewardType, rewardId,
							rewardCount);
				} else {
					pQuest.addReward(Quest3.ofReward(rewardIndex,
							rewardType, rewardId, rewardCount));
				}

				rewardIndex++;
			}
		} catch (Exception e) {
			if (DebugFlags.isEnabled()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Tried in order: resume a countdown that still has time, reuse a cached reply (parsed only
	 * once data is loaded), or send a request. The formatted date is used only for logging.
	 */
	public void fetchEvent() {
		if (isFetched) {
			return;
		}

		final long lastEventEndTime = savedEndTime.getValue();
		final long remainTime = countDownTask.getRemainingMillis();
		Logger.info("GameEventManager::fetchEvent() lastEventEndTime",
				lastEventEndTime, "remainTime", remainTime);
		final SimpleDateFormat formatter = new SimpleDateFormat(
				"dd/MM/yyyy hh-mm-ss");
		final Date date = new Date(lastEventEndTime);
		Logger.info("GameEventManager::fetchEvent() lastEventEndTime",
				formatter.format(date), "remainTime", remainTime);

		if (remainTime > 0) {
			Logger.info("GameEventManager::fetchEvent() loadOldEvent mCountDownTask.isRunning()",
					countDownTask.isRunning());
			startEvent(savedEventId.getValue(), remainTime,
					lastEventEndTime, false);
			return;
		}

		if (eventJson != null) {
			if (isDataLoaded) {
				parseServerData();
			}
			return;
		}

		fetchEventCallback.send(null);
	}

	/**
	 * Returns early when the mission is not in the event table or when either time is 0 or less.
	 * isFetched is set before the remaining checks, so a later stop leaves no further fetch in
	 * this load.
	 */
	private void startEvent(int missionId, long timeRemain,
			long lastEventEndTime, boolean updateData) {
		boolean isEventExistInData = eventDataMap
				.get(missionId) != null;
		Logger.info("GameEventManager::startEvent() isEventExistInData",
				isEventExistInData, "missionId", missionId, "endTime",
				lastEventEndTime, "newQuest", updateData,
				"millisDuration", timeRemain);
		if (!isEventExistInData) {
			canRestartEvent();
			return;
		}

		if (lastEventEndTime <= 0 || timeRemain <= 0) {
			return;
		}

		isFetched = true;

		Logger.info("GameEventManager::startEvent() missionId", missionId,
				"endTime", lastEventEndTime, "newQuest", updateData);

		// A new event stores the server's end time; a resumed one takes its end time from saved
		// data instead.
		if (updateData) {
			savedEndTime.setValue(lastEventEndTime);
		} else {
			lastEventEndTime = savedEndTime.getValue();
		}

		// Truncates to whole seconds: 1,500 ms gives 1 s, while 999 ms gives 0 and the event does
		// not start.
		final long remainSeconds = (long) (timeRemain / 1000.0F);

		Logger.info("GameEventManager::startEvent() remainSeconds",
				remainSeconds);

		if (remainSeconds <= 0) {
			canRestartEvent();
			return;
		}

		loadEventData(missionId, updateData);

		// event data not found
		if (getQuests() == null || currentQuest == null) {
			return;
		}

		final TimedEntityManager timeManager = TimedEntityManager.getInstance();

		// Only a new event restarts the counter; a resumed counter continues from its restored
		// state.
		if (updateData) {
			countDownTask.start(remainSeconds, GameData.getInstance()
					.getServerTime(), TimedEntityManager.elapsedRealtime());
		}

		timeManager.addEntityChecked(countDownTask, true);

		// A new event snapshots the quest and clears claim flags, play time and both scores before
		// flushing. It then resets the leaderboard and schedules an end notification after the
		// remaining milliseconds. A resumed event fetches the leaderboard instead.
		if (updateData) {
			savedEventId.setValue(missionId);
			savedEndTime.setValue(lastEventEndTime);
			questSaver.updateFrom(currentQuest);

			for (int i = 0; i < 5; i++) {
				questFlags.setValueAt(i, 0);
			}

			eventPlayTime.setValue(0);
			normalScore.setValue(0);
			eventScore.setValue(0);
			flush();

			leaderboard.reset();

			NotificationCenter.addEventEndNotification(timeRemain);

			localScoreTracker.withValue(0);

		} else {
			fetchLeaderboard(false);
		}

		leaderboard.setEntryLimit(rankType.getValue());
		// Posting to the leaderboard is enabled only for quest id 44, and its entry limit comes
		// from rankType.
		leaderboard.setEnabled(currentQuest.getId() == 44);
	}

	/**
	 * Posts the current score first and fetches the leaderboard in the callback, which
	 * postEventScore always invokes when a callback is given. autoSign is also passed as
	 * useLastPost, and isSignIn is only logged.
	 */
	public EventPostScoreUtil fetchLeaderboard(final boolean autoSign) {
		boolean isSignIn = ((MainActivity) RGame.getContext()).isSignedIn();
		Logger.info("GameEventManager::fetchLeaderboard() mCurrentEventId.getValue()",
				currentEventId.getValue(), "autoSignIn", autoSign,
				"isSignIn", isSignIn);
		postEventScore(new Callback<Void>() {

			@Override
			public void onCallback(final Void pResult) {
				Logger.info("GameEventManager::fetchLeaderboard() postScoreCallback",
						currentEventId.getValue(), autoSign);
				leaderboard.fetchLeaderboard(
						currentEventId.getValue(), autoSign);
			}
		}, autoSign);

		return leaderboard;
	}

	public TimeCounter getCountDownTask() {
		return countDownTask;
	}

	public IntListData getGlobalRanks() {
		return globalRanks;
	}

	public DataGroup getGlobalRewards() {
		return globalRewards;
	}

	public MissionData getQuests() {
		return missionData;
	}

	public long getGlobalRank() {
		return leaderboard.getRank();
	}

	public int getCurrentEventId() {
		return currentEventId.getValue();
	}

	/**
	 * Scans objectives from the highest index down and returns a 1-based count: if objective 2 is
	 * the highest reached, the result is 3. It gives 0 when none is reached.
	 */
	public int getLastCompletedQuest() {
		final MissionData event = getQuests();
		if (event != null) {
			final int count = event.getValueCount();
			for (int i = count - 1; i >= 0; i--) {
				if (isQuestCompleted(i)) {
					return (i + 1);
				}
			}
		}

		return 0;
	}

	/**
	 * Counts objectives that are reached but whose reward is not yet claimed.
	 */
	public int getUncompletedQuestCount() {
		final MissionData event = getQuests();
		if (event != null) {
			final int valueCount = event.getValueCount();
			int count = 0;
			for (int i = 0; i < valueCount; i++) {
				if (isQuestCompleted(i) && !isQuestRewardClaimed(i)) {
					count++;
				}
			}
			return count;
		}

		return 0;
	}

	public int getQuestTarget(int pIndex) {
		return currentQuest != null && getQuests() != null ? getQuests()
				.getValue(pIndex) : 0;
	}

	public Quest getCurrentQuest() {
		return currentQuest;
	}

	@Override
	public void readFromStore() {
		Logger.info("GameEventManager::load()");
		isFetched = false;
		super.readFromStore();
		Logger.info("GameEventManager::load() lastEventEndTime",
				savedEndTime.getValue(), "remainTime",
				countDownTask.getRemainingMillis());
		final int rankCount = globalRanks.size();
		for (int i = globalRewards.childCount(); i < rankCount; i++) {
			Quest2 reward = new Quest2(i);
			for (int k = 0; k < 5; k++) {
				reward.addValue(0);
			}
			globalRewards.append(reward);
		}
		globalRewards.readFromStore();
		loadEventData(savedEventId.getValue(), false);
	}

	/**
	 * Every ZombieQuest report adds 1 to normalScore and the local tracker, whatever pProgress is,
	 * and eventScore keeps the highest local tracker value. Event quest progress counts only while
	 * the countdown runs and the quest's class matches. A quest that is already finished still
	 * gains progress but yields false.
	 */
	public <T extends Quest> boolean onQuestProgress(Class<T> pQuestSource,
			int pProgress) {
		
		if (pQuestSource == ZombieQuest.class) {
			normalScore.add(1);
			
			localScoreTracker.addAndStore(1);
			if (localScoreTracker.getValue() > eventScore.getValue()) {
				eventScore.setValue(localScoreTracker.getValue());
			}
		}
		
		if (!isCountDownRunning()) {
			return false;
		}

		if (currentQuest != null && currentQuest.getClass() == pQuestSource) {
			if (currentQuest.isFinished()) {
				currentQuest.addProgress(pProgress);
				return false;
			} else {
				return currentQuest.addProgress(pProgress);
			}
		}
		return false;
	}

	/**
	 * The claim flag is stored and flushed before the rewards are applied.
	 */
	public Quest2 claimQuestReward(int pIndex) {
		questFlags.setValueAt(pIndex, 1);
		questFlags.flush();
		Quest2 quest = getQuests().getObjective(pIndex);
		GameData.getInstance().applyQuestRewards(quest.getRewards(), true);
		return quest;
	}

	/**
	 * Claims and shows only the first reached, unclaimed objective per call; the number shown is
	 * the 1-based objective index.
	 */
	public void showNextQuestReward(final BaseScene from) {
		final MissionData event = getQuests();

		if (event == null) {
			return;
		}

		final int count = event.getValueCount();
		for (int i = 0; i < count; i++) {
			if (isQuestCompleted(i) && !isQuestRewardClaimed(i)) {

				Quest2 quest = claimQuestReward(i);

				final int eventId = getCurrentEventId();
				final int eventTurn = i + 1;

				EventTracking.onEventReward(eventId, eventTurn);

				SceneManager
						.getSceneByClass(QuestRewardScene.class)
						.showQuest(
								quest,
								RES.event_progress_reward,
								TextUtils.format(
										RES.event_target_complete,
										TimeUtils.formatWithCommas(eventTurn),
										getCurrentQuest()
												.getId() == 44 ? getCurrentQuest()
												.getTargetText(
														getQuestTarget(i))
												: getCurrentQuest()
														.getTargetText(
																getQuestTarget(i))))
						.showChildScene(from);

				break;
			}
		}
	}

	/**
	 * The local globalReward is the task's Quest2, while this.globalReward is the task itself.
	 * force only gets past the first check: with no rewards, the method just re-queries the
	 * server. Rewards are shown and applied only while the task is idle, after it is marked
	 * running and flushed.
	 */
	public void claimEventReward(final BaseScene from, boolean force) {

		final Quest2 globalReward = this.globalReward.getQuest();

		final boolean check = globalReward.hasRewards() || force;
		Logger.info("GameEventManager::postEventScore() checkEventReward() check",
				check);
		if (!check) {
			return;
		}

		if (globalReward.hasRewards()) {

			if (this.globalReward.isIdle()) {
				this.globalReward.markRunning();
				this.globalReward.flush();

				RewardCalc.scaleMissionRewards(globalReward);
				GameData.getInstance().applyRewardList(globalReward.getRewards());

				SceneManager
						.getSceneByClass(QuestRewardScene.class)
						.showQuest(
								globalReward,
								RES.event_complete_header,
								TextUtils.format(RES.event_complete_message,
										TimeUtils.formatWithCommas(this.globalReward
												.getCounter()), this.globalReward
												.getProgress())).showChildScene(
								from);
			}

			globalReward.clearRewards();
			checkEventReward();

		} else {
			checkEventReward();
		}
	}

	/**
	 * Queries only when the task can start and the stored event is not still running; a start
	 * state equal to the current event id while the countdown runs means that event has not ended.
	 * The request joins the account string with the task's start state and current state.
	 */
	public void checkEventReward() {
		boolean willCheck = this.globalReward.canStart()
				&& !(this.globalReward
						.getStartStateValue() == getCurrentEventId() && isCountDownRunning());

		Logger.info("GameEventManager::checkEventReward() willCheck",
				willCheck,
				"mEventGlobalReward.isNeedCheck()", this.globalReward
						.canStart());

		if (willCheck) {
			GameData.getInstance().getSaveSlot()
					.requestAccount(new Callback<String>() {

						@Override
						public void onCallback(String pResult) {
							if (pResult != null) {
								int eventMonth = globalReward
										.getStartStateValue();
								int eventWeek = globalReward.getCurrentState();
								rewardCallback.send(HttpPostTask.join(pResult,
										eventMonth, eventWeek));
							}
						}
					}, false);
		}
	}

}
