/* Stand-in for the Vungle SDK (VunglePrivacySettings): keeps the consent flags it is given. */
package com.vungle.ads;

public class VunglePrivacySettings
{
	private static boolean sGdprConsent;

	private static String sGdprMessageVersion;

	private static boolean sCcpaOptIn;

	public static void setGDPRStatus(final boolean pConsent, final String pMessageVersion)
	{
		sGdprConsent = pConsent;
		sGdprMessageVersion = pMessageVersion;
	}

	public static void setCCPAStatus(final boolean pOptIn)
	{
		sCcpaOptIn = pOptIn;
	}
}
