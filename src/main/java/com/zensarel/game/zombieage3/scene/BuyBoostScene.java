/*
 * Shows a popup for buying one boost item in four pack sizes, one per card, in a two-by-two grid.
 * setData must run after initContent: it fills each BoostSlot from the first four ItemTable
 * entries for the item and turns the buy buttons on or off against the item's maximum. A buy press
 * goes through BoostSlot.tryPurchase, which either opens a shortage popup or spends currency, adds
 * the quantity, and calls back into onBoostPurchased. onBoostPurchased refreshes the matching card
 * in ShopBoostsScene and closes this popup. getFocusManager adds controller focus groups over the
 * four buy buttons.
 */
package com.zensarel.game.zombieage3.scene;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.controller.mapping.ControllerMapping;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.MappingGroups;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.data.item.ItemTable;
import com.zensarel.game.zombieage3.gui.CurrencyDisplay;
import com.zensarel.game.zombieage3.gui.IconLabelHud;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.gui.ValueTextLabel;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import org.andengine.entity.sprite.UncoloredSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.call.Callback;
import org.andengine.util.color.Color;

public class BuyBoostScene extends PopupScene
{
	private BoostSlot lowLeftSlot;
	private BoostSlot lowRightSlot;
	private BoostSlot highLeftSlot;
	private BoostSlot highRightSlot;

	private Text title;

	public BuyBoostScene()
	{
		super(48);
	}

	/**
	 * Runs after a purchase has already added the quantity. If the item has now reached its
	 * maximum, all four buttons are disabled, so reopening this instance stays blocked until
	 * setData re-enables them. The shop card is reset before back(), so the shop shows the new
	 * count when it becomes visible again.
	 */
	private void onBoostPurchased(ItemData item, int quantity)
	{
		if (item.getValue() >= item.getMaximum())
		{
			lowLeftSlot.setBuyEnabled(false);
			lowRightSlot.setBuyEnabled(false);
			highLeftSlot.setBuyEnabled(false);
			highRightSlot.setBuyEnabled(false);
		}

		SceneManager.getSceneByClass(ShopBoostsScene.class).resetCardForItem(item);

		back();
	}

	@Override
	public void onPressed(PressableSprite pObject)
	{
		if (pObject == dismissButton)
		{
			back();
		}
	}

	@Override
	protected void initContent()
	{
		// The panel is 660 scaled units wide, but its height comes from the background texture
		// itself.
		panel = new UncoloredSprite(0, 0, 660 * RGame.SCALE_FACTOR, TextureCache.getRegion("pop_up_bg_big.png").getHeight(), TextureCache.getRegion("pop_up_bg_big.png"), RGame.vbo);
		attachChild(panel);
		MiscUtils.centerShape(panel, RGame.CAMERA_WIDTH, RGame.CAMERA_HEIGHT);

		dismissButton = EntityHelper.createImageButtonShort("b_close.png", "b_close_hold.png", panel, this, this);
		// Centres the close button and places its midpoint 30 scaled units above the panel's
		// bottom edge.
		dismissButton.setPosition(panel.getWidth() / 2 - dismissButton.getWidth() / 2, panel.getHeight() - RGame.SCALE_FACTOR * 30 - dismissButton.getHeight() * 0.5f);

		// Starts empty, with room for 30 characters; setData fills in the item name and re-centres
		// it.
		title = EntityHelper.createText("", 30, FontManager.getFont("font80.fnt"));
		title.setPosition(panel.getWidth() / 2 - title.getWidth() / 2, RGame.SCALE_FACTOR * 14);
		// With Vietnamese selected, the title is raised by 6 more scaled units.
		if (RGame.getContext().getGameRef().getLanguage().getIndex() == MultiLanguageManager.Language.VI.getIndex()) title.setY(title.getY() - RGame.SCALE_FACTOR * 6);
		title.setColor(Color.BLACK);
		panel.attachChild(title);

		ITextureRegion boostFrame = TextureCache.getRegion("boost_frame.png");
		float cardWidth = boostFrame.getWidth();
		float majorGap = RGame.SCALE_FACTOR * 10;
		float totalWidth = cardWidth * 2 + majorGap;
		// Centres both columns in the panel. For example, a 300-wide card with gap 10 gives
		// totalWidth 610, so startX is half the panel width minus 305.
		float startX = (panel.getWidth() / 2 - totalWidth * 0.5f);
		float y = RGame.SCALE_FACTOR * 60;

		lowLeftSlot = new BoostSlot(startX, y, TextureCache.getRegion("boost_frame.png"), RGame.vbo);
		panel.attachChild(lowLeftSlot);

		// The right column starts one card width plus the same 10-unit gap to the right of the
		// left column.
		startX = startX + cardWidth + (RGame.SCALE_FACTOR * 10);
		lowRightSlot = new BoostSlot(startX, y, TextureCache.getRegion("boost_frame.png"), RGame.vbo);
		panel.attachChild(lowRightSlot);

		// The bottom row reuses each top card's x, so the columns line up, and sits at y 180
		// instead of 60.
		startX = lowLeftSlot.getX();
		y = RGame.SCALE_FACTOR * 180;
		highLeftSlot = new BoostSlot(startX, y, TextureCache.getRegion("boost_frame.png"), RGame.vbo);
		panel.attachChild(highLeftSlot);

		startX = lowRightSlot.getX();
		highRightSlot = new BoostSlot(startX, RGame.SCALE_FACTOR * 180, TextureCache.getRegion("boost_frame.png"), RGame.vbo);
		panel.attachChild(highRightSlot);
	}

