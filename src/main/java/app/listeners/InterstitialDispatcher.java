/*
 * Forwards interstitial ad events to an InterstitialSmashListener, one static method per callback,
 * each calling the matching listener method once on the caller's thread. Only the failure methods
 * pass something through, the IronSourceError; the trailing Map is never read, so its contents or
 * a null value change nothing. A null listener throws NullPointerException.
 */
package app.listeners;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;

import java.util.Map;

/**
 * Static forwarders to InterstitialSmashListener callbacks; the map argument is not used.
 */
public final class InterstitialDispatcher {

    public static void dispatchInterstitialClicked(InterstitialSmashListener l, Map args) {
        l.onInterstitialAdClicked();
    }

    public static void dispatchInterstitialClosed(InterstitialSmashListener l, Map args) {
        l.onInterstitialAdClosed();
    }

    public static void dispatchInterstitialLoadFailed(InterstitialSmashListener l, IronSourceError error, Map args) {
        l.onInterstitialAdLoadFailed(error);
    }

    public static void dispatchInterstitialOpened(InterstitialSmashListener l, Map args) {
        l.onInterstitialAdOpened();
    }

    public static void dispatchInterstitialReady(InterstitialSmashListener l, Map args) {
        l.onInterstitialAdReady();
    }

    /**
     * Show failures pass the error unchanged, so the listener sees the same object the caller
     * supplied.
     */
    public static void dispatchInterstitialShowFailed(InterstitialSmashListener l, IronSourceError error, Map args) {
        l.onInterstitialAdShowFailed(error);
    }

    public static void dispatchInterstitialShowSucceeded(InterstitialSmashListener l, Map args) {
        l.onInterstitialAdShowSucceeded();
    }

    public static void dispatchInterstitialVisible(InterstitialSmashListener l, Map args) {
        l.onInterstitialAdVisible();
    }


    /**
     * Init results are forwarded the same way as ad events: no state is kept between calls.
     */
    public static void dispatchInterstitialInitFailed(InterstitialSmashListener l, IronSourceError error, Map args) {
        l.onInterstitialInitFailed(error);
    }

    public static void dispatchInterstitialInitSuccess(InterstitialSmashListener l, Map args) {
        l.onInterstitialInitSuccess();
    }
}
