/*
 * Holds one listener per type byte in a map. Registering the same type again replaces its earlier
 * listener.
 */
package com.zensarel.game.multiplayer.google;

import java.util.HashMap;

/**
 * Keeps, for each type code of the Google real-time path, the listener that handles it.
 */
public class MessageRouter<T extends GoogleMessage> {

	private final HashMap<Byte, MessageListener<T>> listeners = new HashMap<Byte, MessageListener<T>>();

	/**
	 * messageClass is the class the type code stands for; the MessageFactory builds it.
	 */
	public void registerWithListener(byte type, Class<? extends T> messageClass, MessageListener<T> listener) {
		listeners.put(type, listener);
	}
}
