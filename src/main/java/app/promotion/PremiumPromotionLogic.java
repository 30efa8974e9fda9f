/*
 * Chooses premium packs to promote and derives each pack's duration, discount and cooldown, plus a
 * random promotion level. Packs are the children of the player profile's score saver group, cast
 * to PurchaseItem, and the searches skip children that have no stock remaining or are
 * subscriptions. Duration, discount and cooldown are keyed by pack id, and the discount and the
 * level roll also depend on the cash bonus in the progress saver, so higher spenders get smaller
 * discount values and levels from higher tiers. Every method is static and reads the GameData
 * singleton on each call.
 */
package app.promotion;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.PurchaseItem;

public class PremiumPromotionLogic {
	/**
	 * With minQuestPrice above 0, returns the first eligible pack whose quest value reaches it,
	 * else the one with the highest quest value; otherwise does the same by base price with
	 * minBasePrice. When both minimums are positive, the first pack that meets either one is
	 * returned.
	 */
	public static PurchaseItem getPromotionPack(int minQuestPrice, int minBasePrice) {
		DataGroup group = GameData.getInstance().getPlayerProfile().getScoreSaver();
		int count = group.childCount();
		// The fallback seeds are the first and last children, taken before filtering, so a seed
		// can be returned without stock or as a subscription when no eligible pack beats it; with
		// both minimums at 0 or below, the last child is returned.
		PurchaseItem maxPrice = (PurchaseItem) group.getChild(0);
		PurchaseItem maxBasePrice = (PurchaseItem) group.getChild(count - 1);
		for (int i = 0; i < count; i++) {
			PurchaseItem item = (PurchaseItem) group.getChild(i);
			if (item.hasRemaining() && !item.isSubscription()) {
				int qValue = item.getQuestValue();

				if (minQuestPrice > 0) {
					if (item.getQuestValue() >= minQuestPrice) {
						return item;
					} else if (maxPrice.getQuestValue() < qValue) {
						maxPrice = item;
					}
				}

				int bpValue = item.getBasePriceValue();
				if (minBasePrice > 0) {
					if (item.getBasePriceValue() >= minBasePrice) {
						return item;
					} else if (maxBasePrice.getBasePriceValue() < bpValue) {
						maxBasePrice = item;
					}
				}
			}
		}

		if (minQuestPrice > 0) {
			return maxPrice;
		}

		return maxBasePrice;
	}

	/**
	 * Returns milliseconds: one hour after a purchase, else 30, 25, 20, 15, 10 and 10 minutes for
	 * packs 1 to 6, and 30 minutes for any other id.
	 */
	public static int getPromotionDuration(int pPackId, boolean pHasPurchased) {
		if (pHasPurchased) {
			return 60 * 60 * 1000;
		}

		int promoteTime = 0;
		switch (pPackId) {
		case 1:
			promoteTime = 30;
			break;
		case 2:
			promoteTime = 25;
			break;
		case 3:
			promoteTime = 20;
			break;
		case 4:
			promoteTime = 15;
			break;
		case 5:
			promoteTime = 10;
			break;
		case 6:
			promoteTime = 10;
			break;
		default:
			promoteTime = 30;
			break;
		}

		promoteTime *= 60 * 1000;
		return promoteTime;
	}

