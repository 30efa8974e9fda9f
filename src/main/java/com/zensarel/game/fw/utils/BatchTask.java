/*
 * Runs a batch of Attachable items in two passes: detach(listener) on each item in the background,
 * then attach(listener) on each, in the same order, once the background pass has finished.
 */
package com.zensarel.game.fw.utils;

import android.os.AsyncTask;

public class BatchTask extends AsyncTask<Attachable, Integer, Boolean>
{
	Attachable[] tasks;
	Progressable listener;

	public BatchTask(Progressable listener)
	{
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(Attachable... params)
	{
		tasks = params;
		for (Attachable runnable : params)
		{
			runnable.detach(listener);
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		int len = tasks.length;
		for (int i = 0; i < len; i++)
		{
			tasks[i].attach(listener);
		}
	}

}
