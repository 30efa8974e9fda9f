/* Stand-in for the BaseGameUtils sample library (GameHelper): signs the local player in to the
 * games services when the user asks, and reports the outcome to its listener on the main thread. */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper
{
	public interface GameHelperListener
	{
		public void onSignInFailed();

		public void onSignInSucceeded();
	}

	private final GoogleApiClient mClient;

	private GameHelperListener mListener;

	public GameHelper(final Activity pActivity)
	{
		this.mClient = new GoogleApiClient(pActivity);
	}

	public void setup(final GameHelperListener pListener)
	{
		this.mListener = pListener;
	}

	public GoogleApiClient getApiClient()
	{
		return this.mClient;
	}

	public boolean isSignedIn()
	{
		return this.mClient.isConnected();
	}

	/** Connects (signs the local player in) and then reports success, like the service answering later. */
	public void beginUserInitiatedSignIn()
	{
		// Always succeeds with no account picker or consent screen; onSignInFailed is never called
		// here.
		this.mClient.connect();

		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mListener != null)
				{
					mListener.onSignInSucceeded();
				}
			}
		});
	}

	/** No invitation reaches a local player. */
	public String getInvitationId()
	{
		return null;
	}

	public void signOut()
	{
		this.mClient.disconnect();
	}
}
