/*
 * Mission holds one playable mission: its numeric type and subType, goal, time limit, reward,
 * chosen map and a list of progress arrays. The constructor is private, so code outside the class
 * gets a mission only through the static create factory, which scales time limits for timed types
 * and picks a name key. getTitle, getName, getDescription, getLongDesc and getIconName each switch
 * on the type and then on subType to pick a RES key or a file name, so adding a type means
 * touching each switch. A map must be chosen through refreshMapInfo, setMapInfo or setMapInfoId
 * before getMapInfo or getMapId is read.
 */
package com.zensarel.game.zombieage3.data;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.TextUtils;
import balance.RewardCalc;
import com.zensarel.game.zombieage3.map.MapInfo;
import com.zensarel.game.zombieage3.quest.QuestRules;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeUtils;

public class Mission
{
	/**
	 * Event and special type codes share missionType with the base codes below, so every switch in
	 * this class handles each one as its own case.
	 */
	public static final int		TYPE_EVENT_A			= 11;
	public static final int		TYPE_BIKE_RACING		= 12;
	public static final int		TYPE_ALL_ZOMBIES		= 999;
	public static final int		TYPE_KILL_ZOMBIE_EVENT	= 100;
	public static final int		TYPE_COLLECT_EVENT		= 101;
	public static final int		TYPE_PROTECT_EVENT		= 102;
	public static final int		TYPE_EVENT_103			= 103;
	public static final int		TYPE_KILL_EVENT_104		= 104;
	public static final int		TYPE_BIKE_RACING_105	= 105;

	/* Mission Type */
	public static final int		TYPE_NONE				= -1;
	/**
	 * Base mission types. Codes 9 and 10 appear as bare literals in the switches below and have no
	 * named constant here.
	 */
	public static final int		TYPE_SURVIVE			= 0;
	public static final int		TYPE_KILL_BOSS			= 1;
	public static final int		TYPE_KILL_ZOMBIE		= 2;
	public static final int		TYPE_DEFENSE			= 3;
	public static final int		TYPE_PROTECTION			= 4;
	public static final int		TYPE_RACING				= 5;
	public static final int		TYPE_COLLECT			= 6;
	public static final int		TYPE_SEVEN				= 7;
	public static final int		TYPE_TNT				= 8;

	public static final int		STATE_NONE				= -1;
	public static final int		STATE_ZERO				= 0;
	public static final int		STATE_ONE				= 1;
	public static final int		STATE_TWO				= 2;
	public static final int		STATE_THREE				= 3;
	public static final int		STATE_FOUR				= 4;
	public static final int		STATE_FIVE				= 5;
	public static final int		STATE_SIX				= 6;
	public static final int		STATE_SEVEN				= 7;
	public static final int		STATE_EIGHT				= 8;
	public static final int		STATE_NINE				= 9;
	public static final int		STATE_TEN				= 10;

	/**
	 * Both racing codes, 12 and 105, count as bike racing, so checks should go through here rather
	 * than compare a single constant.
	 */
	public static boolean isBikeRacing(int type)
	{
		return type == TYPE_BIKE_RACING || type == TYPE_BIKE_RACING_105;
	}
	
	/**
	 * Broken obstacles drop no loot in bike races.
	 */
	public static boolean isNoDropMode(Mission mission)
	{
		return isBikeRacing(mission.getType());
	}

