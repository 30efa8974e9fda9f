/* Stand-in for the Facebook Audience Network SDK: rewarded video ad events. */
package com.facebook.ads;

public interface RewardedVideoAdListener
{
	public void onAdClicked(Ad ad);

	public void onAdLoaded(Ad ad);

	public void onError(Ad ad, AdError error);

	public void onLoggingImpression(Ad ad);

	public void onRewardedVideoClosed();

	public void onRewardedVideoCompleted();
}
