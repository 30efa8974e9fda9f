/*
 * Sends two floats followed by two flags under type code 23, and reads them back in the order they
 * were written.
 */
package com.zensarel.game.zombieage3.multiplayer.message;

import java.io.IOException;

import com.zensarel.game.zombieage3.multiplayer.MessageStream;

public class FloatPairFlagMessage extends BaseGameMessage
{
	public float firstFloat;
	public float secondFloat;
	public boolean firstFlag;
	public boolean secondFlag;

	@Override
	protected byte getTypeCode()
	{
		return 23;
	}

	@Override
	protected void readData() throws IOException
	{
		firstFloat = MessageStream.readFloat();
		secondFloat = MessageStream.readFloat();
		// The flags come after both floats. Reordering these reads without matching writeData
		// would misalign every field after the change.
		firstFlag = MessageStream.readBoolean();
		secondFlag = MessageStream.readBoolean();
	}

	@Override
	protected void writeData() throws IOException
	{
		MessageStream.writeFloat(firstFloat);
		MessageStream.writeFloat(secondFloat);
		MessageStream.writeBoolean(firstFlag);
		MessageStream.writeBoolean(secondFlag);
	}

	/**
	 * Overwrites all four fields, so one call fully prepares the instance for getBytes or the
	 * stream write.
	 */
	public void setValues(float firstFloat, float secondFloat, boolean firstFlag, boolean secondFlag)
	{
		this.firstFloat = firstFloat;
		this.secondFloat = secondFloat;
		this.firstFlag = firstFlag;
		this.secondFlag = secondFlag;
	}
}
