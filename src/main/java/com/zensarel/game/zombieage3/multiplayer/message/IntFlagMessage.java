/*
 * Sends an int followed by a flag under type code 20. readData takes them back in the same order.
 */
package com.zensarel.game.zombieage3.multiplayer.message;

import java.io.IOException;

import com.zensarel.game.zombieage3.multiplayer.MessageStream;

public class IntFlagMessage extends BaseGameMessage
{
	public int value;
	public boolean enabled;

	@Override
	protected byte getTypeCode()
	{
		return 20;
	}

	@Override
	protected void readData() throws IOException
	{
		value = MessageStream.readInt();
		// The flag follows the int on the wire.
		enabled = MessageStream.readBoolean();
	}

	@Override
	protected void writeData() throws IOException
	{
		MessageStream.writeInt(value);
		MessageStream.writeBoolean(enabled);
	}

	public void setValues(int value, boolean enabled)
	{
		this.value = value;
		this.enabled = enabled;
	}
}
