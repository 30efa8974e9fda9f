/*
 * Drives a rewarded-video row that pays either coins or cash, with a limit of 3 paid views per
 * type, read from the player's progress saver. fetchAd chooses the row's state. It shows loading
 * first. When the device is offline or the limit is reached, it switches to the wait state through
 * adListener.onAdShown. Otherwise prepareReward builds pendingQuest and the watch button appears.
 * Pressing watch caches that reward in RewardCalc.Cache and then either plays an ad through the
 * static showDailyAd or fetches again. The refetch receiver runs fetchAd after a paid view, so the
 * row moves on to the next reward or to the wait state.
 */
package com.zensarel.game.zombieage3.card.card;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.datasaver.PlayerInfoData;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.utils.AdListener2;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.RES;

import balance.RewardCalc;
import callbacks.Callbacks;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.util.modifier.IModifier;

public class VideoAdsCard extends ItemCard2 {
	public static final int TYPE_CASH = 0;
	public static final int TYPE_COIN = 1;
	private StateButton waitButton;

	private int adType;
	Quest3 pendingQuest;
	private AdListener2 adListener;
	/** After a paid view the row fetches again, so it shows the next reward or the wait state. */
	private final Callbacks.Receiver refetch = new Callbacks.Receiver() {
		@Override
		public void onData(Object data) {
			fetchAd();
		}
	};

	public VideoAdsCard(float pWidth, float pHeight, int pAdType) {
		super(pWidth, pHeight);
		this.adType = pAdType;
		// The wait button reports presses to this card, and onSceneAttached registers it for
		// touch. It sits on the watch button's position.
		this.waitButton = EntityHelper.createImageButtonShort("b_wait", "b_wait", this, null, this);
		addItem(waitButton);
		waitButton.setPosition(watchButton);

		// fetchAd calls onAdShown directly to show the wait state: it hides the watch button and
		// the reward and shows a centred, enabled wait button. onAdClosed fetches again.
		adListener = new AdListener2() {

			@Override
			public void onAdShown() {
				setDescription(RES.free_coin_video_ads_get_failed);
				waitButton.setVisible(true);
				waitButton.applyEnabled(true);
				watchButton.setVisible(false);
				rewardLabel.setVisible(false);
				EntityHelper.alignCenterX(getWidth() * 0.5f, waitButton);
			}

			@Override
			public void onAdClosed() {
				fetchAd();
			}
		};
	}

	private void showLoading() {
		rewardLabel.setVisible(false);
		watchButton.setVisible(true);
		watchButton.applyEnabled(false);
		// While loading, the watch button stays visible but disabled and shows the wait image, and
		// the separate wait button is hidden.
		watchButton.setRegions(EntityHelper.loadRegion("b_wait"), EntityHelper.loadRegion("b_wait"), EntityHelper.loadRegion("b_wait"));
		EntityHelper.alignCenterX(getWidth() * 0.5f, watchButton);
		waitButton.setVisible(false);
		waitButton.applyEnabled(false);
		setDescription(RES.free_coin_video_ads_getting);
	}

	private void showWatchButton() {
		rewardLabel.setVisible(true);
		watchButton.applyEnabled(true);
		watchButton.setVisible(true);
		watchButton.setRegions(EntityHelper.loadRegion("b_watch"), EntityHelper.loadRegion("b_watch_hold"), EntityHelper.loadRegion("b_watch_hold"));
		EntityHelper.alignCenterX(getWidth() * 0.5f, watchButton);
		waitButton.setVisible(false);
		waitButton.applyEnabled(false);
	}

	/**
	 * Any type other than TYPE_CASH pays coins, but only TYPE_COIN counts as a coin view, so
	 * callers should pass one of the two constants. The receiver is stored in static AdManager
	 * fields, which replaces any earlier one. When it fires it applies the reward, counts the view
	 * and then notifies callback, if one was given.
	 */
	public static void showDailyAd(final int type, int rewardCount, final Callbacks.Receiver callback) {
		Quest3 dailyQuest = type == TYPE_CASH ? Quest3.ofGems(0, rewardCount) : Quest3.ofCoins(0, rewardCount);
		final Quest3 rewardQuest = dailyQuest.withTag((type == TYPE_CASH) ? "daily_cash" : "daily_coin");
		AdManager.adCallback = new Callbacks.Receiver() {

			@Override
			public void onData(Object data) {
				GameData.getInstance().applyReward(rewardQuest);
				if (type == TYPE_COIN) {
					GameData.getInstance().getPlayerProfile().getProgressSaver().addCoinAdView();
				} else {
					GameData.getInstance().getPlayerProfile().getProgressSaver().addCashAdView();
				}
				if (callback != null) {
					callback.onData(null);
				}
			}
		};
		AdManager.questManager = rewardQuest;
		AdManager.getInstance().tryShowAd(null);
		if (type == TYPE_COIN) {
			EventTracking.onWatchDailyCoinAds();
		} else {
			EventTracking.onEmptyEvent();
		}
	}

