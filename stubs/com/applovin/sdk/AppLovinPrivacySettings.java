/* Stand-in for the AppLovin SDK (AppLovinPrivacySettings): keeps the consent flags it is given. */
package com.applovin.sdk;

public class AppLovinPrivacySettings
{
	private static boolean sHasUserConsent;

	private static boolean sDoNotSell;

	/**
	 * Stored only; the SDK applies it to ads.
	 */
	public static void setHasUserConsent(final boolean pHasUserConsent)
	{
		sHasUserConsent = pHasUserConsent;
	}

	public static void setDoNotSell(final boolean pDoNotSell)
	{
		sDoNotSell = pDoNotSell;
	}
}
