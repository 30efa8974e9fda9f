/*
 * Carries the adapter, banner unit id, game and banner size from AdMobAdapter.setup until Mobile
 * Ads reports that initialization is complete. The completion callback logs, then posts a
 * BannerRunnable to the adapter's activity UI thread, because the banner view and its layout
 * changes must be made there.
 */
package com.zensarel.game.fw.ads;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;

class InitListener
    implements OnInitializationCompleteListener
{
    final AdMobAdapter adapter;
    final String bannerUnitId;
    final RGame game;
    final AdSize size;

    InitListener(AdMobAdapter adapter, String bannerUnitId, RGame game, AdSize size)
    {
        this.adapter = adapter;
        this.bannerUnitId = bannerUnitId;
        this.game = game;
        this.size = size;
    }

    public void onInitializationComplete(InitializationStatus initializationStatus)
    {
        Logger.info("AdMobUtils::add() - onInitializationComplete");
        adapter.activity.runOnUiThread(new BannerRunnable(this));
    }
}
