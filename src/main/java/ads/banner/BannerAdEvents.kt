package ads.banner

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener

/**
 * Default no-op handlers for banner ad callback events.
 *
 * Each method only requires its non-null arguments and does nothing else.
 */
object BannerAdEvents {

    /**
     * Handles the ad loaded event; does nothing.
     *
     * @param listener Listener the callback belongs to (unused)
     * @param adInfo Ad metadata
     */
    @JvmStatic
    fun notifyAdLoaded(listener: LevelPlayBannerAdViewListener?, adInfo: LevelPlayAdInfo): Unit =
        Unit

    /**
     * Handles the ad displayed event; does nothing.
     *
     * @param listener Listener the callback belongs to (unused)
     * @param adInfo Ad metadata
     */
    @JvmStatic
    fun notifyAdDisplayed(listener: LevelPlayBannerAdViewListener?, adInfo: LevelPlayAdInfo): Unit =
        Unit

    /**
     * Handles the ad display failure event; does nothing.
     *
     * @param listener Listener the callback belongs to (unused)
     * @param adInfo Ad metadata
     * @param error Display error information
     */
    @JvmStatic
    fun notifyAdDisplayFailed(
        listener: LevelPlayBannerAdViewListener?,
        adInfo: LevelPlayAdInfo,
        error: LevelPlayAdError
    ): Unit = Unit

    /**
     * Handles the ad clicked event; does nothing.
     *
     * @param listener Listener the callback belongs to (unused)
     * @param adInfo Ad metadata
     */
    @JvmStatic
    fun notifyAdClicked(listener: LevelPlayBannerAdViewListener?, adInfo: LevelPlayAdInfo): Unit =
        Unit

    /**
     * Handles the ad expanded event; does nothing.
     *
     * @param listener Listener the callback belongs to (unused)
     * @param adInfo Ad metadata
     */
    @JvmStatic
    fun notifyAdExpanded(listener: LevelPlayBannerAdViewListener?, adInfo: LevelPlayAdInfo): Unit =
        Unit

    /**
     * Handles the ad collapsed event; does nothing.
     *
     * @param listener Listener the callback belongs to (unused)
     * @param adInfo Ad metadata
     */
    @JvmStatic
    fun notifyAdCollapsed(listener: LevelPlayBannerAdViewListener?, adInfo: LevelPlayAdInfo): Unit =
        Unit
}
