/*
 * Implementations turn themselves into bytes with getBytes and fill themselves back in from bytes
 * with read.
 */
package com.zensarel.game.multiplayer.google;

/**
 * A message as sent over the Google real-time path: a type code and the message as raw bytes.
 */
public interface GoogleMessage {

	byte[] getBytes();

	byte getTypeByte();

	void read(byte[] bytes);
}
