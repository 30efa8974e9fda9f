/*
 * Carries one int event id under a fixed type code. BaseGameMessage calls readData and writeData
 * to move the payload through MessageStream.
 */
package com.zensarel.game.zombieage3.multiplayer.message;

import java.io.IOException;

import com.zensarel.game.zombieage3.multiplayer.MessageStream;

/**
 * A UI or lifecycle event between co-op peers, under type code 18: 0 starts the mission, 1 hides
 * the backup hero, 2 reports loading done, 5 pauses and 6 resumes.
 */
public class UiEventMessage extends BaseGameMessage
{
	public int eventId;

	@Override
	protected byte getTypeCode()
	{
		// Sender and receiver must agree on this code to pick this class.
		return 18;
	}

	@Override
	protected void readData() throws IOException
	{
		// Reads exactly one int, matching the single int that writeData sends.
		eventId = MessageStream.readInt();
	}

	@Override
	protected void writeData() throws IOException
	{
		MessageStream.writeInt(eventId);
	}

	public void setEventId(int id)
	{
		eventId = id;
	}
}
