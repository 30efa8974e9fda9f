/*
 * Exposes id, level, damage, rate, scale, bonus and a copy method; Gun implements it.
 */
package com.zensarel.game.zombieage3.data;

public interface GunStats {
	public int getId();
	public int getLevel();
	public int getDamage();
	public int getRate();
	public float getScale();
    public float getBonus();
	public GunStats copy();
}
