/*
 * Sends two ints under type code 5. The LEVEL constants, valued 0 to 3, are declared here but are
 * not read by this class's methods.
 */
package com.zensarel.game.zombieage3.multiplayer.message;

import java.io.IOException;

import com.zensarel.game.zombieage3.multiplayer.MessageStream;

public class IntPairMessage extends BaseGameMessage
{
	public static final int LEVEL_ZERO = 0;
	public static final int LEVEL_ONE = 1;
	public static final int LEVEL_TWO = 2;
	public static final int LEVEL_THREE = 3;
	public int firstValue;
	public int secondValue;

	@Override
	protected byte getTypeCode()
	{
		return 5;
	}

	@Override
	protected void readData() throws IOException
	{
		// The read order mirrors writeData: firstValue, then secondValue.
		firstValue = MessageStream.readInt();
		secondValue = MessageStream.readInt();
	}

	@Override
	protected void writeData() throws IOException
	{
		MessageStream.writeInt(firstValue);
		MessageStream.writeInt(secondValue);
	}

	/**
	 * Overwrites both serialized fields in wire order.
	 */
	public void setValues(int firstValue, int secondValue)
	{
		this.firstValue = firstValue;
		this.secondValue = secondValue;
	}
}
