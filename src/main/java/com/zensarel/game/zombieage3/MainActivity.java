/*
 * Acts as the activity side of the scene flow. setupPlatform and setupServices run first.
 * runLoading then runs off the UI thread while the loading scene shows its progress, and
 * onFinishedLoaded follows on the UI thread. Loading builds textures, then sprites, then game data
 * and static tables, then the scene objects, each from what the earlier steps made, so their order
 * matters. onFinishedLoaded starts billing, the server-time sync and the sign-in hook, registers
 * the mission loading task, and shows the map. The loaded flag gates onResume work that needs game
 * data.
 */
package com.zensarel.game.zombieage3;

import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.fw.activity.GSActivity;
import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.fw.utils.AssetReader;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.Progressable;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SpriteCache;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.actor.BackupHero;
import com.zensarel.game.zombieage3.actor.CharacterActor;
import com.zensarel.game.zombieage3.actor.GunnerActor;
import com.zensarel.game.zombieage3.actor.Survivor;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.MissionWorld;
import com.zensarel.game.zombieage3.data.Zombie;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.iap.BillingConnector;
import com.zensarel.game.zombieage3.multiplayer.MessageDispatcher;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerManager;
import com.zensarel.game.zombieage3.gui.AnimatedCounter;
import com.zensarel.game.zombieage3.pool.AchievementPopupPool;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.TutorialPointer;
import com.zensarel.game.zombieage3.slotmachine.ReelScroller;
import com.zensarel.game.zombieage3.sprite.Obstacle;
import com.zensarel.game.zombieage3.scene.AbortMissionScene;
import com.zensarel.game.zombieage3.scene.AchievementScene;
import com.zensarel.game.zombieage3.scene.BackupRecommendationScene;
import com.zensarel.game.zombieage3.scene.BankPromotionScene;
import com.zensarel.game.zombieage3.scene.BikePromotionScene;
import com.zensarel.game.zombieage3.scene.BoosterRecommendationScene;
import com.zensarel.game.zombieage3.scene.BoosterVideoScene;
import com.zensarel.game.zombieage3.scene.BuyBoostScene;
import com.zensarel.game.zombieage3.scene.CardRecordScene;
import com.zensarel.game.zombieage3.scene.CardSlotScene;
import com.zensarel.game.zombieage3.scene.ComboCardScene;
import com.zensarel.game.zombieage3.scene.ConfirmScene;
import com.zensarel.game.zombieage3.scene.ContinueOrRestoreScene;
import com.zensarel.game.zombieage3.scene.ContinueScene;
import com.zensarel.game.zombieage3.scene.CreditsScene;
import com.zensarel.game.zombieage3.scene.DailyFreeRewardScene;
import com.zensarel.game.zombieage3.scene.DailyLoginScene;
import com.zensarel.game.zombieage3.scene.EquipBoostScene;
import com.zensarel.game.zombieage3.scene.EquipGunPopup;
import com.zensarel.game.zombieage3.scene.ExitConfirmDialog;
import com.zensarel.game.zombieage3.scene.FirstPurchaseScene;
import com.zensarel.game.zombieage3.scene.FreeCashOfferScene;
import com.zensarel.game.zombieage3.scene.FreeCashRewardScene;
import com.zensarel.game.zombieage3.scene.GameDirector;
import com.zensarel.game.zombieage3.scene.GameScene;
import com.zensarel.game.zombieage3.scene.GiftBoxDialog;
import com.zensarel.game.zombieage3.scene.GiftCodeScene;
import com.zensarel.game.zombieage3.scene.GoalScene;
import com.zensarel.game.zombieage3.scene.GraphicModeScene;
import com.zensarel.game.zombieage3.scene.GunPromotionScene;
import com.zensarel.game.zombieage3.scene.GunSkinScene;
import com.zensarel.game.zombieage3.scene.HelpScene;
import com.zensarel.game.zombieage3.scene.HeroDetailScene;
import com.zensarel.game.zombieage3.scene.HeroPromotionScene;
import com.zensarel.game.zombieage3.scene.HeroPromotionScene2;
import com.zensarel.game.zombieage3.scene.HeroTrainScene;
import com.zensarel.game.zombieage3.scene.HireBikeScene;
import com.zensarel.game.zombieage3.scene.InsufficientFundsPopup;
import com.zensarel.game.zombieage3.scene.LanguageScene;
import com.zensarel.game.zombieage3.scene.LayoutGamepadScene;
import com.zensarel.game.zombieage3.scene.LeaderboardPopup;
import com.zensarel.game.zombieage3.scene.LevelSelectScene;
import com.zensarel.game.zombieage3.scene.LoadingScene2;
import com.zensarel.game.zombieage3.scene.LuckySlotRewardScene;
import com.zensarel.game.zombieage3.scene.LuckySlotScene;
import com.zensarel.game.zombieage3.scene.MapScene;
import com.zensarel.game.zombieage3.scene.MaxRankScene;
import com.zensarel.game.zombieage3.scene.MissionDetailScene;
import com.zensarel.game.zombieage3.scene.MissionFailedScene2;
import com.zensarel.game.zombieage3.scene.MultiplayerMenuScene;
import com.zensarel.game.zombieage3.scene.NetworkDialog;
import com.zensarel.game.zombieage3.scene.NetworkWaitScene;
import com.zensarel.game.zombieage3.scene.NewGunScene;
import com.zensarel.game.zombieage3.scene.NewVersionScene;
import com.zensarel.game.zombieage3.scene.NoEnergyScene;
import com.zensarel.game.zombieage3.scene.OfflineScene;
import com.zensarel.game.zombieage3.scene.OptionsScene;
import com.zensarel.game.zombieage3.scene.OutOfCashScene;
import com.zensarel.game.zombieage3.scene.PauseScene;
import com.zensarel.game.zombieage3.scene.ProfileScene;
import com.zensarel.game.zombieage3.scene.PromotionBankPopup;
import com.zensarel.game.zombieage3.scene.QuestRewardScene;
import com.zensarel.game.zombieage3.scene.QuestScene;
import com.zensarel.game.zombieage3.scene.RateUsScene;
import com.zensarel.game.zombieage3.scene.ResetCooldownScene;
import com.zensarel.game.zombieage3.scene.ReviveScene;
import com.zensarel.game.zombieage3.scene.SaveScene;
import com.zensarel.game.zombieage3.scene.ShopBoostsScene;
import com.zensarel.game.zombieage3.scene.SkinSelectScene;
import com.zensarel.game.zombieage3.scene.SkipQuestScene;
import com.zensarel.game.zombieage3.scene.SubscriptionClaimScene;
import com.zensarel.game.zombieage3.scene.TeamScene;
import com.zensarel.game.zombieage3.scene.WeaponUpgradePopup;
import com.zensarel.game.zombieage3.scene.WeaponUpgradeScene;
import com.zensarel.game.zombieage3.utils.CloudSaveManager;
import com.zensarel.game.zombieage3.utils.FriendManager;
import com.zensarel.game.zombieage3.utils.GameEventManager;
import com.zensarel.game.zombieage3.utils.LeaderboardLoader;
import com.zensarel.game.zombieage3.utils.PromotionPopUpManager;
import com.zensarel.game.zombieage3.utils.ResultHandler;
import com.zensarel.game.zombieage3.utils.ServerPackSync;
import com.zensarel.game.zombieage3.utils.ServerTimeTask;
import com.zensarel.game.zombieage3.utils.TaskRegistry;
import com.zensarel.game.zombieage3.utils.WeatherManager;


