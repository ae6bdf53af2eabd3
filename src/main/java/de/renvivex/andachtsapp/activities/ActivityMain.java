/*
 * Hosts the app's main screen: a sliding navigation drawer that swaps fragments into one
 * container, plus a player bar driven by the shared MediaPlayerManager singleton. onCreate
 * restores the last viewed screen from shared preferences, wires the player buttons and starts a
 * one-second polling loop. onNavigationDrawerItemSelected and the show methods replace the
 * container fragment, and the category case records which category was shown. checkAudioPlayer
 * decides whether playback appears inline in a list row or in the bar. The static mInstance and
 * mShowTextActivity are readable from other classes, and alarm and push callbacks are registered
 * from onResume until onPause.
 */
package de.renvivex.andachtsapp.activities;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fyber.reporters.InstallReporter;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;

import de.renvivex.andachtsapp.R;
import de.renvivex.andachtsapp.adapters.ItemAdapter;
import de.renvivex.andachtsapp.data.Diocese;
import de.renvivex.andachtsapp.data.NavigationItem;
import de.renvivex.andachtsapp.fragments.FragmentCategories;
import de.renvivex.andachtsapp.fragments.FragmentCoachmark;
import de.renvivex.andachtsapp.fragments.FragmentImprint;
import de.renvivex.andachtsapp.fragments.FragmentItemList;
import de.renvivex.andachtsapp.fragments.FragmentNavigationDrawer;
import de.renvivex.andachtsapp.fragments.FragmentPurchasePacks;
import de.renvivex.andachtsapp.fragments.FragmentSettings;
import de.renvivex.andachtsapp.helpers.TrackingHelper;
import de.renvivex.andachtsapp.managers.DataManager;
import de.renvivex.andachtsapp.managers.MediaPlayerManager;
import de.renvivex.andachtsapp.managers.PurchaseManager;
import de.renvivex.andachtsapp.receiver.AlarmReceiver;
import de.renvivex.andachtsapp.service.FirebaseService;
import de.renvivex.andachtsapp.views.AudioPlayerView;
import de.renvivex.andachtsapp.views.OwnSlider;

import java.util.Date;
import java.util.HashMap;

