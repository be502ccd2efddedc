package com.nordanix.plugins.ajavatools;

import android.content.Context;

/**
 * The environment that outputs the SDK's log, keyed by the SDK key (null when none is set).
 */
public class SdkEnvironment implements EnvironmentAdapter {
    private final Context appContext;
    private final String sdkKey;

    public SdkEnvironment(Context appContext, String sdkKey) {
        this.appContext = appContext;
        this.sdkKey = sdkKey;
    }
}
