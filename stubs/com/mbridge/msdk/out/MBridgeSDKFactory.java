/* Stand-in for the Mintegral SDK (MBridgeSDKFactory): hands out the one SDK object. */
package com.mbridge.msdk.out;

public class MBridgeSDKFactory
{
	private static final MBridgeSDK sSDK = new MBridgeSDK();

	public static MBridgeSDK getMBridgeSDK()
	{
		return sSDK;
	}
}
