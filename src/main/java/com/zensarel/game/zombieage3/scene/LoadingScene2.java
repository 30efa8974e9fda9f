/*
 * Shows a loading screen with a tip background and a progress bar, and switches to the game scene
 * only after both a timed progress phase and a background loading job have finished. notifyShow
 * sets the bar to a random 5–10% and starts a minimum display time of 3.5–4.5 seconds.
 * setLoadingTask picks the tip art and stores the job, and the next frame update launches that job
 * on a thread pool. setReady makes the bar climb to 100 by the end of the remaining time, after
 * which start() marks this device ready and, in multiplayer, tells the peer. The readyToPlayGame
 * and asyncJobFinished flags form a handshake, so whichever side finishes second performs the
 * scene switch.
 */
package com.zensarel.game.zombieage3.scene;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.widget.Toast;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.SliderBar;
import com.zensarel.game.fw.utils.AssetCipher;
import com.zensarel.game.fw.utils.Attachable;
import com.zensarel.game.fw.utils.BatchTask;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.Progressable;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.data.Bike;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.MissionWorld;
import com.zensarel.game.zombieage3.datasaver.LoadingTipGroup;
import com.zensarel.game.zombieage3.multiplayer.MessageDispatcher;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.multiplayer.message.UiEventMessage;
import com.zensarel.game.zombieage3.utils.AssetTextureSource;
import com.zensarel.game.zombieage3.utils.ItemLimit;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager.Language;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.ResultHandler;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.bitmap.BitmapTextureFormat;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.util.GLState;
import org.andengine.util.call.Callback;
import org.andengine.util.modifier.IModifier;

/**
 * The scene is its own Progressable: the bar logic and the job both report through setProgress, so
 * getProgress returns whatever value was written last.
 */
@SuppressLint("NewApi")
public class LoadingScene2 extends BaseScene implements SceneIds, Progressable {

	/**
	 * Multiplayer readiness flags, reset in notifyShow. start() sets the one for this device's own
	 * role, and onHandlerStart sets the one for the opposite role.
	 */
	public boolean clientReady;
	public boolean serverReady;

	/**
	 * intendTimeIsOut turns true when the minimum display time runs out or when start() runs;
	 * realProgressFinished turns true in setReady. onHandlerStart needs both before it can finish.
	 */
	private boolean intendTimeIsOut;
	private boolean realProgressFinished;

	/**
	 * Seconds left of the minimum display time; start() sets it to -1, which stops the countdown
	 * in onManagedUpdate.
	 */
	private float intendTime;
	private float percentage;
	/**
	 * Percent per second added to the bar each frame; it is nonzero only between setReady and
	 * start().
	 */
	private float percentAdd;
	/**
	 * Starts above the 0.05 s threshold, so the first update refreshes the label at once.
	 */
	private float updateTimer = 1f;

	/**
	 * readyToPlayGame means the progress side finished first and is waiting for the job;
	 * asyncJobFinished means the job finished first and is waiting for the progress side.
	 */
	private boolean readyToPlayGame;
	private boolean asyncJobFinished;
	private ResultHandler loadingTask;
	/**
	 * Makes onManagedUpdate launch the job only once per setLoadingTask call.
	 */
	private boolean asyncTaskStarted;

	private String backgroundName;
	private BitmapTextureAtlas textureAtlas;
	private RegionSprite backgroundSprite;
	private SliderBar progressBar;
	private Text percentageText;
	private Array<Sprite> decorSprites;
	/**
	 * Percent last written to the label. Setting it to -1 forces a refresh, because the bar is
	 * only ever set to values of at least 1 here.
	 */
	private float displayedPercent;

