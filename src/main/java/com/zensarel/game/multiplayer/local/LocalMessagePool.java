/*
 * Lazily created singleton that maps each message flag to a Pool. The pool's new objects come from
 * the registered class's no-argument constructor. A message returns to the pool chosen by the flag
 * it reports, so its getFlag must match the flag it was obtained with.
 */
package com.zensarel.game.multiplayer.local;

import java.util.HashMap;

import com.badlogic.gdx.utils.Pool;

import org.andengine.extension.multiplayer.protocol.adt.message.IMessage;

/**
 * Pools of LAN messages, one for each registered flag. Messages are obtained and recycled from both
 * the game and the network threads, so every method is synchronized.
 */
public class LocalMessagePool {

	private static LocalMessagePool instance;

	private final HashMap<Short, Pool<IMessage>> pools = new HashMap<Short, Pool<IMessage>>();

	/**
	 * Synchronized on the class, so two threads asking at the same time cannot each build an
	 * instance.
	 */
	public static synchronized LocalMessagePool getInstance() {
		if (instance == null) {
			instance = new LocalMessagePool();
		}
		return instance;
	}

	public synchronized void registerMessage(short flag, final Class<? extends IMessage> messageClass) {
		pools.put(flag, new Pool<IMessage>() {
			@Override
			protected IMessage newObject() {
				try {
					// A class without an accessible no-argument constructor fails only when the
					// pool first needs a new object, and then as a RuntimeException.
					return messageClass.getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	public synchronized IMessage obtain(short flag) {
		return pools.get(flag).obtain();
	}

	public synchronized void recycle(IMessage message) {
		pools.get(message.getFlag()).free(message);
	}
}
