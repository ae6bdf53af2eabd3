package de.renvivex.andachtsapp.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import de.renvivex.andachtsapp.R;
import de.renvivex.andachtsapp.activities.ActivitySplash;

import java.util.Date;

/**
 * The daily reminder, scheduled by RebootReceiver. With ActivityMain in front (a callback is set)
 * it asks there; otherwise it posts a notification whose tap opens the app at today's list.
 */
public class AlarmReceiver extends BroadcastReceiver {

    public static final int NOTIFICATION_ID = 2;

    private static AlarmReceiverCallback mCallback;

    public interface AlarmReceiverCallback {
        void onReceivedAlarm();
    }

    public static void setCallback(AlarmReceiverCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mCallback != null) {
            mCallback.onReceivedAlarm();
            return;
        }

        // As the dialog's OK does, the home list is moved to today.
        context.getSharedPreferences(context.getString(R.string.pref_key), Context.MODE_PRIVATE).edit()
                .putLong(context.getString(R.string.pref_calendar_last_time), new Date().getTime()).apply();

        Intent open = new Intent(context, ActivitySplash.class)
                .putExtra("waspushed", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ALARM")
                .setSmallIcon(R.drawable.ic_notify_small)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.alarm_notification_alert))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(NOTIFICATION_ID, builder.build());
    }
}