	/**
	 * ItemTable must return at least four entries for the item id, or the get calls fail. Entries
	 * 0 to 3 map to top-left, top-right, bottom-left and bottom-right.
	 */
	public BuyBoostScene setData(ItemData item)
	{
		Logger.info("BuyBoostScene::setData() - pData.getName() = ", item.getName());

		title.setText(item.getName());
		title.setX(panel.getWidth() / 2 - title.getWidth() / 2);

		Array<ItemTable.ItemEntry> itemEntries = ItemTable.getInstance().getItems(item.getItemId());

		lowLeftSlot.setBoost(item, itemEntries.get(0));
		lowRightSlot.setBoost(item, itemEntries.get(1));
		highLeftSlot.setBoost(item, itemEntries.get(2));
		highRightSlot.setBoost(item, itemEntries.get(3));

		if (item.getValue() >= item.getMaximum())
		{
			lowLeftSlot.setBuyEnabled(false);
			lowRightSlot.setBuyEnabled(false);
			highLeftSlot.setBuyEnabled(false);
			highRightSlot.setBuyEnabled(false);
		}
		else
		{
			lowLeftSlot.setBuyEnabled(true);
			lowRightSlot.setBuyEnabled(true);
			highLeftSlot.setBuyEnabled(true);
			highRightSlot.setBuyEnabled(true);
		}

		return this;
	}

	@Override
	public FocusManager getFocusManager()
	{
		// Adds two groups to section 0 of the base focus manager. Each group is inserted at index
		// 0, so the top-row group, added second, ends up before the bottom-row group.
		final FocusManager manager = super.getFocusManager();
		MappingGroups section = manager.getSection(0);
		section.insertGroup(0, MappingList.create()
				.setUseNearest(true)
				.addItem(FocusTarget.createFocus(highLeftSlot.buyButton)
						.setListener(new FocusTarget.FocusListener()
						{
							@Override
							public boolean isBlocked()
							{
								return false;
							}

							@Override
							public void onExit()
							{
							}

							@Override
							public boolean canHandleKey(boolean down, int keyCode)
							{
								// When the key is not down and its code equals MODE_DEFAULT, focus
								// jumps from the bottom-left button to the top-right one.
								// Returning true marks the key as handled.
								if (!down && keyCode == ControllerMapping.MODE_DEFAULT)
								{
									manager.focusObject(lowRightSlot.buyButton);
									return true;
								}

								return false;
							}

							@Override
							public void onEnter(Boolean arg0, int arg1)
							{
							}
						}))
				.addItem(FocusTarget.createFocus(highRightSlot.buyButton)));
		section.insertGroup(0, MappingList.create()
				.setUseNearest(true)
				.addItem(FocusTarget.createFocus(lowLeftSlot.buyButton))
				.addItem(FocusTarget.createFocus(lowRightSlot.buyButton)
						.setListener(new FocusTarget.FocusListener()
						{
							@Override
							public boolean isBlocked()
							{
								return false;
							}

							@Override
							public void onExit()
							{
							}

							@Override
							public boolean canHandleKey(boolean down, int keyCode)
							{
								// Mirrors the bottom-left listener, but for a key that is down:
								// focus moves from the top-right button to the bottom-left one.
								if (down && keyCode == ControllerMapping.MODE_DEFAULT)
								{
									manager.focusObject(highLeftSlot.buyButton);
									return true;
								}

								return false;
							}

							@Override
							public void onEnter(Boolean arg0, int arg1)
							{
							}
						})));

		// The top-left buy button is registered as the pending focus target.
		manager.setPendingObject(lowLeftSlot.buyButton);
		return manager;
	}

