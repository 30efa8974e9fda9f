/*
 * Holds the single game-wide data root. init builds it, attaches twelve save groups with ids 0 to
 * 11 to its DataGroup base, loads them from the GAME_DATA preferences store and settles the
 * tutorial state. Static fields carry server-configured values: dev and production string pairs,
 * XorInt tuning rows and level thresholds, plus the server clock delta that setServerTime derives.
 * During a mission, reset clears the per-run counters; onZombieKilled, tick and addBonusCoins
 * build up kills, a kill streak and a coin pool; onSessionResult or applyMissionReward turns these
 * into cash and coin rewards. Currency changes forward new totals to CountListeners and raise a
 * ToggleState flag when a returned total differs from the expected one.
 */
package com.zensarel.game.zombieage3.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.utils.Prefs;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.MainActivity;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.datasaver.CloudSaveGroup;
import com.zensarel.game.zombieage3.datasaver.LoadingTipGroup;
import com.zensarel.game.zombieage3.datasaver.LogInfoGroup;
import com.zensarel.game.zombieage3.datasaver.PlayerInfoData;
import com.zensarel.game.zombieage3.datasaver.SaveFlags;
import com.zensarel.game.zombieage3.datasaver.UserInfoData;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.quest.Quest2;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.scene.BackupRecommendationScene;
import com.zensarel.game.zombieage3.scene.InsufficientFundsPopup;
import com.zensarel.game.zombieage3.scene.OutOfCashScene;
import com.zensarel.game.zombieage3.utils.CloudSaveManager;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.ToggleState;

import com.zensarel.game.zombieage3.utils.PromotionPopUpManager;
import com.zensarel.game.zombieage3.utils.GameEventManager;
import com.zensarel.game.zombieage3.utils.QuestManager;
import com.zensarel.game.zombieage3.utils.QuestTracker;

import java.util.Calendar;
import java.util.Date;

import org.andengine.entity.scene.Scene;
import org.andengine.util.call.Callback;
import config.DebugFlags;

/**
 * Central game data store.
 *
 * <p>The class keeps references to the persisted sub-models, such as the gun
 * collection, inventory, player profile and related save groups. It also
 * manages listeners, round progress, reward calculation and server time.
 */
public class GameData extends DataGroup {
	public static final int STATE_NONE = -1;
	public static final int STATE_IDLE = 0;
	public static final int STATE_ZERO_DUMMY = 1;
	public static final int STATE_DONE = 2;

	/**
	 * Ratio of the vertical semi-axis to the horizontal one, used by getPointOnEllipse.
	 */
	public static final float HALF_VALUE = 0.5f;

	/**
	 * Durations in whole seconds; each is its interval times 60 or 3600, e.g. SECONDS_DAY = 24 *
	 * 3600.
	 */
	public static final int SECONDS_DAY = 86400;
	public static final int SECONDS_HALF_DAY = 43200;
	public static final int SECONDS_6_HOURS = 21600;
	public static final int SECONDS_3_HOURS = 10800;
	public static final int SECONDS_HOUR = 3600;
	public static final int SECONDS_45_MIN = 2700;
	public static final int SECONDS_HALF_HOUR = 30 * 60;
	public static final int SECONDS_QUARTER_HOUR = 15 * 60;
	public static final int SECONDS_10_MIN = 10 * 60;
	public static final int SECONDS_5_MIN = 5 * 60;
	public static final int SECONDS_MINUTE = 60;
	public static final int SECONDS_2_MIN = 120;
	public static final int SECONDS_3_MIN = 180;
	public static final int SECONDS_4_MIN = 240;
	public static final int SECONDS_6_MIN = 360;
	public static final int SECONDS_QUARTER_MIN = 15;

	// Save group ids
	private static final int GROUP_GUN_COLLECTION = 0;
	/**
	 * setUp passes these same ids as literals to each group's constructor, from GunCollection at 0
	 * to QuestManager at 11, so a change here has to be made there as well.
	 */
	private static final int GROUP_WEAPON_BAG = 1;
	private static final int GROUP_QUICK_SLOTS = 2;
	private static final int GROUP_PLAYER_PROFILE = 3;
	private static final int GROUP_CLOUD_SAVE = 4;
	private static final int GROUP_MISSION_WORLD = 5;
	private static final int GROUP_QUEST_API = 6;
	private static final int GROUP_LOADING_TIPS = 7;
	private static final int GROUP_USER_INFO = 8;
	private static final int GROUP_BIKES = 9;
	private static final int GROUP_LOG_INFO = 10;
	private static final int GROUP_QUESTS = 11;

	/**
	 * Single per-mission observer set by setListener. onStageChanged receives the kill-streak
	 * counter, onRoundChanged the mission kill count, onScoreChanged and onXpChanged the coin pool
	 * of addBonusCoins, and onGoldChanged whatever notifyProgress is given.
	 */
	public static interface GameDataListener {
		void onXpChanged(int value);

		void onGoldChanged(int value);

		void onScoreChanged(int value);

		void onRoundChanged(int value);

		/**
		 * isNewLevel is false only when reset calls it; kills, a streak timeout and restartRound
		 * pass true.
		 */
		void onStageChanged(int stage, boolean isNewLevel);

		void onTurnChanged(int turn);
	}

	/**
	 * Registered through addListener. The payloads differ from the method names: onCoinsChanged
	 * receives the kill total, onCashChanged the coin total and onHeadsChanged the cash total, as
	 * addPlayerStat, addCoinsInternal and addBonusPoints pass them.
	 */
	public static interface CountListener {
		void onCoinsChanged(int coins);

		void onCashChanged(int cash);

		void onHeadsChanged(int heads);
	}

	/**
	 * Shared result array of computeEllipsePoint. Every call overwrites both entries, so a caller
	 * that still needs a point after the next call must copy it first.
	 */
	private static float[] ellipseBuffer = new float[2];

	/**
	 * Frame time of the last tick. 1/60 s is substituted when the frame time is zero or negative.
	 */
	public static float deltaTime;
	/**
	 * Each counted kill restarts pendingDelay at this many seconds, so a streak survives only as
	 * long as kills arrive within this window.
	 */
	public static float cooldownHandshake = 3.5f;
	public static float moveSpeed;

	/**
	 * Raw server timestamp in milliseconds, as last passed to setServerTime.
	 */
	private static long serverTimeOffsetMs;
	/**
	 * Server clock minus local clock in milliseconds. For example, server 1,000,500 and local
	 * 1,000,000 give 500, and getServerTime then adds 500 to the local clock.
	 */
	private static long serverTimeDelta;
	/**
	 * True until setServerTime runs. While it is true, getServerTime returns 0 and both beta
	 * checks are false. setPlayingFlag can set it back to true.
	 */
	private static boolean serverTimeMissing = true;
	/**
	 * Experience thresholds; index i belongs to level i + 1. levelForExperience and getLevelReward
	 * read it, so it must be set before either is called.
	 */
	private static Array<Integer> levelThresholds;
	/**
	 * False while init builds the instance, so setServerTime does not resync options on a
	 * half-built profile.
	 */
	private static boolean ready;
	private static boolean soundOn;
	/**
	 * Server status value behind isEnergyEnabled. It is null until resetStatics creates it with
	 * -1.
	 */
	private static XorInt timerStat;
	private static boolean betaAvailable;
	private static boolean laterBetaAvailable;
	/**
	 * Set by init; getInstance returns null before init has run.
	 */
	private static GameData instance;

	/**
	 * Both flags are cleared by setUp each time init builds a new instance.
	 */
	public static boolean cacheCleared;
	public static boolean progressPending;
	/** Set by MapScene once the cash reward or a promotion popup was shown this run. */
	public static boolean cashRewardShown;
	public static boolean promotionShown;

	/**
	 * Server-provided texts. Each name with a Dev twin is chosen by its getter according to
	 * DebugFlags.isDevServer.
	 */
	public static String noticeA = "";
	public static String noticeB = "";
	public static String hintB;
	public static String hintBDev;
	public static String urlA;
	public static String urlADev;
	public static String urlB;
	public static String urlBDev;
	public static String keyA;
	public static String keyADev;
	public static String textC;
	public static String textCDev;
	public static String textA;
	public static String textADev;
	public static String labelB;
	public static String labelBDev;
	public static String textB = "";
	public static String textBDev = "";
	public static String hintA;
	public static String hintADev;
	public static String titleB;
	public static String titleBDev;
	public static String titleA;
	public static String titleADev;
	public static String labelA;
	public static String labelADev;
	public static int[] levelTable;

