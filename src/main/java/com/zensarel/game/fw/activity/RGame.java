/*
 * Runs the game activity's startup and lifecycle on AndEngine. It measures the screen, picks
 * quality options and a camera size, and builds the engine. In onSetContentView it installs the
 * render view, asset paths and managers, then publishes itself as the static context.
 * onCreateScene shows a splash scene, reads two tab-separated data assets into GameData,
 * SlotReward and RewardCalc, and hands over to a loading scene while a background batch task runs.
 * The static size fields are filled by onCreateEngineOptions, so other code can rely on them only
 * after that call.
 */
package com.zensarel.game.fw.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.controller.GameControllerView;
import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.fw.ads.AdsLifecycle;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.scene.SplashScene;
import com.zensarel.game.fw.utils.AssetCipher;
import com.zensarel.game.fw.utils.AssetReader;
import com.zensarel.game.fw.utils.Attachable;
import com.zensarel.game.fw.utils.BatchTask;
import com.zensarel.game.fw.utils.DisplayUtils;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.GameOptions;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.Progressable;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.fw.utils.TimedEntityManager;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.MainActivity;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.ResourceNames;
import com.zensarel.game.zombieage3.data.item.ItemTable;
import com.zensarel.game.zombieage3.dataparse.IdTable;
import com.zensarel.game.zombieage3.dataparse.ParseUtils;
import com.zensarel.game.zombieage3.AdConfig;
import com.zensarel.game.zombieage3.scene.LoadingScene;
import com.zensarel.game.zombieage3.shader.GrayscaleShaderProgram;
import com.zensarel.game.zombieage3.slotmachine.SlotReward;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.QuestTracker;

import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.engine.options.resolutionpolicy.IResolutionPolicy;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.shader.ShaderProgramManager;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.IGameInterface;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.call.Callback;

import app.platform.MenuHost;
import app.platform.PlatformListener;
import app.platform.StoreProvider;
import balance.RewardCalc;
import app.math.TextureScale;
import config.DebugFlags;

/**
 * Subclasses supply setConfig, which runs first in onCreate, and onFinishedLoaded, which runs when
 * the loading task reaches onLoadComplete.
 */
