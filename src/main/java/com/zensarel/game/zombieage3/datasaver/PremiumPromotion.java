/*
 * Keeps the premium pack offer with the same persisted task, cooldown, last-roll time and window
 * as the gun and hero offers. Here PremiumPromotionLogic rolls a pack id and sets the duration,
 * discount and cooldown. load applies the same gates and time cases but has no check-only mode and
 * returns nothing, so callers read the outcome through isActive. A live offer is handed to the
 * pack found in the score saver.
 */
package com.zensarel.game.zombieage3.datasaver;

import config.DebugFlags;
import app.promotion.PremiumPromotionLogic;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.DataItem;
import com.zensarel.game.fw.data.fun.SecureLong;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.PurchaseItem;
import com.zensarel.game.zombieage3.dataparse.TimedTask;

public class PremiumPromotion extends DataGroup {
	private boolean promotionActive;
	
	/**
	 * Offer task; getCost holds the pack id that load looks up in the score saver.
	 */
	private TimedTask promotionEvent = append(new TimedTask(0));
	private SecureLong loadingTime = append(new SecureLong(1));
	private SecureLong lastSpawnTime = append(new SecureLong(2));
	private SecureLong hotDealDuration = append(new SecureLong(3));

	public PremiumPromotion(int pId) {
		super(pId);
	}

	/**
	 * 
	 * @param pMonthlyShopId     pack id, negative for no pack
	 * @param pTimeNow           current time
	 */
	public void createPromotion(int pMonthlyShopId, long pTimeNow) {
		int discount = 0;
		long duration = 0;
		
		if (pMonthlyShopId >= 0) {
			// Read before lastSpawnTime is set below, so it describes the previous roll.
			boolean isFirstPopup = lastSpawnTime.getValue() == 0;
			duration = PremiumPromotionLogic.getPromotionDuration(pMonthlyShopId, isFirstPopup);
		}
	
		// A negative id skips the discount as well, leaving a zero discount and a zero-length
		// window.
		if (pMonthlyShopId >= 0) {
			discount = PremiumPromotionLogic.calcPromotionDiscount(pMonthlyShopId);
		}

		promotionEvent
			.reset()
			.setTask("promotion_limited_offer", discount, duration, 2, pMonthlyShopId, 0);

		// The cooldown is looked up for negative ids too, so an empty roll also waits.
		loadingTime.setValue(PremiumPromotionLogic.getPromotionCooldown(pMonthlyShopId));
		lastSpawnTime.setValue(pTimeNow);
		hotDealDuration.setValue(duration);

		save();
	}


	public void load() {
		if (!GameData.getInstance().canUseFeature()) {
			Logger.info("LocalPremiumPromotion::load() tutorial isn't completed");
			return;
		}

		int playTime = GameData.getInstance().getPlayerProfile().getProgressSaver().getPlayCount();
		if (!DebugFlags.isDebug()) {
			if (playTime < 10) {
				Logger.info("LocalPremiumPromotion::load() - playTime < 10");
				return;
			}
		}

		long timeNow = GameData.getInstance().getServerTime();

		Logger.info("LocalPremiumPromotion::load() currentTime", timeNow);

		promotionActive = false;

		if (timeNow > 0) {
			long lastSpawnTimeValue = lastSpawnTime.getValue();
			long hotDealDurationValue = hotDealDuration.getValue();
			long loadingTimeValue = loadingTime.getValue();

			long dt = timeNow - lastSpawnTimeValue;

			Logger.info("LocalPremiumPromotion::load() timePassed", dt, "mLastTimeSpawnHotDeal", lastSpawnTimeValue, "mHotDealDuration",
					hotDealDurationValue, "mLoadingTime", loadingTimeValue);

			if (dt < 0) {
				Logger.info("LocalPremiumPromotion::load() dt < 0");

				promotionActive = false;

			} else if (dt < hotDealDurationValue) {

				// Looked up up front, but a missing pack only matters when the offer has not been
				// bought.
				DataItem pack = GameData.getInstance().getPlayerProfile().getScoreSaver().getPackById(promotionEvent.getCost());

				boolean purchased = promotionEvent.isEnabled2();

				Logger.info("LocalPremiumPromotion::load() stillInDuration purchased", purchased);

				if (purchased) {
					Logger.info("HotDealUtils::load() purchased");

					promotionActive = false;
				} else {
					promotionActive = true;

					if (pack == null) {
						promotionActive = false;
					} else {
						Logger.info("LocalPremiumPromotion::load() loadOLDpack id", pack.getId(), "mDiscount", promotionEvent.getCount());
					}
				}

				// Keeps the task's timer at the time left in the window, shown or not.
				promotionEvent.setDurationMillis(hotDealDurationValue - dt);

			} else if (dt < loadingTimeValue)
			{
				Logger.info("LocalPremiumPromotion::load() stillInLoadingTime mLoadingTime = ", loadingTimeValue);

				promotionActive = false;
			} else {
				// Must run before createPromotion, which overwrites lastSpawnTime; the argument
				// tells the roll whether any offer has been shown before. Null means no pack this
				// time.
				Integer packID = PremiumPromotionLogic.rollPromotionLevel(lastSpawnTime.getValue() == 0); 
				
				if (packID != null) {
					createPromotion(packID,  timeNow);

					Logger.info("LocalPremiumPromotion::load() pushNewPack id", packID, "mDiscount", promotionEvent.getCount(),
							"mHotDealDuration", hotDealDuration.getValue(), "mLoadingTime", loadingTime.getValue());

					promotionActive = true;
				} else {
					promotionActive = false;

					Logger.info("LocalPremiumPromotion::load() You're not so lucky baby!!!");

					createPromotion(-1, timeNow);

					promotionEvent.setEnabled2(true);
					// createPromotion saved before the flag was set, so the task is saved again to
					// keep the flag.
					promotionEvent.save();
				}
			}

			if (promotionActive) {
				PurchaseItem data = GameData.getInstance().getPlayerProfile().getScoreSaver().getPackById(promotionEvent.getCost());

				if (data != null) {
					// Passes the offer task to the pack through updateFromData; a pack that no
					// longer resolves turns the offer off.
					data.updateFromData(promotionEvent);
				} else {
					promotionActive = false;
				}
			}
		}
	}

	public boolean isActive() {
		return promotionActive;
	}
}
