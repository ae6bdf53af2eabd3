/*
 * Drives audio playback through the real screens against the stub backend, in a fresh process for
 * each test. ShadowMediaPlayer needs a MediaInfo registered for every source it is asked to play.
 * By registering only the URL or file path the app should pick, each test also checks which source
 * the app chose online and offline. The assertions read MediaPlayerManager's state, the row's
 * player views and the number of posted notifications.
 */
package de.renvivex.andachtsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.renvivex.andachtsapp.activities.ActivityMain;
import de.renvivex.andachtsapp.data.NavigationItem;
import de.renvivex.andachtsapp.managers.DataManager;
import de.renvivex.andachtsapp.managers.MediaPlayerManager;
import de.renvivex.andachtsapp.managers.QueuedDownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * Playing audio in a row and in the bottom bar, online and offline.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    private ActivityMain mMain;
    private String mBackend;

    @Before
    public void setUp() throws Exception {
        // startFresh has already started the backend, so the call below only returns its base URL.
        mMain = AppRunner.startFresh().get();
        mBackend = AppRunner.backend();
    }

    /**
     * The host's part: the media behind a URL, as the device's player would find it.
     */
    private static void media(String url) {
        // Registers the source with a duration of 90000 ms and no preparation delay. The 90000 ms
        // duration is why the row later shows "01:30".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(90000, 0));
    }

    /**
     * The row is looked up again on every call, because the list may have rebuilt its views in
     * between.
     */
    private View button102() {
        return AppRunner.row(mMain, 102).findViewById(R.id.button);
    }

    private int notifications() {
        // This is 1 while a track plays and 0 after a pause.
        return shadowOf((NotificationManager) mMain.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void aRowPlaysSeeksPausesAndHandsOverToTheBottomBar() {
        media(mBackend + "/media/102.mp3");
        button102().performClick();
        // 1500 ms of looper time lets prepare and start complete.
        AppRunner.idle(1500);
        MediaPlayerManager manager = MediaPlayerManager.getInstance();
        assertTrue(manager.isPlaying());
        assertEquals(1, notifications());
        View row = AppRunner.row(mMain, 102);
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_item_audioplayer).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.subtitle).getVisibility());
        assertEquals("01:30", ((TextView) row.findViewById(R.id.duration)).getText().toString());
        assertEquals(R.drawable.ico_pause, shadowOf(((ImageView) button102()).getDrawable()).getCreatedFromResId());

        SeekBar seekBar = row.findViewById(R.id.seekbar);
        // The listener is called directly with fromUser set to true. 45000 ms is half the
        // duration, so the progress text becomes 00:45, which starts with "00:4".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 45000, true);
        AppRunner.idle(1000);
        assertTrue(manager.getProgress() >= 45000);
        assertTrue(((TextView) row.findViewById(R.id.progress)).getText().toString().startsWith("00:4"));

        // A second tap pauses playback and clears the notification; a third tap resumes it.
        button102().performClick();
        assertFalse(manager.isPlaying());
        assertEquals(0, notifications());
        button102().performClick();
        AppRunner.idle(500);
        assertTrue(manager.isPlaying());

        media(mBackend + "/media/104.mp3");
        // Switches to a category list that contains item 104, while item 102 is still playing.
        mMain.onNavigationDrawerItemSelected(new NavigationItem(NavigationItem.Type.CATEGORY, -1, "Alltag", 2));
        AppRunner.idle(500);
        ImageView button104 = AppRunner.row(mMain, 104).findViewById(R.id.button);
        button104.performClick();
        AppRunner.idle(1500);
        // The manager holds one item at a time, so playing 104 replaces 102.
        assertEquals(104, manager.getItemID());
        assertTrue(manager.isPlaying());
        assertEquals(R.drawable.ico_pause, shadowOf(button104.getDrawable()).getCreatedFromResId());

        // Leaving the list makes the bottom bar carry the playing item. Hiding the bar also stops
        // playback.
        AppRunner.drawer(mMain, 2);
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.layout_player_ref).getVisibility());
        mMain.findViewById(R.id.button_hide_player).performClick();
        assertEquals(View.GONE, mMain.findViewById(R.id.layout_player_ref).getVisibility());
        assertFalse(manager.isPlaying());
    }

    @Test
    public void offlineOnlyStoredItemsPlay() throws Exception {
        // With no active network the app counts as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        button102().performClick();
        assertEquals(mMain.getString(R.string.error_offline), ShadowToast.getTextOfLatestToast());
        // -1 means that no item was loaded.
        assertEquals(-1, MediaPlayerManager.getInstance().getItemID());

        File stored = QueuedDownloadManager.getInstance().getFile(DataManager.getInstance().getItemByID(102));
        stored.getParentFile().mkdirs();
        stored.createNewFile();
        media("file://" + stored.getAbsolutePath());
        button102().performClick();
        AppRunner.idle(1500);
        assertTrue(MediaPlayerManager.getInstance().isPlaying());
    }
}
