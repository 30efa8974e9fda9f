/*
 * Implemented once per type code and stored in a MessageRouter under that code.
 */
package com.zensarel.game.multiplayer.google;

/**
 * Receives the messages of one type code from a MessageRouter.
 */
public interface MessageListener<T> {

	void onMessage(T message);
}