	/**
	 * Server tuning values. No code here assigns them, and each getter calls getValue on its
	 * field, so the field must be assigned before the first read.
	 */
	public static XorInt craftStat;
	public static XorInt speedStat;
	public static XorInt expStat;
	public static XorInt goldStat;
	public static XorInt rankStat;
	public static XorInt cashBonusStat;
	public static XorInt luckStat;
	public static XorInt gemStat;
	public static XorInt skillStat;
	public static XorInt bankStat;
	public static XorInt staminaStat;
	public static XorInt boostStat;
	public static XorInt weaponStat;
	public static XorInt inventoryStat;
	public static XorInt mineStat;
	public static XorInt pickupStat;
	public static XorInt recoverStat;
	public static XorInt thirstStat;
	public static XorInt lootStat;
	public static XorInt coinBonusStat;
	public static XorInt hpBonusStat;
	public static XorInt hungerStat;
	public static XorInt scoreStat;
	public static XorInt levelCapStat;
	public static XorInt healthStat;
	public static XorInt fireRateStat;
	public static XorInt sprintBonusStat;
	public static XorInt gravityStat;
	public static XorInt reloadStat;
	public static XorInt magicStat;
	public static XorInt armorStat;
	public static XorInt jumpStat;
	public static XorInt trapStat;
	public static XorInt xpBonusStat;
	public static XorInt barStat;
	public static XorInt powerStat;
	public static XorInt vitalityStat;
	public static XorInt critStat;
	public static XorInt fuelBonusStat;
	public static XorInt dodgeStat;
	public static XorInt goldBonusStat;
	public static XorInt fuelStat;
	public static XorInt xpStat;
	public static XorInt rangeStat;
	public static XorInt accuracyStat;
	public static XorInt carryStat;
	public static XorInt agilityStat;
	public static XorInt sprintStat;
	public static XorInt attackStat;
	public static XorInt buildStat;
	public static XorInt seedStat;
	public static XorInt regenStat;
	public static XorInt speedBonusStat;
	public static XorInt bombStat;
	public static XorInt moraleStat;
	public static XorInt damageStat;
	public static XorInt blockStat;
	public static XorInt shieldStat;
	public static XorInt bonusStat;
	public static XorInt energyStat;
	public static XorInt focusStat;
	public static XorInt rageStat;
	/**
	 * Top level. levelForExperience falls back to it when no threshold matches, and reachedCap
	 * compares the player's level against it.
	 */
	public static XorInt maxLevel;

	/**
	 * The WeaponBag group, id 1, returned by getInventory; reset, getTotalBonus and readFromStore
	 * also work on it.
	 */
	private WeaponBag skillTree;
	private QuickSlots itemBag;
	/**
	 * The GunCollection group, id 0, returned by getZombieCollection; getSelectedHeroId reads its
	 * first owned entry.
	 */
	private GunCollection zombieCollection;
	private com.zensarel.game.zombieage3.utils.GameData playerProfile;
	private CloudSaveGroup coinSaver;
	private LoadingTipGroup statSaver;
	private UserInfoData saveSlot;
	private BikeRepository bikeRepository;
	private LogInfoGroup recordSaver;
	/**
	 * Distance frames of the last bike-racing result; reset puts it back to 0.
	 */
	private int currentLevel;
	/**
	 * Kills counted this mission, excluding type 3 kills. getCashSpent returns it.
	 */
	private int enemyKills;
	/**
	 * Kills of ranged zombies this mission. getCoinsSpent returns it.
	 */
	private int headKills;
	/**
	 * True when the last bike-racing result was accepted as a new best by submitBest; reset clears
	 * it.
	 */
	private boolean levelUnlocked;
	private QuestManager skillRepo;
	/**
	 * Mirrors the level saver's experience: loadAll copies the experience in, and setBonusScore
	 * writes both together.
	 */
	private VehicleStats scoreA;
	private VehicleStats scoreB;
	/**
	 * Mission type captured by reset and checked by onZombieKilled. It becomes -1 once results are
	 * applied, so later kills no longer tick the stage handler.
	 */
	private int pendingLevel;
	/**
	 * Coins collected during the current mission through addBonusCoins. They are credited at once;
	 * the pool is added to rewardB afterwards only for the shown total.
	 */
	private XorInt pendingCounter;
	/**
	 * Listeners for currency and kill totals. The list must exist before any notification, so
	 * setUp creates it first.
	 */
	private Array<CountListener> counterListeners;
	private GameDataListener listener;
	private boolean menuFlag;
	private boolean sessionPaused;
	private boolean onceFlag;
	private int tabIndex;
	/**
	 * Equals 1 + percent / 100, as set by setScoreMultiplier; it starts at 1.
	 */
	private float bonusMultiplier;
	/**
	 * Fixed reward bundle that claimAdReward grants through getRewardBundle.
	 */
	private Quest2 bundle;
	/**
	 * Per-mission count raised by incrementCounter and compared with the profile's coin limit in
	 * canProgress; reset sets it to 0.
	 */
	private int counter;
	/**
	 * Coin reward of the last result, plus the mission's coin pool; getRewardValue returns it.
	 */
	private int rewardB;
	/**
	 * Cash reward of the last result, returned by getLastEarned.
	 */
	private int rewardA;
	/**
	 * Lifetime counters kept in the game preferences under CoinStt, CashStt, ZombieHeadStt and
	 * PlayedStt, separate from the save groups. They grow only for positive amounts while
	 * DebugFlags.isStatsEnabled is on.
	 */
	private int spentStat;
	private int cashSpentStat;
	private int peakLevelStat;
	private int totalCarsStat;
	/**
	 * Kill-streak count, where 1 means no streak. Each counted kill adds one, and tick puts it
	 * back to 1 when pendingDelay runs out.
	 */
	private int roundCounter = 1;
	/**
	 * Factor used by addBonusCoins: 1 plus the bonus given to setSpeedBonus. reset restores it to
	 * 1.
	 */
	private float speedMultiplier = 1;
	/**
	 * These three flags are written by setTutorialFlag, setMenuFlag and setSceneFlag. All three
	 * must be true for isAllTutorialsDone, and each flag that is set drops one term from
	 * getTotalBonus.
	 */
	private boolean tutorialFlag = false;
	private boolean sceneFlag = false;
	private boolean introFlag = false;
	/**
	 * Seconds left in the current kill streak; 0 means no streak is running.
	 */
	private float pendingDelay = 0;

	/**
	 * Only init creates instances.
	 */
	private GameData() {
		super(0);
	}

	/**
	 * Records the server clock and derives its delta to the local clock. After init has finished,
	 * it asks the profile options to resync against the new time. It then sets the two beta flags:
	 * each is true only when the adjusted current time lies strictly between the two calendar
	 * dates set for it. Calendar.set changes only the date, so both bounds keep the current time
	 * of day.
	 */
	public static void setServerTime(long serverTime) {
		serverTimeOffsetMs = serverTime;
		serverTimeDelta = serverTime - System.currentTimeMillis();
		GameData.serverTimeMissing = false;

		GameData modelGame = GameData.getInstance();
		if (modelGame != null && ready) {
			com.zensarel.game.zombieage3.utils.GameData playerProfile = modelGame.getPlayerProfile();
			if (playerProfile != null) {
				playerProfile.getOptions().resync();
			}
		}

		// Current time on the server's clock, the same value getServerTime returns from now on.
		Date beta = new Date(System.currentTimeMillis() + serverTimeDelta);
		Calendar cal = Calendar.getInstance();
		cal.set(2019, Calendar.NOVEMBER, 7);
		Date from = cal.getTime();
		cal.set(2019, Calendar.OCTOBER, 7);
		Date to = cal.getTime();

		if (beta.after(to) && beta.before(from)) {
			betaAvailable = true;
		} else {
			betaAvailable = false;
		}

		cal.set(2019, Calendar.JANUARY, 31);
		from = cal.getTime();
		cal.set(2018, Calendar.DECEMBER, 1);
		to = cal.getTime();

		if (beta.after(to) && beta.before(from)) {
			laterBetaAvailable = true;
		} else {
			laterBetaAvailable = false;
		}
	}

	public static void setPlayingFlag(boolean isPlaying) {
		// Writes serverTimeMissing directly. Passing true makes getServerTime return 0 and
		// isPlaying return true; passing false makes the stored delta count again.
		GameData.serverTimeMissing = isPlaying;
	}

	/**
	 * Requires resetStatics to have created timerStat.
	 */
	public static void setStatValue(int value) {
		GameData.timerStat.withValue(value);
	}

	public static int getTimerStat() {
		return timerStat.getValue();
	}

	/**
	 * The energy limit applies only while the server's status value (stored by setStatValue) is
	 * positive; before any server answer it is -1 and play is never limited.
	 */
	public boolean isEnergyEnabled() {
		return getTimerStat() > 0;
	}

	/**
	 * Must run before setStatValue and getTimerStat, which dereference timerStat. The value -1
	 * keeps isEnergyEnabled false until a positive value arrives.
	 */
	public static void resetStatics() {
		ready = false;
		soundOn = false;
		timerStat = new XorInt().withValue(-1);
	}

