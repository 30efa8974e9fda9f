/*
 * Sends two ints followed by an enabled flag under type code 15. The read order mirrors the write
 * order field by field.
 */
package com.zensarel.game.zombieage3.multiplayer.message;

import java.io.IOException;

import com.zensarel.game.zombieage3.multiplayer.MessageStream;

public class IntIntFlagMessage extends BaseGameMessage
{
	public int first;
	public int second;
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
		// The flag comes after both ints, matching writeData.
		enabled = MessageStream.readBoolean();
	}

	@Override
	protected void writeData() throws IOException
	{
		// first goes out before second, so the receiver's readData fills them in the same order.
		MessageStream.writeInt(first);
		MessageStream.writeInt(second);
		MessageStream.writeBoolean(enabled);
	}

	public void setValues(int first, int unusedValue, int second, boolean enabled)
	{
		this.first = first;
		this.second = second;
		this.enabled = enabled;
	}
}
