/* Stand-in for the Mintegral SDK: the SDK object, which keeps the consent flags it is given. */
package com.mbridge.msdk.out;

import android.content.Context;

public class MBridgeSDK
{
	private int mConsentStatus;

	private boolean mDoNotTrack;

	public void setConsentStatus(final Context pContext, final int pConsentStatus)
	{
		this.mConsentStatus = pConsentStatus;
	}

	public void setDoNotTrackStatus(final Context pContext, final boolean pDoNotTrack)
	{
		this.mDoNotTrack = pDoNotTrack;
	}
}