	public static boolean isGameReady() {
		return ready;
	}

	public static void setSoundFlag(boolean flag) {
		GameData.soundOn = flag;
	}

	public static boolean isSoundOn() {
		return soundOn;
	}

	/**
	 * Both beta checks also need a server time, so flags from an earlier setServerTime are ignored
	 * after setPlayingFlag(true).
	 */
	public static boolean isBetaPeriod() {
		return !serverTimeMissing && betaAvailable;
	}

	public static boolean isLaterBetaPeriod() {
		return !serverTimeMissing && laterBetaAvailable;
	}

	public static boolean isPlaying() {
		return serverTimeMissing;
	}

	public static void setLevelThresholds(Array<Integer> values) {
		levelThresholds = values;
	}

	/**
	 * Walks the thresholds from the top. With thresholds {0, 100, 250}, 120 fails 250, then meets
	 * 100 and exceeds 0, giving level 2. A value of 0 meets index 0, whose previous is taken as
	 * -1, giving level 1. Negative values and an empty list fall through to getMaxLevel. The value
	 * > previous test makes equal neighbours resolve to the lower index, so with {100, 100} the
	 * value 100 gives level 1.
	 */
	public static int levelForExperience(int value) {
		for (int i = levelThresholds.size - 1; i >= 0; i--) {
			int threshold = levelThresholds.get(i).intValue();
			int previous = i <= 0 ? -1 : levelThresholds.get(i - 1).intValue();
			if (value >= threshold && value > previous) {
				return i + 1;
			}
		}
		return getMaxLevel();
	}

	/**
	 * Threshold of a 1-based level: level 1 reads index 0. Level 0, or a level beyond the list's
	 * size, is out of range and throws.
	 */
	public static int getLevelReward(int level) {
		return levelThresholds.get(level - 1).intValue();
	}

	/**
	 * Ellipse whose vertical semi-axis is half the horizontal one. For example, a = 100 at angle
	 * π/2 gives (0, 50). The result is the shared buffer.
	 */
	public static float[] getPointOnEllipse(float angle, float a) {
		return computeEllipsePoint(angle, a, a * HALF_VALUE);
	}

	// Point on an ellipse with semi-axes a and b at the given angle.
	public static float[] computeEllipsePoint(float angle, float a, float b) {
		float s = MathUtils.sin(angle);
		float c = MathUtils.cos(angle);
		// Polar radius of the ellipse, r = ab / sqrt(a²sin² + b²cos²), with the angle in radians.
		// Angle 0 gives r = a and the point (a, 0); angle π/2 gives (0, b). a = b = 0 gives 0/0,
		// which is NaN.
		float norm = (float) (a * b / Math.sqrt(a * a * s * s + b * b * c * c));
		float[] buffer = ellipseBuffer;
		buffer[0] = c * norm;
		buffer[1] = norm * s;
		return buffer;
	}

	/**
	 * Builds the singleton in a fixed order, replacing any earlier instance. setUp attaches the
	 * groups and the store, then readFromStore and loadAll load them; loadAll reads the store
	 * again itself. A tutorial state still negative after loading is settled to 1 when the profile
	 * has plays and to 0 for a new one. ready stays false until the end, so setServerTime skips
	 * its resync meanwhile.
	 */
	public static GameData init(MainActivity activity) {
		ready = false;
		instance = new GameData();
		instance.setUp(activity);
		instance.readFromStore();
		instance.loadAll();
		PlayerInfoData progressSaver = instance.getPlayerProfile().getProgressSaver();
		if (progressSaver.getTutorialState() < 0) {
			if (progressSaver.getPlayCount() > 0) {
				progressSaver.setTutorialState(1);
			} else {
				progressSaver.setTutorialState(0);
			}
		}
		ready = true;
		return instance;
	}

	public static GameData getInstance() {
		return instance;
	}

	private void setUp(MainActivity activity) {
		// Groups are appended with literal ids matching the GROUP_ constants. Each typed field
		// keeps the group that append hands back.
		counterListeners = new Array<GameData.CountListener>();

		zombieCollection = append(new GunCollection(0));
		skillTree = append(new WeaponBag(1));
		itemBag = append(new QuickSlots(2));
		playerProfile = append(com.zensarel.game.zombieage3.utils.GameData.create(3));
		coinSaver = append(new CloudSaveGroup(4));
		append(MissionWorld.create(5));

		// The event manager takes the dev or production key and strings, so those statics must be
		// set before init. QuestManager below receives this same manager.
		GameEventManager c = append(new GameEventManager(6, getKeyA(),
				getLabelA(), getTextA(), getLabelB()));

		statSaver = append(new LoadingTipGroup(7));
		saveSlot = append(new UserInfoData(8, activity));
		bikeRepository = append(new BikeRepository(9));
		recordSaver = append(new LogInfoGroup(10));
		skillRepo = append(new QuestManager(11, c));
		pendingCounter = new XorInt();
		bonusMultiplier = 1;

		enemyKills = 0;
		currentLevel = 0;
		headKills = 0;

		scoreA = new VehicleStats();
		scoreB = new VehicleStats();

		levelUnlocked = false;

		tabIndex = 0;

		// Three fixed entries that claimAdReward later grants with auto-equip.
		bundle = Quest2.create(0);
		bundle.addReward(0, 10);
		bundle.addReward(8, 5);
		bundle.addReward(3, 1);

		// Gives the root its preferences store named GAME_DATA, its key and its dirty flag, before
		// anything reads or saves.
		setStore(new Prefs(activity, "GAME_DATA"));
		setKey("z");
		setDirty(true);

		// Lifetime stats come from the game preferences and default to 0 when absent.
		spentStat = RGame.getContext().getGameRef().getPreferences().getInt("CoinStt", 0);
		cashSpentStat = RGame.getContext().getGameRef().getPreferences().getInt("CashStt", 0);
		peakLevelStat = RGame.getContext().getGameRef().getPreferences().getInt("ZombieHeadStt", 0);
		totalCarsStat = RGame.getContext().getGameRef().getPreferences().getInt("PlayedStt", 0);

		cacheCleared = false;
		progressPending = false;
	}

	public static String getNoticeA() {
		return noticeA;
	}

	public static String getNoticeB() {
		return noticeB;
	}

	public static String getHintA() {
		// This getter and those below return the Dev twin of a field when DebugFlags.isDevServer
		// reports the dev server, and the production field otherwise; either is null if it was
		// never assigned.
		if (DebugFlags.isDevServer()) {
			return hintADev;
		}
		return hintA;
	}

	public static String getHintB() {
		if (DebugFlags.isDevServer()) {
			return hintBDev;
		}
		return hintB;
	}

	public static String getTitleA() {
		if (DebugFlags.isDevServer()) {
			return titleADev;
		}
		return titleA;
	}

	public static String getTitleB() {
		if (DebugFlags.isDevServer()) {
			return titleBDev;
		}
		return titleB;
	}

	private static String getKeyA() {
		if (DebugFlags.isDevServer()) {
			return keyADev;
		}
		return keyA;
	}

	public static String getTextA() {
		if (DebugFlags.isDevServer()) {
			return textADev;
		}
		return textA;
	}

	public static String getTextB() {
		if (DebugFlags.isDevServer()) {
			return textBDev;
		}
		return textB;
	}

	public static String getLabelA() {
		if (DebugFlags.isDevServer()) {
			return labelADev;
		}
		return labelA;
	}

	public static String getLabelB() {
		if (DebugFlags.isDevServer()) {
			return labelBDev;
		}
		return labelB;
	}

	public static String getUrlA() {
		if (DebugFlags.isDevServer()) {
			return urlADev;
		}
		return urlA;
	}

	public static String getUrlB() {
		if (DebugFlags.isDevServer()) {
			return urlBDev;
		}
		return urlB;
	}

	/** A path on the game server (HttpPostTask.serverUrl), like the address rows of gamedata.txt. */
	public static String getTimeApiUrl() {
		return "time.php";
	}

	public static float getCooldownHandshake() {
		return cooldownHandshake;
	}

	public static float getMoveSpeed() {
		return moveSpeed;
	}

	public static int getMaxLevel() {
		return maxLevel.getValue();
	}

	public static int getCraftStat() {
		return craftStat.getValue();
	}

	/**
	 * The stored int is widened to float; getUnlockRange reads the same field as an int.
	 */
	public static float getSpeedStat() {
		return speedStat.getValue();
	}

	public static int getExpStat() {
		return expStat.getValue();
	}

	public static int getGoldStat() {
		return goldStat.getValue();
	}

	/**
	 * Same field as getSpawnRate, widened to float.
	 */
	public static float getRankStat() {
		return rankStat.getValue();
	}

	public static int getCashBonusStat() {
		return cashBonusStat.getValue();
	}

	public static int getLuckStat() {
		return luckStat.getValue();
	}

