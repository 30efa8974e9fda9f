/* Stand-in for the Adjust SDK: one event to track, with its token, revenue and partner values. */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent
{
	private final String mEventToken;

	private final Map<String, String> mPartnerParameters = new LinkedHashMap<String, String>();

	private double mRevenue;

	private String mCurrency;

	private String mOrderId;

	public AdjustEvent(final String pEventToken)
	{
		this.mEventToken = pEventToken;
	}

	public void addPartnerParameter(final String pKey, final String pValue)
	{
		this.mPartnerParameters.put(pKey, pValue);
	}

	public void setRevenue(final double pRevenue, final String pCurrency)
	{
		this.mRevenue = pRevenue;
		this.mCurrency = pCurrency;
	}

	public void setOrderId(final String pOrderId)
	{
		this.mOrderId = pOrderId;
	}
}
