/*
 * Produces the three reel symbols for each spin and, on a win, the matching reward. A roll from 0
 * to 99 is compared with one of three percentage bounds chosen by the spin kind and the saved coin
 * limit. A win asks the shared SlotReward for a reward and shows its type on all three reels. A
 * loss fills the reels with random symbols 0 to 4, copies reel 1 onto reel 2 in 25 of 100 cases,
 * and breaks any triple by changing reel 3.
 */
package com.zensarel.game.zombieage3.slotmachine;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.data.GameData;

public class SlotSpinGenerator {

	protected static final int REEL_COUNT = 3;

	private SlotReward reward;
	private int[] results;

	public SlotSpinGenerator() {
		results = new int[REEL_COUNT];
		reward = new SlotReward();
	}

	public int[] generate(boolean pFreeSpin) {
		int rnd = MathUtils.random(0, 99);
		int coinRemain = GameData.getInstance().getPlayerProfile()
				.getProgressSaver().getCoinLimit();

		Logger.info("SMGen::gen() - freeSpin = ", coinRemain);

		int rewardBound;
		// A paid spin with a coin limit of 0 uses the first-spin odds.
		if (!pFreeSpin && (coinRemain == 0)) {
			rewardBound = SlotReward.firstSpinOdds.getValue();
		} else if (pFreeSpin) {
			rewardBound = SlotReward.freeSpinOdds.getValue();
		} else {
			rewardBound = SlotReward.normalOdds.getValue();
		}

		// non reward:
		if (rnd >= rewardBound) {
			Logger.info("SMGen::gen() - NOT MATCH!!!!!!!!!!!!!!!");
			reward.reset();
			reward.setGenerating(false);

			// random
			for (int i = 0; i < results.length; i++) {
				results[i] = MathUtils.random(0, 4);
			}

			// CHEATING
			int i = MathUtils.random(99);
			if (25 > i) {
				Logger.info("SMGen::gen() - CHEATTTTTTTTTTTTTTTINGGGGGGGGGGGGGGGGGGGG!");
				results[1] = results[0];
			}
			// END CHEATING...

			// BYPASS
			int firstRes = results[0];
			for (int j = 1; j < results.length; j++) {
				if (results[j] != firstRes) {
					return results;
				}
			}
			// Sets reel 3 to the lowest symbol that differs from reel 1, so all zeros become 0, 0,
			// 1 and a losing spin never shows three alike.
			for (int j = 0; j < 5; j++) {
				if (j != firstRes) {
					results[2] = j;
					break;
				}
			}
			// END BYPASS...
			return results;
		}

		// reward
		int coinType = reward.createReward(!pFreeSpin && coinRemain == 0);
		for (int i = 0; i < results.length; i++) {
			results[i] = coinType;
		}

		Logger.info("SMGen::gen() - MATCH!!!!!!!!!!!!!!!", coinType,
				reward.getRewardType(), "heroId", reward.getHero(), "gunId",
				reward.getGun(), "itemId", reward.getItemId(), "cash",
				reward.getAmount(), "coin", reward.getAmount(), "quantity",
				reward.getAmount());

		return results;
	}

	public SlotReward getReward() {
		return reward;
	}

	public void reset() {

	}

	public void release() {

	}
}