	public static int getGemStat() {
		return gemStat.getValue();
	}

	public static int getSkillStat() {
		return skillStat.getValue();
	}

	public static int getBankStat() {
		return bankStat.getValue();
	}

	public static int getStaminaStat() {
		return staminaStat.getValue();
	}

	public static int getBoostStat() {
		return boostStat.getValue();
	}

	public static int getWeaponStat() {
		return weaponStat.getValue();
	}

	public static int getInventoryStat() {
		return inventoryStat.getValue();
	}

	public static int getMineStat() {
		return mineStat.getValue();
	}

	public static int getPickupStat() {
		return pickupStat.getValue();
	}

	public static int getRecoverStat() {
		return recoverStat.getValue();
	}

	public static int getThirstStat() {
		return thirstStat.getValue();
	}

	public static int getLootStat() {
		return lootStat.getValue();
	}

	public static int getCoinBonusStat() {
		return coinBonusStat.getValue();
	}

	public static int getHpBonusStat() {
		return hpBonusStat.getValue();
	}

	public static int getHungerStat() {
		return hungerStat.getValue();
	}

	public static int getScoreStat() {
		return scoreStat.getValue();
	}

	public static int getLevelCapStat() {
		return levelCapStat.getValue();
	}

	public static int getHealthStat() {
		return healthStat.getValue();
	}

	public static int getFireRateStat() {
		return fireRateStat.getValue();
	}

	public static int getSprintBonusStat() {
		return sprintBonusStat.getValue();
	}

	public static int getGravityStat() {
		return gravityStat.getValue();
	}

	public static int getReloadStat() {
		return reloadStat.getValue();
	}

	public static int getMagicStat() {
		return magicStat.getValue();
	}

	public static int getArmorStat() {
		return armorStat.getValue();
	}

	public static int getJumpStat() {
		return jumpStat.getValue();
	}

	public static int getTrapStat() {
		return trapStat.getValue();
	}

	public static int getXpBonusStat() {
		return xpBonusStat.getValue();
	}

	public static int getBarStat() {
		return barStat.getValue();
	}

	public static int getPowerStat() {
		return powerStat.getValue();
	}

	public static int getVitalityStat() {
		return vitalityStat.getValue();
	}

	public static int getCritStat() {
		return critStat.getValue();
	}

	public static int getFuelBonusStat() {
		return fuelBonusStat.getValue();
	}

	public static int getDodgeStat() {
		return dodgeStat.getValue();
	}

	public static int getGoldBonusStat() {
		return goldBonusStat.getValue();
	}

	public static int getFuelStat() {
		return fuelStat.getValue();
	}

	public static int getXpStat() {
		return xpStat.getValue();
	}

	public static int getRangeStat() {
		return rangeStat.getValue();
	}

	public static int getAccuracyStat() {
		return accuracyStat.getValue();
	}

	public static int getCarryStat() {
		return carryStat.getValue();
	}

	public static int getAgilityStat() {
		return agilityStat.getValue();
	}

	public static int getSprintStat() {
		return sprintStat.getValue();
	}

	public static int getAttackStat() {
		return attackStat.getValue();
	}

	public static int getBuildStat() {
		return buildStat.getValue();
	}

	public static int getSeedStat() {
		return seedStat.getValue();
	}

	public static int getRegenStat() {
		return regenStat.getValue();
	}

	public static int getSpeedBonusStat() {
		return speedBonusStat.getValue();
	}

	public static int getBombStat() {
		return bombStat.getValue();
	}

	public static int getMoraleStat() {
		return moraleStat.getValue();
	}

	public static int getDamageStat() {
		return damageStat.getValue();
	}

	public static int getBlockStat() {
		return blockStat.getValue();
	}

	public static int getShieldStat() {
		return shieldStat.getValue();
	}

	public static int getBonusStat() {
		return bonusStat.getValue();
	}

	public static int getEnergyStat() {
		return energyStat.getValue();
	}

	public static int getFocusStat() {
		return focusStat.getValue();
	}

	public static int getRageStat() {
		return rageStat.getValue();
	}

	/*
 * Named stats over gamedata.txt rows (the row labels there are the field names). The rows were
 * written in field-declaration order with no meaning of their own; each named getter reads one:
 *   getRangedShieldRate            armorStat        shield of ranged zombies, times their hp/damage
 *   getEventModeRangedShieldRate   blockStat        the same in event missions (types 100-104)
 *   getSpecialModeRangedShieldRate dodgeStat        the same in mission types 10, 3 and 8
 *   getSpawnRate                   rankStat         boss spit poison rate
 *   getPoisonDuration              trapStat         poison damage-over-time, seconds
 *   getMaxRank                     craftStat        highest player rank
 *   getUnlockRange                 speedStat        levels below the required power a stage can be unlocked
 *   getLevelBase                   expStat          level-scaled video/coin reward base
 *   getDefaultCoins                goldStat         coins of a new profile
 *   getCashBase                    cashBonusStat    cash part of tier rewards
 *   getCoinMultiplier              luckStat         coins per module
 *   getDefaultGems                 gemStat          gems of a new profile
 *   getTalentBase                  skillStat        talent reward base
 *   getTierBase                    bankStat         tier reward base
 *   getLevelsPerStar               staminaStat      upgrade levels per filled star
 *   getDefaultBoost                boostStat        boost value of a network player's item
 *   getBoostAmount                 weaponStat       boost slot progress
 *   getVipBackupCount              inventoryStat    backup slots of a VIP
 *   getBurnDamage                  mineStat         burn damage of an exploding obstacle
 *   getFreezeDuration              pickupStat       freeze of an exploding obstacle, seconds
 *   getRepairCooldown              recoverStat      obstacle repair cooldown, seconds
 *   getReviveCooldown              thirstStat       hero revive cooldown, seconds
 *   getInitialAge                  lootStat         hero ageTimer at start
 *   getAgeThreshold                coinBonusStat    ageTimer needed before firing, seconds
 *   getExtraRange                  hpBonusStat      extra cooldown added to a bonus range
 *   getSaveDuration                hungerStat       time to accept a save offer, seconds
 *   getStepValue                   scoreStat        reward per step beyond the goal
 *   getUpgradeBonusRate            healthStat       weight of a gun upgrade's percent improvement
 *   getFireRateBase                fireRateStat     item count base of gun rewards
 *   getUpgradeBase                 sprintBonusStat  max reward base per index
 *   getUpgradeCap                  gravityStat      cap of it
 *   getBaseRateUnit                reloadStat       base reward per stage
 *   getRateCap                     magicStat        cap of it
 *   getLevelValueA                 xpBonusStat      special revive item stat, tier 1
 *   getLevelValueB                 barStat          tier 2
 *   getLevelValueC                 powerStat        other tiers
 *   getDailyLimitA                 vitalityStat     daily ad reward limit, ad type 1
 *   getDailyLimitB                 fuelBonusStat    other ad types
 *   getRewardUnitA                 goldBonusStat    mission reward base (floor 7500)
 *   getRewardUnitB                 fuelStat         gem part of it
 *   getRewardUnitC                 xpStat           item part of it
 *   getUnitC                       rangeStat        chest reward base
 *   getUnitD                       accuracyStat     gem part of it
 *   getFloorBase                   carryStat        floor reward base
 *   getFloorCount                  agilityStat      gem part of it
 *   getStrongRank                  sprintStat       rank of the strong reward
 *   getUnitValue                   attackStat       ad reward multiplier
 *   getMaxZombieLimit              buildStat        most zombies a wave may grow to
 *   getFirstMissionLevel           seedStat         level of the first bonus mission
 *   getCycleStat                   regenStat        level whose reward gates the profile slots
 *   getBaseReward                  speedBonusStat   coin reward
 *   getBonusReward                 bombStat         coin reward with the share bonus
 *   getInstallReward               moraleStat       free-stuff install reward
 *   getLikeReward                  damageStat       free-stuff like reward
 *   getInitialDailyReward          bonusStat        first daily coin reward
 *   getSpeedUpMultiplier           energyStat       speed-up time with the coin bonus
 *   getGlobalBonus                 focusStat        melee cooldown of a gun
 *   getGlobalMultiplier            rageStat         gun multiplier
 *   getReviveInvincibleDuration    moveSpeed        revive invincibility, seconds (float row 53)
 * Kept under their own names: getCritStat (critical multiplier), getShieldStat (shield rate),
 * getLevelCapStat, getMaxLevel, getJumpStat; cooldownHandshake is the kill-streak window.
 * The last few values have no row left and are fixed here.
 */
	public static int getRangedShieldRate() {
		return armorStat.getValue();
	}

	public static int getEventModeRangedShieldRate() {
		return blockStat.getValue();
	}

	public static int getSpecialModeRangedShieldRate() {
		return dodgeStat.getValue();
	}

	public static int getSpawnRate() {
		return rankStat.getValue();
	}

