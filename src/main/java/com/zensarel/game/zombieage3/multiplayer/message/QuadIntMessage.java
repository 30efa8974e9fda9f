/*
 * Sends four ints under type code 12, read back in the order they are written.
 */
package com.zensarel.game.zombieage3.multiplayer.message;

import java.io.IOException;

import com.zensarel.game.zombieage3.multiplayer.MessageStream;

public class QuadIntMessage extends BaseGameMessage
{
	public int valueOne;
	public int valueTwo;
	public int valueThree;
	public int valueFour;

	@Override
	protected byte getTypeCode()
	{
		return 12;
	}

	@Override
	protected void readData() throws IOException
	{
		// The order valueOne to valueFour matches writeData.
		valueOne = MessageStream.readInt();
		valueTwo = MessageStream.readInt();
		valueThree = MessageStream.readInt();
		valueFour = MessageStream.readInt();
	}

	@Override
	protected void writeData() throws IOException
	{
		MessageStream.writeInt(valueOne);
		MessageStream.writeInt(valueTwo);
		MessageStream.writeInt(valueThree);
		MessageStream.writeInt(valueFour);
	}

	/**
	 * Overwrites all four fields, so nothing from an earlier use is sent.
	 */
	public void setValues(int valueOne, int valueTwo, int valueThree, int valueFour)
	{
		this.valueOne = valueOne;
		this.valueTwo = valueTwo;
		this.valueThree = valueThree;
		this.valueFour = valueFour;
	}
}
