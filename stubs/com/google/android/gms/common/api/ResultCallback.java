/* Stand-in for Google Play services (common.api): receives a pending call's result. */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result>
{
	public void onResult(R result);
}
