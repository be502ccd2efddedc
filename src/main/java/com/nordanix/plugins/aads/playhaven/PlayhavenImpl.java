/*
 * Upsight placements through the PlayHaven SDK. The instance keeps the activity getter and the
 * host's callbacks. initialize configures the SDK with the application context of the activity
 * current at that moment, and then logs the project number.
 */
package com.nordanix.plugins.aads.playhaven;

import android.app.Activity;

import com.nordanix.plugins.aads.util.Common;
import com.nordanix.plugins.aads.util.log.YLogger;
import com.nordanix.plugins.aads.util.log.YLoggerFactory;
import com.playhaven.android.PlayHaven;

import java.util.concurrent.Callable;

/**
 * Upsight through the PlayHaven SDK.
 */
public class PlayhavenImpl implements IPlayhaven {
    private final YLogger mLog = YLoggerFactory.getLogger(getClass());
    private final Callable<Activity> mActivityGetter;
    private final Callbacks mCallbacks;

    public PlayhavenImpl(Callable<Activity> activityGetter, Callbacks callbacks) {
        mActivityGetter = activityGetter;
        mCallbacks = callbacks;
    }

    public void initialize(String token, String secret, String projectNumber) {
        // The activity getter is called now rather than at construction, so an activity must be
        // available when initialize runs.
        PlayHaven.configure(Common.call(mActivityGetter).getApplicationContext(), token, secret, projectNumber);
        mLog.i("UPSIGHT", "INIT", "OK", "projectNumber", projectNumber);
    }
}
