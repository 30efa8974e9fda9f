/* Stand-in for Google Mobile Ads: told when MobileAds.initialize has finished. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener
{
	public void onInitializationComplete(InitializationStatus initializationStatus);
}
