/* Stand-in for the Adjust SDK: ad revenue to track, with its source. */
package com.adjust.sdk;

public class AdjustAdRevenue
{
	private final String mSource;

	private Double mRevenue;

	private String mCurrency;

	public AdjustAdRevenue(final String pSource)
	{
		this.mSource = pSource;
	}

	public void setRevenue(final Double pRevenue, final String pCurrency)
	{
		this.mRevenue = pRevenue;
		this.mCurrency = pCurrency;
	}
}