public class ActivityMain extends AppCompatActivity implements
        FragmentNavigationDrawer.NavigationDrawerCallbacks, AlarmReceiver.AlarmReceiverCallback,
        FirebaseService.FirebaseServiceCallback, MediaPlayerManager.MediaPlayerStartingCallback,
        MediaPlayerManager.MediaPlayerFinishedCallback {

    /**
     * Stored under pref_last_viewed_screen in place of a drawer position to mark that a category
     * list was shown last; onCreate then reopens the category saved under
     * pref_last_viewed_category instead of calling selectItem.
     */
    public static final int LAST_VIEWED_SCREEN_CATEGORY = -667;
    public static final String TAG = ActivityMain.class.getSimpleName();
    /**
     * Set to the newest instance in onCreate and never cleared in this class, so getInstance keeps
     * returning the last created activity even after it has finished.
     */
    public static ActivityMain mInstance;

    /**
     * Static, so the value outlives a single activity instance; while it is true onPause leaves
     * playback running, and onResume sets it back to false.
     */
    private static boolean mShowTextActivity;

    private OwnSlider mDrawerLayout;
    private FragmentNavigationDrawer mFragmentNavigationDrawer;

    /**
     * Caches the PURCHASES and CATEGORIES fragments so repeated drawer selections reuse one
     * instance per type; every other type gets a new fragment on each selection.
     */
    private HashMap<NavigationItem.Type, Fragment> mFragments;

    /**
     * Set by showUpButton, cleared by resetActionBar and read through isShowingUpButton.
     */
    private boolean mIsShowingUpButton;

    /**
     * Player bar container; checkAudioPlayer, showPlayer and hidePlayer toggle its visibility,
     * while mAudioPlayerView inside it is the view handed to the manager for progress.
     */
    private View mPlayerView;
    private AudioPlayerView mAudioPlayerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Published first, so getInstance already returns this activity for any code that runs
        // during the rest of onCreate.
        mInstance = this;
        TrackingHelper.setApplication(getApplication());

        SharedPreferences settings = this.getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);

        // Runs on first launch only: the default true lets the branch run once, then the flag is
        // cleared, the current time is stored as the calendar reference that the HOME list reads,
        // and the calendar coachmark is shown.
        if (settings.getBoolean("firstrunCalendar", true)) {
            settings.edit().putBoolean("firstrunCalendar", false)
                    .putLong(getString(R.string.pref_calendar_last_time), (new Date()).getTime()).apply();

            FragmentCoachmark.newInstance(FragmentCoachmark.CALENDAR).show(getSupportFragmentManager(), FragmentCoachmark.TAG);
        }

        InstallReporter.create("YOUR_FYBER_APP_ID").report(this);

        // Drawer einrichten
        mFragments = new HashMap<>();
        // The layout must be set before the drawer fragment and the slider are looked up, or both
        // lookups return null.
        setContentView(R.layout.activity_main);
        mFragmentNavigationDrawer = (FragmentNavigationDrawer) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mDrawerLayout = (OwnSlider) findViewById(R.id.drawer_layout);

        // Chooses the start screen: an intent asking for purchases selects drawer position 5, a
        // push launch opens position 1, and otherwise the saved screen is restored, defaulting to
        // 1. Example: saved screen -667 with saved category 3 opens category 3 titled from
        // DataManager.
        if (getIntent().getBooleanExtra("jumptoiap", false)) {
            mFragmentNavigationDrawer.selectItem(5);
        } else if (!getIntent().getBooleanExtra("waspushed", false)) {
            if (settings.getInt(getString(R.string.pref_last_viewed_screen), 1) == LAST_VIEWED_SCREEN_CATEGORY) {
                // Calls the selection callback directly instead of selectItem, because a category
                // list has no drawer position of its own.
                onNavigationDrawerItemSelected(new NavigationItem(NavigationItem.Type.CATEGORY, -1,
                        DataManager.getInstance().getCategoryById(settings.getInt(getString(R.string.pref_last_viewed_category), 1)).getTitle(),
                        settings.getInt(getString(R.string.pref_last_viewed_category), 1)));
            } else {
                mFragmentNavigationDrawer.selectItem(settings.getInt(getString(R.string.pref_last_viewed_screen), 1));
            }
        } else {
            mFragmentNavigationDrawer.selectItem(1);
        }
        mFragmentNavigationDrawer.setUp(mDrawerLayout);

        final MediaPlayerManager manager = MediaPlayerManager.getInstance();
        // The singleton keeps this context and the two callbacks set below, so it reports to this
        // activity until another caller replaces them.
        manager.setContext(this);

        mPlayerView = findViewById(R.id.layout_player_ref);
        mAudioPlayerView = (AudioPlayerView) findViewById(R.id.layout_audioplayer_ref);

        manager.setCallback(this);
        manager.setFinishedCallback(this);

        final ImageView playerButton = (ImageView) findViewById(R.id.button_ref);
        // Toggles playback from the bar; the icon shows the next available action, the pause icon
        // while playing and the audio icon while paused.
        playerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manager.isPaused()) {
                    playerButton.setImageResource(R.drawable.ico_pause);
                    manager.play();
                } else {
                    playerButton.setImageResource(R.drawable.ico_audio);
                    manager.pause();
                }
            }
        });

        ImageView hidePlayer = (ImageView) findViewById(R.id.button_hide_player);
        hidePlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the bar also pauses playback and tells the manager that the user stopped
                // it.
                hidePlayer();
                manager.pause();
                manager.cancelledByUser();
            }
        });

        // Polls the player once a second and re-posts itself each time until this activity is
        // destroyed. Duration and progress are only updated while the player is prepared.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (manager.isPrepared()) {
                    manager.updateDuration();
                    manager.updateProgress();
                }
                if (!isDestroyed()) {
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);

        // Runs on every create. On API 26+ registering an existing channel id again does not reset
        // the user's settings for it.
        createNotificationChannel();

        TrackingHelper.trackScreenView("/ActivityMain", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both callbacks are set only while the activity is in the foreground; onPause sets them
        // back to null.
        AlarmReceiver.setCallback(this);
        FirebaseService.setCallback(this);

        // Install reporting and crash reporting are started again on every resume, not only once
        // per launch.
        InstallReporter.create("YOUR_FYBER_APP_ID").report(this);
        AppCenter.start(this.getApplication(), "YOUR_APPCENTER_APP_SECRET",
                Crashes.class);

        // Neu starten, wenn die Daten nicht bereit sind
        if (!DataManager.getInstance().isReady()) {
            // Passing null keeps the chosen diocese and only restarts through the splash screen
            // after 200 ms.
            reset(null);
        }

        // Re-places the player for whatever screen is now showing, clears the text-activity flag
        // and registers this instance again as the manager's starting callback.
        checkAudioPlayer(false);
        mShowTextActivity = false;
        MediaPlayerManager.getInstance().setCallback(this);
    }

    public void showUpButton() {
        mIsShowingUpButton = true;
        // Null makes the action bar fall back to its default up arrow instead of the drawer icon
        // set in resetActionBar.
        getSupportActionBar().setHomeAsUpIndicator(null);
    }

    public void resetActionBar() {
        mIsShowingUpButton = false;
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);
    }

    @Override
    public void onNavigationDrawerItemSelected(NavigationItem item) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Every selection first returns the action bar to the drawer icon.
        resetActionBar();

        switch (item.getType()) {
            case CATEGORY:
                TrackingHelper.trackScreenView("/FragmentItemList", "Kategorie aufgerufen");
                fragmentManager.beginTransaction()
                        .replace(R.id.container, FragmentItemList.newInstance(item.getCatID()))
                        .addToBackStack(NavigationItem.Type.CATEGORY.name())
                        .commit();
                // Save last viewed category
                getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE).edit().putInt(getString(R.string.pref_last_viewed_screen), LAST_VIEWED_SCREEN_CATEGORY).apply();
                // Together with the sentinel written just before, this id lets onCreate reopen the
                // same category on the next launch.
                getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE).edit().putInt(getString(R.string.pref_last_viewed_category), item.getCatID()).apply();
                break;
            case FAVORITES:
                TrackingHelper.trackScreenView("/FragmentItemList/FAVORITES", "Favoriten aufgerufen");
                // FragmentItemList ids seen here: FAVORITES lists favorites, PURCHASES with a pack
                // id lists a purchase pack, and ALL with a timestamp is the HOME list.
                fragmentManager.beginTransaction()
                        .replace(R.id.container, FragmentItemList.newInstance(FragmentItemList.FAVORITES))
                        .commit();
                break;
            case SEARCH:
                TrackingHelper.trackScreenView("/ActivityMain", "Suche aufgerufen");
                // The search reads whatever text is in the query field at this moment.
                performSearch();

                break;
            case PURCHASES:
                TrackingHelper.trackScreenView("/FragmentPurchasePacks", "Kaeufe aufgerufen");
                // Lazily created once and then reused, so the fragment keeps its instance across
                // selections.
                if (mFragments.get(NavigationItem.Type.PURCHASES) == null) {
                    mFragments.put(NavigationItem.Type.PURCHASES, new FragmentPurchasePacks());
                }
                fragmentManager.beginTransaction()
                        .replace(R.id.container, mFragments.get(NavigationItem.Type.PURCHASES))
                        .commit();

                // True skips the inline row player, so when a list is found the bar is used
                // instead.
                checkAudioPlayer(true);
                break;
            case CATEGORIES:
                TrackingHelper.trackScreenView("/FragmentCategories", "Kategorien aufgerufen");
                if (mFragments.get(NavigationItem.Type.CATEGORIES) == null) {
                    mFragments.put(NavigationItem.Type.CATEGORIES, new FragmentCategories());
                }
                // A failing commit, such as one made after the state was saved, is logged instead
                // of crashing the activity.
                try {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, mFragments.get(NavigationItem.Type.CATEGORIES))
                            .commit();
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName(), e.toString());
                }

                checkAudioPlayer(true);
                break;
            case HOME:
                TrackingHelper.trackScreenView("/FragmentItemList/ALL", "Wochenansicht aufgerufen");
                // The HOME list gets the stored calendar reference time, or the current time when
                // none was stored yet.
                fragmentManager.beginTransaction()
                        .replace(R.id.container, FragmentItemList.newInstance(
                                FragmentItemList.ALL, getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE).getLong(getString(R.string.pref_calendar_last_time), (new Date()).getTime())))
                        .commit();

                break;
            case SETTINGS:
                TrackingHelper.trackScreenView("/FragmentSettings", "Einstellungen aufgerufen");
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new FragmentSettings())
                        .commit();
                checkAudioPlayer(true);
                break;
            case IMPRINT:
                TrackingHelper.trackScreenView("/FragmentImprint", "Kontakt / Impressum aufgerufen");

                fragmentManager.beginTransaction()
                        .replace(R.id.container, new FragmentImprint())
                        .commit();

                checkAudioPlayer(true);
                break;
        }

        // An empty label leaves the current title unchanged.
        if (!item.getLabel().equals("")) {
            setActionBarTitle(item.getLabel());
        }
    }

    public void performSearch() {
        // Stays empty when the search field is not part of the current layout, and that empty
        // keyword is passed on as is.
        String keyword = "";
        if (findViewById(R.id.search_query) != null) {
            keyword = ((EditText) findViewById(R.id.search_query)).getText().toString();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, FragmentItemList.newInstance(keyword))
                .commit();
    }

    public void showPurchasePack(String packId) {

        // Not added to the back stack, so Back from a pack list does not return to the purchase
        // screen through the stack.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, FragmentItemList.newInstance(FragmentItemList.PURCHASES, packId))
                .commit();
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Favorites are written to their file on every pause, not only when they change.
        DataManager.getInstance().exportItemsJSON(DataManager.getInstance().getFavorites(), getString(R.string.file_favorites));
        MediaPlayerManager manager = MediaPlayerManager.getInstance();

        // Leaving pauses playback unless mShowTextActivity was set; the matching row, if visible,
        // and the bar button then switch back to the audio icon.
        if (manager.isPlaying() && !mShowTextActivity) {

            manager.pause();

            // Rows are found by the tag "item" followed by the item id; for item 12 that is
            // "item12".
            View v = findViewById(R.id.container).findViewWithTag("item" + manager.getItemID());
            if (v != null) {

                ImageView button = (ImageView) v.findViewById(R.id.button);
                if (button != null) {
                    v.findViewById(R.id.subtitle).setVisibility(View.GONE);
                    button.setImageResource(R.drawable.ico_audio);
                }
            }

            ((ImageView) findViewById(R.id.button_ref)).setImageResource(R.drawable.ico_audio);

        }

        // Undoes the registration from onResume, so nothing is delivered to a paused activity
        // through these callbacks.
        FirebaseService.setCallback(null);
        AlarmReceiver.setCallback(null);
    }

    @Override
    protected void onRestart() {
        // The resume is tracked before the framework's own restart handling runs.
        TrackingHelper.trackScreenViewAfterPause();
        super.onRestart();
    }

    public void openDrawer() {
        mDrawerLayout.openPane();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase flow results go to the PurchaseManager first, then to the default handling.
        PurchaseManager.getInstance().handleResponse(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static ActivityMain getInstance() {
        return mInstance;
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {

            if (mFragmentNavigationDrawer.isOpen()) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.exit_dialog_message)
                        .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Finishes this activity and every activity below it in the task
                                // that shares its affinity.
                                finishAffinity();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else {
                mFragmentNavigationDrawer.openNavigationDrawer();
            }

        } else if (getSupportFragmentManager().getBackStackEntryAt(0).getName().equals(NavigationItem.Type.CATEGORY.name())) {
            resetActionBar();
            // After a successful pop the categories fragment is shown and titled through the
            // selection callback; when nothing was popped, only the title is set.
            if (!getSupportFragmentManager().popBackStackImmediate()) {
                setActionBarTitle("Kategorien");
            } else {
                onNavigationDrawerItemSelected(new NavigationItem(NavigationItem.Type.CATEGORIES, R.drawable.ico_category, getString(R.string.nav_categories)));
            }
        } else {
            super.onBackPressed();
        }
    }

    public void reset(final Diocese newDiocese) {
        // A new diocese is stored in DataManager and written to its file before the restart; null
        // skips both steps.
        if (newDiocese != null) {
            DataManager.getInstance().setChosenDiocese(newDiocese);
            DataManager.getInstance().exportJSON(getString(R.string.file_chosen_diocese), newDiocese);
        }
        // After 200 ms the splash screen is started with the reset extra and this activity is
        // finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(ActivityMain.this, ActivitySplash.class);
                i.putExtra("reset", true);
                startActivity(i);
                finish();
            }
        }, 200);
    }

    @Override
    public void onReceivedAlarm() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.alarm_notification_alert))
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE).edit().putLong(getString(R.string.pref_calendar_last_time), (new Date()).getTime()).apply();
                        mFragmentNavigationDrawer.selectItem(1);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onReceivedPush(String message, String title, final Intent intent) {
        new AlertDialog.Builder(this)
                .setMessage(message == null ? "" : message)
                .setTitle(title == null ? "" : title)
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void startingNow() {
        checkAudioPlayer(false);


    }

    @Override
    public void onFinished() {
        hidePlayer();

    }

    /**
     * Places the player UI. Finished playback hides the bar. Otherwise, if a list is on screen,
     * its adapter holds the playing item and alwaysHide is false, the bar is hidden and the row's
     * own player view is given to the manager. If not, the bar is shown while the player is
     * preparing, prepared or playing. Without a list, the visibility stays as it is.
     */
    public void checkAudioPlayer(boolean alwaysHide) {
        final MediaPlayerManager manager = MediaPlayerManager.getInstance();

        if (manager.isFinished()) {

            hidePlayer();

        } else {
            ListView listView = (ListView) findViewById(R.id.list);
            if (listView != null) {
                ItemAdapter adapter = (ItemAdapter) listView.getAdapter();
                // getItemPosition returns -1 when the playing item is not in this list, and that
                // case falls through to the bar.
                if (adapter.getItemPosition(manager.getItemID()) != -1 && !alwaysHide) {

                    mPlayerView.setVisibility(View.GONE);

                    View v = findViewById(R.id.container).findViewWithTag("item" + manager.getItemID());
                    if (v != null) {
                        ImageView button = (ImageView) v.findViewById(R.id.button);
                        AudioPlayerView audioPlayerView = (AudioPlayerView) v.findViewById(R.id.layout_item_audioplayer);

                        // Only rows that contain an inline player are switched; the button icon
                        // follows the paused state, and the subtitle is hidden.
                        if (audioPlayerView != null) {
                            v.findViewById(R.id.subtitle).setVisibility(View.GONE);
                            if (manager.isPaused()) {
                                button.setImageResource(R.drawable.ico_audio);
                            } else {
                                button.setImageResource(R.drawable.ico_pause);
                            }

                            audioPlayerView.setVisibility(View.VISIBLE);
                            manager.setPlayerView(audioPlayerView);
                        }
                    }
                } else {
                    // The bar is made visible only while the player is active; after a stop it
                    // keeps its current visibility.
                    if (manager.isPrepared() || manager.isPlaying() || manager.isPreparing()) {
                        mPlayerView.setVisibility(View.VISIBLE);
                        mAudioPlayerView.setVisibility(View.VISIBLE);
                        manager.setPlayerView(mAudioPlayerView);
                    }

                    if (manager.isPlaying()) {

                        ((ImageView) findViewById(R.id.button_ref)).setImageResource(R.drawable.ico_pause);
                    } else {
                        ((ImageView) findViewById(R.id.button_ref)).setImageResource(R.drawable.ico_audio);
                    }
                }
            }

            // Duration and progress are refreshed at once instead of waiting for the next
            // one-second tick of the polling loop.
            if (manager.isPrepared()) {
                manager.updateDuration();
                manager.updateProgress();
            }
        }
    }

    public void showPlayer() {
        // Works like the bar branch of checkAudioPlayer but never uses a row player, does not
        // change mAudioPlayerView's own visibility and shows the pause icon while preparing as
        // well.
        final MediaPlayerManager manager = MediaPlayerManager.getInstance();

        if (manager.isFinished()) {

            hidePlayer();

        } else {

            if (manager.isPrepared() || manager.isPlaying() || manager.isPreparing()) {
                mPlayerView.setVisibility(View.VISIBLE);
                manager.setPlayerView(mAudioPlayerView);
            }

            if (manager.isPlaying() || manager.isPreparing()) {

                ((ImageView) findViewById(R.id.button_ref)).setImageResource(R.drawable.ico_pause);
            } else {
                ((ImageView) findViewById(R.id.button_ref)).setImageResource(R.drawable.ico_audio);
            }

            if (manager.isPrepared()) {
                manager.updateDuration();
                manager.updateProgress();
            }
        }
    }

    public void hidePlayer() {
        // Does nothing when the bar view was never found.
        if (mPlayerView != null) {
            mPlayerView.setVisibility(View.GONE);
        }
    }

    public boolean isShowingUpButton() {
        return mIsShowingUpButton;
    }

    /**
     * Lets other classes read and set the flag that onPause checks before pausing playback.
     */
    public static boolean isShowTextActivity() {
        return mShowTextActivity;
    }

    public static void setShowTextActivity(boolean showTextActivity) {
        mShowTextActivity = showTextActivity;
    }

    /**
     * On API 26+ registers channel "ALARM" with default importance and a localized name and
     * description; on older versions it does nothing.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("ALARM", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
