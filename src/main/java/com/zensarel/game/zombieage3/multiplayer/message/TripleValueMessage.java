/*
 * Sends three ints under type code 19. The FLAG constants, valued 0 and 1, are declared here but
 * are not read by this class's methods.
 */
package com.zensarel.game.zombieage3.multiplayer.message;

import java.io.IOException;

import com.zensarel.game.zombieage3.multiplayer.MessageStream;

public class TripleValueMessage extends BaseGameMessage
{
	public static final int FLAG_OFF = 0;
	public static final int FLAG_ON = 1;
	public int firstValue;
	public int secondValue;
	public int thirdValue;

	@Override
	protected byte getTypeCode()
	{
		return 19;
	}

	@Override
	protected void readData() throws IOException
	{
		// The read order mirrors writeData, so each value returns to the field it was sent from.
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
	 * Overwrites all three serialized fields in wire order.
	 */
	public void setValues(int firstValue, int secondValue, int thirdValue)
	{
		this.firstValue = firstValue;
		this.secondValue = secondValue;
		this.thirdValue = thirdValue;
	}
}
