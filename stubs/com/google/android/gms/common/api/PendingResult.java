/* Stand-in for Google Play services (common.api): the answer of a call, delivered to a callback
 * on the main thread (posted, as the service answers later) or taken at once with await(). */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result>
{
	private final R mResult;

	public PendingResult(final R pResult)
	{
		this.mResult = pResult;
	}

	public void setResultCallback(final ResultCallback<? super R> pCallback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				pCallback.onResult(mResult);
			}
		});
	}

	public R await()
	{
		return this.mResult;
	}
}
