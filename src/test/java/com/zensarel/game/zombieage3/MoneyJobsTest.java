/*
 * Drives a fresh game through taps and game time and checks the money balances kept by the
 * GameData singleton: the bank and its packs, the subscription claim, offer-wall rewards, the ad
 * cooldown, install rows and the first-purchase promotion. Setup marks the tutorial as done and
 * shows the map, so every test starts with a tappable header. reshowMap stands in for coming back
 * from a game, and leaveAndReturn for the player switching apps. The store's answer is set per
 * product with BillingClient.setPurchasePaid before the tap that buys.
 */
package com.zensarel.game.zombieage3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.PurchaseItem;
import com.zensarel.game.zombieage3.handler.AdPrompt;
import com.zensarel.game.zombieage3.handler.MissionManager;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zensarel.game.zombieage3.data.FreeStuffData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J30, J31, J35, J36, J37, J40: the bank, packs, promotions, free stuff, offer wall and ads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MoneyJobsTest {
	/**
	 * Product ids the tests mark as paid; after buying WEEKLY the test reads its state from pack
	 * 7.
	 */
	private static final String CASH1 = "com.zensarel.game.za3p.cash1";
	private static final String WEEKLY = "com.zensarel.game.za3p.cash20";

	/**
	 * A new driver is built for each test in start and released in quit.
	 */
	private GameDriver game;

	@Before
	public void start() throws Exception {
		game = new GameDriver();
		// Startup runs for ten seconds of game time before the setup changes the save, so the
		// change is not overwritten by the startup.
		game.waitSeconds(10);
		// a returning player: the first-run tutorial, which locks the header, is over
		GameData.getInstance().clearPending();
		GameData.getInstance().getPlayerProfile().getProgressSaver().setTutorialState(1);
		// The map is shown again after the tutorial state changes, so the header tap at (470, 30)
		// in the tests reaches the bank.
		SceneManager.showSceneById(17);
		game.waitSeconds(5);
	}

	@After
	public void quit() {
		game.quit();
	}

	/**
	 * Cash is read through getMinCount; coins are read through getMaxCount elsewhere in these
	 * tests.
	 */
	private int cash() {
		return GameData.getInstance().getMinCount();
	}

	/** Shows the map again, as after a game; the day's login reward, first in its pop-up queue, is claimed. */
	private void reshowMap() {
		SceneManager.showSceneById(17);
		game.waitSeconds(3);
		// It retries only once: after the login pop-up is backed out, the map is shown again so
		// the next pop-up in its queue can appear; the callers then assert which scene is on top.
		if (game.topSceneId() == 85) {
			SceneManager.getScene(85).back();
			game.waitSeconds(1);
			SceneManager.showSceneById(17);
			game.waitSeconds(3);
		}
	}

	/** J35: the header cash frame opens the bank; the store's not-paid answer grants nothing; a paid one grants the pack. */
	@Test
	public void bankPackIsGrantedOnlyWhenPaid() {
		// The cash frame tap must leave scene 29, the bank, on top before any pack is tapped.
		game.tap(470, 30);
		assertEquals(29, game.topSceneId());
		int cash = cash();

		// This first tap comes before setPurchasePaid, so the store answers not-paid: the toast,
		// the unchanged cash and the ads still on all show that nothing was granted.
		game.tap(284, 260);
		game.waitSeconds(1);
		assertEquals("User Canceled", ShadowToast.getTextOfLatestToast());
		assertEquals(cash, cash());
		assertTrue(AdManager.isEnabled());

		BillingClient.setPurchasePaid(CASH1);
		game.tap(284, 260);
		game.waitSeconds(1);
		// the pack's 200 and the 50 percent more of the server's pack sale
		assertEquals(cash + 300, cash());
		// the first purchase turns the ads off and thanks the player
		assertFalse(AdManager.isEnabled());
		assertEquals(31, game.topSceneId());
		// A count of 1 shows that only the paid tap was recorded, not the canceled one.
		assertEquals(1, GameData.getInstance().getPlayerProfile().getScoreSaver().getPackById(1).getPurchaseCount());
	}

	/** J36: the weekly subscription pack pays its daily cash through the claim pop-up, once a day. */
	@Test
	public void subscriptionPaysDailyCashThroughTheClaim() {
		game.tap(470, 30);
		BillingClient.setPurchasePaid(WEEKLY);
		// Paying at the tap queues the first day's 250 at once and puts the claim pop-up, scene
		// 90, on top.
		game.tap(124, 260);
		game.waitSeconds(1);
		assertEquals(90, game.topSceneId());
		PurchaseItem weekly = GameData.getInstance().getPlayerProfile().getScoreSaver().getPackById(7);
		assertEquals(250, weekly.getPendingCount());

		int cash = cash();
		// The payment happens when the claim scene is backed out: cash grows by the 250 pending
		// and the pending count drops to 0.
		SceneManager.getSceneByClass(com.zensarel.game.zombieage3.scene.SubscriptionClaimScene.class).back();
		game.waitSeconds(1);
		assertEquals(cash + 250, cash());
		assertEquals(0, weekly.getPendingCount());

		// a new day queues the next payment, which the map offers on its next show
		weekly.resetPurchase();
		// After resetPurchase the map must offer the claim again on its next show, with a new 250
		// pending.
		reshowMap();
		assertEquals(90, game.topSceneId());
		assertEquals(250, weekly.getPendingCount());

		// seven days in all: the purchase day, this one and five more; the eighth pays nothing
		for (int day = 3; day <= 8; day++) {
			weekly.collectDaily();
			weekly.resetPurchase();
			assertEquals("day " + day, day <= 7 ? 250 : 0, weekly.getPendingCount());
		}
	}

	/** J31: cash the offer wall reports is paid through the free-cash pop-up on the next map show. */
	@Test
	public void offerWallCashIsPaidOnTheNextMapShow() {
		int cash = cash();
		// the offer-wall SDK reports an earned reward to the game's listener
		GameData.getInstance().getPlayerProfile().getTimeSaver().onRewardReceived(40, 40);
		reshowMap();
		assertEquals(36, game.topSceneId());
		assertEquals(cash + 40, cash());
		// consumeReward returning 0 shows that the reward was taken in full on the show and
		// nothing is left for a later one.
		assertEquals(0, GameData.getInstance().getPlayerProfile().getTimeSaver().consumeReward());
	}

	/** J40: in a mission the ad prompt plays an ad, then waits out its cooldown before the next. */
	@Test
	public void adPromptPlaysOnceThenCoolsDown() {
		AdPrompt prompt = MissionManager.getInstance().getCurrentHandler().getAdPrompt();
		// Zeroing the last-shown time puts the cooldown in the past, so the first call plays an ad
		// and sets the time above 0.
		AdManager.lastAdShownTime = 0;
		game.waitSeconds(5);
		AdManager.getInstance().showAdOrRefresh(false, false);
		game.waitSeconds(2);
		assertTrue(AdManager.lastAdShownTime > 0);
		assertEquals(0, prompt.getActiveCount());

		// The second call comes only 2 s later, inside the cooldown, so the timestamp must stay as
		// it was.
		long shown = AdManager.lastAdShownTime;
		AdManager.getInstance().showAdOrRefresh(false, false);
		game.waitSeconds(2);
		assertEquals(shown, AdManager.lastAdShownTime);
	}

	/** The player leaves for a link the game opened and comes back to it. */
	private void leaveAndReturn() {
		// The activity is paused and resumed through Instrumentation, which runs the game's pause
		// and resume hooks; the install test expects the row to be checked on the resume.
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(game.getActivity());
		instrumentation.callActivityOnResume(game.getActivity());
		game.waitSeconds(1);
	}

	/** J30: an install row opens the store page and pays once the app is on the device, once only. */
	@Test
	public void installRowPaysOnceTheAppIsInstalled() {
		final String pkg = "com.zensarel.game.zombie4";
		FreeStuffData row = GameData.getInstance().getPlayerProfile().getCardSaver().findById(15);
		game.tap(470, 30);
		game.tap(90, 55);
		assertEquals(39, game.topSceneId());
		int coins = GameData.getInstance().getMaxCount();

		game.tap(444, 260);
		// The row's tap must start an activity whose data is the market link for pkg;
		// getNextStartedActivity returns the intent the activity started.
		Intent store = shadowOf(game.getActivity()).getNextStartedActivity();
		assertEquals("market://details?id=" + pkg, store.getDataString());
		leaveAndReturn();
		// A resume before the app exists pays nothing and leaves the row open.
		assertEquals(coins, GameData.getInstance().getMaxCount());
		assertFalse(row.isCompleted());

		// the player installs the app from the store page
		PackageManager pm = game.getActivity().getPackageManager();
		// Robolectric's package manager gets a launcher resolution for pkg and an installed
		// package with that activity, so a later lookup of the package or of its launch intent
		// finds it.
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = pkg;
		launcher.activityInfo.name = pkg + ".Main";
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
		PackageInfo app = new PackageInfo();
		app.packageName = pkg;
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = pkg;
		launcher.activityInfo.applicationInfo = app.applicationInfo;
		app.activities = new ActivityInfo[] { launcher.activityInfo };
		shadowOf(pm).installPackage(app);
		leaveAndReturn();
		// The resume after the install pays 50 coins and completes the row.
		assertEquals(coins + 50, GameData.getInstance().getMaxCount());
		assertTrue(row.isCompleted());

		leaveAndReturn();
		// A third resume pays nothing more, since the row is already completed.
		assertEquals(coins + 50, GameData.getInstance().getMaxCount());
	}

	/** J37: after lost games the map offers the first-purchase promotion, the only one a new player can get besides a pack sale's. */
	@Test
	public void lostGamesBringTheFirstPurchasePromotion() {
		// The first map show claims the login reward, so that pop-up cannot be taken for the
		// promotion inside the loop.
		reshowMap();
		int shown = -1;
		// At most 12 lost plays are made, each counted with increase and onPlayEnd before the map
		// is shown. Scene 68 is backed out and play goes on; any other scene that is not the map
		// ends the loop as the one the map offered.
		for (int play = 0; play < 12 && shown < 0; play++) {
			GameData.getInstance().getPlayerProfile().getProgressSaver().increase();
			GameData.getInstance().onPlayEnd();
			reshowMap();
			if (game.topSceneId() == 68) {
				// the server's pack sale may come first, as the bank promotion
				SceneManager.getScene(68).back();
				game.waitSeconds(1);
			} else if (game.topSceneId() != 17) {
				shown = game.topSceneId();
			}
		}
		// The scene the lost games brought must be 31; if 12 plays bring nothing, shown stays -1
		// and this fails.
		assertEquals(31, shown);
	}
}