import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.util.call.Callback;
import org.json.JSONArray;
import org.json.JSONObject;

import app.platform.PlatformListener;

/**
 * The game's activity: starts the platform services, loads the textures, sprites and game data
 * behind the loading scene, builds every scene, and then shows the map.
 */
public class MainActivity extends GSActivity {
	/**
	 * Channel names for SpriteCache.loadWithArgs; their order matches the five part arrays passed
	 * after them in loadSprite.
	 */
	private static final String[] SPRITE_CHANNELS = { "BODY", "FOOT", "HAND_LEFT", "HAND_RIGHT", "ALL" };
	/**
	 * Set on the UI thread in onFinishedLoaded. Until then onResume skips the reward dialog, since
	 * the player profile it reads is built only during loading.
	 */
	private boolean loaded;

	@Override
	protected void setConfig() {
		// Only logs; no configuration is changed here.
		Logger.info("MainActivity::setConfig()");
	}

	@Override
	public void setupPlatform() {
		CloudSaveManager.init(this);
		// The dispatcher is initialised after the multiplayer instance is created, keeping the
		// order in which the two are built.
		MultiplayerManager.createInstance();
		MessageDispatcher.init();
	}

	@Override
	public void setupServices() {
		AdManager.init(this);
		// initSdks goes through getInstance, so it must follow AdManager.init.
		AdManager.getInstance().initSdks(true);
		ControllerMapManager.init();
	}

