/*
 * Serves Facebook Audience Network interstitial and rewarded video ads, with one wrapper object
 * per placement id kept in two lists. Each wrapper owns at most one SDK ad object, starts loading
 * in its constructor, and loads again after its ad is dismissed or closed. After a load error, a
 * wrapper does not retry for 60 seconds. initialize must run before any placement is added,
 * because the wrappers build their ads with the stored activity. The AdProvider overrides use the
 * placement at index 2 of each list, and release destroys every ad.
 */
package com.zensarel.game.fw.ads;

import android.annotation.TargetApi;
import android.app.Activity;

import com.badlogic.gdx.utils.Array;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.utils.AdListener2;

import java.util.EnumSet;

public class FacebookAdProvider extends AdProvider {
	public static final String PROVIDER_NAME = "Facebook";

	private Activity activity;
	/**
	 * Placement wrappers in the order they were added; the add methods create the lists on first
	 * use, so the index lookups need a prior add call.
	 */
	private Array<FacebookInterstitial> interstitials;
	private Array<FacebookRewardedVideo> rewardedVideos;

	/**
	 * Listener from the most recent showRewardedAt call; onRewardedVideoCompleted calls it, and a
	 * later show replaces it.
	 */
	private AdListener2 adClosedListener;

	@Override
	public String getName() {
		return PROVIDER_NAME;
	}

	private static final int DEFAULT_TIMEOUT = 90;

	class FacebookInterstitial implements InterstitialAdListener {
		private InterstitialAd ad;
		private String placementId;
		/**
		 * Time of the last load error; the default of 0 keeps the first isReady call outside the
		 * 60-second cooldown.
		 */
		private long lastErrorTime = 0;
		/**
		 * True from loadAd until onAdLoaded or onError fires, so load does not replace an ad whose
		 * request is still pending.
		 */
		private boolean loading = false;

		FacebookInterstitial(String placementId) {
			this.placementId = placementId;

			load();
		}

		/**
		 * A null placement does nothing. A loaded, valid ad or a pending load is kept. Any other previous ad is destroyed
		 * before a new one is requested, so each placement holds at most one ad object.
		 */
		private void load() {
			if (placementId == null) {
				return;
			}

			if (ad != null) {
				if (loading || (ad.isAdLoaded() && !ad.isAdInvalidated())) {
					return;
				}

				ad.destroy();
				ad = null;
			}

			ad = new InterstitialAd(FacebookAdProvider.this.activity, placementId);

			// Requests the ad with video caching and this wrapper as the listener, so the
			// callbacks below update loading and lastErrorTime.
			final InterstitialAd.InterstitialLoadAdConfig adConfig = ad.buildLoadAdConfig()
					.withAdListener(this)
					.withCacheFlags(EnumSet.of(CacheFlag.VIDEO))
					.build();

			loading = true;
			ad.loadAd(adConfig);
		}

		/**
		 * Returns true at once for a loaded, valid ad. Otherwise, unless an error happened in the
		 * last 60 seconds, it calls load and checks again; a load started here shows up only after
		 * onAdLoaded has fired.
		 */
		public boolean isReady() {
			if (ad != null && ad.isAdLoaded() && !ad.isAdInvalidated()) {
				return true;
			}

			if (System.currentTimeMillis() - lastErrorTime < 60 * 1000) {
				return false;
			}

			load();

			return ad != null && ad.isAdLoaded() && !ad.isAdInvalidated();
		}

		public void destroy() {
			if (ad != null) {
				ad.destroy();
				ad = null;
			}
		}

		/**
		 * Returns true as soon as the ad is ready and the show is posted to the UI thread. The
		 * runnable checks the ad again, because it may be destroyed or invalidated before the
		 * runnable runs.
		 */
		public boolean showIfReady() {
			if (isReady()) {
				FacebookAdProvider.this.activity.runOnUiThread(new Runnable() {

					public void run() {
						if (ad != null && ad.isAdLoaded()) {
							if (ad.isAdInvalidated()) {
								return;
							} else {
								ad.show();
							}
						}
					}
				});

				return true;
			}
			return false;
		}

		@Override
		public void onAdClicked(Ad ad) {
			Logger.error("FbAudience::RewardAd Rewarded video ad clicked!");
		}

		@Override
		public void onAdLoaded(Ad ad) {
			loading = false;
		}

		@Override
		public void onError(Ad ad, AdError error) {
			Logger.error("FbAudience::Interstital ad failed to load: " + error.getErrorMessage());
			// Starts the 60-second cooldown in isReady and clears loading so that a later load can
			// create a new ad.
			lastErrorTime = System.currentTimeMillis();
			loading = false;
		}

		@Override
		public void onInterstitialDismissed(Ad ad) {
			Logger.error("FbAudience::onInterstitialDismissed()");
			// A shown interstitial is used up, so a new one is requested right away.
			load();
		}

		@Override
		public void onInterstitialDisplayed(Ad ad) {
			Logger.error("FbAudience::onInterstitialDisplayed()");
		}

		@Override
		public void onLoggingImpression(Ad ad) {
			Logger.error("FbAudience::RewardAd Rewarded video ad impression logged!");
		}
	}

	class FacebookRewardedVideo implements RewardedVideoAdListener {
		private RewardedVideoAd ad;
		private String placementId;
		private long lastErrorTime = 0;
		private boolean loading = false;

		FacebookRewardedVideo(String placementId) {
			this.placementId = placementId;

			load();
		}

