/*
 * Root data group that builds the game's saved sections, appends each as a child under its own id
 * constant, and exposes them through getters. It also links the achievement manager to the popup
 * pool, so that an achievement reporting a newly crossed threshold is shown on screen when a pool
 * exists. Instances are made only through create, which runs the constructor that builds every
 * child.
 */
package com.zensarel.game.zombieage3.utils;

import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.zombieage3.datasaver.BackupGroup;
import com.zensarel.game.zombieage3.datasaver.CashPackCatalog;
import com.zensarel.game.zombieage3.datasaver.ComboPackGroup;
import com.zensarel.game.zombieage3.datasaver.FreeStuffGroup;
import com.zensarel.game.zombieage3.datasaver.PlayerInfoData;
import com.zensarel.game.zombieage3.datasaver.PlayerStatsSaver;
import com.zensarel.game.zombieage3.datasaver.PromotionGroup;
import com.zensarel.game.zombieage3.datasaver.SaveFlags;
import com.zensarel.game.zombieage3.datasaver.TapjoyReward;
import com.zensarel.game.zombieage3.datasaver.TimerDataSaver;
import com.zensarel.game.zombieage3.pool.AchievementPopupPool;
import com.zensarel.game.zombieage3.quest.DailyHuntQuestManager;
import com.zensarel.game.zombieage3.quest.QuestManager;

import org.andengine.util.call.Callback;

public class GameData extends DataGroup
{
	/**
	 * Fourteen distinct ids from 0 to 13, each passed to exactly one child below.
	 */
	private static final int ID_QUEST = 0;
	private static final int ID_ACHIEVEMENT = 1;
	private static final int ID_CARD = 2;
	private static final int ID_MAP = 3;
	private static final int ID_TIME = 4;
	private static final int ID_LEVEL = 5;
	private static final int ID_SCORE = 6;
	private static final int ID_COIN = 7;
	private static final int ID_SETTINGS = 8;
	private static final int ID_PROFILE = 9;
	private static final int ID_INVENTORY = 10;
	private static final int ID_ITEM = 11;
	private static final int ID_LOCALE = 12;
	private static final int ID_SESSION = 13;

	private DailyHuntQuestManager quests;
	private AchievementManager achievements;
	private FreeStuffGroup cardSaver;
	private PromotionGroup promotions;
	private TapjoyReward timeSaver;
	private PlayerInfoData progressSaver;
	private CashPackCatalog scoreSaver;
	private TimerDataSaver coinSaver;
	private QuestManager trophies;
	private BackupGroup settingsSaver;
	private SaveFlags profileSaver;
	private PlayerStatsSaver levelSaver;
	private TimeCounterManager options;
	private ComboPackGroup inventorySaver;

	private GameData(int idx)
	{
		super(idx);

		// Children are built here, so the AchievementManager reads and parses its achievement list
		// as soon as GameData is created.
		quests = append(new DailyHuntQuestManager(ID_QUEST));
		achievements = append(new AchievementManager(ID_ACHIEVEMENT));
		cardSaver = append(new FreeStuffGroup(ID_CARD));
		promotions = append(new PromotionGroup(ID_MAP));
		timeSaver = append(new TapjoyReward(ID_TIME));
		progressSaver = append(new PlayerInfoData(ID_LEVEL));
		scoreSaver = append(new CashPackCatalog(ID_SCORE));
		coinSaver = append(new TimerDataSaver(ID_COIN));
		trophies = append(new QuestManager(ID_PROFILE));
		settingsSaver = append(new BackupGroup(ID_INVENTORY));
		profileSaver = append(new SaveFlags(ID_ITEM));
		levelSaver = append(new PlayerStatsSaver(ID_LOCALE));
		inventorySaver = append(new ComboPackGroup(ID_SESSION));
		options = append(TimeCounterManager.create(ID_SETTINGS));
	
		// AchievementManager.onQuestProgress calls this listener after saving itself, once for
		// each achievement that reports a crossed threshold.
		achievements.setListener(new Callback<Achievement>() {
			
			@Override
			public void onCallback(Achievement pAchievement)
			{
				AchievementPopupPool pool = AchievementPopupPool.getInstance();
				// With no pool instance, the notification is dropped.
				if(pool != null)
				{
					pool.showAchievement(pAchievement);
				}
			}
		});
	}

	public static GameData create(int idx)
	{
		return new GameData(idx);
	}

	public AchievementManager getAchievements()
	{
		return achievements;
	}

	public BackupGroup getSettingsSaver()
	{
		return settingsSaver;
	}

	public ComboPackGroup getInventorySaver()
	{
		return inventorySaver;
	}

	public DailyHuntQuestManager getQuests()
	{
		return quests;
	}

	public FreeStuffGroup getCardSaver()
	{
		return cardSaver;
	}

	public PlayerStatsSaver getLevelSaver()
	{
		return levelSaver;
	}

	public TimerDataSaver getCoinSaver()
	{
		return coinSaver;
	}

	public CashPackCatalog getScoreSaver()
	{
		return scoreSaver;
	}

	public PlayerInfoData getProgressSaver()
	{
		return progressSaver;
	}

	public PromotionGroup getPromotions()
	{
		return promotions;
	}

	public QuestManager getTrophies()
	{
		return trophies;
	}

	public TapjoyReward getTimeSaver()
	{
		return timeSaver;
	}

	public TimeCounterManager getOptions()
	{
		return options;
	}

	public SaveFlags getProfileSaver()
	{
		return profileSaver;
	}
}
