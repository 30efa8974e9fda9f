/*
 * Fetches a timed pack offer from the server and applies it to the player's pack items.
 * fetchPackRewards does nothing during play, flushes the score saver, and then sends a request
 * only while packSynced is false. The reply lists [pack id, amount] pairs, and each pack whose own
 * timed offer has run out gets a TimedTask lasting until the server's end_time. resetPackSync
 * clears the flag so the next fetch requests again.
 */
package com.zensarel.game.zombieage3.utils;

import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.PurchaseItem;
import com.zensarel.game.zombieage3.dataparse.TimedTask;

import org.andengine.util.call.Callback;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServerPackSync
{
	/**
	 * Set true on a success code and back to false on any parse or update exception; resetPackSync
	 * also clears it.
	 */
	private static boolean packSynced;

	public static void fetchPackRewards()
	{
		if (GameData.isPlaying())
		{
			return;
		}

		GameData gd = GameData.getInstance();
		gd.getPlayerProfile().getScoreSaver().flush();

		if (!packSynced)
		{
			Callback<String> callback = new Callback<String>()
			{
				@Override
				public void onCallback(String pCallbackValue)
				{
					JSONObject result;
					try
					{
						result = new JSONObject(pCallbackValue);
						if (HttpPostTask.isSuccessCode(result.getString("code")))
						{
							// Set before the items are parsed, so an exception in the loop below
							// turns it back to false.
							packSynced = true;
							result = result.getJSONObject("result");

							String name = result.getString("name");
							long endTime = ServerTimeTask.parseTime(result.getString("end_time"));

							JSONArray array = result.getJSONArray("pack");
							JSONArray item;

							int ic;
							int ia;
							int iaValue;
							PurchaseItem si;
							for (int i = 0, size = array.length(); i < size; i++)
							{
								// Each pack entry is an array: index 0 is the pack id, index 1 the
								// amount.
								item = array.getJSONArray(i);
								ic = item.getInt(0);
								ia = item.getInt(1);

								si = GameData.getInstance().getPlayerProfile().getScoreSaver().getPackById(ic);
								iaValue = 0;
								// items whose timed offer is still running are left untouched
								if (si.getTimedOffer().getRemainingMillis() > 0)
								{
									continue;
								}
								else
								{
									iaValue = ia;
								}
								// With no known server time (0 or below), or once end_time has
								// passed, the item is left unchanged. Example: end_time 10,000 and
								// server time 4,000 give a task lasting 6,000.
								long serverTime = GameData.getInstance().getServerTime();
								if (serverTime > 0)
								{
									long timeLeft = endTime - serverTime;
									if (timeLeft > 0)
									{
										TimedTask task = new TimedTask(0);
										task.reset().setTask(
											name,
											iaValue,
											timeLeft,
											2,
											ic,
											1);
										si.updateFromData(task);
									}
								}
							}
						}

					}
					catch (Exception e)
					{
						packSynced = false;
						Logger.error(e.getMessage());
					}
				}
			};
			// No retry handler is passed, so when the account is ready no request is made and
			// packSynced stays false.
			PlayerKeyRequest.request(GameData.getPackAddress(), callback, null);
		}
	}

	public static void resetPackSync()
	{
		packSynced = false;
	}
}
