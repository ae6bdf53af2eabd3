package org.piwik.sdk;

import android.app.Application;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Stand-in for the Piwik analytics SDK, which is not served here: it hands out trackers that keep
 * their hits in memory and send nothing.
 */
public class Piwik {

    private static Piwik sInstance;
    private boolean mDryRun;

    public static synchronized Piwik getInstance(Application application) {
        if (sInstance == null) {
            sInstance = new Piwik();
        }
        return sInstance;
    }

    public void setDryRun(boolean dryRun) {
        mDryRun = dryRun;
    }

    public Tracker newTracker(String trackerUrl, int siteId) throws MalformedURLException {
        return new Tracker(new URL(trackerUrl), siteId);
    }
}