	/**
	 * Builds a mission with ratio 0, starCount 1 and stars left at 0; id, type, goal, subType and
	 * reward are stored as given, and no map is chosen yet.
	 */
	public static Mission create(int id, int type, int goal, int timeLimit, int subType, int reward)
	{
		Mission mission = new Mission(id);
		mission.missionType = type;

		// The name key depends on type and, for several types, on subType; types with no case,
		// such as TYPE_SEVEN, TYPE_EVENT_A or TYPE_ALL_ZOMBIES, fall to the default key.
		switch(type)
		{
			case TYPE_SURVIVE:
				mission.name = RES.world_mission_survive;
				break;

			case TYPE_KILL_BOSS:
				mission.name = RES.world_mission_kill_boss;
				break;

			case TYPE_KILL_ZOMBIE:
				mission.name = RES.world_mission_kill_zombie;
				break;

			case TYPE_DEFENSE:
				mission.name = RES.world_mission_defense;
				break;

			case TYPE_PROTECTION:
				// Timed types scale the limit by RGame.SCALE_FACTOR, and the compound assignment
				// narrows the product back to int: with a factor of 2, a limit of 45 becomes 90,
				// and a fractional factor would have its result truncated toward zero.
				timeLimit *= RGame.SCALE_FACTOR;

				// subType 1 and 0 pick their own keys; every other value, negatives included, gets
				// the hotgirl key.
				if(subType == 1)
				{
					mission.name = RES.world_mission_protection_badboy;
				}
				else if(subType == 0)
				{
					mission.name = RES.world_mission_protection_oldman;
				}
				else
				{
					mission.name = RES.world_mission_protection_hotgirl;
				}
				break;

			// The second name assignment replaces the first.
			case TYPE_RACING:
				timeLimit *= RGame.SCALE_FACTOR;
				mission.name = RES.world_mission_racing1;
				mission.name = RES.world_mission_racing;
				break;
			case TYPE_COLLECT:
				// subType 0 and 2 pick distinct keys and every other value gets the medicine key,
				// while getIconName needs exactly 3 for the medicine icon.
				if(subType == 0)
				{
					mission.name = RES.world_mission_collect_token;
				}
				else if(subType == 2)
				{
					mission.name = RES.world_mission_collect_hamburger;
				}
				else
				{
					mission.name = RES.world_mission_collect_medicine;
				}
				break;
				
			case TYPE_BIKE_RACING:
				timeLimit *= RGame.SCALE_FACTOR;
				mission.name = RES.world_mission_racing;
				break;
				
			// getLongDesc and getTitle also send subType 2 to the third TNT text, but they send
			// every unmatched value there too, so only subType 3 reaches the fourth text in those
			// methods.
			case TYPE_TNT:
				if(subType == 0)
				{
					mission.name = RES.world_mission_kill_zombie_by_TNT1;
				}
				else if(subType == 1)
				{
					mission.name = RES.world_mission_kill_zombie_by_TNT2;
				}
				else if(subType == 2)
				{
					mission.name = RES.world_mission_kill_zombie_by_TNT3;
				}
				else
				{
					mission.name = RES.world_mission_kill_zombie_by_TNT4;
				}
				break;
				
			case TYPE_KILL_ZOMBIE_EVENT:
				// subType 200 selects the pumpkin key; the TYPE_KILL_EVENT_104 case below applies
				// the same rule.
				if(subType == 200)
				{
					mission.name = RES.event_kill_pumpkin_zombie_halloween;
				}
				else
				{
					mission.name = RES.event_kill_zombie;
				}
				break;
		
			case TYPE_COLLECT_EVENT:
				// subType 4 and 5 both yield the candy key; 6 and all other values get the token
				// key here, although getName gives 6 a key of its own.
				if(subType == 4)
				{
					mission.name = RES.event_collect_candy_halloween;
				} 
				else if(subType == 5)
				{
					mission.name = RES.event_collect_candy_halloween;
				}
				else
				{
					mission.name = RES.world_mission_collect_token;
				}

				
				Logger.info("Mission::create() -- targetId = ", subType, " -- mName = ", mission.name);
				break;
				
			case TYPE_KILL_EVENT_104:
				
				if(subType == 200)
				{
					mission.name = RES.event_kill_pumpkin_zombie_halloween;
				}
				else
				{
					mission.name = RES.event_kill_zombie;
				}
				break;
				
			case TYPE_BIKE_RACING_105:
				timeLimit *= RGame.SCALE_FACTOR;
				mission.name = RES.world_mission_racing;
				break;
			default:
				mission.name = RES.mission_survive_name;
				break;
		}

		

		mission.ratio = 0.0f;
		mission.starCount = 1;
		mission.goal = goal;
		mission.timeLimit = timeLimit;
		mission.subType = subType;
		mission.reward = reward;

		return mission;
	}

