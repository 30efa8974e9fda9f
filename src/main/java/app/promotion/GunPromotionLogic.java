/*
 * Computes the duration, discount, cooldown and choice of a gun promotion from state read through
 * the GameData singleton and libGDX random rolls. Duration depends on player level, and the
 * discount depends on player level and on the cash bonus in the progress saver. getGunToSaleOff
 * finds a locked gun whose damage beats the player's best owned gun by 40%, then sets its star
 * count to the first level that clears that bar. All methods are static and hold no state of their
 * own, and each call rerolls its random choices, so two calls with the same input can differ.
 */
package app.promotion;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.StageProgress;
import com.zensarel.game.zombieage3.data.gun.Gun;

public class GunPromotionLogic {
	/**
	 * Returns milliseconds. An update gets one hour; otherwise the player level picks a band and a
	 * coin flip picks one of its two minute values, e.g. level 30 gives 45 or 30 minutes, and 30
	 * minutes becomes 1,800,000 ms.
	 */
	public static int calcPromotionDuration(int pId, int pPlayerLevel, boolean pUpdate) {
		if (pUpdate) {
			return 3600000;
		}
		int promoteTime = 45;
		if (pPlayerLevel <= 25) {
			promoteTime = MathUtils.randomBoolean() ? 60 : promoteTime;
		} else if (pPlayerLevel <= 50) {
			promoteTime = MathUtils.randomBoolean() ? 45 : 30;
		} else if (pPlayerLevel <= 75) {
			promoteTime = MathUtils.randomBoolean() ? 30 : 15;
		} else {
			promoteTime = 15;
		}
		promoteTime *= 60 * 1000;
		return promoteTime;
	}

	public static int calcPromotionDiscount(int pId, int pLevel) {
		// Truncated to int, so any cash bonus below 1 counts as no payment here.
		int paidQuantity = (int) GameData.getInstance().getPlayerProfile().getProgressSaver().getCashBonus();
		int playerLevel = GameData.getInstance().getLevel();

		Logger.info("LogicGunPromotion::calcPromotionDiscount() - paidQuantity = ", paidQuantity);

		// Only players with no cash bonus can get a discount sized to the gun's reward, and only
		// on a coin flip; everyone else, and the other half of those players, falls through to the
		// fixed roll below.
		if (paidQuantity <= 0) {
			if (MathUtils.randomBoolean()) {
				int baseGold = GameData.getInstance().getInventory().getGunById(pId).getLevelReward(pLevel);

				int max = 0;
				if (playerLevel < 10) {
					max = 50;
				} else if (playerLevel < 15) {
					max = 75;
				} else if (playerLevel < 20) {
					max = 100;
				} else if (playerLevel < 25) {
					max = 150;
				} else if (playerLevel < 30) {
					max = 200;
				} else {
					max = 250;
				}

				// The floor is a level-based amount plus GameData's minimum count, and a
				// discounted cost must reach it.
				max += GameData.getInstance().getMinCount();

				// Pick the deepest discount that still keeps the cost at or above the minimum.
				int[] discount_vals = new int[] { -50, -65, -75, -85, -90, -95 };
				// Tries -95 first and walks toward -50, so the first hit is the deepest allowed
				// discount; e.g. baseGold 1000 with floor 250 costs about 50, 100 and 150 at -95,
				// -90 and -85, then exactly 250 at -75, which is returned. If even -50 misses,
				// control falls through to the roll below.
				for (int i = discount_vals.length - 1; i >= 0; i--) {
					int reducePercents = discount_vals[i];
					int gold = (int) (baseGold * (reducePercents / 100.0F + 1.0F));
					Logger.info("LogicGunPromotion::calcPromotionDiscount() - cost[", reducePercents, "] = ", gold);
					if (gold >= max) {
						return discount_vals[i];
					}
				}
			}
		}

		// Roll of 0 to 99: 70% gives -50, 25% gives -25 and 5% gives -75.
		int rand = MathUtils.random(0, 99);

		if (rand < 70) {
			return -50;
		} else if (rand < 95) {
			return -25;
		} else {
			return -75;
		}
	}