	/**
	 * Each pack has its own cash bonus bar; below it a coin flip yields one of two larger values
	 * and at or above it one of two smaller ones, e.g. pack 3 with a bonus of 5 gives 200 or 150,
	 * and with 20 gives 100 or 75. Unknown ids give 0.
	 */
	public static int calcPromotionDiscount(int pPackId) {
		int discount = 0;
		float paidQuantity = GameData.getInstance().getPlayerProfile().getProgressSaver().getCashBonus();

		switch (pPackId) {
		case 1:
			if (paidQuantity < 1.99F) {
				discount = 150;
				if (MathUtils.randomBoolean()) {
					discount = 100;
				}
			} else {
				discount = 75;
				if (MathUtils.randomBoolean()) {
					discount = 50;
				}
			}
			break;
		case 2:
			if (paidQuantity < 4.99F) {
				discount = 150;
				if (MathUtils.randomBoolean()) {
					discount = 100;
				}
			} else {
				discount = 75;
				if (MathUtils.randomBoolean()) {
					discount = 50;
				}
			}
			break;
		case 3:
			if (paidQuantity < 9.99F) {
				discount = 200;
				if (MathUtils.randomBoolean()) {
					discount = 150;
				}
			} else {
				discount = 100;
				if (MathUtils.randomBoolean()) {
					discount = 75;
				}
			}
			break;
		case 4:
			if (paidQuantity < 19.99F) {
				discount = 200;
				if (MathUtils.randomBoolean()) {
					discount = 150;
				}
			} else {
				discount = 100;
				if (MathUtils.randomBoolean()) {
					discount = 75;
				}
			}
			break;
		case 5:
			if (paidQuantity < 49.99F) {
				discount = 300;
				if (MathUtils.randomBoolean()) {
					discount = 200;
				}
			} else {
				discount = 150;
				if (MathUtils.randomBoolean()) {
					discount = 100;
				}
			}
			break;
		case 6:
			if (paidQuantity < 99.99F) {
				discount = 400;
				if (MathUtils.randomBoolean()) {
					discount = 300;
				}
			} else {
				discount = 200;
				if (MathUtils.randomBoolean()) {
					discount = 150;
				}
			}
			break;
		default:
			break;
		}

		Logger.info("LogicPremiumPromotion::calcPromotionDiscount() - discount = ", discount, " - packId = ", pPackId);

		return discount;
	}

	/**
	 * Hours by pack id, returned in milliseconds: 3, 6, 9, 12 and 12 for packs 2 to 6, and one
	 * hour for any other id.
	 */
	public static long getPromotionCooldown(int pId) {
		long cd = 0;

		int delta = 1;
		switch (pId) {
		case 2:
			delta = 3;
			break;
		case 3:
			delta = 6;
			break;
		case 4:
			delta = 9;
			break;
		case 5:
			delta = 12;
			break;
		case 6:
			delta = 12;
			break;
		default:
			break;
		}

		cd = delta * 60 * 60 * 1 * 1000;

		return cd;
	}
	
	/**
	 * Returns the eligible pack priced above pItem, or any eligible pack when pItem is null, that
	 * has the highest discount percent, or null if none qualifies.
	 */
	public static PurchaseItem getNextPromotionPack(final PurchaseItem pItem) {
		PurchaseItem retItem = null;
		DataGroup group = GameData.getInstance().getPlayerProfile().getScoreSaver();

		int promoteVal = 0;
		for (int i = 0, count = group.childCount(); i < count; i++) {
			PurchaseItem item = (PurchaseItem) group.getChild(i);
			if ((pItem == null || item.getBasePriceValue() > pItem.getBasePriceValue()) && item.hasRemaining() && !item.isSubscription()) {
				int promotePercent = item.getDiscountPercent();
				// The <= keeps the later pack on a tie, and since promoteVal starts at 0, a pack
				// with a negative percent is never chosen.
				if (promoteVal <= promotePercent) {
					promoteVal = promotePercent;
					retItem = item;
				}
			}
		}

		return retItem;
	}

