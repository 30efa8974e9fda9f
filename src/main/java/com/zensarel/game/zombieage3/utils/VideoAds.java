/*
 * Caches whether a video ad is ready and plays one through the framework's AdManager, which is a
 * different class from the AdManager in this package. isVideoAvailable refreshes the cached flag
 * on the UI thread when it is false. playVideoWith clears the flag after every attempt, so the
 * next check asks again.
 */
package com.zensarel.game.zombieage3.utils;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.MiscUtils;

public class VideoAds {
	
	private static boolean hasVideo;

	public static boolean isVideoAvailable() {
		// When offline, returns false without touching or refreshing the cached flag.
		if (!MiscUtils.isNetworkAvailable(RGame.getContext())) {
			Logger.info("VideoAdsUtils2::isVideoAdsAvailuable() not online");
			return false;
		}

		if (!hasVideo) {
			// refresh the flag on the UI thread; this call still returns the old value
			RGame.getContext().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshAsync();
				}
			});

		}

		Logger.info("VideoAdsUtils2::isVideoAdsAvailuable() mHasVideoAds = ", hasVideo);

		return hasVideo;
	}

	static void refreshAsync() {
		updateVideoFlag();
	}

	private static void updateVideoFlag() {
		hasVideo =com.zensarel.game.fw.ads.AdManager.getInstance().hasReadyAd();
	}

	public static boolean playVideo() {
		return playVideoWith(new AdListener2() {
			
			@Override
			public void onAdShown() {

			}
			
			@Override
			public void onAdClosed() {
				
				Logger.info("VideoAdsUtils2::playVideo() onAdClosed() -> Call isVideoAdsAvailuable() ");
				// Closing an ad rechecks availability, which schedules a refresh because
				// playVideoWith has already cleared the flag.
				isVideoAvailable();
			}
		});
	}

	public static boolean playVideoWith(AdListener2 listener) {
		boolean played = com.zensarel.game.fw.ads.AdManager.getInstance().tryShowAd(listener);
		hasVideo = false;
		return played;
	}

}
