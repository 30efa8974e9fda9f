/*
 * Keeps up to three equipped items on top of a registry of items keyed by id; the constructor
 * hands itself to ItemParser to load that registry. Equip and unequip calls change the in-memory
 * slots array, notify the listener, and then write the slot's item id (-1 for empty) into
 * slotStore and flush it. restoreSlots rebuilds the slots from those stored ids after resetting
 * every item. rotateIn only shifts the in-memory array and neither notifies nor persists.
 */
package com.zensarel.game.zombieage3.data;

import android.util.SparseArray;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.fw.data.fun.SecureIntGroup;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.dataparse.ItemParser;

public class QuickSlots extends DataGroup {

	public static final int SLOT_COUNT = 3;

	private ItemData[] slots;// max 3 items

	/**
	 * Child group 1; every registered item is appended here.
	 */
	private DataGroup itemList;

	/**
	 * Child group 0, holding one stored item id per slot index.
	 */
	private SecureIntGroup slotStore;

	private SlotListener listener;

	private SparseArray<ItemData> itemsById;

	/**
	 * Holds only the items that were not disabled when they were registered.
	 */
	private SparseArray<ItemData> usableItems;

	public QuickSlots(int id) {
		super(id);
		this.slots = new ItemData[SLOT_COUNT];

		slotStore = append(new SecureIntGroup(0, -1));

		itemList = append(new DataGroup(1));
		for (int i = 0; i < SLOT_COUNT; i++) {
			slotStore.getChild(i);
		}

		itemsById = new SparseArray<ItemData>();
		usableItems = new SparseArray<ItemData>();

		new ItemParser().loadItems(RGame.getContext(), this);

	}

	private boolean isInOtherSlot(int id, int curSlot) {
		for (int i = 0; i < slots.length; i++) {
			if (i == curSlot) {
				continue;
			}

			ItemData item = slots[i];

			if (item != null && (item.getId() == id)) {
				return true;
			}
		}

		return false;
	}

	/*
	 * Puts the item with id itemId into slot 0 and shifts the other items one
	 * slot up. If all slots were filled, the item in the last slot is pushed
	 * out and its id is returned; otherwise -1 is returned.
	 */
	public int rotateIn(int itemId) {
		// With [A,B,C] the result is [new,A,B] and C's id is returned; with [A,null,C] it becomes
		// [new,A,C] and -1 is returned, because the shift happens only when slots 0 and 1 are both
		// filled.
		ItemData highestItem = slots[2];

		int idHighest = highestItem != null ? highestItem.getId() : -1;

		if (slots[1] != null) {
			if (slots[0] != null) {
				slots[2] = slots[1];
				slots[1] = slots[0];
				slots[0] = getItem(itemId);
				return idHighest;
			} else {
				slots[0] = getItem(itemId);
			}
		} else {
			if (slots[0] != null) {
				slots[1] = slots[0];
				slots[0] = getItem(itemId);
			} else {
				slots[0] = getItem(itemId);
			}
		}

		return -1;
	}

	public void addItem(ItemData item) {
		itemsById.put(item.getId(), item);
		if (!item.isDisabled()) {
			usableItems.put(item.getId(), item);
		}
		itemList.append(item);
	}

	public int countAvailable() {
		int count = 0;
		GameData data = GameData.getInstance();
		int maxCount = data.getMaxCount();
		int minCount = data.getMinCount();

		for (int i = 0; i < itemsById.size(); i++) {
			ItemData item = itemsById.valueAt(i);

			if (!item.isDisabled()) {
				boolean available;

				// Paid items are checked against the minimum count and all others against the
				// maximum count; disabled items are never counted.
				if (item.isPaid()) {
					available = item.isUnlockedAt(minCount);
				} else {
					available = item.isUnlockedAt(maxCount);
				}

				if (available) {
					count++;
				}
			}
		}

		return count;
	}

	public boolean unequipSlot(int slot) {
		if (slot < 0 || slot >= SLOT_COUNT) {
			return false;
		}

		slots[slot] = null;

		if (listener != null) {
			listener.onSlotCleared(slot);
		}

		slotStore.setValueAt(slot, -1);
		slotStore.flush();

		return true;
	}

