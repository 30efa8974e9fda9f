/*
 * Builds the mission world from two tab-separated assets read with the AssetCipher key. load first
 * reads the spawn table, which maps each spawn id to an int array. It then reads world.txt, turns
 * each row into a Mission with parseSpawnRule, and files each mission into one of four chapter
 * groups or sets it as the current mission. parseSpawnRule reads from spawnTable, so it only works
 * after load has filled that table.
 */
package com.zensarel.game.zombieage3.dataparse;

import android.util.SparseArray;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.AssetCipher;
import com.zensarel.game.fw.utils.AssetReader;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.data.MissionWorld;
import com.zensarel.game.zombieage3.data.QuestGroup;

public class WorldParser
{
	private static final int COL_ID = 0;

	private static final int COL_NAME = 1;

	private static final int COL_TYPE = 2;

	private static final int COL_COST = 3;

	private static final int COL_LEVEL = 4;

	private static final int COL_REWARD = 5;

	private static final int COL_STAGE = 6;

	private static final int COL_FLAG = 7;

	private static final int COL_ACTIVE = 1;

	SparseArray<int[]> spawnTable;

	/**
	 * Reads a row by fixed position: 0 chapter names, 1 dark screen, 2 value, 3 quest type, 4
	 * position, 5 progress, 6 index, 7 spawn ids. Returns null when dark screen, quest type or
	 * position is null, and the caller then skips the row; progress and value fall back to 0.
	 */
	private Mission parseSpawnRule(int id, String[] tokens)
	{
		Mission quest = null;

		String[] chapters = ParseUtils.splitTrimmedStrings(tokens[0].trim());
		Integer darkScreen = ParseUtils.parseIntOrNull(tokens[1]);
		Integer questType = IdTable.getInstance().lookupId(tokens[3]);
		Integer position = ParseUtils.parseIntOrNull(tokens[4]);
		Integer progress = IdTable.getInstance().lookupId(tokens[5]);
		Integer value = ParseUtils.parseIntOrNull(tokens[2]);
		
		if (progress == null)
		{
			progress = 0;
		}
		
		if (value == null)
		{
			value = 0;
		}
		
		boolean valid = false;
		
		if (darkScreen != null && questType != null && position != null)
		{
			valid = true;
		}
		
		if (valid)
		{
			quest = Mission.create(id, questType, darkScreen, position, progress, value);
			Integer index = IdTable.getInstance().lookupId(tokens[6]);
			quest.setIndex(index);
			String[] spawns = ParseUtils.splitTrimmedStrings(tokens[7]);
			// Each spawn id is looked up in spawnTable; for an id not in the table,
			// SparseArray.get returns null, and that null is passed to addProgress unchanged.
			for (String spawn : spawns)
			{
				int offer_id = IdTable.getInstance().lookupId(spawn);
				int[] pace = spawnTable.get(offer_id);
				quest.addProgress(pace);
			}

			// map id
			for (String chapter : chapters)
			{
				quest.addMapInfo(IdTable.getInstance().lookupId(chapter));
			}
		}

		return quest;
	}

	public void load(MissionWorld world)
	{
		spawnTable = new SparseArray<int[]>();
		Array<String> faster = AssetReader.readLines(RGame.getContext(), "posibilities_spawn.txt",
				AssetCipher.getInstance().getKey());

		// The spawn file has no header, so reading starts at row 0. A row with fewer than two
		// columns ends the loop, and a later row with the same id replaces the earlier array.
		for (int i = 0; i < faster.size; i++)
		{
			String row = faster.get(i);
			if (row.length() < 0)
			{
				break;
			}

			String[] tokens = row.split("\\t");

			if (tokens.length < 0 || tokens.length < 2)
			{
				break;
			}

			int id = IdTable.getInstance().lookupId(tokens[0]);
			int[] value = ParseUtils.parseScaledIntArray(tokens[1], 1);

			spawnTable.put(id, value);
		}

		Array<String> missions = AssetReader.readLines(RGame.getContext(), "world.txt",
				AssetCipher.getInstance().getKey());

		// Chapter groups 0 to 3 are created in this order before any mission is added.
		QuestGroup normalCity = new QuestGroup(0, "NORMAL-CITY");
		world.addChapter(normalCity);

		QuestGroup surivalCity = new QuestGroup(1, "SURVIVAL-CITY");
		world.addChapter(surivalCity);

		QuestGroup eventCity = new QuestGroup(2, "EVENT-CITY");
		world.addChapter(eventCity);

		QuestGroup bikeRacing = new QuestGroup(3, "BIKE RACING");
		world.addChapter(bikeRacing);

		// Row 0 of world.txt is a header, and the first empty row ends parsing. Mission ids are
		// the row index minus one, so the first data row gets id 0.
		for (int i = 1; i < missions.size; i++)
		{
			String row = missions.get(i);

			if (row.length() <= 0)
			{
				break;
			}

			String[] tokens = row.split("\\t");

			if (tokens.length < 0)
			{
				break;
			}

			Mission quest = parseSpawnRule(i - 1, tokens);

			if (quest != null)
			{
				// If the quest type text contains EVENT, the row goes to the event chapter
				// whatever its numeric type.
				if (tokens[3].contains("EVENT"))
				{
					eventCity.addQuest(quest);
				}
				else if (quest.getType() == 10)
				{
					// A type 10 quest is filed under survival and is also copied into a type 12
					// bike mission and a type 105 event mission; the object returned by copyFrom
					// is the one added.
					surivalCity.addQuest(quest);

					Mission bikeMission = Mission.create(0, 12, 0, 0, 0, 0);
					bikeMission = bikeMission.copyFrom(quest);
					bikeRacing.addQuest(bikeMission);

					Mission eventMission = Mission.create(0, 105, 0, 0, 0, 0);
					eventMission = eventMission.copyFrom(quest);
					eventCity.addQuest(eventMission);
				}
				else if (quest.getType() == 999)
				{
					// A type 999 quest becomes the current mission and is added to no chapter.
					world.setCurrentMission(quest);
				}
				else if (quest.getType() == 12)
				{
					bikeRacing.addQuest(quest);
				}
				else
				{
					normalCity.addQuest(quest);
				}
			}
		}
	}
}
