/*
 * Holds a unit's display strings and an int value per key, and has no other logic.
 */
package com.zensarel.game.zombieage3.data;

public class UnitInfo {
	private String name;
	private String[] keys;
	private String title;
	private String image;
	private boolean enabled;
	private String sound;
	protected int[] values;

	private String detail;
	private String summary;

	/**
	 * keys must be non-null, since the value array is sized from its length. A null pEnabled
	 * throws when it is unboxed.
	 */
	public UnitInfo(String pName, String[] pKeys, Boolean pEnabled,
			String pImage, String pTitle, String pSound) {
		this.name = pName;
		this.keys = pKeys;
		this.enabled = pEnabled;
		this.image = pImage;
		this.sound = pSound;
		this.title = pTitle;
		this.values = new int[this.keys.length];
	}

	public UnitInfo(String pName, String pSummary, String[] pKeys,
			Boolean pEnabled, String pImage, String pDetail, String pTitle,
			String pSound) {
		this.name = pName;
		this.keys = pKeys;
		this.enabled = pEnabled;
		this.image = pImage;
		this.sound = pSound;
		this.title = pTitle;
		this.values = new int[this.keys.length];
		this.detail = pDetail;
		this.summary = pSummary;
	}

	/**
	 * pType is an index into keys; an index at or past keys.length throws.
	 */
	public void setValue(int pNum, int pType) {
		if (this.values == null) {
			this.values = new int[keys.length];
		}
		this.values[pType] = pNum;
	}

	public int[] getValues() {
		return values;
	}

	/**
	 * Returns the same array as getValues, so a change through either shows up in both.
	 */
	public int[] getSlots() {
		return values;
	}

	public String getImage() {
		return image;
	}

	public String getDetail() {
		return detail;
	}

	public String getSound() {
		return sound;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public String getSummary() {
		return summary;
	}

	public String[] getKeys() {
		return keys;
	}

	public boolean isEnabled() {
		return enabled;
	}

}
