/* Stand-in for Google Play services (legacy GoogleApiClient): a connection to the games service
 * on this device; connecting signs in the local player. */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient
{
	private final Context mContext;

	private boolean mConnected;

	public GoogleApiClient(final Context pContext)
	{
		this.mContext = pContext;
	}

	public Context getContext()
	{
		return this.mContext;
	}

	public void connect()
	{
		// Connects at once with no connection callbacks, unlike the real client, which connects
		// asynchronously.
		this.mConnected = true;
	}

	public void disconnect()
	{
		this.mConnected = false;
	}

	public boolean isConnected()
	{
		return this.mConnected;
	}
}
