package org.piwik.sdk;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Piwik tracker: each hit is kept as a line of text; nothing is sent.
 */
public class Tracker {

    private final URL mUrl;
    private final int mSiteId;
    private final List<String> mHits = new ArrayList<>();

    Tracker(URL url, int siteId) {
        mUrl = url;
        mSiteId = siteId;
    }

    public void trackEvent(String category, String action, String label, Integer value) {
        mHits.add("event " + category + "/" + action + "/" + label + "/" + value);
    }

    public void trackScreenView(String path) {
        mHits.add("screen " + path);
    }

    public void trackScreenView(String path, String title) {
        mHits.add("screen " + path + " " + title);
    }
}
