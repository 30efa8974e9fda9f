/*
 * Posts a reminder notification when an alarm broadcast arrives, but only while the game is not
 * active. The static helpers write the extras into the Intent that later reaches onReceive, under
 * the one-letter keys that both sides share. On API 26 and later a channel is created before each
 * post and attached to the builder.
 */
package com.zensarel.game.zombieage3.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;

public class AlarmReceiver extends BroadcastReceiver {

	private static final String KEY_A = "a";
	private static final String KEY_B = "b";
	private static final String KEY_C = "c";
	private static final String KEY_D = "d";
	private static final String KEY_E = "e";
	private static final String CHANNEL_ID = "reminders";
	
	public static boolean enabled = false;
	
	public static void putAlarmExtras(Intent intent, int hour, int minute, String title, String content) {
		// The hour doubles as the id, so two alarms set for the same hour carry the same id.
		putAlarmExtrasWithId(intent, hour, minute, title, content, hour);
	}
	
	public static void putAlarmExtrasWithId(Intent intent, int hour, int minute, String title, String content, int id) {
		intent.putExtra(KEY_A, hour);
		intent.putExtra(KEY_B, minute);
		intent.putExtra(KEY_C, title);
		intent.putExtra(KEY_D, content);
		intent.putExtra(KEY_E, id);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// While the game is active the broadcast is ignored and nothing is posted.
		if(RGame.mActive) {
			return;
		}
		
		Logger.info("AlarmReceiver::onReceive() mEnabled", enabled);
		// Extras as NotificationCenter writes them: a the notification id, b the icon, c the title, d the text.
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		// SDK 26 and later drop a notification whose channel was never created.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(app.resources.AppResources.Strings.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(CHANNEL_ID);
		}
		// Posting with an id that is already shown replaces that notification, and auto-cancel
		// removes it when it is tapped.
		manager.notify(intent.getIntExtra(KEY_A, 0), builder
				.setSmallIcon(intent.getIntExtra(KEY_B, 0))
				.setContentTitle(intent.getStringExtra(KEY_C))
				.setContentText(intent.getStringExtra(KEY_D))
				.setAutoCancel(true)
				.build());
	}
	
}
