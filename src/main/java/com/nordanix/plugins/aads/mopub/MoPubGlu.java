/*
 * MoPub interstitials as a placement manager. It keeps the activity getter, the local extras for
 * the adapters and the debug keywords. initialize() only logs the extras' keys and the keywords,
 * and the activity getter is kept without being called.
 */
package com.nordanix.plugins.aads.mopub;

import android.app.Activity;

import com.nordanix.plugins.aads.IPlacementManager;
import com.nordanix.plugins.aads.util.log.YLogger;
import com.nordanix.plugins.aads.util.log.YLoggerFactory;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * MoPub interstitials. The local extras (kill switch, debug settings) go to the network adapters.
 */
public class MoPubGlu implements IPlacementManager {
    private final YLogger mLog = YLoggerFactory.getLogger(getClass());
    private final Callable<Activity> mActivityGetter;
    private final Map<String, Object> mLocalExtras;
    private final String mDebugKeywords;

    public MoPubGlu(Callable<Activity> activityGetter, Map<String, Object> localExtras, String debugKeywords) {
        mActivityGetter = activityGetter;
        mLocalExtras = localExtras;
        mDebugKeywords = debugKeywords;
    }

    public void initialize() {
        // Only keySet() is logged, so the values, such as the kill switch, are not printed.
        // mLocalExtras must not be null.
        mLog.i("MOPUB", "INIT", "READY", "extras", mLocalExtras.keySet(), "keywords", mDebugKeywords);
    }
}
