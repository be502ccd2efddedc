// Stand-in for the Vungle SDK VunglePub; only members the project calls.
package com.vungle.publisher;

import android.content.Context;
import android.text.TextUtils;

public class VunglePub {
    private static final VunglePub INSTANCE = new VunglePub();

    private String mAppId;

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    /**
     * Returns whether the SDK started: only with an app id.
     */
    public synchronized boolean init(Context context, String appId) {
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        mAppId = appId;
        return true;
    }
}
