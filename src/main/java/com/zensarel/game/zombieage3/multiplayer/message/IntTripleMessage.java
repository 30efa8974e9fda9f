/*
 * Sends three ints under type code 13, read back in the order they are written.
 */
package com.zensarel.game.zombieage3.multiplayer.message;

import java.io.IOException;

import com.zensarel.game.zombieage3.multiplayer.MessageStream;

public class IntTripleMessage extends BaseGameMessage
{
	public int firstValue;
	public int secondValue;
	public int thirdValue;

	@Override
	protected byte getTypeCode()
	{
		return 13;
	}

	@Override
	protected void readData() throws IOException
	{
		// This mirrors writeData, so each value returns to the field it was sent from.
		firstValue = MessageStream.readInt();
		secondValue = MessageStream.readInt();
		thirdValue = MessageStream.readInt();
	}

	@Override
	protected void writeData() throws IOException
	{
		MessageStream.writeInt(firstValue);
		MessageStream.writeInt(secondValue);
		MessageStream.writeInt(thirdValue);
	}

	/**
	 * initialValue, nextValue and extraValue become firstValue, secondValue and thirdValue, which
	 * is also their wire order.
	 */
	public void setValues(int initialValue, int nextValue, int extraValue)
	{
		this.firstValue = initialValue;
		this.secondValue = nextValue;
		this.thirdValue = extraValue;
	}
}
