/*
 * Builds the game's fixed list of purchasable packs and answers which of them to show. The
 * constructor registers eight packs both as children of this data group and in the local list
 * `ms`. Four are item bundles with reward quests, shop pools and inventory pools. Four are hidden
 * single-bike offers. `updatePurchases` and `countAvailable` walk the group's children, while the
 * finder methods and `resetPacks` walk `ms`. The two `show...` methods pick the cheapest matching
 * pack and open the scene that presents it.
 */
package com.zensarel.game.zombieage3.datasaver;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.DataItem;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.zombieage3.data.Bike;
import com.zensarel.game.zombieage3.data.ComboPack;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.StageProgress;
import com.zensarel.game.zombieage3.quest.Quest2;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.scene.BikePromotionScene;
import com.zensarel.game.zombieage3.scene.PromotionBankPopup;
import com.zensarel.game.zombieage3.utils.IntPair;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.scene.Scene;

public class ComboPackGroup extends DataGroup
{

	/**
	 * Holds the same packs as the group's children, in constructor order; the finder methods
	 * iterate this list rather than the children.
	 */
	private Array<ComboPack> ms = new Array<>();

	public ComboPackGroup(int key)
	{
		super(key);

		// Each bundle's quest lists an item, a slot count, three rewards and a bonus, and the shop
		// and inventory pools are set on the returned pack before `captureQuestIds` runs as the
		// last step of the chain.
		ms.add(append(ComboPack.create(7, RES.IAPName_ID_ID_CASH_COMBO1, "i_combo_icon1.png", "com.zensarel.game.za3p.cash8",
				"com.zensarel.game.za3p.cash7", 1.99f, 5.97f, Quest2.create(0)
				.addItem(27)
				.addSlot(3)
				.addReward(0, 10)
				.addReward(8, 5)
				.addReward(3, 1)
				.withBonus(150)
		))
		.setShopPool(IntPair.of(4, 10), IntPair.of(27, 15), IntPair.of(24, 20))
		.setInventoryPool(IntPair.of(3, 10), IntPair.of(4, 15), IntPair.of(36, 20))
		.captureQuestIds());
				
		ms.add(append(ComboPack.create(9, RES.IAPName_ID_ID_CASH_COMBO2, "i_combo_icon2.png",
				"com.zensarel.game.za3p.cash10", "com.zensarel.game.za3p.cash9", 9.99f, 39.96f, Quest2.create(0)
				.addItem(31)
				.addSlot(9)
				.addReward(0, 25)
				.addReward(5, 10)
				.addReward(3, 5)
				.withBonus(750)
		))
		.setShopPool(IntPair.of(6, 10), IntPair.of(3, 15), IntPair.of(31, 20), IntPair.of(14, 25))
		.setInventoryPool(IntPair.of(9, 10), IntPair.of(12, 15), IntPair.of(22, 20), IntPair.of(25, 25))
		.captureQuestIds());
						
		ms.add(append(ComboPack.create(11, RES.IAPName_ID_ID_CASH_COMBO3, "i_combo_icon3.png",
				"com.zensarel.game.za3p.cash12", "com.zensarel.game.za3p.cash11", 24.99f, 99.96f, Quest2.create(0)
				.addItem(22)
				.addSlot(20)
				.addReward(1, 25)
				.addReward(9, 10)
				.addReward(10, 5)
				.withBonus(2000)
		))
		.setShopPool(IntPair.of(12, 10), IntPair.of(9, 15), IntPair.of(22, 20), IntPair.of(17, 25))
		.setInventoryPool(IntPair.of(29, 10), IntPair.of(34, 15), IntPair.of(26, 20), IntPair.of(20, 25))
		.captureQuestIds());
								
		ms.add(append(ComboPack.create(13, RES.IAPName_ID_ID_CASH_COMBO4, "i_combo_icon4.png",
				"com.zensarel.game.za3p.cash14", "com.zensarel.game.za3p.cash13", 49.99f, 199.96f,
				Quest2.create(0)
						.addItem(26)
						.addSlot(28)
						.addReward(1, 25)
						.addReward(9, 25)
						.addReward(10, 10)
						.withBonus(5000)
		))
		.setShopPool(IntPair.of(2, 10), IntPair.of(13, 15), IntPair.of(15, 20), IntPair.of(26, 25), IntPair.of(16, 30))
		.setInventoryPool(IntPair.of(37, 10), IntPair.of(7, 15), IntPair.of(35, 20), IntPair.of(28, 25), IntPair.of(32, 30))
		.captureQuestIds());


		// The bike offers use `createWithPrice`, pass the same value as base and sale price, and
		// put a bike as the quest's first reward, which `findComboPack` looks for; they start
		// hidden, so `countAvailable` skips them while hidden.
		ms.add(append(ComboPack.createWithPrice(15, RES.IAPName_ID_ID_CASH_BIKE_NINJAS, "i_combo_icon4.png", "com.zensarel.game.za3p.cash15",
				"com.zensarel.game.za3p.cash1", 1.99f, 1.99f, Quest2.create(0).addBike(1), true, 25)
				.setVisible(false)));

		ms.add(append(ComboPack.createWithPrice(16, RES.IAPName_ID_ID_CASH_BIKE_IRONHIDE, "i_combo_icon4.png",
				"com.zensarel.game.za3p.cash16", "com.zensarel.game.za3p.cash1", 1.99f, 1.99f, Quest2.create(0).addBike(2), true, 25)
				.setVisible(false)));

		ms.add(append(ComboPack.createWithPrice(17, RES.IAPName_ID_ID_CASH_BIKE_FIERYBIKE, "i_combo_icon4.png",
				"com.zensarel.game.za3p.cash17", "com.zensarel.game.za3p.cash2", 4.99f, 4.99f, Quest2.create(0).addBike(3), true, 25)
				.setVisible(false)));

		ms.add(append(ComboPack.createWithPrice(18, RES.IAPName_ID_ID_CASH_BIKE_BATBLADE, "i_combo_icon4.png",
				"com.zensarel.game.za3p.cash18", "com.zensarel.game.za3p.cash2", 4.99f, 4.99f, Quest2.create(0).addBike(4), true, 25)
				.setVisible(false)));
	}

