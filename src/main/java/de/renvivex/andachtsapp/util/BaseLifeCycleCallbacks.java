package de.renvivex.andachtsapp.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities. When the app comes back to the foreground after all of
 * them were stopped, it asks for a reload of the home list and its calendar; the list's reload
 * clears the request.
 */
public class BaseLifeCycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private static BaseLifeCycleCallbacks instance;

    private Application mApplication;
    private int mStarted;
    private boolean mWasLeft;
    private boolean mReloadCalendar;

    public static BaseLifeCycleCallbacks getInstance() {
        if (instance == null) {
            instance = new BaseLifeCycleCallbacks();
        }
        return instance;
    }

    /**
     * Registers on the application once; a new application starts with a fresh count.
     */
    public void register(Application application) {
        if (mApplication != application) {
            mApplication = application;
            mStarted = 0;
            mWasLeft = false;
            mReloadCalendar = false;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public boolean getReloadCalendar() {
        return mReloadCalendar;
    }

    public void setReloadCalendar(boolean reloadCalendar) {
        mReloadCalendar = reloadCalendar;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mStarted == 0 && mWasLeft) {
            mReloadCalendar = true;
        }
        mStarted++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStarted--;
        if (mStarted == 0) {
            mWasLeft = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
