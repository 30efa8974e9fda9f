/*
 * Issues an HttpPostTask request whose address is the given request key and which uploads no data.
 * request builds and starts a new instance only when UserInfoData.isAccountReady is false;
 * otherwise it just calls autoRetryHandler.
 */
package com.zensarel.game.zombieage3.utils;

import com.zensarel.game.zombieage3.datasaver.UserInfoData;

import org.andengine.util.call.Callback;

public class PlayerKeyRequest extends HttpPostTask
{
	private String requestKey;

	private PlayerKeyRequest(Callback<String> handler, Callback<Void> autoRetryHandler)
	{
		super(handler, autoRetryHandler);
	}

	public static void request(String requestKey, Callback<String> handler, Callback<Void> autoRetryHandler)
	{
		// When the account is ready, no request is sent and handler is never called; only
		// autoRetryHandler, when given, is called with null.
		if (UserInfoData.isAccountReady())
		{
			if (autoRetryHandler != null)
			{
				autoRetryHandler.onCallback(null);
			}
			return;
		}

		PlayerKeyRequest pkr = new PlayerKeyRequest(handler, autoRetryHandler);
		// Assigned before start so the key is in place when the task reads its address.
		pkr.requestKey = requestKey;
		pkr.start();
	}

	@Override
	protected String getAddress()
	{
		return requestKey;
	}

	@Override
	protected String getUploadData()
	{
		return null;
	}
}
