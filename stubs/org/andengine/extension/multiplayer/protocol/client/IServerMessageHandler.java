/* Stand-in for the AndEngine multiplayer extension: handles one kind of message arriving from the server. */
package org.andengine.extension.multiplayer.protocol.client;

import java.io.IOException;

import org.andengine.extension.multiplayer.protocol.adt.message.server.IServerMessage;
import org.andengine.extension.multiplayer.protocol.client.connector.ServerConnector;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;

public interface IServerMessageHandler<C extends SocketConnection> {
	public void onHandleMessage(final ServerConnector<C> pServerConnector, final IServerMessage pServerMessage) throws IOException;
}
