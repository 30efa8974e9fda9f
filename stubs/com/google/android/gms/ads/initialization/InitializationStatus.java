/* Stand-in for Google Mobile Ads: the state of the SDK after initialization. */
package com.google.android.gms.ads.initialization;

/**
 * Has no adapter status map here, unlike the SDK's getAdapterStatusMap.
 */
public interface InitializationStatus
{
}
