/*
 * Wraps Google Mobile Ads as one AdProvider that holds at most one loaded interstitial and one
 * loaded rewarded ad. setup stores the unit ids and starts SDK initialization on a new thread.
 * InitListener then posts BannerRunnable to the UI thread, which builds the banner and makes the
 * first interstitial and rewarded loads. Readiness queries double as reload triggers, posting a
 * new load when no ad is held and no load is marked in progress. Shows run on the UI thread, clear
 * the held ad once it appears, reload after dismissal and stamp AdManager.lastAdShownTime.
 */
package com.zensarel.game.fw.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.utils.AdListener2;
import com.zensarel.game.zombieage3.utils.EventTracking;

public class AdMobAdapter extends AdProvider
{
	/**
	 * Positions accepted by showBanner(int); they start at 0, unlike AdManager's POS_ constants.
	 */
	public static final int POS_TOP_LEFT_BANNER = 0;
	public static final int POS_TOP_CENTER_BANNER = 1;
	public static final int POS_TOP_RIGHT_BANNER = 2;
	public static final int POS_BOTTOM_LEFT_BANNER = 3;
	public static final int POS_BOTTOM_CENTER_BANNER = 4;
	public static final int POS_BOTTOM_RIGHT_BANNER = 5;
	public static final String NETWORK_NAME = "AdMob";
	/**
	 * Set in setup; every UI-thread post and every load request goes through it.
	 */
	Activity activity;
	/**
	 * Created by BannerRunnable only when a banner unit id is given, and null until then.
	 */
	AdView bannerView;
	private String rewardedUnitId;
	String interstitialUnitId;
	private InterstitialAd interstitialAd;
	private RewardedAd rewardedAd;
	/**
	 * Each loading flag is set when a load starts and cleared only by a failed load; together with
	 * the held ad it decides whether a readiness query starts another load.
	 */
	private boolean interstitialLoading;
	private boolean rewardedLoading;
	/**
	 * Listener from showRewardedIfReady; its onAdClosed is called when the reward is earned.
	 */
	private AdListener2 rewardCallback;

	private void initMobileAds(final String bannerUnitId, final RGame game, final AdSize size)
	{
		// Completion is delivered to InitListener, which carries the banner arguments on to
		// BannerRunnable.
		MobileAds.initialize(activity, new InitListener(this, bannerUnitId, game, size));
	}

	@SuppressLint("MissingPermission")
	protected void setup(final RGame act, String appId, final AdSize size, final String bannerUnitId, String interstitialUnitId, String rewardUnitId)
	{
		activity = act;
		rewardedUnitId = rewardUnitId;
		AdMobAdapter.this.interstitialUnitId = interstitialUnitId;
		// Initialization starts off the calling thread; the banner and first loads follow only
		// once it completes.
		new Thread(() -> initMobileAds(bannerUnitId, act, size)).start();
	}

	public void loadInterstitial()
	{
		// With no interstitial unit id nothing is requested and the loading flag stays false.
		if (interstitialUnitId != null)
		{
			// The previous ad is dropped before the request, so readiness reads false until the
			// new ad arrives.
			interstitialAd = null;
			interstitialLoading = true;
			AdRequest adRequest = new AdRequest.Builder().build();
			InterstitialAd.load(activity, interstitialUnitId, adRequest, new InterstitialAdLoadCallback()
			{
				// The loading flag stays true after a successful load; the next loadInterstitial
				// resets it.
				public void onAdLoaded(@NonNull InterstitialAd interstitial)
				{
					interstitialAd = interstitial;
				}

				public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
				{
					interstitialAd = null;
					interstitialLoading = false;
					Logger.info("AdMobUtils::onAdFailedToLoad() - InterstitialAd Failed to Load!");
				}
			});
		}

	}

	public void loadRewarded()
	{
		// Clearing the held ad and marking loading stops hasRewardedAd from queuing a second
		// request while this one runs.
		rewardedAd = null;
		rewardedLoading = true;
		AdRequest adRequest = new AdRequest.Builder().build();
		RewardedAd.load(activity, rewardedUnitId, adRequest, new RewardedAdLoadCallback()
		{
			public void onAdLoaded(@NonNull RewardedAd rewardedAd)
			{
				AdMobAdapter.this.rewardedAd = rewardedAd;
			}

			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
			{
				Logger.info("AdMobUtils::onAdFailedToLoad() - RewardedAd Failed to Load");
				// Clearing the flag lets the next readiness query retry the load.
				rewardedLoading = false;
				AdMobAdapter.this.rewardedAd = null;
			}
		});
	}

