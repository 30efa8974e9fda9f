/*
 * Popup that offers a head-start booster before a level starts. useBooster sets up item 13 in the
 * player's item bag from RewardCalc.getStatValue(0), shows it in a carousel and attaches a
 * listener to the use button that requests a rewarded ad. When the ad reports a reward,
 * AdsRewardCallback calls onBoosterGranted, which closes the popup and applies the item to the
 * hero. Closing through back also starts the level in GameScene. Call useBooster after initContent
 * has built the carousel and buttons, because it writes into both.
 */
package com.zensarel.game.zombieage3.scene;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.zombieage3.actor.CharacterActor;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.QuickSlots;
import com.zensarel.game.zombieage3.gui.RewardCarousel;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.quest.Quest2;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.call.Callback;
import callbacks.Callbacks;
import balance.RewardCalc;

public class BoosterRecommendationScene extends PopupScene {

	private RewardCarousel boosterList;
	private StateButton useButton;

	public BoosterRecommendationScene() {
		super(91, false, 576 * RGame.SCALE_FACTOR, "booster recommendation", 
				RES.save_ass_title.length() + 20);
	}

	@Override
	public void notifyShow(boolean isShow, Callback<Void> endCallback) {
		// Puts the popup's origin at the top-left of a camera-sized rectangle centred on the
		// camera, so it covers the current view even after the camera has scrolled. For example, a
		// centre of (640,360) with a 1280x720 camera gives (0,0).
		final Camera camera = RGame.getContext().getCamera();
		setPosition(camera.getCenterX() - RGame.CAMERA_WIDTH * 0.5f, camera.getCenterY()
				- RGame.CAMERA_HEIGHT * 0.5f);
		super.notifyShow(isShow, endCallback);
	}

	@Override
	public void onPressed(PressableSprite component) {
		if (component == dismissButton) {
			back();
		}
	}

	/**
	 * While the scene is paused its buttons are shown and enabled; onResume hides and disables
	 * them again, and also re-centres the popup on the camera the same way notifyShow does.
	 */
	@Override
	public void onPause() {
		super.onPause();
		dismissButton.setVisible(true);
		dismissButton.setEnabled(true);
		useButton.setVisible(true);
		useButton.setEnabled(true);
	}

	@Override
	public void onResume() {
		final Camera camera = RGame.getContext().getCamera();
		setPosition(camera.getCenterX() - RGame.CAMERA_WIDTH * 0.5f, camera.getCenterY()
				- RGame.CAMERA_HEIGHT * 0.5f);
		super.onResume();
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
		useButton.setVisible(false);
		useButton.setEnabled(false);
	}

	@Override
	protected void initContent() {
		SizedFont font60 = FontManager.getFont("font60.fnt");
		titleText.setZIndex(1);
		dismissButton = EntityHelper.createImageButtonShort("b_cancel.png",
				"b_cancel_hold.png", panel, this, this);
		useButton = setConfirmButton(EntityHelper.createImageButtonShort("b_use.png",
				"b_use_hold.png", panel, this, this));
		// The buttons sit 6*SCALE_FACTOR to either side of the panel centre and are centred
		// 30*SCALE_FACTOR above the panel's bottom. At scale 1 with a 576-wide panel, the use
		// button's left edge is at 294 and the cancel button's right edge is at 282.
		useButton.setPosition(
				panel.getWidth() / 2 + 6 * RGame.SCALE_FACTOR,
				panel.getHeight() - RGame.SCALE_FACTOR * 30
						- useButton.getHeight() * 0.5f);
		dismissButton.setPosition(panel.getWidth() / 2 - 6 * RGame.SCALE_FACTOR
				- dismissButton.getWidth(), panel.getHeight() - RGame.SCALE_FACTOR
				* 30 - dismissButton.getHeight() * 0.5f);
		// Both buttons start hidden and disabled; because back checks dismissButton.isEnabled,
		// back does nothing until they are enabled.
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
		useButton.setVisible(false);
		useButton.setEnabled(false);

		Text message = EntityHelper.createTextFull("wanna get a head start? try this one",
				150, font60, panel, 0,
				new TextOptions(HorizontalAlign.CENTER));
		message.setY(201 * RGame.SCALE_FACTOR);
		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, titleText, message);

		this.setOnSceneTouchListener(null);

		boosterList = new RewardCarousel(this);
		panel.attachChild(boosterList);

		// Centres the carousel horizontally at y = 80*SCALE_FACTOR; useBooster centres it again by
		// content width once a quest is set.
		float posX = (panel.getWidth() - boosterList.getWidth()) * 0.5f;
		float posY = 80 * RGame.SCALE_FACTOR;
		boosterList.setPosition(posX, posY);

