/*
 * Tests starring items, the favourites screen at drawer entry 4, filtering by a chosen diocese,
 * favourites kept over a process restart, and download file names. Each test resets the process
 * and prepares AppRunner.backend first. The first star asks whether favourites should download on
 * their own. After a yes, later stars enqueue a download without asking, which the test counts
 * through Robolectric's shadow of the system DownloadManager. Unstarring on the favourites screen
 * asks for confirmation, and only a yes removes the row.
 */
package de.renvivex.andachtsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;

import com.google.gson.Gson;

import de.renvivex.andachtsapp.activities.ActivityMain;
import de.renvivex.andachtsapp.data.Item;
import de.renvivex.andachtsapp.managers.DataManager;
import de.renvivex.andachtsapp.managers.QueuedDownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.List;

/**
 * Starring rows, the favourites screen, and favourites kept over a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.resetProcess();
        AppRunner.backend();
    }

    /**
     * The same star button both adds and removes a favourite. It is looked up in the row currently
     * showing itemID.
     */
    private void star(ActivityMain main, int itemID) {
        AppRunner.row(main, itemID).findViewById(R.id.favorite).performClick();
        AppRunner.idle(100);
    }

    /**
     * Clicks a button, such as AlertDialog.BUTTON_POSITIVE, on whichever alert dialog was shown
     * last.
     */
    private void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppRunner.idle(100);
    }

    @Test
    public void starredRowsAreListedDownloadedAndKept() throws Exception {
        ActivityController<ActivityMain> controller = AppRunner.start(null);
        ActivityMain main = controller.get();
        // Counts download requests enqueued with the system DownloadManager during this test.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));

        star(main, 101);
        assertEquals("Wollen Sie favorisierte Andachten automatisch herunterladen?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Saying yes to auto-download enqueues the first request, for item 101.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, downloads.getRequestCount());
        // Clearing the recorded dialogs makes the null check below prove that the second star
        // asked nothing, while still adding a download.
        ShadowAlertDialog.reset();
        star(main, 102);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, downloads.getRequestCount());

        AppRunner.drawer(main, 4);
        assertEquals(List.of(101, 102), StartTest.shownIds(main));
        // Unstarring from the favourites screen asks first. A no keeps both rows, and only a yes
        // drops 101.
        star(main, 101);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of(101, 102), StartTest.shownIds(main));
        star(main, 101);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(102), StartTest.shownIds(main));
        // the row that showed 101's text now holds 102, which has none
        AppRunner.row(main, 102).performClick();
        // Row 102 has no text, so tapping it starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        // With the diocese at index 2 chosen, the favourites list is empty. The choice is cleared
        // again so it cannot affect the restart check.
        DataManager.getInstance().setChosenDiocese(DataManager.getInstance().getDioceses().get(2));
        AppRunner.drawer(main, 4);
        assertEquals(List.of(), StartTest.shownIds(main));
        DataManager.getInstance().setChosenDiocese(null);

        // The activity is paused before the process reset, so it runs through its pause step
        // before the restart.
        controller.pause();
        AppRunner.resetProcess();
        main = AppRunner.start(null).get();
        AppRunner.drawer(main, 4);
        assertEquals(List.of(102), StartTest.shownIds(main));
    }

    @Test
    public void aDownloadNamesItsFileAfterTheURLsExtension() throws Exception {
        AppRunner.start(null);
        Item clip = new Gson().fromJson("{\"itemID\": 7, \"contentType\": \"video\", \"downloadURL\": \"http://host/clip.ts\"}", Item.class);
        assertEquals("video7.ts", QueuedDownloadManager.getInstance().getFileName(clip));
    }
}
