/*
 * Shows a popup that offers up to three daily coin rewards, one for each rewarded video ad
 * watched. setData builds a three-tier quest from RewardCalc.calcLevelBonus(0..2), loads it into
 * the carousel and puts the current view number in the title. The watch button plays a daily ad,
 * and its callback re-reads the saved ad-view count to either refresh the popup through setData or
 * close it. onResume hides both buttons and onPause shows them again. The focus manager maps
 * previous/next key events to the carousel's arrow buttons.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.MappingEvent;
import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.card.card.VideoAdsCard;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.gui.RewardCarousel;
import com.zensarel.game.zombieage3.gui.RewardItemCard;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.quest.Quest2;
import com.zensarel.game.zombieage3.sprite.CoinRewardSprite;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.RES;

import balance.RewardCalc;
import callbacks.Callbacks;

import org.andengine.entity.text.Text;
import org.andengine.util.call.Callback;

public class DailyFreeRewardScene extends PopupScene {

	private RewardCarousel rewardList;
	private StateButton watchButton;

	private Text subtitleText;

	public DailyFreeRewardScene() {
		super(96, false, 576 * RGame.SCALE_FACTOR, RES.daily_login_rewards, RES.daily_login_rewards.length() + 15);
	}

	@Override
	protected void initContent() {
		subtitleText = EntityHelper.createTextAutoSizeColored("Watch very short videos to receive free coin",
				FontManager.getFont("font50.fnt"), panel, 0);
		subtitleText.setY(65 * RGame.SCALE_FACTOR);
		EntityHelper.alignCenterX(panel.getWidth() * .5f, subtitleText);

		dismissButton = EntityHelper.createImageButtonShort("b_close.png", "b_close_hold.png", panel, this, this);
		watchButton = EntityHelper.createImageButtonShort("b_watch.png", "b_watch_hold.png", panel, this, this);
		// The two buttons sit side by side with a 6*SCALE_FACTOR gap on each side of the panel
		// centre: watch starts right of centre and dismiss ends left of it. Both are vertically
		// centred 30*SCALE_FACTOR above the panel bottom.
		watchButton.setPosition((panel.getWidth()) / 2 + 6 * RGame.SCALE_FACTOR,
				panel.getHeight() - 30 * RGame.SCALE_FACTOR - watchButton.getHeight() * .5f);
		dismissButton.setPosition((panel.getWidth() / 2) - 6 * RGame.SCALE_FACTOR - dismissButton.getWidth(),
				panel.getHeight() - 30 * RGame.SCALE_FACTOR - dismissButton.getHeight() * .5f);

		// Removes the scene-level touch listener, so touches reach only the attached buttons and
		// carousel.
		setOnSceneTouchListener(null);

		rewardList = new RewardCarousel(25 * RGame.SCALE_FACTOR, false, FontManager.getFont("sfont60.fnt"),
				FontManager.getFont("sfont50.fnt"), 0xFFFFFF, 1, 50 * RGame.SCALE_FACTOR, this) {

			// Each card is bound normally and then has its count text cleared, so the tier cards
			// show their icon without an amount label.
			@Override
			protected void onItemBound(RewardItemCard card, int position) {
				super.onItemBound(card, position);

				card.setCountText("");
			}

		};
		panel.attachChild(rewardList);

		// Centred horizontally and placed 100*SCALE_FACTOR below the panel top.
		rewardList.setPosition((panel.getWidth() - rewardList.getWidth()) * 0.5f, 100 * RGame.SCALE_FACTOR);
	}

	/**
	 * adWatchCount is the number of ads already watched, so the title shows the next view. For
	 * example, 0 gives "(1/3)" and 2 gives "(3/3)".
	 */
	public DailyFreeRewardScene setData(int adWatchCount) {
		Logger.info("DailyFreeRewardScene::setData()", adWatchCount);

		setTitle(TextUtils.format("%s (%d/3)", "Daily free coin", adWatchCount + 1));

		// Tier i gets calcLevelBonus(i), the same formula onPressed pays for a view when the saved
		// count is i. Each card therefore previews the payout of the matching view.
		Quest2 quest = Quest2.create(0);
		for (int i = 0; i < 3; i++) {
			quest.withAmount(RewardCalc.calcLevelBonus(i));
		}

		rewardList.setQuest(quest);

		// The index passed is one below the watch count, e.g. 1 after two views.
		rewardList.showUpTo(adWatchCount - 1, true);

		for (int i = 0; i < rewardList.getItemCount(); i++) {
			final RewardItemCard item = rewardList.getItem(i);

			// Icons are assigned by position: coin_1.png for the first card, coin_2.png for the
			// second, and so on.
			item.setIconRegion(EntityHelper.loadRegion(TextUtils.format("coin_%d.png", i + 1)));

		}
		// The key callbacks in getFocusManager check only isEnabled on these buttons, not their
		// visibility.
		rewardList.setButtonsVisible(false);

		return this;
	}

	@Override
	public void onPressed(PressableSprite button) {
		// Ignores presses while any entity modifier is still running on the dismiss button.
		if (dismissButton.getEntityModifierCount() > 0) {
			return;
		}

		if (button == dismissButton) {

			CoinRewardSprite.clampShowTime();
			back();

		} else if (button == watchButton) {
			// If no ad is ready, nothing plays, but the tracking event below is still sent on
			// every watch press.
			if (AdManager.getInstance().hasReadyAd()) {
				// The payout is computed from the view count read before the ad plays. The
				// callback reads the count again: below 3 it rebuilds the popup for the next tier,
				// and otherwise it closes the popup as the dismiss path does.
				VideoAdsCard.showDailyAd(1, RewardCalc.calcLevelBonus(GameData.getInstance()
						.getPlayerProfile().getProgressSaver().getCoinAdViews()), new Callbacks.Receiver() {

					@Override
					public void onData(Object data) {
						int adCount = GameData.getInstance().getPlayerProfile().getProgressSaver().getCoinAdViews();

						if (adCount < 3) {
							setData(adCount);
						} else {
							CoinRewardSprite.clampShowTime();
							back();
						}
					}
				});
			}

			EventTracking.onRequestRewardedAd("daily_coin");
		}
	}

	@Override
	public void onPause() {
		// The buttons become visible and usable only from onPause until the next onResume.
		super.onPause();

		dismissButton.setVisible(true);
		dismissButton.setEnabled(true);
		watchButton.setVisible(true);
		watchButton.setEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
		watchButton.setVisible(false);
		watchButton.setEnabled(false);
	}

	@Override
	public FocusManager getFocusManager() {
		FocusManager focusManager = super.getFocusManager();

		// Each key event presses the carousel's arrow button through its title text's onPressed.
		// It is skipped when the button is missing, disabled or has no title text.
		focusManager.addKeyCallback(MappingEvent.previous(), new Callback<Boolean>() {

			@Override
			public void onCallback(Boolean pT) {
				PressableSprite button;
				button = rewardList.getPrevButton();
				if (button != null && button.isEnabled() && button.getTitleText() != null) {
					button.getTitleText().onPressed(button);
				}
			}

		});

		focusManager.addKeyCallback(MappingEvent.next(), new Callback<Boolean>() {

			@Override
			public void onCallback(Boolean pT) {
				PressableSprite button;
				button = rewardList.getNextButton();
				if (button != null && button.isEnabled() && button.getTitleText() != null) {
					button.getTitleText().onPressed(button);
				}
			}

		});

		return focusManager;
	}
}
