/*
 * Shows a popup offering a bike in exchange for watching a rewarded ad. setData stores the bike
 * and fills the info display. Pressing hire sets AdManager's static callback and quest, then shows
 * an ad if one is ready. The callback stores the bike as the item collection's selectedBike and
 * closes the popup. Cancel clears selectedBike. The overridden back() also starts the level in
 * GameScene and puts it into loading.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.zombieage3.card.card.CharacterCard2;
import com.zensarel.game.zombieage3.data.Bike;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.gui.BikeInfoDisplay;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.RES;

import callbacks.Callbacks;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

public class HireBikeScene extends PopupScene
{
	private Bike bike;
	private Text noteText;
	private Sprite noteBackground;
	private BikeInfoDisplay bikeView;
	private StateButton hireButton;

	public static boolean bikeHired;

	public HireBikeScene()
	{
		super(90);
	}

	@Override
	public void onPressed(PressableSprite pObject)
	{
		if (pObject == dismissButton)
		{
			// Cancelling clears any previously chosen bike before the level starts.
			GameData.getInstance().getItemCollection().selectedBike = null;
			back();
		}
		else if (pObject == hireButton)
		{
			if (bike != null)
			{
				if (AdManager.getInstance().hasReadyAd())
				{
					// the bike is granted once the rewarded ad finishes
					AdManager.adCallback = new Callbacks.Receiver()
					{
						@Override
						public void onData(Object data)
						{
							GameData.getInstance().getItemCollection().selectedBike = bike;
							HireBikeScene.this.back();
						}
					};

					AdManager.questManager = Quest3.create(0, 1).withTag("hire_bike");
					// selectedBike is set only when AdManager invokes adCallback. Without a ready
					// ad, nothing is granted and the popup stays open.
					AdManager.getInstance().tryShowAd(null);
				}

				// Sent on every hire press that has a bike, whether or not an ad was ready.
				EventTracking.onRequestRewardedAd("hire_bike");
			}
		}
	}

	@Override
	protected void initContent()
	{
		final SizedFont fontLarge = FontManager.getFont("font80.fnt");
		final SizedFont mFontMedium = FontManager.getFont("font70.fnt");
		FontManager.getFont("font40.fnt");

		panel = createPopupBackground();
		dismissButton = EntityHelper.createImageButtonShort("b_cancel.png", "b_cancel_hold.png", panel, this, this);
		hireButton = setConfirmButton(EntityHelper.createImageButtonShort("b_hire.png", "b_hire_hold.png", panel, this, this));

		hireButton.setPosition(panel.getWidth() / 2 + RGame.SCALE_FACTOR * 6, panel.getHeight() - RGame.SCALE_FACTOR * 30 - hireButton.getHeight() * 0.5f);
		dismissButton.setPosition(panel.getWidth() / 2 - RGame.SCALE_FACTOR * 6 - dismissButton.getWidth(), panel.getHeight() - RGame.SCALE_FACTOR * 30 - dismissButton.getHeight() * 0.5f);

		// The text buffer holds the length of another RES header plus 50 characters.
		titleText = EntityHelper.createTextColored("motorbike for rent", RES.promotion_gun_popup_header.length() + 50, fontLarge, panel, 0);
		titleText.setY(RGame.SCALE_FACTOR * 12);
		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, titleText);

		bikeView = new BikeInfoDisplay();
		IEntity bikeInfoEntity = bikeView.getRoot();
		panel.attachChild(bikeInfoEntity);

		CharacterCard2 card = bikeView.getFrame();
		panel.attachChild(card);

		card.setPosition(RGame.SCALE_FACTOR * 60, RGame.SCALE_FACTOR * 75);
		bikeInfoEntity.setPosition(card.getX() + card.getWidth() + RGame.SCALE_FACTOR * 99, card.getY() + RGame.SCALE_FACTOR * 21);

		noteBackground = EntityHelper.createSpriteOn("bg_note", panel);
		noteBackground.setWidth(panel.getWidth());
		noteBackground.setY(RGame.SCALE_FACTOR * 251);
		noteBackground.setAlpha(0);

		noteText = EntityHelper.createTextColored("wanna get a better ride? try this one.", 50, mFontMedium, noteBackground, 0);
		noteText.setY(RGame.SCALE_FACTOR * 9);
		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, noteText);
	}

	public HireBikeScene setData(Bike bike)
	{
		Logger.info("HireBikeScene::setData() promote bike", bike.getId(), bike.getName());
		this.bike = bike;
		// The card shows the gun whose id equals GameData's bonus count, and the bike info is
		// filled alongside it.
		bikeView.getFrame().setCharacter(Gun.findGunById(GameData.getInstance().getBonusCount()));
		bikeView.setInfo(this.bike, false);
		return this;
	}

	@Override
	public void back()
	{
		// Closing does nothing while the dismiss button is disabled. When it does close, it starts
		// the GameScene level and sets it to loading on both the cancel and ad-reward paths.
		if (dismissButton.isEnabled())
		{
			super.back();
			GameScene scene = SceneManager.getSceneByClass(GameScene.class);
			scene.startLevel();
			scene.setLoading(true);
		}
	}
}
