/* Stand-in for the AndEngine multiplayer extension: IP address helpers. */
package org.andengine.extension.multiplayer.protocol.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class IPUtils {
	private IPUtils() {
	}

	/** Dotted form of a raw IPv4 (or IPv6) address, e.g. {127, 0, 0, 1} -> "127.0.0.1". */
	public static String ipAddressToString(final byte[] pIPAddress) throws UnknownHostException {
		return InetAddress.getByAddress(pIPAddress).getHostAddress();
	}
}