	/**
	 * A single pack card holding an icon, a quantity label, a price with discounted and full
	 * values, an optional discount badge, and a buy button. setBoost must be called before the
	 * button is pressed, because tryPurchase reads item, totalCost and quantity.
	 */
	public class BoostSlot extends UncoloredSprite
	{
		private ItemData item;
		private int totalCost;
		private int quantity;

		private RegionSprite icon;
		private ValueTextLabel quantityLabel;
		private StateButton buyButton;
		private RegionSprite discountBadge;
		private CurrencyDisplay priceLabel;
		private Text discountText;

		public BoostSlot(float pX, float pY, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager)
		{
			super(pX, pY, pTextureRegion, pVertexBufferObjectManager);

			icon = new RegionSprite(0, 0, 80, 60, TextureCache.getRegion("quantity_frame.png"), pVertexBufferObjectManager);
			attachChild(icon);

			quantityLabel = ValueTextLabel.create(5, FontManager.getFont("font50.fnt"), FontManager.getFont("font40.fnt"), RGame.vbo, this, 0);

			buyButton = EntityHelper.createImageButton("b_buy.png", "b_buy_hold.png", "b_max.png", this, BuyBoostScene.this, new PressableSprite.PressListener()
			{
				@Override
				public void onPressed(PressableSprite button)
				{
					tryPurchase();
				}
			});

			discountBadge = new RegionSprite(TextureCache.getRegion("red_label_3.png"), RGame.vbo);
			attachChild(discountBadge);
			// Pins the badge to the card's top-right corner, pushed one scaled unit beyond both
			// edges.
			discountBadge.setX(getWidth() - discountBadge.getWidth() + RGame.SCALE_FACTOR);
			discountBadge.setY(-RGame.SCALE_FACTOR);

			priceLabel = new CurrencyDisplay(FontManager.getFont("font50.fnt"), FontManager.getFont("font40.fnt"), TextureCache.getRegion("i_cash2.png"));
			priceLabel.getValueText().setColor(Color.BLACK);
			// setBoost overwrites these values and re-centres the label on every use.
			priceLabel.setValuePair(12, 123);
			priceLabel.attachTo(this);

			buyButton.setPosition(RGame.SCALE_FACTOR * 175 - buyButton.getWidth() * 0.5f, RGame.SCALE_FACTOR * 60);
			// Centres the price horizontally over the buy button and rests its bottom edge on the
			// button's top.
			priceLabel.setPosition(buyButton.getX() + buyButton.getWidth() * 0.5f - priceLabel.getWidth() * 0.5f, buyButton.getY() - priceLabel.getHeight());
			icon.setPosition(RGame.SCALE_FACTOR * 50 - icon.getWidth() * 0.5f, RGame.SCALE_FACTOR * 75 - icon.getHeight() * 0.5f);
			discountText = EntityHelper.createTextOn("-10%", 15, FontManager.getFont("font50.fnt"), discountBadge);
			discountText.setColor(Color.BLACK);
		}

