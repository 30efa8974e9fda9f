/*
 * Sends three ints under type code 17. The KIND constants, valued 0 to 2, are declared here but
 * are not read by any method of this class.
 */
package com.zensarel.game.zombieage3.multiplayer.message;

import java.io.IOException;

import com.zensarel.game.zombieage3.multiplayer.MessageStream;

public class IndexedIntMessage extends BaseGameMessage
{
	public static final int KIND_ZERO = 0;
	public static final int KIND_ONE = 1;
	public static final int KIND_TWO = 2;
	public int firstValue;
	public int secondValue;
	public int thirdValue;

	@Override
	protected byte getTypeCode()
	{
		return 17;
	}

	@Override
	protected void readData() throws IOException
	{
		// The read order matches writeData: firstValue, secondValue, thirdValue.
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
	 * Fills all three serialized fields in wire order.
	 */
	public void setValues(int firstValue, int secondValue, int thirdValue)
	{
		this.firstValue = firstValue;
		this.secondValue = secondValue;
		this.thirdValue = thirdValue;
	}
}
