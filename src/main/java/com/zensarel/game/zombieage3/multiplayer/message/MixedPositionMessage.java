/*
 * Sends four ints and then two floats under type code 16. The PHASE constants, valued 0 to 2, are
 * declared here but are not read by this class's methods.
 */
package com.zensarel.game.zombieage3.multiplayer.message;

import java.io.IOException;

import com.zensarel.game.zombieage3.multiplayer.MessageStream;

public class MixedPositionMessage extends BaseGameMessage
{
	public static final int PHASE_ZERO = 0;
	public static final int PHASE_ONE = 1;
	public static final int PHASE_TWO = 2;
	public int first;
	public int second;
	/**
	 * fourth is declared before third, but the wire order comes from readData and writeData, which
	 * run first, second, third, fourth.
	 */
	public int fourth;
	public int third;
	public float floatA;
	public float floatB;

	@Override
	protected byte getTypeCode()
	{
		return 16;
	}

	@Override
	protected void readData() throws IOException
	{
		first = MessageStream.readInt();
		second = MessageStream.readInt();
		third = MessageStream.readInt();
		fourth = MessageStream.readInt();
		// The two floats follow the four ints, floatA first.
		floatA = MessageStream.readFloat();
		floatB = MessageStream.readFloat();
	}

	@Override
	protected void writeData() throws IOException
	{
		MessageStream.writeInt(first);
		MessageStream.writeInt(second);
		MessageStream.writeInt(third);
		MessageStream.writeInt(fourth);
		MessageStream.writeFloat(floatA);
		MessageStream.writeFloat(floatB);
	}

	/**
	 * third is assigned last, which does not matter because nothing reads the fields until the
	 * next read or write.
	 */
	public void setValues(int first, int second, int third, int fourth, float floatA, float floatB)
	{
		this.first = first;
		this.second = second;
		this.fourth = fourth;
		this.floatA = floatA;
		this.floatB = floatB;
		this.third = third;
	}
}
