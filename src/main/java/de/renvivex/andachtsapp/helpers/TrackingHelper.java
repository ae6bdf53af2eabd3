/*
 * Sends usage events and screen views to a Piwik server through one static Tracker that all
 * callers share. The tracker is created on the first tracking call, using the Application passed
 * to setApplication, so setApplication must be called before any tracking. trackScreenView
 * remembers the last tag and path so that trackScreenViewAfterPause can resend that view.
 */
package de.renvivex.andachtsapp.helpers;

import android.app.Application;
import android.util.Log;

import java.net.MalformedURLException;

import org.piwik.sdk.Piwik;
import org.piwik.sdk.Tracker;

/**
 * Helper Class for Piwik
 *
 */
public class TrackingHelper {
    private static final String TAG = TrackingHelper.class.getSimpleName();

    /**
     * Server URL that init passes to newTracker.
     */
    private static String DOMAIN = "http://piwik.tracking.example/piwik";
    private static Tracker mTracker;
    private static Application mApplication;
    private static String[] lastScreen;


    public enum CATEGORY {
        Andacht, Favorit, IAP, Einstellungen, Kalender, Impressum, Suchfunktion, App, Kategorie
    }

    private static void init(){
        Piwik.getInstance(mApplication).setDryRun(false);
        try {
            // If the URL is rejected, the error is only logged and mTracker stays null.
            mTracker = Piwik.getInstance(mApplication).newTracker(DOMAIN, 1000464);
        } catch (MalformedURLException e) {
            Log.e(TAG, "error creating new tracker", e);
        }
    }
    public static synchronized void trackEvent(CATEGORY category, String action,
                                               String label, Integer value) {
        Log.d(TAG, "Tracking, Category: " + category.name() + " Action: " + action
                + " Label: " + label + " Value: " + value);
        if (mTracker == null) init();
        mTracker.trackEvent(category.name(), action, label, value);

    }
    public static synchronized void trackScreenView(String tag,String path) {
        Log.d(TAG, "Tracking ScreenView: " + tag +" "+ path);
        // Stores the tag and path before sending, so a later trackScreenViewAfterPause repeats
        // exactly this view.
        if(lastScreen == null) lastScreen = new String[2];
        lastScreen[0] = tag;
        lastScreen[1] = path;
        if (mTracker == null) init();
        // A null path selects the overload that takes only the tag.
        if(path == null)
            mTracker.trackScreenView(tag);
        else
            mTracker.trackScreenView(tag,path);
    }
    public static synchronized void trackScreenViewAfterPause() {
        // Nothing is sent until a screen view has been tracked at least once.
        if(lastScreen != null)
            trackScreenView(lastScreen[0],lastScreen[1]);
    }
    public static void setApplication(Application application){
        mApplication = application;
    }

}
