/*
 * Plain holder for the five numbers of a setup text: major, level, tier, bike index and color
 * index. Each has a getter, and all but major have a setter, so major can be set only directly, by
 * subclasses or code in the same package.
 */
package com.zensarel.game.zombieage3.data;

public class VehicleStats {
	protected int major;

	protected int level;
	protected int tier;

	protected int bikeIndex;
	protected int colorIndex;

	public int getLevel() {
		return level;
	}

	public int getTier() {
		return tier;
	}

	public int getMajor() {
		return major;
	}

	public int getBikeIndex() {
		return bikeIndex;
	}

	public int getColorIndex() {
		return colorIndex;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setTier(int tier) {
		this.tier = tier;
	}

	public void setBikeIndex(int bikeIndex) {
		this.bikeIndex = bikeIndex;
	}

	public void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
	}
}
