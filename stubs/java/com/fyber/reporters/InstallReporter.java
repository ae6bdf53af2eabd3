package com.fyber.reporters;

import android.content.Context;

/**
 * Stand-in for the ad SDK's install reporter, which is not served here: it records that the
 * install was reported and sends nothing.
 */
public class InstallReporter {

    private final String mAppId;
    private boolean mReported;

    private InstallReporter(String appId) {
        mAppId = appId;
    }

    public static InstallReporter create(String appId) {
        return new InstallReporter(appId);
    }

    public void report(Context context) {
        mReported = true;
    }
}
