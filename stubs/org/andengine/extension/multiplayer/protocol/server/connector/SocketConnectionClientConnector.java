/* Stand-in for the AndEngine multiplayer extension: a ClientConnector over a TCP socket that reports start and end to a listener. */
package org.andengine.extension.multiplayer.protocol.server.connector;

import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;

public class SocketConnectionClientConnector extends ClientConnector<SocketConnection> {
	private final ISocketConnectionClientConnectorListener mListener;

	public SocketConnectionClientConnector(final SocketConnection pConnection, final ISocketConnectionClientConnectorListener pListener) {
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

	public static interface ISocketConnectionClientConnectorListener {
		public void onStarted(final ClientConnector<SocketConnection> pClientConnector);

		public void onTerminated(final ClientConnector<SocketConnection> pClientConnector);
	}
}