	/**
	 * The cash bonus picks one of six tiers (at most 0, below 10, below 50, below 100, below 500,
	 * and the rest), and a roll of 0 to 99 picks a level inside that tier. Higher tiers shift the
	 * possible levels from 1-3 up to 3-6.
	 */
	public static Integer rollPromotionLevel(boolean pLimit) {
		float paidQuantity = GameData.getInstance().getPlayerProfile().getProgressSaver().getCashBonus();

		Integer level = 1;

		// Normal mode returns null for rolls 75-99, so callers must handle a 25% chance of no
		// level; e.g. a bonus of 20 gives 2, 3, 4 or 5 for rolls 0-14, 15-44, 45-59 and 60-74.
		if (!pLimit) {// normal
			if (paidQuantity <= 0) {
				int rand = MathUtils.random(0, 99);
				if (rand < 30) {
					level = 1;
				} else if (rand < 60) {
					level = 2;
				} else if (rand < 75) {
					level = 3;
				} else {
					level = null;
				}

			} else if (paidQuantity < 10) {
				int rand = MathUtils.random(0, 99);
				if (rand < 15) {
					level = 1;
				} else if (rand < 45) {
					level = 2;
				} else if (rand < 60) {
					level = 3;
				} else if (rand < 75) {
					level = 4;
				} else {
					level = null;
				}

			} else if (paidQuantity < 50) {
				int rand = MathUtils.random(0, 99);
				if (rand < 15) {
					level = 2;
				} else if (rand < 45) {
					level = 3;
				} else if (rand < 60) {
					level = 4;
				} else if (rand < 75) {
					level = 5;
				} else {
					level = null;
				}

			} else if (paidQuantity < 100) {
				int rand = MathUtils.random(0, 99);
				if (rand < 15) {
					level = 3;
				} else if (rand < 45) {
					level = 4;
				} else if (rand < 60) {
					level = 5;
				} else if (rand < 75) {
					level = 6;
				} else {
					level = null;

				}

			} else if (paidQuantity < 500) {
				int rand = MathUtils.random(0, 99);
				if (rand < 15) {
					level = 3;
				} else if (rand < 30) {
					level = 4;
				} else if (rand < 60) {
					level = 5;
				} else if (rand < 75) {
					level = 6;
				} else {
					level = null;

				}

			} else {
				int rand = MathUtils.random(0, 99);
				if (rand < 15) {
					level = 3;
				} else if (rand < 30) {
					level = 4;
				} else if (rand < 45) {
					level = 5;
				} else if (rand < 75) {
					level = 6;
				} else {
					level = null;
				}
			}
		} else {// limit
			// Limit mode always returns a level, using wider bands, e.g. no bonus gives 1 for
			// rolls 0-39, 2 for 40-79 and 3 for 80-99.
			if (paidQuantity <= 0) {
				int rand = MathUtils.random(0, 99);
				if (rand < 40) {
					level = 1;
				} else if (rand < 80) {
					level = 2;
				} else {
					level = 3;
				}

			} else if (paidQuantity < 10) {
				int rand = MathUtils.random(0, 99);
				if (rand < 20) {
					level = 1;
				} else if (rand < 60) {
					level = 2;
				} else if (rand < 80) {
					level = 3;
				} else {
					level = 4;
				}

			} else if (paidQuantity < 50) {
				int rand = MathUtils.random(0, 99);
				if (rand < 20) {
					level = 2;
				} else if (rand < 60) {
					level = 3;
				} else if (rand < 80) {
					level = 4;
				} else {
					level = 5;
				}

			} else if (paidQuantity < 100) {
				int rand = MathUtils.random(0, 99);
				if (rand < 20) {
					level = 3;
				} else if (rand < 60) {
					level = 4;
				} else if (rand < 80) {
					level = 5;
				} else {
					level = 6;
				}

			} else if (paidQuantity < 500) {
				int rand = MathUtils.random(0, 99);
				if (rand < 20) {
					level = 3;
				} else if (rand < 40) {
					level = 4;
				} else if (rand < 80) {
					level = 5;
				} else {
					level = 6;
				}

			} else {
				int rand = MathUtils.random(0, 99);
				if (rand < 20) {
					level = 3;
				} else if (rand < 40) {
					level = 4;
				} else if (rand < 60) {
					level = 5;
				} else {
					level = 6;
				}
			}
		}
		
		return level;
	}
}