	public static int getPoisonDuration() {
		return trapStat.getValue();
	}

	public static int getMaxRank() {
		return craftStat.getValue();
	}

	public static int getUnlockRange() {
		return speedStat.getValue();
	}

	public static int getLevelBase() {
		return expStat.getValue();
	}

	public static int getDefaultCoins() {
		return goldStat.getValue();
	}

	public static int getCashBase() {
		return cashBonusStat.getValue();
	}

	public static int getCoinMultiplier() {
		return luckStat.getValue();
	}

	public static int getDefaultGems() {
		return gemStat.getValue();
	}

	public static int getTalentBase() {
		return skillStat.getValue();
	}

	public static int getTierBase() {
		return bankStat.getValue();
	}

	public static int getLevelsPerStar() {
		return staminaStat.getValue();
	}

	public static int getDefaultBoost() {
		return boostStat.getValue();
	}

	public static int getBoostAmount() {
		return weaponStat.getValue();
	}

	public static int getVipBackupCount() {
		return inventoryStat.getValue();
	}

	public static int getBurnDamage() {
		return mineStat.getValue();
	}

	public static int getFreezeDuration() {
		return pickupStat.getValue();
	}

	public static int getRepairCooldown() {
		return recoverStat.getValue();
	}

	public static int getReviveCooldown() {
		return thirstStat.getValue();
	}

	public static int getInitialAge() {
		return lootStat.getValue();
	}

	public static int getAgeThreshold() {
		return coinBonusStat.getValue();
	}

	public static int getExtraRange() {
		return hpBonusStat.getValue();
	}

	public static int getSaveDuration() {
		return hungerStat.getValue();
	}

	public static int getStepValue() {
		return scoreStat.getValue();
	}

	public static int getUpgradeBonusRate() {
		return healthStat.getValue();
	}

	public static int getFireRateBase() {
		return fireRateStat.getValue();
	}

	public static int getUpgradeBase() {
		return sprintBonusStat.getValue();
	}

	public static int getUpgradeCap() {
		return gravityStat.getValue();
	}

	public static int getBaseRateUnit() {
		return reloadStat.getValue();
	}

	public static int getRateCap() {
		return magicStat.getValue();
	}

	public static int getLevelValueA() {
		return xpBonusStat.getValue();
	}

	public static int getLevelValueB() {
		return barStat.getValue();
	}

	public static int getLevelValueC() {
		return powerStat.getValue();
	}

	public static int getDailyLimitA() {
		return vitalityStat.getValue();
	}

	public static int getDailyLimitB() {
		return fuelBonusStat.getValue();
	}

	public static int getRewardUnitA() {
		return goldBonusStat.getValue();
	}

	public static int getRewardUnitB() {
		return fuelStat.getValue();
	}

	public static int getRewardUnitC() {
		return xpStat.getValue();
	}

	public static int getUnitC() {
		return rangeStat.getValue();
	}

	public static int getUnitD() {
		return accuracyStat.getValue();
	}

	public static int getFloorBase() {
		return carryStat.getValue();
	}

	public static int getFloorCount() {
		return agilityStat.getValue();
	}

	public static int getStrongRank() {
		return sprintStat.getValue();
	}

	public static int getUnitValue() {
		return attackStat.getValue();
	}

	public static int getMaxZombieLimit() {
		return buildStat.getValue();
	}

	public static int getFirstMissionLevel() {
		return seedStat.getValue();
	}

	public static int getCycleStat() {
		return regenStat.getValue();
	}

	public static int getBaseReward() {
		return speedBonusStat.getValue();
	}

	public static int getBonusReward() {
		return bombStat.getValue();
	}

	public static int getInstallReward() {
		return moraleStat.getValue();
	}

	public static int getLikeReward() {
		return damageStat.getValue();
	}

	public static int getInitialDailyReward() {
		return bonusStat.getValue();
	}

	public static int getSpeedUpMultiplier() {
		return energyStat.getValue();
	}

	public static int getGlobalBonus() {
		return focusStat.getValue();
	}

	public static int getGlobalMultiplier() {
		return rageStat.getValue();
	}

	public static float getReviveInvincibleDuration() {
		return moveSpeed;
	}

	/** Free-stuff big install reward. */
	public static int getBigInstallReward() {
		return 50;
	}

	/** Coins of the sponsor offer. */
	public static int getSponsorReward() {
		return 50;
	}

	/** Chances a day to buy the daily cash pack (CashPackCatalog pack 0); the day timer resets them. */
	public static int getStarterOfferTime() {
		return 1;
	}

	/** Count of item 0 the first-run map hands out (MapScene sets it as the item's value, which equipping needs above 0). */
	public static int getFirstStarterItemId() {
		return 3;
	}

	/** Count of item 3 the first-run map hands out. */
	public static int getSecondStarterItemId() {
		return 3;
	}

	/** Count of item 8 the first-run map hands out. */
	public static int getThirdStarterItemId() {
		return 3;
	}

	/** Coins a slot-machine spin costs. */
	public static int getCoins() {
		return 100;
	}

	/** The game server answers pack.php (HttpPostTask.serverUrl), like getTimeApiUrl. */
	public static String getPackAddress() {
		return "pack.php";
	}

	/** The time sent with a gift code: the server time, 0 before one was received. */
	public static String getNameB() {
		return String.valueOf(getInstance().getServerTime());
	}

	/**
	 * Gathers the player's level, the id and level of the strongest owned gun, and the stage id
	 * and star count of the max-DPS entry, then hands them to CarSetup.formatSetup. Both inventory
	 * lookups are dereferenced directly, so each must return an entry.
	 */
	public String buildShareUrl() {
		int level = getLevel();

		com.zensarel.game.zombieage3.data.gun.Gun topGun = getInventory().getStrongestOwnedGun();
		int bikeId = topGun.getId();
		int bikeRank = topGun.getLevel();

		StageProgress mostUsedBike = getInventory().getMaxDpsGun();

		return CarSetup.formatSetup(level, bikeId, bikeRank, mostUsedBike.getStageId(), mostUsedBike.getStarCount());
	}

	public void setListener(GameDataListener listener) {
		this.listener = listener;
	}

	public UserInfoData getSaveSlot() {
		return saveSlot;
	}

	/**
	 * Keeps the in-memory counter and the saved experience equal; loadAll relies on the saved copy
	 * to restore scoreA.
	 */
	public void setBonusScore(int value) {
		scoreA.setLevel(value);
		playerProfile.getLevelSaver().setExperience(value);
	}

	public WeaponBag getInventory() {
		return skillTree;
	}

	public int getPlayedStat() {
		return totalCarsStat;
	}

	public com.zensarel.game.zombieage3.utils.GameData getPlayerProfile() {
		return playerProfile;
	}

	public void setOnceFlag(boolean flag) {
		this.onceFlag = flag;
	}

	public BikeRepository getItemCollection() {
		return bikeRepository;
	}

	public VehicleStats getPrimaryCounter() {
		return scoreA;
	}

	public int getZombieHeadStat() {
		return peakLevelStat;
	}

