/* Stand-in for the AndEngine multiplayer extension: the server's end of the connection to one client. */
package org.andengine.extension.multiplayer.protocol.server.connector;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.andengine.extension.multiplayer.protocol.adt.message.client.IClientMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.server.IServerMessage;
import org.andengine.extension.multiplayer.protocol.server.IClientMessageHandler;
import org.andengine.extension.multiplayer.protocol.shared.Connector;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;

public abstract class ClientConnector<C extends SocketConnection> extends Connector<C> {
	private final HashMap<Short, Class<? extends IClientMessage>> mMessageClasses = new HashMap<Short, Class<? extends IClientMessage>>();
	private final HashMap<Short, IClientMessageHandler<C>> mMessageHandlers = new HashMap<Short, IClientMessageHandler<C>>();

	public ClientConnector(final C pConnection) {
		super(pConnection);
	}

	public synchronized void registerClientMessage(final short pFlag, final Class<? extends IClientMessage> pMessageClass, final IClientMessageHandler<C> pMessageHandler) {
		this.mMessageClasses.put(pFlag, pMessageClass);
		this.mMessageHandlers.put(pFlag, pMessageHandler);
	}

	public void sendServerMessage(final IServerMessage pServerMessage) throws IOException {
		this.write(pServerMessage);
	}

	@Override
	protected void read(final DataInputStream pDataInputStream) throws IOException {
		final short flag = pDataInputStream.readShort();
		final IClientMessage message;
		final IClientMessageHandler<C> handler;
		synchronized(this) {
			message = Connector.<IClientMessage>newMessage(flag, this.mMessageClasses.get(flag));
			handler = this.mMessageHandlers.get(flag);
		}
		Connector.readMessage(message, pDataInputStream);
		handler.onHandleMessage(this, message);
	}
}
