/*
 * Popup that shows a quest's rewards in a carousel with a message and either one okay button or a
 * close and claim pair. setupQuest stores the quest and sizes and centres the carousel by its
 * reward count. Claiming is possible only when an ad is ready; the ad callback then applies the
 * quest rewards and closes the popup. Previous and next keys are forwarded to the carousel's own
 * arrow buttons. back and button presses are ignored while the dismiss button is disabled or being
 * animated.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.MappingEvent;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.gui.RewardCarousel;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.quest.Quest2;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.utils.RES;

import callbacks.Callbacks;

import org.andengine.entity.text.Text;
import org.andengine.util.call.Callback;

public class QuestRewardScene extends PopupScene
{
	private RewardCarousel rewardView;
	private Text messageText;
	private StateButton claimButton;

	private Quest2 quest;

	public QuestRewardScene()
	{
		super(61, false, RGame.SCALE_FACTOR * 576, RES.luckyslot_reward_header, 100);
	}

	@Override
	public void onPressed(PressableSprite button)
	{
		if (dismissButton.getEntityModifierCount() > 0)
		{
			return;
		}

		if (button == dismissButton)
		{
			back();
		}
		else if (button == claimButton)
		{
			// With no ready ad the press only records the tracking event, and no rewards are
			// applied.
			if (AdManager.getInstance().hasReadyAd())
			{
				AdManager.adCallback = new Callbacks.Receiver()
				{

					@Override
					public void onData(Object data)
					{
						// Rewards are applied only when the ad reports back, using the quest that
						// was set when the ad callback runs.
						GameData.getInstance().applyQuestRewards(quest.getRewards(), true);

						QuestRewardScene.this.back();
					}
				};
				AdManager.getInstance().tryShowAd(null);
				// Set right after the show request, with the same "rank" tag that the tracking
				// event uses.
				AdManager.questManager = Quest3.create(0, 1).withTag("rank");
			}
			EventTracking.onRequestRewardedAd("rank");
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		dismissButton.setVisible(true);
		dismissButton.setEnabled(true);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
	}

	@Override
	protected void initContent()
	{
		messageText = EntityHelper.createTextColored("", 100, FontManager.getFont("font50.fnt"), contentGroup, 0);
		messageText.setY(65 * RGame.SCALE_FACTOR);

		dismissButton = EntityHelper.createImageButtonShort("b_okay.png", "b_okay_hold.png", panel, this, this);
		// The claim button stays hidden unless setupQuest is called with showClaime true.
		claimButton = setConfirmButton(EntityHelper.createImageButtonShort("b_claim2", "b_claim2_hold", panel, this, this));
		claimButton.setVisible(false);

		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, messageText, dismissButton);

		rewardView = new RewardCarousel(this);
		contentGroup.attachChild(rewardView);

		final float reward_offset_x = (panel.getWidth() - rewardView.getWidth()) * .5f;
		final float reward_offset_y = 110 * RGame.SCALE_FACTOR;

		rewardView.setPosition(reward_offset_x, reward_offset_y);
		dismissButton.setY(panel.getHeight() - 30 * RGame.SCALE_FACTOR - dismissButton.getHeight() * .5f);

		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);

		// Removes the scene-level touch listener, so only the buttons react to touches.
		setOnSceneTouchListener(null);
	}

	/**
	 * Shortcut for a single okay button and no forceAll.
	 */
	public QuestRewardScene showQuest(Quest2 quest, String title, String message)
	{
		return setupQuest(quest, title, message, false, false);
	}

	public QuestRewardScene setupQuest(Quest2 quest, String title, String message, boolean forceAll, boolean showClaime)
	{
		this.quest = quest;

		rewardView.setQuest(quest, forceAll);

		if (title != null)
		{
			setTitle(title);
		}

		if (message != null)
		{
			TextUtils.setTextTruncated(messageText, message);
		}

		final int quantity = quest.getRewardCount();
		final float offset_x;

		// The carousel is treated as three equal slots, and fewer rewards are centred by that
		// share of its width. For example, a 300-wide carousel with 2 rewards in a 576-wide panel
		// gives (576 - 200) / 2 = 188; 3 or more use the full width.
		if (quantity < 3)
		{
			offset_x = (panel.getWidth() - (quantity * rewardView.getWidth() / 3)) * .5f;
			rewardView.setX(offset_x);
		}
		else
		{
			offset_x = (panel.getWidth() - rewardView.getWidth()) * .5f;
			rewardView.setX(offset_x);
		}
		// Recentred after any new message text, whether or not the message changed.
		messageText.setX(panel.getWidth() * .5f - messageText.getWidth() * .5f);

		if (showClaime)
		{
			claimButton.setVisible(true);
			dismissButton.setTextures(EntityHelper.loadRegion("b_close"), EntityHelper.loadRegion("b_close_hold"));

			// Close and claim sit side by side with a 12-unit scaled gap centred on the panel, 30
			// units above the bottom.
			claimButton.setPosition(panel.getWidth() / 2 + 6 * RGame.SCALE_FACTOR, panel.getHeight() - 30 * RGame.SCALE_FACTOR - claimButton.getHeight() * .5f);
			dismissButton.setPosition(panel.getWidth() / 2 - 6 * RGame.SCALE_FACTOR - dismissButton.getWidth(), panel.getHeight() - 30
					* RGame.SCALE_FACTOR - dismissButton.getHeight() * .5f);
		}
		else
		{
			claimButton.setVisible(false);
			// Restores the okay textures, which a previous call with showClaime may have replaced
			// with close textures.
			dismissButton.setTextures(EntityHelper.loadRegion("b_okay"), EntityHelper.loadRegion("b_okay_hold"));

			EntityHelper.alignCenterX(panel.getWidth() * 0.5f, messageText, dismissButton);
			dismissButton.setY(panel.getHeight() - 30 * RGame.SCALE_FACTOR - dismissButton.getHeight() * .5f);
		}

		return this;
	}

	@Override
	public void back()
	{
		// Also guards the ad callback and dismiss presses, since both close through this method.
		if (dismissButton.isEnabled())
		{
			super.back();
		}
	}

	@Override
	public FocusManager getFocusManager()
	{
		FocusManager focusManager = super.getFocusManager();

		focusManager.addKeyCallback(MappingEvent.previous(), new Callback<Boolean>()
		{

			@Override
			public void onCallback(Boolean arg0)
			{
				// Presses the carousel's previous arrow only when it exists, is enabled and its
				// getTitleText returns something to call onPressed on.
				PressableSprite prevButton = rewardView.getPrevButton();
				if (prevButton != null && prevButton.isEnabled() && prevButton.getTitleText() != null)
				{
					prevButton.getTitleText().onPressed(prevButton);
				}
			}
		});

		focusManager.addKeyCallback(MappingEvent.next(), new Callback<Boolean>()
		{

			@Override
			public void onCallback(Boolean arg0)
			{
				PressableSprite nextButton = rewardView.getNextButton();
				if (nextButton != null && nextButton.isEnabled() && nextButton.getTitleText() != null)
				{
					nextButton.getTitleText().onPressed(nextButton);
				}
			}
		});

		return focusManager;
	}
}
