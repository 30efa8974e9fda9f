/* Stand-in for the Facebook SDK core (AccessToken): the token of the signed-in Facebook user, set
 * by the login wrapper; null until someone logs in. */
package com.facebook;

public class AccessToken
{
	private static AccessToken sCurrentAccessToken;

	private final String mUserId;

	private final long mExpiresAt;

	/** @param pExpiresAt the expiry time in milliseconds since the epoch. */
	public AccessToken(final String pUserId, final long pExpiresAt)
	{
		this.mUserId = pUserId;
		this.mExpiresAt = pExpiresAt;
	}

	public static AccessToken getCurrentAccessToken()
	{
		return sCurrentAccessToken;
	}

	/**
	 * Held in memory only; the SDK also saves it, so it survives a restart.
	 */
	public static void setCurrentAccessToken(final AccessToken pAccessToken)
	{
		sCurrentAccessToken = pAccessToken;
	}

	public boolean isExpired()
	{
		return System.currentTimeMillis() >= this.mExpiresAt;
	}

	public String getUserId()
	{
		return this.mUserId;
	}
}
