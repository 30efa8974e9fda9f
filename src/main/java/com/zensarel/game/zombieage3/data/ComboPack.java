/*
 * Represents a purchasable bundle whose quest holds a shop goal at child 0, an inventory goal at
 * child 1 and a payout amount at child 5. After both pools are set, captureQuestIds records the
 * configured ids and amount and resets both goal ids to -1. onInit then calls refreshFirstValue
 * when either goal is invalid or negative. refreshFirstValue filters the pools against the
 * player's guns, draws one entry from each by weight, rewrites the goals and rescales the amount,
 * and unlocks the pack only when it succeeds. matchStorePrice2 turns store prices into the
 * displayed undiscounted price and discount.
 */
package com.zensarel.game.zombieage3.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.gui.LabelPair;
import com.zensarel.game.zombieage3.quest.Quest2;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.utils.IntPair;

import balance.RewardCalc;

import java.util.NoSuchElementException;

public class ComboPack extends PurchaseItem {

	/**
	 * Each pair is an item id (first) and a draw weight (second), as read by pickRandomItem.
	 */
	private Array<IntPair> shopPool;
	private Array<IntPair> inventoryPool;

	private boolean useRounding;
	private int minDiscount;

	private String priceText2;

	/**
	 * Amount of quest child 5 captured by captureQuestIds; it is the base for the rescaled payout
	 * in refreshFirstValue.
	 */
	private int maxCost;
	/**
	 * Item ids the goals held when captureQuestIds ran; their stage counts form the baseline cost
	 * in refreshFirstValue.
	 */
	private int firstShopId;
	private int firstInventoryId;

	private float discountPercent2;
	/**
	 * Negated, truncated discount percent from store prices, so a cheaper store price gives a
	 * negative value.
	 */
	private int storeDiscount;
	private String priceDisplay;
	/**
	 * originalPrice divided by realPrice, used to scale store prices up to the undiscounted
	 * figure.
	 */
	private float priceRatio;

	private float originalPrice;
	private boolean visible;
	private boolean locked;
	private boolean highlighted;

	private ComboPack(int id, String itemUnit, String itemName, String itemDesc,
			String displayUnit, float realPrice, String purchaseId, Quest2 quest, int draw,
			boolean useRounding, int minDiscount) {
		super(id, itemUnit, itemName, itemDesc, displayUnit, realPrice, purchaseId, quest, draw);

		this.useRounding = useRounding;
		this.minDiscount = minDiscount;

		setVisible(true);

		shopPool = new Array<IntPair>();
		inventoryPool = new Array<IntPair>();
	}

	public static ComboPack create(int id, String itemUnit, String itemName, String itemDesc,
			String displayUnit, float realPrice, float unRealPrice, Quest2 quest) {
		return ComboPack.createWithPrice(id, itemUnit, itemName, itemDesc, displayUnit, realPrice,
				unRealPrice, quest, false, 0);
	}

	public static ComboPack createWithPrice(int id, String itemUnit, String itemName,
			String itemDesc, String displayUnit, float realPrice, float unRealPrice, Quest2 quest,
			boolean useRounding, int minDiscount) {
		ComboPack combo = new ComboPack(id, itemUnit, itemDesc, itemName, itemName, realPrice,
				"", quest, 0, useRounding, minDiscount);
		combo.originalPrice = unRealPrice;
		combo.priceDisplay = displayUnit;
		combo.priceRatio = unRealPrice / realPrice;
		return combo;
	}

	public ComboPack setVisible(boolean visible) {
		this.visible = visible;
		return this;
	}

	private void setAvailable(boolean value) {
		locked = !value;
	}

