/*
 * Posts a comma-separated list of backup keys to the address from GameData.getTitleA, reporting
 * through the inherited success and failure callbacks. start builds a task, fills its key list
 * with buildKeys and only then starts it, so the keys exist before getUploadData reads them.
 */
package com.zensarel.game.zombieage3.utils;

import android.util.Pair;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.datasaver.UserInfoData;

import org.andengine.util.call.Callback;

public class BackupFetchTask extends HttpPostTask
{
	private StringBuilder keys;

	private BackupFetchTask(Callback<String> successCallback, Callback<Void> failureCallback)
	{
		super(successCallback, failureCallback);

		keys = new StringBuilder();
	}

	@Override
	protected String getAddress()
	{
		return GameData.getTitleA();
	}

	public static void start(Array<Pair<String, String>> backups, Callback<String> successCallback, Callback<Void> failureCallback)
	{
		// Nothing is sent for an empty list or once the account is ready; in that case the failure
		// callback, if one was given, gets null.
		if (backups.size > 0 && !UserInfoData.isAccountReady())
		{
			new BackupFetchTask(successCallback, failureCallback).buildKeys(backups).start();
		}
		else if (failureCallback != null)
		{
			failureCallback.onCallback(null);
		}
	}

	private BackupFetchTask buildKeys(Array<Pair<String, String>> backups)
	{
		keys.setLength(0);

		// Only the first element of each pair is sent: (a,x),(b,y) becomes "a,b", with no trailing
		// comma.
		for (int i = 0, size = backups.size; i < size; i++)
		{
			keys.append(backups.get(i).first);

			if (i < (size - 1))
			{
				keys.append(",");
			}
		}

		return this;
	}

	@Override
	protected String getUploadData()
	{
		Logger.info("BackUpFetchTask::getData()", keys);

		return keys.toString();
	}
}
