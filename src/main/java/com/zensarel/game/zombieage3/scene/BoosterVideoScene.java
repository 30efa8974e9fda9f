/*
 * Popup that offers a rewarded video so the player can use a booster item they have run out of.
 * setBooster records the item id, writes "Out Of <name>" into the title and swaps the icon for
 * that item's image. Pressing watch, when an ad is ready, installs a callback that applies that
 * item to the hero in the game scene and closes the popup. It also sets a quest tagged "booster"
 * before showing the ad. Presses and back are ignored while the dismiss button still has entity
 * modifiers running.
 */
package com.zensarel.game.zombieage3.scene;

import static com.zensarel.game.fw.activity.RGame.SCALE_FACTOR;

import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.QuickSlots;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.RES;

import callbacks.Callbacks;

import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.HorizontalAlign;

public class BoosterVideoScene extends PopupScene {
	private PressableSprite watchButton;
	private RegionSprite videoIcon;
	/**
	 * Item id set by setBooster. The ad callback and quest read it later, so setBooster must run
	 * before watch is pressed.
	 */
	private int boosterType;

	public BoosterVideoScene() {
		super(97, false,
				576 * SCALE_FACTOR,
				RES.freecoin_video_ads2,
				RES.freecoin_video_ads2.length());
	}

	@Override
	public void onPressed(PressableSprite pPressableSprite) {
		// Any press is dropped while the dismiss button still has entity modifiers attached.
		// back() uses the same guard.
		if(dismissButton.getEntityModifierCount() > 0) return;
		if (dismissButton == pPressableSprite) {
			back();
		} else if (pPressableSprite == watchButton) {
			if (AdManager.getInstance().hasReadyAd()) {
				// The callback reads boosterType when it fires, not when it is created, so it uses
				// whatever id is set at that moment.
				AdManager.adCallback = new Callbacks.Receiver() {
					@Override
					public void onData(Object pData) {
						// add item 
						GameScene currentGameScene = SceneManager.getSceneByClass(GameScene.class);
						QuickSlots qiuckSlots = GameData.getInstance().getItemBag();
						currentGameScene.getHero().applyItem(qiuckSlots.getItem(boosterType), true);
						BoosterVideoScene.this.back();
					}
				};
				// The quest for this booster item is set on AdManager together with the callback,
				// before the ad is requested.
				AdManager.questManager = Quest3
						.ofItem(0, boosterType, 1).withTag("booster");
				AdManager.getInstance().tryShowAd(null);
				EventTracking.logAdShown();
			}
			// A request is logged on every watch press, even when no ad was ready. A shown event
			// is logged only after tryShowAd.
			EventTracking.logAdRequest("booster");
		}
	}
	
	@Override
	protected void initContent() {
		// The icon starts as the generic video image; setBooster replaces its region with the
		// item's own picture.
		videoIcon = EntityHelper.createPlainSpriteOn("i_video.png", panel);
		EntityHelper.centerOn(videoIcon, panel);

		Text text = EntityHelper.createTextAutoSizeFull("Watch a short video to use it now?",
				FontManager.getFont("font50.fnt"), panel, 0,
				new TextOptions(HorizontalAlign.CENTER));
		text.setPosition(185 * SCALE_FACTOR, 210 * SCALE_FACTOR);
		// This recenters the text horizontally on the panel, overriding the x set just above; only
		// the y of 210 units remains.
		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, text);

		watchButton = setConfirmButton(EntityHelper.createImageButtonShort("b_watch", "b_watch_hold", panel, this, this));
		dismissButton = EntityHelper.createImageButtonShort("b_cancel", "b_cancel_hold", panel, this, this);

		// Watch sits 6 units right of the panel center and cancel 6 units left of it. Both are
		// vertically centered 30 units above the panel bottom.
		watchButton.setPosition(panel.getWidth() / 2 + 6 * SCALE_FACTOR, panel.getHeight() - 30
				* SCALE_FACTOR - watchButton.getHeight() * 0.5f);
		dismissButton.setPosition(panel.getWidth() / 2 - 6 * SCALE_FACTOR - dismissButton.getWidth(),
				panel.getHeight() - 30 * SCALE_FACTOR - dismissButton.getHeight() * 0.5f);	
		
	}

	/**
	 * Needs initContent to have created videoIcon. Returns this so it can be chained when the
	 * popup is opened.
	 */
	public BoosterVideoScene setBooster(int pItemID) {
		this.boosterType = pItemID;

		ItemData itemData = GameData.getInstance().getItemBag().getItem(boosterType);
		titleText.setText("Out Of "
				+ itemData.getName());
		// The title is recentered after its text changes, because its width depends on the item
		// name.
		titleText.setX(panel.getWidth() / 2 - titleText.getWidth() / 2);
		// The icon region name comes from the item id, so item 5 loads "i_b_5.png".
		videoIcon.setTextureRegion(TextureCache.getRegion("i_b_" + itemData.getItemId() + ".png"));
		EntityHelper.centerOn(videoIcon, panel);
		// Centering fixes the x; the y is then pinned 80 units from the panel top.
		videoIcon.setY(80 * SCALE_FACTOR);
		return this;
	}
	
	@Override
	public void back() {
		if(dismissButton.getEntityModifierCount() > 0) return;
		super.back();
	}

}