		// Sorting by z-index draws titleText, at zIndex 1, above siblings left at the default
		// index 0.
		panel.sortChildren(true);
	}

	/**
	 * Receiver stored in the static AdManager.adCallback; it holds the press listener and the
	 * reward list captured when the ad was requested, and it ignores pData.
	 */
	private class AdsRewardCallback implements Callbacks.Receiver {

		final Array<Quest3> rewards;
		final UseBoosterClickListener clickListener;

		AdsRewardCallback(UseBoosterClickListener pClickListener, Array<Quest3> pRewards) {
			clickListener = pClickListener;
			rewards = pRewards;
		}

		@Override
		public void onData(Object pData) {
			// onBoosterGranted is called once, with the rewards captured when the ad was
			// requested.
			clickListener.scene.onBoosterGranted(rewards);

		}

	}

	/**
	 * Press handler that useBooster attaches to the use button; it carries the scene and the
	 * one-reward quest built in that call.
	 */
	private class UseBoosterClickListener implements PressableSprite.PressListener {
		final BoosterRecommendationScene scene;
		final Quest2 quest;

		UseBoosterClickListener(BoosterRecommendationScene pScene, Quest2 pQuest) {
			scene = pScene;
			quest = pQuest;
		}

		@Override
		public void onPressed(PressableSprite pComponent) {

			// The static adCallback and questManager are replaced and an ad is shown only when one
			// is ready; the tracking event below is logged on every press either way.
			AdManager adManager = AdManager.getInstance();
			if (adManager.hasReadyAd()) {

				Array<Quest3> rewards = quest.getRewards();
				AdManager.adCallback = new AdsRewardCallback(UseBoosterClickListener.this, rewards);

				final Quest3 extraReward = Quest3.create(0, 1).withTag("head_start");
				AdManager.questManager = extraReward;
				adManager.tryShowAd(null);
			}
			EventTracking.onRequestRewardedAd("head_start");
		}
	}

	public BoosterRecommendationScene useBooster() {
		final QuickSlots itemBag = GameData.getInstance().getItemBag();

		// The damage and range scales are the bonus distance divided by CharacterActor's combined
		// near and max range. For example, 100 + 300 = 400 with a 100-unit bonus gives 0.25 for
		// both.
		float range = CharacterActor.nearRange + CharacterActor.maxRange;
		int randomParamVal = RewardCalc.getStatValue(0);
		float bonusRange = RewardCalc.toDistanceUnits(randomParamVal);
		float percent = bonusRange / range;
		// Item 13 is changed in place in the bag; onBoosterGranted later applies that same slot,
		// so both places must use index 13.
		itemBag.getItem(13).setStarLevel(randomParamVal)
				.setDamageScale(percent).setRangeScale(percent);

		Quest2 quest = Quest2.create(0);
		quest.addReward(13, 1);

		boosterList.getFrame().setTouchEnabled(false);
		boosterList.getFrame().setTouchEnabled(true);

		boosterList.setVisible(true);
		boosterList.setQuest(quest);
		// Re-centres the carousel using the x of the item at index rewardCount (1 here) as the
		// content width, and keeps the current y.
		float posX = (panel.getWidth() - boosterList.getItemX(quest.getRewardCount())) * 0.5f;
		float posY = boosterList.getY();
		boosterList.setPosition(posX, posY);

		// A fresh listener is built on each call, bound to the quest made in that call.
		useButton.setListener(new UseBoosterClickListener(BoosterRecommendationScene.this,
				quest));
		return this;
	}

	public void onBoosterGranted(Array<Quest3> pRewards) {
		// Sets mPendingExit on the HUD, then closes through back, which acts only when the dismiss
		// button is enabled; the item is applied to the hero afterwards in either case.
		GameScene gameScene = SceneManager.getSceneByClass(GameScene.class);
		gameScene.getHud().mPendingExit = true;
		this.back();

		QuickSlots quickSlots = GameData.getInstance().getItemBag();
		gameScene.getHero().applyItem(quickSlots.getItem(13), true);
	}

	@Override
	public void back() {
		// While onResume has the buttons disabled, back neither closes the popup nor starts the
		// level; otherwise the popup closes first, then the level starts and the game scene is
		// marked as loading.
		if (dismissButton.isEnabled()) {
			super.back();
			GameScene gameScene = SceneManager.getSceneByClass(GameScene.class);
			gameScene.startLevel();
			gameScene.setLoading(true);
		}
	}

	@Override
	public FocusManager getFocusManager() {
		// Makes useButton the pending focus target, so controller focus starts on it.
		FocusManager focusManager = super.getFocusManager();
		focusManager.setPendingObject(useButton);
		return focusManager;
	}

}
