/*
 * Shows a popup announcing a newly unlocked gun, with the gun's card, its stats, a title built
 * from its name and level, a cancel button and a check button. Callers pass the gun to setData,
 * which sets the check button's textures, fills the panels and formats the title. notifyShow
 * centres the panel on the camera view and, during the tutorial step, disables cancel and points
 * the tutorial arrow and finger at the check button. Pressing check either asks for a rewarded ad
 * when the gun has stars and an achievement, or closes the popup and opens level select with this
 * gun suggested.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.card.card.CharacterCard2;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.gui.GunStatsPanel;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.pool.TutorialPointer;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.sprite.CoinRewardSprite;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.RES;

import callbacks.Callbacks;

import org.andengine.entity.IEntity;
import org.andengine.util.call.Callback;

@SuppressWarnings("ALL")
public class NewGunScene extends PopupScene
{
	private GunStatsPanel gunCardPanel;
	private StateButton checkButton;
	/**
	 * Set by setData and read by onPressed, so setData has to run before the check button is
	 * pressed.
	 */
	private Gun newGun;

	public NewGunScene()
	{
		super(71);
	}

	@Override
	public void notifyShow(boolean hideOthers, Callback<Void> cb)
	{
		if(background != null)
		{
			// The backdrop is stretched to the full camera width only when one exists.
			background.setWidth(RGame.CAMERA_WIDTH);
		}
		RGame.getContext().getCamera();
		// The panel is centred on the camera's half width and half height before the superclass
		// shows the scene.
		panel.setPosition(RGame.CAMERA_HALF_WIDTH - panel.getWidth() / 2.0f, RGame.CAMERA_HALF_HEIGHT - panel.getHeight() / 2.0f);
		super.notifyShow(hideOthers, cb);

		// Tutorial step
		if (!GameData.getInstance().hasUnlockedC())
		{
			dismissButton.setEnabled(false);
			// The arrow is centred horizontally over the check button and placed its own height
			// plus 10 scaled units above it; with a 200-wide button and a 40-wide arrow its x is
			// 80.
			TutorialPointer.getInstance().showArrowAt(false, 90, false, checkButton.getWidth() / 2.0f
							- TutorialPointer.getInstance().getArrowWidth() / 2.0f,
					-TutorialPointer.getInstance().getArrowHeight() - (RGame.SCALE_FACTOR * 10), checkButton);
			TutorialPointer.getInstance().showFingerOnSprite(checkButton);
		}
		else
		{
			dismissButton.setEnabled(true);
		}

	}

	@Override
	public void onPressed(PressableSprite button)
	{
		if (button == dismissButton)
		{
			back();
		}
		else if (button == checkButton)
		{
			if (newGun.hasStars() && newGun.hasAchievement())
			{
				// The ad is only requested when one is ready; in either case the unlock event is
				// tracked. The callback clears the achievement and closes the popup once the ad
				// reports data.
				if (AdManager.getInstance().hasReadyAd()) {
					AdManager.adCallback = new Callbacks.Receiver()
					{

						@Override
						public void onData(Object data) {
							newGun.setAchievement(false);
							back();
						}

					};
					AdManager.questManager = Quest3.create(0, 1).withTag("unlock");
					AdManager.getInstance().tryShowAd(null);
				}
				EventTracking.onRequestRewardedAd("unlock");

			}
			else
			{
				back();
				LevelSelectScene levelSelect = SceneManager.getSceneByClass(LevelSelectScene.class);
				// Level select is opened with result code 17 and tab index 71 after this popup is
				// closed.
				levelSelect.setResultCode(17);
				levelSelect.setTabIndex(71);

				if (newGun != null)
				{
					((LevelSelectScene) levelSelect).suggestGun(newGun, true);
				}

				SceneManager.showScene(levelSelect);
			}

		}
	}

	@Override
	protected void initContent()
	{
		RGame game = RGame.getContext();
		SizedFont font80 = FontManager.getFont("font80.fnt");

		panel = createPopupBackground();

		game.getGameRef().ensureLoaded();
		dismissButton = EntityHelper.createImageButtonShort("b_cancel.png", "b_cancel_hold.png", panel, this, this);
		checkButton = setConfirmButton(EntityHelper.createImageButtonShort("b_checkit.png", "b_checkit_hold.png", panel, this, this));

		checkButton.setPosition((panel.getWidth() / 2.0f) + (6 * RGame.SCALE_FACTOR), panel.getHeight() - (30 * RGame.SCALE_FACTOR) - (checkButton.getHeight() * 0.5f));
		dismissButton.setPosition((panel.getWidth() / 2.0f) - (6 * RGame.SCALE_FACTOR) - dismissButton.getWidth(),
				panel.getHeight() - (30 * RGame.SCALE_FACTOR) - (dismissButton.getHeight() * 0.5f));

		// Text is created empty with room for the title template plus 50 characters, leaving space
		// for the gun name and level filled in by setData.
		titleText = EntityHelper.createTextColored("", RES.title_new_unlocked.length() + 50, font80, panel, 0);
		titleText.setY(12 * RGame.SCALE_FACTOR);

		gunCardPanel = new GunStatsPanel();

		IEntity gunCardRoot = gunCardPanel.getRoot();
		panel.attachChild(gunCardRoot);
		CharacterCard2 characterCard = gunCardPanel.getFrame();
		panel.attachChild(characterCard);
		// The card sits at 60 by 85 scaled units; the stats root is placed 99 units right of the
		// card and 21 units below its top.
		characterCard.setPosition(60 * RGame.SCALE_FACTOR, (85f * RGame.SCALE_FACTOR));
		gunCardRoot.setPosition(characterCard.getX() + characterCard.getWidth() + (99 * RGame.SCALE_FACTOR),
				(characterCard.getY() + (21 * RGame.SCALE_FACTOR)));

	}

	public NewGunScene setData(Gun gun)
	{
		Logger.info("NewGunScene::setData() gun", gun.getId(), gun.getName());
		this.newGun = gun;
		// Guns with stars and an achievement show the claim textures, others the check-it textures,
		// matching the two branches of onPressed.
		if(newGun.hasStars() && newGun.hasAchievement()){
			checkButton.setTextures(EntityHelper.loadRegion("b_claim2"),
					EntityHelper.loadRegion("b_claim2_hold"));
		}else
			checkButton.setTextures(EntityHelper.loadRegion("b_checkit"),
					EntityHelper.loadRegion("b_checkit_hold"));
		gunCardPanel.getFrame().setCharacter(com.zensarel.game.zombieage3.data.Gun.findGunById(GameData.getInstance().getBonusCount()));
		gunCardPanel.showDefaultGunStats(newGun, false);
		TextUtils.setTextFormatted(titleText, RES.title_new_unlocked, newGun.getName(), newGun.getLevel());

		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, titleText);
		return this;

	}

	@Override
	public void back()
	{
		if (!dismissButton.isEnabled())
		{
			return;
		}
		// Coin reward show time is clamped before the popup closes, and only if cancel is enabled.
		CoinRewardSprite.clampShowTime();
		super.back();
	}
}
