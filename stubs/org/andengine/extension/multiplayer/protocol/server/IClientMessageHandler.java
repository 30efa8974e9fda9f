/* Stand-in for the AndEngine multiplayer extension: handles one kind of message arriving from a client. */
package org.andengine.extension.multiplayer.protocol.server;

import java.io.IOException;

import org.andengine.extension.multiplayer.protocol.adt.message.client.IClientMessage;
import org.andengine.extension.multiplayer.protocol.server.connector.ClientConnector;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;

public interface IClientMessageHandler<C extends SocketConnection> {
	public void onHandleMessage(final ClientConnector<C> pClientConnector, final IClientMessage pClientMessage) throws IOException;
}
