/* Stand-in for the AndEngine multiplayer extension: one end of a SocketConnection, sending and receiving flagged messages. */
package org.andengine.extension.multiplayer.protocol.shared;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.andengine.extension.multiplayer.protocol.adt.message.IMessage;

public abstract class Connector<C extends SocketConnection> {
	/** Messages may share static state (one process can hold both ends), so they are read and written one at a time. */
	private static final Object TRANSMISSION_LOCK = new Object();

	protected final C mConnection;

	protected Connector(final C pConnection) {
		this.mConnection = pConnection;
		pConnection.setConnector(this);
	}

	public C getConnection() {
		return this.mConnection;
	}

	protected abstract void onStarted();

	protected abstract void onTerminated();

	/** Reads one message (flag, then fields) and hands it to its handler. */
	protected abstract void read(final DataInputStream pDataInputStream) throws IOException;

	protected void write(final IMessage pMessage) throws IOException {
		final DataOutputStream out = this.mConnection.getDataOutputStream();
		synchronized(TRANSMISSION_LOCK) {
			out.writeShort(pMessage.getFlag());
			pMessage.write(out);
			out.flush();
		}
	}

	protected static void readMessage(final IMessage pMessage, final DataInputStream pDataInputStream) throws IOException {
		synchronized(TRANSMISSION_LOCK) {
			pMessage.read(pDataInputStream);
		}
	}

	protected static <M extends IMessage> M newMessage(final short pFlag, final Class<? extends M> pMessageClass) throws IOException {
		if(pMessageClass == null) {
			throw new IOException("No message registered for flag " + pFlag);
		}
		try {
			return pMessageClass.getDeclaredConstructor().newInstance();
		} catch (final ReflectiveOperationException e) {
			throw new IOException(e);
		}
	}
}
