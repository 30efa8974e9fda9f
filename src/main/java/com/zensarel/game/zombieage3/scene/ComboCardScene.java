/*
 * Lists the player's combo packs as a two-column card grid under a header that shows either a bank
 * note or a countdown to the next combo. The grid asks the pooled adapter for cards, and each card
 * is bound by mapping its grid index onto the inventory's shown packs. Picking a card, or showing
 * the scene, runs the shared selection callback. That callback recounts available packs and either
 * resizes and rescrolls the grid or, when none are left, hands off to the card record scene. A
 * one-second timer keeps the header text current for as long as the scene exists.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.MappingEvent;
import com.zensarel.game.controller.mapping.MappingGroups;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.card.card.ComboPackCard;
import com.zensarel.game.zombieage3.data.ComboPack;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.datasaver.ComboPackGroup;
import com.zensarel.game.zombieage3.utils.CardScroller;
import com.zensarel.game.zombieage3.utils.PooledItemList;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeCounter;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.text.Text;
import org.andengine.util.call.Callback;

public class ComboCardScene extends TabScene implements SceneEventListener
{
	private FocusTarget mapping;
	private CardScroller<ComboPackCard> cardList;
	private PooledItemList<ComboPackCard> cardAdapter;

	private Callback<ComboPack> cardSelectedCallback;
	private Text comboText;

	public ComboCardScene()
	{
		super(81);
	}

	@Override
	public void notifyShow(boolean onStart, Callback<Void> hideCallback)
	{
		// Purchases are refreshed before the callback runs, so the count it reads reflects them.
		GameData.getInstance().getPlayerProfile().getInventorySaver().updatePurchases();

		if (cardSelectedCallback != null)
		{
			// A null pack refreshes the grid without scrolling to any card, and it also redirects
			// away when nothing is available.
			cardSelectedCallback.onCallback(null);
		}

		updateComboText();
		updateHeaderText(comboText);

		super.notifyShow(onStart, hideCallback);
	}

	@Override
	public void back()
	{
		// A result code of 20 goes to scene 10; any other code is used directly as the id of the
		// scene to return to.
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
		// Built here rather than in a field initializer because it reads cardAdapter and cardList,
		// which are created further down in this method.
		cardSelectedCallback = new Callback<ComboPack>()
		{

			@Override
			public void onCallback(ComboPack pack)
			{
				ComboPackGroup playerPackGroup = GameData.getInstance().getPlayerProfile().getInventorySaver();
				playerPackGroup.updatePurchases();

				int itemCount = playerPackGroup.countAvailable();
				if (itemCount <= 0)
				{
					// With no shown packs the grid would be empty, so result code 17 is passed on
					// and the record scene is shown instead.
					CardRecordScene cardRecordsScene = SceneManager.getSceneByClass(CardRecordScene.class);
					cardRecordsScene.setResultCode(17);
					SceneManager.showScene(cardRecordsScene);
				}
				else
				{
					cardAdapter.setCount(itemCount);
					cardList.reset();

					ComboPack targetPack;
					// Matching is by identity; the first card holding the selected pack is
					// scrolled into view, and if none holds it the list stays reset.
					for (int i = 0; i < itemCount; i++)
					{
						targetPack = cardAdapter.getItem(i).getPack();

						if (targetPack == pack)
						{
							cardList.scrollToIndex(i);
							break;
						}
					}
				}
			}
		};

		SizedFont font60 = FontManager.getFont("sfont60.fnt");
		comboText = EntityHelper.createTextOn(RES.bank_note, 50, font60, this);

		// Right-aligns the text with a 24-unit scaled margin and centres it vertically on the
		// header's scaled height.
		comboText.setX(RGame.CAMERA_WIDTH - comboText.getWidth() - 24 * RGame.SCALE_FACTOR);
		comboText.setY((ButtonScene.headerHeight * RGame.SCALE_FACTOR) - comboText.getHeight() / 2);

		updateComboText();

		comboText.registerUpdateHandler(new TimerHandler(1, new ITimerCallback()
		{

			@Override
			public void onTimePassed(TimerHandler timerHandler)
			{
				// Resetting the handler each time it fires makes the one-second timer repeat
				// instead of firing once.
				timerHandler.reset();

				updateComboText();
			}
		}));

		final float cardWidth = 360 * RGame.SCALE_FACTOR;
		// Cards are as tall as the space above the list, so a single row fills that height.
		final float cardHeight = listTop;

		cardAdapter = new PooledItemList<ComboPackCard>()
		{

			@Override
			protected void bindItem(ComboPackCard card, int index)
			{
				pickCard(card, index);
			}

			@Override
			protected ComboPackCard newItem()
			{
				ComboPackCard card = new ComboPackCard(cardWidth, cardHeight);
				// New pooled cards are attached to this scene before they are bound to any pack.
				card.onSceneAttached(ComboCardScene.this);
				return card;
			}
		};

		cardList = createCardGrid(cardWidth, 2);
		cardList.setDataSource(cardAdapter);

		FocusTarget.addCenteredMark(cardList, EntityHelper.loadRegion("rec2_hl.png"), cardWidth, cardHeight);
	}

	/**
	 * Binds the card to the index-th shown pack by counting skipped packs in increase. For
	 * example, with children [locked, B, hidden, D] and index 1: i=0 makes increase 1; at i=1, 1 <
	 * 2; i=2 makes increase 2; at i=3, 3 >= 3, so the card gets D. If no pack qualifies, the card
	 * keeps whatever it was bound to before.
	 */
	private void pickCard(ComboPackCard card, int index)
	{
		ComboPack targetCard;
		DataGroup packGroup = GameData.getInstance().getPlayerProfile().getInventorySaver();

		int packCount = packGroup.childCount();
		int increase = 0;

		// locked or hidden packs are skipped, so the index counts only shown packs
		for (int i = 0; i < packCount; i++)
		{
			targetCard = (ComboPack) packGroup.getChild(i);

			if (targetCard.isLocked() || !targetCard.isVisible())
			{
				increase++;
			}
			else if (i >= index + increase)
			{
				card.setPack(targetCard, cardSelectedCallback);
				return;
			}
		}
	}

	private void updateComboText()
	{
		TimeCounter timer = GameData.getInstance().getPlayerProfile().getOptions().getBoostCounter();

		// With no running boost timer the plain bank-note text is shown; otherwise the remaining
		// time is formatted into the new-combo string. Both branches re-clamp because the width
		// changes.
		if (timer == null || !timer.isRunning())
		{
			TextUtils.setTextTruncated(comboText, RES.bank_note);
			clampToRightEdge(comboText);
		}
		else
		{
			String timeStr = TimeUtils.formatDuration(timer.getRemainingMillis());

			TextUtils.setTextFormatted(comboText, RES.new_combo_in, timeStr);
			clampToRightEdge(comboText);
		}
	}

	@Override
	public FocusManager getFocusManager()
	{
		final FocusManager focusManager = super.getFocusManager();

		MappingList mappingList1 = MappingList.create();
		// Keeps the card list's focus target so the key callbacks below can return focus to it.
		mapping = focusManager.createFocusTarget(cardList, mappingList1, false, true);
		focusManager.addSection(MappingGroups.create().addGroup(mappingList1));

		focusManager.addSection(MappingGroups.create().addGroup(MappingList.create().addItem(FocusTarget.createFocus(backButton))));

		focusManager.addKeyCallback(MappingEvent.previous(), new Callback<Boolean>()
		{

			@Override
			public void onCallback(Boolean arg0)
			{
				// Previous and next refocus the card list only while snapping is off.
				if (!cardList.isSnapEnabled())
				{
					focusManager.focusTarget(mapping);
				}
			}
		});

		focusManager.addKeyCallback(MappingEvent.next(), new Callback<Boolean>()
		{

			@Override
			public void onCallback(Boolean arg0)
			{
				if (!cardList.isSnapEnabled())
				{
					focusManager.focusTarget(mapping);
				}
			}
		});

		return focusManager;
	}
}
