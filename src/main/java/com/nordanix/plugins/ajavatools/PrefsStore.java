package com.nordanix.plugins.ajavatools;

import android.content.SharedPreferences;

/**
 * The plug-in's local preferences and the app version they belong to.
 */
public class PrefsStore {
    private final SharedPreferences prefs;
    private final int appVersion;

    public PrefsStore(SharedPreferences prefs, int appVersion) {
        this.prefs = prefs;
        this.appVersion = appVersion;
    }
}