		private void tryPurchase()
		{
			// Despite its name, currentCost holds the player's balance in the item's currency:
			// getMinCount for paid items and getMaxCount otherwise.
			int currentCost = item.isPaid() ? GameData.getInstance().getMinCount() : GameData.getInstance().getMaxCount();
			// For example, a totalCost of 90 against a balance of 60 gives a shortage of 30. Any
			// value of zero or less means the player can afford the pack.
			int moneyShortage = totalCost - currentCost;

			if (moneyShortage > 0)
			{
				if (item.isPaid())
				{
					SceneManager.getSceneByClass(OutOfCashScene.class)
							.setData(moneyShortage)
							.showSceneById(BuyBoostScene.this.getSceneId());
				}
				else
				{
					// The callback calls tryPurchase again, so the purchase is retried with the
					// new balance once the funds popup reports back.
					SceneManager.getSceneByClass(InsufficientFundsPopup.class)
							.showNotEnough(moneyShortage, -1, new Callback<Integer>()
							{
								@Override
								public void onCallback(Integer pCallbackValue)
								{
									tryPurchase();
								}
							})
							.showSceneById(BuyBoostScene.this.getSceneId());
				}
			}
			else
			{
				if (item.isPaid())
				{
					// Re-checks the balance before spending. The purchase spends totalCost,
					// credits the pack quantity, then hands over to onBoostPurchased, which closes
					// this popup.
					if (GameData.getInstance().getMinCount() >= totalCost)
					{
						GameData.getInstance().addBonusPoints(-totalCost);
						item.addValue(quantity);
						onBoostPurchased(item, quantity);
					}
				}
				else
				{
					if (GameData.getInstance().getMaxCount() >= totalCost)
					{
						GameData.getInstance().addCoins(-totalCost);
						item.addValue(quantity);
						onBoostPurchased(item, quantity);
					}
				}

				// boost not equipped yet: offer to equip it
				if (GameData.getInstance().getItemBag().findSlotOf(item.getItemId()) == -1)
				{
					SceneManager.getSceneByClass(EquipBoostScene.class).setItem(item).showSceneById(47);
				}
			}
		}

		public void setBoost(ItemData item, ItemTable.ItemEntry itemEntry)
		{
			this.item = item;
			// The icon texture name is built from the item id, for example "i_b_" plus the id plus
			// ".png".
			icon.setTextureRegion(TextureCache.getRegion("i_b_" + item.getItemId() + ".png"));
			icon.setScaleCenter(0, 0);
			// Scales the icon to 70 scaled units wide, measured from its top-left corner.
			icon.setScale(RGame.SCALE_FACTOR * 70 / icon.getWidth());
			TextUtils.setTextFormatted(quantityLabel, RES.quantity_format_string, TimeUtils.formatWithCommas(itemEntry.itemId));

			// itemEntry.itemId is used as the pack quantity and weight as a discount percentage.
			// Integer maths truncates: minimum 20, quantity 5 and weight 10 give 20*5*90/100 = 90.
			totalCost = item.getMinimum() * itemEntry.itemId * (100 - itemEntry.weight) / 100;
			quantity = itemEntry.itemId;

			if (itemEntry.weight > 0)
			{
				discountText.setText("-" + itemEntry.weight + "%");
				// Moves the label 9 scaled units right of and above the badge centre, then rotates
				// it 45 degrees about its own centre.
				discountText.setPosition(discountBadge.getWidth() / 2 - discountText.getWidth() / 2 + RGame.SCALE_FACTOR * 9f, discountBadge.getHeight() / 2 - discountText.getHeight() / 2 - RGame.SCALE_FACTOR * 9f);
				discountText.setRotationCenter(discountText.getWidth() / 2, discountText.getHeight() / 2);
				discountText.setRotation(45);
				discountBadge.setVisible(true);
			}
			else
			{
				discountBadge.setVisible(false);
			}

			if (item.isPaid())
			{
				// The second value is the undiscounted price. The tint compares the cost against
				// the balance in the same currency that tryPurchase checks.
				priceLabel.showCashPair(totalCost, item.getMinimum() * itemEntry.itemId);
				MiscUtils.tintEntity(priceLabel.getValueText(), IconLabelHud.pickColor(totalCost, GameData.getInstance().getMinCount()));
			}
			else
			{
				priceLabel.showCoinPair(totalCost, item.getMinimum() * itemEntry.itemId);
				MiscUtils.tintEntity(priceLabel.getValueText(), IconLabelHud.pickColor(totalCost, GameData.getInstance().getMaxCount()));
			}

			// Re-centres the price over the button, since its width changes with the new values.
			priceLabel.setPosition(buyButton.getX() + buyButton.getWidth() * 0.5f - priceLabel.getWidth() * 0.5f, buyButton.getY() - priceLabel.getHeight());
			icon.setPosition(RGame.SCALE_FACTOR * 47 - icon.getWidthScaled() * 0.5f, RGame.SCALE_FACTOR * 70 - icon.getHeightScaled() * 0.5f);
			quantityLabel.setPosition(RGame.SCALE_FACTOR * 50 - quantityLabel.getWidth() / 2, RGame.SCALE_FACTOR * 16 - quantityLabel.getHeight() / 2);
		}

		public void setBuyEnabled(boolean enabled)
		{
			buyButton.setEnabled(enabled);
		}
	}
}
