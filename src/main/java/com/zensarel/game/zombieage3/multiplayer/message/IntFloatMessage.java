/*
 * Sends count and then ratio under type code 21. The base class reads and writes both through
 * MessageStream.
 */
package com.zensarel.game.zombieage3.multiplayer.message;

import java.io.IOException;

import com.zensarel.game.zombieage3.multiplayer.MessageStream;

public class IntFloatMessage extends BaseGameMessage
{
	public int count;
	public float ratio;
	public float scale;

	@Override
	protected byte getTypeCode()
	{
		return 21;
	}

	@Override
	protected void readData() throws IOException
	{
		count = MessageStream.readInt();
		ratio = MessageStream.readFloat();
	}

	@Override
	protected void writeData() throws IOException
	{
		MessageStream.writeInt(count);
		MessageStream.writeFloat(ratio);
	}

	/**
	 * initialCount is stored as count. count and ratio are the two values the read and write hooks
	 * carry.
	 */
	public void setValues(int initialCount, float ratio)
	{
		this.count = initialCount;
		this.ratio = ratio;
	}
}
