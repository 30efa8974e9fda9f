/*
 * Pause menu over the game scene, with quit and resume buttons on the foreground strip, a mission
 * summary panel and a ready button that exists only when debug flags are enabled. Showing it
 * pauses GameScene and refills the panel from the current mission. back() notifies a multiplayer
 * peer when a send target is set, restores controller mapping 10, unpauses and closes. Quit opens
 * scene 57 as a child. quitGame ends play and shows either the game's result screen or scene 17.
 * The controller focus manager covers quit and resume, with resume set as the pending object.
 */
package com.zensarel.game.zombieage3.scene;

import static com.zensarel.game.fw.activity.RGame.CAMERA_HALF_WIDTH;
import static com.zensarel.game.fw.activity.RGame.CAMERA_WIDTH;
import static com.zensarel.game.fw.activity.RGame.LONG_DEVICE;
import static com.zensarel.game.fw.activity.RGame.SCALE_FACTOR;
import static com.zensarel.game.fw.activity.RGame.vbo;

import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusManagerOwner;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.MappingGroups;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.data.MissionWorld;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.multiplayer.MessageDispatcher;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.multiplayer.message.UiEventMessage;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.call.Callback;
import org.andengine.util.color.Color;
import config.DebugFlags;

public class PauseScene extends PauseBackgroundScene implements SceneEventListener,
		PressableSprite.PressListener, FocusManagerOwner {

	private StateButton quitButton; 
	private StateButton resumeButton;
	/**
	 * Null unless DebugFlags was enabled at construction. notifyShow touches it only under the
	 * same check.
	 */
	private StateButton readyButton;

	private PauseMissionPanel missionPanel;

	public PauseScene() {
		super(14);

		pauseIconSprite.setTextureRegion(TextureCache.getRegion("h_gamepaused.png"));
		// The pause icon is centered inside the background strip.
		MiscUtils.centerShape(pauseIconSprite, backgroundSprite.getWidth(), backgroundSprite.getHeight());

		// For Vietnamese, the icon is raised 3 units.
		if (RGame.getContext().getGameRef().getLanguage() == MultiLanguageManager.Language.VI) {
			pauseIconSprite.setY(pauseIconSprite.getY() - 3 * SCALE_FACTOR);
		}
		
		quitButton = EntityHelper.createImageButtonShort("b_quit2.png", "b_quit2_hold.png",
				foregroundSprite, this, this);
		resumeButton = EntityHelper.createImageButtonShort("b_resume.png", "b_resume_hold.png",
				foregroundSprite, this, this);

		// On LONG_DEVICE each button gets an extra 30 units of margin from its screen edge. Quit
		// is at the left, resume at the right, and both are vertically centered in the foreground
		// strip.
		quitButton.setPosition(25 * SCALE_FACTOR + (LONG_DEVICE ? SCALE_FACTOR * 30 : 0),
				foregroundSprite.getHeight() / 2 - quitButton.getHeight() / 2);
		resumeButton.setPosition(
				CAMERA_WIDTH - resumeButton.getWidth() - 25 * SCALE_FACTOR
						- (LONG_DEVICE ? SCALE_FACTOR * 30 : 0),
				foregroundSprite.getHeight() / 2 - resumeButton.getHeight() / 2);

		missionPanel = new PauseMissionPanel();
		missionPanel.setPosition(CAMERA_HALF_WIDTH - missionPanel.getWidth() / 2, 90 * SCALE_FACTOR);
		attachChild(missionPanel);
		
		if(DebugFlags.isEnabled()) {
			
			// Its listener does nothing. The button starts invisible, disabled and at alpha 0;
			// notifyShow decides its visibility per mission.
			readyButton = EntityHelper.createImageButtonShort("b_ready.png", "b_ready_hold.png", this, this, new PressableSprite.PressListener() {
				
				@Override
				public void onPressed(PressableSprite pPressableSprite) {
					
				}
			});
			readyButton.setPosition(CAMERA_WIDTH - SCALE_FACTOR*24 - readyButton.getWidth(), 57*SCALE_FACTOR);
			
			readyButton.setVisible(false);
			readyButton.setEnabled(false);
			readyButton.setAlpha(0);
		}
		// Called for its side effect of creating and registering the focus manager; the returned
		// value is not kept.
		getFocusManager();
	}

	@Override
	public void notifyShow(boolean withAction, Callback<Void> cb) {
		// GameScene is paused before the panel refresh, and the panel copies its timer text from
		// the GameScene HUD.
		SceneManager.getSceneByClass(GameScene.class).setGamePaused(true);
		missionPanel.updateMission(MissionWorld.getInstance().getCurrentMission());
	
		MissionManager.getInstance().getCurrentHandler();
		Mission mission = MissionWorld.getInstance().getCurrentMission();
		if (DebugFlags.isEnabled()) {
			// these mission types never show the ready button
			if (mission.getType() == 10
					|| mission.getType() == 101
					|| mission.getType() == 100
					|| mission.getType() == 104
					|| mission.getType() == 102) {
				
				readyButton.setVisible(false);
				readyButton.setEnabled(false);
			} else {
				
				readyButton.setVisible(true);
				readyButton.setEnabled(true);
				
			}
		}
		super.notifyShow(withAction, cb);
	}
	
	@Override
	public void onPressed(PressableSprite pPressableSprite) {
		if (pPressableSprite == quitButton) {
			// Quit does not end play here; it shows scene 57 as a child scene over this menu.
			SceneManager.getScene(57).showChildScene(this);
		} else if (pPressableSprite == resumeButton) {
			this.back();
		}
	}

	/**
	 * This calls PauseBackgroundScene's back() directly, skipping this class's back(), so no UI
	 * event is sent and the controller mapping is not restored here.
	 */
	protected void closePauseMenu(boolean isRemoveTouch) {
		SceneManager.getSceneByClass(GameScene.class).setGamePaused(false);
		super.back();
	}

	public void resumeGame() {
		// Because closePauseMenu skips this class's back(), the controller mapping is restored
		// here first.
		ControllerMapManager.getInstance().onSceneShow(10);
		closePauseMenu(true);
	}

	public void quitGame() {
		// This clears the multiplayer target, so a later back() on this scene sends no UI event.
		MultiplayerConstants.sendTarget = 0;
		
		GameData.getInstance().onPlayEnd();
		GameData.getInstance().refreshCounters();
		// When canUseFeature is true, the menu closes and GameScene shows its result via
		// showResult(false); otherwise scene 17 is shown after closing.
		if (GameData.getInstance().canUseFeature()) {
			GameData.getInstance().refreshCounters();
			closePauseMenu(true);
			AdManager.getInstance().canShowAd(false);
			SceneManager.getSceneByClass(GameScene.class).showResult(false);
		} else {
			closePauseMenu(true);
			SceneManager.showSceneById(17);
		}
	}

	/**
	 * Sprite on the objective texture holding the mission name, objective, timer text and an icon.
	 * The constructor texts are placeholders that updateMission replaces.
	 */
	private static class PauseMissionPanel extends Sprite {

		private Text titleText; // "mission"
		private Text objectiveText; // "survice zombies", "race",...
		private Text timerText;

		private RegionSprite missionIcon;

		public PauseMissionPanel() {
			super(0, 0, TextureCache.getRegion("pause_objective.png"), vbo);

			titleText = EntityHelper.createTextOn("mission", 40, FontManager.getFont("font70.fnt"), this);
			titleText.setColor(Color.BLACK);

			missionIcon = new RegionSprite(TextureCache.getRegion("icon_mission_timer.png"), vbo);
			attachChild(missionIcon);

			objectiveText = EntityHelper.createTextOn("survice in the zombie apocalypse", 50,
					FontManager.getFont("font50.fnt"), this);
			objectiveText.setColor(Color.BLACK);

			timerText = EntityHelper.createTextOn("01:45", 50, FontManager.getFont("sfont50.fnt"), this);
		}

		/**
		 * Picks the icon by mission type, then fills and lays out the texts. Types not listed keep
		 * the previous icon; so do collect missions with subType 1 or above 6. For example, type 8
		 * with subType 2 loads "icon_mission_tnt2.png".
		 */
		public void updateMission(Mission mission) {

			final int type = mission.getType();
			final int subType = mission.getSubType();

			switch (type) {
			case 0:
			case 3:
			case 10:
				missionIcon
						.setTextureRegion(TextureCache.getRegion("icon_mission_timer.png"));
				break;
		
			case 8:
				missionIcon.setTextureRegion(TextureCache.getRegion(TextUtils.format("icon_mission_tnt%d.png", subType)));
				break;
			case 6:
			case 101:
				if (subType == 2) {
					missionIcon.setTextureRegion(TextureCache
							.getRegion("icon_mission_collect_2.png"));
				} else if (subType == 3) {
					missionIcon.setTextureRegion(TextureCache
							.getRegion("icon_mission_collect_3.png"));
				} else {
					if (subType == 0) {
						missionIcon.setTextureRegion(TextureCache
								.getRegion("icon_mission_collect.png"));
					} else
					if (subType == 4) {
						missionIcon.setTextureRegion(TextureCache
								.getRegion("icon_mission_collect_4.png"));
					} else
					if (subType == 5) {
						missionIcon.setTextureRegion(TextureCache
								.getRegion("icon_mission_collect_5.png"));
					} else
					if (subType == 6) {
						missionIcon.setTextureRegion(TextureCache
								.getRegion("icon_mission_collect_6.png"));
					}
				}
				break;
			case 1:
			case 2:
			case 100:
			case 104:
				// fall back to the default kill icon when there is none for this sub type
				ITextureRegion region = TextureCache.getRegion("icon_mission_kill_" + subType + ".png");
				if (region == null) {
					region = TextureCache.getRegion("icon_mission_kill_0.png");
				}
				missionIcon.setTextureRegion(region);
				break;

			case 4:
			case 5:
			case 12:
			case 105:
				missionIcon
						.setTextureRegion(TextureCache.getRegion("icon_mission_racing.png"));
				break;

			default:
				break;
			}

			titleText.setText(mission.getName());
			objectiveText.setText(mission.getTitle());
			
			// The timer is a one-time copy of the HUD mission text taken when the menu is shown;
			// it does not tick while paused.
			timerText.setText(SceneManager.getSceneByClass(GameScene.class).getHud().getMissionText().getText());


			// Positions are set after the texts because they depend on text widths. Title and
			// objective are centered on x = 220 units; the timer is right-aligned to 525 with its
			// bottom at 85; the icon is centered on (485, 48).
			titleText
					.setPosition(220 * SCALE_FACTOR - titleText.getWidth() / 2, 10 * SCALE_FACTOR);
			objectiveText.setPosition(220 * SCALE_FACTOR - objectiveText.getWidth() / 2,
					55 * SCALE_FACTOR);
			timerText.setPosition(525 * SCALE_FACTOR - timerText.getWidth(), 85 * SCALE_FACTOR
					- timerText.getHeight());
			missionIcon.setPosition(485 * SCALE_FACTOR - missionIcon.getWidth() * 0.5f, 48
					* SCALE_FACTOR - missionIcon.getHeight() * 0.5f);
		}
	}

	@Override
	public void back() {
		// With a multiplayer target, a message of type 18 carrying UI event 6 is sent before
		// closing.
		if (MultiplayerConstants.sendTarget != 0) {
			UiEventMessage m = (UiEventMessage) MessageDispatcher.getInstance().createMessage(
					(byte) 18);
			m.setEventId(6);
			MessageDispatcher.getInstance().sendMessage(m);
		}

		// Controller mapping 10 is restored and the game unpaused before the scene closes.
		ControllerMapManager.getInstance().onSceneShow(10);
		SceneManager.getSceneByClass(GameScene.class).setGamePaused(false);

		super.back();
	}

	@Override
	public FocusManager getFocusManager() {
		// Each call creates and registers a new FocusManager with one group, quit then resume, and
		// resume set as the pending object.
		FocusManager focusManager = ControllerMapManager.getInstance().register(
				FocusManager.create(this));
		focusManager.addSection(MappingGroups.create())
				.addGroup(MappingList.create().addItem(FocusTarget.createFocus(quitButton))
						.addItem(FocusTarget.createFocus(resumeButton)));
		focusManager.setPendingObject(resumeButton);
		return focusManager;
	}
}
