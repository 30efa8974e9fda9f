/* Stand-in for the AndEngine multiplayer extension: a message that goes over a socket, identified by its flag. */
package org.andengine.extension.multiplayer.protocol.adt.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface IMessage {
	public short getFlag();

	/** Reads the fields (the flag has been read already). */
	public void read(final DataInputStream pDataInputStream) throws IOException;

	/** Writes the fields (the flag is written by the connector). */
	public void write(final DataOutputStream pDataOutputStream) throws IOException;
}
