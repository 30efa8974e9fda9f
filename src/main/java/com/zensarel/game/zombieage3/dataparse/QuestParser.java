/*
 * Builds the quest groups from the tab-separated quest table and registers them in the supplied
 * map. createQuest acts as a factory that turns a numeric quest type into the matching Quest
 * subclass. loadQuests finds columns by header name and walks the rows in order, keeping the
 * current group across rows. A row with a "set" value opens a new group with three rewards, and
 * every row's quest is appended to whichever group is current. The maxBackUpSlot value of each
 * group row is collected, and the whole list is passed to GameData.setLevelThresholds after the
 * last row.
 */
package com.zensarel.game.zombieage3.dataparse;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.AssetCipher;
import com.zensarel.game.fw.utils.AssetReader;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.quest.BonusQuest;
import com.zensarel.game.zombieage3.quest.BonusTwoQuest;
import com.zensarel.game.zombieage3.quest.CheckpointQuest;
import com.zensarel.game.zombieage3.quest.CheckpointTwoQuest;
import com.zensarel.game.zombieage3.quest.CoinQuest;
import com.zensarel.game.zombieage3.quest.CollectQuest;
import com.zensarel.game.zombieage3.quest.DailyGoalQuest;
import com.zensarel.game.zombieage3.quest.DistanceQuest;
import com.zensarel.game.zombieage3.quest.DistanceRecordQuest;
import com.zensarel.game.zombieage3.quest.DistanceThreeQuest;
import com.zensarel.game.zombieage3.quest.DistanceTwoQuest;
import com.zensarel.game.zombieage3.quest.FullHpQuest;
import com.zensarel.game.zombieage3.quest.GunLevelQuest;
import com.zensarel.game.zombieage3.quest.GunQuest;
import com.zensarel.game.zombieage3.quest.HeadshotQuest;
import com.zensarel.game.zombieage3.quest.ItemQuest;
import com.zensarel.game.zombieage3.quest.KillCountQuest;
import com.zensarel.game.zombieage3.quest.KillQuest;
import com.zensarel.game.zombieage3.quest.KillQuest2;
import com.zensarel.game.zombieage3.quest.LevelQuest;
import com.zensarel.game.zombieage3.quest.Layer;
import com.zensarel.game.zombieage3.quest.MissionQuest;
import com.zensarel.game.zombieage3.quest.MissionTypeFourQuest;
import com.zensarel.game.zombieage3.quest.MissionTypeThreeQuest;
import com.zensarel.game.zombieage3.quest.Quest;
import com.zensarel.game.zombieage3.quest.Quest2;
import com.zensarel.game.zombieage3.quest.QuestGroup;
import com.zensarel.game.zombieage3.quest.RankQuest;
import com.zensarel.game.zombieage3.quest.ReviveQuest;
import com.zensarel.game.zombieage3.quest.RideBikeQuest;
import com.zensarel.game.zombieage3.quest.RideQuest;
import com.zensarel.game.zombieage3.quest.RoundQuest;
import com.zensarel.game.zombieage3.quest.ShopQuest;
import com.zensarel.game.zombieage3.quest.ShopVisitQuest;
import com.zensarel.game.zombieage3.quest.ShotQuest;
import com.zensarel.game.zombieage3.quest.SlotBonusQuest;
import com.zensarel.game.zombieage3.quest.SlotQuest;
import com.zensarel.game.zombieage3.quest.SlotSpinQuest;
import com.zensarel.game.zombieage3.quest.SpecialQuest;
import com.zensarel.game.zombieage3.quest.SpeedQuest;
import com.zensarel.game.zombieage3.quest.SurvivalDayQuest;
import com.zensarel.game.zombieage3.quest.SurvivalQuest;
import com.zensarel.game.zombieage3.quest.QuestRules;
import com.zensarel.game.zombieage3.quest.TrophyQuest;
import com.zensarel.game.zombieage3.quest.WeaponQuest;
import com.zensarel.game.zombieage3.quest.WinQuest;
import com.zensarel.game.zombieage3.quest.ZombieQuest;

import java.util.Hashtable;

import org.andengine.ui.activity.BaseGameActivity;

public class QuestParser {
	private static final int DEFAULT_INDEX = 0;

