/*
 * Maps each type byte to a Pool whose new objects come from the registered class's no-argument
 * constructor. All methods share the factory's lock, so registering, obtaining and recycling never
 * overlap.
 */
package com.zensarel.game.multiplayer.google;

import java.util.HashMap;

import com.badlogic.gdx.utils.Pool;

/**
 * Pools of Google-path messages, one for each registered type code.
 */
public class MessageFactory<T extends GoogleMessage> {

	private final HashMap<Byte, Pool<T>> pools = new HashMap<Byte, Pool<T>>();

	public synchronized void registerMessageType(byte type, final Class<? extends T> messageClass) {
		pools.put(type, new Pool<T>() {
			@Override
			protected T newObject() {
				try {
					return messageClass.getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	public synchronized T obtain(byte type) {
		// An unregistered type has no pool, so obtain, and recycle for a message of that type,
		// throw NullPointerException.
		return pools.get(type).obtain();
	}

	public synchronized void recycle(T message) {
		pools.get(message.getTypeByte()).free(message);
	}
}
