/*
 * Sends five ints in declaration order under type code 104. readData and writeData keep the same
 * sequence, and setValues fills all five, so a reused instance carries nothing stale into the next
 * send.
 */
package com.zensarel.game.zombieage3.multiplayer.message;

import java.io.IOException;

import com.zensarel.game.zombieage3.multiplayer.MessageStream;

public class FiveIntMessage extends BaseGameMessage
{
	public int first;
	public int second;
	public int third;
	public int fourth;
	public int fifth;

	@Override
	protected byte getTypeCode()
	{
		return 104;
	}

	@Override
	protected void readData() throws IOException
	{
		// This is the same order writeData emits, so first on the sender lands in first here.
		first = MessageStream.readInt();
		second = MessageStream.readInt();
		third = MessageStream.readInt();
		fourth = MessageStream.readInt();
		fifth = MessageStream.readInt();
	}

	@Override
	protected void writeData() throws IOException
	{
		MessageStream.writeInt(first);
		MessageStream.writeInt(second);
		MessageStream.writeInt(third);
		MessageStream.writeInt(fourth);
		MessageStream.writeInt(fifth);
	}

	public void setValues(int first, int second, int third, int fourth, int fifth)
	{
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
		this.fifth = fifth;
	}
}
