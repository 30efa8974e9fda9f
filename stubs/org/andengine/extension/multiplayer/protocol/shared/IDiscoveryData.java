/* Stand-in for the AndEngine multiplayer extension: what a discovery server answers (sent in one UDP datagram). */
package org.andengine.extension.multiplayer.protocol.shared;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface IDiscoveryData {
	public void read(final DataInputStream pDataInputStream) throws IOException;

	public void write(final DataOutputStream pDataOutputStream) throws IOException;

	/** The server's IPv4 address and TCP port. */
	public static class DefaultDiscoveryData implements IDiscoveryData {
		private byte[] mServerIP;
		private int mServerPort;

		public DefaultDiscoveryData() {
		}

		public DefaultDiscoveryData(final byte[] pServerIP, final int pServerPort) {
			this.mServerIP = pServerIP;
			this.mServerPort = pServerPort;
		}

		public byte[] getServerIP() {
			return this.mServerIP;
		}

		public int getServerPort() {
			return this.mServerPort;
		}

		@Override
		public void read(final DataInputStream pDataInputStream) throws IOException {
			this.mServerIP = new byte[4];
			pDataInputStream.readFully(this.mServerIP);
			this.mServerPort = pDataInputStream.readInt();
		}

		@Override
		public void write(final DataOutputStream pDataOutputStream) throws IOException {
			pDataOutputStream.write(this.mServerIP, 0, 4);
			pDataOutputStream.writeInt(this.mServerPort);
		}
	}
}
