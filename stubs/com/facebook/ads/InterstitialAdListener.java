/* Stand-in for the Facebook Audience Network SDK: interstitial ad events. */
package com.facebook.ads;

public interface InterstitialAdListener
{
	public void onAdClicked(Ad ad);

	public void onAdLoaded(Ad ad);

	public void onError(Ad ad, AdError error);

	public void onInterstitialDismissed(Ad ad);

	public void onInterstitialDisplayed(Ad ad);

	public void onLoggingImpression(Ad ad);
}
