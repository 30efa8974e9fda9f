/*
 * Forwards a paid event to the adapter's reportPaidEvent, tagged with the adapter's interstitial
 * unit id. It matches BannerPaidListener but holds the InitListener directly.
 */
package com.zensarel.game.fw.ads;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

class PaidListener
    implements OnPaidEventListener
{
    final InitListener holder;

    PaidListener(InitListener holder)
    {
        this.holder = holder;
    }

    public void onPaidEvent(@NonNull AdValue adValue)
    {
        holder.adapter.reportPaidEvent(adValue.getCurrencyCode(), adValue.getValueMicros(), adValue.getPrecisionType(), holder.adapter.interstitialUnitId);
    }
}
