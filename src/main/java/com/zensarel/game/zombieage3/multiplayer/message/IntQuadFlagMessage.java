/*
 * Sends four ints and a trailing flag under type code 15. The wire order is set by readData and
 * writeData, not by the order the fields are declared in.
 */
package com.zensarel.game.zombieage3.multiplayer.message;

import java.io.IOException;

import com.zensarel.game.zombieage3.multiplayer.MessageStream;

public class IntQuadFlagMessage extends BaseGameMessage
{
	/**
	 * The declaration order, with third before second, is not the wire order. The wire runs first,
	 * second, third, fourth, then enabled.
	 */
	public int first;
	public int third;
	public int second;
	public int fourth;
	public boolean enabled;

	@Override
	protected byte getTypeCode()
	{
		return 15;
	}

	@Override
	protected void readData() throws IOException
	{
		first = MessageStream.readInt();
		second = MessageStream.readInt();
		third = MessageStream.readInt();
		fourth = MessageStream.readInt();
		// The flag is read after all four ints.
		enabled = MessageStream.readBoolean();
	}

	@Override
	protected void writeData() throws IOException
	{
		MessageStream.writeInt(first);
		MessageStream.writeInt(second);
		MessageStream.writeInt(third);
		MessageStream.writeInt(fourth);
		MessageStream.writeBoolean(enabled);
	}

	/**
	 * Arguments follow the wire order.
	 */
	public void setValues(int first, int second, int third, int fourth, boolean enabled)
	{
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
		this.enabled = enabled;
	}
}
