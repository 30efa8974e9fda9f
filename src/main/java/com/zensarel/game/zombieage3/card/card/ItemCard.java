/*
 * Builds a card for one boost item: a name, an icon inside a frame, a quantity badge, a
 * description, and buy and equip buttons. bindQuest stores the item and calls refresh, which
 * redraws every field from the item and the player's quick slots. The buy button opens the buy
 * scene for the item. The equip button toggles: it unequips directly if the item is in a slot, and
 * otherwise opens the equip scene. refresh and the equip action use the item field, so an item
 * must be bound before they run.
 */
package com.zensarel.game.zombieage3.card.card;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.ui.PressableSprite.PressListener;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.card.ItemSelector;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.QuickSlots;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.scene.BuyBoostScene;
import com.zensarel.game.zombieage3.scene.EquipBoostScene;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager.Language;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.UncoloredSprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.HorizontalAlign;

public class ItemCard extends ItemSelector implements PressListener {
	private ItemData item;

	private Text nameText;
	private RegionSprite frame;
	private RegionSprite icon;
	private UncoloredSprite quantityFrame;
	private Text quantityText;
	private Text infoText;
	private StateButton buyButton;
	private StateButton equipButton;

	public ItemCard(float pWidth, float pHeight) {
		super(pWidth, pHeight);

		SizedFont font60 = FontManager.getFont("font60.fnt");
		nameText = EntityHelper.createTextColored("", 30, font60, this, 0);
		nameText.setPosition(0, 9 * RGame.SCALE_FACTOR);

		frame = EntityHelper.createPlainSpriteOn("basic_frame_2.png", this);
		frame.setPosition(getWidth() / 2 - frame.getWidth() / 2, 48
								* RGame.SCALE_FACTOR);

		icon = EntityHelper.createPlainSpriteOn("i_b_1.png", frame);
		MiscUtils.centerShape(icon, frame.getWidth(), frame.getHeight());

		// The badge sits slightly up and left of the frame's corner and is a child of the frame,
		// so it moves with the frame.
		quantityFrame = new UncoloredSprite(-3 * RGame.SCALE_FACTOR,
											-3 * RGame.SCALE_FACTOR,
											TextureCache.getRegion("quantity_frame.png"),
											RGame.vbo);
		frame.attachChild(quantityFrame);

		SizedFont font50 = FontManager.getFont("font50.fnt");
		quantityText = EntityHelper.createTextColored("",
														5,
														font50,
														quantityFrame,
														0);
		// vertical offset of the quantity text depends on the current language's font
		int currentID = RGame.getContext().getGameRef().getLanguage().getIndex();
		// Thai text is centred vertically in the badge. The other languages are raised by half of
		// an extra margin: 7 scaled units for Vietnamese, and 3 for Russian and the default.
		if (currentID == Language.TH.getIndex()) {
			quantityText.setPosition(0,(quantityFrame.getHeight() - quantityText.getHeight())*0.5f);
		} else if (currentID == Language.VI.getIndex()) {
			quantityText.setPosition(0, (quantityFrame.getHeight()
										- quantityText.getHeight() - 7 * RGame.SCALE_FACTOR)
										* 0.5f);
		} else if (currentID == Language.RU.getIndex()) {
			quantityText.setPosition(0, (quantityFrame.getHeight()
										- quantityText.getHeight() - 3 * RGame.SCALE_FACTOR)
										* 0.5f);
		} else {
			quantityText.setPosition(0, (quantityFrame.getHeight()
										- quantityText.getHeight() - 3 * RGame.SCALE_FACTOR)
										* 0.5f);
		}

		// The description is centre-aligned within its own lines. The whole block is then centred
		// on the card by refresh.
		infoText = EntityHelper.createTextFull("",
												100,
												font50,
												this,
												0,
												new TextOptions(HorizontalAlign.CENTER));
		infoText.setPosition(0, 159 * RGame.SCALE_FACTOR);

		buyButton = EntityHelper.createImageButton("b_buy",
													"b_buy_hold",
													"b_max",
													this,
													null,
													this);
		buyButton.setX(getWidth() / 2 - buyButton.getWidth() / 2);
		buyButton.setY(pHeight - buyButton.getHeight() - 12
						* RGame.SCALE_FACTOR);

		equipButton = EntityHelper.createImageButton("b_equip",
														"b_equip_hold",
														"b_equipped",
														this,
														null,
														this);
		equipButton.setX(getWidth() / 2 - equipButton.getWidth() / 2);
		equipButton.setY(buyButton.getY() - equipButton.getHeight()
							- 4.5f * RGame.SCALE_FACTOR);

		// Both buttons are handed to the ItemSelector base through addItem.
		addItem(equipButton);
		addItem(buyButton);

	}
	@Override
	public void onSceneAttached(Scene scene) {
		scene.registerTouchArea(buyButton);
		scene.registerTouchArea(equipButton);
	}
	@Override
	public void onPressed(PressableSprite pressable) {
		if (pressable == buyButton) {
			SceneManager.getSceneByClass(BuyBoostScene.class).setData(item)
				.showSceneById(47);
		} else if (pressable == equipButton) {
			if (item == null)
				return;
			QuickSlots qs = GameData.getInstance().getItemBag();
			// findSlotOf returns -1 when the item is in no quick slot, so any other index means it
			// is equipped.
			final int slotIndex = qs.findSlotOf(item.getItemId());
			final boolean isEquipped = slotIndex != -1;

			if (isEquipped) {
				qs.unequipSlot(slotIndex);
				// Unequipping happens here without changing scenes, so the card is redrawn at once
				// to show the equip art again.
				refresh();
			} else {
				SceneManager.getSceneByClass(EquipBoostScene.class)
					.setItem(item)
					.showSceneById(47);
			}
		}
	}

