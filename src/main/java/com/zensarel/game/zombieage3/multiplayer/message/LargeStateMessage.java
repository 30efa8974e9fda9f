/*
 * Sends six ints followed by two floats under type code 14. Reads mirror writes field for field.
 * The STAGE constants, valued 0 to 4, are declared here but are not read by this class's methods.
 */
package com.zensarel.game.zombieage3.multiplayer.message;

import java.io.IOException;

import com.zensarel.game.zombieage3.multiplayer.MessageStream;

public class LargeStateMessage extends BaseGameMessage
{
	public static final int STAGE_ZERO = 0;
	public static final int STAGE_ONE = 1;
	public static final int STAGE_TWO = 2;
	public static final int STAGE_THREE = 3;
	public static final int STAGE_FOUR = 4;
	public int stateA;
	public int stateB;
	public int stateC;
	public int stateD;
	public int stateE;
	public int stateF;
	public float ratioG;
	public float ratioH;

	@Override
	protected byte getTypeCode()
	{
		return 14;
	}

	@Override
	protected void readData() throws IOException
	{
		// The six ints stateA to stateF come first and in alphabetical order. Any change here must
		// be repeated in writeData.
		stateA = MessageStream.readInt();
		stateB = MessageStream.readInt();
		stateC = MessageStream.readInt();
		stateD = MessageStream.readInt();
		stateE = MessageStream.readInt();
		stateF = MessageStream.readInt();
		// Both floats follow the last int, ratioG before ratioH.
		ratioG = MessageStream.readFloat();
		ratioH = MessageStream.readFloat();
	}

	@Override
	protected void writeData() throws IOException
	{
		MessageStream.writeInt(stateA);
		MessageStream.writeInt(stateB);
		MessageStream.writeInt(stateC);
		MessageStream.writeInt(stateD);
		MessageStream.writeInt(stateE);
		MessageStream.writeInt(stateF);
		// The floats are written after all six ints, matching readData.
		MessageStream.writeFloat(ratioG);
		MessageStream.writeFloat(ratioH);
	}

	/**
	 * Fills all eight serialized fields, so a reused instance sends no value left over from a
	 * previous send.
	 */
	public void setValues(int stateA, int stateB, int stateC, int stateD, int stateE, int stateF, float ratioG, float ratioH)
	{
		this.stateA = stateA;
		this.stateB = stateB;
		this.stateC = stateC;
		this.stateD = stateD;
		this.stateE = stateE;
		this.stateF = stateF;
		this.ratioG = ratioG;
		this.ratioH = ratioH;
	}
}
