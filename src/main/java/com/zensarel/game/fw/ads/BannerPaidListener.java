/*
 * Forwards each paid event from the banner to AdMobAdapter.reportPaidEvent. It reaches the adapter
 * through the BannerRunnable and InitListener that created it, and the report carries the
 * adapter's interstitial unit id as its ad unit.
 */
package com.zensarel.game.fw.ads;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

class BannerPaidListener
    implements OnPaidEventListener
{
    final BannerRunnable runnable;

    BannerPaidListener(BannerRunnable runnable)
    {
        this.runnable = runnable;
    }

    public void onPaidEvent(@NonNull AdValue adValue)
    {
        runnable.initListener.adapter.reportPaidEvent(adValue.getCurrencyCode(), adValue.getValueMicros(), adValue.getPrecisionType(), runnable.initListener.adapter.interstitialUnitId);
    }
}
