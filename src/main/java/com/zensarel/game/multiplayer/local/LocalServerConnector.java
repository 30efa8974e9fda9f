/*
 * Opens the client socket inside the constructor, before the base class is built, and reports both
 * a refused connection and the end of a connection to the ConnectionListener. disconnect
 * terminates the connection, which in turn leads to onTerminated and the closed callback.
 */
package com.zensarel.game.multiplayer.local;

import java.io.IOException;
import java.net.Socket;

import org.andengine.extension.multiplayer.protocol.client.connector.SocketConnectionServerConnector;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;

/**
 * The joining side of a LAN game: opens the socket to the host at once; messages are read once
 * getConnection().start() runs.
 */
public class LocalServerConnector extends SocketConnectionServerConnector {

	public interface ConnectionListener {
		void onConnectionRejected();

		void onConnectionClosed();
	}

	private final ConnectionListener connectionListener;

	public LocalServerConnector(String address, int port, ISocketConnectionServerConnectorListener listener,
			ConnectionListener connectionListener) throws IOException {
		super(connect(address, port, connectionListener), listener);
		this.connectionListener = connectionListener;
	}

	private static SocketConnection connect(String address, int port, ConnectionListener connectionListener)
			throws IOException {
		try {
			return new SocketConnection(new Socket(address, port));
		} catch (IOException e) {
			// This static helper runs before the field is set, so it uses the argument, which must
			// not be null.
			connectionListener.onConnectionRejected();
			throw e;
		}
	}

	@Override
	protected void onTerminated() {
		// The base class finishes its own teardown first; only then is the listener told the
		// connection closed.
		super.onTerminated();
		connectionListener.onConnectionClosed();
	}

	public void disconnect() {
		getConnection().terminate();
	}
}