	@Override
	protected void onInit()
	{
		super.onInit();

		updatePurchases();
	}

	/**
	 * Only unlocked packs re-check their requirements; locked ones are left as they are. Also
	 * called from `onInit`, so the check runs once when the group loads.
	 */
	public void updatePurchases()
	{
		for (int i = 0, size = childCount(); i < size; i++)
		{
			ComboPack comboPack = (ComboPack) getChild(i);
			if (!comboPack.isLocked())
			{
				comboPack.checkRequirements();
			}
		}
	}

	/**
	 * Returns true whenever a pack is found, even when no bike matches it and so no scene is
	 * opened; false means no candidate pack.
	 */
	public boolean showComboPack(Scene previousScene)
	{
		ComboPack comboPack = findComboPack();
		if (comboPack != null)
		{
			Bike bike = GameData.getInstance().getItemCollection().getBikeByType(comboPack);
			if (bike != null)
			{
				SceneManager.getSceneByClass(BikePromotionScene.class).setData(bike).showChildScene(previousScene);
			}

			return true;
		}
		return false;
	}

	public boolean showPromotionPack(Scene previousScene)
	{
		ComboPack comboPack = findPromotionPack();
		if (comboPack != null)
		{
			SceneManager.getSceneByClass(PromotionBankPopup.class).showCard(comboPack).showChildScene(previousScene);
			return true;
		}
		return false;
	}

	public Array<ComboPack> getPacks()
	{
		return ms;
	}

	/**
	 * A pack qualifies when its first reward has type 6, the bike with that reward's item id
	 * exists without stars, and the pack is highlighted, unlocked and has `getExpireDays() <= 0`.
	 * The strict `<` keeps the cheapest; on equal base prices the earlier pack in `ms` wins.
	 * Example: qualifying packs priced 4.99 then 1.99 give the 1.99 pack. Returns null when none
	 * qualifies.
	 */
	public ComboPack findComboPack()
	{
		Array<ComboPack> comboPacks = getPacks();
		ComboPack found = null;
		for (int i = 0; i < comboPacks.size; i++)
		{
			ComboPack comboPack = comboPacks.get(i);
			Quest3 promotePack = comboPack.getQuest().getReward(0);

			if (promotePack.getType() == 6)
			{
				StageProgress progress = GameData.getInstance().getItemCollection().getBikeById(promotePack.getItemId());

				if (progress != null && !progress.hasStars())
				{
					if (comboPack.isHighlighted() && !comboPack.isLocked() && comboPack.getExpireDays() <= 0 && (found == null || comboPack.getBasePrice() < found.getBasePrice()))
					{
						found = comboPack;
					}
				}
			}
		}

		return found;
	}

	/**
	 * Same cheapest-wins rule as `findComboPack`, but for highlighted, unlocked packs whose first
	 * reward has type 4, with no expiry or bike check; every pack's first reward type is logged on
	 * the way.
	 */
	public ComboPack findPromotionPack()
	{
		Array<ComboPack> comboPacks = getPacks();
		ComboPack found = null;
		for (int i = 0; i < comboPacks.size; i++)
		{
			ComboPack comboPack = comboPacks.get(i);
			Logger.info("ComboPackGroup::getComboPromotionPack() - rewardType = ",
					comboPack.getQuest().getReward(0).getType());
			if (comboPack.isHighlighted() && !comboPack.isLocked()
					&& comboPack.getQuest().getReward(0).getType() == 4
					&& (found == null || comboPack.getBasePrice() < found.getBasePrice()))
			{
				found = comboPack;
			}
		}

		return found;
	}

	/**
	 * Casts the generic lookup result; null when no child has that id.
	 */
	public ComboPack getPackById(int id)
	{
		DataItem dataItem = findById(id);
		if (dataItem != null)
		{
			return (ComboPack) dataItem;
		}
		return null;
	}

	/**
	 * Counts children that are both unlocked and visible.
	 */
	public int countAvailable()
	{
		int count = 0;
		for (int i = 0, child = childCount(); i < child; i++)
		{
			ComboPack comboPack = (ComboPack) getChild(i);
			boolean visible = !comboPack.isLocked() && comboPack.isVisible();
			if (visible)
			{
				count++;
			}
		}

		return count;
	}

	/**
	 * Requirements are re-checked before each pack in `ms` refreshes its first value, so the
	 * refresh sees current lock state.
	 */
	public void resetPacks()
	{
		updatePurchases();
		Array<ComboPack> comboPacks = getPacks();
		for (int i = 0; i < comboPacks.size; i++)
		{
			comboPacks.get(i).refreshFirstValue();
		}
	}
}
