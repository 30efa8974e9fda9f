/* Stand-in for Google Mobile Ads: told the revenue an ad earned. */
package com.google.android.gms.ads;

public interface OnPaidEventListener
{
	public void onPaidEvent(AdValue adValue);
}