	public ItemData getItem() {
		return item;
	}
	/**
	 * Every text's X is set after its content, because the centring depends on the new width, for
	 * example (cardWidth - textWidth) / 2.
	 */
	public void refresh() {
		TextUtils.setTextTruncated(nameText, item.getName());
		nameText.setX(getWidth() * 0.5f - nameText.getWidth() * 0.5f);

		TextUtils.setTextTruncated(infoText, item.getDescription());
		infoText.setX(getWidth() * 0.5f - infoText.getWidth() * 0.5f);

		icon.setTextureRegion(TextureCache.getRegion("i_b_"
														+ item.getItemId()
														+ ".png"));
		// The badge shows at most 99. A stored value of 150 displays as "99", which stays within
		// the badge text's 5-character capacity.
		int count = item.getValue();
		if (count > 99) {
			count = 99;
		}
		TextUtils.setTextTruncated(quantityText, String.valueOf(count));
		equipButton.setVisible(true);
		int slotIndex = GameData.getInstance()
			.getItemBag()
			.findSlotOf(item.getItemId());
		// Equipped items use basic_frame_2 with unequip button art. Unequipped items use
		// basic_frame_4 with equip art.
		if (slotIndex != -1) {
			frame.setTextureRegion(TextureCache.getRegion("basic_frame_2.png"));
			equipButton.setRegions(EntityHelper.loadRegion("b_unequip"),
									EntityHelper.loadRegion("b_unequip_hold"),
									EntityHelper.loadRegion("b_equipped.png"));
		} else {
			frame.setTextureRegion(TextureCache.getRegion("basic_frame_4.png"));
			equipButton.setRegions(EntityHelper.loadRegion("b_equip"),
									EntityHelper.loadRegion("b_equip_hold"),
									EntityHelper.loadRegion("b_equipped.png"));
		}
		// The equip button was made visible above and is hidden again when the player holds none
		// of the item.
		if (item.getValue() <= 0) {
			equipButton.setVisible(false);
		}
		// Buying is disabled once the held count reaches the item's maximum. For example, with a
		// value of 5 and a maximum of 5, the button is disabled.
		if (item.getValue() >= item.getMaximum()) {
			buyButton.setEnabled(false);
		} else {
			buyButton.setEnabled(true);
		}
		quantityText.setX((quantityFrame.getWidth() - quantityText.getWidth())
							* 0.5f);
	}
	@Override
	public void bindQuest(Object data) {
		this.item = (ItemData) data;
		refresh();
	}

}
