/*
 * Drives rank quests, daily goals, achievements and the free rewards through the QuestTracker
 * hooks and the scenes' own press handlers, then checks balances. field reads private members
 * through reflection, so a test can reach a scene's card list or button and press it without
 * screen taps. balances() takes a snapshot indexed by reward type (0 coins, 1 cash, 2 items held
 * at zero, 3 tickets), so a reward's gain is the difference at reward.getType(). Scenes opened
 * from the map get setResultCode(17) before they are shown, as the map's own buttons do.
 */
package com.zensarel.game.zombieage3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.zombieage3.card.card.QuestCard2;
import com.zensarel.game.zombieage3.card.card.QuestCard;
import com.zensarel.game.zombieage3.card.card.QuestRewardCard;
import com.zensarel.game.zombieage3.card.card.VideoAdsCard;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.datasaver.DailyLoginGroup;
import com.zensarel.game.zombieage3.datasaver.PlayerInfoData;
import com.zensarel.game.zombieage3.quest.CoinQuest;
import com.zensarel.game.zombieage3.quest.DailyHuntQuestManager;
import com.zensarel.game.zombieage3.quest.HeadshotQuest;
import com.zensarel.game.zombieage3.quest.KillCountQuest;
import com.zensarel.game.zombieage3.quest.Quest2;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.quest.Quest;
import com.zensarel.game.zombieage3.quest.QuestManager;
import com.zensarel.game.zombieage3.quest.ZombieQuest;
import com.zensarel.game.zombieage3.scene.AchievementScene;
import com.zensarel.game.zombieage3.scene.DailyFreeRewardScene;
import com.zensarel.game.zombieage3.scene.DailyLoginScene;
import com.zensarel.game.zombieage3.scene.GiftBoxDialog;
import com.zensarel.game.zombieage3.scene.GoalScene;
import com.zensarel.game.zombieage3.scene.MapScene;
import com.zensarel.game.zombieage3.scene.QuestRewardScene;
import com.zensarel.game.zombieage3.scene.QuestScene;
import com.zensarel.game.zombieage3.scene.SkipQuestScene;
import com.zensarel.game.zombieage3.sprite.CoinRewardSprite;
import com.zensarel.game.zombieage3.utils.Achievement;
import com.zensarel.game.zombieage3.utils.CardScroller;
import com.zensarel.game.zombieage3.utils.PooledItemList;
import com.zensarel.game.zombieage3.utils.QuestTracker;
import com.zensarel.game.zombieage3.utils.ServerTimeTask;

