/* Stand-in for the Facebook SDK's LoginManager: logs the user of this device in when asked, which
 * sets the current access token, and reports back on the main thread, like the service answering
 * later. */
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;

public class LoginManager
{
	/** The Facebook user of this device. */
	public static final String LOCAL_USER_ID = "fb_local";

	private static final LoginManager INSTANCE = new LoginManager();

	public static LoginManager getInstance()
	{
		return INSTANCE;
	}

	public void logIn(final Runnable pOnLoggedIn)
	{
		// Always succeeds, with a never-expiring token; the SDK's login can be cancelled.
		AccessToken.setCurrentAccessToken(new AccessToken(LOCAL_USER_ID, Long.MAX_VALUE));
		new Handler(Looper.getMainLooper()).post(pOnLoggedIn);
	}

	public void logOut()
	{
		AccessToken.setCurrentAccessToken(null);
	}
}
