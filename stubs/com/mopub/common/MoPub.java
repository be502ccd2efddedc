// Stand-in for the MoPub SDK MoPub; only members the project calls. A created or resumed
// activity becomes the one that rewarded videos load in; the other lifecycle calls change nothing.
package com.mopub.common;

import android.app.Activity;

import com.mopub.mobileads.MoPubRewardedVideoManager;

public class MoPub {
    public static void onCreate(Activity activity) {
        onResume(activity);
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
        if (activity != null) {
            MoPubRewardedVideoManager.updateActivity(activity);
        }
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
