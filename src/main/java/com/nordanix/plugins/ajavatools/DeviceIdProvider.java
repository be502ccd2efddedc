/*
 * Holds the application context it was built with, as its only state.
 */
package com.nordanix.plugins.ajavatools;

import android.content.Context;

/**
 * Gives the device's ids.
 */
public class DeviceIdProvider {
    private final Context appContext;

    public DeviceIdProvider(Context appContext) {
        this.appContext = appContext;
    }
}
