/* Stand-in for the AndEngine multiplayer extension: one TCP socket; start() reads messages on its own thread. */
package org.andengine.extension.multiplayer.protocol.shared;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

import org.andengine.util.debug.Debug;

public class SocketConnection {
	private final Socket mSocket;
	private final DataInputStream mDataInputStream;
	private final DataOutputStream mDataOutputStream;
	private Connector<?> mConnector;
	private boolean mTerminated;

	public SocketConnection(final Socket pSocket) throws IOException {
		this.mSocket = pSocket;
		this.mDataInputStream = new DataInputStream(new BufferedInputStream(pSocket.getInputStream()));
		this.mDataOutputStream = new DataOutputStream(new BufferedOutputStream(pSocket.getOutputStream()));
	}

	public Socket getSocket() {
		return this.mSocket;
	}

	DataOutputStream getDataOutputStream() {
		return this.mDataOutputStream;
	}

	void setConnector(final Connector<?> pConnector) {
		this.mConnector = pConnector;
	}

	/** Reports the start to the connector, then hands it each incoming message until the socket closes. */
	public void start() {
		new Thread("SocketConnection") {
			@Override
			public void run() {
				SocketConnection.this.mConnector.onStarted();
				try {
					while(!SocketConnection.this.mSocket.isClosed()) {
						SocketConnection.this.mConnector.read(SocketConnection.this.mDataInputStream);
					}
				} catch (final EOFException e) {
					/* The peer closed the connection. */
				} catch (final IOException e) {
					if(!SocketConnection.this.mSocket.isClosed()) {
						Debug.e(e);
					}
				} finally {
					SocketConnection.this.terminate();
				}
			}
		}.start();
	}

	public void terminate() {
		synchronized(this) {
			if(this.mTerminated) {
				return;
			}
			this.mTerminated = true;
		}
		try {
			this.mSocket.close();
		} catch (final IOException e) {
			Debug.e(e);
		}
		this.mConnector.onTerminated();
	}
}
