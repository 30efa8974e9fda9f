/*
 * Builds and runs the overlay shown after a mission ends: a result panel of three icon labels, an
 * optional rewarded-video offer and a tap-to-continue prompt. notifyShow slides the background and
 * foreground into place, may open a new-gun or hero-promotion child scene, then fades in the panel
 * and, after introDelay, the prompt. showVideoButton should be called before the foreground slide
 * ends so its one-second introDelay is used; a finished ad calls startCountUp, which animates the
 * coin label and shows the prompt at once. A touch or the gamepad confirm key calls back() only
 * while the prompt is visible, and back() hands control to GameScene.showResult.
 */
package com.zensarel.game.zombieage3.scene;

import android.opengl.GLES20;

import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusManagerOwner;
import com.zensarel.game.controller.mapping.MappingEvent;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.ColoredText;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.DisplayUtils;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.data.MissionWorld;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.gui.IconLabelHud;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.GameEventManager;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager.Language;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import callbacks.Callbacks;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.util.GLState;
import org.andengine.util.call.Callback;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBackOut;
import org.andengine.util.modifier.ease.EaseQuadIn;
import org.andengine.util.modifier.ease.EaseQuadOut;

public class ContinueScene extends PauseBackgroundScene implements
		SceneEventListener, FocusManagerOwner {
	/**
	 * Incremented each time the video offer is shown, raised by addBonus and reset to zero when
	 * the count-up starts.
	 */
	private int bonusCount;
	private ResultPanel resultPanel;
	private Sprite videoFrame;
	private PressableSprite watchButton;
	/**
	 * Extra wait in seconds before the tap-to-continue prompt fades in; showVideoButton sets it to
	 * 1 or 0 and notifyShow clears it once it has been read.
	 */
	private float introDelay;
	private Text gamepadHintText;

	public ContinueScene() {
		super(8 * 2);

		pauseIconSprite.setTextureRegion(TextureCache
				.getRegion("h_missioncompleted.png"));

		MiscUtils.centerShape(pauseIconSprite, backgroundSprite.getWidth(),
				backgroundSprite.getHeight());

		// For the Vietnamese language index the mission-completed icon is moved up by three scaled
		// pixels after centring.
		if (RGame.getContext().getGameRef().getLanguage().getIndex() == Language.VI.getIndex()) {
			pauseIconSprite.setY(pauseIconSprite.getY() - 3 * RGame.SCALE_FACTOR);
		}

		// The gamepad hint is built with a null parent argument and is drawn through the override
		// on tapToContinueText below.
		gamepadHintText = EntityHelper.createTextAutoSizeColored(RES.gamepad_press_x_to_continue,
				FontManager.getFont("font70.fnt"), null, 0);

		tapToContinueText = new ColoredText(0, 0,
				FontManager.getFont("font70.fnt"), RES.msg_tap_to_continue,
				RGame.vbo) {
			// In TV mode the gamepad hint is drawn in place of the tap text, so it follows the tap
			// text's visibility and the draw pass of its parent.
			protected void onManagedDraw(final GLState pGLState,
					final Camera pCamera) {
				if (gamepadHintText != null
						&& DisplayUtils.isTvModeEnabled()) {
					gamepadHintText.onDraw(pGLState, pCamera);
				} else {
					super.onManagedDraw(pGLState, pCamera);
				}
			}
		};
		foregroundSprite.attachChild(tapToContinueText);

		tapToContinueText.setColor(Color.BLACK);
		MiscUtils.centerShape(tapToContinueText, foregroundSprite.getWidth(),
				foregroundSprite.getHeight());

		MiscUtils.centerShape(gamepadHintText, foregroundSprite.getWidth(),
				foregroundSprite.getHeight());

		resultPanel = new ResultPanel();
		attachChild(resultPanel);

		// Centres the panel horizontally and places it 84 scaled pixels from the top of the scene.
		resultPanel.setPosition(RGame.CAMERA_HALF_WIDTH - resultPanel.getWidth() / 2, RGame.SCALE_FACTOR * 84);

		videoFrame = EntityHelper.createSpriteOn("f_video.png", this);

		Text watchText = EntityHelper.createTextAutoSizeColored(RES.watch_video_double_coin,
				FontManager.getFont("font50.fnt"), videoFrame, 0);

		watchButton = EntityHelper.createImageButtonShort("b_watch.png", "b_watch_hold.png", videoFrame,
				ContinueScene.this, new com.zensarel.game.fw.ui.PressableSprite.PressListener() {

				@Override
				public void onPressed(PressableSprite sprite) {
					// Presses are ignored while the button is hidden.
					if (watchButton.isVisible()) {
						if (AdManager.getInstance().hasReadyAd()) {
							// The ad reward is twice the mission's reward value; the callback
							// applies it and counts the coin label up to that amount.
							final Quest3 quest3 = Quest3.create(0,
									GameData.getInstance().getRewardValue() * 2)
									.withTag("win_x3");
							AdManager.adCallback = new Callbacks.Receiver() {

								@Override
								public void onData(Object pData) {
									GameData.getInstance().applyReward(quest3);
									startCountUp(quest3.getAmount());
									EventTracking.onWatchInGameAds();
								}
							};
							AdManager.questManager = quest3;
							AdManager.getInstance().tryShowAd(null);
						}
						// The rewarded-ad request is tracked even when no ad is ready.
						EventTracking.onRequestRewardedAd("win_x3");
					}
				}
			}).setPressedRegion(EntityHelper.loadRegion("i_fanpage_hl.png"));
		EntityHelper.alignCenterX(videoFrame.getWidth() * 0.5f, watchText, watchButton);
		watchText.setY(57 * RGame.SCALE_FACTOR);
		watchButton.setY(videoFrame.getHeight() - watchButton.getHeight() - RGame.SCALE_FACTOR * 15);

		setOnSceneTouchListener(new IOnSceneTouchListener() {

			@Override
			public boolean onSceneTouchEvent(Scene scene, TouchEvent event) {
				// Touches are consumed only on finger-up while the prompt is showing, so taps
				// during the intro animation do nothing.
				if (tapToContinueText.isVisible() && event.isActionUp()) {
					back();

					return true;
				}
				return false;
			}
		});

		// Called for its side effect of registering the confirm-key callback; the returned manager
		// is not kept.
		getFocusManager();
		bonusCount = 0;
	}

	@Override
	public void onShowAnimated(Callback<Void> pOnAnimationFinishedCallback) {
		if (pOnAnimationFinishedCallback != null) {
			pOnAnimationFinishedCallback.onCallback(null);
		}
	}

	@Override
	public void notifyShow(boolean hasUpdate, Callback<Void> callback) {
		super.notifyShow(hasUpdate, callback);

		Camera cam = RGame.getContext().getCamera();
		// Pins the scene's origin to the camera's top-left corner so the overlay covers the view
		// wherever the camera has moved.
		setPosition(cam.getCenterX() - RGame.CAMERA_WIDTH * 0.5f,
				cam.getCenterY() - RGame.CAMERA_HEIGHT * 0.5f);

		resultPanel.refresh();

		// The panel starts invisible and is faded in only after the foreground finishes sliding.
		resultPanel.setAlpha(0);

		backgroundSprite.setY(-backgroundSprite.getHeight());
		backgroundSprite.clearEntityModifiers();
		// Background slides down from just above the screen to y = 0 in 0.1 seconds.
		backgroundSprite.registerEntityModifier(new MoveYModifier(0.1f,
				backgroundSprite.getY(), 0));

		// Foreground starts just below the screen and slides up until its bottom edge meets the
		// bottom of the camera.
		foregroundSprite.setY(RGame.CAMERA_HEIGHT);
		foregroundSprite.clearEntityModifiers();

		tapToContinueText.setVisible(false);
		pauseIconSprite.setVisible(false);

		foregroundSprite.registerEntityModifier(new MoveYModifier(0.1f,
				foregroundSprite.getY(), RGame.CAMERA_HEIGHT
						- foregroundSprite.getHeight(), new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						// At most one unlock scene opens per show: nothing if both the hero and
						// the gun are null or already shown, otherwise a new-gun or a
						// hero-promotion child scene.
						com.zensarel.game.zombieage3.data.Gun zombieGun = GameData.getInstance().getZombieCollection().getLastUnlockedHero();
						Gun hunterGun = GameData.getInstance().getInventory().getLastUnlockedGun();

						if ((zombieGun == null || zombieGun.isPromotionShown())
								&& (hunterGun == null || hunterGun.isNewGunShown())) {

						} else {
							// In this branch at least one item is unshown; if the hero is null or
							// already shown, the gun must be non-null and unshown, and an unshown
							// gun also wins when its required power is lower than the hero's. Each
							// choice marks its item as shown so it is not offered again.
							if (zombieGun == null || zombieGun.isPromotionShown()
									|| (hunterGun != null && !hunterGun.isNewGunShown()
											&& hunterGun.getRequiredPower() < zombieGun
											.getRequiredPower())) {
								hunterGun.setNewGunShown(true);

								SceneManager
										.getSceneByClass(NewGunScene.class)
										.setData(hunterGun).showChildScene(ContinueScene.this, false);
							} else {
								zombieGun.setPromotionShown(true);

								SceneManager
										.getSceneByClass(HeroPromotionScene.class)
										.setHero(zombieGun)
										.showChildScene(ContinueScene.this, false);

							}
						}

					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						// Panel fades in over 0.2 seconds, then waits introDelay (at least 0.01
						// seconds) before fading in the tap-to-continue text over 0.2 seconds.
						resultPanel.registerEntityModifier(new SequenceEntityModifier(
								new IEntityModifier.IEntityModifierListener() {

									@Override
									public void onModifierStarted(
											IModifier<IEntity> pModifier, IEntity pItem) {

									}

									@Override
									public void onModifierFinished(
											IModifier<IEntity> pModifier, IEntity pItem) {

										tapToContinueText.setVisible(true);
										tapToContinueText.setAlpha(0);
										tapToContinueText.clearEntityModifiers();
										tapToContinueText
												.registerEntityModifier(new AlphaModifier(0.2f, 0, 1));
									}
								}, new AlphaModifier(0.2f, 0, 1), new DelayModifier(
										Math.max(introDelay, 0.01f))));

						// introDelay is consumed here, so a later show without showVideoButton
						// uses the minimum delay.
						introDelay = 0;
						pauseIconSprite.setVisible(true);
					}

				}));
	}

	protected void goBack(boolean shouldRaiseEvent) {
		super.back();
	}

	@Override
	public void back() {
		// Closes this scene first, then shows GameScene's result.
		goBack(true);

		// A positive rewardCount means the video offer was shown but not used, so an ad is shown
		// or refreshed before the count is cleared.
		if (AdManager.rewardCount > 0) {
			AdManager.getInstance().showAdOrRefresh(false, false);
			AdManager.rewardCount = 0;
		}

		SceneManager.getSceneByClass(GameScene.class).showResult(true);
	}

	public int getBonusCount() {
		return bonusCount;
	}

	public void addBonus(int count) {
		bonusCount += count;
	}

	/**
	 * Panel that lays out three of its four icon labels in one centred row, plus an optional
	 * best-record line.
	 */
	public static class ResultPanel extends Sprite {
		private IconLabelHud metreLabel;
		private IconLabelHud headLabel;
		private IconLabelHud coinLabel;
		private IconLabelHud cashLabel;

		private Text recordText;

		public ResultPanel() {
			super(0, 0, TextureCache.getRegion("gameover_result.png"), RGame.vbo);

			SizedFont targetFont = FontManager.getFont("font60.fnt");
			final float IC_LABEL_DST = RGame.SCALE_FACTOR * 5;

			RegionSprite earnedDistanceIcon = EntityHelper
					.createPlainSprite("icon_mission_racing.png");
			earnedDistanceIcon.setSize(
					earnedDistanceIcon.getWidth() * 0.7f,
					earnedDistanceIcon.getHeight() * 0.7f);

			// Each label is created with value 0 and a gap of 5 scaled pixels between icon and
			// text.
			metreLabel = IconLabelHud.create(earnedDistanceIcon, targetFont,
					0, IC_LABEL_DST, this);
			headLabel = IconLabelHud.createFromIcon("i_head1.png", targetFont,
					0, IC_LABEL_DST, this);

			coinLabel = IconLabelHud.createFromIcon("i_coin1.png", targetFont,
					0, IC_LABEL_DST, this);

			cashLabel = IconLabelHud.createFromIcon("i_cash1.png", targetFont,
					0, IC_LABEL_DST, this);

			recordText = EntityHelper.createTextColored("", 50,
					FontManager.getFont("font40.fnt"), this, 0xFF0000);

			recordText.setVisible(false);

		}

		private void showResults(final int earnedDistance,
				final long bestRecord, final int earnedCash,
				final int earnedChips, final int killedZombie,
				final boolean needShowBestRecord, final boolean isMetre) {
			// Every label is filled, then hidden; only the three picked for the mission kind are
			// shown again.
			metreLabel.setText(TextUtils.format(RES.metreFormat_2,
					TimeUtils.formatWithCommas(earnedDistance)));

			headLabel.setValue(earnedDistance);
			coinLabel.setValue(earnedCash);
			cashLabel.setValue(earnedChips);

			metreLabel.setVisible(false);
			headLabel.setVisible(false);
			coinLabel.setVisible(false);
			cashLabel.setVisible(false);
			recordText.setVisible(false);

			IconLabelHud label1, label2, label3;

			if (isMetre) {
				// For distance missions the head label shows kills, replacing the distance set
				// above.
				headLabel.setValue(killedZombie);

				label1 = metreLabel;
				label2 = coinLabel;
				label3 = headLabel;
			} else {
				label1 = headLabel;
				label2 = coinLabel;
				label3 = cashLabel;
			}

			label1.setVisible(true);
			label2.setVisible(true);
			label3.setVisible(true);

			final float totalWidth = label1.getWidth() + label2.getWidth()
					+ label3.getWidth();
			// Gap between labels is a third of the free width, clamped to between 0 and 50 scaled
			// pixels. Example with panel width 600, three 100-wide labels and scale 1: free 300
			// gives 100, capped to 50; the row is 400 wide, starts at x 100, and the labels sit at
			// 100, 250 and 400.
			final float space = Math.min(Math.max(0, (getWidth() - totalWidth) / 3),
					50 * RGame.SCALE_FACTOR);

			final float totalIcWidth = label1.getWidth() + label2.getWidth()
					+ label3.getWidth() + 2 * space;
			final float startX = (getWidth() - totalIcWidth) * 0.5f;

			label1.setPosition(startX, getHeight() / 2 - label1.getHeight()
					/ 2);

			label2.setPosition(
					startX + label1.getWidth() + space,
					getHeight() / 2 - label2.getHeight() / 2);

			label3.setPosition(
					startX + label1.getWidth() + space * 2 + label2.getWidth(),
					getHeight() / 2 - label3.getHeight() / 2);

			if (needShowBestRecord) {
				recordText.setVisible(true);
				recordText.clearEntityModifiers();
				recordText.setScale(1);
				recordText.setAlpha(1);

				// A strictly higher value counts as a new record; a tie shows the best-record
				// text.
				boolean isNewRecord = earnedDistance > bestRecord;
				if (isNewRecord) {
					TextUtils.setTextTruncated(recordText, RES.new_record);

					recordText.setScale(2);
					recordText.setAlpha(0);

					recordText.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
					// After one second the text fades in over 0.35 seconds while shrinking from
					// double size with an overshooting ease over 0.5 seconds.
					recordText.registerEntityModifier(new SequenceEntityModifier(
							new DelayModifier(1f), new ParallelEntityModifier(
									new AlphaModifier(0.35f, 0, 1),
									new ScaleModifier(0.5f, 2, 1, EaseBackOut
											.getInstance()))));
				} else {
					TextUtils.setTextFormatted(recordText, isMetre ? RES.best_metre
							: RES.best_record, TimeUtils.formatWithCommas(bestRecord));
				}

				// The record line is placed relative to the first label, 56 scaled pixels right
				// and 5 up.
				recordText.setPosition(label1.getX() + RGame.SCALE_FACTOR * 56,
						label1.getY() - RGame.SCALE_FACTOR * 5);
			}

		}

		public IconLabelHud getCoinLabel() {
			return coinLabel;
		}

		/**
		 * Chooses the numbers for the panel from the current mission type: bike racing shows
		 * distance against the saved best, event missions show the event score against the server
		 * score, and other missions show heads with no record line.
		 */
		public void refresh() {
			final int missionType = MissionWorld.getInstance().getCurrentMission().getType();
			final boolean isEventGame = GameEventManager.isEventType(missionType);

			final GameData gameData = GameData.getInstance();
			int earnedDistance = gameData.getCurrentLevel();
			int killedHeads = gameData.getCoinsSpent();
			int earnedCoin = gameData.getRewardValue();
			int earnedCash = gameData.getLastEarned();
			boolean isMissionWorld = Mission.isBikeRacing(missionType);

			GameEventManager eventMgr = gameData.getQuestManager().getCurrent();

			if (isEventGame) {
				earnedDistance = eventMgr.getCurrentScoreValue();
			} else if (!isMissionWorld) {
				earnedDistance = killedHeads;
			}

			long highestRecord;
			if (isEventGame) {
				highestRecord = eventMgr.getServerScore();
			} else if (isMissionWorld) {
				highestRecord = gameData.getPlayerProfile().getLevelSaver().getBest();
			} else {
				highestRecord = killedHeads;
			}

			boolean needShowBestRecord = isMissionWorld || isEventGame;
			// A negative server score turns off the record line and falls back to the head count
			// for both the shown value and the record.
			if (isEventGame && highestRecord < 0) {
				needShowBestRecord = false;

				highestRecord = earnedDistance = killedHeads;
			}

			showResults(earnedDistance, highestRecord, earnedCoin, earnedCash,
					killedHeads, needShowBestRecord, isMissionWorld);
		}

		@Override
		public void setAlpha(float pAlpha) {
			super.setAlpha(pAlpha);
		}
	}

	/**
	 * Places the video frame centred under the panel, overlapping its bottom by 20 scaled pixels,
	 * and returns this scene so calls can be chained.
	 */
	public ContinueScene showVideoButton(boolean isShow) {
		videoFrame.setVisible(isShow);
		EntityHelper.alignCenterX(resultPanel.getX() + resultPanel.getWidth() * 0.5f,
				videoFrame);
		videoFrame.setY(resultPanel.getY() + resultPanel.getHeight() - RGame.SCALE_FACTOR * 20);

		AdManager.rewardCount = 0;

		if (isShow) {
			// Nonzero rewardCount marks an open offer, which back() and startCountUp clear.
			AdManager.rewardCount = 100;

			videoFrame.clearEntityModifiers();
			videoFrame.setScaleCenter(videoFrame.getWidth() * 0.5f,
					videoFrame.getHeight() * 0.75f);

			// Bounce: the frame rises 10 scaled pixels in 0.25 seconds while squashing to 0.85
			// wide and 1.2 tall, then drops back while stretching to 1.2 by 0.9 and settling to
			// normal size.
			SequenceEntityModifier seq = new SequenceEntityModifier(
					new ParallelEntityModifier(new MoveYModifier(0.25f,
							videoFrame.getY(), videoFrame.getY() - RGame.SCALE_FACTOR * 10,
							EaseQuadOut.getInstance()), new ScaleModifier(
							0.25f, 1, 0.85f, 1, 1.2f, EaseQuadOut
									.getInstance())), new ParallelEntityModifier(
					new MoveYModifier(0.25f, videoFrame.getY() - RGame.SCALE_FACTOR * 10,
							videoFrame.getY(), EaseQuadIn.getInstance()),
					new SequenceEntityModifier(new ScaleModifier(0.3f, 0.85f,
							1.2f, 1.2f, 0.9f, EaseQuadIn.getInstance()),
							new ScaleModifier(0.15f, 1.2f, 1, 0.9f, 1,
									EaseQuadOut.getInstance()))));

			videoFrame.registerEntityModifier(seq);

			SoundManager.playSound(29);
			bonusCount++;

			EventTracking.onOfferInGameAds();
		}
		introDelay = isShow ? 1f : 0;

		return this;
	}

	/**
	 * Returns this scene for chaining; searchReward is the reward amount the coin label counts
	 * toward.
	 */
	public ContinueScene startCountUp(final int searchReward) {
		videoFrame.setVisible(false);
		AdManager.rewardCount = 0;

		final IconLabelHud coinLabel = resultPanel.getCoinLabel();
		// Removing earlier handlers stops two count-ups running on the same label.
		coinLabel.clearUpdateHandlers();

		elapsedTime = 0;
		// Counts the coin label up from half the reward to three halves of it over one second
		coinLabel.registerUpdateHandler(new IUpdateHandler() {

			@Override
			public void reset() {

			}

			@Override
			public void onUpdate(float pSecondsElapsed) {
				float mid = searchReward / 2f;
				elapsedTime += pSecondsElapsed;

				float ratio = 2 * mid / 1;

				// Linear from mid to 3·mid over one second: a reward of 100 gives mid 50, 100 at
				// half a second and 150 once a full second has passed, when the handler removes
				// itself.
				int value = (int) (elapsedTime * ratio + mid);
				if (elapsedTime >= 1) {
					value = (int) (3 * mid);
					coinLabel.clearUpdateHandlers();
				}

				coinLabel.setValue(value);
			}
		});

		videoFrame.setVisible(false);
		// Stops the panel's fade-and-delay sequence so its finish callback cannot fade the prompt
		// in again after it is shown at full alpha below.
		resultPanel.clearEntityModifiers();

		tapToContinueText.setVisible(true);

		tapToContinueText.clearEntityModifiers();
		tapToContinueText.setAlpha(1);
		bonusCount = 0;

		AdManager.refreshAdLevel();

		return this;
	}

	private Text tapToContinueText;
	/**
	 * Seconds since the count-up began, kept in a field so the anonymous update handler can add to
	 * it.
	 */
	private float elapsedTime;

	@Override
	public FocusManager getFocusManager() {
		FocusManager focusManager = ControllerMapManager.getInstance().register(
				FocusManager.create(this));
		// The confirm key has the same effect as a tap: nothing until the prompt is visible.
		focusManager.addKeyCallback(MappingEvent.confirm(), new Callback<Boolean>() {

			@Override
			public void onCallback(Boolean pIsPressed) {
				if (tapToContinueText.isVisible()) {
					back();
				}
			}
		});
		return focusManager;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		// Re-pins the overlay to the camera every frame, then advances children by
		// GameData.deltaTime instead of the engine's elapsed time.
		Camera cam = RGame.getContext().getCamera();
		setPosition(cam.getCenterX() - RGame.CAMERA_WIDTH * 0.5f,
				cam.getCenterY() - RGame.CAMERA_HEIGHT * 0.5f);

		super.onManagedUpdate(GameData.deltaTime);
	}
}
