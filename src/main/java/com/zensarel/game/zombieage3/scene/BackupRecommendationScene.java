/*
 * A popup that offers the player one stored backup car before a level starts. refresh() picks a
 * car from the two backup slots, shows its reward in a carousel, and sets the action button to
 * claim that car either at once or after a rewarded ad. onResume hides and disables both buttons
 * and onPause shows and enables them again. back() acts only while the dismiss button is enabled;
 * it closes the popup and then starts the GameScene level, so both claim paths lead into play.
 * refresh() relies on initContent having created actionButton and rewardFrame.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.zombieage3.data.CarSetup;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.datasaver.BackupGroup;
import com.zensarel.game.zombieage3.gui.RewardCarousel;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.quest.Quest2;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.RES;

import callbacks.Callbacks;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.call.Callback;

public class BackupRecommendationScene extends PopupScene {
	
	public static boolean backupEnabled = true;
	public static boolean backupRequested = false;
	public static Mission backupData = null;
	private StateButton actionButton;
	private RewardCarousel rewardFrame;

	private Text messageText;

	public BackupRecommendationScene() {
		// The panel is 576 scaled units wide, and the last argument is the title string's length
		// plus 20.
		super(99, false, 576 * RGame.SCALE_FACTOR, RES.backup_recommendation_header, RES.save_ass_title.length() + 20);
	}

	@Override
	public void notifyShow(boolean isHiding, Callback<Void> callback) {
		Camera cam = RGame.getContext().getCamera();

		// Puts the scene's origin at the top-left of the visible camera area; for example, a
		// camera centred at (640, 360) with a 1280×720 view gives (0, 0).
		setPosition(cam.getCenterX() - RGame.CAMERA_WIDTH * 0.5f, cam.getCenterY() - RGame.CAMERA_HEIGHT * 0.5f);

		super.notifyShow(isHiding, callback);
	}

	@Override
	public void onPressed(PressableSprite button) {
		// Only the dismiss button is handled here, because actionButton gets its own listener each
		// time refresh() runs.
		if (button == dismissButton)
			back();
	}

	@Override
	public void onPause() {
		super.onPause();
		dismissButton.setVisible(true);
		dismissButton.setEnabled(true);

		actionButton.setVisible(true);
		actionButton.setEnabled(true);
	}

	@Override
	public void onResume() {
		Camera cam = RGame.getContext().getCamera();

		setPosition(cam.getCenterX() - RGame.CAMERA_WIDTH * 0.5f, cam.getCenterY() - RGame.CAMERA_HEIGHT * 0.5f);

		super.onResume();

		// While the buttons are disabled, back() does nothing, because it checks
		// dismissButton.isEnabled().
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);

		actionButton.setVisible(false);
		actionButton.setEnabled(false);
	}

	@Override
	protected void initContent() {
		SizedFont font60 = FontManager.getFont("font60.fnt");

		dismissButton = EntityHelper.createImageButtonShort("b_cancel.png", "b_cancel_hold.png", panel, this, this);

		actionButton = setConfirmButton(EntityHelper.createImageButtonShort("b_watch.png", "b_watch_hold.png", panel, this, this));
		// Places the two buttons side by side around the panel centre with a 6-unit gap on each
		// side, centred 30 units above the panel bottom; for example, with width 576, scale 1 and
		// 200-wide buttons, action x is 294 and dismiss x is 288 − 200 = 82.
		actionButton.setPosition(panel.getWidth() / 2 + 6 * RGame.SCALE_FACTOR, panel.getHeight() - 30 * RGame.SCALE_FACTOR - actionButton.getHeight() * 0.5f);
		dismissButton.setPosition(panel.getWidth() / 2 - 6 * RGame.SCALE_FACTOR - dismissButton.getWidth(), panel.getHeight() - 30 * RGame.SCALE_FACTOR - dismissButton.getHeight() * 0.5f);

		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);

		actionButton.setVisible(false);
		actionButton.setEnabled(false);

		messageText = EntityHelper.createTextFull(RES.backup_recommendation_msg, 150, font60, panel, 0, new TextOptions(HorizontalAlign.CENTER));
		messageText.setY(201 * RGame.SCALE_FACTOR);
		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, titleText, messageText);

		// Clears the scene-level touch listener, so touches reach only the registered touch areas.
		setOnSceneTouchListener(null);

		rewardFrame = new RewardCarousel("reward_frame_1.png", "reward_frame_2.png", 21 * RGame.SCALE_FACTOR, false, FontManager.getFont("sfont60.fnt"), FontManager.getFont("sfont50.fnt"), 0xFFFFFF, 1f, 0f, this, 2);
		panel.attachChild(rewardFrame);

		// Centres the carousel horizontally in the panel.
		float frameX = (panel.getWidth() - rewardFrame.getWidth()) * 0.5f;
		float frameY = 72 * RGame.SCALE_FACTOR;

		rewardFrame.setPosition(frameX, frameY);
	}

	public BackupRecommendationScene refresh() {
		boolean freeClaim = false; // free claim or watch ads
		Quest2 quest = Quest2.create(0);
		CarSetup maxCar = null;
		BackupGroup backupGroup = GameData.getInstance().getPlayerProfile().getSettingsSaver();
		
		CarSetup backupGotFromMission = null;

		// Scans both backup slots, keeping the highest-level car and the last car whose record
		// time is zero or less.
		for (int i = 0; i < 2; i++) {
			CarSetup car = backupGroup.getBackupAt(i);
			
			if (car != null) {
				if (maxCar == null || maxCar.getLevel() < car.getLevel()) {
					maxCar = car;
					
				}
				
				if (car.getRecordTime() <= 0) {
					backupGotFromMission = car;
				}
			}
		}
		
		// A car with no positive record time wins over a higher-level car that has one; for
		// example, slot 0 at level 5 with record 30 and slot 1 at level 3 with record 0 gives slot
		// 1.
		if (maxCar.getRecordTime() > 0 && backupGotFromMission != null) {
			maxCar = backupGotFromMission;
		}

		// Refreshed before rewardType and getRewardAmount() are read.
		maxCar.refresh();
		// The frame holds two cards; the second slot stays empty, as in a stored bundle's layout.
		quest.addReward(maxCar.rewardType, -1, maxCar.getRewardAmount()).addValue(maxCar.rewardType);
		rewardFrame.getFrame().setTouchEnabled(false);
		rewardFrame.getFrame().setTouchEnabled(true);
		rewardFrame.setVisible(true);
		rewardFrame.setQuest(quest);
		rewardFrame.getItem(0).layoutDescription(" ", false);
		rewardFrame.getItem(1).layoutDescription(" ", false);

		// A positive saver count always means a free claim; otherwise the claim is free only below
		// level 3 with fewer than 10 plays. For example, level 2 with 4 plays is free, and level 3
		// needs an ad.
		if (GameData.getInstance().getPlayerProfile().getSettingsSaver().getCount() > 0) {
			freeClaim = true;
		} else {
			freeClaim = !(GameData.getInstance().getLevel() >= 3 || GameData.getInstance().getPlayerProfile().getProgressSaver().getPlayCount() >= 10);
		}

		if (freeClaim) {
			actionButton.setTextures(EntityHelper.loadRegion("b_okay.png"), EntityHelper.loadRegion("b_okay_hold.png"));
		} else {
			actionButton.setTextures(EntityHelper.loadRegion("b_watch.png"), EntityHelper.loadRegion("b_watch_hold.png"));
		}
		
		// freeClaim is assigned more than once, so the anonymous listener can only capture these
		// final copies.
		final int backupId = maxCar.getId();
		final boolean freeClaim2 = freeClaim;
		actionButton.setListener(new PressableSprite.PressListener() {
			
			@Override
			public void onPressed(PressableSprite button) {
				if (freeClaim2) {
					GameData.getInstance().getPlayerProfile().getSettingsSaver().claim(backupId);
					back();

				} else {
					// With no ad ready nothing is claimed, but the click is still logged below.
					if (AdManager.getInstance().hasReadyAd()) {
						// The callback is set before tryShowAd. When data arrives it claims the
						// car, closes the popup and logs the reward.
						AdManager.adCallback = new Callbacks.Receiver() {
							
							@Override
							public void onData(Object data) {
								GameData.getInstance().getPlayerProfile().getSettingsSaver().claim(backupId);
								back();
								
								EventTracking.logBackupRewarded();
							}
						};

						AdManager.questManager = Quest3.create(0, 1).withTag("backup");
						AdManager.getInstance().tryShowAd(null);
					}

					EventTracking.logWatchAdClicked("backup");
				}
				
			}
		});
		
		EventTracking.logBackupShown();
		return this;
	}

	@Override
	public void back() {
		// Without this guard, back() would run while the buttons are hidden after onResume.
		if (dismissButton.isEnabled()) {
			super.back();

			// Closing the popup always starts the level, whether the car was claimed or dismissed.
			GameScene scene = SceneManager.getSceneByClass(GameScene.class);
			scene.startLevel();
			scene.setLoading(true);
		}
	}
	
	
	@Override
	public FocusManager getFocusManager() {
		FocusManager fm = super.getFocusManager();
		// Sets the action button as the pending focus target for controller navigation.
		fm.setPendingObject(actionButton);
		return fm;
	}
}
