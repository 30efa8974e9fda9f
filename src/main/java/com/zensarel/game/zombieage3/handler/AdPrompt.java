/*
 * Plays a video ad that gives no reward and counts the ads still open. open raises the count
 * before asking for playback and lowers it again if the request fails; onAdClosed lowers it when
 * an ad closes.
 */
package com.zensarel.game.zombieage3.handler;

import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.zombieage3.utils.AdListener2;
import com.zensarel.game.zombieage3.utils.VideoAds;

/**
 * The in-mission ad prompt that AdManager.canShowAd opens: it plays a video ad that carries no
 * reward, and counts the ones still open so a second one can't start over it.
 */
public class AdPrompt implements AdListener2
{
	private int activeCount;

	public int getActiveCount()
	{
		return activeCount;
	}

	public void open()
	{
		// No reward goes with this video, so the callback of an earlier offer must not fire.
		AdManager.adCallback = null;
		// Raised first and undone on a false return, so a failed request leaves the count as it
		// was.
		activeCount++;
		if (!VideoAds.playVideoWith(this))
		{
			activeCount--;
		}
	}

	@Override
	public void onAdShown()
	{
	}

	@Override
	public void onAdClosed()
	{
		// Only a close lowers the count; onAdShown leaves it alone.
		activeCount--;
	}
}
