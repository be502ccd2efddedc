/*
 * Keeps the application context and a settings map, such as AppUtil.getSettingsMap builds, exactly
 * as given to the constructor.
 */
package com.nordanix.plugins.ajavatools;

import android.content.Context;

import java.util.Map;

/**
 * Ad settings read from the app's settings.
 */
public class AdConfig {
    private final Context appContext;
    private final Map<String, Object> settings;

    public AdConfig(Context appContext, Map<String, Object> settings) {
        this.appContext = appContext;
        this.settings = settings;
    }
}
