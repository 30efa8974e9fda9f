/*
 * Sends four floats and then an enabled flag under type code 4, mirroring the field order exactly
 * on read and write.
 */
package com.zensarel.game.zombieage3.multiplayer.message;

import java.io.IOException;

import com.zensarel.game.zombieage3.multiplayer.MessageStream;

public class FloatQuadFlagMessage extends BaseGameMessage
{
	public float floatA;
	public float floatB;
	public float floatC;
	public float floatD;
	public boolean enabled;

	@Override
	protected byte getTypeCode()
	{
		return 4;
	}

	@Override
	protected void readData() throws IOException
	{
		floatA = MessageStream.readFloat();
		floatB = MessageStream.readFloat();
		floatC = MessageStream.readFloat();
		floatD = MessageStream.readFloat();
		// The flag is the last field, read after all four floats.
		enabled = MessageStream.readBoolean();
	}

	@Override
	protected void writeData() throws IOException
	{
		MessageStream.writeFloat(floatA);
		MessageStream.writeFloat(floatB);
		MessageStream.writeFloat(floatC);
		MessageStream.writeFloat(floatD);
		MessageStream.writeBoolean(enabled);
	}

	/**
	 * Sets every serialized field at once, so no value from an earlier use of the instance is
	 * sent.
	 */
	public void setValues(float floatA, float floatB, float floatC, float floatD, boolean enabled)
	{
		this.floatA = floatA;
		this.floatB = floatB;
		this.floatC = floatC;
		this.floatD = floatD;
		this.enabled = enabled;
	}
}
