/*
 * Keeps the hero discount offer with the same four persisted children and the same load cases as
 * the gun offer. The difference is that HeroPromotionLogic supplies the candidate, discount,
 * duration and cooldown, and Gun.findGunById resolves the stored id. createPromotion stamps a new
 * offer at the given time and saves. load decides from the server time whether the stored offer is
 * live, cooling down or due for a new roll, and applies a live one to the resolved Gun.
 * PromotionGroup calls load in check-only or full mode.
 */
package com.zensarel.game.zombieage3.datasaver;

import config.DebugFlags;
import app.promotion.HeroPromotionLogic;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.SecureLong;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.data.StageProgress;
import com.zensarel.game.zombieage3.dataparse.TimedTask;

public class HeroPromotion extends DataGroup {
	/**
	 * Result of the last load that got past the gates; read by isActive.
	 */
	private boolean promotionActive;
	
	private TimedTask promotionEvent = append(new TimedTask(0));
	private SecureLong loadingTime = append(new SecureLong(1));
	private SecureLong lastSpawnTime = append(new SecureLong(2));
	/**
	 * Offer length. It is 0 after an empty roll, which makes the in-window case unreachable until
	 * the next roll.
	 */
	private SecureLong hotDealDuration = append(new SecureLong(3));

	public HeroPromotion(int pId) {
		super(pId);
	}

	/**
	 * A negative pHeroID skips the HeroPromotionLogic discount and duration, giving an empty
	 * window. The first-popup check reads lastSpawnTime before it is replaced with timeNow.
	 */
	public void createPromotion(int pHeroID, int pHeroLevel, long timeNow) {
		Logger.info("LocalHeroPromotion::createPromotion() - pHeroID = ", pHeroID, " -- pHeroLevel = ", pHeroLevel);

		int discount = 0;
		long duration = 0;
		
		if (pHeroID >= 0) {
			boolean isFirstPopup = lastSpawnTime.getValue() == 0;
			discount = HeroPromotionLogic.calcPromotionDiscount(pHeroID, pHeroLevel);
			duration = HeroPromotionLogic.calcPromotionDuration(pHeroID, discount, isFirstPopup);
		}

		promotionEvent
			.reset()
			.setTaskWithQuantity("promotion_limited_offer", discount, duration, 1, pHeroID, 0, pHeroLevel);
			
		loadingTime.setValue(HeroPromotionLogic.calcPromotionCooldown(pHeroID));
		lastSpawnTime.setValue(timeNow);
		hotDealDuration.setValue(duration);

		save();
	}

	/**
	 * @param pCheckHeroAvailable if <code>true</code>, only an existing promotion is checked and no new one is created
	 * 
	 * @return <ul>
	 *         <li><code>true</code> if promotion hero is available</li>
	 *         <li><code>false</code> if need to check other promotion</li>
	 *         </ul>
	 */
	public boolean load(boolean pCheckHeroAvailable) {
		// Either gate returns false early and leaves promotionActive as the previous load set it.
		if (!GameData.getInstance().canUseFeature()) {
			Logger.info("LocalHeroPromotion::load() tutorial isn't completed");
			return false;
		}

		int playTime = GameData.getInstance().getPlayerProfile().getProgressSaver().getPlayCount();
		if (!DebugFlags.isDebug()) {
			if (playTime < 10) {
				Logger.info("LocalHeroPromotion::load() - playTime < 10");
				return false;
			}
		}

		long timeNow = GameData.getInstance().getServerTime();

		Logger.info("LocalHeroPromotion::load() currentTime", timeNow);

		promotionActive = false;

		// A server time of 0 or below leaves promotionActive false and returns it.
		if (timeNow > 0) {
			long lastSpawnTimeValue = lastSpawnTime.getValue();
			long hotDealDurationValue = hotDealDuration.getValue();
			long loadingTimeValue = loadingTime.getValue();

			// Example: rolled at 5000 with a 300 window and a 900 cooldown. At 5100 the offer is
			// live with 200 left, at 5500 it is cooling down, and at 6000 a new hero may be
			// rolled.
			long dt = timeNow - lastSpawnTimeValue;

			Logger.info("LocalHeroPromotion::load() timePassed", dt, "mLastTimeSpawnHotDeal", lastSpawnTimeValue, "mHotDealDuration",
					hotDealDurationValue, "mLoadingTime", loadingTimeValue);

			if (dt < 0) {
				Logger.info("LocalHeroPromotion::load() dt < 0");

				promotionActive = false;

			} else if (dt < hotDealDurationValue) {
				// The stored id is read back from the task through getCost.
				StageProgress heroDiscount = Gun.findGunById(promotionEvent.getCost());

				boolean purchased = promotionEvent.isEnabled2();

				Logger.info("LocalHeroPromotion::load() stillInDuration purchased", purchased);

				if (purchased) {
					Logger.info("HotDealUtils::load() purchased");

					promotionActive = false;
				} else {
					promotionActive = true;

					if (heroDiscount == null) {
						promotionActive = false;
					} else {
						Logger.info("LocalHeroPromotion::load() loadOLDpack id", heroDiscount.getStageId(), "mDiscount", promotionEvent.getCount());
					}
				}

				// The timer is set to the time left in the window whether or not the offer is
				// shown.
				promotionEvent.setDurationMillis(hotDealDurationValue - dt);

			} else if (dt < loadingTimeValue)
			{
				Logger.info("LocalHeroPromotion::load() stillInLoadingTime mLoadingTime = ", loadingTimeValue);

				promotionActive = false;
			} else {
				// In check-only mode no new hero is rolled; returning false lets PromotionGroup
				// try the gun promotion.
				if (pCheckHeroAvailable) {
					return false;
				}

				StageProgress hero = HeroPromotionLogic.getPromoteHero();
				if (hero != null) {
					createPromotion(hero.getStageId(),  hero.getStarCount(), timeNow);

					Logger.info("LocalHeroPromotion::load() pushNewPack id", hero.getStageId(), "mDiscount", promotionEvent.getCount(),
							"mHotDealDuration", hotDealDuration.getValue(), "mLoadingTime", loadingTime.getValue());

					promotionActive = true;
				} else {
					promotionActive = false;

					Logger.info("LocalHeroPromotion::load() You're not so lucky baby!!!");

					// An empty roll is still stamped at timeNow, so the cooldown for -1 must pass
					// before another try.
					createPromotion(-1, 0, timeNow);

					promotionEvent.setEnabled2(true);
				}
			}

			if (promotionActive) {
				Gun heroData = Gun.findGunById(promotionEvent.getCost());

				// An offer whose id no longer resolves is dropped. One for a hero still locked at
				// the current level stays active but is not applied.
				if (heroData != null) {
					boolean startDiscount = heroData.isUnlockedAt(GameData.getInstance().getLevel());

					Logger.info("LocalHeroPromotion::load() startDiscount", heroData.getName(),  startDiscount);

					if (startDiscount) {
						heroData.loadProgress(promotionEvent);
					}
				} else {
					promotionActive = false;
				}
			}
		}

		return promotionActive;
	}

	public boolean isActive() {
		return promotionActive;
	}
}
