/* Stand-in for the AndEngine multiplayer extension: answers each discovery datagram with the server's discovery data. */
package org.andengine.extension.multiplayer.protocol.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import org.andengine.extension.multiplayer.protocol.shared.IDiscoveryData;
import org.andengine.util.debug.Debug;

public class SocketServerDiscoveryServer<T extends IDiscoveryData> {
	private final DatagramSocket mDatagramSocket;
	private final T mDiscoveryData;

	public SocketServerDiscoveryServer(final int pDiscoveryPort, final T pDiscoveryData) throws SocketException {
		this.mDatagramSocket = new DatagramSocket(pDiscoveryPort);
		this.mDiscoveryData = pDiscoveryData;
	}

	public void start() {
		new Thread("SocketServerDiscoveryServer") {
			@Override
			public void run() {
				final byte[] buffer = new byte[1024];
				try {
					while(!SocketServerDiscoveryServer.this.mDatagramSocket.isClosed()) {
						final DatagramPacket request = new DatagramPacket(buffer, buffer.length);
						SocketServerDiscoveryServer.this.mDatagramSocket.receive(request);

						final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						SocketServerDiscoveryServer.this.mDiscoveryData.write(new DataOutputStream(bytes));
						final byte[] answer = bytes.toByteArray();
						SocketServerDiscoveryServer.this.mDatagramSocket.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
					}
				} catch (final IOException e) {
					if(!SocketServerDiscoveryServer.this.mDatagramSocket.isClosed()) {
						Debug.e(e);
					}
				}
			}
		}.start();
	}

	public void terminate() {
		this.mDatagramSocket.close();
	}
}
