/* Stand-in for the AndEngine multiplayer extension: Wi-Fi network helpers. */
package org.andengine.extension.multiplayer.protocol.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

public final class WifiUtils {
	private WifiUtils() {
	}

	/** The broadcast address of the Wi-Fi network (address | ~netmask), as four bytes. */
	public static byte[] getBroadcastIPAddressRaw(final Context pContext) {
		final DhcpInfo dhcpInfo = ((WifiManager) pContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
		final int broadcast = (dhcpInfo.ipAddress & dhcpInfo.netmask) | ~dhcpInfo.netmask;
		/* DhcpInfo holds the address in little-endian order. */
		final byte[] raw = new byte[4];
		for(int i = 0; i < 4; i++) {
			raw[i] = (byte) (broadcast >> (i * 8));
		}
		return raw;
	}
}
