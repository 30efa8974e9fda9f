/*
 * Builds the list of purchasable cash packs, each registered with this data group through append
 * so it can be looked up by id and stored with the group. The constructor fixes both the order of
 * the packs list and the group's contents, and the lookups, the pending-purchase scan, the
 * timed-offer check and the reset all walk that list. A separate default pack is built alongside
 * it but is kept out of both the list and the group.
 */
package com.zensarel.game.zombieage3.datasaver;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.DataItem;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.PurchaseItem;
import com.zensarel.game.zombieage3.quest.Quest2;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeCounter;

public class CashPackCatalog extends DataGroup {

	public static final int PACK_ID_0 = 0;
	public static final int PACK_ID_1 = 1;
	public static final int PACK_ID_2 = 2;
	public static final int PACK_ID_3 = 3;
	public static final int PACK_ID_4 = 4;
	public static final int PACK_ID_5 = 5;
	public static final int PACK_ID_6 = 6;
	public static final int PACK_ID_7 = 7;
	/**
	 * Has the same value as PACK_ID_7, so the subscription set on the id-7 pack points back at id
	 * 7.
	 */
	public static final int PACK_ID_7_ALT = 7;
	public static final int PACK_ID_9 = 9;
	public static final int PACK_ID_11 = 11;
	public static final int PACK_ID_13 = 13;
	public static final int PACK_ID_15 = 15;
	public static final int PACK_ID_16 = 16;
	public static final int PACK_ID_17 = 17;
	public static final int PACK_ID_18 = 18;

	/**
	 * Filled only in the constructor, and its order (pack 0, then 7, then 1 to 6) decides which
	 * pack the scans below meet first.
	 */
	private Array<PurchaseItem> packs = new Array<>();
	private PurchaseItem defaultPack;

	public CashPackCatalog(int typeId) {
		super(typeId);

		// Unlike the other entries, this one also passes an offer time and turns on dollar
		// pricing.
		packs.add(append(new PurchaseItem(PACK_ID_0, RES.IAPName_ID_CASH_PACK0, "com.zensarel.game.za3p.cash0", "cash_13.png", "cash_14.png", 0.99f, "b_199", Quest2.create(0).withBonus(100), 50, GameData.getStarterOfferTime()).setDollarPricing(true)));

		// Same price and bonus as pack 2 below, but set up as a subscription on the item that
		// append returns.
		packs.add(append(new PurchaseItem(PACK_ID_7, RES.IAPName_ID_CASH_PACK7, "com.zensarel.game.za3p.cash20", "cash_5.png", "cash_11.png", 4.99f, "b_499", Quest2.create(0).withBonus(500), 0)).setSubscription(250, PACK_ID_7_ALT));
		packs.add(append(new PurchaseItem(PACK_ID_1, RES.IAPName_ID_CASH_PACK1, "com.zensarel.game.za3p.cash1", "cash_1.png", "cash_7.png", 1.99f, "b_199", Quest2.create(0).withBonus(200), 0)));
		packs.add(append(new PurchaseItem(PACK_ID_2, RES.IAPName_ID_CASH_PACK2, "com.zensarel.game.za3p.cash2", "cash_2.png", "cash_8.png", 4.99f, "b_499", Quest2.create(0).withBonus(500), 10)));
		packs.add(append(new PurchaseItem(PACK_ID_3, RES.IAPName_ID_CASH_PACK3, "com.zensarel.game.za3p.cash3", "cash_3.png", "cash_9.png", 9.99f, "b_999", Quest2.create(0).withBonus(1_000), 20)));
		packs.add(append(new PurchaseItem(PACK_ID_4, RES.IAPName_ID_CASH_PACK4, "com.zensarel.game.za3p.cash4", "cash_4.png", "cash_10.png", 19.99f, "b_1999", Quest2.create(0).withBonus(2_000), 30)));
		packs.add(append(new PurchaseItem(PACK_ID_5, RES.IAPName_ID_CASH_PACK5, "com.zensarel.game.za3p.cash5", "cash_5.png", "cash_11.png", 49.99f, "b_4999", Quest2.create(0).withBonus(5_000), 40)));
		packs.add(append(new PurchaseItem(PACK_ID_6, RES.IAPName_ID_CASH_PACK6, "com.zensarel.game.za3p.cash6", "cash_6.png", "cash_12.png", 99.99f, "b_9999", Quest2.create(0).withBonus(10_000), 50)));

		// standalone pack, not registered with this group
		defaultPack = new PurchaseItem(PACK_ID_0, "", "com.zensarel.game.za3p.cash19", "", "", 0.99f, "", Quest2.create(0).withBonus(100), 0);
	}

	/**
	 * Scans in list order, so when pack 0 and pack 3 are both pending, pack 0 is returned; null
	 * means no pack has a pending count above zero.
	 */
	public PurchaseItem findFirstPurchasedPack() {
		for (int i = 0, size = packs.size; i < size; i++) {
			PurchaseItem packItem = packs.get(i);
			if (packItem.getPendingCount() > 0) {
				return packItem;
			}
		}

		return null;
	}

	public Array<PurchaseItem> getPacks() {
		return packs;
	}

	public PurchaseItem getDefaultPack() {
		return defaultPack;
	}

	/**
	 * Looks up only items registered with append, so the default pack is never returned here.
	 */
	public PurchaseItem getPackById(int packId) {
		DataItem item = findById(packId);
		return item == null ? null : (PurchaseItem) item;
	}

	/**
	 * True as soon as one listed pack has a timed offer with time left. Packs without an offer
	 * timer are skipped, and an empty list gives false.
	 */
	public boolean hasPendingReward() {
		for (int i = 0, size = packs.size; i < size; i++) {
			TimeCounter timer = packs.get(i).getTimedOffer();
			if (timer != null && timer.getRemainingMillis() > 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Only the listed packs are reset; the default pack keeps its state.
	 */
	public void resetAllPacks() {
		for (int i = 0, size = packs.size; i < size; i++) {
			packs.get(i).resetPurchase();
		}
	}
}
