package com.zensarel.game.zombieage3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.view.KeyEvent;

import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.zombieage3.scene.GameScene;
import com.zensarel.game.zombieage3.actor.GunnerActor;
import com.zensarel.game.zombieage3.actor.Zombie;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.VehicleStats;
import com.zensarel.game.zombieage3.multiplayer.LocalMultiplayerManager;
import com.zensarel.game.zombieage3.multiplayer.MessageStream;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerManager;
import com.zensarel.game.zombieage3.multiplayer.message.QuadIntMessage;
import com.zensarel.game.zombieage3.utils.NotificationCenter;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.andengine.extension.multiplayer.protocol.adt.message.server.IServerMessage;
import org.andengine.extension.multiplayer.protocol.client.IServerMessageHandler;
import org.andengine.extension.multiplayer.protocol.client.connector.ServerConnector;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * Device jobs: J45 local notifications, J46 gamepad / TV remote navigation, J50 local multiplayer.
 * J51 (event tracking) has no test: no game action's EventTracker call shows outside the analytics stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class DeviceJobsTest {
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private GameDriver game;
	private LocalMultiplayerManager joiner;

	@Before
	public void start() throws Exception {
		game = new GameDriver();
		game.waitSeconds(10);
	}

	@After
	public void quit() {
		if (joiner != null) {
			joiner.terminateAll();
		}
		MultiplayerManager.getInstance().getConnection().terminateAll();
		MultiplayerConstants.sendTarget = 0;
		MultiplayerConstants.connectionMode = 0;
		game.quit();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) game.getActivity().getSystemService(Context.ALARM_SERVICE));
	}

	/** J45: a new day schedules four reminders; the due one, fired while the game is away, posts its notification. */
	@Test
	public void newDayRemindersPostNotification() throws Exception {
		// the start's reminders (the running event's end) are cleared
		AlarmManager am = (AlarmManager) game.getActivity().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			am.cancel(alarm.operation);
		}
		NotificationCenter.addNewDayNotifications(60 * 1000L);
		game.waitSeconds(0.1f);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
		assertEquals(4, scheduled.size());
		long first = Long.MAX_VALUE;
		long last = 0;
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
			first = Math.min(first, alarm.getTriggerAtMs());
			last = Math.max(last, alarm.getTriggerAtMs());
		}
		assertTrue(Math.abs(6 * DAY - (last - first)) < 1000);

		PendingIntent due = alarms().getNextScheduledAlarm().operation;
		RGame.mActive = false;
		due.send();
		game.waitSeconds(0.1f);
		NotificationManager nm = (NotificationManager) game.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		assertTrue(shadowOf(posted.get(0)).getContentText().toString().length() > 0);
		assertNotNull(nm.getNotificationChannel(posted.get(0).getChannelId()));
	}

	/** J45: the training reminder tells of the hero's training and the upgrade reminder of the gun's upgrade. */
	@Test
	public void trainingAndUpgradeRemindersTellTheirJob() throws Exception {
		AlarmManager am = (AlarmManager) game.getActivity().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			am.cancel(alarm.operation); // the start's reminders (the event's end, the new day)
		}
		NotificationCenter.addTrainingNotification(2 * 3600 * 1000L, GameData.getInstance().getZombieCollection().getFirstOwned());
		NotificationCenter.addUpgradeNotification(3 * 3600 * 1000L, GameData.getInstance().getInventory().getCurrentGun());
		game.waitSeconds(0.1f);
		RGame.mActive = false;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			alarm.operation.send();
		}
		game.waitSeconds(0.1f);
		NotificationManager nm = (NotificationManager) game.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(2, posted.size());
		String first = shadowOf(posted.get(0)).getContentText().toString();
		String second = shadowOf(posted.get(1)).getContentText().toString();
		assertTrue(first.startsWith("train") && second.startsWith("upgrade") || first.startsWith("upgrade") && second.startsWith("train"));
	}

	/** J45 rules: the options toggle gates scheduling, a reminder already due is dropped, and an alarm fired while the game is in front posts nothing. */
	@Test
	public void notificationToggleAndDueRules() throws Exception {
		AlarmManager am = (AlarmManager) game.getActivity().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			am.cancel(alarm.operation);
		}
		GameData.getInstance().getPlayerProfile().getLevelSaver().setSoundEnabled(false);
		NotificationCenter.addNewDayNotifications(60 * 1000L);
		game.waitSeconds(0.1f);
		assertEquals(0, alarms().getScheduledAlarms().size());

		GameData.getInstance().getPlayerProfile().getLevelSaver().setSoundEnabled(true);
		NotificationCenter.addNewDayNotifications(0);
		game.waitSeconds(0.1f);
		assertEquals(3, alarms().getScheduledAlarms().size());

		RGame.mActive = true;
		alarms().getNextScheduledAlarm().operation.send();
		game.waitSeconds(0.1f);
		NotificationManager nm = (NotificationManager) game.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	/**
	 * J46: keys through the activity, as a gamepad sends them: on the options screen the d-pad moves the focus along the
	 * tab strip (focusing a tab shows it); a new player, the tutorial played by taps, finds the map's focus locked on the
	 * first campaign point, where select plays; in that mission the d-pad steers the hero, B fires and A strikes.
	 */
	@Test
	public void gamepadNavigatesAndPlaysMission() {
		game.tap(100, 182); // the tutorial
		game.waitSeconds(15);
		for (int i = 0; i < 300 && game.sceneId() != 17; i++) { // its lessons (move, fire, strike), then fire until it ends on the map
			game.tap(i < 2 ? 68 : i < 4 || i > 5 ? 531 : 469, 282);
			game.waitSeconds(i < 6 ? 3 : 0.5f);
		}
		SceneManager.showSceneById(28);
		game.waitSeconds(1);
		FocusManager options = ControllerMapManager.getInstance().getCurrentMap();
		FocusTarget first = options.getCurrentFocus();
		game.key("DPAD_RIGHT");
		assertNotSame(first, options.getCurrentFocus());
		assertNotEquals(28, game.topSceneId());

		SceneManager.showSceneById(17);
		game.waitSeconds(5);
		game.key("DPAD_CENTER"); // the locked first campaign point plays
		GameScene scene = game.startPlay();
		float x = scene.getHero().getX();
		game.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		game.waitSeconds(1);
		game.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertTrue(scene.getHero().getX() > x);
		x = scene.getHero().getX();
		game.key("BUTTON_B"); // after the d-pad, B fires (the loop below checks its kill) and the hero stays where it stopped
		game.waitSeconds(2);
		assertEquals(x, scene.getHero().getX(), 5);
		ZombieSpawnHandler handler = MissionManager.getInstance().getCurrentHandler();
		for (int i = 0; i < 150 && handler.getKillProgress() == 0; i++) { // the d-pad lines the hero up with the nearest zombie, B fires
			GunnerActor hero = scene.getHero();
			Zombie zombie = game.nearestZombie(hero);
			if (zombie == null || Math.abs(zombie.getX() - hero.getX()) > 300) {
				game.waitSeconds(0.2f); // let it come
			} else if (Math.abs(zombie.getY() - hero.getY()) > 10) {
				game.key(zombie.getY() > hero.getY() ? "DPAD_DOWN" : "DPAD_UP");
			} else {
				if (hero.isFlippedHorizontal() != zombie.getX() > hero.getX()) {
					game.key(zombie.getX() > hero.getX() ? "DPAD_RIGHT" : "DPAD_LEFT"); // turn to it
				}
				game.key("BUTTON_B");
				game.waitSeconds(0.3f);
			}
		}
		assertTrue(handler.getKillProgress() > 0);
		game.key("BUTTON_A");
		assertEquals(1, scene.getAttackState()); // the hero turns from its gun to its melee weapon
	}

	/** J50: the player creates a LAN game on the multiplayer menu; a joiner on 127.0.0.1 gets the host's hero data and sends its own, which the host takes as its partner. */
	@Test
	public void lanHostAndJoinerExchangeHeroData() throws Exception {
		MessageStream.beginText(); // the platform path's text form: a name with a comma stays one value
		MessageStream.writeString("Ann, 2%2C");
		MessageStream.writeInt(5);
		byte[] text = MessageStream.toBytes(new QuadIntMessage());
		MessageStream.setTextData(Arrays.copyOfRange(text, 1, text.length)); // byte 0 is the type code
		assertEquals("Ann, 2%2C", MessageStream.readString());
		assertEquals(5, MessageStream.readInt());

		SceneManager.showSceneById(44);
		game.waitSeconds(1);
		game.tap(150, 260);
		game.tap(460, 310);

		final int[] received = new int[4];
		final CountDownLatch heroData = new CountDownLatch(1);
		joiner = new LocalMultiplayerManager() {
			public void onBeforeConnect() {
				getLocalServer().registerServerMessage((short) 12, QuadIntMessage.class, new IServerMessageHandler<SocketConnection>() {
					public void onHandleMessage(ServerConnector<SocketConnection> connector, IServerMessage message) {
						QuadIntMessage m = (QuadIntMessage) message;
						received[0] = m.valueOne;
						received[1] = m.valueTwo;
						received[2] = m.valueThree;
						received[3] = m.valueFour;
						heroData.countDown();
					}
				});
			}

			public void onClientConnected() {
			}

			public void onClientDisconnected() {
			}

			public void onServerJoined() {
			}

			public void onClientStarted() {
			}
		};
		joiner.joinDefaultServer();
		assertTrue(heroData.await(5, TimeUnit.SECONDS));
		VehicleStats host = GameData.getInstance().getPrimaryCounter();
		assertEquals(host.getLevel(), received[0]);
		assertEquals(host.getTier(), received[1]);

		QuadIntMessage mine = new QuadIntMessage();
		mine.setValues(7, 2, 3, 4);
		joiner.getLocalServer().sendClientMessage(mine);
		VehicleStats partner = GameData.getInstance().getSecondaryCounter();
		for (int i = 0; i < 300 && partner.getColorIndex() != 4; i++) { // the socket delivers in real time
			game.waitSeconds(0.1f);
		}
		assertEquals(7, partner.getLevel());
		assertEquals(4, partner.getColorIndex());
	}

	/** J50: the platform rooms path signs the player in, then a quick game reports real-time multiplayer as not available. */
	@Test
	public void platformRoomsReportNotAvailable() {
		SceneManager.showSceneById(44);
		game.waitSeconds(1);
		game.tap(150, 300);
		game.tap(460, 210);
		game.waitSeconds(1);
		assertTrue(game.getActivity().isSignedIn());
		game.tap(460, 310);
		game.waitSeconds(0.5f);
		boolean reported = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			reported |= item.msg.contains("startQuickGame() real-time multiplayer not available");
		}
		assertTrue(reported);
	}
}
