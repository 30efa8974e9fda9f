/*
 * Sends a single int under type code 0. The value is private and is reached through getValue and
 * setValue.
 */
package com.zensarel.game.zombieage3.multiplayer.message;

import java.io.IOException;

import com.zensarel.game.zombieage3.multiplayer.MessageStream;

public class SingleIntMessage extends BaseGameMessage
{
	/**
	 * The STATE constants, valued 0 and 1, are not read by this class's methods.
	 */
	public static final int STATE_ZERO = 0;
	public static final int STATE_ONE = 1;

	private int value;

	@Override
	protected byte getTypeCode()
	{
		return 0;
	}

	@Override
	protected void readData() throws IOException
	{
		// This overwrites the value that getValue returns.
		value = MessageStream.readInt();
	}

	@Override
	protected void writeData() throws IOException
	{
		MessageStream.writeInt(value);
	}

	public int getValue()
	{
		return value;
	}

	public void setValue(int val)
	{
		value = val;
	}
}
