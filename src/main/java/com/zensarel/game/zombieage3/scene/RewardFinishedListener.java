/*
 * Final stage of the quest scene's refresh chain, run after the bar animation. It resets the view
 * and, when a new set was fetched, opens the reward popup. Touch, both tabs and controller focus
 * are given back in every case.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.modifier.IModifier;

class RewardFinishedListener implements IEntityModifier.IEntityModifierListener
{
	final QuestRefreshListener owner;

	RewardFinishedListener(QuestRefreshListener aOwner)
	{
		owner = aOwner;
	}

	@Override
	public void onModifierStarted(IModifier<IEntity> aModifier, IEntity aItem)
	{
	}

	@Override
	public void onModifierFinished(IModifier<IEntity> aModifier, IEntity aItem)
	{
		final QuestRefreshListener p = owner;
		if (p.showReward)
		{
			p.scene.refreshState();
			owner.scene.updateRankIcon();
			// The offset is zeroed before resetView because reloadCards keeps the current offset,
			// so the new set starts at the top.
			owner.scene.mCardScroller.getContent().setY(0F);
			owner.scene.resetView();
			QuestRewardScene reward = ((QuestRewardScene) SceneManager
					.getSceneByClass(QuestRewardScene.class));
			// The popup gets the quest captured before the set changed and a message filled with
			// the current set index.
			reward.setupQuest(
					p.quest,
					RES.luckyslot_reward_header,
					TextUtils.format(RES.reward_quest_msg,
							p.scene.mQuestController.getSetIndex()), true,
					p.closeOnFinish).showChildScene(p.scene);
		}
		else
		{
			owner.scene.resetView();
		}
		owner.scene.mTouchEnable = true;
		owner.scene.goalsTab.activate();
		owner.scene.eventTab.activate();
		// If focus is on the card list, a visible card is selected, falling back to the back
		// button. Otherwise focus moves to the back button unless the scene was shown through a
		// tab switch.
		if (ControllerMapManager.getInstance().getMap(owner.scene.getSceneId()).getCurrentFocus() == owner.scene.mCardFocusMap)
		{
			owner.scene.restoreInput(true);
		}
		else
		{
			if (!owner.scene.mSkipSelection)
			{
				ControllerMapManager.getInstance().getMap(owner.scene.getSceneId()).focusObject(owner.scene.backButton);
			}
		}
	}
}
