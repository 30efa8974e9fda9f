/*
 * Popup shown when a mission is lost, offering a rewarded video ad as a way to revive. showRevive
 * builds the reward list for the mission index and sets up the watch button. When the ad's
 * callback fires, it closes the popup and restarts the battle with those rewards; dismissing the
 * popup reports the mission as failed instead. Both buttons start hidden and disabled, and onPause
 * and onResume toggle them.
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
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.gui.RewardCarousel;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.quest.Quest2;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.RES;

import callbacks.Callbacks;
import balance.RewardCalc;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.call.Callback;

public class ReviveScene extends PopupScene {

	/**
	 * Mission index passed to showRevive; it feeds the bike-racing reward flag and the failure
	 * report in back().
	 */
	private int reviveIndex;
	private RewardCarousel revivePanel;
	private StateButton watchButton;

	public ReviveScene() {
		super(98, false, 576f * RGame.SCALE_FACTOR,
				"Second Chance", RES.save_ass_title.length() + 20);
	}

	@Override
	public void notifyShow(boolean showAnim, Callback<Void> callback) {
		Camera camera = RGame.getContext().getCamera();
		setPosition(camera.getCenterX() - RGame.CAMERA_WIDTH * 0.5f,
				camera.getCenterY() - RGame.CAMERA_HEIGHT * 0.5f);
		super.notifyShow(showAnim, callback);
	}

	@Override
	public void onPressed(PressableSprite pPressableSprite) {
		if (pPressableSprite == dismissButton) {
			back();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pausing shows and enables both buttons, while resuming hides and disables them. Since
		// back() checks the dismiss button, this also decides whether back does anything.
		dismissButton.setVisible(true);
		dismissButton.setEnabled(true);

		watchButton.setVisible(true);
		watchButton.setEnabled(true);
	}

	@Override
	public void onResume() {
		// Re-anchors the popup to the camera's top-left, as notifyShow does, in case the camera
		// moved.
		Camera camera = RGame.getContext().getCamera();
		setPosition(camera.getCenterX() - RGame.CAMERA_WIDTH * 0.5f,
				camera.getCenterY() - RGame.CAMERA_HEIGHT * 0.5f);

		super.onResume();
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);

		watchButton.setVisible(false);
		watchButton.setEnabled(false);
	}

	@Override
	protected void initContent() {
		SizedFont font = FontManager.getFont("font60.fnt");

		titleText.setZIndex(1);

		dismissButton = EntityHelper.createImageButtonShort("b_cancel.png",
				"b_cancel_hold.png", panel, this, this);

		watchButton = setConfirmButton(EntityHelper.createImageButtonShort("b_watch.png",
				"b_watch_hold.png", panel, this, this));
		// The two buttons sit on either side of the panel's center with a 12 scaled unit gap,
		// centered 30 scaled units above the panel bottom.
		watchButton.setPosition(panel.getWidth() / 2 + 6.0f * RGame.SCALE_FACTOR,
				panel.getHeight() - 30.0f * RGame.SCALE_FACTOR - watchButton.getHeight()
				* 0.5f);
		dismissButton.setPosition(panel.getWidth() / 2 - 6.0f * RGame.SCALE_FACTOR
				- dismissButton.getWidth(), panel.getHeight() - 30.0f
				* RGame.SCALE_FACTOR - dismissButton.getHeight() * 0.5f);
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);

		watchButton.setVisible(false);
		watchButton.setEnabled(false);

		// CONTENT TITLE

		Text title = EntityHelper.createTextFull(
				"Watch a short video to revive for free", 150, font, panel,
				0, new TextOptions(
						HorizontalAlign.CENTER));
		title.setY(210f * RGame.SCALE_FACTOR);

		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, titleText, title);

		setOnSceneTouchListener(null);

		revivePanel = new RewardCarousel(this);
		panel.attachChild(revivePanel);

		// position revive panel
		revivePanel.setPosition((panel.getWidth() - revivePanel.getWidth())
				* 0.5f, 67 * RGame.SCALE_FACTOR);

		// Sorting applies the title's z-index of 1, so it draws above panel children left at the
		// default index.
		panel.sortChildren(true);
	}

	/**
	 * Calls super.back() to close the popup, which skips this class's back() and its failure
	 * report.
	 */
	public void onReviveConfirmed(Array<Quest3> array, int questIndex) {
		super.back();

		GameData.getInstance().setIntroFlag(false);
		SceneManager.getSceneByClass(GameScene.class).startBattle(array,
				questIndex);
	}

	public ReviveScene showRevive(int mIndex) {
		reviveIndex = mIndex;

		final Quest2 quest = Quest2.create(0);

		// Create rewards
		RewardCalc.applyMissionRewards(quest, GameData.getInstance().getCounter(),
				Mission.isBikeRacing(reviveIndex));

		// The frame's touch is switched off and then on, so it ends up enabled.
		revivePanel.getFrame().setTouchEnabled(false);
		revivePanel.getFrame().setTouchEnabled(true);
		revivePanel.setVisible(true);
		revivePanel.setQuest(quest);

		// Re-centers the carousel using the width its reward items take up, not its full width.
		final float itemX = revivePanel.getItemX(quest.getRewardCount());
		revivePanel.setPosition(
				(panel.getWidth() - itemX) * 0.5f,
				revivePanel.getY());

		watchButton.setListener(new PressableSprite.PressListener() {

			@Override
			public void onPressed(PressableSprite pPressableSprite) {
				// If no ad is ready, the press only logs the request event below, which is logged
				// either way.
				if (AdManager.getInstance().hasReadyAd()) {
					final Array array = quest.getRewards();
					// The callback and the tag are set on AdManager's static fields before the ad
					// is shown. The captured rewards go to onReviveConfirmed with quest index 0.
					AdManager.adCallback = new Callbacks.Receiver() {
						@Override
						public void onData(Object data) {
							onReviveConfirmed(array, 0);
							EventTracking.onWatchReviveAds();
						}
					};
					AdManager.questManager = Quest3.create(0, 1).withTag(
							"revive");
					AdManager.getInstance().tryShowAd(null);
				}
				EventTracking.onRequestRewardedAd("revive");
			}
		});

		EventTracking.onOfferReviveAds();

		return this;
	}

	@Override
	public void back() {
		// Only acts while the dismiss button is enabled, so back presses are ignored while the
		// buttons are hidden.
		if (dismissButton.isEnabled()) {
			super.back();
			GameData.getInstance().setIntroFlag(false);
			SceneManager.getSceneByClass(GameScene.class).onMissionFailed(
					reviveIndex, false);
		}
	}

	@Override
	public FocusManager getFocusManager() {
		FocusManager focusManager = super.getFocusManager();
		// Makes the watch button the pending focus target for controller navigation.
		focusManager.setPendingObject(watchButton);
		return focusManager;
	}
}
