/* Stand-in for Google Play services (common.api): a result that carries a status. */
package com.google.android.gms.common.api;

public interface Result
{
	public Status getStatus();
}
