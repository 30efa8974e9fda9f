/*
 * Keeps one gun discount offer in four persisted children: the offer task, the cooldown length,
 * the time of the last roll and the offer's length. load measures the server time from the last
 * roll and picks one of four cases: clock behind the roll, inside the offer window, inside the
 * cooldown, or past it. In the last case a gun is picked through GunPromotionLogic and
 * createPromotion stores and saves a fresh offer. The outcome is kept for isActive, and an active
 * offer is pushed into the gun through loadProgress. PromotionGroup calls load in either
 * check-only or full mode.
 */
package com.zensarel.game.zombieage3.datasaver;

import config.DebugFlags;
import app.promotion.GunPromotionLogic;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.SecureLong;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.StageProgress;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.dataparse.TimedTask;

public class GunPromotion extends DataGroup {
	/**
	 * Written only by load once both gates pass; read back through isActive.
	 */
	private boolean promotionActive;
	
	/**
	 * Offer task. load reads the gun id back through getCost and the discount through getCount,
	 * and treats isEnabled2 as purchased.
	 */
	private TimedTask promotionEvent = append(new TimedTask(0));
	/**
	 * Cooldown length. Both it and the offer window are measured from lastSpawnTime, so the quiet
	 * gap after an offer ends is this value minus hotDealDuration.
	 */
	private SecureLong loadingTime = append(new SecureLong(1));
	/**
	 * Server time of the last roll; 0 is read as no offer ever shown.
	 */
	private SecureLong lastSpawnTime = append(new SecureLong(2));
	private SecureLong hotDealDuration = append(new SecureLong(3));

	public GunPromotion(int pId) {
		super(pId);
	}

	/**
	 * 
	 * @param pGunId     gun Id, negative for no gun
	 * @param pGunStar   gun Star
	 * @param pTimeNow   current time
	 */
	public void createPromotion(int pGunId, int pGunStar, long pTimeNow) {
		Logger.info("LogicGunPromotion::createPromotion() - packId = ", pGunId);

		int discount = 0;
		long duration = 0;
		
		// A negative id means no gun, leaving discount and duration at 0, so the stored window is
		// empty and load goes straight to the cooldown check.
		if (pGunId >= 0) {
			// Read before lastSpawnTime is overwritten below, so it still reflects the previous
			// roll.
			boolean isFirstPopup = lastSpawnTime.getValue() == 0;
			discount = GunPromotionLogic.calcPromotionDiscount(pGunId, pGunStar);
			duration = GunPromotionLogic.calcPromotionDuration(pGunId, discount, isFirstPopup);
		}

		promotionEvent
			.reset()
			.setTaskWithQuantity("promotion_limited_offer", discount, duration, 1, pGunId, 0, pGunStar);

		// The cooldown is looked up for -1 as well, so even an empty roll starts a wait.
		loadingTime.setValue(GunPromotionLogic.calcPromotionCooldown(pGunId));
		lastSpawnTime.setValue(pTimeNow);
		hotDealDuration.setValue(duration);

		// Saves the whole group so all four children are stored together.
		save();
	}

