/* Stand-in for the AndEngine multiplayer extension: asks for servers with a UDP datagram and reads the first answer. */
package org.andengine.extension.multiplayer.protocol.client;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.andengine.extension.multiplayer.protocol.shared.IDiscoveryData;

public class SocketServerDiscoveryClient<T extends IDiscoveryData> {
	private static final int TIMEOUT_MILLISECONDS = 5000;
	private static final int BUFFER_SIZE = 1024;

	private final byte[] mDiscoveryIPAddress;
	private final int mDiscoveryPort;
	private final Class<? extends T> mDiscoveryDataClass;
	private final ISocketServerDiscoveryClientListener<T> mListener;
	private final DatagramSocket mDatagramSocket;

	/** Binds pLocalPort, where the answers come back; the request goes to pDiscoveryIPAddress:pDiscoveryPort. */
	public SocketServerDiscoveryClient(final byte[] pDiscoveryIPAddress, final int pDiscoveryPort, final int pLocalPort, final Class<? extends T> pDiscoveryDataClass, final ISocketServerDiscoveryClientListener<T> pListener) throws SocketException {
		this.mDiscoveryIPAddress = pDiscoveryIPAddress;
		this.mDiscoveryPort = pDiscoveryPort;
		this.mDiscoveryDataClass = pDiscoveryDataClass;
		this.mListener = pListener;
		this.mDatagramSocket = new DatagramSocket(pLocalPort);
		this.mDatagramSocket.setBroadcast(true);
		this.mDatagramSocket.setSoTimeout(TIMEOUT_MILLISECONDS);
	}

	public void discoverAsync() {
		new Thread("SocketServerDiscoveryClient") {
			@Override
			public void run() {
				SocketServerDiscoveryClient.this.discover();
			}
		}.start();
	}

	private void discover() {
		try {
			final byte[] request = new byte[1];
			this.mDatagramSocket.send(new DatagramPacket(request, request.length, InetAddress.getByAddress(this.mDiscoveryIPAddress), this.mDiscoveryPort));

			final byte[] buffer = new byte[BUFFER_SIZE];
			final DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
			this.mDatagramSocket.receive(answer);

			final T discoveryData = this.mDiscoveryDataClass.getDeclaredConstructor().newInstance();
			discoveryData.read(new DataInputStream(new ByteArrayInputStream(answer.getData(), answer.getOffset(), answer.getLength())));
			this.mListener.onDiscovery(this, discoveryData);
		} catch (final SocketTimeoutException e) {
			this.mListener.onTimeout(this, e);
		} catch (final Throwable t) {
			if(!this.mDatagramSocket.isClosed()) {
				this.mListener.onException(this, t);
			}
		}
	}

	public void terminate() {
		this.mDatagramSocket.close();
	}

	public static interface ISocketServerDiscoveryClientListener<T extends IDiscoveryData> {
		public void onDiscovery(final SocketServerDiscoveryClient<T> pSocketServerDiscoveryClient, final T pDiscoveryData);

		public void onException(final SocketServerDiscoveryClient<T> pSocketServerDiscoveryClient, final Throwable pThrowable);

		public void onTimeout(final SocketServerDiscoveryClient<T> pSocketServerDiscoveryClient, final SocketTimeoutException pSocketTimeoutException);
	}
}
