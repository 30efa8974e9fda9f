/*
 * Gives no behaviour and holds no state besides the empty Entry type.
 */
package com.zensarel.game.zombieage3.pool;

/**
 * Hit-flash effects are drawn by ExplosionPool; this only names the entry type a hero keeps
 * for its pooled effect.
 */
public class EffectPool {

	public static class Entry {
	}
}
