/*
 * Forwards banner ad events to a BannerSmashListener, one static method per callback, each making
 * exactly one call on the listener passed in. Errors, views and layout parameters are handed on
 * unchanged; the trailing Map is accepted everywhere but never read, so its contents or a null
 * value change nothing. A null listener throws NullPointerException.
 */
package app.listeners;

import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerSmashListener;

import java.util.Map;

/**
 * Static forwarders to BannerSmashListener callbacks; the map argument is not used.
 */
public final class BannerDispatcher {

    public static void dispatchBannerClicked(BannerSmashListener l, Map args) {
        l.onBannerAdClicked();
    }

    public static void dispatchBannerLeftApplication(BannerSmashListener l, Map args) {
        l.onBannerAdLeftApplication();
    }

    public static void dispatchBannerLoadFailed(BannerSmashListener l, IronSourceError error, Map args) {
        l.onBannerAdLoadFailed(error);
    }

    /**
     * View and layout parameters go to the listener as received, with no null check or copying.
     */
    public static void dispatchBannerLoaded(BannerSmashListener l, View view, FrameLayout.LayoutParams params, Map args) {
        l.onBannerAdLoaded(view, params);
    }

    public static void dispatchBannerScreenDismissed(BannerSmashListener l, Map args) {
        l.onBannerAdScreenDismissed();
    }

    public static void dispatchBannerScreenPresented(BannerSmashListener l, Map args) {
        l.onBannerAdScreenPresented();
    }

    public static void dispatchBannerShown(BannerSmashListener l, Map args) {
        l.onBannerAdShown();
    }

    public static void dispatchBannerInitFailed(BannerSmashListener l, IronSourceError error, Map args) {
        l.onBannerInitFailed(error);
    }

    public static void dispatchBannerInitSuccess(BannerSmashListener l, Map args) {
        l.onBannerInitSuccess();
    }
}
