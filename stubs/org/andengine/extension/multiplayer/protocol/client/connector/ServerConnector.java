/* Stand-in for the AndEngine multiplayer extension: the client's end of the connection to a server. */
package org.andengine.extension.multiplayer.protocol.client.connector;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.andengine.extension.multiplayer.protocol.adt.message.client.IClientMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.server.IServerMessage;
import org.andengine.extension.multiplayer.protocol.client.IServerMessageHandler;
import org.andengine.extension.multiplayer.protocol.shared.Connector;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;

public abstract class ServerConnector<C extends SocketConnection> extends Connector<C> {
	private final HashMap<Short, Class<? extends IServerMessage>> mMessageClasses = new HashMap<Short, Class<? extends IServerMessage>>();
	private final HashMap<Short, IServerMessageHandler<C>> mMessageHandlers = new HashMap<Short, IServerMessageHandler<C>>();

	public ServerConnector(final C pConnection) {
		super(pConnection);
	}

	public synchronized void registerServerMessage(final short pFlag, final Class<? extends IServerMessage> pMessageClass, final IServerMessageHandler<C> pMessageHandler) {
		this.mMessageClasses.put(pFlag, pMessageClass);
		this.mMessageHandlers.put(pFlag, pMessageHandler);
	}

	public void sendClientMessage(final IClientMessage pClientMessage) throws IOException {
		this.write(pClientMessage);
	}

	@Override
	protected void read(final DataInputStream pDataInputStream) throws IOException {
		final short flag = pDataInputStream.readShort();
		final IServerMessage message;
		final IServerMessageHandler<C> handler;
		synchronized(this) {
			message = Connector.<IServerMessage>newMessage(flag, this.mMessageClasses.get(flag));
			handler = this.mMessageHandlers.get(flag);
		}
		Connector.readMessage(message, pDataInputStream);
		handler.onHandleMessage(this, message);
	}
}