	public void setNoop(int value) {
		return;
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	public VehicleStats getSecondaryCounter() {
		return scoreB;
	}

	/**
	 * With a coin limit of 3 and counter 2 this is true; after one more incrementCounter it stays
	 * false until reset zeroes counter.
	 */
	public boolean canProgress() {
		return counter < getPlayerProfile().getProgressSaver().getCoinLimit();
	}

	/**
	 * Writes sceneFlag, which isMenuOpen reports and which removes the item-bag count from
	 * getTotalBonus.
	 */
	public void setMenuFlag(boolean flag) {
		this.sceneFlag = flag;
	}

	/**
	 * Writes introFlag, which isSceneReady reports and which removes the ready count from
	 * getTotalBonus.
	 */
	public void setSceneFlag(boolean flag) {
		this.introFlag = flag;
	}

	public boolean isSupported() {
		return true;
	}

	public void setTutorialFlag(boolean flag) {
		this.tutorialFlag = flag;
	}

	public int getTabIndex() {
		return tabIndex;
	}

	public void setTabIndex(int value) {
		this.tabIndex = value;
	}

	public int getPendingLevel() {
		return pendingLevel;
	}

	/**
	 * Overwrites the saved kill count and reports the new value through onCoinsChanged.
	 */
	public void setTotalScore(int value) {
		playerProfile.getLevelSaver().setKillCount(value);
		for (CountListener listener : counterListeners) {
			listener.onCoinsChanged(value);
		}
	}

	public boolean reachedCap() {
		// The level comes from the trophy set index, so the cap is reached once that index + 1
		// hits getMaxLevel.
		int level = getLevel();
		return level >= GameData.getMaxLevel();
	}

	/**
	 * Only event 1 exists. It is eligible when menuFlag is clear, the profile is not rated and it
	 * has at least 5 plays. eventIndex and chosenIndex are set together, so once eligible the
	 * chosenIndex check always passes and only the random draw decides.
	 */
	public int pickEventIndex() {
		if (menuFlag) {
			return -1;
		}
		int stepCount = playerProfile.getProgressSaver().getPlayCount();
		int eventIndex = 0;
		int chosenIndex = -1;
		boolean isTutorialNew = playerProfile.getProfileSaver().isRated();
		if (!isTutorialNew && stepCount >= 5) {
			eventIndex = 1;
			chosenIndex = 1;
		}
		if (eventIndex == 0) {
			return -1;
		}

		// Roughly a 4 in 11 chance to pick the event.
		if (MathUtils.random(0, 10) < 4 && chosenIndex >= 0) {
			return chosenIndex;
		}
		return -1;
	}

	public int getLastEarned() {
		return rewardA;
	}

	public boolean isOnceFlag() {
		return onceFlag;
	}

	public int getCashStat() {
		return cashSpentStat;
	}

	public CloudSaveGroup getCoinSaver() {
		return coinSaver;
	}

	/**
	 * True when the last bike-racing result set a new best; reset clears it.
	 */
	public boolean isNewlyUnlocked() {
		return levelUnlocked;
	}

	/**
	 * Coins gathered this mission through addBonusCoins; reset sets it to 0.
	 */
	public int getBonusPool() {
		return pendingCounter.decode();
	}

	public boolean isAllTutorialsDone() {
		if (tutorialFlag && sceneFlag && introFlag) {
			return true;
		}
		return false;
	}

	public int getRewardValue() {
		return rewardB;
	}

	public boolean isMenuOpen() {
		return sceneFlag;
	}

	public int getCoinStat() {
		return spentStat;
	}

	public boolean isSceneReady() {
		return introFlag;
	}

	public int getCoinsSpent() {
		return headKills;
	}

	public boolean isIntroShown() {
		return tutorialFlag;
	}

	public int getCashSpent() {
		return enemyKills;
	}

	/**
	 * Needs both the slot 7 unlock and the slot 11 unlock.
	 */
	public boolean canUseFeature() {
		return isUnlockOpen() && hasUnlockedC();
	}

	/**
	 * Open in all-unlocked debug mode, from level 2 up, or once profile slot 0 is off, which
	 * clearPending switches off.
	 */
	public boolean hasUnlockedA() {
		if (DebugFlags.isAllUnlocked()) {
			return true;
		}

		int level = getLevel();
		if (level > 1) {
			return true;
		}
		return !playerProfile.getProfileSaver().isSlotEnabled(0);
	}

	/**
	 * Adds cash, which may be negative for a spend, and compares the returned total with the
	 * expected one. For example, cash 100 and delta 20 expect 120; any other result raises
	 * ToggleState flag 3, which nothing here clears. Listeners get the new cash total through
	 * onHeadsChanged.
	 */
	public void addBonusPoints(int delta) {
		int before = getMinCount();
		int afterBonus = playerProfile.getLevelSaver().addCash(delta);

		if (afterBonus != before + delta) {
			ToggleState.setEnabled3(true);
		}

		for (CountListener listener : counterListeners) {
			listener.onHeadsChanged(afterBonus);
		}
	}

	/**
	 * Only debug mode or profile slot 10 being off opens this; unlike hasUnlockedA and
	 * isUnlockOpen, the level gives no bypass.
	 */
	public boolean hasUnlockedB() {

		if (DebugFlags.isAllUnlocked()) {
			return true;
		}
		return !playerProfile.getProfileSaver().isSlotEnabled(10);
	}

	/**
	 * Changes no balance; it only adds positive amounts to the lifetime CashStt stat and writes it
	 * to the preferences.
	 */
	public void addCash(int amount) {
		if (amount > 0 && DebugFlags.isStatsEnabled()) {
			cashSpentStat += amount;
			RGame.getContext().getGameRef().getPreferences().putInt("CashStt", cashSpentStat, true);
		}
	}

	/**
	 * Open in debug mode, from level 2 up, or once profile slot 7 is off.
	 */
	public boolean isUnlockOpen() {
		if (DebugFlags.isAllUnlocked()) {
			return true;
		}
		int level = getLevel();
		if (level > 1) {
			return true;
		}
		return !playerProfile.getProfileSaver().isSlotEnabled(7);
	}

	/**
	 * Always reports the change to EventTracking.
	 */
	public void addCoins(int delta) {
		addCoinsInternal(delta, true);
	}

	/**
	 * Open in debug mode or once profile slot 11 is off.
	 */
	public boolean hasUnlockedC() {
		if (DebugFlags.isAllUnlocked()) {
			return true;
		}
		return !playerProfile.getProfileSaver().isSlotEnabled(11);
	}

	/**
	 * Same consistency check as addBonusPoints but on coins. For example, 50 coins and delta -30
	 * expect 20. Listeners get the coin total through onCashChanged. When tracking is on,
	 * EventTracking receives the requested delta, not the resulting total.
	 */
	public void addCoinsInternal(int delta, boolean track) {
		int before = getMaxCount();
		int afterBonus = playerProfile.getLevelSaver().addCoins(delta, true);

		if (afterBonus != before + delta) {
			ToggleState.setEnabled3(true);
		}

		for (CountListener listener : counterListeners) {
			listener.onCashChanged(afterBonus);
		}
		if (track) {
			EventTracking.onCoinChange(delta);
		}
	}

	public boolean isPaused() {
		return sessionPaused;
	}

	public void setPaused(boolean paused) {
		sessionPaused = paused;
	}

	/**
	 * Scales the amount by speedMultiplier plus scale and truncates toward zero. With the default
	 * multiplier 1, scale 0.5 and delta 10 give 15; after setSpeedBonus(0.2) and scale 0 they give
	 * 12. The value is credited to the saved coins at once and also added to the pool, which
	 * listeners receive as both score and XP.
	 */
	public int addBonusCoins(int delta, float scale) {
		int value = (int) (delta * (speedMultiplier + scale));
		pendingCounter.addAndStore(value);

		addCoinStat(value);

		playerProfile.getLevelSaver().addCoins(value, false);

		if (listener != null) {
			listener.onScoreChanged(pendingCounter.decode());
			listener.onXpChanged(pendingCounter.decode());
		}

		return value;
	}

	public void onZombieKilled(Zombie zombie, int type) {
		// Type 3 kills skip the streak and kill counters, but they still reach the stage handler
		// below.
		if (type != 3) {
			// Each counted kill restarts the streak window. For example, kills 1 s apart raise
			// roundCounter from 1 to 2 to 3, and 3.5 s without a kill lets tick put it back to 1.
			pendingDelay = cooldownHandshake;

			roundCounter++;
			listener.onStageChanged(roundCounter, true);

			// Reports the streak length before this kill was added.
			QuestTracker.onKillCount(roundCounter - 1);

			enemyKills++;
			if (zombie.isRanged()) {
				headKills++;
			}
			addZombieHeadStat(1);

			if (listener != null) {
				listener.onRoundChanged(enemyKills);
			}
		}

		// Only these mission types, as captured by reset, forward every kill to the current spawn
		// handler.
		if (pendingLevel == 2 || pendingLevel == 1 || pendingLevel == 10 || pendingLevel == 100
				|| pendingLevel == 104) {
			MissionManager.getInstance().getCurrentHandler().onStageTick(zombie.getId(), 1.0F);
		}
	}

	/**
	 * Only positive amounts count, and only while stats are enabled. Each change is written to the
	 * preferences at once.
	 */
	public void addCoinStat(int amount) {
		if (amount > 0 && DebugFlags.isStatsEnabled()) {
			spentStat += amount;
			RGame.getContext().getGameRef().getPreferences().putInt("CoinStt", spentStat, true);
		}
	}

	public Quest2 getRewardBundle() {
		return bundle;
	}

	/**
	 * Applies the end-of-mission result. It pushes the current totals to listeners first and adds
	 * the mission's kills to the profile. Type 10 derives cash and coins from ranged and total
	 * kills. Bike racing converts kill progress into distance frames, derives both rewards from
	 * them, records the frames as the selected rank and tries them as a new best. Cash and coins
	 * are then credited, and the group and item bag are saved.
	 */
	public void onSessionResult(Mission mission) {
		refreshCounters();
		playerProfile.getLevelSaver().addKills(enemyKills);

		int missionType = mission.getType();
		if (missionType == 10) {
			rewardA = balance.RewardCalc.coinRewardFor(headKills, enemyKills);
			rewardB = balance.RewardCalc.calcBonusReward(headKills, enemyKills);
		} else if (Mission.isBikeRacing(missionType)) {
			int frames = balance.RewardCalc.framesForDistance(MissionManager.getInstance().getCurrentHandler().getKillProgress());

			rewardA = balance.RewardCalc.zeroReward(frames, headKills, enemyKills);
			rewardB = balance.RewardCalc.sumReward(frames, headKills, enemyKills);

			currentLevel = frames;
			bikeRepository.setSelectedRank(currentLevel);
			levelUnlocked = getPlayerProfile().getLevelSaver().submitBest(currentLevel);
		} else {
			// Other mission types grant no cash here, and rewardB keeps its current value, which
			// is 0 after reset.
			rewardA = 0;
		}

		addBonusPoints(rewardA);
		addCoins(rewardB);
		// The pool was already credited coin by coin in addBonusCoins, so it is added only after
		// addCoins, to show the mission's total.
		rewardB += pendingCounter.decode();

		// Stops later kills from ticking the stage handler until the next reset.
		pendingLevel = -1;

		itemBag.save();
		save();
	}

	public void addListener(CountListener listener) {
		// contains with false compares by equals, while removeListener removes by identity; a
		// listener is added at most once.
		if (!counterListeners.contains(listener, false)) {
			counterListeners.add(listener);
		}
	}

	/**
	 * Grants a mission's base reward as cash, doubled when an ad was watched, on top of whatever
	 * rewardA already holds. For example, base 50 with an ad adds 100. The mission's bonus reward
	 * is credited as coins. Returns whether the player's level changed during these credits. The
	 * item bag is saved here.
	 */
	public boolean applyMissionReward(Mission mission, boolean watchedAd) {
		int beforeCoins = getLevel();
		rewardB = mission.getBonusReward();
		int missionReward = mission.getBaseReward();
		missionReward = watchedAd ? missionReward * 2 : missionReward;
		rewardA += missionReward;

		playerProfile.getLevelSaver().addKills(enemyKills);
		addBonusPoints(rewardA);
		addCoins(rewardB);
		rewardB += pendingCounter.decode();
		itemBag.save();
		pendingLevel = -1;
		return getLevel() != beforeCoins;
	}

	/**
	 * Only positive amounts count, and only while stats are enabled.
	 */
	public void addPlayedStat(int value) {
		if (value > 0 && DebugFlags.isStatsEnabled()) {
			totalCarsStat += value;
			RGame.getContext().getGameRef().getPreferences().putInt("PlayedStt", totalCarsStat, true);
		}
	}

	/** Checks the rank quests; only QuestScene's forced update moves them on to the next set, so its reward popup shows. */
	public void checkQuestNotice() {
		playerProfile.getTrophies().updateQuestSet(false);
	}

	public QuestManager getQuestManager() {
		return skillRepo;
	}

	/**
	 * Adds kills to the profile and sends the returned total through onCoinsChanged.
	 */
	public void addPlayerStat(int amount) {
		int totalCoins = playerProfile.getLevelSaver().addKills(amount);
		for (CountListener listener : counterListeners) {
			listener.onCoinsChanged(totalCoins);
		}
	}

	/**
	 * Applies one reward without the video path, so items are not auto-equipped.
	 */
	public void applyReward(Quest3 quest) {
		applyQuestReward(quest, false);
	}

	/**
	 * onZombieKilled calls this once per counted kill.
	 */
	public void addZombieHeadStat(int amount) {
		if (amount > 0 && DebugFlags.isStatsEnabled()) {
			peakLevelStat += amount;
			RGame.getContext().getGameRef().getPreferences().putInt("ZombieHeadStt", peakLevelStat, true);
		}
	}

	public GunCollection getZombieCollection() {
		return zombieCollection;
	}

	/** The player's hero: the first owned one of the hero collection. */
	public int getSelectedHeroId() {
		return zombieCollection.getFirstOwned().getId();
	}

	/**
	 * Dispatches one reward by type: 0 coins, 1 cash, 2 item count with auto-equip on the video
	 * path, 3 reward-video count, 4 and 5 restore the level of a hero or gun entry, and 6 unlocks
	 * a bike. Amounts of 0 or below and unknown types do nothing. A negative item id, or an id the
	 * lookup does not find, is skipped.
	 */
	public void applyQuestReward(Quest3 quest, boolean isVideo) {
		if (quest.getAmount() <= 0) {
			return;
		}

		switch (quest.getType()) {
		case 0:
			addCoins(quest.getAmount());
			break;
		case 1:
			addBonusPoints(quest.getAmount());
			break;

		case 2:
			if (quest.getAmount() > 0) {
				int itemId = quest.getItemId();
				getItemBag().getItem(itemId).addValue(quest.getAmount());
				if (isVideo) {
					getItemBag().autoEquip(itemId);
				}
			}
			break;

		case 3:
			getPlayerProfile().getProgressSaver().addRewardVideoCount(quest.getAmount());
			break;

		case 4: {
			if (quest.getItemId() >= 0) {
				StageProgress holder = getZombieCollection().findById(quest.getItemId());
				if (holder != null) {
					holder.restoreLevel();
				}
			}
		}
			break;

		case 5: {
			if (quest.getItemId() >= 0) {
				StageProgress holder = getInventory().getGunById(quest.getItemId());
				if (holder != null) {
					holder.restoreLevel();
				}
			}
		}
			break;

		case 6: {
			if (quest.getItemId() >= 0) {
				Bike bike = getItemCollection().getBikeById(quest.getItemId());
				if (bike != null) {
					bike.unlock();

					// The unlocked bike becomes the selection only when nothing is selected yet.
					if (getItemCollection().getSelectedBike() == null) {
						getItemCollection().selectBike(bike);
					}
				}
			}
		}
			break;

		default:
			break;
		}
	}

	public void applyRewardList(Array<Quest3> list) {
		applyQuestRewards(list, false);
	}

	public int getBonusCount() {
		return scoreA.getLevel();
	}

	/**
	 * Rewards other than coins and cash are applied one by one. For entries of type 0 or 1, both
	 * getCoinAmount and getCashAmount are summed and credited in one call each, so listeners and
	 * event tracking fire once per currency; a total of zero skips its call.
	 */
	public void applyQuestRewards(Array<Quest3> list, boolean isVideo) {
		int coins = 0;
		int score = 0;
		for (int i = 0; i < list.size; i++) {
			Quest3 quest = list.get(i);
			if (quest.getType() != 0 && quest.getType() != 1) {
				applyQuestReward(quest, isVideo);
			} else {
				coins += quest.getCoinAmount();
				score += quest.getCashAmount();
			}
		}

		if (coins != 0) {
			addCoins(coins);
		}

		if (score != 0) {
			addBonusPoints(score);
		}

	}

	/**
	 * Forwards the value to the mission listener's onGoldChanged, if one is set.
	 */
	public void notifyProgress(int i) {
		if (listener != null) {
			listener.onGoldChanged(i);
		}
	}

	/**
	 * Grants the fixed bundle on the video path, so items are auto-equipped, then turns ads off
	 * and hides the banner.
	 */
	public void claimAdReward() {
		applyQuestRewards(getRewardBundle().getRewards(), true);
		AdManager.getInstance().disableAds();
		RGame.getContext().getGameRef().setBannerVisible(false);
	}

	/**
	 * Switching slot 0 off opens hasUnlockedA below level 2.
	 */
	public void clearPending() {
		SaveFlags flags = playerProfile.getProfileSaver();
		if (flags.isSlotEnabled(0)) {
			playerProfile.getProfileSaver().setSlotEnabled(0, false);
		}
	}

	/**
	 * True once the end of the first-run tutorial is saved. GameData.init settles a new profile
	 * (no play yet) at tutorial state 0, so it starts with the tutorial not done.
	 */
	public boolean isTutorialDone() {
		return playerProfile.getProgressSaver().getTutorialState() != 0;
	}

	public ItemData getItemAt(int index) {
		return itemBag.getItem(index);
	}

	public int getLevel() {
		// Trophy set index 0 is level 1.
		return playerProfile.getTrophies().getSetIndex() + 1;
	}

	public void incrementCounter() {
		counter++;
	}

	public boolean tryConsume(int amount, boolean fromBonus, Scene returnScene,
			Callback<Integer> callback) {
		// Shortfall against the chosen balance: cash when fromBonus, coins otherwise. With 80
		// coins, spending 100 gives 20, so a popup shows 20, the method returns false, nothing is
		// debited and the callback is left to the popup. Spending exactly the balance leaves 0 and
		// succeeds, debiting and then calling the callback with the amount.
		int value = amount - (fromBonus ? getMinCount() : getMaxCount());

		if (value > 0) {
			if (fromBonus) {
				SceneManager.getSceneByClass(OutOfCashScene.class).setData(value).showChildScene(returnScene);
			} else {
				SceneManager.getSceneByClass(InsufficientFundsPopup.class).showNotEnough(value, -1, callback).showChildScene(returnScene);
			}
			return false;
		}
		if (fromBonus) {
			addBonusPoints(-amount);
		} else {
			addCoins(-amount);
		}
		if (callback != null) {
			callback.onCallback(amount);
		}
		return true;
	}

	public QuickSlots getItemBag() {
		return itemBag;
	}

	public long getServerTime() {
		// Returns 0 until setServerTime has run, or after setPlayingFlag(true).
		return serverTimeMissing ? 0L : (System.currentTimeMillis() + serverTimeDelta);
	}

	/**
	 * deltaTime never stays at or below zero, but the streak countdown uses the raw delta, so a
	 * zero frame leaves pendingDelay unchanged.
	 */
	public void tick(float delta) {
		if (delta <= 0) {
			deltaTime = 0.016666668f;
		} else {
			deltaTime = delta;
		}

		if (pendingDelay > 0) {
			pendingDelay -= delta;
			// The streak ends once the window expires without a new kill.
			if (pendingDelay <= 0) {
				roundCounter = 1;
				listener.onStageChanged(roundCounter, true);
			}
		}
	}

	public LoadingTipGroup getStatSaver() {
		return statSaver;
	}

	public LogInfoGroup getRecordSaver() {
		return recordSaver;
	}

	public int getCounter() {
		return counter;
	}

	public int getRequiredCoins() {
		// Passes the current coin and cash totals to the collection's count.
		return zombieCollection.countReady(getMaxCount(), getMinCount());
	}

	public int getPrimaryRank() {
		return getLevel();
	}

	/**
	 * Ends a play: notifies the promotion manager, requests the backup recommendation and adds the
	 * mission's kills to the profile. Bike racing also reports its distance in frames. Quest
	 * progress is then saved and reset.
	 */
	public void onPlayEnd() {
		PromotionPopUpManager instance = PromotionPopUpManager.getInstance();
		if (instance != null) {
			instance.onEndGame(false);
		}
		BackupRecommendationScene.backupRequested = true;
		playerProfile.getLevelSaver().addKills(enemyKills);

		ZombieSpawnHandler spawnHandler = MissionManager.getInstance().getCurrentHandler();
		if (Mission.isBikeRacing(spawnHandler.getStage().getType())) {
			QuestTracker.onRideBikeMetre(balance.RewardCalc.framesForDistance(spawnHandler.getKillProgress()));
		}
		QuestTracker.saveAndResetQuests();
	}

	/**
	 * Sums pending counts for the sections whose flag is still clear. For example, with only
	 * tutorialFlag set, the total is the available items plus the ready count.
	 */
	public int getTotalBonus() {
		int counting = 0;
		counting += tutorialFlag ? 0 : skillTree.countUsableGuns();
		counting += sceneFlag ? 0 : itemBag.countAvailable();
		counting += !introFlag ? getRequiredCoins() : 0;
		return counting;
	}

	/**
	 * Order matters: the store is read before onInit. Slot contents are restored before the
	 * collection is reset. scoreA is restored from the saved experience before the quests restore
	 * their state.
	 */
	public void loadAll() {
		readFromStore();
		onInit();
		skillTree.restoreSlotsFromData();
		itemBag.restoreSlots();
		zombieCollection.resetAll();

		scoreA.setLevel(playerProfile.getLevelSaver().getExperience());
		playerProfile.getQuests().restoreState();
	}

	/**
	 * Per-mission reset: clears kills, results, streak, pool, multiplier and counter, and resets
	 * the weapon bag. Listeners see a zero pool and stage 1 with isNewLevel false.
	 */
	public void reset() {
		levelUnlocked = false;
		currentLevel = 0;
		enemyKills = 0;
		headKills = 0;

		skillTree.reset();

		// Captures the current mission's type, so MissionWorld must already have a current
		// mission.
		pendingLevel = MissionWorld.getInstance().getCurrentMission().getType();
		pendingCounter.setValue(0);
		if (listener != null) {
			listener.onScoreChanged(0);
		}
		rewardA = rewardB = 0;

		roundCounter = 1;
		pendingDelay = 0;
		speedMultiplier = 1;
		counter = 0;

		if (listener != null) {
			listener.onStageChanged(1, false);
		}
	}

	/**
	 * Ends the streak at once; unlike reset, it keeps kills, pool and rewards.
	 */
	public void restartRound() {
		roundCounter = 1;
		pendingDelay = 0;
		listener.onStageChanged(1, true);
	}

	public void saveNow() {
		save();
	}

	public int getNextLevelReward() {
		// Threshold at index level - 1; at level 1 this is the first threshold.
		int level = getLevel();
		return getLevelReward(level);
	}

	public long getServerOffset() {
		return serverTimeDelta;
	}

	public int getMinCount() {
		return playerProfile.getLevelSaver().getCash();
	}

	/**
	 * Treats the argument as a percentage: 25 gives 1.25 and 0 gives 1.
	 */
	public void setScoreMultiplier(int multiplier) {
		bonusMultiplier = multiplier * 1.0F / 100.0F + 1.0F;
	}

	public float getScoreMultiplier() {
		return bonusMultiplier;
	}

	/**
	 * Raises the saved count to at least the next level's threshold and returns it plus one. The
	 * increment itself is not stored. For example, count 3 with threshold 10 stores 10 and returns
	 * 11; count 15 leaves 15 stored and returns 16.
	 */
	public int nextLevelValue() {
		int level = playerProfile.getSettingsSaver()
				.getCount();
		int max = getNextLevelReward();
		if (level < max) {
			playerProfile.getSettingsSaver().setCount(max);
			level = max;
		}

		return ++level;
	}

	public int getMaxCount() {
		return playerProfile.getLevelSaver().getCoins();
	}

	public void setIntroFlag(boolean flag) {
		// Writes menuFlag, which isMissionEnded reports and which makes pickEventIndex return -1.
		this.menuFlag = flag;
	}

	/**
	 * Reads menuFlag: GameScene sets it when a mission fails or ends and clears it on restart or
	 * revive; back, pause and further failures are ignored while it is set.
	 */
	public boolean isMissionEnded() {
		return menuFlag;
	}

	public int getExtraCount() {
		return playerProfile.getLevelSaver().getHeads();
	}

	public SaveFlags getPlayerStats() {
		return playerProfile.getProfileSaver();
	}

	/**
	 * A bonus of 0.2 makes addBonusCoins scale by 1.2 plus its own scale; reset goes back to 1.
	 */
	public void setSpeedBonus(float speedBonus) {
		this.speedMultiplier = speedBonus + 1;
	}

	@Override
	public void readFromStore() {
		// After the base class has loaded the groups, the stored coin and cash totals are probed,
		// but only while no earlier mismatch is flagged.
		super.readFromStore();

		// Probe the stored currency values with a +/-1 round trip to detect tampering.
		boolean glitched = ToggleState.isEnabled3();
		if (!glitched) {
			boolean increment = MathUtils.randomBoolean();
			int sgn = increment ? 1 : -1;
			int before = getMaxCount();

			int afterBonus = playerProfile.getLevelSaver().addCoins(sgn, false);

			// Undoes the probe at once, so the stored total is unchanged whichever sign was drawn.
			playerProfile.getLevelSaver().addCoins(-sgn, false);
			if (afterBonus != before + sgn) {
				glitched = true;
			}

			if (!glitched) {
				increment = MathUtils.randomBoolean();
				sgn = increment ? 1 : -1;
				before = getMinCount();
				afterBonus = playerProfile.getLevelSaver().addCash(sgn);

				playerProfile.getLevelSaver().addCash(-sgn);
				if (afterBonus != before + sgn) {
					glitched = true;
				}
			}

			// Once it is set, later loads skip the probe, because the check above sees the flag.
			ToggleState.setEnabled3(glitched);
		}

		// The || stops at the first upgrade call that returns true, so the later ones run only
		// when the earlier ones report nothing. Any upgrade posts stats to the backup and pushes
		// the data to the cloud.
		if (getInventory().upgradeAffordableGuns() || getZombieCollection().autoUpgrade() || getItemCollection().tickUpgrades()) {
			QuestTracker.postStatsToBackup();
			CloudSaveManager.getInstance().pushDataToCloud(false);
		}
	}

	/**
	 * Sends the coin total through onCashChanged and the cash total through onHeadsChanged, the
	 * same pairing that addCoinsInternal and addBonusPoints use.
	 */
	public void refreshCounters() {
		int value = getMaxCount();
		for (CountListener listener : counterListeners) {
			listener.onCashChanged(value);
		}

		int value2 = getMinCount();
		for (CountListener listener : counterListeners) {
			listener.onHeadsChanged(value2);
		}
	}

	public void removeListener(CountListener listener) {
		// Removes by identity, so an equal but distinct listener stays registered.
		counterListeners.removeValue(listener, true);
	}

	public void setSavedLevel(int value) {
		// Outside debug builds the kill count is left untouched.
		if (DebugFlags.isDebug()) {
			enemyKills = value;
		}
	}
}
