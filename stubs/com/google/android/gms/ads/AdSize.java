/* Stand-in for Google Mobile Ads: a banner size in dp. */
package com.google.android.gms.ads;

public final class AdSize
{
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int mWidth;

	private final int mHeight;

	public AdSize(final int pWidth, final int pHeight)
	{
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public int getWidth()
	{
		return this.mWidth;
	}

	public int getHeight()
	{
		return this.mHeight;
	}
}
