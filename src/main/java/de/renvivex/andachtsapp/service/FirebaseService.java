/*
 * Takes the title and message from the notification payload when there is one, and otherwise from
 * the data keys. It builds one launch intent for ActivitySplash. If a callback is registered, it
 * hands the texts and intent over on the main thread and posts nothing. Without one, it wraps the
 * intent in a PendingIntent and shows it as a notification.
 */
package de.renvivex.andachtsapp.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.renvivex.andachtsapp.R;
import de.renvivex.andachtsapp.activities.ActivitySplash;

/**
 * Receives push messages. With ActivityMain in front (a callback is set) it shows them there;
 * otherwise it posts a notification. Either way the intent opens the app with "waspushed", and
 * with "jumptoiap" when the data's key jumptoiap is "true".
 */
public class FirebaseService extends FirebaseMessagingService {

    /**
     * Differs from AlarmReceiver's id 2, so a push never replaces the reminder notification. It
     * also serves as the PendingIntent request code.
     */
    public static final int NOTIFICATION_ID = 3;

    /**
     * A static field, so setCallback from the foreground activity reaches every instance of this
     * service.
     */
    private static FirebaseServiceCallback mCallback;

    public interface FirebaseServiceCallback {
        void onReceivedPush(String message, String title, Intent intent);
    }

    public static void setCallback(FirebaseServiceCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Either text can be null when the data message lacks the key.
        final String title = notification != null ? notification.getTitle() : remoteMessage.getData().get("title");
        final String message = notification != null ? notification.getBody() : remoteMessage.getData().get("message");

        // parseBoolean gives true only for "true" in any case, and false for null, so a message
        // without the key never opens the purchase screen.
        final Intent intent = new Intent(this, ActivitySplash.class)
                .putExtra("waspushed", true)
                .putExtra("jumptoiap", Boolean.parseBoolean(remoteMessage.getData().get("jumptoiap")))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Taking a local copy means that a setCallback(null) between the check and the post cannot
        // cause a NullPointerException; the callback seen at the check receives the push.
        final FirebaseServiceCallback callback = mCallback;
        if (callback != null) {
            // onMessageReceived runs on a worker thread, so the callback, which may touch views,
            // is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onReceivedPush(message, title, intent);
                }
            });
            return;
        }

        // FLAG_UPDATE_CURRENT rewrites the extras of an earlier PendingIntent with this request
        // code, so the latest push's jumptoiap is the one that counts.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "ALARM")
                .setSmallIcon(R.drawable.ic_notify_small)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(NOTIFICATION_ID, builder.build());
    }
}
