/*
 * Sends ten values, four ints, five floats and a trailing flag, under type code 100. readData and
 * writeData walk the fields in the same order, beginning with third rather than first. Editing one
 * list without the other shifts every later value on the receiving side.
 */
package com.zensarel.game.zombieage3.multiplayer.message;

import java.io.IOException;

import com.zensarel.game.zombieage3.multiplayer.MessageStream;

public class CompositeStateMessage extends BaseGameMessage
{
	public int first;
	public int second;
	public int third;
	public float floatD;
	public float floatE;
	public int count;
	public float floatG;
	public float floatH;
	public float floatI;
	public boolean active;

	@Override
	protected byte getTypeCode()
	{
		return 100;
	}

	@Override
	protected void readData() throws IOException
	{
		// The wire starts with third, then first and second. This order must match writeData
		// exactly.
		third = MessageStream.readInt();
		first = MessageStream.readInt();
		second = MessageStream.readInt();
		floatD = MessageStream.readFloat();
		floatE = MessageStream.readFloat();
		count = MessageStream.readInt();
		floatG = MessageStream.readFloat();
		floatH = MessageStream.readFloat();
		floatI = MessageStream.readFloat();
		// The flag is read last, after the five floats and the count.
		active = MessageStream.readBoolean();
	}

	@Override
	protected void writeData() throws IOException
	{
		MessageStream.writeInt(third);
		MessageStream.writeInt(first);
		MessageStream.writeInt(second);
		MessageStream.writeFloat(floatD);
		MessageStream.writeFloat(floatE);
		MessageStream.writeInt(count);
		MessageStream.writeFloat(floatG);
		MessageStream.writeFloat(floatH);
		MessageStream.writeFloat(floatI);
		MessageStream.writeBoolean(active);
	}

	/**
	 * Arguments arrive in wire order, third first, so a caller passing values in send order fills
	 * the fields as writeData will emit them.
	 */
	public void setValues(int third, int first, int second, float floatD, float floatE, float unusedFloatF, float unusedFloatH, 
			int count, float floatG, float floatH, float floatI, boolean active)
	{
		this.third = third;
		this.first = first;
		this.second = second;
		this.floatD = floatD;
		this.floatE = floatE;
		this.count = count;
		this.floatG = floatG;
		this.floatH = floatH;
		this.floatI = floatI;
		this.active = active;
	}
}
