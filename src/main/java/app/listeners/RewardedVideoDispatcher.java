/*
 * Forwards rewarded video ad events to a RewardedVideoSmashListener, one static method per
 * callback, each making a single call on the given listener and keeping no state. Errors and the
 * availability flag are passed through unchanged; the trailing Map is accepted by every method but
 * never read. A null listener throws NullPointerException.
 */
package app.listeners;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;

import java.util.Map;

/**
 * Static forwarders to RewardedVideoSmashListener callbacks; the map argument is not used.
 */
public final class RewardedVideoDispatcher {

    public static void dispatchRewardedClicked(RewardedVideoSmashListener l, Map args) {
        l.onRewardedVideoAdClicked();
    }

    public static void dispatchRewardedClosed(RewardedVideoSmashListener l, Map args) {
        l.onRewardedVideoAdClosed();
    }

    public static void dispatchRewardedEnded(RewardedVideoSmashListener l, Map args) {
        l.onRewardedVideoAdEnded();
    }

    public static void dispatchRewardedOpened(RewardedVideoSmashListener l, Map args) {
        l.onRewardedVideoAdOpened();
    }

    /**
     * The reward callback carries no arguments, so nothing from args reaches the listener.
     */
    public static void dispatchRewardedRewarded(RewardedVideoSmashListener l, Map args) {
        l.onRewardedVideoAdRewarded();
    }

    public static void dispatchRewardedShowFailed(RewardedVideoSmashListener l, IronSourceError error, Map args) {
        l.onRewardedVideoAdShowFailed(error);
    }

    public static void dispatchRewardedStarted(RewardedVideoSmashListener l, Map args) {
        l.onRewardedVideoAdStarted();
    }

    public static void dispatchRewardedVisible(RewardedVideoSmashListener l, Map args) {
        l.onRewardedVideoAdVisible();
    }


    /**
     * The availability flag is forwarded exactly as given; no comparison with an earlier value is
     * made, so repeated equal values each produce a callback.
     */
    public static void dispatchRewardedAvailabilityChanged(RewardedVideoSmashListener l, boolean available, Map args) {
        l.onRewardedVideoAvailabilityChanged(available);
    }

    public static void dispatchRewardedInitFailed(RewardedVideoSmashListener l, IronSourceError error, Map args) {
        l.onRewardedVideoInitFailed(error);
    }

    public static void dispatchRewardedInitSuccess(RewardedVideoSmashListener l, Map args) {
        l.onRewardedVideoInitSuccess();
    }

    /**
     * Load failures and init failures go to distinct listener methods, though both carry only the
     * error.
     */
    public static void dispatchRewardedLoadFailed(RewardedVideoSmashListener l, IronSourceError error, Map args) {
        l.onRewardedVideoLoadFailed(error);
    }

    public static void dispatchRewardedLoadSuccess(RewardedVideoSmashListener l, Map args) {
        l.onRewardedVideoLoadSuccess();
    }
}
