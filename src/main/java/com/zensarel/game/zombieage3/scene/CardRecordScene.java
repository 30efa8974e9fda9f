/*
 * Shows a scrollable list of offer cards, one for each purchase item kept in the player profile's
 * score saver group, and on show scrolls to the available item with the largest discount.
 * createScene builds a pooled adapter: newItem makes basic offer cards and bindItem binds the
 * PurchaseItem at the same index. refreshCards sets the adapter count from the group's packs and
 * attaches the adapter to the card list once. getFocusManager adds the card list and the back
 * button as controller sections and stores the card list's focus target, which notifyShow later
 * reuses. back goes to scene 10 when the result code is 20, otherwise to the scene whose id is the
 * result code.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.MappingEvent;
import com.zensarel.game.controller.mapping.MappingGroups;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.DisplayUtils;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.zombieage3.card.card.OfferCard;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.PurchaseItem;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.utils.CardScroller;
import com.zensarel.game.zombieage3.utils.PooledItemList;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.text.Text;
import org.andengine.util.call.Callback;
import config.DebugFlags;

public class CardRecordScene extends TabScene implements SceneEventListener
{
	private CardScroller<OfferCard> cardList;
	private PooledItemList<OfferCard> cardAdapter;

	/**
	 * Focus target wrapping the card list; it is null until getFocusManager has run, and the key
	 * callbacks and notifyShow both rely on it.
	 */
	private FocusTarget mapping;

	public CardRecordScene()
	{
		super(29);
	}

	@Override
	public FocusManager getFocusManager()
	{
		FocusManager fm = super.getFocusManager();

		MappingList mCardList = MappingList.create();
		mapping = fm.createFocusTarget(cardList, mCardList, false, true);
		fm.addSection(MappingGroups.create().addGroup(mCardList));
		fm.addSection(MappingGroups.create().addGroup(MappingList.create().addItem(FocusTarget.createFocus(backButton))));
		// Confirm and cancel do the same thing: while the card list is not snapping, controller
		// focus jumps back to the card list.
		fm.addKeyCallback(MappingEvent.confirm(), new Callback<Boolean>()
		{
			@Override
			public void onCallback(Boolean pReturnValue)
			{
				if (!cardList.isSnapEnabled())
				{
					fm.focusTarget(mapping);
				}
			}
		});

		fm.addKeyCallback(MappingEvent.cancel(), new Callback<Boolean>()
		{
			@Override
			public void onCallback(Boolean pReturnValue)
			{
				if (!cardList.isSnapEnabled())
				{
					fm.focusTarget(mapping);
				}
			}
		});

		return fm;
	}

	private void bindCard(OfferCard card, int index)
	{
		// The card index is used directly as a child index of the score saver group, so each child
		// must be a PurchaseItem or the cast throws.
		PurchaseItem purchaseItem = (PurchaseItem) GameData.getInstance().getPlayerProfile().getScoreSaver().getChild(index);

		card.bindQuest(purchaseItem);
	}

	public static void onCardChanged(int index, boolean isCenter)
	{

	}

	private void refreshCards()
	{
		int count = GameData.getInstance().getPlayerProfile().getScoreSaver().getPacks().size;
		cardAdapter.setCount(count);
		// The data source is attached only on the first refresh; later shows reuse the same
		// adapter and only its count changes before reset rebuilds the list.
		if (cardList.getDataSource() == null)
		{
			cardList.setDataSource(cardAdapter);
		}
		cardList.reset();
	}

	@Override
	public void notifyShow(boolean fromChildScene, Callback<Void> doneCallback)
	{
		ButtonScene.sNeedsRefresh = true;
		clearEntityModifiers();
		// Cards are refreshed before the base show runs, so the list already holds the current
		// count when the scene appears.
		refreshCards();
		super.notifyShow(fromChildScene, doneCallback);

		DataGroup purchases = GameData.getInstance().getPlayerProfile().getScoreSaver();
		int count = purchases.childCount();
		int bestIndex = 0;
		int bestPercent = 0;

		// Picks the first available item with the strictly highest discount; ties keep the earlier
		// index and a zero discount is never chosen. Example: discounts 40 (unavailable), 20, 30,
		// 30 give bestIndex 2.
		for (int i = 0; i < count; i++)
		{
			PurchaseItem child = (PurchaseItem) purchases.getChild(i);

			if (child.isAvailable() && child.getDiscountPercent() > bestPercent)
			{
				bestPercent = child.getDiscountPercent();
				bestIndex = i;
			}
		}

		// If the best item is at index 0, or no item has a positive discount, the list stays at
		// its reset position.
		if (bestIndex != 0)
		{
			// In TV mode the controller focus moves to the card list before scrolling; in touch
			// mode the list scrolls and its focus is cleared.
			if (DisplayUtils.isTvModeEnabled())
			{
				ControllerMapManager.getInstance().getMap(getSceneId()).focusTarget(mapping);
				cardList.scrollToIndex(bestIndex);
			}
			else
			{
				cardList.scrollToIndex(bestIndex);
				cardList.clearFocus();
			}
		}
	}

	@Override
	public void back()
	{
		if (getResultCode() == 20)
		{
			SceneManager.showSceneById(10);
		}
		else
		{
			SceneManager.showSceneByIdWithCallback(getResultCode(), true, null);
		}
	}

	@Override
	protected void createScene()
	{
		Text balanceText = EntityHelper.createTextAutoSizeOn(RES.bank_note, FontManager.getFont("sfont60.fnt"), this);
		// Right-aligned with a 24-unit scaled margin and vertically centered on the header line.
		balanceText.setX(RGame.CAMERA_WIDTH - balanceText.getWidth() - RGame.SCALE_FACTOR * 24);
		balanceText.setY(ButtonScene.headerHeight * RGame.SCALE_FACTOR - balanceText.getHeight() * 0.5f);

		final float cardWidth = RGame.SCALE_FACTOR * 240;
		// Cards are as tall as the list's top offset.
		final float cardHeight = listTop;

		cardAdapter = new PooledItemList<OfferCard>()
		{
			@Override
			protected void bindItem(OfferCard t, int pIndex)
			{
				bindCard(t, pIndex);
			}

			@Override
			protected OfferCard newItem()
			{
				return OfferCard.createBasicCard(CardRecordScene.this, cardWidth, cardHeight);
			}
		};

		cardList = createDefaultCardGrid();

		// The highlight mark is sized to exactly one card.
		FocusTarget.addCenteredMark(cardList, EntityHelper.loadRegion("rec1_hl.png"), cardWidth, cardHeight);

		if (DebugFlags.isShareEnabled())
		{
			StateButton shareButton = EntityHelper.createImageButtonShort("b_share", "b_share_hold", this, this, new PressableSprite.PressListener()
			{
				@Override
				public void onPressed(PressableSprite btn)
				{

				}
			});
			// Both share buttons sit at the same scaled height, the second one 24 scaled units
			// left of the first, and both start fully transparent.
			shareButton.setPosition(RGame.CAMERA_WIDTH - 24 * RGame.SCALE_FACTOR - shareButton.getWidth(), 57 * RGame.SCALE_FACTOR);
			shareButton.setAlpha(0);

			StateButton shareButtonSecond = EntityHelper.createImageButtonShort("b_share", "b_share_hold", this, this, new PressableSprite.PressListener()
			{
				@Override
				public void onPressed(PressableSprite btn)
				{

				}
			});
			shareButtonSecond.setPosition(shareButton.getX() - 24 * RGame.SCALE_FACTOR - shareButtonSecond.getWidth(), 57 * RGame.SCALE_FACTOR);
			shareButtonSecond.setAlpha(0);
		}

		// Runs after every child is attached so the draw order reflects all of them.
		sortChildren();
	}

}
