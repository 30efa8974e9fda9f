/* Stand-in for Google Mobile Ads (MobileAds): initialization finishes at once and is reported on
 * the main thread. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds
{
	public static void initialize(final Context pContext, final OnInitializationCompleteListener pListener)
	{
		// Reports completion on the next main-thread turn without contacting any ad server.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				pListener.onInitializationComplete(new InitializationStatus()
				{
				});
			}
		});
	}
}
