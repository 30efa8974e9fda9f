/*
 * Chooses and holds one slot-machine reward. createReward picks a row of cumulative type weights
 * from the spin kind and saved progress flags, rolls a type, and either finds a locked gun or hero
 * stronger than the owned ones or falls back to cash; coin, cash and item types go through
 * applyReward. applyReward rolls amounts from value tables whose top entries are cut off at low
 * player levels. The static odds and weight tables are not assigned in this class and must hold
 * values before createReward runs. Callers read the outcome through the getters.
 */
package com.zensarel.game.zombieage3.slotmachine;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.datasaver.PlayerInfoData;

import config.DebugFlags;

public class SlotReward {
	public static final int REWARD_HERO = 0;
	public static final int REWARD_CASH = 1;
	public static final int REWARD_ITEM = 2;
	public static final int REWARD_COIN = 3;
	public static final int REWARD_GUN = 4;

	public static XorInt freeSpinOdds;
	public static XorInt normalOdds;
	public static XorInt firstSpinOdds;

	public static XorInt[] cashValues;
	public static XorInt[] cashWeights;

	public static XorInt[] coinValues;
	public static XorInt[] coinWeights;

	public static XorInt[] itemValues;
	public static XorInt[] itemWeights;

	public static XorInt[] amountValues;
	public static XorInt[] amountWeights;

	/**
	 * Rows of cumulative weights indexed by reward type; the row is chosen in createReward.
	 */
	public static XorInt[][] tierWeights;

	private XorInt amount;

	private int rewardType;

	private int itemId;

	private com.zensarel.game.zombieage3.data.Gun rewardHero;

	private Gun rewardGun;

	private boolean generating;

	public SlotReward() {
		amount = new XorInt();
		this.reset();
	}

	private int applyReward(int rewardType) {
		// These trim entries from the end of a table: level up to 5 gives -4 and -3, 6 to 10 gives
		// -3 and -2, 11 to 15 gives -2 and -1, 16 to 20 gives -1 and 0, and above 20 gives 0 and
		// 0.
		int weightScale = 0;
		int valueScale = 0;
		int level = GameData.getInstance().getLevel();
		if (level <= 5) {
			weightScale = -4;
			valueScale = -3;
		} else {
			weightScale = -3;
			valueScale = -2;

			if (level > 10) {
				weightScale = -1;
				valueScale = -2;

				if (level <= 15) {
					weightScale = -2;
					valueScale = -1;
				} else {
					weightScale = -1;
					valueScale = 0;

					if (level > 20) {
						weightScale = 0;
						valueScale = 0;
					}
				}
			}
		}

		switch (rewardType) {
		case REWARD_GUN:
			// createReward handles gun and hero itself, so these cases only return the type
			// without setting a reward.
			break;

		case REWARD_COIN:
			int coin = rollValueUnscaled(coinWeights, coinValues, weightScale);
			setCoinReward(coin);
			break;

		case REWARD_HERO:
			break;

		case REWARD_CASH:
			int l = level - 1;
			// The int product is divided by 40f, so the fraction is kept: level 11 gives 5 + 1 +
			// 90/40 = 8.25, and level 1 gives 1.
			float lvFactor = l / 2f + 1f + l * (level - 2) / 40f;

			int cash = rollValue(cashWeights, cashValues, weightScale,
					lvFactor);

			setCashReward(cash);
			break;

		case REWARD_ITEM:
			int item = rollValueUnscaled(itemWeights, itemValues, weightScale);

			setItemReward(item);

			int amountItem = rollValueUnscaled(amountWeights, amountValues,
					valueScale);

			amount.setValue(amountItem);
			break;
		}

		return rewardType;
	}

	private int rollValueUnscaled(XorInt[] weights, XorInt[] values,
			int weightScale) {
		return rollValue(weights, values, weightScale, 1f);
	}

	/**
	 * Weights are cumulative: the roll runs from 1 to the last entry still in range, and the first
	 * entry at or above it wins. With weights 10, 30, 60, 100 a roll of 45 picks index 2. A
	 * negative weightScale drops that many entries from the end. The chosen value is multiplied by
	 * valueScale and truncated.
	 */
	private int rollValue(XorInt[] weights, XorInt[] values, int weightScale,
			float valueScale) {

		int maxWeight = weights[weights.length - 1 + weightScale].getValue();
		int rnd = MathUtils.random(1, maxWeight);

		for (int i = 0; i <= weights.length - 1 + weightScale; i++) {

			if (rnd <= weights[i].getValue()) {
				int cash = values[i].decode();

				return (int) (cash * valueScale);
			}
		}

		// Reached only if no considered weight reaches the roll.
		return (int) (values[0].decode() * valueScale);
	}

