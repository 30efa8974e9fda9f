/*
 * Keeps the one shared mission map: three mission points that each step through a grid of quest
 * indexes, plus the chapters of quests that WorldParser loads into it. A point's slot, column and
 * step pick a quest index from STEP_TABLE. winCurrentMission moves the selected point forward and
 * gives it a new map type. save packs all three points into one comma-separated string, and
 * readFromStore rebuilds them from that string or, on first run, creates them. create must run
 * before getInstance returns anything but null, and missionPoints are filled only by
 * readFromStore, so save, getMaxScore and winCurrentMission expect it to have run.
 */
package com.zensarel.game.zombieage3.data;

import android.util.SparseArray;

import balance.RewardCalc;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.fw.data.fun.StringData;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.TimedEntityManager;
import com.zensarel.game.zombieage3.dataparse.WorldParser;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.map.MapInfo;
import com.zensarel.game.zombieage3.utils.TimeCounter;

public class MissionWorld extends DataGroup {
	public static final int TYPE_MAIN = 0;
	public static final int TYPE_BONUS = 1;
	public static final int TYPE_DAILY = 2;
	public static final int TYPE_EVENT = 3;

	private int currentIndex;
	private int currentSub;
	private Mission defaultMission;
	private int selectedMission;

	private SparseArray<QuestGroup> chapters;
	private DataGroup chapterList;

	private StringData saveStorage;
	private SecureInt bonusCounter;
	private SecureInt specialCounter;

	private static final int SLOT_0 = 0;
	private static final int SLOT_1 = 1;
	private static final int SLOT_2 = 2;
	private static final int SLOT_3 = 3;

	private static final int SLOT_START = 0;
	/**
	 * Width of one row or step block in quest indexes; getScore and getTargetScore multiply row or
	 * step by it, then add the STEP_TABLE offset.
	 */
	public static final int STEP_SIZE = 20;
	public static final int LAST_STEP = 30;

	/**
	 * One row per slot, holding offsets inside a 20-wide block; each slot takes every third
	 * offset. Slots 0 and 1 have seven columns and slot 2 has six, so a valid column is below the
	 * length of its slot's row.
	 */
	private static int[][] STEP_TABLE = { { 0, 3, 6, 9, 12, 15, 18 },
			{ 1, 4, 7, 10, 13, 16, 19 }, { 2, 5, 8, 11, 14, 17 } };

	/**
	 * Exactly three entries, indexed by selectedMission; the save format and every loop here
	 * assume that count.
	 */
	private MissionPoint[] missionPoints;
	private static MissionWorld instance;

	/**
	 * The TYPE_ constants double as child ids. The three stored children must be appended before
	 * any load, and the parser runs last so it can call addChapter on a built object.
	 */
	private MissionWorld(int id) {
		super(id);
		chapters = new SparseArray<QuestGroup>();
		chapterList = append(new DataGroup(TYPE_MAIN));

		saveStorage = append(new StringData(TYPE_BONUS));
		bonusCounter = append(new SecureInt(TYPE_DAILY, -1));
		// The bike-racing price counter sits inside its own child group with id 3, and is itself
		// child 0 of that group.
		specialCounter = append(new DataGroup(TYPE_EVENT))
				.append(new SecureInt(TYPE_MAIN, -1));

		missionPoints = new MissionPoint[3];

		MapInfo.load(RGame.getContext());
		new WorldParser().load(this);
	}

	public static MissionWorld getInstance() {
		return instance;
	}

	private int getAmountFor(Mission mission) {
		return getPrice(mission, false);
	}

	public static MissionWorld create(int pId) {
		return instance = new MissionWorld(pId);
	}

	@Override
	public void save() {
		// Each point becomes six fields, column,row,step,slot,mapType,locked, and the point groups
		// are joined by commas. completed is not written.
		String pSave1 = "";
		try {
			for (int i = 0; i < 3; i++) {
				MissionPoint point = missionPoints[i];
				pSave1 += point.column + "," + point.row + "," + point.step
						+ "," + point.slot + "," + point.mapType + ","
						+ (point.locked ? 1 : 0) + (i < 2 ? "," : "");
			}
			Logger.error("World::save() " + " = mListMissionCurrentString",
					pSave1);
			saveStorage.setValue(pSave1);
		} catch (NullPointerException e) {
			Logger.error("World::save() e = " + e.toString());
		}
		super.save();
	}

