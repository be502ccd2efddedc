// Stand-in for the Unity Ads SDK UnityAds; only members the project calls. A fetch succeeds for
// any game id that is not blank; the result is posted to the main looper.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class UnityAds {
    private static Activity sActivity;
    private static boolean sDebugMode;

    public static void init(Activity activity, final String gameId, final IUnityAdsListener listener) {
        changeActivity(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(gameId)) {
                    listener.onFetchFailed();
                } else {
                    listener.onFetchCompleted();
                }
            }
        });
    }

    public static synchronized void changeActivity(Activity activity) {
        sActivity = activity;
    }

    public static synchronized void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }
}
