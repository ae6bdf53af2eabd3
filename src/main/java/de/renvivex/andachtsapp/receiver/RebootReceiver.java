/*
 * Reads the reminder settings and always builds the same PendingIntent for AlarmReceiver. When
 * notifications are off it cancels that alarm; otherwise it finds the next trigger time at or
 * after now and sets a repeating alarm. Because the PendingIntent is the same on every call, each
 * new schedule replaces the previous one instead of adding another.
 */
package de.renvivex.andachtsapp.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import de.renvivex.andachtsapp.R;

import java.util.Calendar;

/**
 * Schedules the daily reminder from the settings that FragmentSettings saves, after a reboot and
 * whenever the settings are saved. Day 0 of settings_days means every day, 1 to 7 Monday to Sunday
 * once a week.
 */
public class RebootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_key), Context.MODE_PRIVATE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 plus FLAG_UPDATE_CURRENT yield the same PendingIntent every time, so
        // cancel and setRepeating both act on the alarm already set.
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // When the setting was never saved, notifications count as on.
        if (!prefs.getBoolean(context.getString(R.string.pref_notifications), true)) {
            alarmManager.cancel(alarm);
            return;
        }

        // An unset day is 0, meaning every day.
        int day = prefs.getInt(context.getString(R.string.pref_day), 0);
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, prefs.getInt(context.getString(R.string.pref_time_hour),
                context.getResources().getInteger(R.integer.pref_time_hour_default)));
        next.set(Calendar.MINUTE, prefs.getInt(context.getString(R.string.pref_time_minute),
                context.getResources().getInteger(R.integer.pref_time_minute_default)));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);

        // Monday (1) is Calendar.MONDAY (2), Sunday (7) is Calendar.SUNDAY (1).
        while (!next.after(now) || (day != 0 && next.get(Calendar.DAY_OF_WEEK) != day % 7 + 1)) {
            // Example: now is Tuesday 10:00, the time is 08:00 and day is 3. Tuesday 08:00 is not
            // after now, so it moves to Wednesday 08:00, which matches 3 % 7 + 1 = 4 =
            // Calendar.WEDNESDAY.
            next.add(Calendar.DAY_OF_MONTH, 1);
        }

        // The interval is one day for day 0, or seven days for a weekday, to match the first
        // trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(),
                day == 0 ? AlarmManager.INTERVAL_DAY : 7 * AlarmManager.INTERVAL_DAY, alarm);
    }
}
