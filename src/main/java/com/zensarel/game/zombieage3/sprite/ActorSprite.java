/*
 * Empty holder class whose only member is an empty listener interface.
 */
package com.zensarel.game.zombieage3.sprite;

/**
 * Holder of the listener type a hero keeps for its sprite.
 */
public class ActorSprite {

	public interface SpriteListener {
	}
}
