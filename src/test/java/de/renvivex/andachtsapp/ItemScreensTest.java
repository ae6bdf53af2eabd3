/*
 * Tests the screens reached from list rows: ActivityText for a text item, ActivityVideoRefactored
 * for a video item, and the share chooser. Each intent the main activity starts is read from its
 * Robolectric shadow and, for text and video, used to build the target activity. That activity's
 * views are then checked. Sharing is tested twice: once against the backend's link shortener and
 * once with the shortener pointed at a closed port, which makes the share text fall back to the
 * long link.
 */
package de.renvivex.andachtsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.VideoView;

import de.renvivex.andachtsapp.activities.ActivityMain;
import de.renvivex.andachtsapp.activities.ActivityText;
import de.renvivex.andachtsapp.activities.ActivityVideoRefactored;
import de.renvivex.andachtsapp.data.Item;
import de.renvivex.andachtsapp.data.NavigationItem;
import de.renvivex.andachtsapp.managers.DataManager;
import de.renvivex.andachtsapp.managers.QueuedDownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Reading a text, playing a video and sharing an item from the lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemScreensTest {

    /**
     * Base URL from AppRunner.backend. It builds the expected media URL and the expected
     * short-link prefix.
     */
    private String mBackend;
    private ActivityMain mMain;

    @Before
    public void setUp() throws Exception {
        mMain = AppRunner.startFresh().get();
        mBackend = AppRunner.backend();
    }

    @Test
    public void tappingATextRowShowsItsText() {
        AppRunner.row(mMain, 101).performClick();
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(ActivityText.class.getName(), intent.getComponent().getClassName());
        // Building ActivityText from the started intent checks that the intent carries enough for
        // the screen to show the item's title, subtitle and body.
        ActivityText text = Robolectric.buildActivity(ActivityText.class, intent).setup().get();
        assertEquals("Licht im Dunkeln", ((TextView) text.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Gedanken zum Tag", ((TextView) text.findViewById(R.id.text_subtitle)).getText().toString());
        assertTrue(((TextView) text.findViewById(R.id.text_body)).getText().toString().startsWith("Das Volk"));
    }

    @Test
    public void tappingAVideoRowPlaysItsUriOrTheStoredFile() throws Exception {
        // Opens the Advent category (catID 1) directly through the drawer callback, because the
        // video row 103 belongs to that list.
        mMain.onNavigationDrawerItemSelected(new NavigationItem(NavigationItem.Type.CATEGORY, -1, "Advent", 1));
        AppRunner.idle(500);
        // The video starts from the row's button rather than from the row itself.
        AppRunner.row(mMain, 103).findViewById(R.id.button).performClick();
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(ActivityVideoRefactored.class.getName(), intent.getComponent().getClassName());
        // Nothing is stored yet, so the video plays from the backend's media path for item 103.
        assertEquals(mBackend + "/media/103.mp4", intent.getData().toString());
        VideoView video = Robolectric.buildActivity(ActivityVideoRefactored.class, intent).setup().get().findViewById(R.id.video_view);
        assertEquals(intent.getData().toString(), shadowOf(video).getVideoURIString());

        Item item = DataManager.getInstance().getItemByID(103);
        // An empty file at the path getFile returns is enough for the next tap to switch to a file
        // Uri and set the already_downloaded extra.
        File stored = QueuedDownloadManager.getInstance().getFile(item);
        stored.getParentFile().mkdirs();
        assertTrue(stored.createNewFile());
        AppRunner.row(mMain, 103).findViewById(R.id.button).performClick();
        intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Uri.fromFile(stored), intent.getData());
        assertTrue(intent.getBooleanExtra("already_downloaded", false));
    }

    /**
     * Taps share on row 101 and polls until an activity start is recorded. The one-element array
     * lets the lambda hand out the intent it found, since a lambda cannot assign a local variable.
     * The shared text comes from the EXTRA_INTENT wrapped inside the chooser.
     */
    private String sharedText() throws Exception {
        AppRunner.row(mMain, 101).findViewById(R.id.share).performClick();
        final Intent[] started = new Intent[1];
        AppRunner.idleUntil(() -> (started[0] = shadowOf(mMain).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send);
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void sharingUsesTheShortLinkOrFallsBackToTheLongOne() throws Exception {
        String text = sharedText();
        assertTrue(text, text.contains("\"Licht im Dunkeln\""));
        // The short link is the last space-separated word of the text, after the quoted title.
        String shortLink = text.substring(text.lastIndexOf(' ') + 1);
        assertTrue(shortLink, shortLink.startsWith(mBackend + "/s/"));

        // Nothing listens on port 1 of the loopback address, so shortening fails. The text then
        // ends with the long forward link for item 101.
        System.setProperty("andachtsapp.shortener", "http://127.0.0.1:1");
        text = sharedText();
        assertTrue(text, text.endsWith(" http://app.andachten.example/app-forward.html?link=andachtsId/101_1_1"));
    }
}