	/**
	 * @param pCheckGunAvailable if <code>true</code>, only an existing promotion is checked and no new one is created
	 * 
	 * @return <ul>
	 *         <li><code>true</code> if promotion gun is available</li>
	 *         <li><code>false</code> if need to check other promotion</li>
	 *         </ul>
	 */
	public boolean load(boolean pCheckGunAvailable) {
		// Both gates return early, before promotionActive is touched, so isActive keeps whatever
		// the previous load left.
		if (!GameData.getInstance().canUseFeature()) {
			Logger.info("LocalGunPromotion::load() tutorial isn't completed");
			return false;
		}

		int playTime = GameData.getInstance().getPlayerProfile().getProgressSaver().getPlayCount();
		if (!DebugFlags.isDebug()) {
			if (playTime < 10) {
				Logger.info("LocalGunPromotion::load() - playTime  = ", playTime);
				return false;
			}
		}

		long timeNow = GameData.getInstance().getServerTime();

		Logger.info("LocalGunPromotion::load() currentTime", timeNow);

		promotionActive = false;

		// With a server time of 0 or below no case is evaluated and false is returned.
		if (timeNow > 0) {
			long lastSpawnTimeValue = lastSpawnTime.getValue();
			long hotDealDurationValue = hotDealDuration.getValue();
			long loadingTimeValue = loadingTime.getValue();

			// Example: rolled at 1000 with a 600 window and a 1500 cooldown. At 1400 dt is 400, so
			// the offer is live with 200 left; at 1800 dt is 800, so it is cooling down; at 2600
			// dt is 1600, so a new roll happens.
			long dt = timeNow - lastSpawnTimeValue;

			Logger.info("LocalGunPromotion::load() timePassed", dt, "mLastTimeSpawnHotDeal", lastSpawnTimeValue, "mHotDealDuration",
					hotDealDurationValue, "mLoadingTime", loadingTimeValue);

			// Server time is earlier than the last roll: nothing is shown, and the stored state
			// waits until time passes it.
			if (dt < 0) {
				Logger.info("LocalGunPromotion::load() dt < 0");

				promotionActive = false;

			} else if (dt < hotDealDurationValue) {
				Logger.info("LogicGunPromotion::fetch() - mEvent.getTargetId() = ", promotionEvent.getCost());

				StageProgress heroDiscount = GameData.getInstance()
						.getInventory()
						.getGunById(promotionEvent.getCost());

				// A bought offer stays hidden for the rest of its window.
				boolean purchased = promotionEvent.isEnabled2();

				Logger.info("LocalGunPromotion::load() stillInDuration purchased", purchased);

				if (purchased) {
					Logger.info("HotDealUtils::load() purchased");

					promotionActive = false;
				} else {
					promotionActive = true;

					// The stored id no longer resolves to a gun, so the offer is dropped.
					if (heroDiscount == null) {
						promotionActive = false;
					} else {
						Logger.info("LocalGunPromotion::load() loadOLDpack id", heroDiscount.getStageId(), "mDiscount", promotionEvent.getCount());
					}
				}

				// Runs even when the offer is hidden, keeping the task's timer at the time left in
				// the window.
				promotionEvent.setDurationMillis(hotDealDurationValue - dt);

			} else if (dt < loadingTimeValue)
			{
				Logger.info("LocalGunPromotion::load() stillInLoadingTime mLoadingTime = ", loadingTimeValue);

				promotionActive = false;
			} else {
				// Check-only mode stops before any new roll is stored, letting the caller try the
				// other promotion first.
				if (pCheckGunAvailable) {
					return false;
				}

				StageProgress gun = GunPromotionLogic.getGunToSaleOff();
				if (gun != null) {
					// lastSpawnTime becomes timeNow here, so the next load lands inside the new
					// window.
					createPromotion(gun.getStageId(),  gun.getStarCount(), timeNow);

					Logger.info("LocalGunPromotion::load() pushNewPack id", gun.getStageId(), "mDiscount", promotionEvent.getCount(),
							"mHotDealDuration", hotDealDuration.getValue(), "mLoadingTime", loadingTime.getValue());

					promotionActive = true;
				} else {
					promotionActive = false;

					Logger.info("LocalGunPromotion::load() You're not so lucky baby!!!");

					// The failed roll is still stamped at timeNow, so the next attempt waits out
					// the cooldown for -1.
					createPromotion(-1, 0, timeNow);

					promotionEvent.setEnabled2(true);
				}
			}

			// Applies to every active case. The gun must still resolve, and the offer is applied
			// only if the gun is unlocked at the current level; a locked gun leaves
			// promotionActive true without applying it.
			if (promotionActive) {
				Gun heroData = GameData.getInstance().getInventory().getGunById(promotionEvent.getCost());

				if (heroData != null) {
					boolean startDiscount = heroData.isUnlockedAt(GameData.getInstance().getLevel());

					Logger.info("LocalGunPromotion::load() startDiscount", heroData.getName(),  startDiscount);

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
