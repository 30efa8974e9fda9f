/*
 * Holds boolean flags and a counter by numeric id in one group. The slot methods read and write
 * flags by id, and typed getters cover the counter, the rated flag and a nested group at id 14.
 * SLOT and SUB_SLOT constants share one id space, so SUB_SLOT_3 and SLOT_3 address the same child.
 */
package com.zensarel.game.zombieage3.datasaver;

import com.zensarel.game.fw.data.fun.BooleanData;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.DataItem;
import com.zensarel.game.fw.data.fun.SecureInt;

public class SaveFlags extends DataGroup {
	public static final int SLOT_0 = 0;
	public static final int SLOT_1 = 1;
	public static final int SLOT_2 = 2;
	public static final int SLOT_3 = 3;
	public static final int SLOT_4 = 4;
	public static final int SLOT_5 = 5;
	public static final int SLOT_6 = 6;
	public static final int SLOT_7 = 7;
	public static final int SLOT_8 = 8;
	public static final int SLOT_9 = 9;
	
	/**
	 * Values 0 to 8 repeat the SLOT ids, and no SUB_SLOT name exists for 9.
	 */
	public static final int SUB_SLOT_0 = 0;
	public static final int SUB_SLOT_1 = 1;
	public static final int SUB_SLOT_2 = 2;
	public static final int SUB_SLOT_3 = 3;
	public static final int SUB_SLOT_4 = 4;
	public static final int SUB_SLOT_5 = 5;
	public static final int SUB_SLOT_6 = 6;
	public static final int SUB_SLOT_7 = 7;
	public static final int SUB_SLOT_8 = 8;
	
	public static final int SUB_SLOT_10 = 10;
	public static final int SUB_SLOT_11 = 11;
	public static final int SUB_SLOT_12 = 12;
	public static final int SUB_SLOT_13 = 13;
	public static final int SUB_SLOT_14 = 14;
	
	private SecureInt counter;
	private BikeTutGroup subGroup;
	private BooleanData rated;

	public SaveFlags(int pId) {
		super(pId);
		
		// slot 6 holds the counter, slot 9 is not used
		append(new BooleanData(SLOT_0, true)); // first-run tutorial pending; GameData.clearPending clears it
		// Slots 3, 9 and 10 are built with false; every other flag is built with true.
		append(new BooleanData(SLOT_1, true));
		append(new BooleanData(SLOT_2, true));
		append(new BooleanData(SLOT_3, false));
		append(new BooleanData(SLOT_4, true));
		append(new BooleanData(SLOT_5, true));
		counter = append(new SecureInt(SLOT_6, 0));
		append(new BooleanData(SLOT_7, true));
		append(new BooleanData(SLOT_8, true));
		// Slot 9 backs isRated and markRated.
		rated = append(new BooleanData(SLOT_9, false));
		append(new BooleanData(SUB_SLOT_10, false));
		append(new BooleanData(SUB_SLOT_11, true));
		append(new BooleanData(SUB_SLOT_12, true));
		append(new BooleanData(SUB_SLOT_13, true));
		subGroup = append(new BikeTutGroup(SUB_SLOT_14));
	}
	
	/** Set once the player went to rate the game (RateUsScene). */
	public boolean isRated() {
		return rated.getValue();
	}

	public void markRated() {
		rated.setValue(true);
		rated.save();
	}

	public BikeTutGroup getSubGroup() {
		return subGroup;
	}
	
	public SecureInt getCounter() {
		return counter;
	}

	/**
	 * Returns the stored flag. Any id not backed by a BooleanData, such as 6 (the counter) or 14,
	 * answers true.
	 */
	public boolean isSlotEnabled(int pSlot) {
		DataItem data = findById(pSlot);
		if (data instanceof BooleanData) {
			return ((BooleanData) data).getValue();
		} else {
			return true;
		}
	}
	
	/**
	 * Same lookup and same true fallback as isSlotEnabled.
	 */
	public boolean isSlotUnlocked(int pSlot) {
		DataItem data = findById(pSlot);
		if (data instanceof BooleanData) {
			return ((BooleanData) data).getValue();
		} else {
			return true;
		}
	}
	
	/**
	 * Ids not backed by a BooleanData are ignored; a match saves only that flag.
	 */
	public void setSlotEnabled(int pSlot, boolean pValue) {
		DataItem data = findById(pSlot);
		if (data instanceof BooleanData) {
			((BooleanData) data).setValue(pValue);
			data.save();
		}
	}
}
