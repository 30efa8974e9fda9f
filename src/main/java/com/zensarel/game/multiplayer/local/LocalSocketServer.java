/*
 * Extends the engine's socket server so that every client connection gets a connector already
 * holding the queued message flags, classes and handlers. Queue messages before clients connect:
 * newClientConnector copies the maps only when a client arrives, and connectors made earlier are
 * not updated.
 */
package com.zensarel.game.multiplayer.local;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.andengine.extension.multiplayer.protocol.adt.message.client.IClientMessage;
import org.andengine.extension.multiplayer.protocol.server.IClientMessageHandler;
import org.andengine.extension.multiplayer.protocol.server.SocketServer;
import org.andengine.extension.multiplayer.protocol.server.connector.SocketConnectionClientConnector;
import org.andengine.extension.multiplayer.protocol.server.connector.SocketConnectionClientConnector.ISocketConnectionClientConnectorListener;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;

/**
 * The hosting side of a LAN game. Client messages queued here are registered on every client
 * connector made after the call.
 */
public class LocalSocketServer extends SocketServer<SocketConnectionClientConnector> {

	private final ISocketConnectionClientConnectorListener listener;

	/**
	 * Two maps keyed by the same flag and kept in queue order. Queuing a flag again replaces both
	 * its class and its handler while keeping its place.
	 */
	private final Map<Short, Class<? extends IClientMessage>> messageClasses = new LinkedHashMap<Short, Class<? extends IClientMessage>>();
	private final Map<Short, IClientMessageHandler<SocketConnection>> messageHandlers = new LinkedHashMap<Short, IClientMessageHandler<SocketConnection>>();

	public LocalSocketServer(int port, ISocketConnectionClientConnectorListener listener) {
		super(port);
		this.listener = listener;
	}

	public synchronized void queueClientMessage(short flag, Class<? extends IClientMessage> messageClass,
			IClientMessageHandler<SocketConnection> handler) {
		messageClasses.put(flag, messageClass);
		messageHandlers.put(flag, handler);
	}

	@Override
	protected synchronized SocketConnectionClientConnector newClientConnector(SocketConnection connection)
			throws IOException {
		SocketConnectionClientConnector connector = new SocketConnectionClientConnector(connection, listener);
		// Runs under the same lock as queueClientMessage, so a client that joins while messages
		// are being queued sees both maps in step.
		for (Short flag : messageClasses.keySet()) {
			connector.registerClientMessage(flag, messageClasses.get(flag), messageHandlers.get(flag));
		}
		return connector;
	}

	public void shutdown() {
		terminate();
	}
}
