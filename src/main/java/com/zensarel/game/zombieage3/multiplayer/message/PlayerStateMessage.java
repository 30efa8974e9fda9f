/*
 * Sends one player's snapshot under type code 22: two ints, then six floats, then an int status.
 * readData and writeData list the fields in one shared order, so the receiver fills each field
 * from the matching slot.
 */
package com.zensarel.game.zombieage3.multiplayer.message;

import java.io.IOException;

import com.zensarel.game.zombieage3.multiplayer.MessageStream;

public class PlayerStateMessage extends BaseGameMessage
{
	public int playerIndex;
	public int teamIndex;
	public float positionX;
	public float positionY;
	public float velocityX;
	public float velocityY;
	public float angle;
	public float speed;
	public int status;

	@Override
	protected byte getTypeCode()
	{
		return 22;
	}

	@Override
	protected void readData() throws IOException
	{
		// The two ints lead the message: playerIndex, then teamIndex.
		playerIndex = MessageStream.readInt();
		teamIndex = MessageStream.readInt();
		// The six floats follow in pairs, position and then velocity, and then angle and speed.
		positionX = MessageStream.readFloat();
		positionY = MessageStream.readFloat();
		velocityX = MessageStream.readFloat();
		velocityY = MessageStream.readFloat();
		angle = MessageStream.readFloat();
		speed = MessageStream.readFloat();
		// status is the final int, read after all six floats.
		status = MessageStream.readInt();
	}

	@Override
	protected void writeData() throws IOException
	{
		MessageStream.writeInt(playerIndex);
		MessageStream.writeInt(teamIndex);
		MessageStream.writeFloat(positionX);
		MessageStream.writeFloat(positionY);
		MessageStream.writeFloat(velocityX);
		MessageStream.writeFloat(velocityY);
		MessageStream.writeFloat(angle);
		MessageStream.writeFloat(speed);
		MessageStream.writeInt(status);
	}

	/**
	 * Arguments follow the wire order, and all nine serialized fields are overwritten.
	 */
	public void setValues(int playerIndex, int teamIndex, float positionX, float positionY, float velocityX, float velocityY, float angle, float speed, int status)
	{
		this.playerIndex = playerIndex;
		this.teamIndex = teamIndex;
		this.positionX = positionX;
		this.positionY = positionY;
		this.velocityX = velocityX;
		this.velocityY = velocityY;
		this.angle = angle;
		this.speed = speed;
		this.status = status;
	}
}
