/*
 * Plain mutable holder of an id, a count and a float weight, all zero until set.
 */
package com.zensarel.game.zombieage3.data;

public class WeightedItem {

	private int id;
	private int count;
	private float weight;

	public int getCount() {
		return count;
	}

	public int getId() {
		return id;
	}

	public float getWeight() {
		return weight;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}
}
