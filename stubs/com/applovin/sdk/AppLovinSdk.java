// Stand-in for the AppLovin SDK AppLovinSdk; only members the project calls.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static AppLovinSdk sInstance;

    private final Context mContext;

    private AppLovinSdk(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Only creates the instance; the real SDK also starts its initialization.
     */
    public static synchronized void initializeSdk(Context context) {
        getInstance(context);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk(context);
        }
        return sInstance;
    }
}
