/*
 * Sends a POST with no upload data to GameData.getUrlB() and reduces the JSON reply to a single
 * boolean for the listener. The listener gets the parsed result only when the reply parses and its
 * code is a success code. An empty reply, a parse error, any other code or a request failure all
 * give false.
 */
package com.zensarel.game.zombieage3.utils;

import com.zensarel.game.zombieage3.data.GameData;

import org.andengine.util.call.Callback;
import org.json.JSONObject;

public class BooleanResultRequest extends HttpPostTask
{
	private BooleanResultRequest(Callback<String> pSuccessCallback, Callback<Void> pFailCallback)
	{
		super(pSuccessCallback, pFailCallback);
	}

	public static void requestBoolean(final Callback<Boolean> listener)
	{
		Callback<String> successCallback = new Callback<String>() {

			@Override
			public void onCallback(String data)
			{
				if (listener != null && data != null && data.length() > 0)
				{
					try
					{
						JSONObject json = new JSONObject(data);
						if (isSuccessCode(json.getString("code")))
						{
							// Boolean.parseBoolean returns true only for "true" in any case, so
							// any other result text becomes false.
							boolean response = Boolean.parseBoolean(json.getString("result"));

							listener.onCallback(response);
							return;
						}
					}
					catch (Exception e)
					{
					}
				}

				// Reached on every path that did not deliver a parsed result, including exceptions
				// caught above.
				if (listener != null)
				{
					listener.onCallback(false);
				}
			}
		};

		Callback<Void> failureCallback = new Callback<Void>() {

			@Override
			public void onCallback(Void pValue)
			{
				if (listener != null)
				{
					listener.onCallback(false);
				}
			}
		};

		new BooleanResultRequest(successCallback, failureCallback).start();
	}

	@Override
	protected String getAddress()
	{
		return GameData.getUrlB();
	}

	@Override
	protected String getUploadData()
	{
		return null;
	}

}
