/*
 * Stores one mission record as a DataGroup: ammo and coin counters, a status string, a deprecated
 * main objective, and a nested group with one Quest2 objective per slot. The in-memory values
 * array is not a child of the group. save encodes it into the status string before the group is
 * written, and readFromStore decodes it after the group is read. applyUpdate replaces the counters
 * and values, picks a reward set for the slots from RewardCalc, and flushes.
 */
package com.zensarel.game.zombieage3.dataparse;

import balance.RewardCalc;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.fw.data.fun.StringData;
import com.zensarel.game.zombieage3.quest.Quest2;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.quest.QuestRules;
import com.zensarel.game.zombieage3.utils.IntBundle;

public class MissionData extends DataGroup
{
	private static final int KEY_AMMO = 0;

	private static final int KEY_COIN = 1;

	private static final int KEY_STATUS = 2;

	private static final int KEY_FLAG = 3;

	private static final int KEY_TIMER = 4;

	private int[] values;

	private SecureInt ammoCount;

	private SecureInt coinCount;

	private StringData statusText;

	@Deprecated
	private Quest2 mainObjective;

	private Array<Quest2> objectives;

	/**
	 * limit sets how many values and objective slots there are. The KEY_ constants give each child
	 * its key in this group, and each slot objective uses its index as its key inside the
	 * KEY_TIMER group.
	 */
	public MissionData(int id, int limit)
	{
		super(id);
		
		int i;
		
		ammoCount = append(new SecureInt(KEY_AMMO));
		
		coinCount = append(new SecureInt(KEY_COIN));
		
		statusText = append(new StringData(KEY_STATUS));
		
		mainObjective = append(Quest2.create(KEY_FLAG));
		
		for (i = 0; i < limit; i++)
		{
			mainObjective.addValue(0);
		}
		
		objectives = new Array<Quest2>();		
		DataGroup group = append(new DataGroup(KEY_TIMER));	
		
		Quest2 questCtrl;
		
		for(i = 0; i < limit; i++)
		{
			questCtrl = group.append(Quest2.create(i));
			
			// Each slot objective starts with five zero values.
			for(int j = 0; j < 5; j++)
			{
				questCtrl.addValue(0);
			}
			
			objectives.add(questCtrl);
		}
		
		values = new int[limit];
	}
	
	private int[] getValues()
	{
		return values;
	}
	
	@Override
	public void save()
	{
		// save status text as well
		StringBuilder sb = new StringBuilder();
		// For example, values {3, 0, 7} are encoded as the text 3,0,7.
		for (int i = 0; i < values.length; i++)
		{
			sb.append(values[i]);
			if (i < values.length - 1)
				sb.append(",");
		}
		String temp = statusText.getValue();
		if (temp == null || !temp.equalsIgnoreCase(sb.toString()))
		{
			// sync only if needed;
			statusText.setValue(sb.toString());
		}

		// Runs last so the refreshed status text is part of what the group saves.
		super.save();
	}

	public void applyUpdate(IntBundle update)
	{
		ammoCount.setValue(update.first);
		coinCount.setValue(update.second);

		int[] temp = update.values;
		// update.values may be shorter than limit, which leaves the later entries unchanged, but
		// it must not be longer, or the copy runs past the end of values.
		for (int i = 0; i < temp.length; i++)
		{
			values[i] = update.values[i];
		}

		Array<Quest2> offers = null;

		// The first offer set is used when first is 14, or when first is 3 and QuestRules marks
		// second as a special mission; otherwise the alternate set is used.
		boolean state = (update.first == 14
				|| (update.first == 3 && QuestRules.isSpecialMission(update.second)));
		
		if (state)
		{
			offers = RewardCalc.createMissions();
		}
		else
		{
			offers = RewardCalc.createMissionsAlt();
		}
		
		// Offers go to slots by position, so there must be no more offers than slots; slots beyond
		// the offer count keep their old rewards.
		for(int i = 0; i < offers.size; i++)
		{
			Quest2 questCtrl = objectives.get(i);
			questCtrl.clearRewards();
			questCtrl.setReward(offers.get(i));
		}
		
		// readFromStore would copy rewards left on the deprecated objective into the slots, so
		// they are cleared here.
		mainObjective.clearRewards();
		
		flush();
	}

	public int getValue(int index)
	{
		// An index out of range gives 0 instead of throwing.
		if (index < 0 || index >= values.length)
			return 0;

		return values[index];
	}
	
	public int getAmmoCount()
	{
		return ammoCount.getValue();
	}

	public int getCoinCount()
	{
		return coinCount.getValue();
	}

	public Quest2 getObjective(int index)
	{
		return objectives.get(index);
	}
	
	public int getValueCount()
	{
		return getValues().length;
	}

	public boolean isReached(int current, int index)
	{
		// True once current reaches the target: with values[1] = 50, current 50 or 60 gives true.
		// An index out of range gives false.
		if (index < 0 || index >= values.length)
			return false;

		return current >= values[index];
	}
	
	@Override
	public void readFromStore()
	{
		super.readFromStore();
		
		String rawData = statusText.getValue();
		if (rawData != null)
		{
			String[] tokens = rawData.split(",");
			// The stored text is applied only when its token count equals the slot count;
			// otherwise values keep their current contents. A token that is not an integer makes
			// parseInt throw.
			if (tokens.length == values.length)
			{
				for (int i = 0; i < values.length; i++)
				{
					values[i] = Integer.parseInt(tokens[i]);
				}
			}
		}
		
		// migrate entries of the deprecated objective into the per-slot objectives
		if(mainObjective.hasRewards())
		{
			Array log = mainObjective.getRewards();
			// Reward i goes to slot i, so the deprecated objective must not hold more rewards than
			// there are slots.
			for(int i = 0, temp = log.size; i < temp; i++)
			{
				Quest2 obj = objectives.get(i);
				obj.clearRewards();
				obj.getReward(0).setReward((Quest3) log.get(i));
			}
		}
	}
}
