/*
 * Keeps the catalogue of guns and a fixed slot array made of three regular equip slots plus one
 * extra slot, at index SLOT_COUNT, for a temporary special gun. Regular slot contents are
 * persisted as stage ids in a secure int group, with -1 meaning empty; save, saveSlotData,
 * equipGun and removeGunFromSlot write that group, and restoreSlotsFromData reads it back. The
 * switching methods move currentSlot and remember previousSlot when entering the extra slot. They
 * notify the GunChangeListener and, when a multiplayer send target is set, broadcast the new gun's
 * stage id, level and ammo. Lookups by id go through the parallel allGuns and gunIds arrays filled
 * by addGun.
 */
package com.zensarel.game.zombieage3.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.fw.data.fun.SecureIntGroup;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.dataparse.GunParser;
import com.zensarel.game.zombieage3.dataparse.SkinParser;
import com.zensarel.game.zombieage3.multiplayer.MessageDispatcher;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.multiplayer.message.IntTripleMessage;
import com.zensarel.game.zombieage3.utils.PromotionPopUpManager;

public class WeaponBag extends DataGroup
{
	public static final int UPGRADE_CAP = 12;

	public static final int MAX_GUN_COUNT = 20;

	public static final int SLOT_COUNT = 3;
	/**
	 * Index SLOT_COUNT (3) is the extra slot for a special gun, so the slot array has four
	 * entries. Regular slots are 0 to 2.
	 */
	public static final int TOTAL_SLOT_COUNT = SLOT_COUNT + 1;

	public static final UnitInfo[] WEAPON_DEFS = {
			new UnitInfo("w1#1", new String[] { "hand22", "w1#1", "hand12" }, false, "fire_gun", "switch_gun", ""),
			new UnitInfo("w1#1", "w1", new String[] { "hand13", "w1", "w1#1", "hand22" }, true, "fire_gun1",
					"fire_gun2", "switch_gun12", ""),
			new UnitInfo("w3", new String[] { "hand11", "hand21", "w3" }, true, "fire_shotgun", "switch_shogun", ""),
			new UnitInfo("w12", new String[] { "hand11#2", "hand21#2", "w12" }, true, "fire_machinegun",
					"switch_shogun", ""),
			new UnitInfo("w4", new String[] { "w4", "hand21", "hand11" }, true, "fire_rifle", "switch_shogun", ""),
			new UnitInfo("w6", new String[] { "hand21", "hand11", "hand14", "w6" }, true, "fire_sniper",
					"switch_shogun", "fire_sniper_ready"),
			new UnitInfo("w22", new String[] { "hand22#1", "w22", "w22_1", "hand12" }, true, "fire_bazooka",
					"switch_bazooka", ""),
			new UnitInfo("w25", new String[] { "w25", "hand22#4", "hand11", "hand24" }, true, "fire_shotgun",
					"switch_shogun", ""),
			new UnitInfo("w25", new String[] { "w25", "hand22#4", "hand11", "hand24", "w20_1" }, true,
					"fire_flamethrower", "switch_shogun", ""),
			new UnitInfo("w13", new String[] { "w13", "w13_1", "hand21", "hand11" }, true, "fire_shotgun",
					"switch_shogun", ""),
			new UnitInfo("w10", new String[] { "hand14", "hand11#1", "hand21#1", "w10" }, true, "fire_chainsaw",
					"switch_shogun", "fire_chainsaw_ready"),
			new UnitInfo("w7", new String[] { "hand23", "w7", "hand22#3", "hand12" }, false, "fire_grenade",
					"switch_gun", ""),
			new UnitInfo("melee", new String[] { "hand12", "hand22#2", "melee", "flip_melee", "flip_hand12", "choem1",
					"flip_choem1" }, true, "fire_melee_1", "switch_melee", ""),
			new UnitInfo("w1#1", new String[] { "hand22", "w1#1", "hand12" }, false, "fire_gun3", "switch_gun", ""),
			new UnitInfo("w1#1", "w1", new String[] { "hand13", "w1", "w1#1", "hand22" }, true, "fire_gun4",
					"fire_gun5", "switch_gun12", ""),
			new UnitInfo("w25", new String[] { "w25", "hand21", "hand11" }, true, "fire_rifle", "switch_shogun", ""),
			new UnitInfo("w25", new String[] { "w25", "hand22#4", "hand11", "hand24" }, true, "fire_rifle",
					"switch_shogun", ""),
			new UnitInfo("w1#1", "w1", new String[] { "hand13", "w1", "w1#1", "hand22" }, true, "fire_gun6", "fire_gun7",
					"switch_gun12", ""),
			new UnitInfo("bow#1", new String[] { "hand12", "hand22#2", "hand15", "hand27", "hand28", "bow#1",
							"bow#2", "bow_line#1", "bow_line#2", "bow_line#3", "arrow#1", "arrow#2", "arrow#3" }, true,
					"fire_bow", "switch_melee", "fire_bow_ready"),
			new UnitInfo("boomerang", new String[] { "hand12", "hand22#2", "boomerang" }, true, "fire_boomerang",
					"switch_melee", "fire_boomerang_ready"),
			new UnitInfo("melee",
					new String[] { "choem1#1", "hand12#1", "hand12#2", "melee#1", "melee#2", "hand22#2", "melee",
							"flip_melee", "flip_hand12", "choem1", "flip_choem1" },
					true, "fire_melee_1", "switch_melee", ""),

	};

