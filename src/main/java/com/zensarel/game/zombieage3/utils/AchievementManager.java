/*
 * Holds every Achievement parsed from the enciphered achievements asset as a child of this data
 * group and routes quest progress to them. onQuestProgress saves the group and notifies the single
 * listener whenever an achievement reports a newly crossed threshold. trySync submits claimed
 * tiers once the user is signed in, and the remaining methods add up tier counts across the
 * children.
 */
package com.zensarel.game.zombieage3.utils;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.GSActivity;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.utils.AssetCipher;
import com.zensarel.game.fw.utils.AssetReader;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.quest.Quest;

import org.andengine.util.call.Callback;

public class AchievementManager extends DataGroup
{
	/**
	 * Set on the first call made while signed in, so every later trySync returns at once.
	 */
	private boolean synced = false;
	
	private Callback<Achievement> listener;

	public AchievementManager(int idx)
	{
		super(idx);

		loadAchievements();
	}

	private void registerAchievement(Achievement a)
	{
		append(a);
	}

	private void loadAchievements()
	{
		Array<String> lines = AssetReader.readLines(RGame.getContext(), "achievements.txt", AssetCipher.getInstance().getKey());
		int size = lines.size;
		// the first line is skipped
		for (int i = 1; i < size; i++)
		{
			String line = lines.get(i);
			Achievement a = Achievement.parse(line);
			// Lines that parse to null are skipped.
			if (a != null)
			{
				registerAchievement(a);
			}
		}
	}
	
	private void notifyListener(Achievement pAchievement)
	{
		if(listener != null)
		{
			listener.onCallback(pAchievement);
		}
	}

	public <T extends Quest> void onQuestProgress(Class<T> clazz, int value)
	{
		for (int i = 0; i < childCount(); i++)
		{
			Achievement a = getAchievement(i);
			// Every achievement is checked, so a single call can save and notify several times.
			if (a.checkProgress(clazz, value))
			{
				save();
				
				notifyListener(a);
			}
		}
	}
	
	public void trySync()
	{
		if(synced)
		{
			return;
		}

		if(((GSActivity) RGame.getContext()).isSignedIn())
		{
			synced = true;
			
			for (int i = 0; i < childCount(); i++)
			{
				Achievement a = getAchievement(i);
				a.submitAll();
			}
		}
	}

	public Achievement getAchievement(int i)
	{
		return (Achievement) getChild(i);
	}

	public int getTotalUnlocked()
	{
		int count = 0;
		int n = childCount();
		for (int i = 0; i < n; i++)
		{
			Achievement a = getAchievement(i);
			if (a != null)
			{
				// Adds up reached but unclaimed tiers, which countReachedTiers reports only for
				// finished quests.
				count += a.countReachedTiers();
			}
		}

		return count;
	}

	public String getUnlockSummary()
	{
		int unlockedTiers = 0;
		int totalTiers = 0;

		for (int i = 0; i < childCount(); i++)
		{
			Achievement a = getAchievement(i);
			// Claimed tiers over total tiers, for example 4 of 9 across three achievements with
			// three tiers each.
			unlockedTiers += a.getCompletedCount();
			totalTiers += a.getTierCount();
		}

		return TextUtils.format(RES.ACHIEVEMENT_UNLOCK_FORM, unlockedTiers, totalTiers);
	}

	public void setListener(Callback<Achievement> pListener)
	{
		listener = pListener;
	}
}
