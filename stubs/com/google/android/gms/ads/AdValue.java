/* Stand-in for Google Mobile Ads: the revenue paid for one ad. */
package com.google.android.gms.ads;

public final class AdValue
{
	private final String mCurrencyCode;

	private final long mValueMicros;

	private final int mPrecisionType;

	public AdValue(final int pPrecisionType, final String pCurrencyCode, final long pValueMicros)
	{
		this.mPrecisionType = pPrecisionType;
		this.mCurrencyCode = pCurrencyCode;
		this.mValueMicros = pValueMicros;
	}

	public String getCurrencyCode()
	{
		return this.mCurrencyCode;
	}

	public long getValueMicros()
	{
		return this.mValueMicros;
	}

	public int getPrecisionType()
	{
		return this.mPrecisionType;
	}
}
