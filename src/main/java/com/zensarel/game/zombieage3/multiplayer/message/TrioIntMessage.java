/*
 * Sends three ints under type code 102, in the same order on read and write.
 */
package com.zensarel.game.zombieage3.multiplayer.message;

import java.io.IOException;

import com.zensarel.game.zombieage3.multiplayer.MessageStream;

public class TrioIntMessage extends BaseGameMessage
{
	public int first;
	public int second;
	public int third;

	@Override
	protected byte getTypeCode()
	{
		return 102;
	}

	@Override
	protected void readData() throws IOException
	{
		// The read order matches writeData: first, second, third.
		first = MessageStream.readInt();
		second = MessageStream.readInt();
		third = MessageStream.readInt();
	}

	@Override
	protected void writeData() throws IOException
	{
		MessageStream.writeInt(first);
		MessageStream.writeInt(second);
		MessageStream.writeInt(third);
	}

	/**
	 * Fills the three serialized fields in wire order.
	 */
	public void setValues(int first, int second, int third)
	{
		this.first = first;
		this.second = second;
		this.third = third;
	}
}
