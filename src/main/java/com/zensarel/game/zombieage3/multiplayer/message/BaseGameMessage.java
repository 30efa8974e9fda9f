/*
 * Base for the game's network messages. Each subclass supplies a type code and a
 * readData/writeData pair, and this class routes both transports through them. The AndEngine
 * protocol path passes its Data streams to MessageStream; the byte-array path of GoogleMessage
 * primes MessageStream with beginText or setTextData instead. The hooks take no stream argument
 * and work only through MessageStream's static calls, so MessageStream must be primed before each
 * hook runs.
 */
package com.zensarel.game.zombieage3.multiplayer.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.andengine.extension.multiplayer.protocol.adt.message.Message;
import org.andengine.extension.multiplayer.protocol.adt.message.client.IClientMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.server.IServerMessage;

import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.multiplayer.google.GoogleMessage;
import com.zensarel.game.zombieage3.multiplayer.MessageStream;

public abstract class BaseGameMessage extends Message implements IClientMessage, IServerMessage, GoogleMessage
{
	@Override
	public final byte[] getBytes()
	{
		MessageStream.beginText();
		try
		{
			writeData();
		}
		catch (Exception e)
		{
			// If writeData throws, the error is only logged and toBytes still runs, so the
			// returned bytes may hold just the fields written before the failure.
			Logger.error(e.getMessage());
		}
		return MessageStream.toBytes(this);
	}

	protected abstract byte getTypeCode();

	@Override
	public byte getTypeByte()
	{
		return getTypeCode();
	}

	@Override
	public short getFlag()
	{
		// The byte code widens to a short here, so getTypeByte and getFlag report the same number,
		// e.g. 22 for PlayerStateMessage.
		return getTypeCode();
	}

	@Override
	protected final void onReadTransmissionData(final DataInputStream inputStream) throws IOException
	{
		// This must come before readData, whose static reads take no stream and use whatever input
		// MessageStream was last given.
		MessageStream.setInput(inputStream);
		readData();
	}

	@Override
	protected final void onWriteTransmissionData(final DataOutputStream outputStream) throws IOException
	{
		MessageStream.setOutput(outputStream);
		writeData();
	}

	@Override
	public final void read(byte[] bytes)
	{
		MessageStream.setTextData(bytes);
		try
		{
			readData();
		}
		catch (Exception e)
		{
			// Unlike the stream path, errors here are swallowed. Fields read before the failure
			// keep their new values and the rest keep their old ones.
			Logger.error(e.getMessage());
		}
	}

	protected abstract void readData() throws IOException;

	protected abstract void writeData() throws IOException;
}