	public static Gun pickRandomGun() {

		Array<Gun> guns = GameData
				.getInstance().getInventory().getAllGuns();
		int damagePerSecondMax = 0;

		// find out the max owned gun damage per second:
		for (int i = 0, size = guns.size; i < size; i++) {
			Gun g = guns.get(i);

			// Only guns with at least one star count as owned when finding the strongest damage.
			if (g.getStarCount() > 0) {
				int score = g.getDamageAfterBonus();
				if (score > damagePerSecondMax) {
					damagePerSecondMax = score;
				}
			}
		}

		Logger.info("SMReward::getRewardGun() damageMax = ",
				damagePerSecondMax);

		// locked guns whose max damage per second is above 1.2 times that max:

		Array<Gun> lockGun = new Array<Gun>();

		// Caps the candidates at one in 90 of 100 rolls and at two otherwise; guns are checked in
		// list order, so the earliest qualifying ones fill the cap.
		final int maxGunLock = MathUtils.random(0, 99) < 90 ? 1 : 2;
		int dpsMin = (int) (damagePerSecondMax * 1.2f);
		int countGun = 0;
		for (int i = 0, numGun = guns.size; i < numGun && countGun < maxGunLock; i++) {
			Gun g = guns.get(i);

			if (!g.hasStars()) {
				int dps = g.getMaxDamageInt();
				Logger.info("SMReward::getRewardGun() gun.getId() = ",
						g.getId() + " -- gun.getMaxDamagePerSecond() = ",
						dps);

				// Strict comparison: with an owned maximum of 500 the bar is 600, so 601 qualifies
				// and 600 does not.
				if (dps > dpsMin) {
					lockGun.add(g);
					countGun++;
				}
			}

		}

		int lockGunSize = lockGun.size;
		if (lockGunSize > 0) {
			int randomIdx = MathUtils.random(0, lockGunSize - 1);
			Gun g = lockGun
					.get(randomIdx).copy();
			Logger.info("SMReward::getRewardGun() - Random -->> ", g.getName());
			g.setStarCount(1);
			return g;
		}

		return null;
	}

	public static com.zensarel.game.zombieage3.data.Gun pickRandomHero() {

		// find the max score among owned heroes
		Array<com.zensarel.game.zombieage3.data.Gun> heroes = com.zensarel.game.zombieage3.data.Gun.getAllGuns();
		int maxScore = 0;
		for (int i = 0, size = heroes.size; i < size; i++) {
			com.zensarel.game.zombieage3.data.Gun h = heroes.get(i);
			if (h.getStarCount() > 0) {
				int score = h.getTotalDamage();
				Logger.info("SMReward::getRewardHero() - hero[", h.getName(),
						"].getHeroScore = ", score);

				if (score > maxScore) {
					maxScore = score;
				}
			}
		}

		// increase 10% to max score
		maxScore = (int) (maxScore * 1.1f);
		Logger.info("SMReward::getRewardHero() - maxScore = ", maxScore);

		// make array hero lock giveable
		final int maxHeroLock = MathUtils.random(0, 99) < 90 ? 1 : 2;
		Array<com.zensarel.game.zombieage3.data.Gun> lockHeroes = new Array<com.zensarel.game.zombieage3.data.Gun>();
		for (int i = 0, numHero = heroes.size, countHero = 0; i < numHero
				&& countHero < maxHeroLock; i++) {
			com.zensarel.game.zombieage3.data.Gun h = heroes.get(i);
			if (!h.hasStars()) {
				int score = h.getDamageAtMax();
				Logger.info("SMReward::getRewardHero() hero.getID() = ",
						h.getId() + " -- hero.getMaxHeroScore() = ",
						score);
				if (score > maxScore) {
					lockHeroes.add(h);
					countHero++;
				}
			}
		}

		int lockSize = lockHeroes.size;

		Logger.info("SMReward::getRewardHero() - lockSize = ", lockSize);

		if (lockSize > 0) {
			int rndHero = MathUtils.random(0, lockSize - 1);
			// The duplicate is given one star and returned; null means no locked hero qualified.
			com.zensarel.game.zombieage3.data.Gun h = lockHeroes.get(rndHero).duplicate();
			Logger.info("SMReward::getRewardHero() - Random a hero -->> ",
					h.getName());
			h.setStarCount(1);

			return h;
		}

		return null;
	}