	/**
	 * Passed with the type to RewardCalc to derive the base and bonus rewards.
	 */
	private int			id;
	private int			missionType;
	/**
	 * Set to 1 by create and not changed by any method here; stars below is the value setStars
	 * writes.
	 */
	private int			starCount;
	private int			stars;
	private int			goal;
	private int			subType;
	/**
	 * Current map; null until a map setter or refreshMapInfo runs.
	 */
	private MapInfo		mapInfo;
	/**
	 * Maps recorded through addMapInfo; once at least one exists, refreshMapInfo hands them to
	 * MapInfo.pickRandomExcluding.
	 */
	private Array<MapInfo> mapInfos;
	/**
	 * Stored as long, but create hands in an int that the timed types have already scaled.
	 */
	private long		timeLimit;
	private float		ratio;
	private String		name;
	/**
	 * Reward given to create; getBaseReward and getBonusReward do not read it.
	 */
	private int 		reward;
	private int 		index;

	/**
	 * Progress arrays, created lazily by addProgress and null until the first call.
	 */
	private Array<int[]>	progressRecords	= null;

	private Mission(int id)
	{
		this.id = id;
		// mapInfos starts empty, so the first refreshMapInfo takes the pickRandom path.
		mapInfos = new Array<>();
	}

	/**
	 * Picks a new current map and returns it; the pick is not appended to mapInfos, so repeated
	 * calls pass only what addMapInfo recorded.
	 */
	public MapInfo refreshMapInfo(int... blockList)
	{
		if(mapInfos.size == 0)
		{
			mapInfo = MapInfo.pickRandom(blockList);
		}
		else
		{
			mapInfo = MapInfo.pickRandomExcluding(mapInfos, blockList);
		}
		
		return mapInfo;
	}

	public void setStars(int stars)
	{
		this.stars = stars;
	}

