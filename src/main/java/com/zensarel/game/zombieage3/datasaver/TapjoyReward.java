/*
 * Tracks a rewarded-ads balance and the coins waiting to be credited, driven by AdsLifecycle
 * listener callbacks. onRewardReceived records the reported balance and adds to the pending coins.
 * consumeReward later moves the pending coins into the game's bonus points and returns the amount.
 */
package com.zensarel.game.zombieage3.datasaver;

import com.zensarel.game.fw.ads.AdsLifecycle;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.utils.EventTracking;

public class TapjoyReward extends DataGroup implements AdsLifecycle.Listener {
	private SecureInt balance = append(new SecureInt(0));
	private SecureInt pendingCoins = append(new SecureInt(1));
	
	public TapjoyReward(int pId) {
		super(pId);
	}

	@Override
	public int consumeReward() {
		// Pending coins are zeroed and saved before crediting, so a repeated call credits nothing
		// more. A pending value of zero or less is returned without crediting.
		int coin = pendingCoins.getValue();
		if (coin > 0) {
			pendingCoins.setValue(0);
			pendingCoins.save();

			GameData.getInstance().addBonusPoints(coin);

			// Logs the collected amount under a fixed source label.
			EventTracking.onFreeStuffCollected("tapjoy", coin);

		}
		
		return coin;
	}

	@Override
	public int addBalance(int pRecentCoin) {
		// Adds locally and returns the new total; a later onRewardReceived overwrites it with the
		// reported balance.
		balance.add(pRecentCoin);
		balance.save();
		
		return balance.getValue();
	}

	@Override
	public void onRewardReceived(int pCoin, int pBalance) {
		balance.setValue(pBalance);
		// Pending coins add up across rewards until consumeReward takes them; a single save stores
		// both values.
		pendingCoins.add(pCoin);
			
		save();
	}
}
