/*
 * Tracks one tiered achievement driven by a single Quest, where each tier has a progress
 * threshold, a bonus-point reward and an external achievement id, matched across the three arrays
 * by index. Progress enters through checkProgress, which submits tier ids to the activity's unlock
 * service as thresholds are crossed. claimReward then pays the current tier and points the quest
 * at the next threshold. The claimed-tier count, the quest state and a string of per-id submitted
 * flags are kept in three child savers, which save writes and readFromStore restores;
 * readFromStore relies on the tier arrays that init fills during create.
 */
package com.zensarel.game.zombieage3.utils;

import com.zensarel.game.fw.activity.GSActivity;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.fw.data.fun.StringData;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.dataparse.IdTable;
import com.zensarel.game.zombieage3.dataparse.ParseUtils;
import com.zensarel.game.zombieage3.dataparse.QuestParser;
import com.zensarel.game.zombieage3.datasaver.QuestState;
import com.zensarel.game.zombieage3.quest.Quest;

import org.andengine.util.call.Callback;

public class Achievement extends DataGroup
{
	private static final int SAVER_ID_PROGRESS = 1;
	private static final int SAVER_ID_COUNTER = 2;
	private static final int SAVER_ID_STATE = 3;

	/**
	 * Persists the quest's state; save fills it from the quest and readFromStore loads it back
	 * into the quest.
	 */
	private QuestState progressSaver;

	private Quest quest;
	private XorInt[] thresholds;
	private XorInt[] rewards;
	private String[] achievementIds;
	private String name;
	/**
	 * Number of tiers whose reward has been claimed; it is also the index of the current tier, and
	 * it equals thresholds.length once every tier is claimed.
	 */
	private SecureInt completedCount;
	/**
	 * Holds the submitted flags as comma-separated 1/0 digits, for example "1,0,0".
	 */
	private StringData stateSaver;
	/**
	 * Parallel to achievementIds; a slot becomes true only when the unlock callback reports that
	 * id.
	 */
	private boolean[] submitted;

	private Achievement(int idx)
	{
		super(idx);

		// The three savers become children of this group, so super.save and super.readFromStore
		// cover them.
		progressSaver = append(new QuestState(SAVER_ID_PROGRESS));
		completedCount = append(new SecureInt(SAVER_ID_COUNTER));
		stateSaver = append(new StringData(SAVER_ID_STATE));
	}

	public static Achievement create(int idx, String name, Quest quest, String[] achievementIds, int[] thresholds, int[] rewards)
	{
		Achievement a = new Achievement(idx);

		a.init(name, quest, achievementIds, thresholds, rewards);

		return a;
	}

	private void init(String name, Quest quest, String[] achievementIds, int[] thresholds, int[] rewards)
	{
		this.name = name;
		this.completedCount.setValue(0);
		this.quest = quest;
		this.quest.setIndex(1);

		// Thresholds and rewards are kept wrapped in XorInt; tier i uses thresholds[i], rewards[i]
		// and achievementIds[i].
		this.thresholds = new XorInt[thresholds.length];

		for (int i = 0; i < this.thresholds.length; i++)
		{
			this.thresholds[i] = new XorInt().withValue(thresholds[i]);
		}

		this.rewards = new XorInt[rewards.length];
		for (int i = 0; i < this.rewards.length; i++)
		{
			this.rewards[i] = new XorInt().withValue(rewards[i]);
		}

		this.achievementIds = new String[achievementIds.length];
		for (int i = 0; i < this.achievementIds.length; i++)
		{
			this.achievementIds[i] = achievementIds[i];
		}
		
		submitted = new boolean[this.achievementIds.length];
	}