	protected int createReward(boolean pFreeAndFirstSpin) {
		this.reset();
		this.setGenerating(true);

		// Gun and hero rewards leave this amount of 1.
		this.amount.setValue(1);

		// Row 0 is for the free-and-first case, 1 for a normal spin, 2 when the video flag is set,
		// 3 for the speed-up flag, and 4 for both; the index is clamped to the last row present.
		int idx = !pFreeAndFirstSpin ? 1 : 0;

		PlayerInfoData _info = null;
		if (pFreeAndFirstSpin == false) {
			_info = GameData.getInstance().getPlayerProfile()
					.getProgressSaver();

			if (_info.hasSpeedUpFlag() && _info.hasVideoFlag()) {
				idx = 4;
			} else if (_info.hasSpeedUpFlag()) {
				idx = 3;
			} else if (_info.hasVideoFlag()) {
				idx = 2;
			}
		}

		if (idx > tierWeights.length - 1) {
			idx = tierWeights.length - 1;
		}

		if (DebugFlags.isEnabled()) {
			Logger.info("SMReward::createReward() - idx = ", idx,
					" -- pFreeAndFirstSpin = ", pFreeAndFirstSpin);

			String tmp = "";
			for (int i = 0; i < tierWeights[idx].length; i++) {
				tmp += tierWeights[idx][i].getValue() + ", ";
			}
			Logger.info("SMReward::createReward() RATIO[idx] = ", tmp);
		}

		int max = tierWeights[idx][tierWeights[idx].length - 1].getValue();
		int rolldice = MathUtils.random(1, max);
		for (int i = 0; i < tierWeights[idx].length; i++) {
			if (rolldice <= tierWeights[idx][i].getValue()) {
				if (i == REWARD_GUN) {
					Gun gun = pickRandomGun();
					if (gun != null) {
						this.setGunReward(gun);
						GameData.getInstance().getPlayerProfile()
								.getProgressSaver().setVideoFlag(true);
						return REWARD_GUN;
					} else {
						return applyReward(REWARD_CASH);
					}
				} else if (i == REWARD_HERO) {
					com.zensarel.game.zombieage3.data.Gun hero = pickRandomHero();
					if (hero != null) {
						this.setHeroReward(hero);
						GameData.getInstance().getPlayerProfile()
								.getProgressSaver().setSpeedUpFlag(true);
						return REWARD_HERO;
					} else {
						return applyReward(REWARD_CASH);
					}
				}

				return applyReward(i);
			}
		}

		return applyReward(REWARD_CASH);
	}

	protected void setGenerating(boolean generating) {
		this.generating = generating;
	}

	public Gun getGun() {
		return rewardGun;
	}

	public com.zensarel.game.zombieage3.data.Gun getHero() {
		return rewardHero;
	}

	public int getItemId() {
		return itemId;
	}

	public int getAmount() {
		return amount.decode();
	}

	public int getRewardType() {
		return rewardType;
	}

	public boolean isGenerating() {
		return generating;
	}

	protected void reset() {
		rewardHero = null;
		itemId = -1;
		rewardGun = null;
		generating = false;
		amount.setValue(0);
	}

	public void setCoinReward(int pAmount) {
		amount.setValue(pAmount);
		rewardType = REWARD_COIN;
	}

	public void setCashReward(int pAmount) {
		amount.setValue(pAmount);
		rewardType = REWARD_CASH;
	}

	public void setGunReward(Gun gun) {
		this.rewardGun = gun;
		rewardType = REWARD_GUN;
	}

	public void setHeroReward(com.zensarel.game.zombieage3.data.Gun hero) {
		this.rewardHero = hero;
		rewardType = REWARD_HERO;
	}

	public void setItemReward(int pItemId) {
		// 100 is replaced by item 1 on one roll in three and item 0 otherwise, since random(0, 2)
		// includes both ends.
		if (pItemId == 100) {
			if (MathUtils.random(0, 2) == 0) {
				itemId = 1;
			} else {
				itemId = 0;
			}
		} else {
			itemId = pItemId;
		}

		rewardType = REWARD_ITEM;
	}
}
