/*
 * Checks the launch from ActivitySplash to ActivityMain: today's items of the default diocese, the
 * fallback to stored files when the backend is unreachable, the error message when there is
 * neither, the reload after a return from the background, and that a destroyed main screen leaves
 * no runnables of its own in the main queue.
 */
package de.renvivex.andachtsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.renvivex.andachtsapp.activities.ActivityMain;
import de.renvivex.andachtsapp.activities.ActivitySplash;
import de.renvivex.andachtsapp.data.Item;
import de.renvivex.andachtsapp.util.BaseLifeCycleCallbacks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts without the app's singletons and with the backend properties set again,
        // since some tests point the API at a closed port.
        AppRunner.resetProcess();
        AppRunner.backend();
    }

    /**
     * Reads the item ids from the list adapter and sorts them, so the checks do not depend on row
     * order.
     */
    static List<Integer> shownIds(ActivityMain main) {
        ListView list = main.findViewById(R.id.list);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((Item) list.getAdapter().getItem(i)).getItemID());
        }
        ids.sort(null);
        return ids;
    }

    @Test
    public void startShowsTodaysItemsOfTheDefaultDiocese() throws Exception {
        ActivityMain main = AppRunner.start(null).get();
        assertEquals("Andachten", main.getSupportActionBar().getTitle().toString());
        assertEquals(List.of(101, 102), shownIds(main));
    }

    @Test
    public void withoutBackendTheStoredFilesAreShown() throws Exception {
        // The first start stores the files; port 1 on localhost refuses connections, so the second
        // start can show only what was stored.
        AppRunner.start(null);
        AppRunner.resetProcess();
        System.setProperty("andachtsapp.api", "http://127.0.0.1:1");
        assertEquals(List.of(101, 102), shownIds(AppRunner.start(null).get()));
    }

    @Test
    public void withNeitherTheUserIsTold() throws Exception {
        // With no backend and nothing stored, the splash shows the loading error and stays open.
        System.setProperty("andachtsapp.api", "http://127.0.0.1:1");
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();
        TextView message = splash.get().findViewById(R.id.splash_message);
        AppRunner.idleUntil(() -> message.getText().toString().equals(splash.get().getString(R.string.error_loading)));
        assertFalse(splash.get().isFinishing());
    }

    @Test
    public void returnFromBackgroundReloadsTheHomeList() throws Exception {
        ActivityController<ActivityMain> main = AppRunner.start(null);
        // Stopping the only started activity brings the count to zero; the restart then sets the
        // reload flag.
        main.pause().stop();
        main.restart().resume();
        assertTrue(BaseLifeCycleCallbacks.getInstance().getReloadCalendar());
        View progress = main.get().findViewById(R.id.fragment_list_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        AppRunner.idleUntil(() -> progress.getVisibility() == View.GONE);
        // The list's reload clears the flag once its progress view is hidden.
        assertFalse(BaseLifeCycleCallbacks.getInstance().getReloadCalendar());
        assertEquals(List.of(101, 102), shownIds(main.get()));
    }

    /**
     * Runnables of ActivityMain and its inner classes that wait in the main queue.
     */
    private static int queuedFromMain() throws Exception {
        // Walks the main queue's linked list of messages by reflection, since the queue has no
        // public way to list them.
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        int count = 0;
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            // Matching the "ActivityMain$" prefix counts only runnables from ActivityMain's inner
            // and anonymous classes.
            if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(ActivityMain.class.getName() + "$")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aClosedMainScreenStopsPollingThePlayer() throws Exception {
        ActivityController<ActivityMain> main = AppRunner.start(null);
        assertTrue(queuedFromMain() > 0);
        main.pause().stop().destroy();
        // Two seconds of app time let any runnable already queued run once, so a runnable that
        // keeps posting itself again would still be counted.
        AppRunner.idle(2000);
        assertEquals(0, queuedFromMain());
    }
}
