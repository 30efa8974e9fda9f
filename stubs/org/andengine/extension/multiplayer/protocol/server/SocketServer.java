/* Stand-in for the AndEngine multiplayer extension: a TCP server that accepts clients on its own thread, one connector each. */
package org.andengine.extension.multiplayer.protocol.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.andengine.extension.multiplayer.protocol.adt.message.server.IServerMessage;
import org.andengine.extension.multiplayer.protocol.server.connector.ClientConnector;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;
import org.andengine.util.debug.Debug;

public abstract class SocketServer<CC extends ClientConnector<SocketConnection>> {
	private final int mPort;
	private ServerSocket mServerSocket;
	private final ArrayList<CC> mClientConnectors = new ArrayList<CC>();

	public SocketServer(final int pPort) {
		this.mPort = pPort;
	}

	protected abstract CC newClientConnector(final SocketConnection pSocketConnection) throws IOException;

	/** Binds the port now, then accepts clients on a thread of its own until terminated. */
	public void start() {
		try {
			this.mServerSocket = new ServerSocket(this.mPort);
		} catch (final IOException e) {
			Debug.e(e);
			return;
		}
		final ServerSocket serverSocket = this.mServerSocket;
		new Thread("SocketServer") {
			@Override
			public void run() {
				try {
					while(!serverSocket.isClosed()) {
						final Socket socket = serverSocket.accept();
						final CC clientConnector = SocketServer.this.newClientConnector(new SocketConnection(socket));
						synchronized(SocketServer.this.mClientConnectors) {
							SocketServer.this.mClientConnectors.add(clientConnector);
						}
						clientConnector.getConnection().start();
					}
				} catch (final IOException e) {
					if(!serverSocket.isClosed()) {
						Debug.e(e);
					}
				}
			}
		}.start();
	}

	public void terminate() {
		if(this.mServerSocket != null) {
			try {
				this.mServerSocket.close();
			} catch (final IOException e) {
				Debug.e(e);
			}
		}
		final ArrayList<CC> clientConnectors;
		synchronized(this.mClientConnectors) {
			clientConnectors = new ArrayList<CC>(this.mClientConnectors);
			this.mClientConnectors.clear();
		}
		for(final CC clientConnector : clientConnectors) {
			clientConnector.getConnection().terminate();
		}
	}

	/** Sends the message to every client still connected. */
	public void sendBroadcastServerMessage(final IServerMessage pServerMessage) throws IOException {
		synchronized(this.mClientConnectors) {
			for(final CC clientConnector : this.mClientConnectors) {
				if(!clientConnector.getConnection().getSocket().isClosed()) {
					clientConnector.sendServerMessage(pServerMessage);
				}
			}
		}
	}
}