	public static Achievement parse(String line)
	{
		// Columns used: 0 for the id and name key, 2 for the quest type looked up in IdTable, 3
		// for the target, 7-9 for achievement ids, 10-12 for thresholds and 13-15 for rewards.
		String[] s = line.split("\t");
		IdTable table = IdTable.getInstance();

		if (s.length > 0)
		{
			int id = ParseUtils.parseIntOrNull(s[0]);
			String name = MultiLanguageManager.getResString("AchievementName_" + s[0]);
			int targetIdx = 3;
			// The target may be written as a number or as an IdTable name; when parseIntOrNull
			// gives null, the table lookup is used instead.
			Integer target = ParseUtils.parseIntOrNull(s[targetIdx]);
			if (target == null)
			{
				target = table.lookupId(s[targetIdx]);
			}
			Quest quest = QuestParser.createQuest(table.lookupId(s[2]), target);

			return create(id, name, quest, new String[] {
					ParseUtils.getStringByName(s[7].trim()),
					ParseUtils.getStringByName(s[8].trim()),
					ParseUtils.getStringByName(s[9].trim())
			}, new int[] {
					ParseUtils.parseIntOrNull(s[10]),
					ParseUtils.parseIntOrNull(s[11]),
					ParseUtils.parseIntOrNull(s[12])
			}, new int[] {
					ParseUtils.parseIntOrNull(s[13]),
					ParseUtils.parseIntOrNull(s[14]),
					ParseUtils.parseIntOrNull(s[15])
			});
		}

		return null;
	}

	private void submitAchievement(int idx)
	{
		// Out-of-range indices are ignored, for example completedCount after every tier has been
		// claimed.
		if(idx < 0 || idx >= achievementIds.length)
		{
			return;
		}
		
		final String achievementId = achievementIds[idx];
		Logger.info("ZAAchievement::submit() idx", idx, "achievementId", achievementId);
		
		if(!submitted[idx])
		{
			// The unlock call is posted to the UI thread, and submitted is set later, only when
			// the callback returns an id.
			RGame.getContext().runOnUiThread(new Runnable() {
				
				@Override
				public void run()
				{
					((GSActivity) RGame.getContext()).unlockAchievement(achievementId, new Callback<String>() {

						@Override
						public void onCallback(String pValue)
						{
							// The returned id is matched without regard to case, and only the
							// first matching slot is flagged.
							for(int i = 0; i < achievementIds.length; i++)
							{
								if(achievementIds[i].equalsIgnoreCase(pValue))
								{
									submitted[i] = true;
									break;
								}
							}
						}
					});
				}
			});	
		}
	}

	@Override
	public void save()
	{
		progressSaver.updateFrom(quest);
		
		// For submitted {true,false,true} the builder produces "1,0,1".
		StringBuilder sb = new StringBuilder();
		boolean noneSubmitted = true;
		for(int i = 0; i < submitted.length; i++)
		{
			sb.append(submitted[i] ? 1 : 0);
			if(submitted[i])
			{
				noneSubmitted = false;
			}
			if(i < submitted.length - 1)
			{
				sb.append(",");
			}
		}
		
		// the state is only stored once at least one id has been submitted
		if(!noneSubmitted)
		{
			String value = stateSaver.getValue();
			// The saver is written only when it has no value yet or its stored string differs.
			if(value == null || !value.equalsIgnoreCase(sb.toString()))
			{
				stateSaver.setValue(sb.toString());
			}
		}
		
		super.save();
	}

	public String getQuestId()
	{
		return quest.getQuestId();
	}

	public <T extends Quest> boolean checkProgress(Class<T> clazz, int value)
	{
		// Requires an exact class match, so a quest whose class is a subclass of clazz gets no
		// progress.
		if (quest.getClass() == clazz)
		{
			// check if all completed then don't do anything
			if(quest.isFinished() && completedCount.getValue() >= thresholds.length)
			{
				return false;
			}
			
			
			// Progress before this call, used to tell whether a threshold was crossed by this
			// call.
			int lastProgress = quest.getProgress();
			boolean fulfilled = quest.addProgress(value);
			if (fulfilled)
			{
				// When addProgress returns true, the id of the current tier, index completedCount,
				// is submitted.
				submitAchievement(completedCount.getValue());
				
				return true;
			}
			else
			{
				int progress = quest.getProgress();
				
				// Scans from the highest threshold down and checks only the highest one reached.
				// Example with thresholds 10,50,100: going from 45 to 55 first hits index 1, and
				// since 45 < 50, id 1 is submitted and true is returned; going from 55 to 60 hits
				// index 1 again but returns false.
				for (int i = thresholds.length - 1; i >= 0; i--)
				{
					if (progress >= thresholds[i].getValue())
					{
						boolean justFulfilled = false;
						if (lastProgress < thresholds[i].getValue())
						{
							justFulfilled = true;
						}
						
						if(justFulfilled)
						{
							submitAchievement(i);	
						}
						
						return justFulfilled;
					}	
				}
			}			
		}

		return false;
	}
	