	@Override
	public void onSceneAttached(Scene pScene) {
		super.onSceneAttached(pScene);
		pScene.registerTouchArea(waitButton);
	}

	@Override
	public void onPressed(PressableSprite pSprite) {
		// Only presses on the watch button are handled; presses on the wait button fall through
		// and do nothing.
		if (pSprite == watchButton) {
			watchButton.applyEnabled(false);
			showLoading();
			// The pending reward is cached before the ad is requested. If no ad is ready, fetchAd
			// resets the row instead of waiting for one.
			RewardCalc.Cache.cachedReward = pendingQuest;
			if (adType == TYPE_COIN) {
				RewardCalc.Cache.cachedCount = 1;
				if (AdManager.getInstance().hasReadyAd()) {
					showDailyAd(adType, pendingQuest.getAmount(), refetch);
				} else {
					fetchAd();
				}
				EventTracking.onRequestRewardedAd("daily_coin");
			} else {
				RewardCalc.Cache.cachedCount = 4;
				if (AdManager.getInstance().hasReadyAd()) {
					showDailyAd(adType, pendingQuest.getAmount(), refetch);
				} else {
					fetchAd();
				}
				EventTracking.onRequestRewardedAd("daily_cash");
			}
		}
	}

	/**
	 * Below 3 views it builds pendingQuest and returns true. Coin rewards come from
	 * getCoinReward(false), while cash rewards depend on the views so far; with 2 cash views, for
	 * example, the amount is getCashReward(2). At 3 or more views it returns false and
	 * pendingQuest keeps its old value.
	 */
	public boolean prepareReward(int adType2) {
		int c = 0;
		PlayerInfoData info = GameData.getInstance().getPlayerProfile().getProgressSaver();
		if (adType2 == TYPE_COIN) {
			c = info.getCoinAdViews();
		} else {
			c = info.getCashAdViews();
		}

		if (c < 3) {
			if (adType2 == TYPE_COIN) {
				pendingQuest = Quest3.ofCoins(0, RewardCalc.getCoinReward(false)).withTag("daily_coin");
			} else {
				pendingQuest = Quest3.ofGems(0, RewardCalc.getCashReward(c)).withTag("daily_cash");
			}
			return true;
		}

		return false;
	}

	public void fetchAd() {
		Logger.info("VideoAdsCard::fetchAd()");
		// Shows loading before any check, so the row never keeps a watch button that has gone
		// stale while the state is decided.
		showLoading();
		if (!MiscUtils.isNetworkAvailable(RGame.getContext())) {
			Logger.info("VideoAdsCard::fetchAd() not online");
			if (adListener != null) {
				adListener.onAdShown();
			}
			return;
		}
		int c = 0;
		PlayerInfoData info = GameData.getInstance().getPlayerProfile().getProgressSaver();
		if (adType == TYPE_COIN) {
			c = info.getCoinAdViews();
		} else {
			c = info.getCashAdViews();
		}
		Logger.info("VideoAdsCard::fetchAd() - c = ", c);
		int adType2 = adType;
		// The daily limit is checked here before prepareReward, so that reaching it shows the wait
		// state without building a reward.
		if (c >= 3) {
			if (adListener != null) {
				adListener.onAdShown();
			}
			return;
		}

		if (prepareReward(adType2)) {
			// The true flag marks a coin reward for the icon.
			setRewardIcon(pendingQuest.getAmount(), (adType == TYPE_COIN));
			setDescription(RES.free_coin_video_ads_get_successed);
			showWatchButton();
		} else {
			// Clearing nameText's modifiers first leaves at most one pending retry, which calls
			// fetchAd again after a random delay of 0.5 to 1.5 seconds.
			Logger.info("VideoAdsCard::fetchAd() registerEntityModifier");
			nameText.clearEntityModifiers();
			// retry after a short random delay
			nameText.registerEntityModifier(new DelayModifier(MathUtils.random(0.5f, 1.5f), new IEntityModifier.IEntityModifierListener() {

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					fetchAd();
				}
			}));
		}
	}
}
