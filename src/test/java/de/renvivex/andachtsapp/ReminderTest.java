/*
 * Tests the daily reminder. The settings screen at drawer entry 7 sets day, time and on/off.
 * Leaving settings for drawer entry 1 saves the choices and reschedules the alarm, read back
 * through Robolectric's shadow AlarmManager. AlarmReceiver then shows an alert dialog while the
 * main activity is in front, or posts a notification opening ActivitySplash once it is stopped.
 */
package de.renvivex.andachtsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TimePicker;

import de.renvivex.andachtsapp.activities.ActivityMain;
import de.renvivex.andachtsapp.activities.ActivitySplash;
import de.renvivex.andachtsapp.receiver.AlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/**
 * The daily reminder: scheduled from the settings, shown as a dialog or a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * The controller is kept rather than the activity alone, so the second test can pause and stop
     * it.
     */
    private ActivityController<ActivityMain> mMain;

    @Before
    public void setUp() throws Exception {
        mMain = AppRunner.startFresh();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void savingTheSettingsSchedulesTheNextChosenDayOrCancels() {
        ActivityMain main = mMain.get();
        AppRunner.drawer(main, 7);
        ((NumberPicker) main.findViewById(R.id.day_picker)).setValue(3);
        TimePicker time = main.findViewById(R.id.time_picker);
        time.setCurrentHour(7);
        time.setCurrentMinute(30);
        AppRunner.drawer(main, 1);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Value 3 turns into a Wednesday trigger at 7:30, set to the next Wednesday after now.
        assertEquals(Calendar.WEDNESDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        // The first trigger lies at most one week ahead and repeats every seven days.
        assertTrue(ahead > 0 && ahead <= 7 * AlarmManager.INTERVAL_DAY);
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        AppRunner.drawer(main, 7);
        ((NumberPicker) main.findViewById(R.id.day_picker)).setValue(0);
        AppRunner.drawer(main, 1);
        // Day value 0 keeps an alarm but makes it repeat daily.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().getNextScheduledAlarm().getIntervalMs());

        AppRunner.drawer(main, 7);
        ((Switch) main.findViewById(R.id.switch_notifications)).setChecked(false);
        AppRunner.drawer(main, 1);
        // With notifications switched off, saving cancels the alarm, so none is scheduled.
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void theAlarmAsksInFrontAndNotifiesOtherwise() {
        Context app = RuntimeEnvironment.getApplication();
        // With the main activity in front, the receiver asks through a dialog. Its positive answer
        // leaves a list showing 101 and 102.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.alarm_notification_alert), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle(500);
        assertEquals(java.util.List.of(101, 102), StartTest.shownIds(mMain.get()));

        mMain.pause().stop();
        // Once the activity is stopped, the same broadcast posts a notification that opens
        // ActivitySplash with waspushed set.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.alarm_notification_alert), shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivitySplash.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("waspushed", false));
    }
}