	public int getBannerHeight()
	{
		// -1 means no banner view exists yet; a view that has not been laid out reports 0.
		return this.bannerView != null?this.bannerView.getHeight():-1;
	}

	public int getBannerWidth()
	{
		return this.bannerView != null?this.bannerView.getWidth():-1;
	}

	/**
	 * True only while an ad is held; otherwise it may post a load and return false at once, so
	 * polling this method starts loading as a side effect.
	 */
	public boolean hasRewardedAd()
	{
		if (rewardedAd != null)
		{
			return true;
		}
		else
		{
			if (!rewardedLoading)
			{
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						loadRewarded();
					}
				});
			}

			return false;
		}
	}

	protected void hideBanner()
	{
		if (activity != null && bannerView != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					bannerView.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	public void setRewardCallback(AdListener2 rewardCallback)
	{
		// The listener is stored before the show starts, because the reward callback reads it.
		this.rewardCallback = rewardCallback;
		showRewardedAd();
	}

	protected void showBanner(final int position)
	{
		// When the game data disallows the feature, the banner is left unchanged.
		if (!GameData.getInstance().canUseFeature())
		{
			return;
		}
		if (activity != null && bannerView != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Example: POS_BOTTOM_CENTER_BANNER (4) aligns the banner to the parent bottom
					// and centres it horizontally; a value outside 0 to 5 keeps the current layout
					// params and only makes the banner visible.
					switch (position)
					{
						case POS_TOP_LEFT_BANNER:
							RelativeLayout.LayoutParams topLeftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							topLeftParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							topLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							bannerView.setLayoutParams(topLeftParams);
							break;
						case POS_TOP_CENTER_BANNER:
							RelativeLayout.LayoutParams topCenterParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							topCenterParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							topCenterParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
							bannerView.setLayoutParams(topCenterParams);
							break;
						case POS_TOP_RIGHT_BANNER:
							RelativeLayout.LayoutParams topRight = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							topRight.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							topRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							bannerView.setLayoutParams(topRight);
							break;
						case POS_BOTTOM_LEFT_BANNER:
							RelativeLayout.LayoutParams bottomLeftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							bottomLeftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							bottomLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							bannerView.setLayoutParams(bottomLeftParams);
							break;
						case POS_BOTTOM_CENTER_BANNER:
							RelativeLayout.LayoutParams bottomCenterParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							bottomCenterParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							bottomCenterParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
							bannerView.setLayoutParams(bottomCenterParams);
							break;
						case POS_BOTTOM_RIGHT_BANNER:
							RelativeLayout.LayoutParams bottomRightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							bottomRightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							bottomRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							bannerView.setLayoutParams(bottomRightParams);
					}

					bannerView.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	public void showRewardedAd()
	{
		if (rewardedAd != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Checked again inside the posted task, because a callback can clear the held
					// ad before the task runs.
					if (rewardedAd != null)
					{
						rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback()
						{
							public void onAdDismissedFullScreenContent()
							{
								Logger.info("AdMobUtils::showRewardVideo() -> Ad was dismissed.");
								// After dismissal the next ad is requested, and the one-minute gap
								// in AdManager.canShowAd restarts from now.
								rewardedAd = null;
								loadRewarded();
								AdManager.lastAdShownTime = System.currentTimeMillis();
							}

							public void onAdFailedToShowFullScreenContent(AdError adError)
							{
								// On a failure to show, the ad stays held and no reload starts.
								Logger.info("AdMobUtils::showRewardVideo() -> Ad failed to show.");
							}

							public void onAdShowedFullScreenContent()
							{
								// Cleared as soon as the ad appears so it cannot be shown twice;
								// rewardedLoading is still true from the earlier load, so no query
								// starts another load before dismissal does.
								rewardedAd = null;
								Logger.info("AdMobUtils::showRewardVideo() -> Ad was shown");
							}
						});
						rewardedAd.setOnPaidEventListener(new OnPaidEventListener()
						{
							public void onPaidEvent(@NonNull AdValue adValue)
							{
								// valueMicros is a long and is widened to double here.
								reportPaidEvent(adValue.getCurrencyCode(), adValue.getValueMicros(), adValue.getPrecisionType(), rewardedUnitId);
							}
						});
						rewardedAd.show(activity, new OnUserEarnedRewardListener()
						{
							public void onUserEarnedReward(@NonNull RewardItem rewardItem)
							{
								Logger.info("AdMobUtils::showRewardVideo() -> onUserEarnedReward");
								// The game reward goes to AdManager.adCallback first and then to
								// the per-show listener; both fire when the reward is earned, not
								// when the ad closes.
								onRewardEarned();
								if (rewardCallback != null)
								{
									rewardCallback.onAdClosed();
								}

							}
						});
					}
					else
					{
						// The ad was cleared between posting and running, so another is requested
						// unless a load is already pending.
						if (!rewardedLoading)
						{
							loadRewarded();
						}

					}
				}
			});
		}
		else
		{
			// No ad held: a load is queued only when none is in flight.
			if (!rewardedLoading)
			{
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						loadRewarded();
					}
				});
			}

		}
	}

	/**
	 * Hands the earned reward to the callback a scene set on AdManager before asking for the ad.
	 */
	private void onRewardEarned()
	{
		if (AdManager.adCallback != null)
		{
			AdManager.adCallback.onData(AdManager.questManager);
		}
	}

	@Override
	public boolean showBanner(boolean atTop)
	{
		// Returns whether a banner view exists; the visibility change happens later on the UI
		// thread and can still be skipped by the feature check.
		showBanner(atTop ? POS_TOP_CENTER_BANNER : POS_BOTTOM_CENTER_BANNER);
		return bannerView != null;
	}

	final AdRequest buildRequest()
	{
		return new AdRequest.Builder().build();
	}

	void reportPaidEvent(String currencyCode, double valueMicrod, int precisionType, String adUnitId)
	{
		// Paid events from rewarded ads and banners end here, forwarded to event tracking with
		// currency, micros, precision and unit id.
		EventTracking.trackCustomEvent(currencyCode, valueMicrod, precisionType, adUnitId);
	}

	@Override
	public String getName()
	{
		return NETWORK_NAME;
	}

	@Override
	public boolean isInterstitialReady()
	{
		// Same pattern as hasRewardedAd: true only while an interstitial is held, otherwise a load
		// may be queued.
		if (interstitialAd != null)
		{
			return true;
		}
		else
		{
			if (!interstitialLoading)
			{
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						loadInterstitial();
					}
				});
			}

			return false;
		}
	}

	@Override
	public boolean isRewardedReady()
	{
		return hasRewardedAd();
	}

	@Override
	public boolean showRewardedIfReady(AdListener2 listener)
	{
		// True means the show was queued, not that it appeared; the queued task may find the ad
		// gone and start a reload instead.
		if (isRewardedReady())
		{
			setRewardCallback(listener);
			return true;
		}
		return false;
	}

	@Override
	public boolean showInterstitialIfReady()
	{
		return tryShowInterstitial(false);
	}

	public boolean tryShowInterstitial(boolean forceShow)
	{
		// Returns true whenever an interstitial is held at call time, even though the show runs
		// later on the UI thread.
		if (interstitialAd != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (interstitialAd != null)
					{
						interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
						{
							public void onAdDismissedFullScreenContent()
							{
								interstitialAd = null;
								// Dismissal starts the next load and restarts the one-minute gap.
								loadInterstitial();
								Logger.info("AdMobUtils::showInterstitialAd() - The ad was dismissed.");
								AdManager.lastAdShownTime = System.currentTimeMillis();
							}

							public void onAdFailedToShowFullScreenContent(@NonNull AdError adError)
							{
								Logger.info("AdMobUtils::showInterstitialAd() - The ad failed to show.");
							}

							public void onAdShowedFullScreenContent()
							{
								// Cleared once the ad appears, so readiness reads false while it
								// is on screen.
								interstitialAd = null;
								Logger.info("AdMobUtils::showInterstitialAd() - The ad was shown");
							}
						});
						// This task already runs on the UI thread, where Activity.runOnUiThread
						// runs the nested task immediately.
						activity.runOnUiThread(new Runnable()
						{
							public void run()
							{
								Logger.info("AdMobUtils::showInterstitialAd() - SHOW!!!!!");
								interstitialAd.show(activity);
							}
						});
					}
					else
					{
						if (!interstitialLoading)
						{
							loadInterstitial();
						}
					}
				}
			});
			return true;
		}
		else
		{
			if (!interstitialLoading)
			{
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						loadInterstitial();
					}
				});
			}

			return false;
		}
	}
}
