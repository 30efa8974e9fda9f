/*
 * Shows one FreeStuffData entry as a card: its name, a thumbnail inside a frame, a description, an
 * optional reward amount and a watch button that triggers the entry's purchase. The constructor
 * builds the layout once, and each bindItem call refills it for a new item and stores the
 * selection callback, so the same card can be rebound. onSceneAttached registers the frame and the
 * button for touch. Pressing the button calls doPurchase2 on the bound item and passes the item to
 * the callback only when that call returns true.
 */
package com.zensarel.game.zombieage3.card.card;

import com.zensarel.game.fw.ads.AdsLifecycle;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.ui.PressableSprite.PressListener;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.data.FreeStuffData;
import com.zensarel.game.zombieage3.gui.IconLabelHud;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.quest.Quest3;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.call.Callback;

public class ItemCard2 extends EmptyCard implements PressListener {

	/**
	 * item and onSelect stay null until bindItem runs, and onPressed checks both, so pressing an
	 * unbound card does nothing.
	 */
	private FreeStuffData item;
	private Callback<FreeStuffData> onSelect;

	protected Text nameText;

	protected RegionSprite thumbnail;

	protected Text descriptionText;

	protected StateButton watchButton;

	protected IconLabelHud rewardLabel;

	private Sprite frame;;

	public ItemCard2(float pWidth, float pHeight) {
		super(pWidth, pHeight);

		nameText = EntityHelper
				.createTextColored("", 20, FontManager.getFont("font60.fnt"), this, 0);
		nameText.setY(9 * RGame.SCALE_FACTOR);
		// The scene argument is null, so the button is not registered for touch here;
		// onSceneAttached registers it once the card is attached.
		watchButton = EntityHelper.createImageButtonShort("b_watch", "b_watch_hold", this, null, this);
		addItem(watchButton);

		frame = EntityHelper.createSpriteOn("basic_frame_2", this);
		EntityHelper.alignCenterX(getWidth() * 0.5f, frame);
		frame.setY(48 * RGame.SCALE_FACTOR);

		// The thumbnail is a child of the frame, so it moves with the frame, and bindItem
		// re-centres it after each texture change because the new region may have a different
		// size.
		thumbnail = EntityHelper.createPlainSpriteOn("i_zensarel.png", frame);

		descriptionText = EntityHelper.createTextFull(
				"",
				80,
				FontManager.getFont("font50.fnt"),
				this,
				0,
				new TextOptions(HorizontalAlign.CENTER));
		descriptionText.setY(162 * RGame.SCALE_FACTOR);

		rewardLabel = IconLabelHud.createFromIcon("i_cash2", FontManager.getFont("font50.fnt"), 0,
				RGame.SCALE_FACTOR * 3, this);

		EntityHelper.alignCenterX(getWidth() * 0.5f, watchButton);
		// The button sits 12 scaled units above the bottom edge, and the reward label is placed 42
		// units above the button, so the button's Y must be set first.
		watchButton.setY(pHeight - watchButton.getHeight() - RGame.SCALE_FACTOR * 12);
		rewardLabel.setY(watchButton.getY() - RGame.SCALE_FACTOR * 42);
	}

	@Override
	public void onSceneAttached(Scene pScene) {
		pScene.registerTouchArea(frame);
		pScene.registerTouchArea(watchButton);
	}

	@Override
	public void onPressed(PressableSprite pButton) {
		if (pButton == watchButton) {
			// Short-circuit order matters: doPurchase2 runs only for a bound item, and the
			// callback fires only when it succeeds.
			if (item != null && item.doPurchase2()) {
				if (onSelect != null) {
					onSelect.onCallback(getItem());
				}
			}
		}
	}

	public FreeStuffData getItem() {
		return item;
	}

	public void bindItem(FreeStuffData item, Callback<FreeStuffData> pOnSelect) {
		this.item = item;
		this.onSelect = pOnSelect;
		TextUtils.setTextTruncated(nameText, item.getName());
		// The text width changes with the name, so centring has to follow the text update.
		EntityHelper.alignCenterX(getWidth() * 0.5f, nameText);
		thumbnail.setTextureRegion(TextureCache.getRegion(this.item.getThumbnail()));
		EntityHelper.centerOn(thumbnail, frame);

		Quest3 reward = this.item.getQuest();
		if (reward != null) {
			rewardLabel.setVisible(true);
			// Reward type 0 gets the coin icon, and every other type gets the cash icon.
			setRewardIcon(reward.getAmount(), reward.getType() == 0);
		} else {
			rewardLabel.setVisible(false);
		}
		// Cards are rebound, and a previous bind of item 8 may have disabled the button, so it is
		// re-enabled before the regions are chosen.
		watchButton.setEnabled(true);
		if (this.item.isInstalled()) {
			watchButton.setRegions(EntityHelper.loadRegion(this.item.getDetailLabel()),
					EntityHelper.loadRegion(this.item.getActionLabel()), EntityHelper
							.loadRegion(this.item.getDetailLabel()));
		} else {
			watchButton.setRegions(EntityHelper.loadRegion(this.item.getPackageName()),
					EntityHelper.loadRegion(this.item.getDisplayName()), EntityHelper
							.loadRegion(this.item.getDetailLabel()));
		}

		// Item 8 needs an ad to be ready; otherwise show a disabled wait button.
		if (this.item.getId() == 8) {
			if (!AdsLifecycle.isRewardedAvailable()) {
				watchButton.setRegions(EntityHelper.loadRegion("b_wait"),
						EntityHelper.loadRegion("b_wait"),
						EntityHelper.loadRegion("b_wait"));
				watchButton.setEnabled(false);
			} else {
				watchButton.setEnabled(true);
			}
		}

		// Swapping regions can change the button's width, so it is centred again afterwards.
		EntityHelper.alignCenterX(getWidth() * 0.5f, watchButton);

		setDescription(this.item.getDescription());
	}

	protected void setDescription(String pDescription) {
		TextUtils.setTextTruncated(descriptionText, pDescription);
		EntityHelper.alignCenterX(getWidth() * 0.5f, descriptionText);
	}

	protected void setRewardIcon(int pValue, boolean pIsCoin) {
		if (pIsCoin) {
			rewardLabel.setIcon("i_coin2");
		} else {
			rewardLabel.setIcon("i_cash2");
		}
		rewardLabel.setValue(pValue);
		// The width depends on the value just set, so centring must come after setValue.
		rewardLabel.setX((getWidth() - rewardLabel.getWidth()) * 0.5f);
	}
}
