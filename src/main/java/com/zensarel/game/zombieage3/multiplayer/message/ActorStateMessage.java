/*
 * Carries one actor's type, position and count as a game message with type code 101, and moves its
 * four fields through the static MessageStream.
 */
package com.zensarel.game.zombieage3.multiplayer.message;

import java.io.IOException;

import com.zensarel.game.zombieage3.multiplayer.MessageStream;

public class ActorStateMessage extends BaseGameMessage
{
	public int entityType;
	public float posX;
	public float posY;
	public int count;

	@Override
	protected byte getTypeCode()
	{
		return 101;
	}

	/**
	 * Reads in the same order writeData writes (int, float, float, int), so changing one order
	 * without the other misaligns every field after the change.
	 */
	@Override
	protected void readData() throws IOException
	{
		entityType = MessageStream.readInt();
		posX = MessageStream.readFloat();
		posY = MessageStream.readFloat();
		count = MessageStream.readInt();
	}

	@Override
	protected void writeData() throws IOException
	{
		MessageStream.writeInt(entityType);
		MessageStream.writeFloat(posX);
		MessageStream.writeFloat(posY);
		MessageStream.writeInt(count);
	}

	/**
	 * Fills all four fields in one call, ready for writeData.
	 */
	public void set(int entityType, float posX, float posY, int count)
	{
		this.entityType = entityType;
		this.posX = posX;
		this.posY = posY;
		this.count = count;
	}
}
