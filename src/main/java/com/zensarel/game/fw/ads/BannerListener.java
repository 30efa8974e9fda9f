/*
 * Banner ad listener that only logs: a closed banner and a failed load, with its error, go to the
 * error log. A successful load does nothing, so the banner stays hidden until
 * AdMobAdapter.showBanner makes it visible.
 */
package com.zensarel.game.fw.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.zensarel.game.fw.utils.Logger;

class BannerListener
    extends AdListener
{
    final BannerRunnable runnable;
    BannerListener(BannerRunnable runnable)
    {
        super();
        this.runnable = runnable;
    }
    public void onAdClosed()
    {
        Logger.error("AdmobUtils::onAdClosed() - Admob Banner Closed!");
    }

    public void onAdFailedToLoad(LoadAdError loadAdError)
    {
        Logger.error("AdmobUtils::onAdFailedToLoad() - Admob Banner Failed To Load " + loadAdError);
    }

    public void onAdLoaded()
    {
    }
}
