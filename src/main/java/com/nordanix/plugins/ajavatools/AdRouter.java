/*
 * Keeps the application context, the PlatformBridge and the ExitController it routes through; all
 * three are fixed at construction.
 */
package com.nordanix.plugins.ajavatools;

import android.content.Context;

/**
 * Routes ad requests through the bridge.
 */
public class AdRouter {
    private final Context appContext;
    private final PlatformBridge bridge;
    private final ExitController exitController;

    public AdRouter(Context appContext, PlatformBridge bridge, ExitController exitController) {
        this.appContext = appContext;
        this.bridge = bridge;
        this.exitController = exitController;
    }
}
