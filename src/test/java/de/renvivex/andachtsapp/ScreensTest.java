/*
 * Drives the imprint, settings and coachmark screens through the drawer, starting each test from a
 * fresh process against the stub backend. A drawer position picks a screen: in these tests 6 shows
 * the imprint, 7 the settings and 1 the home list, and leaving settings is what raises the diocese
 * dialogs. Most checks look at the intents the activity started, the latest alert dialog, or the
 * coachmark fragment found by its tag.
 */
package de.renvivex.andachtsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import de.renvivex.andachtsapp.activities.ActivityMain;
import de.renvivex.andachtsapp.data.Diocese;
import de.renvivex.andachtsapp.fragments.FragmentCoachmark;
import de.renvivex.andachtsapp.managers.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

/**
 * Imprint, settings and the coachmarks.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Kept so a test can recreate the activity, as a rotation would.
     */
    private ActivityController<ActivityMain> mController;
    private ActivityMain mMain;

    /**
     * Each test gets new app singletons and a new launch from ActivitySplash, so settings and
     * coachmark flags from one test never carry into the next.
     */
    @Before
    public void setUp() throws Exception {
        mController = AppRunner.startFresh();
        mMain = mController.get();
    }

    /**
     * Returns the next started intent, unwrapped from EXTRA_INTENT when it was sent through a
     * chooser, so a check sees the mail intent either way.
     */
    private Intent started() {
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    @Test
    public void theImprintShowsTheDiocesesTextOrItsPage() {
        // The SIM is reported ready before the imprint's call button is tapped, so the expected
        // ACTION_DIAL intent is the one checked.
        shadowOf((TelephonyManager) mMain.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        AppRunner.drawer(mMain, 6);
        assertTrue(((TextView) mMain.findViewById(R.id.text_imprint_top)).getText().toString().startsWith("Landeskirche Nord\n"));
        mMain.findViewById(R.id.mail).performClick();
        // For a mailto Uri the scheme-specific part is the bare address.
        assertEquals("andacht@lk-nord.example", started().getData().getSchemeSpecificPart());
        mMain.findViewById(R.id.call).performClick();
        Intent call = started();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+49 40 111222", call.getData().toString());

        // With the second diocese chosen, the imprint loads that diocese's page in the WebView and
        // hides the default text layout.
        DataManager.getInstance().setChosenDiocese(DataManager.getInstance().getDioceses().get(1));
        AppRunner.drawer(mMain, 6);
        assertEquals(View.GONE, mMain.findViewById(R.id.imprint_default_layout).getVisibility());
        assertEquals("https://www.lk-sued.example/impressum", shadowOf((WebView) mMain.findViewById(R.id.imprint_webview)).getLastLoadedUrl());
    }

    @Test
    public void settingsAreKeptDownloadsDeletedAndADioceseChangeReloads() throws Exception {
        // Turns on downloads with the "all networks" choice, then leaves settings and comes back,
        // so the radio state must have been stored, not just kept in the views.
        AppRunner.drawer(mMain, 7);
        ((Switch) mMain.findViewById(R.id.switch_downloads)).setChecked(true);
        ((RadioButton) mMain.findViewById(R.id.radio_downloads_all)).setChecked(true);
        AppRunner.drawer(mMain, 1);
        AppRunner.drawer(mMain, 7);
        assertTrue(((RadioButton) mMain.findViewById(R.id.radio_downloads_all)).isChecked());
        assertFalse(((RadioButton) mMain.findViewById(R.id.radio_downloads_wifi)).isChecked());

        // One empty file in each download folder shows that deleting audio leaves the video folder
        // alone.
        File audio = new File(mMain.getExternalFilesDir("audio-downloads"), "audio102.mp3");
        assertTrue(audio.createNewFile());
        File video = new File(mMain.getExternalFilesDir("video-downloads"), "video103.mp4");
        assertTrue(video.createNewFile());
        mMain.findViewById(R.id.button_delete_audio).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the deletion posted after OK run before the files are checked.
        AppRunner.idle(100);
        assertFalse(audio.exists());
        assertTrue(video.exists());

        ((RadioButton) mMain.findViewById(R.id.radio_conf_two)).setChecked(true);
        // The confession radio above was changed, so leaving settings asks about the diocese
        // change first.
        AppRunner.drawer(mMain, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mMain.getString(R.string.diozese_changed_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle(500);
        // OK ends with a relaunch whose "reset" extra is true, and starting again from that intent
        // shows only item 301.
        Intent reset = shadowOf(mMain).getNextStartedActivity();
        assertTrue(reset.getBooleanExtra("reset", false));
        ActivityMain main = AppRunner.start(reset).get();
        assertEquals(List.of(301), StartTest.shownIds(main));
    }

    @Test
    public void settingsOpenWithoutDiocesesOrAChosenOne() {
        DataManager data = DataManager.getInstance();
        List<Diocese> all = data.getDioceses();
        // With no dioceses loaded, the confession choice is hidden instead of failing.
        data.setDioceses(null);
        AppRunner.drawer(mMain, 7);
        assertEquals(View.GONE, mMain.findViewById(R.id.layout_confessions).getVisibility());

        // without the default diocese in the list none is chosen; leaving settings offers the shown one
        data.setDioceses(all.subList(1, all.size()));
        // With the default diocese removed from the list and none chosen, leaving settings asks to
        // take the diocese shown there, here the second one.
        data.setChosenDiocese(null);
        AppRunner.drawer(mMain, 7);
        AppRunner.drawer(mMain, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mMain.getString(R.string.landeskirche_changed_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle(100);
        assertEquals("Landeskirche Süd", data.getChosenDiocese().getTitle());
    }

    /**
     * Idles so a pending fragment transaction commits; null means no coachmark is shown.
     */
    private FragmentCoachmark coachmark() {
        AppRunner.idle(100);
        return (FragmentCoachmark) mMain.getSupportFragmentManager().findFragmentByTag(FragmentCoachmark.TAG);
    }

    /**
     * Reads which coachmark is up and taps its picture, which dismisses it.
     */
    private int shownCoachmark() {
        FragmentCoachmark coachmark = coachmark();
        int type = coachmark.getArguments().getInt("type");
        coachmark.getDialog().findViewById(R.id.coachmark_iv).performClick();
        AppRunner.idle(100);
        return type;
    }

    @Test
    public void eachCoachmarkShowsOnceOnItsFirstVisit() {
        // The calendar coachmark appears on the very first start.
        assertEquals(FragmentCoachmark.CALENDAR, shownCoachmark());
        // Each pair is a drawer position and the coachmark expected there, null where none should
        // show.
        Object[][] visits = {{2, null}, {5, FragmentCoachmark.PURCHASES}, {7, FragmentCoachmark.SETTINGS_DENOM}};
        for (Object[] visit : visits) {
            AppRunner.drawer(mMain, (Integer) visit[0]);
            if (visit[1] != null) {
                assertEquals(visit[1], shownCoachmark());
            }
        }
        // a rotation shows the tapped picture again
        mMain = mController.recreate().get();
        // After the recreate the dialog is restored with a picture whose bitmap is still usable.
        View picture = coachmark().getDialog().findViewById(R.id.coachmark_iv);
        assertFalse(((BitmapDrawable) picture.getBackground()).getBitmap().isRecycled());
        // Tapping the restored settings coachmark leaves one more coachmark showing, and tapping
        // that one leaves none.
        assertEquals(FragmentCoachmark.SETTINGS_DENOM, shownCoachmark());
        FragmentCoachmark reminder = coachmark();
        assertTrue(reminder.getDialog().isShowing());
        reminder.getDialog().findViewById(R.id.coachmark_iv).performClick();
        AppRunner.idle(100);
        assertNull(coachmark());

        AppRunner.drawer(mMain, 2);
        // A tap on a category shows the category coachmark; afterwards the screens already visited
        // show none again.
        mMain.findViewById(R.id.categories_item_left).performClick();
        assertEquals(FragmentCoachmark.CATEGORY, shownCoachmark());
        for (int position : new int[]{2, 5, 7}) {
            AppRunner.drawer(mMain, position);
            assertNull(coachmark());
        }
    }
}