	public LoadingScene2() {
		super(26);

		// When isAutoSave() is true the atlas is 1024 square instead of 512, and setLoadingTask
		// uses the same flag to scale decor positions by 1.0 instead of 0.5.
		final boolean bigTex = RGame.getContext().getGameRef().isAutoSave();

		final int textureW = bigTex ? 1024 : 512;
		final int textureH = bigTex ? 1024 : 512;

		textureAtlas = new BitmapTextureAtlas(RGame.getContext()
				.getTextureManager(), textureW, textureH,
				BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		textureAtlas.load();

		// The background starts with a 1x1 placeholder region from the empty atlas; setLoadingTask
		// replaces it with the tip image.
		backgroundSprite = new RegionSprite(0, 0, RGame.CAMERA_WIDTH, RGame.CAMERA_HEIGHT,
				TextureRegionFactory.extractFromTexture(textureAtlas, 0, 0, 1,
						1), RGame.vbo) {
			@Override
			protected void onManagedDraw(GLState pGLState, Camera pCamera) {
				// Decorations are drawn after super, so they appear over the background. The
				// push/pop pair keeps applyTranslation's offset from affecting entities drawn
				// later.
				super.onManagedDraw(pGLState, pCamera);

				// decorations are drawn in the background's local space
				if (decorSprites != null && decorSprites.size > 0) {
					pGLState.pushModelViewGLMatrix();
					applyTranslation(pGLState);

					Sprite sprite;
					for (int i = 0; i < decorSprites.size; i++) {
						sprite = decorSprites.get(i);
						if (sprite != null) {
							sprite.onDraw(pGLState, pCamera);
						}
					}

					pGLState.popModelViewGLMatrix();
				}
			}
		};
		attachChild(backgroundSprite);

		RGame activity = RGame.getContext();
		// trPlus fills two slots of newFromRegionsFull; trRunner, loaded from the bar background
		// image, is added behind the bar.
		ITextureRegion trError = TextureCache.getAssetRegion(activity,
				"game/loading_progressbar_border.png", true);
		ITextureRegion trPlus = TextureCache.getAssetRegion(activity,
				"game/loading_progressbar_runner.png", true);
		ITextureRegion trRunner = TextureCache.getAssetRegion(activity,
				"game/loading_progressbar_bg.png", true);

		progressBar = SliderBar.newFromRegionsFull(trError, trPlus, trPlus,
				FontManager.getFont("sfont60.fnt"), 0xFFFFFF, this)
				.addBehindRegion(trRunner, 0, 0);
		progressBar.setX((RGame.CAMERA_WIDTH - progressBar.getWidth()) * 0.5f);
		// Centers the bar 27 scaled units above the bottom edge; setLoadingTask later moves it
		// below the tip image.
		progressBar
				.setY(RGame.CAMERA_HEIGHT - RGame.SCALE_FACTOR * 27.0f
						- progressBar.getHeight() * 0.5f);
		progressBar.setOrigin(0f, 0f);
		progressBar.setPercents(0, 0f);

		// This text holds the tip description set in setLoadingTask; the percent itself is shown
		// in the bar's label.
		percentageText = EntityHelper.createTextOn("", 40,
				FontManager.getFont("font80.fnt"), this);
		percentageText.setX((RGame.CAMERA_WIDTH - percentageText.getWidth()) * 0.5f);
		percentageText.setY(RGame.SCALE_FACTOR * 27.0f - percentageText.getHeight() * 0.5f);

		// Starts the bar at its 1% floor; setProgress snaps values up to 1 instead of animating
		// them.
		float curPercnet = 1;
		displayedPercent = curPercnet;
		setProgress(curPercnet);
		updateProgressDisplay(curPercnet);

		decorSprites = new Array<Sprite>();
	}

	/**
	 * If the job has already finished, this switches scenes now; otherwise it sets readyToPlayGame
	 * so the job's attach callback does the switch.
	 */
	private void onLoadFinished() {
		Logger.info("LoadingScene::onLoadFinished() asyncJobFinished",
				asyncJobFinished);

		readyToPlayGame = false;
		if (asyncJobFinished) {
			switchToGameScene();
		} else {
			readyToPlayGame = true;
		}
	}

	/**
	 * Ends the timed phase. Clearing intendTime and percentAdd stops the countdown and the bar
	 * climb, and a displayedPercent of -1 forces a label refresh.
	 */
	private void start() {
		intendTime = -1;
		intendTimeIsOut = true;
		percentAdd = 0;
		displayedPercent = -1;

		// 1 = server, -1 = client, 0 = single player
		int sendTarget = MultiplayerConstants.sendTarget;
		// Each side sets only its own flag and sends a UI event message; the peer's flag arrives
		// later through onHandlerStart.
		if (sendTarget == 1) {
			serverReady = true;

			Logger.info("LoadingScene::start() Server is ready! send to confirmt to client!!!!!");

			final UiEventMessage msg = (UiEventMessage) MessageDispatcher
					.getInstance().createMessage((byte) 18);

			msg.setEventId(2);
			MessageDispatcher.getInstance().sendMessage(msg);
		} else if (sendTarget == -1) {
			clientReady = true;

			Logger.info("LoadingScene::start() Client is ready! send to confirmt to server!!!!!");

			final UiEventMessage msg = (UiEventMessage) MessageDispatcher
					.getInstance().createMessage((byte) 18);

			msg.setEventId(2);
			MessageDispatcher.getInstance().sendMessage(msg);
		}

		// In multiplayer this only proceeds if onHandlerStart has already set the peer's flag;
		// otherwise onHandlerStart finishes when that flag arrives.
		if (MultiplayerConstants.sendTarget == 0
				|| (serverReady && clientReady)) {
			Logger.info("LoadingScene::start() GO!!!!!!!!!!!!!!!!!!!!!!");

			onLoadFinished();
		}
	}

	/**
	 * Nothing runs until setLoadingTask has stored a handler. The handler is captured in a local,
	 * so a later setLoadingTask call does not change the running job.
	 */
	private void startAsyncTask() {
		if (loadingTask == null) {
			return;
		}

		final ResultHandler handler = loadingTask;

		// The BatchTask is created and executed from the UI thread, with this scene passed to it
		// as the Progressable.
		RGame.getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final BatchTask batchTask = new BatchTask(LoadingScene2.this);
				batchTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						new Attachable[] { new Attachable() {
							@Override
							public void attach(Progressable pProgressable) {
								// Runs the handler's callback, then takes the job's side of the
								// handshake: it switches now if the progress side is done, and
								// otherwise sets asyncJobFinished for onLoadFinished.
								if (handler != null
										&& handler.getCallback() != null) {
									handler.getCallback().onCallback(
											pProgressable);
								}

								Logger.info(
										"LoadingScene:: asyncTaskComplete readyToPlayGame",
										readyToPlayGame);
								asyncJobFinished = false;
								if (readyToPlayGame) {
									switchToGameScene();
								} else {
									asyncJobFinished = true;
								}
							}

							@Override
							public void detach(Progressable pProgressable) {
								// The game scene starts the mission itself only when no backup or
								// bike-hire popup will be shown first. Those popups are handled in
								// switchToGameScene.
								if (handler != null) {
									// Checks the same two static flags in the same order as
									// switchToGameScene, so starting the level and choosing a
									// popup cannot both happen.
									handler.handle(pProgressable);

									GameScene gameScene = SceneManager
											.getSceneByClass(GameScene.class);
									if (gameScene != null) {
										boolean callStartMission = true;

										if (BackupRecommendationScene.backupEnabled) {
											callStartMission = false;
										} else if (HireBikeScene.bikeHired) {
											callStartMission = false;
										}

										if (callStartMission) {
											gameScene.startLevel();
										}
									}
								}
							}
						} });
			}
		});

	}

	/**
	 * Does nothing, overriding the base back behaviour while loading.
	 */
	@Override
	public void back() {
	}

	/**
	 * Forces the bar to 100, then waits a random 1–2 seconds before showing the game scene.
	 * clearEntityModifiers drops any earlier pending delay, so only one switch fires.
	 */
	private void switchToGameScene() {
		Logger.info("LoadingScene::switchToGameScene() readyToPlayGame",
				readyToPlayGame, "asyncJobFinished", asyncJobFinished);

		setProgress(100);

		clearEntityModifiers();
		float rndTime = MathUtils.random(1f, 2f);
		registerEntityModifier(new DelayModifier(rndTime,
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {

					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						GameScene gameScene = SceneManager
								.getSceneByClass(GameScene.class);
						if (gameScene != null) {
							MissionWorld.getInstance().getCurrentMission();

							// The backup popup takes priority over bike hire; with neither flag
							// set, the game scene is marked as loading and shown directly.
							if (BackupRecommendationScene.backupEnabled) {
								SceneManager.showScene(gameScene);
								SceneManager.getSceneByClass(
										BackupRecommendationScene.class)
										.refresh().showChildScene(gameScene);
							} else if (HireBikeScene.bikeHired) {

								SceneManager.showScene(gameScene);

								// pickUpgradeTarget may return null, and a null result forces the
								// booster offer below.
								final Bike bike = GameData.getInstance()
										.getItemCollection().pickUpgradeTarget();

								boolean recommendBooster = false;
								if (bike != null) {
									// With a bike to rent, the booster offer is picked about 41% of
									// the time (random(100) is inclusive, so 0..40 out of 0..100).
									// Without one, the booster offer is always shown.
									recommendBooster = MathUtils.random(100) <= 40;
								} else {
									recommendBooster = true;
								}

								if (recommendBooster) {
									SceneManager
											.getSceneByClass(
													BoosterRecommendationScene.class)
											.useBooster()
											.showChildScene(gameScene);
								} else {
									SceneManager
											.getSceneByClass(
													HireBikeScene.class)
											.setData(bike)
											.showChildScene(gameScene);
								}

							} else {

								gameScene.setLoading(true);
								SceneManager.showScene(gameScene);
							}
						}
					}

				}));
	}

	/**
	 * Formats the integer part of percent into the bar label, so 57.9 shows as 57. The x offset is
	 * 0 for TH, -4 scaled units for VI, -3.5 for RU and -2.5 for all other languages.
	 */
	private void updateProgressDisplay(float percent) {
		MultiLanguageManager.Language lang = RGame.getContext().getGameRef()
				.getLanguage();

		float adjustX = 0;
		if (lang.getIndex() == MultiLanguageManager.Language.TH.getIndex()) {
			adjustX = 0;
		} else if (lang.getIndex() == MultiLanguageManager.Language.VI
				.getIndex()) {
			adjustX = -4.0f * RGame.SCALE_FACTOR;
		} else if (lang.getIndex() == MultiLanguageManager.Language.RU
				.getIndex()) {
			adjustX = -3.5f * RGame.SCALE_FACTOR;
		} else {
			adjustX = -2.5f * RGame.SCALE_FACTOR;
		}

		progressBar.setLabelWithOffset(TextUtils.format(RES.percentage_display1,
				(int)percent), adjustX);
	}

	/**
	 * Resets the multiplayer flags and starts a new minimum display time. The bar is snapped
	 * straight to a random 5–10 percent, and percentage is set to match, so setReady computes its
	 * rate from there.
	 */
	@Override
	public void notifyShow(boolean showAnim, Callback<Void> callback) {
		clientReady = false;
		serverReady = false;

		percentAdd = 0;
		displayedPercent = 1;

		setProgress(displayedPercent);
		updateProgressDisplay(displayedPercent);
		float curPercnet = MathUtils.random(5, 10);
		percentage = curPercnet;
		progressBar.setPercents(curPercnet, 0);
		updateProgressDisplay(curPercnet);

		clearUpdateHandlers();

		{
			intendTimeIsOut = false;
			realProgressFinished = false;

			intendTime = MathUtils.random(3.5f, 4.5f);
		}

		super.notifyShow(showAnim, callback);
	}

	/**
	 * Called when real loading is done. If the minimum time has run out, it finishes at once;
	 * otherwise it spreads the rest of the bar over the remaining time. For example, progress 40
	 * with 2 s left gives 30 percent per second, which reaches 100 as the time runs out.
	 */
	public void setReady(boolean showAnim) {
		Logger.info("LoadingScene::setReady() mIntendTimeIsOut",
				intendTimeIsOut, "mIntendLoadingTime", intendTime,
				"getPercentage()", getProgress());

		realProgressFinished = true;
		percentAdd = 0;

		if (intendTimeIsOut) {
			start();
		} else if (intendTime > 0) {

			if (getProgress() < 100) {
				percentAdd = (100 - getProgress()) / intendTime;
			} else {
				// At or above 100, a rate of 100 makes the next update cross 100 and call start().
				percentAdd = 100;
			}

			Logger.info("LoadingScene::setReady() currentPercentage",
					getProgress(), "mPercentAdd", percentAdd);
		}
	}

	/**
	 * Resets the handshake and the one-shot launch, then picks a tip from the mission type, the
	 * max score and the level. The job itself starts on the next onManagedUpdate.
	 */
	public void setLoadingTask(ResultHandler handlers) {
		RGame.refreshCamera(true);
		readyToPlayGame = false;
		asyncJobFinished = false;
		asyncTaskStarted = false;

		int type = MissionWorld.getInstance().getCurrentMission().getType();

		int wave = MissionWorld.getInstance().getMaxScore();
		int built = GameData.getInstance().getLevel();
		Language currLanguage = RGame.getContext().getGameRef().getLanguage();

		LoadingTipGroup saver = GameData.getInstance().getStatSaver();

		ItemLimit tip = saver.pickTip(type, wave, built);
		LoadingTipGroup.TipPositions positions = saver.findPositions(tip, currLanguage);
		if (tip != null) {
			String name = tip.getName();

			// The atlas is rebuilt only when the tip image name changes, compared without case;
			// the same tip keeps its loaded texture and decor.
			if (backgroundName == null
					|| !backgroundName.equalsIgnoreCase(name)) {
				backgroundName = name;

				textureAtlas.clearTextureAtlasSources();

				// A non-null positions result selects the English background, with decor sprites
				// drawn over it at those positions.
				boolean rtl = positions != null;

				TextureRegion texture;
				// If loading the localized image throws, the English image of the same name is
				// tried instead; an exception from that second attempt is not caught here.
				try {
				Language lang = rtl ? Language.EN : currLanguage;

				String path = TextUtils.format("%sgame/loading/%s_%s.png",
						BitmapTextureAtlasTextureRegionFactory.getAssetBasePath(), lang
								.getCode(), name);
				texture = BitmapTextureAtlasTextureRegionFactory.createFromSource(
						textureAtlas,
						AssetTextureSource.fromAsset(AssetCipher
								.getInstance(), path), 0, 0);
				} catch (Exception e) {
					Language lang = Language.EN;
					String path = TextUtils.format("%sgame/loading/%s_%s.png",
							BitmapTextureAtlasTextureRegionFactory.getAssetBasePath(), lang
							.getCode(), name);
					texture = BitmapTextureAtlasTextureRegionFactory.createFromSource(
							textureAtlas,
							AssetTextureSource.fromAsset(AssetCipher
									.getInstance(), path), 0, 0);

				}

				backgroundSprite.setTextureRegion(texture);
				// Centers the background on screen, using the size of the new region.
				backgroundSprite.setPosition(RGame.CAMERA_HALF_WIDTH
						- backgroundSprite.getWidth() * 0.5f,
						(RGame.CAMERA_HEIGHT - backgroundSprite.getHeight()) * 0.5f);

				decorSprites.clear();
				if (rtl) {
					PointF[] decorPositions = positions
							.getPositions();

					if (decorPositions != null) {
						ITextureRegion decor;
						final float SCALE = RGame.getContext().getGameRef()
								.isAutoSave() ? 1.0f : 0.5f;

						// Decor image i is named after the tip with the suffix _i and placed at
						// position i, scaled to match the atlas size. A null region is skipped and
						// leaves no gap in the list.
						for (int i = 0; i < decorPositions.length; i++) {
							decor = EntityHelper.loadRegion(
									TextUtils.format("%s_%d.png", name, i));

							if (decor != null) {
								PointF pos = decorPositions[i];
								final Sprite decorSprite = new Sprite(pos.x
										* SCALE, pos.y * SCALE, decor, RGame.vbo);
								decorSprites.add(decorSprite);
							}
						}
					}
				}

			}

			// The layout below runs for every non-null tip, even when the background was reused.
			TextUtils.setTextTruncated(percentageText, tip.getDescription());
			percentageText.setX((RGame.CAMERA_WIDTH - percentageText.getWidth()) * 0.5f);

			// Centers the bar in the gap between the background's bottom and the screen bottom,
			// plus 1.5 scaled units. For example, a 720-high screen with the background ending at
			// 640 puts the bar's center at 680. The tip text is centered in the gap above the
			// background.
			progressBar.setY((RGame.CAMERA_HEIGHT + (backgroundSprite.getY() + backgroundSprite.getHeight())) * 0.5f - progressBar.getHeight() * 0.5f + 1.5f * RGame.SCALE_FACTOR);
			percentageText.setY(backgroundSprite.getY() * 0.5f - percentageText.getHeight() * 0.5f);
		}

		// Stored even when no tip was found, so the job still runs.
		loadingTask = handlers;
	}

	/**
	 * Sets the flag for the role opposite to this device's sendTarget. Once the minimum time and
	 * real loading are both done, it finishes if both flags are set; otherwise it shows an error
	 * toast and goes to scene 17.
	 */
	public void onHandlerStart() {
		displayedPercent = -1;

		Logger.info(
				"LoadingScene::startForHandler() - mIntendTimeIsOut = ",
				intendTimeIsOut, " -- mRealProgressIsFinished = ",
				realProgressFinished, " -- ReadyClient = ", clientReady,
				" -- ReadyServer = ", serverReady);

		// ===== SERVER <-> CLIENT =====
		int sendTarget = MultiplayerConstants.sendTarget;
		if (sendTarget == 1) {
			clientReady = true;
			Logger.info(
					"LoadingScene::startForHandler() Client is ready as well GO!!!!!");
		} else if (sendTarget == -1) {
			serverReady = true;
			Logger.info(
					"LoadingScene::startForHandler() Server is ready as well. GO!!!!!");
		}

		if (intendTimeIsOut && realProgressFinished) {
			if (clientReady && serverReady) {
				setProgress(100);
				onLoadFinished();
			} else {
				RGame.getContext().toastOnUIThread(
						"Opps! Can't start the game!",
						Toast.LENGTH_LONG);
				SceneManager.showSceneById(17);
			}
		}
	}

	/**
	 * pAnimated is ignored, because setProgress decides the animation itself.
	 */
	@Override
	public void setProgressAnimated(float pProgress, boolean pAnimated) {
		setProgress(pProgress);
	}

	/**
	 * Stores the raw value in percentage, then clamps the bar to 1..100: values above 1 animate
	 * through resolveValue, and values at or below 1 snap to 1. For example, 150 stores 150 and
	 * animates the bar to 100, while 0.5 snaps the bar to 1.
	 */
	@Override
	public void setProgress(float progress) {
		Logger.info("LoadingScene::setPercentage() percentage", progress);
		percentage = progress;

		if (progress > 100) {
			progress = 100;
		}

		boolean anim;
		if (progress > 1) {
			anim = true;
		} else {
			progress = 1;
			anim = false;
		}

		if (anim) {
			progressBar.resolveValue(progress, 0, false);
		} else {
			progressBar.setPercents(progress, 0f);
		}
	}

	@Override
	public float getProgress() {
		return percentage;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		// Keeps the scene on the camera's top-left corner every frame, since the camera can move.
		Camera camera = RGame.getContext().getCamera();
		final float cameraX = camera.getCenterX() - RGame.CAMERA_WIDTH * 0.5f;
		final float cameraY = camera.getCenterY() - RGame.CAMERA_HEIGHT * 0.5f;

		setPosition(cameraX, cameraY);

		progressBar.setX((RGame.CAMERA_WIDTH - progressBar.getWidth()) * 0.5f);

		// If the time runs out before setReady is called, setReady later calls start() directly
		// instead of animating the bar.
		if (intendTime > 0) {
			intendTime -= pSecondsElapsed;

			if (intendTime <= 0) {
				intendTimeIsOut = true;
			}
		}

		// Reaching 100 calls start(), which zeroes percentAdd, so this fires only once.
		if (percentAdd > 0) {
			setProgress(getProgress() + percentAdd * pSecondsElapsed);

			if (getProgress() >= 100) {
				start();
			}
		}

		updateTimer += pSecondsElapsed;

		// The label is rebuilt at most about every 0.05 s, and only when the bar's percent has
		// changed, so it follows the bar's animation.
		if (updateTimer > 0.05f) {
			updateTimer = 0f;

			if (progressBar != null) {
				float percent = progressBar.getPercent();
				if (displayedPercent != percent) {
					displayedPercent = percent;

					updateProgressDisplay(displayedPercent);
				}
			}
		}

		// Launches the job on the first update after setLoadingTask.
		if (!asyncTaskStarted) {
			asyncTaskStarted = true;
			startAsyncTask();
		}

		super.onManagedUpdate(pSecondsElapsed);
	}
}
