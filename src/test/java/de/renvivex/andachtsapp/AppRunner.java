package de.renvivex.andachtsapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import de.renvivex.andachtsapp.activities.ActivityMain;
import de.renvivex.andachtsapp.activities.ActivitySplash;
import de.renvivex.andachtsapp.stubs.StubBackend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app as its host would: the stub backend on a free port, the app's singletons fresh for
 * each test, and the start from ActivitySplash to ActivityMain.
 */
public final class AppRunner {

    private static StubBackend sBackend;

    private AppRunner() {
    }

    /**
     * Starts the backend once per JVM and points the app at it.
     */
    public static String backend() throws Exception {
        if (sBackend == null) {
            sBackend = new StubBackend("stubs/server/data.json");
            sBackend.start(0);
        }
        System.setProperty("andachtsapp.api", sBackend.getBaseUrl());
        System.setProperty("andachtsapp.shortener", sBackend.getBaseUrl());
        return sBackend.getBaseUrl();
    }

    /**
     * Forgets the app's process-wide state, as a new process would.
     */
    public static void resetProcess() throws Exception {
        for (String name : new String[]{"managers.DataManager", "managers.MediaPlayerManager",
                "managers.PurchaseManager", "managers.QueuedDownloadManager", "util.BaseLifeCycleCallbacks"}) {
            setStatic(Class.forName("de.renvivex.andachtsapp." + name), "instance", null);
        }
        setStatic(ActivityMain.class, "mInstance", null);
        setStatic(com.squareup.picasso.Picasso.class, "singleton", null);
        setStatic(de.renvivex.andachtsapp.util.IabHelper.class, "sInventory", new de.renvivex.andachtsapp.util.Inventory());
    }

    public static void setStatic(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Advances the main looper in small steps, with real time for the network threads, until the
     * condition holds.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /**
     * Advances the main looper by millis of app time.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Starts ActivitySplash with the extras of launch (or none) and follows it to ActivityMain.
     */
    public static ActivityController<ActivityMain> start(Intent launch) throws Exception {
        Intent intent = launch != null ? launch : new Intent();
        intent.setClass(RuntimeEnvironment.getApplication(), ActivitySplash.class);
        final ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class, intent).setup();
        idleUntil(() -> splash.get().isFinishing());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        splash.pause().stop().destroy();
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class, next).setup();
        idle(500);
        return main;
    }

    /**
     * Chooses the drawer entry at position, as a tap on it does.
     */
    public static void drawer(ActivityMain activity, int position) {
        ListView list = activity.findViewById(R.id.navigation_list);
        list.performItemClick(null, position, position);
        idle(500);
    }

    /**
     * The shown list row of the item with that id, or null.
     */
    public static View row(ActivityMain activity, int itemID) {
        return activity.findViewById(R.id.container).findViewWithTag("item" + itemID);
    }

    /**
     * A new process against the stub backend, started from ActivitySplash.
     */
    public static ActivityController<ActivityMain> startFresh() throws Exception {
        resetProcess();
        backend();
        return start(null);
    }

    public static Fragment content(ActivityMain activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