	/**
	 * A null entry means the slot is empty. Only indices below SLOT_COUNT are persisted.
	 */
	private Gun[] slots = new Gun[TOTAL_SLOT_COUNT];

	private GunChangeListener gunChangeListener;
	private GunSlotListener slotListener;

	/**
	 * Index into slots that getCurrentGun reads; it may point at the extra slot.
	 */
	private int currentSlot;
	/**
	 * The slot restorePreviousGun returns to. It is recorded whenever a switch enters the extra
	 * slot from another slot.
	 */
	private int previousSlot;
	/**
	 * Set by saveCurrentSlot or setSavedSlot and consumed by resetToSavedSlot.
	 */
	private int savedSlot;

	/**
	 * Latch that makes rollGunDrop yield at most one drop until reset clears it.
	 */
	private boolean gunDropped;

	/**
	 * Children 0 to 2 hold the stage ids of the regular slots, with -1 for an empty slot.
	 */
	private SecureIntGroup slotStore;

	private DataGroup gunRegistry;

	/**
	 * Parallel with gunIds: gunIds[i] is the stage id of allGuns[i]. getGunById depends on both
	 * staying aligned, which only addGun maintains.
	 */
	private Array<Gun> allGuns;
	private Array<Integer> gunIds;

	private Array<Gun> paidGuns; // guns flagged as paid

	public WeaponBag(int tag)
	{
		super(tag);
		slotStore = append(new SecureIntGroup(0, -1));
		gunRegistry = append(new DataGroup(1));
		for (int i = 0; i < SLOT_COUNT; i++)
		{
			// Only the call's effect on the group is wanted; the returned child is discarded.
			slotStore.getChild(i);
		}

		allGuns = new Array<Gun>();
		gunIds = new Array<Integer>();
		paidGuns = new Array<Gun>();

		// The lists above are created before the parsers run, because the parsers are handed this
		// bag.
		GunParser gunParser = new GunParser();
		gunParser.loadGuns(RGame.getContext(), this);
		SkinParser.loadGunSkins(RGame.getContext(), this);
	}

	public boolean hasEmptySlot()
	{
		// Only regular slots count; the extra slot never makes the bag look full.
		return getEquippedCount() < SLOT_COUNT;
	}