	public boolean unequipItem(int itemId) {
		for (int i = 0; i < SLOT_COUNT; i++) {
			ItemData item = slots[i];

			if (item != null && item.getId() == itemId) {
				slots[i] = null;

				if (listener != null) {
					listener.onSlotCleared(i);
				}

				slotStore.setValueAt(i, -1);
				slotStore.flush();
				return true;
			}
		}

		return true;
	}

	public void equipItem(int itemId, int slot) {
		if (slot < 0 || slot >= SLOT_COUNT) {
			return;
		}

		ItemData item = itemsById.get(itemId);

		// Unknown ids and items whose value is not positive are silently ignored, and the item is
		// not checked against the other slots.
		if (item != null && item.getValue() > 0) {
			slots[slot] = item;

			if (listener != null) {
				listener.onSlotAssigned(item, slot);
			}

			slotStore.setValueAt(slot, itemId);
			slotStore.flush();
		}
	}

	public void autoEquip(int itemId) {
		int emptySlot = -1;
		for (int i = 0; i < SLOT_COUNT; i++) {
			ItemData item = slots[i];
			// Remembers only the lowest empty slot but keeps scanning, so an item already equipped
			// anywhere returns early, e.g. [null,X,null] with X changes nothing while Y goes to
			// slot 0.
			if (item == null && emptySlot == -1) {
				emptySlot = i;
			}
			if (item != null && item.getId() == itemId) {
				return;
			}
		}

		if (emptySlot >= 0) {
			equipItem(itemId, emptySlot);
		}
	}

	public int countEquippable() {
		int count = 0;

		for (int i = 0; i < itemsById.size(); i++) {
			ItemData item = itemsById.valueAt(i);

			boolean equippable = false;
			if (item.getValue() > 0) {
				equippable = true;
				// Checking isInOtherSlot once for each skipped index covers every slot, e.g. an
				// item in slot 0 is found when j is 1; so the count covers items with positive
				// value that are not equipped.
				for (int j = 0; j < slots.length; j++) {
					if (isInOtherSlot(item.getId(), j)) {
						equippable = false;
						break;
					}
				}
			}

			if (equippable) {
				count++;
			}
		}

		return count;
	}

	public ItemData[] getSlots() {
		// Returns the live array, so writes by callers bypass the listener and slotStore.
		return slots;
	}

	public void setListener(SlotListener l) {
		listener = l;
	}

	public ItemData getItem(int itemId) {
		return itemsById.get(itemId);
	}

	public ItemData getUsableItem(int index) {
		// The index is a position in the SparseArray, whose entries are ordered by ascending item
		// id.
		return usableItems.valueAt(index);
	}

	public int getUsableCount() {
		return usableItems.size();
	}

	public boolean hasEmptySlot() {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == null) {
				return true;
			}
		}

		return false;
	}

	public boolean isSlotFilled(int slot) {
		// No range check here, so a slot outside 0..2 throws ArrayIndexOutOfBoundsException.
		return slots[slot] != null;
	}

	public int findSlotOf(int id) {
		for (int i = 0; i < SLOT_COUNT; i++) {
			ItemData item = slots[i];
			if (item != null && item.getId() == id) {
				return i;
			}
		}

		return -1;
	}

	public void restoreSlots() {
		for (int i = 0; i < itemsById.size(); i++) {
			// Resets every registered item before any slot is re-equipped.
			itemsById.valueAt(i).reset();
		}

		for (int i = 0; i < SLOT_COUNT; i++) {
			int id = slotStore.getTypedChild(i, SecureInt.class).getValue();
			if (id != -1) {
				// Going through equipItem fires the listener and rewrites the store; a -1 entry
				// clears the slot in memory only, without a listener call.
				equipItem(id, i);
			} else {
				slots[i] = null;
			}
		}
	}

	/**
	 * Receives a callback whenever equipItem, unequipSlot or unequipItem changes a slot.
	 */
	public interface SlotListener {
		public void onSlotCleared(int slot);

		public void onSlotAssigned(ItemData item, int slot);
	}

}