	@Override
	public void onInit() {
		super.onInit();
		// Only packs with both pools set are randomized; a goal still holding the -1 written by
		// captureQuestIds triggers a fresh pick.
		if (inventoryPool.size > 0 && shopPool.size > 0) {
			DataGroup quest = getQuest();
			Quest3 shopQuest = quest.getTypedChild(0, Quest3.class);
			Quest3 inventoryQuest = quest.getTypedChild(1, Quest3.class);
			if (!shopQuest.isValid() || shopQuest.getItemId() < 0 || !inventoryQuest.isValid()
					|| inventoryQuest.getItemId() < 0) {
				Logger.info("ComboPack::postLoad() refreshFirstValue");
				refreshFirstValue();
			}
		}
	}

	public void populateView(LabelPair lbItem) {
		lbItem.setTexts(getCurrencySymbol(), getPriceText2(), getUnitText());
	}

	/**
	 * Can only lock the pack: it locks when GameData is absent, or when a type 4 or 5 goal names a
	 * gun that is missing or hasStars, and a null or missing-element failure while reading also
	 * locks it; unlocking happens only in refreshFirstValue.
	 */
	public void checkRequirements() {
		try {
			Array reqQuests = getQuest().getRewards();
			for (int i = 0; i < reqQuests.size; i++) {
				if (GameData.getInstance() == null) {
					setAvailable(false);
					continue;
				}
				Quest3 reqQuest = (Quest3) reqQuests.get(i);
				if (reqQuest.getType() == 4) {
					GunCollection gc = GameData.getInstance().getZombieCollection();
					if (gc == null || gc.getAll() == null || gc.findByIdSafe(reqQuest.getItemId()) == null
							|| gc.findByIdSafe(reqQuest.getItemId()).hasStars()) {
						setAvailable(false);
					}
				} else if (reqQuest.getType() == 5) {
					WeaponBag inventory = GameData.getInstance().getInventory();
					if (inventory == null || inventory.getGunById(reqQuest.getItemId()) == null
							|| inventory.getGunById(reqQuest.getItemId()).hasStars()) {
						setAvailable(false);
					}
				}
			}
		} catch (NullPointerException e) {
			setAvailable(false);
		} catch (NoSuchElementException e) {
			setAvailable(false);
		}
	}

	public String getDisplayPrice() {
		return priceDisplay;
	}

