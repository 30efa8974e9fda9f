package com.unity3d.ads

import android.app.Activity

import com.unity3d.ads.core.data.model.ShowConfigurationInternal
import com.unity3d.ads.core.extensions.toUUID
import com.unity3d.ads.metadata.MetaData
import com.unity3d.services.UnityAdsSDK

import java.lang.ref.WeakReference

/**
 * Shows an interstitial ad instance.
 *
 * @param configuration [ShowConfiguration] used to run the show operation
 * @param ad [InterstitialAd] used to apply the show operation
 * @param activity [Activity] to be used
 * @param listener [InterstitialShowListener] to be notified for the show operation
 */
public fun showInterstitialAd(
    configuration: ShowConfiguration?,
    ad: InterstitialAd,
    activity: Activity,
    listener: InterstitialShowListener,
) {
    val unityShowOptions = UnityAdsShowOptions()
        .apply {
            // The opportunity id is normalised through a UUID, so its string form is the canonical
            // UUID text.
            objectId = ad.adObject.opportunityId.toUUID().toString()
            showConfiguration = ShowConfigurationInternal(
                configuration?.customRewardString,
                configuration?.extras ?: emptyMap(),
            )
        }

    // Extras are also written to the SDK metadata before showing
    MetaData(activity).apply {
        // With a null configuration nothing is written, but commit still runs.
        configuration?.extras?.forEach { extra ->
            set(extra.key, extra.value)
        }
        commit()
    }

    ad.adObject.apply {
        showConfiguration = configuration
        playerServerId = configuration?.customRewardString
        // The activity is held weakly so the ad object does not keep a finished Activity alive
        // after the show.
        this.activity = WeakReference(activity)
    }

    UnityAdsSDK().show(ad.adObject.placementId, unityShowOptions, InterstitialAdShowCallback(listener, ad))
}