	public void submitAll()
	{
		// Submits ids for every claimed tier; submitAchievement skips ids already flagged.
		for(int i = 0; i < completedCount.getValue(); i++)
		{
			submitAchievement(i);
		}
	}

	/**
	 * Pays the current tier's reward and advances the tier, but only when the quest is finished;
	 * it returns false when every tier is already claimed or the quest is unfinished.
	 */
	public boolean claimReward()
	{
		if (completedCount.getValue() >= thresholds.length)
		{
			return false;
		}

		if (quest.isFinished())
		{
			GameData.getInstance().addBonusPoints(rewards[completedCount.getValue()].getValue());
			completedCount.add(1);

			// After the last tier is claimed, the quest is left finished and is not restarted.
			if (completedCount.getValue() < thresholds.length)
			{
				// Progress is read before restartQuest and written back after it, so progress
				// earned so far carries into the next tier. Example with thresholds 10,50,100 and
				// progress 12 at the first claim: rewards[0] is paid, the count becomes 1, the
				// target becomes 50 and progress stays 12.
				int progress = quest.getProgress();
				quest.restartQuest();
				quest.setTarget(thresholds[completedCount.getValue()].getValue());
				quest.setProgress(progress);
			}

			flush();

			return true;
		}
		else
		{
			return false;
		}
	}

	public String getQuestName()
	{
		return quest.getName();
	}

	public int getCompletedCount()
	{
		return completedCount.getValue();
	}

	public int getTierCount()
	{
		return thresholds.length;
	}

	public String getName()
	{
		return name;
	}

	public int getQuestProgress()
	{
		return quest.getProgress();
	}

	/**
	 * Returns the highest threshold index that progress meets, plus one; with thresholds
	 * 10,50,100, progress 55 gives 2 and progress below 10 gives 0.
	 */
	public int getCurrentTier()
	{
		if (quest != null)
		{
			final int progressValue = quest.getProgress();
			for (int j = thresholds.length - 1; j >= 0; j--)
			{
				if (progressValue >= thresholds[j].getValue())
				{
					return j + 1;
				}
			}
		}
		return 0;
	}

	public boolean isFinished()
	{
		return quest.isFinished();
	}

	public int countReachedTiers()
	{
		// Counts tiers that are reached but not yet claimed, and only while the quest is finished;
		// with a count of 1, progress 120 and thresholds 10,50,100, the result is 2.
		if (isAllTiersDone() || quest == null || !quest.isFinished())
		{
			return 0;
		}
		else
		{
			int fulfilled = 0;
			final int progressValue = quest.getProgress();
			for (int j = completedCount.getValue(); j < thresholds.length; j++)
			{
				if (progressValue >= thresholds[j].getValue())
				{
					fulfilled++;
				}
			}

			return fulfilled;
		}
	}

	public int getNextRewardAmount()
	{
		if (completedCount.getValue() < rewards.length)
		{
			return rewards[completedCount.getValue()].getValue();
		}
		else
		{
			// Once every tier is claimed, the last tier's reward is reported.
			return rewards[rewards.length - 1].getValue();
		}
	}

	public boolean isAllTiersDone()
	{
		return completedCount.getValue() >= thresholds.length;
	}

	@Override
	public void readFromStore()
	{
		super.readFromStore();

		// The target is the current tier's threshold, held at the last threshold when every tier
		// is claimed; it is set before loadState applies the saved quest state.
		this.quest.setTarget(thresholds[Math.min(completedCount.getValue(), thresholds.length - 1)].getValue());
		quest.loadState(progressSaver);
		
		String value = stateSaver.getValue();
		
		if(value != null)
		{
			String[] states = value.split(",");
			for(int i = 0; i < states.length; i++)
			{
				// Stored entries beyond the id count are ignored, and slots with no stored entry
				// stay false.
				if(i < submitted.length)
				{
					int number = Integer.parseInt(states[i]);
					submitted[i] = number > 0;
				}
			}
		}	
	}
}