	public boolean hasPaidGunNotEquipped()
	{
		// Returns on the first paid gun that is ready to play and not found in a regular slot,
		// logging its name.
		for (int i = 0; i < paidGuns.size; i++)
		{
			Gun g = paidGuns.get(i);
			if (g.isReadyToPlay())
			{
				int equipIndex = getSlotIndexOf(g.getId());
				if (equipIndex < 0)
				{
					Logger.info(
							"WeaponBag::hasPaidWeaponButNotEquipped() foundGun ",
							g.getName());
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True as soon as a ready paid gun sits in a regular slot and its stage count does not exceed
	 * GameData's max count.
	 */
	public boolean hasEquippableGun()
	{
		Array<Gun> paidGuns = getPaidGuns();
		int count = paidGuns.size;
		int maxCount = GameData.getInstance().getMaxCount();
		Gun g;
		for (int i = 0; i < count; i++)
		{
			g = paidGuns.get(i);
			if (g != null && g.isReadyToPlay())
			{
				int pos = getSlotIndexOf(g.getStageId());
				if (pos >= 0 && g.getStageCount() <= maxCount)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks all four slots. An empty slot passes, while an occupied one needs a record with
	 * positive remaining millis, so an all-empty bag returns true.
	 */
	public boolean areAllSlotsReady()
	{
		for (int i = 0; i < slots.length; i++)
		{
			if (slots[i] != null && (slots[i].getRecord() == null || slots[i].getRecord().getRemainingMillis() <= 0))
			{
				return false;
			}
		}

		return true;
	}

	@Override
	public void save()
	{
		// Slots are copied into the store before super.save(), so the saved data matches the
		// current slots.
		for (int i = 0; i < SLOT_COUNT; i++)
		{
			if (slots[i] != null)
			{
				// The extra slot is skipped, so a special gun is never persisted.
				slotStore.setValueAt(i, slots[i].getStageId());
			}
			else
			{
				slotStore.setValueAt(i, -1);
			}
		}

		super.save();
	}

	/**
	 * Matches by stage id in regular slots only and returns the first matching index, or -1.
	 */
	public int getSlotIndexOf(int id)
	{
		Gun g;
		for (int i = 0; i < SLOT_COUNT; i++)
		{
			g = slots[i];
			if (g != null && g.getStageId() == id)
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * No range check; an index outside 0 to 3 throws.
	 */
	public boolean isSlotOccupied(int slot)
	{
		Gun g = slots[slot];
		return g != null;
	}

	/**
	 * Cyclic search over all four slots starting after currentSlot. For example, with current 1
	 * and slots {A, B, null, null}, it tries 2, then 3, then wraps to 0 and returns A. At least
	 * one slot must be occupied for the loop to stop.
	 */
	public Gun nextGun()
	{
		int newSlot = currentSlot + 1;
		if (newSlot >= TOTAL_SLOT_COUNT)
		{
			newSlot = 0;
		}

		Gun g = slots[newSlot];
		while (g == null)
		{
			newSlot++;
			if (newSlot >= TOTAL_SLOT_COUNT)
			{
				newSlot = 0;
			}
			g = slots[newSlot];
		}

		// The search came back to the current slot, so there is no other gun; nothing changes and
		// no listener is called.
		if (newSlot == currentSlot)
		{
			return null;
		}

		// Entering the extra slot records where to come back to for restorePreviousGun.
		if (newSlot == SLOT_COUNT)
		{
			previousSlot = currentSlot;
		}
		currentSlot = newSlot;

		if (gunChangeListener != null)
		{
			// The broadcast is nested inside the listener check, so nothing is sent while no
			// GunChangeListener is set.
			Logger.error("onGunChanged4()");
			if (MultiplayerConstants.sendTarget != 0)
			{

				IntTripleMessage message = (IntTripleMessage) MessageDispatcher.getInstance().createMessage((byte) 13);
				message.setValues(g.getStageId(), g.getLevel(), g.getAmmo());
				MessageDispatcher.getInstance().sendMessage(message);
			}
			gunChangeListener.onGunChanged(g);
		}

		return g;
	}

	/**
	 * Like nextGun, but it also skips guns with zero ammo. For example, with current 0 and slots
	 * {A(5), B(0), C(3), null}, B is skipped and C in slot 2 is returned. Reaching currentSlot
	 * again ends the search with null, so it terminates even when every slot is empty.
	 */
	public Gun nextGunWithShots()
	{
		int newSlot = currentSlot + 1;
		if (newSlot >= TOTAL_SLOT_COUNT)
		{
			newSlot = 0;
		}

		Gun g = slots[newSlot];
		while (g == null || g.getAmmo() == 0)
		{
			if (currentSlot == newSlot)
			{
				return null;
			}
			newSlot++;
			if (newSlot >= TOTAL_SLOT_COUNT)
			{
				newSlot = 0;
			}
			g = slots[newSlot];
		}

		if (newSlot == currentSlot)
		{
			return null;
		}

		if (newSlot == SLOT_COUNT)
		{
			previousSlot = currentSlot;
		}
		currentSlot = newSlot;

		if (gunChangeListener != null)
		{
			Logger.error("onGunChanged4()");

			if (MultiplayerConstants.sendTarget != 0)
			{

				IntTripleMessage message = (IntTripleMessage) MessageDispatcher.getInstance().createMessage((byte) 13);
				message.setValues(g.getStageId(), g.getLevel(), g.getAmmo());
				MessageDispatcher.getInstance().sendMessage(message);
			}
			gunChangeListener.onGunChanged(g);
		}

		return g;
	}

	/**
	 * previousSlot may now be empty. The listener then receives null, and the broadcast is skipped
	 * because g is null.
	 */
	public Gun restorePreviousGun()
	{
		currentSlot = previousSlot;

		Gun g = slots[currentSlot];

		if (gunChangeListener != null)
		{
			Logger.error("onGunChanged5()");
			if (MultiplayerConstants.sendTarget != 0 && g != null)
			{

				IntTripleMessage message = (IntTripleMessage) MessageDispatcher.getInstance().createMessage((byte) 13);
				message.setValues(g.getStageId(), g.getLevel(), g.getAmmo());
				MessageDispatcher.getInstance().sendMessage(message);
			}
			gunChangeListener.onGunChanged(g);
		}

		return g;
	}

	/**
	 * Neither previousSlot nor a broadcast is updated here, and the listener may receive null if
	 * no special gun is in the slot.
	 */
	public void switchToSpecialSlot()
	{
		currentSlot = SLOT_COUNT;

		if (gunChangeListener != null)
		{
			Logger.error("onGunChanged6()");
			gunChangeListener.onGunChanged(slots[currentSlot]);
		}
	}

	/**
	 * Empties the extra slot first, so a later nextGun cannot land on the removed special gun.
	 */
	public void clearSpecialSlot()
	{
		slots[SLOT_COUNT] = null;
		restorePreviousGun();
	}

	/**
	 * Resets every regular gun for battle, then keeps savedSlot if it is occupied, or else uses
	 * the first occupied regular slot. For example, savedSlot 2 with slots {null, B, null} gives
	 * currentSlot 1. A savedSlot of 3 always falls back. At least one regular slot must be
	 * occupied and the GunChangeListener must be set, since neither is checked.
	 */
	public void resetToSavedSlot()
	{
		currentSlot = savedSlot;

		// reset all slots for battle usage
		Gun slotGun;
		// The first occupied regular slot. It is the fallback when
		// savedSlot is empty.
		int firstOccupiedSlot = -1;
		boolean isSavedSlotExisting = false;
		for (int i = 0; i < SLOT_COUNT; i++)
		{
			slotGun = slots[i];
			if (slotGun != null)
			{
				slotGun.reset();
				if (firstOccupiedSlot < 0)
				{
					firstOccupiedSlot = i;
				}
				if (i == savedSlot)
				{
					isSavedSlotExisting = true;
				}
			}
		}

		if (!isSavedSlotExisting)
		{
			currentSlot = firstOccupiedSlot;
		}

		Gun newGun = slots[currentSlot];

		if (MultiplayerConstants.sendTarget != 0)
		{

			IntTripleMessage message = (IntTripleMessage) MessageDispatcher.getInstance().createMessage((byte) 13);
			message.setValues(newGun.getStageId(), newGun.getLevel(), newGun.getAmmo());
			MessageDispatcher.getInstance().sendMessage(message);
		}

		gunChangeListener.onGunChanged(newGun);
	}

	/**
	 * Refreshes every catalogue gun, then equips each stored id through equipGun. That call
	 * flushes, notifies and makes each slot current in turn, so the last non-empty slot ends up
	 * current. If no id is stored, gun id 0 goes into slot 0. An unknown stored id leaves that
	 * slot as it was.
	 */
	public void restoreSlotsFromData()
	{
		for (Gun g : allGuns)
		{
			g.refreshState();
		}

		int equippedGunId = 0;
		boolean areAllSlotsEmpty = true;
		SecureInt secureInt;
		for (int i = 0; i < SLOT_COUNT; i++)
		{
			secureInt = slotStore.getTypedChild(i, SecureInt.class);
			equippedGunId = secureInt.getValue();
			if (equippedGunId != -1)
			{
				equipGun(equippedGunId, i);
				areAllSlotsEmpty = false;
			}
			else
			{
				slots[i] = null;
			}
		}

		if (areAllSlotsEmpty)
		{
			equipGun(0, 0);
		}
	}

	/**
	 * Same copy as save, but only the slot store is flushed, not the whole group.
	 */
	public void saveSlotData(boolean autoSave)
	{
		for (int i = 0; i < SLOT_COUNT; i++)
		{
			if (slots[i] != null)
			{
				slotStore.setValueAt(i, slots[i].getStageId());
			}
			else
			{
				slotStore.setValueAt(i, -1);
			}
		}

		// Unlike save, this flushes the store directly.
		slotStore.flush();
	}

	public void saveCurrentSlot()
	{
		savedSlot = currentSlot;
	}

	public void setGunChangeListener(GunChangeListener gunChangeListener)
	{
		this.gunChangeListener = gunChangeListener;
	}

	public void setSlotListener(GunSlotListener slotListener)
	{
		this.slotListener = slotListener;
	}

	public void setSavedSlot(int slot)
	{
		savedSlot = slot;
	}

	/**
	 * Only regular slots are refilled; the special gun keeps its ammo.
	 */
	public void setUpgradeLevel(int level)
	{
		Gun g;
		for (int i = 0; i < SLOT_COUNT; i++)
		{
			g = slots[i];
			if (g != null)
			{
				g.refillByPercent(level);
			}
		}
	}

	/**
	 * Puts the new gun in slot 0 and shifts the others right. When slots 0 and 1 are both full,
	 * the gun in slot 2 is pushed out and its stage id is returned: {A, B, C} becomes {N, A, B}
	 * and C's id is returned. Otherwise nothing is lost and -1 is returned: {A, null, C} becomes
	 * {N, A, C}, and {null, B, x} only fills slot 0.
	 */
	public int rotateSlots(int newId) {
		Gun g = slots[2];
		int replaceId = g != null ? g.getStageId() : -1;
		if (slots[1] != null && slots[0] != null) {
			slots[2] = slots[1];
			slots[1] = slots[0];
			slots[0] = getGunById(newId);
		}
		else if (slots[1] != null)
		{
			replaceId = -1;
			slots[0] = getGunById(newId);
		}
		else
		{
			replaceId = -1;
			if (slots[0] != null)
			{
				slots[1] = slots[0];
			}
			slots[0] = getGunById(newId);
		}
		saveSlotData(true);
		return replaceId;
	}

	public void addGun(Gun g)
	{
		// The two arrays grow together so indices stay aligned. With a duplicate stage id,
		// getGunById finds the first gun added.
		allGuns.add(g);
		gunIds.add(g.getStageId());

		if (g.isSpecial()) // the special flag holds the gun table's paidByCash column
		{
			paidGuns.add(g);
		}

		gunRegistry.append(g);
	}

	/**
	 * First collects paid guns that are not ready to play. Then it restores and refreshes those
	 * that are not unlocked at the player's level and have no positive base reward with bonus.
	 * Returns true if any gun was changed.
	 */
	public boolean upgradeAffordableGuns()
	{
		int level = GameData.getInstance().getLevel();
		boolean modified = false;
		Gun g;
		Array<Gun> remainGuns = new Array<Gun>();
		for (int i = 0; i < paidGuns.size; i++)
		{
			g = paidGuns.get(i);
			if (g.isSpecial() && !g.isReadyToPlay())
			{
				remainGuns.add(g);
			}
		}

		int count = remainGuns.size;
		for (int i = 0; i < count; i++)
		{
			g = remainGuns.get(i);
			if (!g.isUnlockedAt(level) && g.getBaseRewardWithBonus() <= 0)
			{
				g.restoreLevel();
				g.refreshState();
				modified = true;
			}
		}

		return modified;
	}

	public void equipSpecialGun(Gun g, boolean isSwitched)
	{
		g.setEquipped(true);
		slots[SLOT_COUNT] = g;
		// previousSlot is overwritten only when coming from a regular slot, so repeated special
		// equips still return to the last regular gun.
		if (currentSlot != SLOT_COUNT)
		{
			previousSlot = currentSlot;
		}
		// Without isSwitched the gun waits in the extra slot until switchToSpecialSlot or a cyclic
		// switch selects it.
		if (isSwitched)
		{
			currentSlot = SLOT_COUNT;
			if (gunChangeListener != null)
			{
				Logger.error("onGunChanged2()");
				if (MultiplayerConstants.sendTarget != 0)
				{
					IntTripleMessage message = (IntTripleMessage) MessageDispatcher.getInstance().createMessage((byte) 13);
					message.setValues(g.getStageId(), g.getLevel(), g.getAmmo());
					MessageDispatcher.getInstance().sendMessage(message);
				}
				gunChangeListener.onGunChanged(g);
			}
		}
		// Marks the catalogue gun with the same stage id, which differs from g when g is a copy
		// such as a rollGunDrop result. Once marked upgradable, that gun is no longer a drop
		// candidate.
		getGunById(g.getStageId()).setUpgradable(true);
		PromotionPopUpManager promoPopUpManager = PromotionPopUpManager.getInstance();
		if (promoPopUpManager != null)
		{
			promoPopUpManager.setSelectedGunId(g.getStageId());
		}
	}

	public int countUsableGuns()
	{
		Array<Gun> paidGuns = getPaidGuns();
		Gun g;
		int maxStage = GameData.getInstance().getMaxCount();
		int level = GameData.getInstance().getLevel();
		int count = 0;
		for (int i = 0; i < paidGuns.size; i++)
		{
			g = paidGuns.get(i);
			// Counts paid guns that canUnlock allows for the current max stage count and player
			// level.
			if (g.canUnlock(maxStage, level))
			{
				count++;
			}
		}
		return count;
	}

	public int getEquippedCount()
	{
		int count = 0;
		for (int i = 0; i < SLOT_COUNT; i++)
		{
			if (slots[i] != null)
			{
				count++;
			}
		}
		return count;
	}

	// 0, 1, 2
	public boolean removeGunFromSlot(int slotIndex)
	{
		// Refuses an index outside the regular slots, and refuses to remove the only equipped gun.
		if (slotIndex < 0 || slotIndex >= SLOT_COUNT)
		{
			return false;
		}
		if (getEquippedCount() == 1)
		{
			return false;
		}
		slots[slotIndex] = null;

		if (slotListener != null)
		{
			// The slot listener hears of the removal before currentSlot moves.
			slotListener.onSlotRemoved(slotIndex);
		}

		// Removing the current gun moves to the next occupied slot, which can be the extra slot.
		if (slotIndex == currentSlot)
		{
			nextGun();
		}

		// Persists the removal at once instead of waiting for save.
		slotStore.setValueAt(slotIndex, -1);
		slotStore.flush();
		return true;
	}

	/**
	 * Candidates are paid guns with no stars that are not upgradable. The threshold is 1.5 times
	 * the best damage after bonus among paid guns with level above 0. The first candidate level
	 * above it yields a copy starred at that level. For example, damageMax 100 gives a threshold
	 * of 150, so level damages 120, 140 and 160 pick level 3. With no levelled gun, damageMax
	 * stays 0, so any positive damage qualifies.
	 */
	public Gun rollGunDrop()
	{
		if (gunDropped)
		{
			return null;
		}

		Array<Gun> promoGuns = new Array<Gun>();
		Gun g;
		for (int i = 0, count = paidGuns.size; i < count; i++)
		{
			g = paidGuns.get(i);
			if (!g.hasStars() && !g.isUpgradable())
			{
				promoGuns.add(g);
			}
		}

		int count = promoGuns.size;
		Logger.info("WeaponBag::getGunDrop() - promoGuns.size = ", count);
		if (count > 0)
		{
			int damageMax = 0;
			int damage;
			for (int i = 0, n = paidGuns.size; i < n; i++)
			{
				g = paidGuns.get(i);
				if (g.getLevel() > 0)
				{
					damage = g.getDamageAfterBonus();
					if (damage > damageMax)
					{
						damageMax = damage;
					}
				}
			}

			Logger.info("WeaponBag::getGunDrop() - damageMax = ", damageMax);
			for (int i = 0; i < count; i++)
			{
				g = promoGuns.get(i);

				for (int l = 1; l <= g.getMaxLevel(); l++)
				{
					if (g.getDamage(l) > damageMax * 1.5f)
					{
						// The copy carries the drop's star count and ammo, leaving the catalogue
						// gun unchanged.
						g = g.copy();
						g.setStarCount(l);
						g.setAmmo(g.getFireRateForLevel(1));
						Logger.info("WeaponBag::getGunDrop() - g.getID() = ", g.getStageId(), " --- level = ", l);
						gunDropped = true;
						return g;
					}
				}
			}
		}

		return null;
	}

	/**
	 * An out-of-range slot or an unknown id is ignored silently. Otherwise the slot becomes
	 * current, both listeners are told and the id is flushed to the store immediately.
	 */
	public void equipGun(int id, int slotIndex)
	{
		if (slotIndex < 0 || slotIndex >= SLOT_COUNT)
		{
			return;
		}
		Gun g = getGunById(id);
		if (g != null)
		{
			slots[slotIndex] = g;
			currentSlot = slotIndex;

			if (gunChangeListener != null)
			{
				gunChangeListener.onGunChanged(g);
			}
			if (slotListener != null)
			{
				slotListener.onSlotEquipped(g, slotIndex);
			}

			slotStore.setValueAt(slotIndex, id);
			slotStore.flush();
		}
	}

	public void equipGunCopy(int id, int slotIndex)
	{
		if (slotIndex < 0 || slotIndex >= SLOT_COUNT)
		{
			return;
		}
		// A copy is equipped, so the star change below does not touch the catalogue gun. The id
		// must exist in the catalogue, because indexOf would give -1 and get(-1) throws.
		Gun g = allGuns.get(gunIds.indexOf(id, true)).copy();
		if (!GameData.getInstance().hasUnlockedA())
		{
			g.setStarCount(2);
		}
		if (g != null)
		{
			slots[slotIndex] = g;
			currentSlot = slotIndex;

			if (gunChangeListener != null)
			{
				gunChangeListener.onGunChanged(g);
			}
			if (slotListener != null)
			{
				slotListener.onSlotEquipped(g, slotIndex);
			}

			slotStore.setValueAt(slotIndex, id);
			slotStore.flush();

		}
	}

	public int countUnequippedGuns()
	{
		Array<Gun> paidGuns = getPaidGuns();
		int count = paidGuns.size;
		Gun g;
		int n = 0;
		for (int i = 0; i < count; i++)
		{
			g = paidGuns.get(i);
			// Counts paid guns that are neither flagged equipped nor found in a regular slot.
			if (g != null && !g.isEquipped() && getSlotIndexOf(g.getId()) == -1)
			{
				n++;
			}
		}
		return n;
	}

	public Array<Gun> getAllGuns()
	{
		return allGuns;
	}

	/**
	 * Reads paid guns from the GameData inventory and returns the one with the highest damage
	 * after bonus among guns with level above 0. Ties keep the earlier gun, and if no gun is
	 * levelled the first paid gun is returned. The list must not be empty.
	 */
	public Gun getStrongestOwnedGun()
	{
		Array<Gun> paidGuns = GameData.getInstance().getInventory().getPaidGuns();
		int count = paidGuns.size;
		Gun ret = paidGuns.get(0);
		int damageMax = 0;
		int damage;
		Gun _g;
		for (int i = 0; i < count; i++)
		{
			_g = paidGuns.get(i);
			if (_g.getLevel() > 0)
			{
				damage = _g.getDamageAfterBonus();
				if (damage > damageMax)
				{
					ret = _g;
					damageMax = damage;
				}
			}
		}
		return ret;
	}

	public Gun[] getSlots()
	{
		return slots;
	}

	public Gun getFirstPaidGun()
	{
		return paidGuns.get(0);
	}

	public Gun getFirstAvailableGun()
	{
		// Scans all four slots for an occupied gun not flagged equipped. If there is none, it
		// falls back to catalogue gun id 0, which is null if that id is absent.
		Gun result = getGunById(0); // default
		for (int i = 0; i < slots.length; i++)
		{
			if (slots[i] != null && !slots[i].isEquipped())
			{
				result = slots[i];
				break;
			}
		}

		return result;
	}

	public Gun getSlotGun(int slot)
	{
		return slots[slot];
	}

	public Gun getGunById(int id)
	{
		int index = gunIds.indexOf(id, true);
		if (index < 0)
		{
			return null;
		}
		return allGuns.get(index);
	}

	public Gun getCurrentGun()
	{
		// Returns null when the current slot is empty, for example the extra slot after reset.
		return getSlotGun(currentSlot);
	}

	/**
	 * Resets every catalogue gun, clears the extra slot and rearms rollGunDrop. currentSlot is
	 * left unchanged.
	 */
	public void reset()
	{
		for (int i = 0, count = allGuns.size; i < count; i++)
		{
			allGuns.get(i).reset();
		}
		slots[SLOT_COUNT] = null;
		gunDropped = false;
	}

	/**
	 * Uses the same measure, default and tie rule as getStrongestOwnedGun, logging each candidate
	 * it compares.
	 */
	public Gun getMaxDpsGun()
	{
		Array<Gun> paidGuns = GameData.getInstance().getInventory().getPaidGuns();
		int count = paidGuns.size;
		Gun ret = paidGuns.get(0);
		int dpsMax = 0;
		int dps;
		Gun _g;
		for (int i = 0; i < count; i++)
		{
			_g = paidGuns.get(i);
			if (_g.getLevel() > 0)
			{
				Logger.info("WeaponBag::getGunMaxDmgPerSeconds() - gun.getName() = ", _g.getName(), " --- getDamagePerSecond = ", _g.getDamageAfterBonus());
				dps = _g.getDamageAfterBonus();
				if (dps > dpsMax)
				{
					ret = _g;
					dpsMax = dps;
				}
			}
		}
		Logger.info("WeaponBag::getGunMaxDmgPerSeconds() - result.getName() = ", ret.getName());
		return ret;
	}

	public Gun getLastUnlockedGun()
	{
		// Scans from the end, so the most recently added enabled gun with an achievement is
		// returned.
		for (int i = allGuns.size - 1; i >= 0; i--)
		{
			Gun g = allGuns.get(i);
			if (!g.disabled && g.hasAchievement())
			{
				return g;
			}
		}

		return null;
	}

	/**
	 * Returns the first enabled gun of that type in load order, or null.
	 */
	public Gun findGunByType(int type)
	{
		Gun g;
		for (int i = 0; i < allGuns.size; i++)
		{
			g = allGuns.get(i);
			if (!g.disabled && g.getTypeId() == type)
			{
				return g;
			}
		}
		return null;
	}

	/**
	 * When the id is absent it returns paidGuns.size rather than -1. For example, with 5 paid guns
	 * a missing id gives 5, so callers must compare against getPaidGunCount.
	 */
	public int indexOfPaidGun(int gunId)
	{
		int index = 0;
		while (index < paidGuns.size)
		{
			if (paidGuns.get(index).getStageId() == gunId)
			{
				return index;
			}
			else
			{
				index++;
			}
		}
		return index;
	}

	/**
	 * Builds a new list on each call, holding paid guns that are ready to play in catalogue order.
	 */
	public Array<Gun> getEquippableGuns()
	{
		Array<Gun> gunList = new Array<Gun>();
		Gun g;
		for (int i = 0; i < paidGuns.size; i++)
		{
			g = paidGuns.get(i);
			if (g != null && g.isReadyToPlay())
			{
				gunList.add(g);
			}
		}
		return gunList;
	}

	public Gun getRandomPaidGun()
	{
		// Both bounds are inclusive, so every paid gun can be chosen; at least one paid gun is
		// required.
		return paidGuns.get(MathUtils.random(0, paidGuns.size - 1));
	}

	public int getPaidGunCount()
	{
		return paidGuns.size;
	}

	public Array<Gun> getPaidGuns()
	{
		return paidGuns;
	}

	/**
	 * Called on every change of current gun, with null possible when the target slot is empty.
	 */
	public interface GunChangeListener
	{
		public void onGunChanged(Gun g);
	}

	/**
	 * In equipGun, onSlotEquipped fires after the change listener and before the id is flushed.
	 */
	public interface GunSlotListener
	{
		public void onSlotRemoved(int slot);

		public void onSlotEquipped(Gun g, int slot);
	}
}
