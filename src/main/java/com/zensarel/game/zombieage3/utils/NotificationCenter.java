/*
 * Schedules local notifications by handing an id, an icon, the app name and a message to
 * AlarmReceiver through AlarmManager broadcast alarms. Public add methods build the message and
 * request id, and scheduleNotification fills in the icon and title. scheduleAlarm then posts the
 * AlarmManager call to the UI thread. The flag read by isEnabled lives in AlarmReceiver.enabled
 * and gates both the add methods that check it and every scheduleAlarm call. Each alarm's
 * PendingIntent request code is the notification id, so scheduling the same id again replaces the
 * earlier alarm and its extras.
 */
package com.zensarel.game.zombieage3.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.data.Gun;

import java.util.Calendar;

public class NotificationCenter
{
    // ===========================================================
    // Constants
    // ===========================================================

    private static final int NOTIF_ID_NEW_DAY_1 = 10001;
    /**
     * The new-day ids form a fixed set, so a later addNewDayNotifications call replaces these
     * alarms instead of adding to them.
     */
    private static final int NOTIF_ID_NEW_DAY_2 = 10002;
    private static final int NOTIF_ID_NEW_DAY_3 = 10003;
    private static final int NOTIF_ID_NEW_DAY_4 = 10007;

    /**
     * Training ids are this base plus the character id, giving one alarm slot per character.
     */
    private static final int NOTIF_ID_TRAINING = 20000;

    /**
     * Upgrade ids are this base plus the weapon id; they stay apart from the training range only
     * while ids are below 10000.
     */
    private static final int NOTIF_ID_UPGRADE = 30000;

    // no notification is scheduled with this id
    private static final int NOTIF_ID_ENERGY = 40000;

    private static final int NOTIF_ID_EVENT_END = 50000;

    private static final int NOTIF_ID_OFFSET_I = 60000;

    // ===========================================================
    // Methods
    // ===========================================================

    public static void addEnergyNotification()
    {

        Logger.info("NotificationCenter::addEnergyNotification()");
        if (!isEnabled())
        {
            return;
        }

    }

    public static void addEventEndNotification(long time)
    {
        Logger.info("NotificationCenter::addEventEndNotification()", time);
        if (!isEnabled())
        {
            return;
        }
        // The time is used as a delay from now, so a time of zero or below schedules nothing.
        scheduleNotification(
            NOTIF_ID_EVENT_END,
            RES.notf_event_end,
            time,
            60000);
    }

    public static void addNewDayNotifications(long baseTime)
    {
        Logger.info("NotificationCenter::addNewDayNotf()", baseTime);
        if (!isEnabled())
        {
            return;
        }
        // MathUtils.random(0, 1) is inclusive at both ends, so the first two days each pick one of
        // these two texts independently.
        String[] str_notf_new_day = {
            RES.notf_new_day1,
            RES.notf_new_day2,
        };

        scheduleNotification(
            (NOTIF_ID_NEW_DAY_1),
            str_notf_new_day[MathUtils.random(0, 1)],
            baseTime,
            60000);

        // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day. If baseTime is 0 the first alarm is
        // dropped by the delay check, but this one and the later ones are still scheduled.
        scheduleNotification(
            (NOTIF_ID_NEW_DAY_2),
            str_notf_new_day[MathUtils.random(0, 1)],
            baseTime + 24 * 60 * 60 * 1000,
            60000);

        scheduleNotification(
            (NOTIF_ID_NEW_DAY_3),
            RES.notf_new_day3,
            baseTime + 2 * 24 * 60 * 60 * 1000,
            60000);

        // Six days is 518,400,000 ms, which still fits in int arithmetic before being added to the
        // long.
        scheduleNotification(
            (NOTIF_ID_NEW_DAY_4),
            RES.notf_new_day4,
            baseTime + 6 * 24 * 60 * 60 * 1000,
            60000);
    }

    private static void scheduleAlarm(final int notifId, final int icon, final String title, final String message, final long delay,
        final int validTime)
    {
        if (!isEnabled())
        {
            return;
        }
        // Zero or negative delays are dropped rather than fired at once.
        if (delay <= 0)
        {
            return;
        }
        // The enabled check above ran on the caller's thread; the alarm itself is registered
        // later, on the UI thread.
        final Activity activity = RGame.getContext();
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

                Intent intentReceiver = new Intent(activity, AlarmReceiver.class);
                AlarmReceiver.putAlarmExtrasWithId(intentReceiver, notifId, icon, title, message, validTime);

                // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the
                // same request code, and FLAG_IMMUTABLE is required for PendingIntents on newer
                // Android versions.
                PendingIntent alarmIntent = PendingIntent.getBroadcast(activity, notifId, intentReceiver, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                Calendar calendar = Calendar.getInstance();
                // fire five minutes after the requested delay
                long futureInMillis = System.currentTimeMillis() + delay + 5 * 60 * 1000;

                calendar.setTimeInMillis(futureInMillis);

                // RTC alarms do not wake the device; a due alarm is delivered when the device next
                // wakes.
                am.set(AlarmManager.RTC, calendar.getTimeInMillis(), alarmIntent);
            }

        });

    }

    private static void scheduleNotification(final int notifId, String message, long delay, int validTime)
    {
        // Every notification uses the same icon and the app name as its title; validTime passes
        // through to AlarmReceiver unchanged.
        scheduleAlarm(
            notifId,
            app.resources.AppResources.Drawables.ic_notification,
            RGame.getContext().getResources().getString(app.resources.AppResources.Strings.app_name),
            message,
            delay,
            validTime);
    }

    public static void addTrainingNotification(long baseTime, Gun character)
    {
        Logger.info("NotificationCenter::addTrainningNotf()", baseTime);
        // Delays shorter than one hour (3,600,000 ms) are not scheduled.
        if (baseTime < 3600 * 1000)
        {
            return;
        }
        int id = character.getId() + NOTIF_ID_TRAINING;
        // The text names the character and the star count plus one.
        String text = TextUtils.format(
            RES.train_character_header,
            character.getName(),
            character.getStarCount() + 1);
        scheduleNotification(
            id,
            text,
            baseTime,
            60000);
    }

    public static void addUpgradeNotification(long baseTime, com.zensarel.game.zombieage3.data.gun.Gun weapon)
    {
        Logger.info("NotificationCenter::addUpgradeNotf()", baseTime);

        // Same one-hour minimum as training notifications.
        if (baseTime < 3600 * 1000)
        {
            return;
        }

        int id = weapon.getId() + NOTIF_ID_UPGRADE;
        String text = TextUtils.format(
            RES.upgrade_weapon_header,
            weapon.getName(),
            weapon.getStarCount() + 1);

        scheduleNotification(
            id,
            text,
            baseTime,
            60000);
    }

    private static boolean isEnabled()
    {

        Logger.info("NotificationCenter::checkEnable() AlarmReceiver.mEnabled", AlarmReceiver.enabled);
        return AlarmReceiver.enabled;
    }

    public static void setEnabled(boolean enabled)
    {

        AlarmReceiver.enabled = enabled;
    }
}