	/**
	 * Only types 3, 7, 18, 25 and 42 pass requestId to their quest through setRequestId; the other
	 * types ignore it. Type 13, and any number not listed, returns null, and loadQuests then adds
	 * no quest. For example, type 25 gives an ItemQuest carrying the requestId, and type 13 gives
	 * null.
	 */
	public static Quest createQuest(int type, int requestId) {
		switch (type) {
		case 1:
			return new WinQuest();
		case 2:
			return new ZombieQuest();
		case 3:
			return new HeadshotQuest().setRequestId(requestId);
		case 4:
			return new KillCountQuest();
		case 5:
			return new CoinQuest();
		case 6:
			return new DistanceQuest();
		case 7:
			return new SpeedQuest().setRequestId(requestId);
		case 8:
			return new SurvivalDayQuest();
		case 9:
			return new CheckpointQuest();
		case 10:
			return new ShotQuest();
		case 11:
			return new MissionQuest();
		case 12:
			return new ShopVisitQuest();
		case 14:
			return new QuestRules();
		case 15:
			return new LevelQuest();
		case 16:
			return new CollectQuest();
		case 17:
			return new FullHpQuest();
		case 18:
			return new WeaponQuest().setRequestId(requestId);
		case 19:
			return new SpecialQuest();
		case 20:
			return new CheckpointTwoQuest();
		case 21:
			return new ReviveQuest();
		case 22:
			return new GunQuest();
		case 23:
			return new DistanceRecordQuest();
		case 24:
			return new KillQuest();
		case 25:
			return new ItemQuest().setRequestId(requestId);
		case 26:
			return new MissionTypeFourQuest();
		case 27:
			return new MissionTypeThreeQuest();
		case 28:
			return new RideQuest();
		case 29:
			return new DailyGoalQuest();
		case 30:
			return new Layer();
		case 31:
			return new RoundQuest();
		case 32:
			return new BonusQuest();
		case 33:
			return new SlotQuest();
		case 34:
			return new GunLevelQuest();
		case 35:
			return new SurvivalQuest();
		case 36:
			return new SlotSpinQuest();
		case 37:
			return new SlotBonusQuest();
		case 38:
			return new ShopQuest();
		case 39:
			return new BonusTwoQuest();
		case 40:
			return new DistanceThreeQuest();
		case 41:
			return new RankQuest();
		case 42:
			return new DistanceTwoQuest().setRequestId(requestId);
		case 43:
			return new TrophyQuest();
		case 44:
			return new RideBikeQuest();
		}

		return null;
	}

	public void loadQuests(BaseGameActivity activity, Hashtable<Integer, QuestGroup> questGroups) {

		Array<String> questTable = AssetReader.readLines(RGame.getContext(), "quests.txt", AssetCipher.getInstance()
				.getKey());

		int lineCount = questTable.size;
		IdTable lookupTable = IdTable.getInstance();
		Hashtable<String, Integer> indexMapping = new Hashtable<String, Integer>();
		String[] headers = questTable.get(0).split("\t");

		for (int i = 0; i < headers.length; i++) {
			indexMapping.put(headers[i], i);
		}

		// Gets one entry for each group row, in file order, so that its position lines up with the
		// order in which the groups appear.
		Array<Integer> startDailys = new Array<>();

		// Holds the group that later rows add their quests to. The first data row that yields a
		// quest must carry a "set" value, otherwise there is no group to add that quest to.
		QuestGroup group = null;
		for (int i = 1; i < lineCount; i++) {
			String line = questTable.get(i);
			if (line.length() <= 0) {
				continue;
			}

			String[] token = line.split("\t");
			if (token.length > 0) {
				// parse group
				Integer indexOfGroup = ParseUtils.parseIntOrNull(token[indexMapping.get("set")]);
				if (indexOfGroup != null) {
					group = new QuestGroup();
					Quest2 reward = Quest2.create(0);
					int index = 0;
					// index is increased before use, so the three passes read the columns
					// setReward1*, setReward2* and setReward3*.
					while (index < 3) {
						index++;
						// type, id, quantity
						int groupRewardAType = lookupTable.lookupId(token[indexMapping
								.get("setReward" + index + "Type")]);
						int groupRewardAQuantity = ParseUtils.parseIntOrNull(token[indexMapping
								.get("setReward" + index + "Quantity")]);
						// The reward id is first read as a number. If that fails, it is resolved
						// as a name through IdTable, and if that also fails it becomes 0 when the
						// reward is added.
						Integer groupRewardAItemId = ParseUtils.parseIntOrNull(token[indexMapping
								.get("setReward" + index + "Id")]);
						if (groupRewardAItemId == null) {
							groupRewardAItemId = lookupTable.lookupId(token[indexMapping.get("setReward"
									+ index + "Id")]);
						}
						reward.addReward(groupRewardAType, groupRewardAItemId == null ? 0
								: groupRewardAItemId, groupRewardAQuantity);

					}
					group.rewards = reward;
					questGroups.put(indexOfGroup, group);
					startDailys.add(ParseUtils.parseIntOrNull(token[indexMapping.get("maxBackUpSlot")]));
				}

				int type = lookupTable.lookupId(token[indexMapping.get("questId")]);
				// Like the reward ids, requestId accepts either a literal number or a name that is
				// known to IdTable.
				Integer requestId = ParseUtils.parseIntOrNull(token[indexMapping.get("requestId")]);
				if (requestId == null) {
					requestId = lookupTable.lookupId(token[indexMapping.get("requestId")]);
				}
				int quantity = ParseUtils.parseIntOrNull(token[indexMapping.get("requestQuantity")]);
				int rule = lookupTable.lookupId(token[indexMapping.get("type")]);
				int costReset = ParseUtils.parseIntOrNull(token[indexMapping.get("skipCashCost")]);

				Quest quest = createQuest(type, requestId);

				if (quest != null) {
					// The target is the requested quantity. The skip cost is wrapped in a
					// KillQuest2 holding skipCashCost, and the rule is the resolved "type" id.
					quest.setTarget(quantity)
							.setSkipCost(new KillQuest2().setCost(costReset))
							.setRule(rule);

					group.quests.add(quest);
				}
			}
		}

		// Called only once, after every row has been read, so the thresholds cover every group in
		// the file.
		GameData.setLevelThresholds(startDailys);
	}
}
