/* Stand-in for Google Mobile Ads: the reward granted for a watched rewarded ad. */
package com.google.android.gms.ads.rewarded;

/**
 * Has no amount or type here, unlike the SDK's getAmount and getType.
 */
public interface RewardItem
{
}
