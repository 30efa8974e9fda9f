/* Stand-in for the AndEngine multiplayer extension: a ServerConnector over a TCP socket that reports start and end to a listener. */
package org.andengine.extension.multiplayer.protocol.client.connector;

import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;

public class SocketConnectionServerConnector extends ServerConnector<SocketConnection> {
	private final ISocketConnectionServerConnectorListener mListener;

	public SocketConnectionServerConnector(final SocketConnection pConnection, final ISocketConnectionServerConnectorListener pListener) {
		super(pConnection);
		this.mListener = pListener;
	}

	@Override
	protected void onStarted() {
		this.mListener.onStarted(this);
	}

	@Override
	protected void onTerminated() {
		this.mListener.onTerminated(this);
	}

	public static interface ISocketConnectionServerConnectorListener {
		public void onStarted(final ServerConnector<SocketConnection> pServerConnector);

		public void onTerminated(final ServerConnector<SocketConnection> pServerConnector);
	}
}