	public void addChapter(QuestGroup pChapter) {
		chapters.put(pChapter.getGroupId(), pChapter);
		chapterList.append(pChapter);
	}

	/**
	 * Type 10 missions use bonusCounter and bike-racing missions use specialCounter; both start at
	 * -1, so the first call rolls a value from RewardCalc and saves it. Later calls return the
	 * stored roll until force is true. Every other mission returns its own goal.
	 */
	public int getPrice(Mission mission, boolean force) {
		SecureInt counter = null;
		if (mission.getType() == 10) {
			counter = bonusCounter;
		} else if (Mission.isBikeRacing(mission.getType())) {
			counter = specialCounter;
		}

		if (counter != null) {
			if (counter.getValue() <= 0 || force) {
				counter.setValue(RewardCalc.randomTierCount());
				counter.save();
			}
			return counter.getValue();
		}
		return mission.getGoal();
	}

	public QuestGroup getChapter(int pType) {
		return chapters.get(pType);
	}

	public QuestGroup getCurrentChapter() {
		return chapters.get(currentIndex);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public int getMaxScore() {
		int max = 0;
		for (MissionPoint point : missionPoints) {
			if (point != null) {
				if (point.getScore() > max) {
					max = point.getScore();
				}
			}
		}
		return max;
	}

	public MissionPoint[] getMissionPoints() {
		return missionPoints;
	}

	public Mission getBonusMission() {
		QuestGroup chapter = getChapter(TYPE_EVENT);
		Mission bonus = chapter.getQuest(0);
		bonus.setGoal(getAmountFor(bonus));
		return bonus;
	}

	public Mission getMissionAt(int index) {
		return chapters.get(0).getQuest(index);
	}

	public TimeCounter getTimeReward(Mission mission) {
		if (mission == null) {
			return null;
		}
		if (mission == getFirstMission()) {
			return GameData.getInstance().getPlayerProfile().getOptions().getFirstMissionTimer();
		}
		return null;
	}

	public Mission getCurrentMission() {
		// Until hasUnlockedA holds, the mission given to setCurrentMission is returned in place of
		// the chapter selection.
		if (GameData.getInstance().hasUnlockedA()) {
			return chapters.get(currentIndex)
					.getQuest(currentSub);
		}
		return defaultMission;
	}

	/**
	 * Counts quests across chapters looked up by keys 0 to size-1, and matches only inside the
	 * chapter whose group id equals the mission's stars. With chapters of 5 and 3 quests, the
	 * third quest of chapter 1 gives 5 + 2 = 7.
	 */
	public int getMissionIndex(Mission mission) {
		int slot = mission.getStars();
		int index = 0;
		int keSize = chapters.size();
		for (int i = 0; i < keSize; i++) {
			QuestGroup chapter = chapters.get(i);
			for (int j = 0; j < chapter.getQuestCount(); j++) {
				if (chapter.getGroupId() == slot) {
					if (chapter.getQuest(j).getId() == mission.getId()) {
						return index;
					}
				}
				index++;
			}

		}
		// A mission that is not found gives the total quest count.
		return index;
	}

	public int getSelectedMission() {
		return selectedMission;
	}

	/**
	 * Each call also runs getPrice, which can roll a new counter, so the comparisons in
	 * getMissionTime and getTimeReward go through this too.
	 */
	public Mission getFirstMission() {
		Mission mission = getChapter(TYPE_BONUS).getQuest(0);
		mission.setGoal(getAmountFor(mission));
		return mission;
	}

	/**
	 * The first mission returns GameData's first-mission level. The bonus mission returns the
	 * lowest item rank while no bike is active. Everything else returns 0.
	 */
	public int getMissionTime(Mission mission) {
		if (mission == null)
			return 0;
		if (mission == getFirstMission()) {
			return GameData.getFirstMissionLevel();
		}
		if (mission == getBonusMission()) {
			if (GameData.getInstance().getItemCollection().getActiveBike() == null) {
				return GameData.getInstance().getItemCollection().getLowestRank();
			}
		}
		return 0;
	}

	/**
	 * Only the first mission pays, and only when the player's level reaches getMissionTime; the
	 * payout is the first-mission timer's remaining milliseconds.
	 */
	public long getMissionReward(Mission mission) {
		int level = getMissionTime(mission);
		if (mission == null || mission != getFirstMission()
				|| GameData.getInstance().getLevel() < level) {
			return 0;
		}

		return GameData.getInstance().getPlayerProfile().getOptions().getFirstMissionTimer().getRemainingMillis();
	}

	/**
	 * Sums chapters under keys 0 to size-1, as getMissionIndex does.
	 */
	public int getTotalCount() {
		int count = 0;
		int keSize = chapters.size();
		for (int i = 0; i < keSize; i++) {
			count += chapters.get(i).getQuestCount();
		}
		return count;
	}

	public QuestGroup selectChapter(int id) {
		currentIndex = id;
		return chapters.get(currentIndex);
	}

	public Mission selectMission(int pType, int pMissionType) {
		currentIndex = pType;
		currentSub = pMissionType;
		Mission mission = chapters.get(currentIndex)
				.getQuest(currentSub);
		return mission;
	}

	public void setSelectedMission(int pId) {
		Logger.info("World::setMissionSelectCurrent() pId = ", pId);
		selectedMission = pId;
	}

	public void setCurrentMission(Mission mission) {
		defaultMission = mission;
		defaultMission.refreshMapInfo();
	}

	/**
	 * If the stage is the first mission, this restarts the first-mission timer and registers it
	 * with the timed entity manager. Then it forces a new price roll for bonus and bike-racing
	 * missions.
	 */
	public void claimReward(ZombieSpawnHandler handler) {
		handler.updateSpawn(0.0F);
		Mission mission = handler.getStage();

		if (mission == null)
			return;

		Mission first = getFirstMission();

		if (mission == first) {
			TimeCounter recorder = GameData.getInstance().getPlayerProfile()
					.getOptions().getFirstMissionTimer();
			recorder.start(10800L, GameData
					.getInstance().getServerTime(), TimedEntityManager
					.elapsedRealtime());

			TimedEntityManager.getInstance().addEntityChecked(recorder, true);
		}

		getPrice(mission, true);

	}

	public void winCurrentMission() {
		Logger.error("World::winCurrentMission() mMissionSelectCurrent = ", selectedMission);
		// Negative selections are not point indexes; they only reset the selection to -1.
		if (selectedMission == -2 || selectedMission == -1
				|| selectedMission == -3 || selectedMission == -4) {
			selectedMission = -1;
			return;
		}
		int pStep = selectedMission;
		MissionPoint pMis = missionPoints[pStep];

		// advance within the current row unless the point is locked or the final step is finished
		if (!pMis.locked
				&& (pMis.step != LAST_STEP - 1 || pMis.column < STEP_TABLE[pMis.slot].length - 1)) {
			// A slot-1 point at column 6, step 2 and row 2 wraps to column 0, row 3 and step 3, so
			// its target becomes 3*20+1 = 61.
			pMis.column++;

			if (pMis.column > STEP_TABLE[pMis.slot].length - 1) {
				pMis.column = 0;
				pMis.row++;
				pMis.step++;
			}
			// The next quest index comes from step, not row.
			Mission pM = chapters.get(0).getQuest(pMis.getTargetScore());

			if (pM == null) {
				Logger.error("World::winCurrentMission() Create == NULL ");
			}
			// The map types of all three points, including this point's old one, go to
			// refreshMapInfo. The id of the map it sets becomes this point's mapType.
			int[] excep = new int[3];
			int counter = 0;
			for (int j = 0; j < 3; j++) {
				excep[counter] = missionPoints[j].mapType;
				counter++;
			}
			pMis.mapType = pM.refreshMapInfo(excep).getId();
		} else {
			// A locked point, or one at column end on step 29, unlocks and drops back to step 24
			// while row keeps rising. For slot 0 the target is then 24*20+0 = 480, so targets
			// cycle through steps 24 to 29 while getScore keeps growing.
			pMis.locked = false;
			pMis.step = LAST_STEP - 6;
			pMis.row += 1;
			pMis.column = 0;

			int[] excep = new int[3];
			int counter = 0;
			for (int j = 0; j < 3; j++) {
				excep[counter] = missionPoints[j].mapType;
				counter++;
			}
			pMis.mapType = chapters.get(0).getQuest(pMis.getTargetScore())
					.refreshMapInfo(excep).getId();
		}
		// The same object is already in the array, so the store below only repeats the reference.
		pMis.completed = true;
		missionPoints[selectedMission] = pMis;
		selectedMission = -1;
	}

	@Override
	public void readFromStore() {
		super.readFromStore();

		String pSave1 = saveStorage.getValue();
		Logger.error("World::load() pSave1 = ", pSave1);

		if (pSave1 != null && pSave1.length() > 0) {
			// The saved string holds 6 fields per point (column, row, step, slot, mapType, locked
			// as 1 or 0), 18 in all, in the order save writes them; a shorter string ends in an
			// array index exception.
			String[] s = pSave1.split(",");

			for (int i = 0; i < 3; i++) {
				missionPoints[i] = new MissionPoint(
						Integer.parseInt(s[i * 6 + 0]),
						Integer.parseInt(s[i * 6 + 1]),
						Integer.parseInt(s[i * 6 + 2]),
						Integer.parseInt(s[i * 6 + 3]),
						Integer.parseInt(s[i * 6 + 4]),
						Integer.parseInt(s[i * 6 + 5]) == 1);

			}
			// update type
			int a = missionPoints.length;
			// Collects the stored map types of all three points to pass to refreshMapInfo.
			int[] excep = new int[a];
			for (int j = 0; j < a; j++) {
				excep[j] = missionPoints[j].mapType;
			}
			for (int i = 0; i < missionPoints.length; i++) {
				MissionPoint point = missionPoints[i];
				if (point != null) {
					Logger.info("World::load() pPoint.TypeMapInfo = ",
							point.mapType, point.mapType == 4);
					// A point saved with map type 4 is given a fresh map from its target quest on
					// load.
					if (point.mapType == 4) {
						Mission temp = chapters.get(0).getQuest(
								point.getTargetScore());
						temp.refreshMapInfo(excep);
						point.mapType = temp.getMapInfo().getId();
						Logger.info("World::load() pPoint.TypeMapInfo = ",
								point.mapType);

					}
				}
			}
		} else {
			// On first run, point i is built with slot i and zero column, row and step, so its
			// target is STEP_TABLE[i][0] = i, which is quest 0, 1 or 2.
			for (int i = 0; i < 3; i++) {
				MissionPoint point = new MissionPoint(0, 0, 0, i, 0);
				// Only points already built go in the list; point 0 gets an empty array.
				int[] excep = new int[i];
				for (int j = 0; j < i; j++) {
					excep[j] = missionPoints[j].mapType;
				}
				Mission temp = chapters.get(0).getQuest(point.getTargetScore());
				Logger.error("World::load() pMission = ", temp);
				temp.refreshMapInfo(excep);
				Logger.error("World::load() pMission.getMapInfo() = ",
						temp.getMapInfo());
				point.mapType = temp.getMapInfo().getId();
				missionPoints[i] = point;
			}
		}
	}

	public static class MissionPoint {
		public int slot;
		public int column;
		public int row;
		public int step;
		public boolean completed;
		public boolean locked;
		public int mapType;

		public MissionPoint(int pColumn, int pRow, int pStep, int pSlot,
				int pTypeMap) {
			this.mapType = pTypeMap;
			this.slot = pSlot;
			this.column = pColumn;
			this.row = pRow;
			this.completed = false;
			this.locked = false;
			this.step = pStep;
		}

		/**
		 * getScore uses row and grows without limit; getTargetScore uses step, which
		 * winCurrentMission resets to 24, so only the latter stays inside the quest range.
		 */
		public int getScore() {
			return row * STEP_SIZE + STEP_TABLE[slot][column];
		}

		public int getTargetScore() {
			return step * STEP_SIZE + STEP_TABLE[slot][column];
		}

		public MissionPoint(int pColumn, int pRow, int pStep, int pSlot,
				int pTypeMap, boolean pLocked) {
			this.mapType = pTypeMap;
			this.slot = pSlot;
			this.column = pColumn;
			this.row = pRow;
			this.completed = false;
			this.locked = pLocked;
			this.step = pStep;
		}

	}

}
