/* Stand-in for the Adjust SDK (Adjust): accepts events and ad revenue and sends nothing. */
package com.adjust.sdk;

public class Adjust
{
	public static void trackEvent(final AdjustEvent pEvent)
	{
	}

	public static void trackAdRevenue(final AdjustAdRevenue pAdRevenue)
	{
	}
}
