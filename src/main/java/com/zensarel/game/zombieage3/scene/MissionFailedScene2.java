/*
 * Runs the mission-failed popup: when shown, a background and foreground slide in, then a coin
 * result panel fades in, and last the tap-to-continue prompt appears. Leaving by touch or by the
 * controller's confirm key is blocked until that prompt is visible. An optional watch-video offer,
 * turned on by setWatchVideoVisible, sets the shared AdManager.rewardCount. If an ad is ready when
 * its button is pressed, it registers a callback that applies a doubled reward and counts up the
 * coin label. back() resets that shared counter, calls showAdOrRefresh if the counter is still
 * positive, and opens either the game scene's result view or scene 17, depending on tutorial
 * state. The scene is re-anchored to the camera on every frame.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusManagerOwner;
import com.zensarel.game.controller.mapping.MappingEvent;
import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.ColoredText;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.DisplayUtils;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.gui.IconLabelHud;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.RES;

import callbacks.Callbacks;
import com.zensarel.game.zombieage3.scene.ContinueScene.ResultPanel;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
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
import org.andengine.util.modifier.ease.EaseQuadIn;
import org.andengine.util.modifier.ease.EaseQuadOut;

public class MissionFailedScene2 extends PauseBackgroundScene implements SceneEventListener, FocusManagerOwner {
	/**
	 * Incremented each time the video offer is shown and cleared once a reward animation starts;
	 * also read and added to from outside through the accessors below.
	 */
	private int rewardCount;
	private PressableSprite watchButton;
	private Sprite videoSprite;
	private Text tapToContinueText;
	private Text pressXText;
	private ResultPanel coinPanel;
	/**
	 * Set to 1 while the video offer is shown, and back to 0 when it is hidden or when the intro
	 * slide finishes.
	 */
	private float boostLevel;
	/**
	 * Seconds accumulated by the coin count-up handler; reset by each animateRewardCount call.
	 */
	private float elapsedTime;

	public MissionFailedScene2() {
		super(15);

		pauseIconSprite.setTextureRegion(TextureCache.getRegion("h_missionfailed.png"));
		MiscUtils.centerShape(pauseIconSprite, backgroundSprite.getWidth(), backgroundSprite.getHeight());
		// For Vietnamese the header icon is raised by 3 scaled units.
		if (RGame.getContext().getGameRef().getLanguage().getIndex() == MultiLanguageManager.Language.VI.getIndex()) {
			pauseIconSprite.setY(pauseIconSprite.getY() - RGame.SCALE_FACTOR * 3);
		}
		pressXText = EntityHelper.createTextAutoSizeColored(RES.gamepad_press_x_to_continue,
				FontManager.getFont("font70.fnt"), null, 0);

		// In TV mode this text draws the gamepad "press X" text in its own place, so the
		// visibility and fades of tapToContinueText also govern that text, which is created here
		// with no parent.
		tapToContinueText = new ColoredText(0, 0, FontManager.getFont("font70.fnt"), RES.msg_tap_to_continue, RGame.vbo) {
			@Override
			protected void onManagedDraw(GLState pGLState, Camera pCamera) {
				if (pressXText != null && DisplayUtils.isTvModeEnabled()) {
					pressXText.onDraw(pGLState, pCamera);
				} else {
					super.onManagedDraw(pGLState, pCamera);
				}
			}
		};		
		foregroundSprite.attachChild(tapToContinueText);
		tapToContinueText.setColor(Color.BLACK);
		MiscUtils.centerShape(tapToContinueText, foregroundSprite.getWidth(), foregroundSprite.getHeight());
		// Centered in the same foreground area so it lands exactly where the tap prompt would be.
		MiscUtils.centerShape(pressXText, foregroundSprite.getWidth(), foregroundSprite.getHeight());		

		coinPanel = new ResultPanel();
		attachChild(coinPanel);
		coinPanel.setPosition(RGame.CAMERA_HALF_WIDTH - coinPanel.getWidth() / 2, RGame.SCALE_FACTOR * 84);

		videoSprite = EntityHelper.createSpriteOn("f_video.png", this);
		Text double_coin = EntityHelper.createTextAutoSizeColored(RES.watch_video_double_coin,
				FontManager.getFont("font50.fnt"), videoSprite, 0);
		watchButton = EntityHelper.createImageButtonShort("b_watch.png", "b_watch_hold.png", videoSprite, this, new PressableSprite.PressListener() {
			@Override
			public void onPressed(PressableSprite pButton) {
				// Presses are ignored while the offer is hidden.
				if (watchButton.isVisible()) {
					// Without a ready ad nothing is shown, and only the request below is tracked.
					if (AdManager.getInstance().hasReadyAd()) {
						// The quest amount is twice GameData's reward value; for example, a reward
						// of 50 gives an amount of 100.
						final Quest3 quest = Quest3.create(0, GameData.getInstance().getRewardValue() * 2).withTag("win_x3");						
						// Runs when the ad reports back: it applies the quest and starts the coin
						// count-up from the quest amount.
						AdManager.adCallback = new Callbacks.Receiver() {
							@Override
							public void onData(Object pData) {							
								GameData.getInstance().applyReward(quest);
								animateRewardCount(quest.getAmount());
								EventTracking.onWatchInGameAds();
							}
						};
						// AdManager keeps the quest and the callback in static fields, so the most
						// recent offer to set them is the one that pays out.
						AdManager.questManager = quest;
						AdManager.getInstance().tryShowAd(null);
					}
					
					EventTracking.onRequestRewardedAd("win_x3");
				}
			}
		}).setPressedRegion(EntityHelper.loadRegion("i_fanpage_hl.png"));

		EntityHelper.alignCenterX(videoSprite.getWidth() * 0.5f, double_coin, watchButton);

		double_coin.setY(RGame.SCALE_FACTOR * 57);
		watchButton.setY(videoSprite.getHeight() - watchButton.getHeight() - RGame.SCALE_FACTOR * 15);

		// A touch counts only on release, and only once the prompt is visible, which is after the
		// intro fades finish or after a reward animation has started.
		setOnSceneTouchListener(new IOnSceneTouchListener() {
			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				if (pSceneTouchEvent.isActionUp()) {
					if (tapToContinueText.isVisible()) {
						back();
						return true;
					}
				}
				return false;
			}
		});
		
		getFocusManager();
	}

	@Override
	public void onShowAnimated(Callback<Void> pCallback) {
		// There is no separate show animation; the callback fires at once, and the intro runs from
		// notifyShow instead.
		if (pCallback != null) {
			pCallback.onCallback(null);
		}
	}

	@Override
	public void notifyShow(boolean pAnimated, final Callback<Void> pCallback) {
		super.notifyShow(pAnimated, pCallback);
		Camera camera = RGame.getContext().getCamera();
		// Puts the scene's top-left at the corner of the current camera view, so the popup covers
		// whatever is on screen.
		this.setPosition(camera.getCenterX() - RGame.CAMERA_WIDTH * 0.5f, camera.getCenterY() - RGame.CAMERA_HEIGHT * 0.5F);
		// With no video offer showing, an ad is shown or refreshed straight away.
		if (!videoSprite.isVisible()) {
			AdManager.getInstance().showAdOrRefresh(false, false);
		}
		
		coinPanel.refresh();
		coinPanel.setAlpha(0);
		// Intro chain: the background drops in from above over 0.1s, and the foreground rises from
		// below over 0.1s. When the rise ends, the coin panel fades in over 0.2s, and after that
		// the prompt fades in over 0.2s. The prompt stays hidden until then, so taps and confirm
		// are ignored during the intro.
		backgroundSprite.setY(-backgroundSprite.getHeight());
		backgroundSprite.clearEntityModifiers();
		backgroundSprite.registerEntityModifier(new MoveYModifier(0.1f, backgroundSprite.getY(), 0f));

		foregroundSprite.setY(RGame.CAMERA_HEIGHT);
		foregroundSprite.clearEntityModifiers();
		tapToContinueText.setVisible(false);
		pauseIconSprite.setVisible(false);
		foregroundSprite.registerEntityModifier(new MoveYModifier(0.1f, foregroundSprite.getY(), RGame.CAMERA_HEIGHT - foregroundSprite.getHeight(), new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> modifier, IEntity item) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> modifier, IEntity item) {
				coinPanel.registerEntityModifier(new AlphaModifier(0.2f, 0, 1, new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						tapToContinueText.setVisible(true);
						tapToContinueText.setAlpha(0);
						tapToContinueText.clearEntityModifiers();
						tapToContinueText.registerEntityModifier(new AlphaModifier(0.2f, 0, 1));
					}
				}));
				// The header appears when the foreground rise ends, at the same moment the coin
				// fade starts.
				boostLevel = 0;
				pauseIconSprite.setVisible(true);
			}
		}));
	}

	public int getRewardCount() {
		return this.rewardCount;
	}

	public void addRewardCount(int pCount) {
		this.rewardCount += pCount;
	}

	@Override
	public void back() {
		Logger.info("AdManager::back() AdManager.mInterstitalChanceInMap = ", AdManager.rewardCount);
		// The popup is dismissed through the parent's back() before any ad or scene switch.
		backToBase();
		// A positive count means the offer was shown but no reward was collected:
		// setWatchVideoVisible(true) sets it to 100, and animateRewardCount zeroes it. Declining
		// the video therefore leads to showAdOrRefresh, and the reset stops this from repeating.
		if (AdManager.rewardCount > 0) {
			AdManager.getInstance().showAdOrRefresh(false, false);
			AdManager.rewardCount = 0;
		}
		if (GameData.getInstance().isTutorialDone()) {
			SceneManager.getSceneByClass(GameScene.class).showResult(false);
		} else {
			SceneManager.showSceneById(17);
		}
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public MissionFailedScene2 setWatchVideoVisible(boolean pVisible) {
		videoSprite.setVisible(pVisible);

		// The offer is centered under the coin panel and overlaps its bottom edge by 20 scaled
		// units.
		EntityHelper.alignCenterX(coinPanel.getX() + coinPanel.getWidth() * 0.5f, videoSprite);
		videoSprite.setY(coinPanel.getY() + coinPanel.getHeight() - RGame.SCALE_FACTOR * 20);
		// Zeroing first means that hiding the offer also clears any pending count.
		AdManager.rewardCount = 0;
		if (pVisible) {
			AdManager.rewardCount = 100;

			videoSprite.clearEntityModifiers();
			// Scaling pivots at three-quarters of the height, so the bounce squashes toward the
			// bottom.
			videoSprite.setScaleCenter(videoSprite.getWidth() * 0.5f, videoSprite.getHeight() * 0.75f);
			// Bounce: over 0.25s the offer rises 10 units while x scales to 0.85 and y to 1.2. It
			// then falls back over 0.25s while the scale moves to (1.2, 0.9) over 0.3s and settles
			// to 1 over 0.15s.
			videoSprite.registerEntityModifier(
					new SequenceEntityModifier(
							new ParallelEntityModifier(
									new MoveYModifier(0.25f, videoSprite.getY(), videoSprite.getY() - RGame.SCALE_FACTOR * 10, EaseQuadOut.getInstance()),
									new ScaleModifier(0.25f, 1f, 0.85f, 1f, 1.2f, EaseQuadOut.getInstance())),
							new ParallelEntityModifier(
									new MoveYModifier(0.25f, videoSprite.getY() - RGame.SCALE_FACTOR * 10, videoSprite.getY(), EaseQuadIn.getInstance()),
									new SequenceEntityModifier(
											new ScaleModifier(0.3f, 0.85f, 1.2f, 1.2f, 0.9f, EaseQuadIn.getInstance()),
											new ScaleModifier(0.15f, 1.2f, 1f, 0.9f, 1f, EaseQuadOut.getInstance())))));
			SoundManager.playSound(29);
			rewardCount++;
			EventTracking.onOfferInGameAds();
		}		
		boostLevel = pVisible ? 1 : 0;

		return this;
	}

	public MissionFailedScene2 animateRewardCount(final int pGoldReward) {
		videoSprite.setVisible(false);
		AdManager.rewardCount = 0;
	
		final IconLabelHud lblCoin = coinPanel.getCoinLabel();
		// Earlier handlers are removed so repeated calls never run two counters on the same label.
		lblCoin.clearUpdateHandlers();
		elapsedTime = 0;
		lblCoin.registerUpdateHandler(new IUpdateHandler() {
			@Override
			public void reset() {

			}

			@Override
			public void onUpdate(float pSecondsElapsed) {
				float mMinTargetLable = pGoldReward / 2f;
				elapsedTime += pSecondsElapsed;
				int val;
				val = (int) (pGoldReward + elapsedTime * (2 * mMinTargetLable / 1));
				// After one second the label settles at three halves of pGoldReward (100 gives
				// 150), and the handler removes itself.
				if (elapsedTime >= 1) {
					val = (int) (mMinTargetLable * 3);
					lblCoin.clearUpdateHandlers();
				}
				lblCoin.setValue(val);
			}
		});

		videoSprite.setVisible(false);
		coinPanel.clearEntityModifiers();
		// The prompt is shown at full opacity at once, cancelling any pending fade, so the player
		// can leave immediately.
		tapToContinueText.setVisible(true);
		tapToContinueText.clearEntityModifiers();
		tapToContinueText.setAlpha(1);
		rewardCount = 0;

		AdManager.refreshAdLevel();
		
		return this;
	}

	/**
	 * Lets back() dismiss through PauseBackgroundScene's own back without recursing into this
	 * override.
	 */
	public void backToBase() {
		super.back();
	}
	
	@Override
	public FocusManager getFocusManager() {
		FocusManager focusManger = ControllerMapManager.getInstance().register(FocusManager.create(this));
		// Confirm follows the same visibility gate as the touch listener.
		focusManger.addKeyCallback(MappingEvent.confirm(), new Callback<Boolean>() {
			@Override
			public void onCallback(Boolean value) {
				if (tapToContinueText.isVisible()) {
					back();
				}
			}
		});
		return focusManger;
	}	
	
	@Override
	protected void onManagedUpdate(float pSecondElapsed) {
		Camera camera = RGame.getContext().getCamera();
		this.setPosition(camera.getCenterX() - RGame.CAMERA_WIDTH * 0.5f, camera.getCenterY() - RGame.CAMERA_HEIGHT * 0.5F);
		// Passes GameData.deltaTime instead of the engine's elapsed time, so modifiers and
		// handlers advance on the game's clock.
		super.onManagedUpdate(GameData.deltaTime);
	}

}