	public int getDisplayDiscountPercent() {
		int percent;
		// Once matchStorePrice2 has set priceText2, the store-derived discount wins over the one
		// computed from getBasePrice; absolute values under minDiscount show as 0.
		if (priceText2 != null) {
			percent = storeDiscount;
		} else {
			percent = computeDiscount();
		}
		if (Math.abs(percent) < minDiscount) {
			return 0;
		}
		return percent;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public boolean isVisible() {
		return visible;
	}

	public void matchStorePrice2(String itemUnit, String priceString, long basePriceMicro,
			long priceMicro, String priceCurrencyCode) {
		setPrice(priceString, priceMicro, priceCurrencyCode);

		Logger.info("ComboPack::matchStorePrice()  - realPrice = ", priceString, getName(),
				getSubtitle(), getDisplayPrice());

		// Example: priceRatio 2 and basePriceMicro 4,990,000 give 9.98; values over 100000 are
		// rounded to whole units.
		double notDiscountPriceDisplay = (priceRatio * basePriceMicro) / 1E06;
		if (notDiscountPriceDisplay > 100000) {
			notDiscountPriceDisplay = Math.round(notDiscountPriceDisplay);
		}

		Logger.info("ComboPack::matchStorePrice() - notDiscountPriceDisplay = ",
				notDiscountPriceDisplay);

		priceText2 = formatPrice(notDiscountPriceDisplay);
		float noDiscountPrice = basePriceMicro * priceRatio / 1E06F;

		// Continuing the example, priceMicro 4,990,000 gives d = (9.98 - 4.99) * 100 / 9.98 = 50,
		// so storeDiscount becomes -50 while discountPercent2 keeps 50.
		float d = (noDiscountPrice - priceMicro / 1E06F) * 100 / noDiscountPrice;
		storeDiscount = -(int) (d);
		discountPercent2 = d;

		storeDiscount = useRounding ? RewardCalc.roundUpToFive(storeDiscount) : storeDiscount;

		// highlighted is set only here, when the store price differs from its base, and this
		// method never clears it.
		if (priceMicro != basePriceMicro) {
			highlighted = true;
		}
		Logger.info("ComboPack::matchStorePrice() mHighLight", highlighted);
	}

	@Override
	public float getExactPriceRounded() {
		Logger.info("ComboPack::getRealPrice() - ", priceText2, discountPercent2, originalPrice,
				priceRatio);

		// With store prices, the store discount is applied to originalPrice; otherwise
		// originalPrice / priceRatio gives back realPrice.
		float notDiscountPriceString = (priceText2 != null) ? (100 - discountPercent2)
				* originalPrice / 100 : (originalPrice / priceRatio);

		// Truncates rather than rounds to two decimals: 4.999 becomes 499 / 100 = 4.99.
		return ((int) (notDiscountPriceString * 100)) / ((float) 100);
	}

	private int computeDiscount() {
		// Example: base price 5 and originalPrice 10 give -(int) 50 = -50; the cast drops any
		// fraction toward zero.
		int discount = -(int) (100.0f - getBasePrice() * 100.0f / originalPrice);

		return useRounding ? RewardCalc.roundUpToFive(discount) : discount;
	}

	private String getPriceText2() {
		// Until store prices arrive, this falls back to originalPrice as a plain number string.
		return priceText2 != null ? priceText2 : String.valueOf(originalPrice);
	}

	public void refreshFirstValue() {
		try {
			if (inventoryPool.size > 0 && shopPool.size > 0 && GameData.getInstance() != null) {
				// Locks first, so every early return below leaves the pack unavailable; only the
				// full path at the end unlocks it.
				setAvailable(false);

				Array<IntPair> tempShopPool;
				Array<IntPair> tempInventoryPool;
				WeaponBag sggBag;
				GunCollection GC = GameData.getInstance().getZombieCollection();

				// Stops when the zombie collection is empty; shop entries survive only if their
				// gun exists, is unlocked and has no stars.
				boolean unlockedZGun = GC.getAll() != null && GC.getAll().size > 0;
				if (unlockedZGun) {
					tempShopPool = new Array<IntPair>();

					for (int i = 0; i < shopPool.size; i++) {
						IntPair data = shopPool.get(i);
						Gun gunData = GC.findByIdSafe(data.getFirst());

						if (gunData != null && gunData.isUnlockedFlag() && !gunData.hasStars()) {
							tempShopPool.add(data);
						}
					}
				} else {
					return;
				}

				boolean unlockedWGun = tempShopPool.size > 0;
				if (unlockedWGun) {
					tempInventoryPool = new Array<IntPair>();

					sggBag = GameData.getInstance().getInventory();
					boolean hasWeapons = sggBag.getAllGuns() != null
							&& sggBag.getAllGuns().size > 0;
					// Inventory entries need a gun in the bag that is unlocked and has no stars;
					// an empty bag ends the refresh.
					if (hasWeapons) {
						for (int i = 0; i < inventoryPool.size; i++) {
							IntPair data = inventoryPool.get(i);
							com.zensarel.game.zombieage3.data.gun.Gun weaponData = sggBag.getGunById(data.getFirst());
							if (weaponData != null) {
								if (weaponData.isUnlocked() && !weaponData.hasStars()) {
									tempInventoryPool.add(data);
								}
							}
						}
					} else {
						return;
					}
				} else {
					return;
				}

				IntPair shopItem = pickRandomItem(tempShopPool);
				IntPair wpItem = pickRandomItem(tempInventoryPool);

				if (shopItem == null || wpItem == null) {
					return;
				}

				int shopItemId = shopItem.getFirst();
				int wpItemId = wpItem.getFirst();

				// All four guns must resolve, because their stage counts are read below.
				if (GC.findByIdSafe(firstShopId) == null || GC.findByIdSafe(shopItemId) == null) {
					return;
				}

				if (sggBag.getGunById(firstInventoryId) == null
						|| sggBag.getGunById(wpItemId) == null) {
					return;
				}

				Quest2 quest = getQuest();
				Quest3 questSGG = quest.getTypedChild(0, Quest3.class);
				questSGG.setGoal(4, shopItemId, 1);

				Quest3 questWWG = quest.getTypedChild(1, Quest3.class);
				questWWG.setGoal(5, wpItemId, 1);

				int currentCost = GC.findByIdSafe(firstShopId).getStageCount()
						+ sggBag.getGunById(firstInventoryId).getStageCount();

				int targetCost = GC.findByIdSafe(shopItemId).getStageCount() + sggBag.getGunById(wpItemId).getStageCount();

				// Worked example: maxCost 300 with baseline stages 5 and picked stages 8 gives
				// neededMoney 300 - 3 = 297. minMoney is 100 by integer division, so the floor is
				// 200 and the cap 400; 297 stays and rounds up to 300.
				int neededMoney = maxCost - (targetCost - currentCost);

				int minMoney = maxCost / 3;
				int maxMoney = maxCost + minMoney;

				int quantity = 2 * minMoney;

				if (neededMoney < quantity) {
					neededMoney = quantity;
				}
				quantity = neededMoney > maxMoney ? maxMoney : neededMoney;

				// round up to a multiple of 50
				quantity = MathUtils.ceil(quantity / 50f) * 50;
				quest.getTypedChild(5, Quest3.class).setGoal(1, 0, quantity);

				// Persists the rewritten goals before the pack is unlocked.
				quest.flush();

				setAvailable(true);
			}
		} catch (NullPointerException e) {
			setAvailable(false);
		} catch (NoSuchElementException e) {
			setAvailable(false);
		}
	}

	/**
	 * Weighted pick: with weights 3 and 1 the total is 4, so a roll of 1 to 3 returns the first
	 * pair and 4 returns the second. A single entry is returned without rolling, and an empty
	 * array gives null.
	 */
	private IntPair pickRandomItem(Array<IntPair> items) {
		if (items.size > 0) {
			if (items.size == 1) {
				return items.get(0);
			}

			int totalRate = 0;
			for (int i = 0; i < items.size; i++) {
				totalRate += items.get(i).getSecond();
			}

			int rand = MathUtils.random(1, totalRate);
			int test = 0;
			for (int i = 0; i < items.size; i++) {
				IntPair pair = items.get(i);

				if (rand <= (test + pair.getSecond())) {
					return pair;
				}

				test += pair.getSecond();
			}
		}
		return null;
	}

	/**
	 * Replaces the pool contents, and null varargs leave it empty. Call it before captureQuestIds,
	 * which does nothing unless both pools are non-empty.
	 */
	public ComboPack setInventoryPool(IntPair... items) {
		inventoryPool.clear();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				inventoryPool.add(items[i]);
			}
		}
		return this;
	}

	public ComboPack setShopPool(IntPair... items) {
		shopPool.clear();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				shopPool.add(items[i]);
			}
		}
		return this;
	}

	public ComboPack captureQuestIds() {
		if (inventoryPool.size > 0 && shopPool.size > 0) {
			DataGroup quest = getQuest();

			Quest3 shopQuest = quest.getTypedChild(0, Quest3.class);
			firstShopId = shopQuest.getItemId();

			Quest3 inventoryQuest = quest.getTypedChild(1, Quest3.class);
			firstInventoryId = inventoryQuest.getItemId();

			// Resets both goal ids to -1, so onInit's negative-id check triggers
			// refreshFirstValue.
			shopQuest.setGoal(4, -1, 1);
			inventoryQuest.setGoal(5, -1, 1);

			maxCost = quest.getTypedChild(5, Quest3.class).getAmount();
		}
		return this;
	}
}