	/** Back from a free-stuff link (store or fan page): the row it opened pays if its task is done. */
	@Override
	protected synchronized void onResume() {
		super.onResume();
		// onResume also runs on the first start, before loading finishes; the flag keeps that call
		// away from GameData.
		if (loaded) {
			GameData.getInstance().getPlayerProfile().getCardSaver().showRewardDialog();
		}
	}

	@Override
	public PlatformListener getPlatformListener() {
		// The billing connector singleton is read on every call rather than stored.
		return BillingConnector.getInstance();
	}

	@Override
	public PlatformListener getListener() {
		// Both listener getters return the same billing connector, so platform events reach
		// billing whichever getter is asked.
		return getPlatformListener();
	}

	/**
	 * Runs off the UI thread: the texture packs, the sprite files, the game data and then every
	 * scene, each step moving the loading bar on.
	 */
	@Override
	public void runLoading(Progressable progress) {
		// basePath always ends in a slash. The substring below drops it for AssetManager.list,
		// while loadPack receives it whole, appends the xml name and reads the page images from
		// that folder.
		String basePath = BitmapTextureAtlasTextureRegionFactory.getAssetBasePath() + "game/";
		try {
			String[] files = getAssets().list(basePath.substring(0, basePath.length() - 1));
			for (String file : files) {
				// Only xml files directly in the folder become packs, each under its own file
				// name. getRegion searches them in this listing order.
				if (file.endsWith(".xml") && file.indexOf('/') < 0) {
					TextureCache.loadPack(file, this, basePath, file);
				}
			}
			// The texture packs take the bar to 30 percent.
			progress.setProgress(30);

			// The sprite cache must exist before the first loadSprite call.
			SpriteCache.createInstance();
			// Sprites come from the fixed folder gfx/game, and only its json files are read.
			for (String file : getAssets().list("gfx/game")) {
				if (file.endsWith(".json")) {
					loadSprite("gfx/game/" + file);
				}
			}
		} catch (Exception e) {
			// One failing listing or sprite file ends the texture and sprite steps early, but the
			// catch lets the progress and the game data steps below still run.
			Logger.error("MainActivity::runLoading()", e);
		}
		progress.setProgress(50);

		// Zombie data and the event table are loaded before GameData.init, and the GameData
		// statics are reset right before the new instance is built.
		Zombie.loadAll();
		GameEventManager.loadEventTable();
		GameData.resetStatics();
		GameData.init(this);
		// The saved event is loaded: an event reply from the server may now be parsed.
		GameData.getInstance().getQuestManager().endAll();
		WeatherManager.init();
		FriendManager.init();
		LeaderboardLoader.init(this);
		PromotionPopUpManager.create();
		AchievementPopupPool.create();
		// getHUD makes the camera's HUD if none exists yet, so the tutorial pointer always
		// receives one.
		TutorialPointer.create(SceneManager.getHUD());
		// All of these static setups run before registerScenes, so they are in place when the
		// scene constructors run.
		CharacterActor.initScaleConstants();
		GunnerActor.initScaleConstants();
		Survivor.initScaleConstants();
		BackupHero.initStatics();
		ZombieSpawnHandler.updateSpawnOffsets();
		Obstacle.initLanes();
		ObstaclePool.initBoxes();
		ReelScroller.initScale();
		AnimatedCounter.initStatics();
		progress.setProgress(70);

		// Scene objects are built here, off the UI thread. No scene is shown until
		// onFinishedLoaded.
		registerScenes();
		progress.setProgress(95);
	}

