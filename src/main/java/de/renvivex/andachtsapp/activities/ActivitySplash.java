/*
 * Starts the app's managers with the application context and registers the activity counter before
 * any data is requested. A load starts only if DataManager is not yet ready. A main-thread
 * Runnable checks isReady every POLL_MILLIS, and once it holds it opens ActivityMain and finishes.
 * If the load fails, the error handler either imports stored files or shows an error, and the
 * polling keeps running either way.
 */
package de.renvivex.andachtsapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.renvivex.andachtsapp.R;
import de.renvivex.andachtsapp.managers.DataManager;
import de.renvivex.andachtsapp.managers.PurchaseManager;
import de.renvivex.andachtsapp.managers.QueuedDownloadManager;
import de.renvivex.andachtsapp.util.BaseLifeCycleCallbacks;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

/**
 * The app's start: sets up the managers, loads the data and opens ActivityMain once DataManager is
 * ready, handing on its own launch extras. The extra "reset" drops the loaded items first.
 */
public class ActivitySplash extends AppCompatActivity {

    /**
     * With a 200 ms interval, ActivityMain opens at most about 200 ms after DataManager becomes
     * ready.
     */
    private static final int POLL_MILLIS = 200;

    /**
     * One Handler holds both the first post and every repost, so the single call in onDestroy can
     * drop them all.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        DataManager.getInstance().setContext(getApplicationContext());
        QueuedDownloadManager.getInstance().setContext(getApplicationContext());
        PurchaseManager.getInstance().setContext(getApplicationContext());
        BaseLifeCycleCallbacks.getInstance().register(getApplication());

        // The reset flag is false when the extra is absent, so an ordinary launch keeps already
        // loaded items.
        final DataManager manager = DataManager.getInstance(getIntent().getBooleanExtra("reset", false));
        if (!manager.isReady()) {
            manager.loadData(new ErrorHandler() {
                @Override
                public Throwable handleError(RetrofitError cause) {
                    // Falls back to the files of an earlier run, as FragmentItemList.reloadItems does.
                    if (manager.checkFiles()) {
                        manager.importFiles();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Setting the progress view to GONE and the error text goes
                                // through runOnUiThread, so the views change on the main thread
                                // whichever thread calls the handler.
                                findViewById(R.id.splash_progress).setVisibility(View.GONE);
                                ((TextView) findViewById(R.id.splash_message)).setText(R.string.error_loading);
                            }
                        });
                    }
                    // The same error is handed back to Retrofit; the fallback above only changes
                    // what the app shows or loads.
                    return cause;
                }
            });
        }

        // The first check is posted rather than run inline, so it runs after onCreate returns,
        // even when data was ready already.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Without this check, a queued poll could call startActivity a second time after
                // finish or after the user has left.
                if (isFinishing()) {
                    return;
                }
                if (manager.isReady()) {
                    Intent intent = new Intent(ActivitySplash.this, ActivityMain.class);
                    if (getIntent().getExtras() != null) {
                        // Extras such as waspushed and jumptoiap from a notification reach
                        // ActivityMain this way.
                        intent.putExtras(getIntent().getExtras());
                    }
                    startActivity(intent);
                    finish();
                } else {
                    // Reposts this same Runnable. There is no time limit, so it polls until
                    // isReady holds or the activity goes away.
                    mHandler.postDelayed(this, POLL_MILLIS);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The null token removes every pending callback and message, so no poll runs against a
        // destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
