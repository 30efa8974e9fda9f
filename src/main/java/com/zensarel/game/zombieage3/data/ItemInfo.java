/*
 * Holds one item's id, count, level and lock flag, plus tier, cooldown and an attached
 * StageProgress; the constructor derives maxLevel from level through RewardCalc and starts
 * cooldown at 0.
 */
package com.zensarel.game.zombieage3.data;

import balance.RewardCalc;

public class ItemInfo {

	public static final int KIND_ONE = 1;

	public static final int KIND_TWO = 2;

	public static final int KIND_THREE = 3;

	public int id;// item info ID

	public int count;

	public int level;

	public int maxLevel;

	public boolean locked;

	public int tier;

	public int cooldown;

	public boolean isUsable() {
		return false;
	}

	public ItemInfo(int id, int count, int level, boolean locked) {
		super();
		this.id = id;
		this.count = count;
		this.level = level;
		this.locked = locked;
		this.maxLevel = RewardCalc.toBlockCount(level);
		this.cooldown = 0;
	}

	@Override
	public ItemInfo clone() {
		return new ItemInfo(id, count, level, locked);
	}

	public StageProgress effect;

}