@SuppressLint("NewApi")
abstract public class RGame extends BaseGameActivity implements MenuHost,
		StoreProvider, SceneManager.SceneListener {
	/**
	 * Assigned near the end of onSetContentView, so getContext returns null before that point.
	 */
	private static RGame GAME;
	private boolean mHideActionBar;
	protected Camera mCamera;
	protected RelativeLayout mRootLayout;

	/**
	 * Replaced in onSetContentView with 1.33 when the 2x asset folders are used, or about 0.667
	 * for the 1x folders.
	 */
	public static float SCALE_FACTOR = 1.0f;
	public static float CAMERA_RATIO;
	/**
	 * After measureDeviceSize this always holds the longer screen side and DEVICE_HEIGHT the
	 * shorter one, whatever the current rotation.
	 */
	public static int DEVICE_WIDTH;
	public static int DEVICE_HEIGHT;
	public static float DEVICE_RATIO;
	/**
	 * True when the width-to-height ratio is at least 1.778, which covers 16:9 and longer screens.
	 */
	public static boolean LONG_DEVICE;
	public static float CAMERA_WIDTH;
	public static float CAMERA_HEIGHT;
	public static float CAMERA_HALF_HEIGHT;
	public static float CAMERA_HALF_WIDTH;
	/**
	 * Device pixels per camera unit on each axis. For example, a 1920-pixel width over a
	 * 1137.8-unit camera gives about 1.69.
	 */
	public static float ratioX = 1;
	public static float ratioY = 1;
	private GameOptions mGameRef;
	/**
	 * False from onPause until the next onResume, and true in between.
	 */
	public static boolean mActive;
	/**
	 * FIT_HEIGHT, FIT_WIDTH or SKETCH, chosen by onCreateEngineOptions from the device ratio.
	 */
	public static ResourceNames.ScaleMode mScreenScale;
	public static VertexBufferObjectManager vbo;

	protected abstract void setConfig();
	
	protected abstract void onFinishedLoaded();
	
	/**
	 * Renders an array as, for example, {1, 2, 3}, with no separator after the last element.
	 */
	private String formatProtectedArray(XorInt[] in) {
		StringBuilder out = new StringBuilder("{");
		for (int i = 0; i < in.length; i++) {
			out.append(in[i].getValue());
			if (i < in.length - 1)
				out.append(", ");
		}
		out.append("}");
		return out.toString();
	}

	/**
	 * Joins the formatted rows with commas and no outer braces, for example {1, 2}, {3}.
	 */
	private String formatProtectedMatrix(XorInt[][] in) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < in.length; i++) {
			out.append(formatProtectedArray(in[i]));
			if (i < in.length - 1)
				out.append(", ");
		}
		return out.toString();
	}

	public static RGame getContext() {
		return GAME;
	}

	@SuppressLint("NewApi")
	private void measureDeviceSize() {
		// getWidth and getHeight leave out the system bar areas. When mHideActionBar is true (no
		// permanent menu key), getRealSize reports the full panel, so the camera can use the space
		// the hidden bars free.
		Display disp = getWindowManager().getDefaultDisplay();
		float w = disp.getWidth();
		float h = disp.getHeight();
		if (mHideActionBar) {
			Point size = new Point();
			disp.getRealSize(size);
			w = size.x;
			h = size.y;
		}

		// Kindle Fire: subtract 20px from the reported height
		if (Build.MODEL.equals("Kindle Fire")) {
			h = h - 20;
		}

		DEVICE_WIDTH = (int) w;
		DEVICE_HEIGHT = (int) h;

		// Puts the longer side first. For example, a portrait reading of 1080x1920 is stored as
		// 1920x1080.
		if (w > h) {
			DEVICE_WIDTH = (int) w;
			DEVICE_HEIGHT = (int) h;
		} else {
			DEVICE_WIDTH = (int) h;
			DEVICE_HEIGHT = (int) w;
		}

		Logger.info("RGame::getDeviceSize() - ration = ", DEVICE_WIDTH * 1.0f
				/ DEVICE_HEIGHT);
	}

	/**
	 * Each asset's first line is a header; every later row holds a type name in column 1 and a
	 * value in column 2. Row i is stored at values[i-1], so each field below is bound only by its
	 * row position, and inserting or reordering a row shifts every assignment after it.
	 */
	private void loadGameData() {
		// init id list
		IdTable.newInstance().loadIds();
		// read data file
		Array<String> lines = AssetReader.readLines(this, "gamedata.txt"); //$NON-NLS-1$
		try {
			// One slot per data row. Empty rows and unrecognised types leave their slot null, and
			// the casts below let that null through without error.
			Object[] values = new Object[lines.size - 1];
			for (int i = 1; i < lines.size; i++) {
				String line = lines.get(i);
				if (line.length() > 0) {
					String[] datas = line.split("\t");
					if (datas.length > 0) { // split by tab
						String t = datas[1];
						String value = datas[2];

						if (t.equals("ProtectedInteger")) { //$NON-NLS-1$
							XorInt protectedX = new XorInt();
							protectedX.withValue(Integer.parseInt(value));
							values[i - 1] = protectedX;
						} else if (t.equals("Float")) { //$NON-NLS-1$
							values[i - 1] = Float.parseFloat(value);
						} else if (t.equals("String")) { //$NON-NLS-1$
							values[i - 1] = value;
						} else if (t.equals("int[]")) { //$NON-NLS-1$
							values[i - 1] = ParseUtils.parseScaledIntArray(value, 1f);
						}
					}
				}
			}

			// Any exception inside this try stops the remaining assignments, such as a row with
			// too few columns, a bad number or a cast mismatch. Fields assigned before the failure
			// keep their new values, and the rest keep whatever they held.
			GameData.craftStat = (XorInt) values[0];
			GameData.speedStat = (XorInt) values[1];
			GameData.expStat = (XorInt) values[2];
			GameData.goldStat = (XorInt) values[3];
			GameData.rankStat = (XorInt) values[4];
			GameData.cashBonusStat = (XorInt) values[5];
			GameData.luckStat = (XorInt) values[6];
			GameData.gemStat = (XorInt) values[7];
			GameData.skillStat = (XorInt) values[8];
			GameData.bankStat = (XorInt) values[9];
			GameData.staminaStat = (XorInt) values[10];
			GameData.boostStat = (XorInt) values[11];
			GameData.weaponStat = (XorInt) values[12];
			GameData.inventoryStat = (XorInt) values[13];
			GameData.mineStat = (XorInt) values[14];
			GameData.pickupStat = (XorInt) values[15];
			GameData.recoverStat = (XorInt) values[16];
			GameData.thirstStat = (XorInt) values[17];
			GameData.lootStat = (XorInt) values[18];
			GameData.coinBonusStat = (XorInt) values[19];
			GameData.hpBonusStat = (XorInt) values[20];
			GameData.hungerStat = (XorInt) values[21];
			GameData.scoreStat = (XorInt) values[22];
			GameData.levelCapStat = (XorInt) values[23];
			GameData.healthStat = (XorInt) values[24];
			GameData.fireRateStat = (XorInt) values[25];
			GameData.sprintBonusStat = (XorInt) values[26];
			GameData.gravityStat = (XorInt) values[27];
			GameData.reloadStat = (XorInt) values[28];
			GameData.magicStat = (XorInt) values[29];
			GameData.armorStat = (XorInt) values[30];
			GameData.jumpStat = (XorInt) values[31];
			GameData.trapStat = (XorInt) values[32];
			GameData.xpBonusStat = (XorInt) values[33];
			GameData.barStat = (XorInt) values[34];
			GameData.powerStat = (XorInt) values[35];
			GameData.vitalityStat = (XorInt) values[36];
			GameData.critStat = (XorInt) values[37];
			GameData.fuelBonusStat = (XorInt) values[38];
			GameData.dodgeStat = (XorInt) values[39];
			GameData.goldBonusStat = (XorInt) values[40];
			GameData.fuelStat = (XorInt) values[41];
			GameData.xpStat = (XorInt) values[42];
			GameData.rangeStat = (XorInt) values[43];
			GameData.accuracyStat = (XorInt) values[44];
			GameData.carryStat = (XorInt) values[45];
			GameData.agilityStat = (XorInt) values[46];
			GameData.sprintStat = (XorInt) values[47];
			GameData.attackStat = (XorInt) values[48];
			GameData.buildStat = (XorInt) values[49];
			GameData.cooldownHandshake = (Float) values[50];
			GameData.seedStat = (XorInt) values[51];
			GameData.moveSpeed = (Float) values[52];
			GameData.regenStat = (XorInt) values[53];
			GameData.speedBonusStat = (XorInt) values[54];
			GameData.bombStat = (XorInt) values[55];
			GameData.moraleStat = (XorInt) values[56];
			GameData.damageStat = (XorInt) values[57];
			GameData.blockStat = (XorInt) values[58];
			GameData.shieldStat = (XorInt) values[59];
			GameData.bonusStat = (XorInt) values[60];
			GameData.energyStat = (XorInt) values[61];
			GameData.focusStat = (XorInt) values[62];
			GameData.rageStat = (XorInt) values[63];
			GameData.maxLevel = (XorInt) values[64];

			// extra
			GameData.noticeA = (String) values[65];
			GameData.noticeB = (String) values[66];
			GameData.hintB = (String) values[67];
			GameData.hintBDev = (String) values[68];
			GameData.urlA = (String) values[69];
			GameData.urlADev = (String) values[70];
			GameData.urlB = (String) values[71];
			GameData.urlBDev = (String) values[72];
			GameData.keyA = (String) values[73];
			GameData.keyADev = (String) values[74];
			GameData.textC = (String) values[75];
			GameData.textCDev = (String) values[76];
			GameData.textA = (String) values[77];
			GameData.textADev = (String) values[78];

			GameData.labelB = (String) values[79];
			GameData.labelBDev = (String) values[80];
			GameData.textB = (String) values[81];
			GameData.textBDev = (String) values[82];
			GameData.hintA = (String) values[83];
			GameData.hintADev = (String) values[84];
			GameData.titleB = (String) values[85];
			GameData.titleBDev = (String) values[86];
			GameData.titleA = (String) values[87];
			GameData.titleADev = (String) values[88];
			GameData.labelA = (String) values[89];
			GameData.labelADev = (String) values[90];

			// The level table also initialises ItemTable, so item data depends on this load
			// getting this far without an exception.
			GameData.levelTable = (int[]) values[91];
			ItemTable.initialize(GameData.levelTable);

		} catch (Exception e) {
			Logger.info("RGame::loadValue() error"); //$NON-NLS-1$
			e.printStackTrace();
		}

		// Same row layout as gamedata.txt, with three extra types: a single XorInt, a comma list
		// of XorInt, and a matrix of XorInt.
		Array<String> lines3 = AssetReader.readLines(this, "smreward.txt");
		try {
			Object[] values = new Object[lines3.size - 1];
			for (int i = 1; i < lines3.size; i++) {
				String line = lines3.get(i);
				if (line.length() > 0) {
					String[] datas = line.split("\t");
					if (datas.length > 0) {
						String t = datas[1];
						String value = datas[2];
						if (t.equals("ProtectedInteger")) {
							XorInt tmp = new XorInt();
							// In this branch the return value of setValue is what gets stored,
							// whereas the gamedata branch keeps the instance it created.
							values[i - 1] = tmp.setValue(Integer.parseInt(value));
						} else if (t.equals("ProtectedInteger[]")) {
							String[] str = value.split(",");
							int[] indexId = new int[str.length];
							for (int j = 0; j < indexId.length; j++) {
								// Each entry is first looked up as a named id in IdTable, which
								// loadIds filled at the top of this method. An entry with no
								// matching id must be a plain integer, otherwise
								// NumberFormatException aborts the whole reward load.
								Integer idLong = IdTable.getInstance().lookupId(str[j].trim());
								if (idLong == null) {
									indexId[j] = Integer.parseInt(str[j].trim());
								} else {
									indexId[j] = idLong;
								}
							}
							XorInt[] tmp = new XorInt[indexId.length];
							for (int j = 0; j < indexId.length; j++) {
								tmp[j] = new XorInt().setValue(indexId[j]);
							}
							values[i - 1] = tmp;
						} else if (t.equals("ProtectedInteger[][]")) {
							// Rows are split on the literal '|' character. For example, a value
							// containing two bars becomes a three-row matrix whose rows may differ
							// in length.
							String[] strG1 = value.split("\\|");
							int[][] indexId1 = new int[strG1.length][];
							for (int j = 0; j < strG1.length; j++) {
								indexId1[j] = ParseUtils.parseScaledIntArray(strG1[j], 1f);
							}

							XorInt[][] mWeight2 = new XorInt[indexId1.length][];
							for (int j = 0; j < indexId1.length; j++) {
								mWeight2[j] = new XorInt[indexId1[j].length];
								for (int k = 0; k < mWeight2[j].length; k++) {
									int c = indexId1[j][k];
									mWeight2[j][k] = new XorInt().withValue(c);
								}
							}

							values[i - 1] = mWeight2;
						}
					}
				}
			}
			// Indices 0 to 2 are single odds, 3 to 10 are value and weight array pairs, 11 is the
			// tier matrix, and 12 to 16 feed RewardCalc. A failure is only printed, and the fields
			// after it are left unset.
			SlotReward.freeSpinOdds = (XorInt) values[0];
			SlotReward.normalOdds =(XorInt) values[1];
			SlotReward.firstSpinOdds = (XorInt) values[2];

			SlotReward.cashValues = (XorInt[]) values[3];
			SlotReward.cashWeights = (XorInt[]) values[4];

			SlotReward.coinValues = (XorInt[]) values[5];
			SlotReward.coinWeights = (XorInt[]) values[6];

			SlotReward.itemValues = (XorInt[]) values[7];
			SlotReward.itemWeights = (XorInt[]) values[8];

			SlotReward.amountValues = (XorInt[]) values[9];
			SlotReward.amountWeights = (XorInt[]) values[10];

			SlotReward.tierWeights = (XorInt[][]) values[11];

			RewardCalc.coinValues = (XorInt[]) values[12];
			RewardCalc.coinChances = (XorInt[]) values[13];
			RewardCalc.videoValues = (XorInt[]) values[14];
			RewardCalc.videoChances = (XorInt[]) values[15];
			RewardCalc.videoWeights = (XorInt[]) values[16];

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void gotoLink(final String link) {
		// The intent is started from the UI thread. A link that no installed app can handle is
		// logged instead of crashing.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Intent callIntent = new Intent(Intent.ACTION_VIEW);
					callIntent.setData(Uri.parse(link));
					RGame.getContext().startActivity(callIntent);
				} catch (ActivityNotFoundException e) {
					Logger.info("RGame::gotoLink() error"); //$NON-NLS-1$
					e.printStackTrace();
				}
			}
		});
	}

	public String getFacebookLink(String fanPageId) {
		String link = "https://www.facebook.com/" + fanPageId;
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo("com.facebook.katana", 0);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("RGame::getFacebookLink() - error: ", e.getMessage());
		}

		if (info != null && info.applicationInfo.enabled) { // fb link
			link = "fb://page/" + fanPageId;
		}

		return link;
	}

	public void sendEmail(final String email, final String title,
			final String subject) {
		// Builds a mailto intent that carries only the subject extra; the title parameter is not
		// used. The user picks a mail app through a chooser.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SENDTO, Uri.fromParts(
								"mailto", email, null));

				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						subject); // Email Subject Title
				RGame.this.startActivity(Intent.createChooser(emailIntent,
						"Email"));
			}
		});
	}

	/**
	 * The dialog cannot be cancelled. Its only button opens the store page and then finishes this
	 * activity.
	 */
	public void showUpgradeDialog(final String title, final String content,
			final String btn_content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(content).setCancelable(false)
				.setPositiveButton(btn_content, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						gotoLink(getMarketLink());
						finish();
					}
				});
		AlertDialog alert = builder.create();

		alert.show();
	}

	@Override
	public void rateMe() {
		gotoLink(getMarketLink());
	}

	@Override
	public void likeUs() {
		// The page id is read from GameData, so this relies on loadGameData having run.
		gotoLink(getFacebookLink(GameData.getNoticeA()));
	}

	public void likeUsOnWeb() {
		gotoLink("https://www.facebook.com/" + GameData.getNoticeA());
	}

	/**
	 * Sticky immersive mode keeps the bars hidden, and a swipe shows them only briefly. It is
	 * skipped on devices with a permanent menu key, where mHideActionBar is false.
	 */
	@SuppressLint("NewApi")
	protected void hideSystemUI() {
		// Set the IMMERSIVE flag.
		// Set the content to appear under the system bars so that the content
		// doesn't resize when the system bars hide and show.
		if (mHideActionBar) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
							// Hide nav bar
							| View.SYSTEM_UI_FLAG_FULLSCREEN 
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	@SuppressLint("NewApi")
	private void applyWindowFlags() {
		if (mHideActionBar) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle pSavedInstanceState) {
		// setConfig and mHideActionBar must be ready before super.onCreate. AndEngine's base
		// onCreate builds the engine options, and that step calls measureDeviceSize, which reads
		// mHideActionBar.
		setConfig();
		mHideActionBar = !ViewConfiguration.get(this)
				.hasPermanentMenuKey();

		DisplayUtils.initUiMode(this);

		super.onCreate(pSavedInstanceState);

		hideSystemUI();
		
		AdsLifecycle.onCreate(this);
		
		com.zensarel.game.zombieage3.utils.AdManager.init(this);
		
		this.setupPlatform();
		this.setupServices();
	}

	@Override
	public Engine onCreateEngine(EngineOptions pEngineOptions) {
		// Raises the update thread to display priority. TimedEntityManager is created, a custom
		// touch controller is set, and the grayscale shader is loaded before the engine is
		// returned.
		pEngineOptions.setUpdateThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
		TimedEntityManager.create();
		Engine engine = new Engine(pEngineOptions);
		engine.setTouchController(new com.zensarel.game.fw.utils.TouchController());
		ShaderProgramManager shaderProgramManager = engine.getShaderProgramManager();
		shaderProgramManager.loadShaderProgram(GrayscaleShaderProgram
				.getInstance());
		return engine;
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		// Must run first, because the device size feeds DEVICE_RATIO below.
		measureDeviceSize();

		// init cipher
		AssetCipher.init();
		
		// The vibration flag acts as a first-launch marker. While it is false, defaults are picked
		// from screen class, density and memory, and then it is set true so they are picked only
		// once.
		mGameRef = GameOptions.create(this);
		
		boolean isFirstLaunch = false;
		if (!getGameRef().isVibration()) {
			isFirstLaunch = true;
		}

		if (isFirstLaunch) {
			// Example: a normal-size screen at high density with 1024 MiB of memory gets hints and
			// autoSave on. The same screen below high density, or with 512 MiB or less, gets
			// autoSave off.
			int type = getResources().getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK;
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int dpi = metrics.densityDpi;
			if (type == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				mGameRef.setHints(true);
				mGameRef.setAutoSave(true);
			} else if (type == Configuration.SCREENLAYOUT_SIZE_LARGE) {

				mGameRef.setHints(true);

				if (dpi >= DisplayMetrics.DENSITY_HIGH) {
					mGameRef.setAutoSave(true);
				} else {
					mGameRef.setAutoSave(false);
				}

				ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
				actManager.getMemoryInfo(memInfo);
				// totalMem is in bytes, so dividing by 1048576 gives MiB.
				long mem = (memInfo.totalMem / 1048576L);
				if (mem <= 512) {
					mGameRef.setAutoSave(false);
				}
			} else if (type == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				mGameRef.setHints(true);

				if (dpi >= DisplayMetrics.DENSITY_HIGH) {
					mGameRef.setAutoSave(true);
				} else {
					mGameRef.setAutoSave(false);
				}

				ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
				actManager.getMemoryInfo(memInfo);
				long mem = (memInfo.totalMem / 1048576L);
				if (mem <= 512) {
					mGameRef.setAutoSave(false);
				}
			} else if (type == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				// Small screens get hints only from TV density (213 dpi) upward, and they never
				// get autoSave.
				if (dpi >= DisplayMetrics.DENSITY_TV) {
					mGameRef.setHints(true);
				} else {
					mGameRef.setHints(false);
				}

				mGameRef.setAutoSave(false);
			} else {
				mGameRef.setHints(false);
				mGameRef.setAutoSave(false);
			}
			mGameRef.setVibration(true);
		}

		// Runs on every launch and overrides both stored choices for the HD tier.
		if (AdConfig.premiumType == DebugFlags.DeviceTier.HD) {
			mGameRef.setHints(true);
			mGameRef.setAutoSave(true);
		}

		int resPolicy = 0;
		DEVICE_RATIO = getDeviceSizeRatio();
		LONG_DEVICE = DEVICE_RATIO >= 1.778f ? true : false;

		// The base design size is 1056x640, a ratio of 1.65.
		CAMERA_WIDTH = 1056;
		CAMERA_HEIGHT = 640;
		// This block runs once. Between ratios 1.5 and 1.778 one axis is stretched so the camera
		// matches the device ratio; outside that range the ratio is clamped and resPolicy is set
		// to 1. Examples: 1920x1080 (about 1.7778) gives FIT_HEIGHT with width 640*1.7778 =
		// 1137.8. 1280x800 (1.6) gives FIT_WIDTH with height 1056/1.6 = 660. 1024x768 (1.33) gives
		// SKETCH with height 704. 2160x1080 (2.0) gives SKETCH with width 1137.9.
		do {
			if (!(DEVICE_RATIO < 1.5f || DEVICE_RATIO > 1.778f)) {
				if (DEVICE_RATIO >= 1.65f) {
					mScreenScale = ResourceNames.ScaleMode.FIT_HEIGHT;
					CAMERA_WIDTH = CAMERA_HEIGHT * DEVICE_RATIO;
				} else {
					mScreenScale = ResourceNames.ScaleMode.FIT_WIDTH;
					CAMERA_HEIGHT = CAMERA_WIDTH / DEVICE_RATIO;
				}
			} else {
				mScreenScale = ResourceNames.ScaleMode.SKETCH;
				if (DEVICE_RATIO > 1.778f) {
					CAMERA_WIDTH = CAMERA_HEIGHT * 1.778F;
				} else {
					CAMERA_HEIGHT = CAMERA_WIDTH / 1.5F;
				}

				resPolicy = 1;
			}
		} while (false);

		// Without autoSave the camera is halved and keeps its ratio. For example, 1137.8x640
		// becomes 568.9x320.
		if (!mGameRef.isAutoSave()) {
			CAMERA_WIDTH *= 0.5F;
			CAMERA_HEIGHT *= 0.5F;
		}

		CAMERA_RATIO = CAMERA_WIDTH / CAMERA_HEIGHT;
		CAMERA_HALF_HEIGHT = CAMERA_HEIGHT * 0.5F;
		CAMERA_HALF_WIDTH = CAMERA_WIDTH * 0.5F;
		ratioX = DEVICE_WIDTH / CAMERA_WIDTH;
		ratioY = DEVICE_HEIGHT / CAMERA_HEIGHT;

		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		// The camera ratio never drops below 1.5, so this always picks LANDSCAPE_SENSOR.
		ScreenOrientation screenOrientation = CAMERA_WIDTH >= CAMERA_HEIGHT ? ScreenOrientation.LANDSCAPE_SENSOR
				: ScreenOrientation.PORTRAIT_SENSOR;
		// In the in-range case the camera already matches the device ratio, so
		// RatioResolutionPolicy fills the screen. The clamped cases use FillResolutionPolicy,
		// which stretches to the full screen.
		IResolutionPolicy resolutionPolicy = resPolicy != 0 ? new FillResolutionPolicy()
				: new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT);

		EngineOptions engineOptions = new EngineOptions(true, //
				screenOrientation, //
				resolutionPolicy, //
				mCamera);

		engineOptions.getAudioOptions().setNeedsMusic(true).setNeedsSound(true);
		engineOptions.getTouchOptions().setNeedsMultiTouch(true);
		// Allows up to 15 sounds to play at the same time.
		engineOptions.getAudioOptions().getSoundOptions()
				.setMaxSimultaneousStreams(15);

		return engineOptions;
	}

	@Override
	public void onCreateResources(
			OnCreateResourcesCallback pOnCreateResourcesCallback)
			throws Exception {
		// Only publishes the vertex buffer manager for static access, then reports that resources
		// are finished straight away.
		vbo = getVertexBufferObjectManager();
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}

	@Override
	public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback)
			throws Exception {
		SplashScene scene = new SplashScene();
		SceneManager.registerScene(scene);
		pOnCreateSceneCallback.onCreateSceneFinished(scene);

		// The data below is loaded on this callback's thread, after the splash scene has been
		// handed to the engine.
		tStartLoading = System.currentTimeMillis();
		loadGameData();
		MultiLanguageManager.load(this);
		// load data set
		final LoadingScene loadingScene = new LoadingScene();
		SceneManager.registerScene(loadingScene);

		// After 4 seconds the splash scene, registered first at index 0, is removed and the
		// loading scene is shown. The tutorial call casts the context to MainActivity.
		final float interval = 4f;
		scene.finishAfterDelay(interval, new Callback<Void>() {
			@Override
			public void onCallback(Void output) {
				SceneManager.unregisterScene(0);
				SceneManager.showScene(loadingScene);
				
				if (getGameRef().isTutorial()) {
					((MainActivity)getContext()).startTutorial();
				}
			}
		});

		startLoadingTask();
	}

	/**
	 * Time when data loading began in onCreateScene.
	 */
	long tStartLoading;

	@Override
	protected void onDestroy() {
		// The platform listener, if one exists, is disposed before the base class tears down the
		// engine.
		PlatformListener f = getPlatformListener();
		if (f != null) {
			f.dispose();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onGainFocus() {
		SoundManager.resume();
		AdsLifecycle.onFocusGained();
	}

	@Override
	public void onLostFocus() {
		SoundManager.pause();
	}

    @Override
	protected void onPause() {
		super.onPause();
		
		com.zensarel.game.zombieage3.utils.AdManager.preload();
		// mActive stays false from here until the next onResume.
		mActive = false;
	}

    @Override
	protected synchronized void onResume() {
		super.onResume();
		
		com.zensarel.game.zombieage3.utils.AdManager.release();
		mActive = true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        // Ad lifecycle starts after the base onStart and stops before the base onStop.
        AdsLifecycle.onStart(this);
	}

	@Override
	protected void onStop() {
        AdsLifecycle.onStop(this);
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed and routed to onHandleKeyBack. Every other key returns
		// false without calling the base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onHandleKeyBack();
			return true;
		}

		return false;
	} 
	
	@Override
	public void onLoadComplete() {
		onFinishedLoaded();
	}
	
	@Override
	public void onHandleKeyBack() {
		// Back is sent to the deepest child scene. For example, with the main scene, child A and
		// child B open, only B goes back and A stays. With no child scene, the main scene itself
		// goes back.
		Scene currentScene = getEngine().getScene();
		if (currentScene != null) {
			Scene childScene = currentScene.getChildScene();
			if (childScene != null) {
				if (!childScene.hasChildScene()) {
					prepareSceneBack(childScene);
					childScene.back();
				} else {
					while (childScene.hasChildScene()) {
						childScene = childScene.getChildScene();
					}
					
					prepareSceneBack(childScene);
					childScene.back();
				}
			} else {
				prepareSceneBack(currentScene);
				currentScene.back();
			}
		}
	}

	/**
	 * Runs before back(), so the listener learns which scene will show next. Only a BaseScene with
	 * a non-null previous scene reports; any other scene goes back without a call.
	 */
	private void prepareSceneBack(Scene scene) {
		if( scene == null ) {
			return;
		}
		
		if( scene instanceof BaseScene ) {
			BaseScene backScene = (BaseScene) ((BaseScene)scene).getPreviousScene();
			if( backScene != null ) {
				onBackToScene(backScene.getSceneId());
			}
		}
	}

    /**
     * AndEngine's base onCreate calls this after creating the engine, so mGameRef is already set
     * by onCreateEngineOptions. The render view is a GameControllerView centred in mRootLayout.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onSetContentView() {
        final RelativeLayout.LayoutParams rsvLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        rsvLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    
        mRootLayout = new RelativeLayout(this);
        mRenderSurfaceView = new GameControllerView(this);
        mRenderSurfaceView.setLayoutParams(rsvLayoutParams);
        mRootLayout.addView(mRenderSurfaceView);

		mRenderSurfaceView.setRenderer(this.mEngine, this); 
		// Keeps the GL context across pauses, so textures survive an onPause and onResume cycle.
		mRenderSurfaceView.setPreserveEGLContextOnPause(true);

		super.setContentView(mRootLayout, rsvLayoutParams);
        
		// autoSave selects the asset density: the 2x folders with SCALE_FACTOR 1.33, or the 1x
		// folders with about 0.667. These factors differ by 2:1, like the full and halved cameras.
		boolean autoSave = mGameRef.isAutoSave();

		TextureScale.setScale(1f);
		if (autoSave) {
			SCALE_FACTOR = 1.33f;
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/2x/");
			FontFactory.setAssetBasePath("font/2x/");
		}
		else {
			SCALE_FACTOR = 0.6666667f;
			BitmapTextureAtlasTextureRegionFactory
					.setAssetBasePath("gfx/1x/");
			FontFactory.setAssetBasePath("font/1x/");
		}

		SoundFactory.setAssetBasePath("mfx/");
		MusicFactory.setAssetBasePath("mfx/");

		// getContext returns this activity from here on.
		GAME = this;
		
		TextureCache.create();
		FontManager.init(this);
		SoundManager.init(this);
		SceneManager.install(this);
		SceneManager.setListener(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Re-applied on every focus change, whether focus is gained or lost.
		hideSystemUI();
		
		if( !hasFocus ) {
			onLostFocus();
		}
		else {
			// Refreshes the device size fields only. The camera built in onCreateEngineOptions is
			// not recomputed here.
			measureDeviceSize();
			onGainFocus();
		}
	}
	
	/**
	 * Calls QuestTracker.onRankUp, then relaunches the same intent. The transition animation is
	 * suppressed on both the finish and the start.
	 */
	public void restartActivity() {
		QuestTracker.onRankUp();
		Intent intent = getIntent();

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		overridePendingTransition(0, 0);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	@Override
	public String getMarketLink() {
		return AdManager.buildMarketUrl(getPackageName());
	}

	/**
	 * Before measureDeviceSize runs, DEVICE_HEIGHT is zero and this returns NaN.
	 */
	public float getDeviceSizeRatio() {
		return (float) DEVICE_WIDTH / (float) DEVICE_HEIGHT;
	}

	public GameOptions getGameRef() {
		return mGameRef;
	}

	public Camera getCamera() {
		return mCamera;
	}
	
	@Override
	public RelativeLayout getRootLayout() {
		return mRootLayout;
	}

	public RenderSurfaceView getView() {
		return this.mRenderSurfaceView;
	}

	/**
	 * Runs a BatchTask for the registered LoadingScene on the shared thread pool. On detach, its
	 * Attachable resets progress to 0 and calls runLoading. On attach, it sets progress to 100 and
	 * calls onLoadComplete, which leads to onFinishedLoaded.
	 */
	private void startLoadingTask() {
		Attachable attachTask = new Attachable() {
			@Override
			public void attach(Progressable foreground) {
				foreground.setProgress(100f);
				onLoadComplete();
			}

			@Override
			public void detach(Progressable foreground) {
				foreground.setProgress(0);
				RGame.this.runLoading(foreground);
			}
		};

		BatchTask loadingTask = new BatchTask(
				SceneManager.getSceneByClass(LoadingScene.class));
		loadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				attachTask);
	}

	/**
	 * Widens the camera on screens longer than 1.778. For example, ratio 2.0 with useExtTablet
	 * gives width CAMERA_HEIGHT*2.0 (1280 for height 640), capped at 2.1667 times the height;
	 * without it the width is CAMERA_HEIGHT*1.778. Only the width, half width and camera ratio
	 * change. Shorter screens are left as they are.
	 */
	public static void refreshCamera(boolean useExtTablet) {
		RGame game = RGame.getContext();
		float ratio = game.getDeviceSizeRatio();
		if (ratio > 1.778f) {
			Camera camera = game.getCamera();
			float maxRatio = 2.1667f;
			if (useExtTablet)
				CAMERA_WIDTH = CAMERA_HEIGHT * Math.min(ratio, maxRatio);
			else
				CAMERA_WIDTH = CAMERA_HEIGHT * 1.778f;
			CAMERA_HALF_WIDTH = CAMERA_WIDTH * 0.5f;
			CAMERA_RATIO = CAMERA_WIDTH / CAMERA_HEIGHT;
			camera.set(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		}
	}

	@Override
	public void onPopulateScene(Scene scene, IGameInterface.OnPopulateSceneCallback callback) throws Exception {
		callback.onPopulateSceneFinished();
	}

}
