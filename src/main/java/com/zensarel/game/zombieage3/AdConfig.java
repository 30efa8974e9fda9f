/*
 * Holds the ad settings as public static fields: the device tier of this build and two
 * interstitial unit ids. Other code may reassign any of them.
 */
package com.zensarel.game.zombieage3;

import config.DebugFlags.DeviceTier;

/**
 * Build settings for ads: the premium tier of this build and the two AdMob interstitial units.
 */
public class AdConfig
{
	/** SD: the ad-supported build. */
	public static DeviceTier premiumType = DeviceTier.SD;

	public static String admobInterstitialIdA = "ca-app-pub-0000000000000000/0000000001";

	public static String admobInterstitialIdB = "ca-app-pub-0000000000000000/0000000002";
}
