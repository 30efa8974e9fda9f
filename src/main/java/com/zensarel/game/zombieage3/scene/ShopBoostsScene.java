/*
 * Lists the player's usable items as cards in a scrolling grid under scene id 47, which is the
 * boosts tab of TabbedScene2. Cards come from a pooled list bound by index to the item bag. They
 * are refreshed each time the scene is shown and can be refreshed or scrolled to for a given item.
 * Back navigation goes to the scene id held in the result code, except that 20 maps to 10.
 * Controller focus has one section for the card grid and one for the back button, and the previous
 * and next keys pull focus back to the grid.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.MappingEvent;
import com.zensarel.game.controller.mapping.MappingGroups;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.zombieage3.card.card.ItemCard;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.utils.CardScroller;
import com.zensarel.game.zombieage3.utils.PooledItemList;

import org.andengine.util.call.Callback;

public class ShopBoostsScene extends TabbedScene2 {
	private CardScroller<ItemCard> cardList;
	private FocusTarget cardMapping;

	public ShopBoostsScene() {
		super(47);
	}

	@Override
	public void notifyShow(boolean show, Callback<Void> finishCallback) {
		// Cards are refreshed before the base class shows the scene, so they display current item
		// state.
		refreshCards();
		super.notifyShow(show, finishCallback);
	}

	@Override
	public void onPressed(PressableSprite button) {
		super.onPressed(button);
	}

	@Override
	public void back() {
		// result code 20 returns to scene 10 instead
		if (getResultCode() == 20) {
			SceneManager.showSceneById(10);
		} else {
			SceneManager.showSceneById(getResultCode());
		}
	}

	@Override
	protected void createScene() {
		PooledItemList<ItemCard> data = new PooledItemList<ItemCard>() {

			// Each card is created at a scaled width of 240 and at listTop, the same size used for
			// the highlight mark below.
			@Override
			protected ItemCard newItem() {
				return new ItemCard(240 * RGame.SCALE_FACTOR, listTop);
			}

			@Override
			protected void bindItem(ItemCard item, int index) {
				// Index i binds to the bag's i-th usable item.
				item.bindQuest(GameData.getInstance().getItemBag().getUsableItem(index));
			}

		};
		// The count is set once, from the bag's usable count at creation time.
		data.setCount(GameData.getInstance().getItemBag().getUsableCount());

		cardList = createDefaultCardGrid();
		cardList.setDataSource(data);

		FocusTarget.addCenteredMark(cardList, EntityHelper.loadRegion("rec1_hl.png"),
				240 * RGame.SCALE_FACTOR, listTop);

		// Every card in the list is fetched here, so each is created and attached to this scene up
		// front.
		for (int i = 0; i < data.getCount(); i++) {
			data.getItem(i).onSceneAttached(this);
		}
	}

	public void refreshCards() {
		// The loop bound is the bag's current usable count, not the data source's count.
		int count = GameData.getInstance().getItemBag().getUsableCount();

		for (int i = 0; i < count; i++) {
			ItemCard itemCard = cardList.getDataSource().getItem(i);
			itemCard.refresh();
		}
	}

	@Override
	public FocusManager getFocusManager() {
		final FocusManager focusManager = super.getFocusManager();

		MappingList cardMapping0 = MappingList.create();
		// The returned target is kept in a field so the key callbacks below can focus the grid.
		cardMapping = focusManager.createFocusTarget(cardList, cardMapping0,
				false, true);
		focusManager.addSection(MappingGroups.create().addGroup(cardMapping0));

		MappingList moreCardsList = MappingList.create();
		moreCardsList.addItem(FocusTarget.createFocus(backButton));

		focusManager.addSection(MappingGroups.create()
				.addGroup(moreCardsList));

		focusManager.addKeyCallback(MappingEvent.previous(), new Callback<Boolean>() {

			@Override
			public void onCallback(Boolean pArg0) {
				// Focus only jumps back to the grid while snapping is off; otherwise the key press
				// is left alone.
				if (!cardList.isSnapEnabled()) {
					focusManager.focusTarget(cardMapping);
				}
			}
		});
		focusManager.addKeyCallback(MappingEvent.next(), new Callback<Boolean>() {

			@Override
			public void onCallback(Boolean pArg0) {
				if (!cardList.isSnapEnabled()) {
					focusManager.focusTarget(cardMapping);
				}
			}
		});

		return focusManager;
	}

	public void resetCardForItem(ItemData item) {
		PooledItemList<ItemCard> cards = cardList.getDataSource();
		int count = cards.getCount();
		for (int i = 0; i < count; i++) {
			ItemCard card = cards.getItem(i);
			ItemData data = card.getItem();
			// Cards are matched by item id, and only the first matching card is refreshed.
			if (data != null && data.getItemId() == item.getItemId()) {
				card.refresh();
				break;
			}
		}
	}

	public void suggestItem(ItemData item) {
		// Position 0 is kept when item is null or no card matches.
		int pos = 0;
		if (item != null) {
			PooledItemList<ItemCard> cards = cardList.getDataSource();
			int count = cards.getCount();
			for (int i = 0; i < count; i++) {
				ItemCard card = cards.getItem(i);
				ItemData data = card.getItem();
				if (data != null && data.getItemId() == item.getItemId()) {
					pos = i;
					break;
				}
			}
		}
		// Logs the chosen index, even though it is not a failure.
		Logger.error("ShopBoostsScene::suggest", pos);
		cardList.scrollToIndex(pos);
		// Index -1 clears any selection after scrolling, so the suggested card is only brought
		// into view.
		cardList.setSelectedIndex(-1);
	}
}
