/*
 * Runs on the UI thread after Mobile Ads initialization to build the banner view and make the
 * adapter's first ad requests. When a banner unit id exists, it creates the view, attaches it
 * hidden to the game's root layout with both listeners, and loads it. Interstitial and rewarded
 * loads start in either case.
 */
package com.zensarel.game.fw.ads;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

class BannerRunnable
    implements Runnable
{
    final InitListener initListener;

    BannerRunnable(InitListener initListener)
    {
        this.initListener = initListener;
    }

    public void run()
    {
        // Without a banner unit id no view is made and bannerView stays null, so the banner
        // methods in AdMobAdapter do nothing.
        if (initListener.bannerUnitId != null) {
            initListener.adapter.bannerView = new AdView(initListener.game);
            // Layer type 1 is View.LAYER_TYPE_SOFTWARE.
            initListener.adapter.bannerView.setLayerType(1, null);
            // -2 is RelativeLayout.LayoutParams.WRAP_CONTENT for both width and height.
            RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(-2, -2);
            // Rules 10 and 9 are ALIGN_PARENT_TOP and ALIGN_PARENT_LEFT, so the banner starts at
            // the top-left until showBanner moves it.
            bannerParams.addRule(10);
            bannerParams.addRule(9);
            initListener.adapter.bannerView.setLayoutParams(bannerParams);
            initListener.adapter.bannerView.setAdUnitId(initListener.bannerUnitId);
            initListener.adapter.bannerView.setAdSize(initListener.size);
            initListener.game.getRootLayout().addView(initListener.adapter.bannerView);
            // The view is added hidden; only showBanner makes it visible.
            initListener.adapter.bannerView.setVisibility(View.INVISIBLE);
            initListener.adapter.bannerView.setAdListener(new BannerListener(this));
            initListener.adapter.bannerView.setOnPaidEventListener(new BannerPaidListener(this));
        }
        // These loads set the loading flags, so readiness queries made meanwhile do not queue
        // duplicate requests.
        initListener.adapter.loadInterstitial();
        initListener.adapter.loadRewarded();
        AdRequest adRequest = initListener.adapter.buildRequest();
        // Guarded because the banner view exists only when a unit id was given above.
        if (initListener.adapter.bannerView != null) {
            initListener.adapter.bannerView.loadAd(adRequest);
        }
    }
}
