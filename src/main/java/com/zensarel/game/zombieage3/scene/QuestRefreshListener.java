/*
 * Runs the step after the quest cards' progress animations. When its delay ends, it animates the
 * quest progress bar. It then schedules RewardFinishedListener to run once that bar animation's
 * time has passed.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.zombieage3.quest.Quest2;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.modifier.IModifier;

class QuestRefreshListener implements IEntityModifier.IEntityModifierListener
{
	final QuestScene scene;
	final boolean showReward;
	final Quest2 quest;
	final boolean closeOnFinish;

	QuestRefreshListener(QuestScene aQuestScene, boolean aUnlockNewQuestSet,
			Quest2 aPendingQuest, boolean aCloseOnFinish)
	{
		scene = aQuestScene;
		showReward = aUnlockNewQuestSet;
		quest = aPendingQuest;
		closeOnFinish = aCloseOnFinish;
	}

	@Override
	public void onModifierStarted(IModifier<IEntity> aModifier, IEntity aItem)
	{

	}

	@Override
	public void onModifierFinished(IModifier<IEntity> aModifier, IEntity aItem)
	{
		// A fetched new set fills the bar to 100; otherwise the bar moves to the current percent.
		// Either call returns the seconds to wait before the next stage.
		float time = showReward ? scene.mBarPool.resolveValue(100F, 0, false)
				: scene.scrollToQuest(true);
		scene.registerEntityModifier(new DelayModifier(time, new RewardFinishedListener(this)));
	}
}
