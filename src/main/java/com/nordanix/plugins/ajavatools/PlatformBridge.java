/*
 * Holds the parts the bridge ties together: the application context, the ExitController, the
 * host's exit task, the settings map and the DeviceIdProvider. Each is passed in once and kept
 * final.
 */
package com.nordanix.plugins.ajavatools;

import android.content.Context;

import java.util.Map;

/**
 * Ties the platform's parts to the host.
 */
public class PlatformBridge {
    private final Context appContext;
    private final ExitController exitController;
    private final Runnable exitApp;
    private final Map<String, Object> settings;
    private final DeviceIdProvider deviceIds;

    public PlatformBridge(Context appContext, ExitController exitController, Runnable exitApp, Map<String, Object> settings, DeviceIdProvider deviceIds) {
        this.appContext = appContext;
        this.exitController = exitController;
        this.exitApp = exitApp;
        this.settings = settings;
        this.deviceIds = deviceIds;
    }
}
