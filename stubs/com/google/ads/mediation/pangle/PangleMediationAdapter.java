/* Stand-in for the Pangle adapter of Google Mobile Ads mediation: keeps the consent it is given. */
package com.google.ads.mediation.pangle;

public class PangleMediationAdapter
{
	private static int sPAConsent;

	public static void setPAConsent(final int pConsent)
	{
		sPAConsent = pConsent;
	}
}