		/**
		 * Follows the same keep-or-replace rules as the interstitial load, but has no
		 * null-placement check and sets no cache flags.
		 */
		private void load() {
			if (ad != null) {
				if (loading || (ad.isAdLoaded() && !ad.isAdInvalidated())) {
					return;
				}

				ad.destroy();
				ad = null;
			}

			ad = new RewardedVideoAd(FacebookAdProvider.this.activity, placementId);

			final RewardedVideoAd.RewardedVideoLoadAdConfig adConfig = ad.buildLoadAdConfig()
					.withAdListener(this).build();

			loading = true;
			ad.loadAd(adConfig);
		}

		public boolean isReady() {
			if (ad != null && ad.isAdLoaded() && !ad.isAdInvalidated()) {
				return true;
			}

			if (System.currentTimeMillis() - lastErrorTime < 60 * 1000) {
				return false;
			}

			load();

			return ad != null && ad.isAdLoaded() && !ad.isAdInvalidated();
		}

		public void destroy() {
			if (ad != null) {
				ad.destroy();
				ad = null;
			}
		}

		/**
		 * Unlike showIfReady, this returns nothing; showRewardedIfReady checks readiness before
		 * calling it.
		 */
		public void show() {
			if (isReady()) {
				FacebookAdProvider.this.activity.runOnUiThread(new Runnable() {

					public void run() {
						if (ad != null && ad.isAdLoaded()) {
							if (ad.isAdInvalidated()) {
								return;
							} else {
								ad.show();
							}
						}
					}
				});
			}
		}

		@Override
		public void onAdClicked(Ad ad) {
			Logger.error("FbAudience::RewardAd Rewarded video ad clicked!");
		}

		@Override
		public void onAdLoaded(Ad ad) {
			loading = false;
		}

		@Override
		public void onError(Ad ad, AdError error) {
			Logger.error("FbAudience::RewardAd Rewarded video ad failed to load: " + error.getErrorMessage());
			lastErrorTime = System.currentTimeMillis();
			loading = false;
		}

		@Override
		public void onLoggingImpression(Ad ad) {
			Logger.error("FbAudience::RewardAd Rewarded video ad impression logged!");
		}

		@Override
		public void onRewardedVideoClosed() {
			Logger.error("FbAudience::RewardAd Rewarded video ad closed!");
			load();
		}

		/**
		 * Notifies the base listener through notifyListener, then calls the close listener stored
		 * by the last showRewardedAt call.
		 */
		@Override
		public void onRewardedVideoCompleted() {
			Logger.error("FbAudience::RewardAd Rewarded video completed!");
			FacebookAdProvider.this.notifyListener();

			if (adClosedListener != null) {
				adClosedListener.onAdClosed();
			}
		}
	}

	/**
	 * Stores the activity that the placement wrappers build their ads with and initializes the
	 * Audience Network SDK; call it before adding placements.
	 */
	@TargetApi(11)
	protected void initialize(RGame context) {
		activity = context;
		
		AudienceNetworkAds.initialize(context);
	}

	/**
	 * Null or empty ids are ignored. Each accepted id creates a wrapper that starts loading at
	 * once, and a duplicate id gets its own separate wrapper.
	 */
	public void addInterstitial(String placementId) {
		if (placementId == null || placementId.length() <= 0) {
			return;
		}

		if (this.interstitials == null) {
			this.interstitials = new Array<FacebookAdProvider.FacebookInterstitial>();
		}

		FacebookInterstitial interstitial = new FacebookInterstitial(placementId);
		interstitials.add(interstitial);
	}

	public void addRewardedVideo(String placementId) {
		if (placementId == null || placementId.length() <= 0) {
			return;
		}

		if (this.rewardedVideos == null) {
			this.rewardedVideos = new Array<FacebookAdProvider.FacebookRewardedVideo>();
		}

		FacebookRewardedVideo rewardedVideo = new FacebookRewardedVideo(
				placementId);
		rewardedVideos.add(rewardedVideo);
	}

	/**
	 * An index past the end returns false instead of throwing.
	 */
	public boolean isInterstitialReadyAt(int index) {
		if (index < interstitials.size) {
			return interstitials.get(index).isReady();
		}
		return false;
	}

	public boolean isRewardedReadyAt(int index) {
		return rewardedVideos.get(index).isReady();
	}

	/**
	 * Checks the third interstitial that was added, at index 2.
	 */
	@Override
	public boolean isInterstitialReady() {
		return interstitials.get(2).isReady();
	}

	@Override
	public boolean isRewardedReady() {
		return isRewardedReadyAt(2);
	}

	public void showRewarded(AdListener2 listener) {
		showRewardedAt(2, listener);
	}

	public boolean showInterstitialAt(int index) {
		if (index < interstitials.size) {
			return interstitials.get(index).showIfReady();
		}
		return false;
	}

	public void showRewardedAt(int index, AdListener2 adClosedListener) {
		this.adClosedListener = adClosedListener;
		rewardedVideos.get(index).show();
	}

	/**
	 * Checks readiness once and shows the rewarded video only if it is ready, returning that
	 * readiness.
	 */
	@Override
	public boolean showRewardedIfReady(AdListener2 listener) {
		boolean ready = this.isRewardedReady();

		if (ready) {
			showRewarded(listener);
		}
		return ready;
	}

	@Override
	public boolean showInterstitialIfReady() {
		return interstitials.get(2).showIfReady();
	}

	@Override
	public boolean showBanner(boolean atTop) {
		return false;
	}

	/**
	 * Destroys the ads in both lists but keeps the wrappers, so a later isReady call on a wrapper
	 * would start a new load.
	 */
	@Override
	public void release() {
		super.release();
		
		if (this.interstitials != null) {
			for (int i = 0; i < interstitials.size; i++) {
				interstitials.get(i).destroy();
			}
		}

		if (this.rewardedVideos != null) {
			for (int i = 0; i < rewardedVideos.size; i++) {
				rewardedVideos.get(i).destroy();
			}
		}
	}
}