	/**
	 * Cooldown in milliseconds from the gun's getMaxScore: 3, 4, 5, 6 and 7 map to 2, 3, 6, 9 and
	 * 12 hours; any other value, or no gun for the id, gives one hour.
	 */
	public static long calcPromotionCooldown(int pId) {
		StageProgress stage = GameData.getInstance().getInventory().getGunById(pId);
		if (stage == null) {
			return 60 * 60 * 1000;
		}
		long cd = 0;

		int maxScore = stage.getMaxScore();
		int delta = 1;
		switch (maxScore) {
		case 3:
			delta = 2;
			break;
		case 4:
			delta = 3;
			break;
		case 5:
			delta = 6;
			break;
		case 6:
			delta = 9;
			break;
		case 7:
			delta = 12;
			break;
		default:
			break;
		}

		// Multiplied in int before widening to long; the largest case, 12 hours, is 43,200,000 ms
		// and fits.
		cd = delta * 60 * 60 * 1000;

		return cd;
	}

	/**
	 * Returns a copy of a locked gun with its star count set, or null when no candidate or no
	 * level qualifies.
	 */
	public static Gun getGunToSaleOff() {
		Array<Gun> list = GameData.getInstance().getInventory().getAllGuns();

		int size = list.size;
		int delta = 70 - 55;
		int countMax = 0;
		int maxScore = 0;
		float multiplier = 0.4f;

		for (int i = 0; i < size; i++) {
			Gun g = list.get(i);
			// The threshold comes only from guns with level above 0; if there are none, it stays
			// 0.
			if (g.getLevel() > 0) {
                int gScoreLocked = g.getDamageAfterBonus();
				if (gScoreLocked > maxScore) {
					maxScore = gScoreLocked;
				}
			}
		}

		// The compound assignment truncates back to int, e.g. a best of 100 becomes 140.
		maxScore *= 1 + multiplier;

		// countMax is 1 for rolls 0-14, 2 for 15-44, 3 for 45-74 and 0 for 75-99; a 0 collects no
		// candidates, so the method returns null.
		int rand = MathUtils.random(0, 99);
		if (rand < delta) {
			countMax = 1;
		} else if (rand < 45) {
			countMax = 2;
		} else if (rand < 75) {
			countMax = 3;
		}

		Array<Gun> tmp = new Array<Gun>();
		int count = 0;
		// Candidates are taken in list order and collection stops at countMax, so later qualifying
		// guns are not considered.
		for (int i = 0; i < size && count < countMax; i++) {
			Gun g = list.get(i);
			if (!g.isUnlocked()) {
				int gScoreLocked = g.getMaxDamageInt();
                Logger.info("LogicGunPromotion::getGunToSaleOff() gun.getId() = ", g.getId() + " -- gun.getMaxDamagePerSecond() = ", gScoreLocked);
				if (gScoreLocked > maxScore) {
					tmp.add(g);
					count++;
				}
			}
		}

		int lockedSize = tmp.size;
		Logger.info("LogicGunPromotion::getGunToSaleOff() lockSize = ", lockedSize);

		if (lockedSize > 0) {
			boolean ramdomize = MathUtils.randomBoolean();
			Gun gun = null;
			// A lone candidate is always the pick; otherwise a coin flip chooses between a random
			// pick and the most-viewed candidate.
			if (ramdomize || lockedSize == 1) {
				gun = tmp.get(MathUtils.random(0, lockedSize - 1)).copy();
				Logger.info("LogicGunPromotion::getPromoteGun() - Random -->> ", gun.getName());
			} else {
				// Pick the locked gun viewed most often.
				int max = 0;
				// Stays -1 when every view count is 0, and then the pick falls back to random.
				int idx = -1;
				for (int i = 0; i < lockedSize; i++) {
					Gun g = tmp.get(i);
					Logger.info("LogicGunPromotion::getPromoteGun() - g[", g.getName(), "].getViewCount() = ", g.getViewCount());
					if (g.getViewCount() > max) {
						max = g.getViewCount();
						idx = i;
					}
				}

				gun = tmp.get(idx >= 0 ? idx : MathUtils.random(0, lockedSize - 1)).copy();
				Logger.info("LogicGunPromotion::getPromoteGun() - best View = ", gun.getName());
			}

			// setStarCount is called on the copy, at the lowest level whose damage beats the
			// threshold; if no level does, null is returned even though a candidate was found.
			for (int i = 1; i <= gun.getMaxLevel(); i++) {
				if (gun.getDamage(i) > maxScore) {
					Logger.info("LogicGunPromotion::getPromoteGun() - level gun promoted = ", i);
					gun.setStarCount(i);

					return gun;
				}
			}
		}

		return null;
	}
}
