/* Stand-in for the IronSource mediation SDK: rewarded video adapter events. */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface RewardedVideoSmashListener
{
	public void onRewardedVideoAdClicked();

	public void onRewardedVideoAdClosed();

	public void onRewardedVideoAdEnded();

	public void onRewardedVideoAdOpened();

	public void onRewardedVideoAdRewarded();

	public void onRewardedVideoAdShowFailed(IronSourceError error);

	public void onRewardedVideoAdStarted();

	public void onRewardedVideoAdVisible();

	public void onRewardedVideoAvailabilityChanged(boolean available);

	public void onRewardedVideoInitFailed(IronSourceError error);

	public void onRewardedVideoInitSuccess();

	public void onRewardedVideoLoadFailed(IronSourceError error);

	public void onRewardedVideoLoadSuccess();
}
