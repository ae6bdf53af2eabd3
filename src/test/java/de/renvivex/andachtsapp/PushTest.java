/*
 * Tests how FirebaseService handles a push message. It shows an alert dialog while the main
 * activity is in front and posts a notification once it is stopped. Each test resets the process
 * and prepares the backend first. The jumptoiap flag travels from the message into the
 * notification's intent. A launch intent carrying waspushed and jumptoiap opens the purchase packs
 * screen directly.
 */
package de.renvivex.andachtsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import de.renvivex.andachtsapp.activities.ActivityMain;
import de.renvivex.andachtsapp.activities.ActivitySplash;
import de.renvivex.andachtsapp.fragments.FragmentPurchasePacks;
import de.renvivex.andachtsapp.service.FirebaseService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Push messages in front and in the background, and a launch that asks for the purchase packs.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.resetProcess();
        AppRunner.backend();
    }

    /**
     * Builds a RemoteMessage from a bundle with a notification title, a body and jumptoiap as a
     * string. It delivers the message to a freshly created FirebaseService.
     */
    private void push(boolean jumpToIap) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.notification.title", "Neue Andacht");
        bundle.putString("gcm.notification.body", "Heute: Licht im Dunkeln");
        bundle.putString("jumptoiap", String.valueOf(jumpToIap));
        Robolectric.buildService(FirebaseService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        AppRunner.idle(100);
    }

    @Test
    public void aPushInFrontShowsTheDialogAndOtherwiseNotifies() throws Exception {
        ActivityController<ActivityMain> main = AppRunner.start(null);
        push(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Neue Andacht", shadowOf(dialog).getTitle().toString());
        assertEquals("Heute: Licht im Dunkeln", shadowOf(dialog).getMessage().toString());
        // The dialog's positive button starts ActivitySplash and marks the start with waspushed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle(100);
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ActivitySplash.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("waspushed", false));

        // Stopping the activity leaves nothing in front, so the next push ends up as a posted
        // notification instead of a dialog.
        main.pause().stop();
        push(true);
        Context app = RuntimeEnvironment.getApplication();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Neue Andacht", shadowOf(notification).getContentTitle().toString());
        // The notification's pending intent carries the jumptoiap flag from the message.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("jumptoiap", false));
    }

    @Test
    public void aLaunchWithJumpToIapOpensThePurchasePacks() throws Exception {
        // The start intent carries both waspushed and jumptoiap, and the activity opens on
        // FragmentPurchasePacks instead of its usual screen.
        ActivityMain main = AppRunner.start(new Intent().putExtra("waspushed", true).putExtra("jumptoiap", true)).get();
        assertEquals(FragmentPurchasePacks.class, AppRunner.content(main).getClass());
    }
}