	/**
	 * Loads a sprite file with its animation channels: BODY (or ALL, for the map) drives every
	 * part; the hero's FOOT and hands take their animations without parts of their own.
	 */
	private void loadSprite(String path) throws Exception {
		// The sprite file is a JSON object whose "bitmap" array lists the part names. A file
		// without that array throws JSONException, which runLoading catches and logs, ending the
		// sprite loop.
		JSONArray parts = new JSONObject(AssetReader.readText(this, path)).getJSONArray("bitmap");
		String[] all = new String[parts.length()];
		for (int i = 0; i < all.length; i++) {
			all[i] = parts.getString(i);
		}
		// The channel arrays match by position: BODY and ALL get every part, while FOOT and the
		// two hands get an empty list.
		String[] none = new String[0];
		SpriteCache.loadWithArgs(this, path, SPRITE_CHANNELS, all, none, none, none, all);
	}

	private void registerScenes() {
		// Registration order is also lookup order for getScene and getSceneByClass, so GameScene
		// is the first match for its id and class.
		SceneManager.registerScene(new GameScene());
		// The selected mission's handler is current from the start: reward cards price items with it.
		MissionManager.getInstance().startMission(MissionWorld.getInstance().getCurrentMission());
		SceneManager.registerScene(new MapScene());
		SceneManager.registerScene(new LoadingScene2());
		SceneManager.registerScene(new PauseScene());
		SceneManager.registerScene(new AbortMissionScene());
		SceneManager.registerScene(new MissionFailedScene2());
		SceneManager.registerScene(new ContinueScene());
		SceneManager.registerScene(new ContinueOrRestoreScene());
		SceneManager.registerScene(new SaveScene());
		SceneManager.registerScene(new ReviveScene());
		SceneManager.registerScene(new MissionDetailScene());
		SceneManager.registerScene(new ResetCooldownScene());
		SceneManager.registerScene(new TeamScene());
		SceneManager.registerScene(new LevelSelectScene());
		SceneManager.registerScene(new HelpScene());
		SceneManager.registerScene(new ShopBoostsScene());
		SceneManager.registerScene(new EquipBoostScene());
		SceneManager.registerScene(new BuyBoostScene());
		// ProfileScene is the only scene here built with the activity passed in.
		SceneManager.registerScene(new ProfileScene(this));
		SceneManager.registerScene(new GoalScene());
		SceneManager.registerScene(new QuestScene());
		SceneManager.registerScene(new SkipQuestScene());
		SceneManager.registerScene(new QuestRewardScene());
		SceneManager.registerScene(new MaxRankScene());
		SceneManager.registerScene(new AchievementScene());
		SceneManager.registerScene(new GameDirector());
		SceneManager.registerScene(new LeaderboardPopup());
		SceneManager.registerScene(new LuckySlotScene());
		SceneManager.registerScene(new LuckySlotRewardScene());
		SceneManager.registerScene(new OptionsScene());
		SceneManager.registerScene(new CreditsScene());
		SceneManager.registerScene(new LayoutGamepadScene());
		SceneManager.registerScene(new LanguageScene());
		SceneManager.registerScene(new GraphicModeScene());
		SceneManager.registerScene(new CardRecordScene());
		SceneManager.registerScene(new ComboCardScene());
		SceneManager.registerScene(new CardSlotScene());
		SceneManager.registerScene(new GiftCodeScene());
		SceneManager.registerScene(new MultiplayerMenuScene());
		SceneManager.registerScene(new InsufficientFundsPopup());
		SceneManager.registerScene(new FirstPurchaseScene());
		SceneManager.registerScene(new NetworkWaitScene());
		SceneManager.registerScene(new RateUsScene());
		SceneManager.registerScene(new FreeCashRewardScene());
		SceneManager.registerScene(new FreeCashOfferScene());
		SceneManager.registerScene(new HeroTrainScene());
		SceneManager.registerScene(new HeroDetailScene());
		SceneManager.registerScene(new WeaponUpgradePopup());
		SceneManager.registerScene(new WeaponUpgradeScene());
		SceneManager.registerScene(new EquipGunPopup());
		SceneManager.registerScene(new OutOfCashScene());
		SceneManager.registerScene(new HeroPromotionScene());
		SceneManager.registerScene(new HeroPromotionScene2());
		SceneManager.registerScene(new GunPromotionScene());
		SceneManager.registerScene(new BankPromotionScene());
		SceneManager.registerScene(new PromotionBankPopup());
		SceneManager.registerScene(new BikePromotionScene());
		SceneManager.registerScene(new ConfirmScene());
		SceneManager.registerScene(new NewGunScene());
		SceneManager.registerScene(new GiftBoxDialog());
		SceneManager.registerScene(new NetworkDialog());
		SceneManager.registerScene(new NoEnergyScene());
		SceneManager.registerScene(new NewVersionScene());
		SceneManager.registerScene(new OfflineScene());
		SceneManager.registerScene(new DailyLoginScene());
		SceneManager.registerScene(new DailyFreeRewardScene());
		SceneManager.registerScene(new HireBikeScene());
		SceneManager.registerScene(new SubscriptionClaimScene());
		SceneManager.registerScene(new BoosterRecommendationScene());
		SceneManager.registerScene(new BoosterVideoScene());
		SceneManager.registerScene(new BackupRecommendationScene());
		SceneManager.registerScene(new SkinSelectScene());
		SceneManager.registerScene(new GunSkinScene());
		// The exit dialog is registered last; every scene exists by the time runLoading reports 95
		// percent.
		SceneManager.registerScene(new ExitConfirmDialog());
	}

