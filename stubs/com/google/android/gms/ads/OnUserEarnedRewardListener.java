/* Stand-in for Google Mobile Ads: told when the user has watched a rewarded ad to the end. */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener
{
	public void onUserEarnedReward(RewardItem rewardItem);
}
