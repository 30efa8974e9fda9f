/*
 * Computes the duration, discount, cooldown and choice of a hero promotion, in the same shape as
 * the gun promotion logic but reading Gun entries through static Gun lookups and the zombie
 * collection. Duration depends on player level, the discount on player level and the cash bonus in
 * the progress saver, and a debug flag overrides every duration. getPromoteHero picks a locked
 * entry whose max damage beats the best owned total damage by 20%, duplicates it and stars it at
 * the first level that clears that bar. getTopScoreHero separately returns the owned entry with
 * the highest total damage. All methods are static and reroll their random choices on each call.
 */
package app.promotion;

import config.DebugFlags;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.data.StageProgress;

public class HeroPromotionLogic {
	/**
	 * Returns milliseconds. The debug flag takes precedence with 5 minutes, then an update gets
	 * one hour; otherwise a level band and a coin flip choose, e.g. level 60 gives 30 or 15
	 * minutes.
	 */
	public static int calcPromotionDuration(int pId, int pPlayerLevel, boolean pUpdate) {
		if (DebugFlags.isEnabled()) {
			return 5 * 60 * 1000;
		}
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
		// Truncated to int, so a cash bonus below 1 counts as no payment.
		int paidQuantity = (int) GameData.getInstance().getPlayerProfile().getProgressSaver().getCashBonus();
		int playerLevel = GameData.getInstance().getLevel();

		Logger.info("LogicHeroPromotion::calcPromotionDiscount() - paidQuantity = ", paidQuantity);

		if (paidQuantity <= 0) {
			if (MathUtils.randomBoolean()) {
				// The base reward comes from the zombie collection entry for pId at pLevel, not
				// from a Gun lookup.
				int baseGold = GameData.getInstance().getZombieCollection().findById(pId).getLevelReward(pLevel);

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

				max += GameData.getInstance().getMinCount();

				// Pick the deepest discount that still keeps the cost at or above the minimum.
				int[] discount_vals = new int[] { -50, -65, -75, -85, -90, -95 };
				// Searches from -95 toward -50 and returns the first discount whose cost still
				// reaches the floor; e.g. baseGold 400 with floor 200 costs 200 at -50, so -50 is
				// returned, while with floor 250 nothing passes and the fixed roll below decides.
				for (int i = discount_vals.length - 1; i >= 0; i--) {
					int reducePercents = discount_vals[i];
					int gold = (int) (baseGold * (reducePercents / 100.0F + 1.0F));
					Logger.info("LogicHeroPromotion::calcPromotionDiscount() - cost[", reducePercents, "] = ", gold);
					if (gold >= max) {
						return discount_vals[i];
					}
				}
			}
		}

		// Fallback split over 0-99: 70% gives -50, 25% gives -25 and 5% gives -75.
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
	 * Same mapping as the gun cooldown: max score 3 to 7 gives 2, 3, 6, 9 or 12 hours, and any
	 * other score or a null lookup gives one hour.
	 */
	public static long calcPromotionCooldown(int pId) {
		StageProgress stage = Gun.findGunById(pId);
		if (stage == null) {
			return 3600000L;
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

		cd = delta * 60 * 60 * 1 * 1000;

		return cd;
	}

	/**
	 * Starts from the first entry, so the list must not be empty; that entry is returned when no
	 * owned entry has total damage above 0.
	 */
	public static Gun getTopScoreHero() {
		Array<Gun> list = Gun.getAllGuns();
		int size = list.size;
		Gun returnHero = list.get(0);

		int maxScore = 0;

		for (int i = 0; i < size; i++) {
			Gun g = list.get(i);
			if (g.getLevel() > 0) {
				int gScoreLocked = g.getTotalDamage();
				if (gScoreLocked > maxScore) {
					maxScore = gScoreLocked;
					returnHero = g;
				}
			}
		}

		return returnHero;
	}

	public static Gun getPromoteHero() {
		Array<Gun> list = Gun.getAllGuns();
		int size = list.size;
		// The threshold is the best owned total damage raised by 20% and truncated, e.g. 250
		// becomes 300.
		float multiplier = 0.2f;
		int maxScore = 0;

		for (int i = 0; i < size; i++) {
			Gun g = list.get(i);
			if (g.getLevel() > 0) {
				int gScoreLocked = g.getTotalDamage();
				Logger.info("LogicHeroPromotion::getPromoteHero() - hero[", g.getName(), "].getHeroScore = ", gScoreLocked);
				if (gScoreLocked > maxScore) {
					maxScore = gScoreLocked;
				}
			}
		}

		maxScore *= 1 + multiplier;
		Logger.info("LogicHeroPromotion::getPromoteHero() - maxScore = ", maxScore);

		int delta = 15;
		int countMax = 0;

		int rand = MathUtils.random(0, 99);
		// countMax is 1 for rolls 0-14, 2 for 15-44, 3 for 45-74 and 0 for 75-99, and a 0 makes
		// the method return null.
		if (rand < delta) {
			countMax = 1;
		} else if (rand < 45) {
			countMax = 2;
		} else if (rand < 75) {
			countMax = 3;
		}

		Array<Gun> tmpList = new Array<Gun>();
		int count = 0;
		// Only the first countMax locked entries, in list order, whose max damage beats the
		// threshold become candidates.
		for (int i = 0; i < size && count < countMax; i++) {
			Gun g = list.get(i);
			if (!g.isUnlockedFlag()) {
				int gScoreLocked = g.getMaxDamage();
				Logger.info("LogicHeroPromotion::getPromoteHero() hero.getID() = ", g.getId() + " -- hero.getMaxHeroScore() = ",
						gScoreLocked);
				if (gScoreLocked > maxScore) {
					tmpList.add(g);
					count++;
				}
			}
		}

		int lockedSize = tmpList.size;
		Logger.info("LogicHeroPromotion::getPromoteHero() - lockSize = ", lockedSize);

		if (lockedSize > 0) {
			boolean ramdomize = MathUtils.randomBoolean();
			Gun hero = null;
			// A coin flip, or a lone candidate, leads to a random pick; otherwise the most-viewed
			// candidate wins.
			if (ramdomize || lockedSize == 1) {
				hero = tmpList.get(MathUtils.random(0, lockedSize - 1)).duplicate();
				Logger.info("LogicHeroPromotion::getPromoteHero() - Random a hero -->> ", hero.getName());
			} else {
				// Pick the locked hero viewed most often.
				int max = 0;
				// Remains -1 if all view counts are 0, and then the pick is random.
				int idx = -1;
				for (int i = 0; i < lockedSize; i++) {
					Gun g = tmpList.get(i);
					Logger.info("LogicHeroPromotion::getPromoteHero() - g[", g.getName(), "].getViewCount() = ", g.getViewCount());
					if (g.getViewCount() > max) {
						max = g.getViewCount();
						idx = i;
					}
				}

				hero = tmpList.get(idx >= 0 ? idx : MathUtils.random(0, lockedSize - 1)).duplicate();
				Logger.info("LogicHeroPromotion::getPromoteHero() - best View = ", hero.getName());
			}

			int scorePerStar = 0;
			// Walks the levels upward and calls setStarCount on the duplicate at the first level
			// whose total damage beats the threshold; if no level does, null is returned.
			for (int i = 1; i <= hero.getMaxLevel(); i++) {
				scorePerStar = hero.getTotalDamageFor(i);
				Logger.info("LogicHeroPromotion::getPromoteHero() - score = ", scorePerStar, " --- at level = 0", i);
				if (scorePerStar > maxScore) {
					Logger.info("LogicHeroPromotion::getPromoteHero() - level hero promoted = ", i);
					hero.setStarCount(i);
					return hero;
				}
			}
		}

		return null;
	}
}
