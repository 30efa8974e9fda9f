/* Stand-in for Google Play services (common.api): the status code of a call; 0 means success. */
package com.google.android.gms.common.api;

public final class Status
{
	private final int mStatusCode;

	public Status(final int pStatusCode)
	{
		this.mStatusCode = pStatusCode;
	}

	public int getStatusCode()
	{
		return this.mStatusCode;
	}

	public boolean isSuccess()
	{
		// Only 0 counts as success here; the real Status also treats negative codes as success.
		return this.mStatusCode == 0;
	}
}