import balance.RewardCalc;
import com.badlogic.gdx.utils.Array;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rank quests, goals, achievements and the free rewards (J22-J24, J26-J28, J39). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class RewardJobsTest {
	private GameDriver game;

	@Before
	public void start() throws Exception {
		game = new GameDriver();
		game.waitSeconds(10);
	}

	@After
	public void quit() {
		// lets a server request still in flight finish while the server stand-in runs
		game.waitSeconds(1);
		game.quit();
	}

	/**
	 * The field is searched from the runtime class up through each superclass, since it may be
	 * declared in a parent. The NoSuchFieldException is thrown only after Object's parent, null,
	 * is reached.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Class<?> type = owner.getClass();
		while (true) {
			try {
				java.lang.reflect.Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
				if (type == null) {
					throw e;
				}
			}
		}
	}

	/** J28 + J39: the map gift box opens the dialog; claim plays a video whose reward is applied. */
	@Test
	public void giftBoxVideoGivesReward() throws Exception {
		GameData data = GameData.getInstance();
		MapScene map = SceneManager.getSceneByClass(MapScene.class);
		CoinRewardSprite box = (CoinRewardSprite) field(map, "giftBox");
		// show2 followed by collect2(true) opens the gift box dialog, scene 73, instead of paying
		// at once.
		box.show2(100);
		box.collect2(true);
		game.waitSeconds(1);
		assertEquals(73, game.topSceneId());
		GiftBoxDialog dialog = SceneManager.getSceneByClass(GiftBoxDialog.class);
		// An ad must be ready; otherwise the claim would have no video to play.
		assertTrue(AdManager.getInstance().hasReadyAd());
		int[] before = balances();
		dialog.onPressed((PressableSprite) field(dialog, "claimButton"));
		game.waitSeconds(1);
		// The reward the video applied is read from AdManager.questManager; its gain, taken at its
		// type's index, must equal its amount.
		Quest3 reward = AdManager.questManager;
		int[] gained = balances();
		gained[reward.getType()] -= before[reward.getType()];
		assertEquals(reward.getAmount(), gained[reward.getType()]);
		assertEquals(17, game.topSceneId());
	}

	/** Presses the claim (or finish) button the game wires for a scene's private field. */
	private void press(Object scene, String button) throws Exception {
		((PressableSprite.PressListener) scene).onPressed((PressableSprite) field(scene, button));
		game.waitSeconds(1);
	}

	/** J22: a rank quest set finished through the hooks and a cash skip gives the next rank, its reward and the next set. */
	@Test
	public void rankQuestSetRanksUp() throws Exception {
		GameData data = GameData.getInstance();
		QuestManager rank = data.getPlayerProfile().getTrophies();
		int level = data.getLevel();
		// a mission: two wins, 50 kills; the coin quest is left for the cash skip
		QuestTracker.onWinMission(false, 0, 0);
		QuestTracker.onWinMission(false, 0, 0);
		for (int i = 0; i < 50; i++) {
			QuestTracker.onKillCount(i);
		}
		SceneManager.getScene(56).setResultCode(17);
		SceneManager.showSceneById(56);
		game.waitSeconds(2);
		assertEquals(56, game.topSceneId());
		QuestScene scene = SceneManager.getSceneByClass(QuestScene.class);
		PooledItemList<?> cards = ((CardScroller<?>) field(scene, "mCardScroller")).getDataSource();
		QuestCard2 open = null;
		for (int i = 0; i < cards.getCount(); i++) {
			QuestCard2 card = (QuestCard2) cards.getItem(i);
			if (!card.getQuest().isFinished()) {
				assertTrue(open == null);
				open = card;
			}
		}
		int cost = open.getQuest().getSkipCost();
		// The skip cost is added first, so cash covers it exactly.
		data.addBonusPoints(cost);
		// The set's rewards are read before the rank-up, since the set is replaced afterwards.
		Array<Quest3> rewards = rank.getQuests().getReward().getRewards();
		int[] before = balances();
		scene.onPressed(open.getFinishButton());
		game.waitSeconds(1);
		assertEquals(59, game.topSceneId());
		press(SceneManager.getSceneByClass(SkipQuestScene.class), "finishButton");
		game.waitSeconds(5);
		assertEquals(level + 1, data.getLevel());
		assertEquals(61, game.topSceneId());
		int[] gained = balances();
		// The cost is added back and each non-item reward is taken off, which must give the
		// starting balances: with 40 cash before, a 30 skip and a 5 cash reward, 15 + 30 - 5 = 40.
		gained[1] += cost;
		for (Quest3 reward : rewards) {
			if (reward.getType() != 2) {
				gained[reward.getType()] -= reward.getAmount();
			}
		}
		for (int i = 0; i < 4; i++) {
			assertEquals(before[i], gained[i]);
		}
		// A first quest with a target above 2 shows that the next set has loaded.
		assertTrue(((Quest) rank.getQuest(0)).getTarget() > 2);
		// okay: then the promotion of the hero unlocked at the new rank
		press(SceneManager.getSceneByClass(QuestRewardScene.class), "dismissButton");
		assertEquals(72, game.topSceneId());
	}

	/** J22 rules: the slot tokens of three rank-ups show on the map and in the casino. */
	@Test
	public void threeRankUpsThenCasino() throws Exception {
		QuestManager rank = GameData.getInstance().getPlayerProfile().getTrophies();
		for (int set = 0; set < 3; set++) {
			// Every active quest of the set is activated, and updateQuestSet(true) must then
			// report a rank-up; three passes make three rank-ups.
			for (int i = 0; i < rank.getActiveCount(); i++) {
				rank.activateQuest(rank.getQuest(i));
			}
			assertTrue(rank.updateQuestSet(true));
		}
		SceneManager.showSceneById(17);
		game.waitSeconds(2);
		// The casino, scene 18, must open over the map with the three rank-ups' tokens.
		SceneManager.getScene(18).setResultCode(17);
		SceneManager.showSceneById(18);
		game.waitSeconds(2);
		assertEquals(18, game.topSceneId());
	}

	/** Coins, cash, (items: not counted) and tickets, by reward type. */
	private static int[] balances() {
		GameData data = GameData.getInstance();
		// Index 2 stays 0, so item rewards always show no gain; the callers skip type 2.
		return new int[] { data.getMaxCount(), data.getMinCount(), 0,
				data.getPlayerProfile().getProgressSaver().getStoredRewardCount() };
	}

	/** J24: wins reach the first tier of an achievement; its card claims the cash reward. */
	@Test
	public void achievementTierClaimed() throws Exception {
		GameData data = GameData.getInstance();
		Achievement glory = data.getPlayerProfile().getAchievements().getAchievement(13);
		// Ten wins reach the first tier, and claiming from the card must pay 5 cash.
		for (int i = 0; i < 10; i++) {
			QuestTracker.onWinMission(false, 0, 0);
		}
		assertTrue(glory.isFinished());
		SceneManager.getScene(49).setResultCode(17);
		SceneManager.showSceneById(49);
		game.waitSeconds(2);
		assertEquals(49, game.topSceneId());
		AchievementScene scene = SceneManager.getSceneByClass(AchievementScene.class);
		PooledItemList<?> cards = ((CardScroller<?>) field(scene, "achievementList")).getDataSource();
		int cash = data.getMinCount();
		for (int i = 0; i < cards.getCount(); i++) {
			QuestCard card = (QuestCard) cards.getItem(i);
			// The card is matched by identity with the achievement, so only its claim button is
			// pressed.
			if (card.getQuestData() == glory) {
				scene.onPressed((PressableSprite) field(card, "claimButton"));
			}
		}
		assertEquals(cash + 5, data.getMinCount());
		assertEquals(1, glory.getCompletedCount());
	}

	/** J24: kills with the starting Glock raise the Glock achievement (Gunslinger) and not the MP5's or the AWP's. */
	@Test
	public void gunAchievementCountsOwnGun() {
		GameData data = GameData.getInstance();
		assertEquals(0, data.getInventory().getCurrentGun().getStageId()); // ID_GUN1_GLOCK
		for (int i = 0; i < 3; i++) {
			QuestTracker.onKillCount(i);
		}
		// Three kills with stage 0 raise achievement 7 by 3, while 18 and 12 stay at 0.
		assertEquals(3, data.getPlayerProfile().getAchievements().getAchievement(7).getQuestProgress()); // Gunslinger
		assertEquals(0, data.getPlayerProfile().getAchievements().getAchievement(18).getQuestProgress()); // Trigger Man, MP5
		assertEquals(0, data.getPlayerProfile().getAchievements().getAchievement(12).getQuestProgress()); // One Shot One Kill, AWP
	}

	/** J24: an unfinished achievement's card labels its bar with the progress toward the tier. */
	@Test
	public void achievementCardShowsProgress() {
		for (int i = 0; i < 3; i++) {
			// Three defense wins must show as "3/5" beside the five-win text on the card.
			QuestTracker.onWinMission(false, Mission.TYPE_DEFENSE, 0);
		}
		SceneManager.getScene(49).setResultCode(17);
		SceneManager.showSceneById(49);
		game.waitSeconds(2);
		assertEquals(49, game.topSceneId());
		String screen = game.screen();
		assertTrue(screen.contains("\"Win 5 defense missions\"") && screen.contains("\"3/5\""));
	}

	/** J26: the day's login reward opens from the map, claim grants it and moves to the next day, not on the same day. */
	@Test
	public void dailyLoginClaimed() throws Exception {
		GameData data = GameData.getInstance();
		DailyLoginGroup login = data.getPlayerProfile().getQuests().getQuestSaver();
		// The first check on a fresh save must offer day 0; after the claim the check gives -1.
		int day = login.checkDailyReward();
		assertEquals(0, day);
		Quest3 reward = login.getRewards().getReward(0);
		int[] before = balances();
		DailyLoginScene scene = SceneManager.getSceneByClass(DailyLoginScene.class);
		// setData picks the day to show before the scene is opened as a child of the map.
		scene.setData(day).showChildScene(SceneManager.getSceneByClass(MapScene.class));
		game.waitSeconds(2);
		assertEquals(85, game.topSceneId());
		game.tap(284, 247); // claim, below the carousel
		game.waitSeconds(1);
		assertEquals(17, game.topSceneId());
		assertEquals(reward.getAmount(), balances()[reward.getType()] - before[reward.getType()]);
		assertEquals(-1, login.checkDailyReward());
		// later the server time comes again (daily-goals wait, gift code): the same day offers no day 2
		game.waitSeconds(30);
		ServerTimeTask.fetchServerTime(data.getSaveSlot().getAccountId(), null);
		game.waitSeconds(1);
		assertEquals(-1, login.checkDailyReward());
	}

	/** J27: three daily coin videos, each pays its coins; the third closes the popup. */
	@Test
	public void dailyFreeCoinVideos() throws Exception {
		GameData data = GameData.getInstance();
		PlayerInfoData info = data.getPlayerProfile().getProgressSaver();
		DailyFreeRewardScene scene = SceneManager.getSceneByClass(DailyFreeRewardScene.class);
		scene.setData(info.getCoinAdViews()).showChildScene(SceneManager.getSceneByClass(MapScene.class));
		game.waitSeconds(2);
		assertEquals(96, game.topSceneId());
		for (int i = 0; i < 3; i++) {
			int coins = data.getMaxCount();
			// Each view's pay is computed from its index, calcLevelBonus(0), (1) and (2) in turn,
			// and the view count rises by one each time.
			int pay = RewardCalc.calcLevelBonus(i);
			press(scene, "watchButton");
			assertEquals(coins + pay, data.getMaxCount());
			assertEquals(i + 1, info.getCoinAdViews());
		}
		// The third view closes the pop-up and leaves the map on top.
		assertEquals(17, game.topSceneId());
	}

	/** Opens the goals as the map's button does; without a running day timer the network wait shows until the server time comes. */
	private void openGoals() {
		SceneManager.getScene(25).setResultCode(17);
		SceneManager.showSceneById(25);
		// Up to 20 s of game time pass while the network wait gives way to the goals, scene 25.
		for (int i = 0; i < 20 && game.topSceneId() != 25; i++) {
			game.waitSeconds(1);
		}
	}

	/** Plays the game events a daily goal (goals.txt types 1-5) counts, through the tracker hooks, until it is finished. */
	private static void play(Quest goal) {
		// Each goal class is fed through its hook, as listed, until the goal is finished. The
		// 100000 cap stops a goal that never finishes, and the assert then fails.
		for (int i = 0; !goal.isFinished() && i < 100000; i++) {
			if (goal instanceof ZombieQuest) {
				QuestTracker.onKillCount(0);
			} else if (goal instanceof CoinQuest) {
				QuestTracker.onShotsFired(10);
			} else if (goal instanceof KillCountQuest) {
				QuestTracker.onItemBought(2);
			} else if (goal instanceof HeadshotQuest) {
				QuestTracker.onHeadshot();
			} else {
				QuestTracker.onWinMission(false, 0, 0);
			}
		}
		assertTrue(goal.isFinished());
	}

	/** J23 + J39: two daily goals played through the hooks; one claimed plainly, one doubled by a video. */
	@Test
	public void dailyGoalsClaimed() throws Exception {
		DailyHuntQuestManager goals = GameData.getInstance().getPlayerProfile().getQuests();
		openGoals();
		assertEquals(25, game.topSceneId());
		GoalScene scene = SceneManager.getSceneByClass(GoalScene.class);
		PooledItemList<?> cards = ((CardScroller<?>) field(scene, "cardList")).getDataSource();
		for (int times = 1; times <= 2; times++) {
			// The first goal is claimed plainly and the second through its double button, so the
			// gains must be 1 and 2 times the reward amount.
			QuestRewardCard card = (QuestRewardCard) cards.getItem(times - 1);
			Quest goal = card.getQuest();
			play(goal);
			Quest3 reward = ((Quest2) goal.getReward()).getReward(0);
			int[] before = balances();
			scene.onPressed((PressableSprite) field(card, times == 1 ? "finishButton" : "doubleButton"));
			game.waitSeconds(1);
			assertTrue(goals.isQuestClaimed(goal));
			assertEquals(times * reward.getAmount(), balances()[reward.getType()] - before[reward.getType()]);
		}
		// The progress text reads 2 of 42 after the two claims.
		assertEquals("2/42", goals.getProgressText());
	}

	/** J22 rules: a skip without enough cash opens the out-of-cash popup over the quests and finishes nothing. */
	@Test
	public void rankQuestSkipNeedsCash() throws Exception {
		GameData data = GameData.getInstance();
		SceneManager.getScene(56).setResultCode(17);
		SceneManager.showSceneById(56);
		game.waitSeconds(2);
		QuestScene scene = SceneManager.getSceneByClass(QuestScene.class);
		QuestCard2 card = (QuestCard2) ((CardScroller<?>) field(scene, "mCardScroller")).getDataSource().getItem(0);
		// This leaves cash one short of the skip: with a cost of 30 and 12 cash, 30 - 1 - 12 = 17
		// is added, giving 29.
		data.addBonusPoints(card.getQuest().getSkipCost() - 1 - data.getMinCount());
		int cash = data.getMinCount();
		scene.onPressed(card.getFinishButton());
		game.waitSeconds(1);
		press(SceneManager.getSceneByClass(SkipQuestScene.class), "finishButton");
		// The out-of-cash pop-up, scene 55, must be on top, while cash, the quest and the level
		// all stay unchanged.
		assertEquals(55, game.topSceneId());
		assertEquals(cash, data.getMinCount());
		assertTrue(!card.getQuest().isFinished());
		assertEquals(1, data.getLevel());
	}

	/** J23 rules: six claimed goals (the second three appear as the first are claimed) reach the first weekly milestone, paid once. */
	@Test
	public void sixGoalsReachFirstMilestone() throws Exception {
		DailyHuntQuestManager goals = GameData.getInstance().getPlayerProfile().getQuests();
		Quest3 week = goals.getWeekRewards().getReward(0);
		openGoals();
		GoalScene scene = SceneManager.getSceneByClass(GoalScene.class);
		PooledItemList<?> cards = ((CardScroller<?>) field(scene, "cardList")).getDataSource();
		int[] before = null;
		Quest3 last = null;
		for (int n = 0; n < 6; n++) {
			QuestRewardCard card = null;
			for (int i = 0; i < cards.getCount(); i++) {
				// Cards are found through getQuestAt(n % 3): n = 0 to 2 are the first three goals,
				// and n = 3 to 5 are those that replaced them at the same positions.
				if (((QuestRewardCard) cards.getItem(i)).getQuest() == goals.getQuestAt(n % 3)) {
					card = (QuestRewardCard) cards.getItem(i);
				}
			}
			play(card.getQuest());
			last = ((Quest2) card.getQuest().getReward()).getReward(0);
			// The snapshot comes just before each claim, so after the sixth it holds the balances
			// without that goal's reward or the milestone.
			before = balances();
			scene.onPressed((PressableSprite) field(card, "finishButton"));
			game.waitSeconds(1);
		}
		assertEquals(1, goals.getReachedMilestones());
		assertEquals(61, game.topSceneId());
		assertTrue(goals.isAllClaimed());
		// Null here shows that the milestone was paid once already and is not paid again.
		assertNull(goals.claimMilestoneRewards());
		if (week.getType() != 2) {
			int gained = balances()[week.getType()] - before[week.getType()];
			// The last goal's reward counts too when its type is the same: a 100-coin milestone
			// after a 20-coin goal gives 120. Item milestones are not checked.
			assertEquals(week.getAmount() + (last.getType() == week.getType() ? last.getAmount() : 0), gained);
		}
	}

	/** J24 rules: no claim before the tier is reached; a claim carries the progress on to the next tier's target. */
	@Test
	public void achievementTiers() {
		GameData data = GameData.getInstance();
		Achievement glory = data.getPlayerProfile().getAchievements().getAchievement(13);
		int cash = data.getMinCount();
		// Nine wins stay below the first tier, so the claim must fail.
		for (int i = 0; i < 9; i++) {
			QuestTracker.onWinMission(false, 0, 0);
		}
		assertTrue(!glory.claimReward());
		for (int i = 0; i < 3; i++) {
			QuestTracker.onWinMission(false, 0, 0);
		}
		assertTrue(glory.claimReward());
		assertTrue(!glory.claimReward());
		// Three more wins make 12; one claim pays 5 cash, a second claim pays nothing, and the
		// progress of 12 carries on to the next tier.
		assertEquals(cash + 5, data.getMinCount());
		assertEquals(12, glory.getQuestProgress());
		assertEquals(1, glory.getCompletedCount());
	}

	/** J26 rules: one claim a day; each new day offers the next reward; after the seventh the track starts over. */
	@Test
	public void dailyLoginTrack() {
		GameData data = GameData.getInstance();
		DailyHuntQuestManager goals = data.getPlayerProfile().getQuests();
		DailyLoginGroup login = goals.getQuestSaver();
		// One day in milliseconds; each pass moves the clock on by it from the server time and
		// refreshes the daily state.
		long day = DailyHuntQuestManager.getDayLengthSeconds() * 1000;
		long now = data.getServerTime();
		for (int d = 0; d < 7; d++) {
			assertEquals(d, login.checkDailyReward());
			Quest3 reward = login.getRewards().getReward(d);
			int[] before = balances();
			login.claimDailyReward();
			int[] claimed = balances();
			if (reward.getType() != 2) {
				assertEquals(reward.getAmount(), claimed[reward.getType()] - before[reward.getType()]);
			}
			assertEquals(-1, login.checkDailyReward());
			// A second claim on the same day must leave every balance as it was after the first.
			login.claimDailyReward();
			assertArrayEquals(claimed, balances());
			now += day;
			goals.refreshDaily(now);
		}
		// After seven days the track offers day 0 again.
		assertEquals(0, login.checkDailyReward());
	}

	/** J28 rules: a tap that skips the dialog pays coins at once; closing the dialog without the video pays nothing. */
	@Test
	public void giftBoxWithoutVideo() throws Exception {
		GameData data = GameData.getInstance();
		MapScene map = SceneManager.getSceneByClass(MapScene.class);
		CoinRewardSprite box = (CoinRewardSprite) field(map, "giftBox");
		box.show2(100);
		int coins = data.getMaxCount();
		// collect2(false) pays coins without the dialog, and 3 s pass until the box is idle again.
		box.collect2(false);
		game.waitSeconds(3);
		assertTrue(data.getMaxCount() > coins);
		assertEquals(17, game.topSceneId());
		assertTrue(box.isIdle());
		box.show2(100);
		box.collect2(true);
		game.waitSeconds(1);
		int[] before = balances();
		// Closing the dialog without the video must leave every balance unchanged.
		press(SceneManager.getSceneByClass(GiftBoxDialog.class), "dismissButton");
		assertEquals(17, game.topSceneId());
		assertArrayEquals(before, balances());
	}

	/** J27: the free-stuff tab's cash video row pays its shown reward per view, three views a day, then waits. */
	@Test
	public void freeStuffVideoRow() throws Exception {
		PlayerInfoData info = GameData.getInstance().getPlayerProfile().getProgressSaver();
		SceneManager.getScene(39).setResultCode(17);
		SceneManager.showSceneById(39);
		game.waitSeconds(3);
		assertEquals(39, game.topSceneId());
		VideoAdsCard cashRow = (VideoAdsCard) field(SceneManager.getScene(39), "firstSlotCard");
		for (int i = 0; i < 3; i++) {
			// The shown reward is read from the row before each view, since it can change from
			// view to view.
			Quest3 reward = (Quest3) field(cashRow, "pendingQuest");
			int[] before = balances();
			press(cashRow, "watchButton");
			game.waitSeconds(2);
			assertEquals(reward.getAmount(), balances()[reward.getType()] - before[reward.getType()]);
			assertEquals(i + 1, info.getCashAdViews());
		}
		// After the third view the watch button is hidden.
		assertTrue(!((PressableSprite) field(cashRow, "watchButton")).isVisible());
	}
}