	public void setSubType(int subType)
	{
		this.subType = subType;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setGoal(int goal)
	{
		this.goal = goal;
	}

	public void setMapInfo(MapInfo mapInfo)
	{
		this.mapInfo = mapInfo;
	}

	public void setMapInfoId(int mapId)
	{
		mapInfo = MapInfo.findById(mapId);
	}

	public void setIndex(int index)
	{
		this.index = index;
	}
	
	public void addMapInfo(int mapId)
	{
		mapInfos.add(MapInfo.findById(mapId));
	}

	/**
	 * Stores the caller's array itself, not a copy, so later writes to that array change what
	 * sumProgress returns.
	 */
	public void addProgress(int[] progresses)
	{
		if(progressRecords == null)
		{
			progressRecords = new Array<>();
		}

		progressRecords.add(progresses);
	}

	/* Sums all progress records element by element */
	public int[] sumProgress()
	{
		// Needs at least one record first. The result takes the first record's length, and a
		// shorter later record adds only into the leading slots. Example: records {1,2,3} and
		// {4,5,6} give {5,7,9}.
		int[] ac = new int[progressRecords.get(0).length];
		for(int i = 0; i < progressRecords.size; i++)
		{
			int[] temp = progressRecords.get(i);

			for(int j = 0; j < temp.length; j++)
			{
				ac[j] = ac[j] + temp[j];
			}
		}

		return ac;
	}

	/**
	 * Copies index, progress, maps, goal, time limit, subType and reward; this mission keeps its
	 * own id, type, stars, starCount, ratio, name and current mapInfo. Returns this for chaining.
	 */
	public Mission copyFrom(Mission mission)
	{
		setIndex(mission.getIndex());

		// Clearing before the loop keeps old records from mixing with copied ones; the copied
		// arrays are shared with the source, not cloned.
		if(progressRecords != null)
		{
			progressRecords.clear();
		}

		// This local shadows the field, so the loop reads the source mission's records while
		// addProgress writes into this one. A source with no records adds none.
		Array<int[]> progressRecords = mission.progressRecords;
		for(int i = 0; progressRecords != null && i < progressRecords.size; i++)
		{
			addProgress(progressRecords.get(i));
		}
		
		// The list is rebuilt, but the MapInfo objects in it are shared with the source.
		mapInfos.clear();
		Array<MapInfo> otherMapInfos = mission.mapInfos;
		for(int i = 0; i < otherMapInfos.size; i++)
		{
			mapInfos.add(otherMapInfos.get(i));
		}
		
		this.goal = mission.goal;
		this.timeLimit = mission.timeLimit;
		this.subType = mission.subType;
		this.reward = mission.reward;

		return this;
	}
	
	/**
	 * Computed by RewardCalc from id and type on every call, not taken from the stored reward.
	 */
	public int getBaseReward()
	{
		return RewardCalc.getDailyLimit(getId(), getType());
	}
	
	public int getStars()
	{
		return stars;
	}

	public int getBonusReward()
	{
		return RewardCalc.calcMaxReward(getId(), getType());
	}

	public int getSubType()
	{
		return subType;
	}

	public int getId()
	{
		return id;
	}

	public int getGoal()
	{
		return goal;
	}

	/**
	 * Logs an error when no map has been set and still returns null, so callers must set a map
	 * first or handle null.
	 */
	public MapInfo getMapInfo()
	{
		if(mapInfo == null)
		{
			Logger.error("CAN KHOI GOI HAM 'refresAndCreateMapInfo' hoac 'setMapInfoId' TRUOC");
		}
		
		return mapInfo;
	}

	public float getRatio()
	{
		return ratio;
	}

	public int getReward()
	{
		return reward;
	}

	/**
	 * Starts from the time attack key, so any type without a case, which includes every event code
	 * except the two bike racing codes, gets that text. For TNT, subType 0, 1 and 3 pick tnt1,
	 * tnt2 and tnt4, and any other value picks tnt3.
	 */
	public String getLongDesc()
	{
		String descKey = RES.mission_time_attack_long_desc;
		switch(missionType)
		{
			case TYPE_SURVIVE:
				descKey = RES.mission_time_attack_long_desc;
				break;

			case TYPE_KILL_BOSS:

				descKey = RES.mission_kill_boss_long_desc;
				break;

			case TYPE_KILL_ZOMBIE:

				descKey = RES.mission_kill_zombie_long_desc;
				break;

			case TYPE_DEFENSE:

				descKey = RES.mission_defense_long_desc;
				break;

			case TYPE_PROTECTION:

				if(subType == 0)
				{
					descKey = RES.mission_protection1_long_desc;
				}
				else if(subType == 1)
				{
					descKey = RES.mission_protection2_long_desc;
				}
				else
				{
					descKey = RES.mission_protection3_long_desc;
				}
				break;

			case TYPE_RACING:
				descKey = RES.mission_racing_long_desc;

				break;
			case TYPE_COLLECT:

				if(subType == 0)
				{
					descKey = RES.mission_collect_item1_long_desc;
				}
				else if(subType == 2)
				{
					descKey = RES.mission_collect_item2_long_desc;
				}
				else
				{
					descKey = RES.mission_collect_item3_long_desc;
				}

				break;

			case TYPE_BIKE_RACING:
			case TYPE_BIKE_RACING_105:
				descKey = RES.mission_bike_racing_long_desc;
				break;
				
			case 10:
				descKey = RES.mission_lone_surviaval_long_desc;
				break;
				
			case TYPE_TNT:
				if(subType == 0)
				{
					descKey = RES.mission_kill_zombie_tnt1_long_desc;
				}
				else if(subType == 1)
				{
					descKey = RES.mission_kill_zombie_tnt2_long_desc;
				}
				else if(subType == 3)
				{
					descKey = RES.mission_kill_zombie_tnt4_long_desc;
				}
				else
				{
					descKey = RES.mission_kill_zombie_tnt3_long_desc;
				}
				break;
		}
		
		return descKey;
	}

	/**
	 * Returns the empty string for a type with no case, and for TYPE_COLLECT with a subType other
	 * than 0, 2 or 3.
	 */
	public String getIconName()
	{
		String icon = "";
		int type = getType();

		switch(type)
		{
			case TYPE_SURVIVE:
				icon = "mission_time_attack.png";
				break;

			case TYPE_KILL_BOSS:
			case TYPE_KILL_EVENT_104:
				icon = "mission_kill_boss.png";
				break;

			case TYPE_KILL_ZOMBIE:
				icon = "mission_kill_zombie.png";
				break;

			case TYPE_DEFENSE:
				// QuestRules.isAlternateDefense(subType) chooses between the two defense icons.
				icon = (QuestRules.isAlternateDefense(subType)) ? "mission_defense_1.png" : "mission_defense.png";
				break;

			case TYPE_PROTECTION:
			case 9:
			case TYPE_PROTECT_EVENT:
				icon = "mission_protection.png";
				break;

			case TYPE_RACING:
				icon = "mission_racing1.png";
				break;
			case TYPE_COLLECT:
				if(getSubType() == 0)
				{
					icon = "mission_collect_coin.png";
				}
				else if(getSubType() == 2)
				{
					icon = "mission_collect_hamberger.png";
				}
				else if(getSubType() == 3)
				{
					icon = "mission_collect_medicin.png";
				}
				break;
			case TYPE_SEVEN:
				icon = "mission_collect_coin.png"; 
				break;
				
			case 10:
				icon = "mission_survival.png"; 
				break;
				
			case TYPE_BIKE_RACING:
			case TYPE_BIKE_RACING_105:
				icon = "mission_racing.png";
				break;
				
			case TYPE_TNT:
				// subType is written straight into the file name, so subType 2 gives
				// mission_tnt2.png.
				icon = TextUtils.format("mission_tnt%d.png", getSubType());
				break;
				
			case TYPE_KILL_ZOMBIE_EVENT:
				icon = "mission_kill_zombie.png";
				break;
				
			case TYPE_COLLECT_EVENT:
				icon = "mission_collect_coin.png";
				break;
				
			case TYPE_ALL_ZOMBIES:
				icon = "mission_time_attack.png";
				break;
		}
		return icon;
	}

	/**
	 * Types with no case fall back to the kill zombie key unformatted; the kill zombie cases
	 * instead format that key with a zombie name.
	 */
	public String getTitle()
	{
		String name = RES.mission_kill_zombie;

		switch(missionType)
		{
			case TYPE_SURVIVE:
				name = RES.mission_time_attack;
				break;
			case TYPE_KILL_BOSS:
			case TYPE_KILL_EVENT_104:
				name = RES.mission_kill_boss;
				break;

			case TYPE_KILL_ZOMBIE:
			case TYPE_KILL_ZOMBIE_EVENT:
				// Zombie.forId(subType) supplies the name, so for these types subType holds a
				// zombie id rather than a variant index.
				name = TextUtils.format(RES.mission_kill_zombie, Zombie.forId(subType).getName());
				break;

			case TYPE_DEFENSE:
				name = RES.mission_defense;
				break;

			case TYPE_PROTECTION:

				if(subType == 1)
				{
					name = RES.mission_protection_1;
				}
				else if(subType == 0)
				{
					name = RES.mission_protection_2;
				}
				else
				{
					name = RES.mission_protection_3;
				}
				break;

			case TYPE_RACING:
				name = RES.mission_racing;
				break;
			case TYPE_COLLECT:
			case TYPE_COLLECT_EVENT:

				// subType 0 to 6 each pick their own key, except 1, which joins every other value
				// on item_1.
				if(subType == 0)
				{
					name = RES.mission_collect_item_1;
				}
				else if(subType == 2)
				{
					name = RES.mission_collect_item_2;
				}
				else if(subType == 3)
				{
					name = RES.mission_collect_item_3;
				}
				else if(subType == 4)
				{
					name = RES.mission_collect_item_4;
				}
				else if(subType == 5)
				{
					name = RES.mission_collect_item_5;
				}
				else if(subType == 6)
				{
					name = RES.mission_collect_item_6;
				}
				else
				{
					name = RES.mission_collect_item_1;
				}
				break;

			case 10:
				name = RES.mission_survival;
				break;
				
			case TYPE_BIKE_RACING:
			case TYPE_BIKE_RACING_105:
				name = RES.mission_bike_racing;
				break;
				
			case TYPE_TNT:
				if(subType == 0)
				{
					name = RES.mission_killzombie_with_tnt_1;
				}
				else if(subType == 1)
				{
					name = RES.mission_killzombie_with_tnt_2;
				}
				else if(subType == 3)
				{
					name = RES.mission_killzombie_with_tnt_4;
				}
				else
				{
					name = RES.mission_killzombie_with_tnt_3;
				}
				break;
		}

		return name;
	}

	/**
	 * Survive and defense multiply timeLimit by 1000 for TimeUtils.formatDuration, so 90 becomes
	 * 90000; the other formatted cases pass timeLimit as a plain number.
	 */
	public String getDescription()
	{

		String des = null;

		switch(missionType)
		{
			case TYPE_SURVIVE:
				des = TextUtils.format(RES.mission_time_attack1, TimeUtils.formatDuration(timeLimit * 1000));
				break;
			case TYPE_KILL_BOSS:
				des = TextUtils.format(RES.mission_kill_boss1, Zombie.forId(subType).getName());
				break;

			case TYPE_KILL_ZOMBIE:
				des = TextUtils.format(RES.mission_kill_zombie1, timeLimit, Zombie.forId(subType).getName());
				break;

			case TYPE_DEFENSE:
				des = TextUtils.format(RES.mission_defense1, TimeUtils.formatDuration(timeLimit * 1000));
				break;

			case TYPE_PROTECTION:

				if(subType == 0)
				{
					des = RES.mission_protection1;
				}
				else if(subType == 1)
				{
					des = RES.mission_protection2;
				}
				else
				{
					des = RES.mission_protection3;
				}
				break;

			case TYPE_RACING:
				des = RES.mission_racing1;
				break;
			case TYPE_COLLECT:

				if(subType == 0)
				{
					des = TextUtils.format(RES.mission_collect_item1, timeLimit);
				}
				else if(subType == 2)
				{
					des = TextUtils.format(RES.mission_collect_item2, timeLimit);
				}
				else
				{
					des = TextUtils.format(RES.mission_collect_item3, timeLimit);
				}
				break;

			case 10:
				des = RES.mission_lone_survival;
				break;
				
			case TYPE_BIKE_RACING:
			case TYPE_BIKE_RACING_105:
				des = RES.mission_bike_racing1;
				break;
				
			case TYPE_TNT:
				if(subType == 0)
				{
					des = TextUtils.format(RES.mission_killzombie_with_tnt1, timeLimit);
				}
				else if(subType == 1)
				{
					des = TextUtils.format(RES.mission_killzombie_with_tnt2, timeLimit);
				}
				else if(subType == 3)
				{
					des = TextUtils.format(RES.mission_killzombie_with_tnt4, timeLimit);
				}
				else
				{
					des = TextUtils.format(RES.mission_killzombie_with_tnt3, timeLimit);
				}
				break;
				
			default:
				// Types without a case show timeLimit / 60 in long division, so 150 gives 2 and
				// anything under 60 gives 0.
				des = TextUtils.format(RES.mission_time_attack1, timeLimit / 60);
				break;
		}

		return des;
	}

	/**
	 * Derives the name from type and subType again instead of returning the name set by create.
	 * For TNT, subType 2 and 3 get a different name here than in create.
	 */
	public String getName()
	{
		String name;

		switch(missionType)
		{
			case TYPE_SURVIVE:
				name = RES.world_mission_survive;
				break;

			case TYPE_KILL_BOSS:
				name = RES.world_mission_kill_boss;
				break;

			case TYPE_KILL_ZOMBIE:
				name = RES.world_mission_kill_zombie;
				break;

			case TYPE_DEFENSE:
				name = RES.world_mission_defense;
				break;

			case TYPE_PROTECTION:

				if(subType == 1)
				{
					name = RES.world_mission_protection_badboy;
				}
				else if(subType == 0)
				{
					name = RES.world_mission_protection_oldman;
				}
				else
				{
					name = RES.world_mission_protection_hotgirl;
				}
				break;

			case TYPE_RACING:
				name = RES.world_mission_racing1;
				break;
			case TYPE_COLLECT:

				if(subType == 0)
				{
					name = RES.world_mission_collect_token;
				}
				else if(subType == 2)
				{
					name = RES.world_mission_collect_hamburger;
				}
				else
				{
					name = RES.world_mission_collect_medicine;
				}
				break;

			case TYPE_COLLECT_EVENT:
				if(subType == 4)
				{
					name = RES.event_collect_candy_halloween;
				}
				else if(subType == 5)
				{
					name = RES.event_collect_candy_halloween;
				}
				else if(subType == 6) // Zombie Brain
				{
					name = RES.event_collect_zombie_brain;
				}
				else
				{
					name = RES.world_mission_collect_token;
				}
				break;

			default:
				name = RES.mission_survive_name;
				break;
				
			case TYPE_BIKE_RACING:
			case TYPE_BIKE_RACING_105:
				name = RES.world_mission_racing;
				break;
			case TYPE_KILL_ZOMBIE_EVENT:
			case TYPE_KILL_EVENT_104:
			
				if(subType == 200)
				{
					name = RES.event_kill_pumpkin_zombie_halloween;
				}
				else
				{
					name = RES.event_kill_zombie;
				}
				break;
			case TYPE_TNT:
				if(subType == 0)
				{
					name = RES.world_mission_kill_zombie_by_TNT1;
				}
				else if(subType == 1)
				{
					name = RES.world_mission_kill_zombie_by_TNT2;
				}
				else if(subType == 3)
				{
					name = RES.world_mission_kill_zombie_by_TNT4;
				}
				else
				{
					name = RES.world_mission_kill_zombie_by_TNT3;
				}
				break;
		}

		return name;
	}

	/**
	 * Requires at least one addProgress or copyFrom record first, and i must be below
	 * getProgressCount().
	 */
	public int[] getProgressRecord(int i)
	{
		return progressRecords.get(i);
	}

	/**
	 * Counts the stored records; call it only after addProgress or copyFrom has created the list.
	 */
	public int getProgressCount()
	{
		return progressRecords.size;
	}
	
	/**
	 * Needs a map set first, as getMapInfo does; the id comes from MapInfo.getValue.
	 */
	public int getMapId()
	{
		if(mapInfo == null)
		{
			Logger.error("CAN KHOI GOI HAM 'refresAndCreateMapInfo' hoac 'setMapInfoId' TRUOC");
		}
		
		return mapInfo.getValue();
	}

	public int getIndex()
	{
		return index;
	}

	public int getType()
	{
		return missionType;
	}

	public int getStarCount()
	{
		return starCount;
	}

	public long getTimeLimit()
	{
		return timeLimit;
	}

	/**
	 * Callback pair: onMissionComplete receives a reward amount and onMissionProgress receives a
	 * star count.
	 */
	public static interface MissionListener
	{
		public void onMissionComplete(int reward);

		public void onMissionProgress(int star);
	}

}