	/**
	 * Back on the UI thread once loading is done: billing, the server time and then the event and
	 * the pack sales (both need it), the account check after sign-in, the loading task for a
	 * mission (task 9), and then the map.
	 */
	@Override
	protected void onFinishedLoaded() {
		// Set first: from here on, onResume shows the card saver's reward dialog on every return
		// to the app.
		loaded = true;
		// Billing starts only here, after GameData and the scenes exist.
		BillingConnector.init(this);
		// The account id comes from the save slot built during loading. The callback receives the
		// fetched server time.
		ServerTimeTask.fetchServerTime(GameData.getInstance().getSaveSlot().getAccountId(), new Callback<Long>() {
			@Override
			public void onCallback(Long time) {
				// Only a positive time resets the quests and refreshes the pack sales; 0 or less
				// leaves them as they are. A null time would throw on unboxing.
				if (time > 0) {
					GameData.getInstance().getQuestManager().resetAll();
					// The pack sync state is reset before the fetch, in that order on each
					// positive time.
					ServerPackSync.resetPackSync();
					ServerPackSync.fetchPackRewards();
				}
			}
		});
		setSignInListener(new SignInListener() {
			@Override
			public void onSignedIn() {
				// Runs on each successful sign-in; a failed sign-in does nothing.
				GameData.getInstance().getSaveSlot().checkAccountInfo();
			}

			@Override
			public void onSignInFailed() {
			}
		});
		// The handler looks up GameScene by class each time the task runs and passes the task's
		// Progressable straight to loadResources.
		TaskRegistry.create().register(TaskRegistry.TYPE_NINE, new ResultHandler() {
			@Override
			public void handle(Progressable data) {
				SceneManager.getSceneByClass(GameScene.class).loadResources(data);
			}
		});
		// The map is its own result code: header scenes opened from it (options, rank, bank) go back to it.
		SceneManager.showScene(SceneManager.getSceneByClass(MapScene.class).setResultCode(17));
	}

	/** Called on the first launch, when the loading scene shows; the map leads the tutorial. */
	public void startTutorial() {
		Logger.info("MainActivity::startTutorial()");
	}

	/** MenuHost and StoreProvider members that nothing in the game calls. */
	@Override
	public void setScreen(Progressable progressable) {
	}

	@Override
	public void hideView() {
	}

	@Override
	public void reload() {
	}

	@Override
	public void onSceneSwitch(int sceneId) {
		// Only logs. SceneManager calls it after the new scene is set on the engine and before the
		// scene's notifyShow.
		Logger.info("MainActivity::onSceneSwitch()", sceneId);
	}

	@Override
	public void onBackToScene(int sceneId) {
		// Only logs the id of the scene returned to.
		Logger.info("MainActivity::onBackToScene()", sceneId);
	}
}
